/*
 * Hosts a WebView inside an activity with a title bar at the top, a button toolbar at the bottom
 * and the page in a frame between them. createBuilder reads account data from the intent,
 * registers it with WebViewManager and constructs the builder. buildLayout must run before
 * composeView, setFullScreen or any page callback, because those dereference the bars and buttons
 * it creates. composeView then puts the WebView in the frame, reads the activity's meta-data
 * switches, applies the orientation layout and prepares the hide and show animations that vertical
 * flings on the page trigger. Button clicks are routed by view id through the single onClick.
 */
package com.tencent.connect.webview.realize;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.connect.webview.JumpShareActivity;
import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.build.WebViewBaseBuilder;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.utils.ColorEvaluator;
import com.tencent.connect.webview.utils.DisplayUtil;
import com.tencent.connect.webview.utils.MttLoader;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.values.WebDrawables;
import com.tencent.open.utils.ThreadManager;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 自定义第三方webview
 * 
 */
public class OpenWebViewBuilder extends WebViewBaseBuilder implements OnClickListener {

	private static final String TAG = "OpenWebViewBuilder";
	/**
	 * Tracks the last state applied by setFullScreen, so repeating the same request changes
	 * nothing.
	 */
	public boolean isFullScreen = false;

	/**
	 * ********************** builder必须有的属性 ***********************
	 */
	private final RelativeLayout mRootLayout;

	/**
	 * ********************** buildLayout()函数中需要初始化的属性，注意防止空指针 ***********************
	 */
	// 顶部标题栏
	private RelativeLayout mTitleBar;
	// 标题视图
	private TextView mTitleTv;
	// 网页内容显示容器
	private FrameLayout mWebViewContent;
	// 底部工具栏
	private LinearLayout mBottomBar;
	private ImageButton mBackBtn;
	private ImageButton mForwardBtn;
	// 停止
	private ImageButton mStopBtn;
	// 刷新
	private ImageButton mRefreshBtn;
	// QQ浏览器打开按钮
	private LinearLayout mBrowserContent;
	private ImageButton mBrowserBtn;
	// 分享等功能按钮
	private LinearLayout mMoreContent;
	private ImageButton mMoreBtn;
	// 下载QQ浏览器的提示对话框
	private Dialog mDownloadDlg;

	// 屏幕方向，可由intent的screen_orientation参数指定
	private int mOrientation = -1;

	/**
	 * ********************** 一些其他的属性，视情况增加 ***********************
	 */
	private GestureDetector mDetector;
	/**
	 * Fling thresholds in pixels, set in initAnimation: a fling that moves more than mFlingLimitX
	 * sideways is ignored, and one must move more than mFlingLimitY vertically to count.
	 */
	private int mFlingLimitX;
	private int mFlingLimitY;
	/**
	 * Holds a Configuration orientation constant, written by hiddenConfig and
	 * onConfigurationChanged and read wherever the layout or the animations differ between
	 * landscape and portrait.
	 */
	private int mWebViewOrientation;
	/**
	 * View animations, built only below Honeycomb; at or above it the ValueAnimator fields are
	 * built instead, so only one set is non-null at run time.
	 */
	private Animation mAnimationToolbarHide;
	private Animation mAnimationToolbarShow;
	private Animation mAnimationTitlebarHide;
    private Animation mAnimationTitlebarShow;
    /**
     * Animate the bars' top and bottom margins between 0 and -mBarHeight, sliding each bar out of
     * the window while leaving it in the layout.
     */
    private ValueAnimator mToolBarHide;
    private ValueAnimator mToolBarShow;
    private ValueAnimator mTitleBarHide; 
    private ValueAnimator mTitleBarShow;
    //颜色动画
    private ValueAnimator mColorShow;
    private ValueAnimator mColorHide;
	
	/**
	 * Height of both bars in pixels, computed the same way as their layout heights in buildLayout,
	 * so a margin of -mBarHeight moves a bar exactly off-screen.
	 */
	private int mBarHeight;
	/**
	 * True while the bars are shown; the gesture listener flips it so a second fling in the same
	 * direction is ignored until the opposite fling.
	 */
	private Boolean mIsShow = true;
	/**
	 * Each of these three stays false unless the matching key is true in the activity's meta-data,
	 * read by hiddenConfig.
	 */
	private Boolean titlebarHideable = false;
	private Boolean toolbarPortraitHideable = false;
	private Boolean toolbarLandscapeHideable = false;
	/**
	 * Meta-data keys on the hosting activity's manifest entry that turn on hiding of the title bar
	 * and of the toolbar per orientation.
	 */
	private final String METAKEY_TITLEBAR = "titlebar_hideable";
	private final String METAKEY_TOOLBAR = "toolbar_portrait_hideable";
	private final String METAKEY_TOOLBAR_LANDSCAPE = "toolbar_landscape_hideable";

	// “分享到 ”对话框
	private Dialog mMoreDlg;
	// 分享图片的固定长度
	private static final int THUMB_SIZE = 200;

	/**
	 * 构造方法，不提供对外的构造方法 必须是private，不提供默认构造函数
	 * 
	 * @param context
	 * @param data
	 */
	private OpenWebViewBuilder(Activity context, Intent data) {
		// The base class receives the activity and intent before any view exists; the gesture
		// detector is created here but only fed events once composeView attaches the touch
		// listener.
		super(context, data);
		mRootLayout = new RelativeLayout(context);
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRootLayout.setLayoutParams(rootParams);
		mDetector = new GestureDetector(mInActivity, new WebviewGestureListener());
	}
	
	/**
	 * Returns null when the activity or intent is null; otherwise it sets up WebViewManager,
	 * builds the builder, records the three timing values and calls onCreate before returning it.
	 */
	public static OpenWebViewBuilder createBuilder(Activity context, Intent data, long pageClickTime, long webPageClickTime, long webViewActivityOnCreateTime){
		if(context == null || data == null){
			return null;
		}
		WebViewManager.getInstance().init(context.getApplication());
		WebViewManager.getInstance().setLog(new WebViewLoger());
		String type = null;
		String appid = null;
		String openid = null;
		String accessToken = null;
		WebAuthor author = null;
		// With acctype present but empty, a default WebAuthor is used; for the one recognized
		// type, each missing appid, access_token or open_id becomes an empty string; any other
		// type leaves author null.
		if (data.hasExtra("acctype")) {
			type = data.getStringExtra("acctype");
			if (TextUtils.isEmpty(type)) {
				author = new WebAuthor();
			}else{
				if ("qq".equals(type)) {
					if (data.hasExtra("appid")) {
						appid = data.getStringExtra("appid");
					} else {
						appid = "";
					}
					if (data.hasExtra("access_token")) {
						accessToken = data.getStringExtra("access_token");
					} else {
						accessToken = "";
					}
					if (data.hasExtra("open_id")) {
						openid = data.getStringExtra("open_id");
					} else {
						openid = "";
					}
					author = new WebAuthor(type, appid, openid, accessToken);
				}
			}
		}
		// The builder is created before the author is registered; setUrl is skipped for a missing
		// or empty url extra.
		OpenWebViewBuilder builder = new OpenWebViewBuilder(context, data);
		String url = data.getStringExtra("url");
		if(!TextUtils.isEmpty(url)) builder.setUrl(url);
		
		// A null author leaves whatever author WebViewManager already holds, and initEngine runs
		// in every case.
		if(author != null) WebViewManager.getInstance().setAuthor(author);
		WebViewManager.getInstance().initEngine();
		builder.trace("pageClickTime", pageClickTime).trace("webPageClickTime", webPageClickTime)
		.trace("webViewActivityOnCreateTime", webViewActivityOnCreateTime);
		// onCreate is called last, after the url, author, engine and trace values are all in
		// place.
		builder.onCreate();
		return builder;
	}

	/**
	 * 切换全屏显示
	 * 
	 * @param isFullscreen
	 *            true 全屏显示，false非全屏显示
	 */
	public void setFullScreen(boolean isFullscreen) {
		// Both directions flip FLAG_FULLSCREEN by editing the window attributes and toggle
		// FLAG_LAYOUT_NO_LIMITS the opposite way, so the title bar and bottom bar must already
		// exist.
		if (isFullScreen != isFullscreen) { // 状态发生改变，才做改变
			android.view.WindowManager.LayoutParams attrs = mInActivity.getWindow().getAttributes();
			if (isFullscreen) {
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				mInActivity.getWindow().setAttributes(attrs);
				mInActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mTitleBar.setVisibility(View.GONE);
				mBottomBar.setVisibility(View.GONE);
			} else {
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				mInActivity.getWindow().setAttributes(attrs);
				mInActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mTitleBar.setVisibility(View.VISIBLE);
				mBottomBar.setVisibility(View.VISIBLE);
				// Leaving full screen re-applies the orientation rules, since plain VISIBLE would
				// otherwise show the title bar in landscape too.
				initToolbarStatus();
			}
			isFullScreen = isFullscreen;
		}
	}
	
	/**
	 * Sets mWebViewOrientation from the current configuration, turns on full screen when starting
	 * in landscape, then reads the three hide switches from the activity's meta-data.
	 */
	private void hiddenConfig(){
		try {
	        int orientation = mInActivity.getResources().getConfiguration().orientation;
	        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
	            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
				mInActivity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        } else {
	            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
	        }
			// getActivityInfo can throw for an unknown component; the catch below prints it and
			// leaves all three switches false.
			ActivityInfo info = mInActivity.getPackageManager().getActivityInfo(mInActivity.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// Without any meta-data nothing can be hidden, so the method stops here with all
			// switches still false.
			if(bundle == null){
				WebViewManager.getInstance().getClient().mLog.d(TAG, "Does't config meta data.");
				return;
			}
	        if (bundle.getBoolean(METAKEY_TITLEBAR, false)) {
	        	titlebarHideable = true;
	        }
	        if (bundle.getBoolean(METAKEY_TOOLBAR, false)) {
	        	toolbarPortraitHideable = true;
	        }
	        if (bundle.getBoolean(METAKEY_TOOLBAR_LANDSCAPE, false)) {
	        	toolbarLandscapeHideable = true;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 横竖屏切换时的回调方法
	 * 
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    // Landscape runs full screen, and leaving it clears the flag again.
	    if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
	    {
	    	mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
			mInActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Both branches call initToolbarStatus, which swaps which controls are visible and
			// puts back any margins the hide animators had pushed negative.
			initToolbarStatus();
	    }else{
	    	mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
			mInActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			initToolbarStatus();
	    }
	}

	/**
	 * 对开放的属性参数进行处理
	 */
	private void initExtras() {
		// Only acts when the intent carries screen_orientation; the PORTRAIT default is used only
		// if that extra exists but is not an int.
		Intent intent = mInActivity.getIntent();
		if (intent != null) {
			// The value is passed straight to setRequestedOrientation, so it must be an
			// ActivityInfo.SCREEN_ORIENTATION_* constant.
			if (intent.hasExtra("screen_orientation")) {
				mOrientation = intent.getIntExtra("screen_orientation",
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mInActivity.setRequestedOrientation(mOrientation);
			}
		}
	}

	/**
	 * In landscape the title bar is hidden and its browser and more actions appear in the bottom
	 * bar; in portrait the reverse. Margins are zeroed so bars left off-screen by an animation
	 * come back.
	 */
	private void initToolbarStatus() {
		if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
			mTitleBar.setVisibility(View.GONE);
			mMoreContent.setVisibility(View.VISIBLE);
			mBrowserContent.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
			mMoreContent.setVisibility(View.GONE);
			mBrowserContent.setVisibility(View.GONE);
		}
		// These casts hold because buildLayout gives both bars RelativeLayout.LayoutParams, which
		// extend MarginLayoutParams.
		MarginLayoutParams params = (MarginLayoutParams) mTitleBar.getLayoutParams();
		params.topMargin = 0;
		mTitleBar.setLayoutParams(params);
		MarginLayoutParams params2 = (MarginLayoutParams) mBottomBar.getLayoutParams();
		params2.bottomMargin = 0;
		mBottomBar.setLayoutParams(params2);
	}

	/**
	 * ***************************** 将webView加入布局，并初始化工具栏和动画
	 */
	public void composeView() {
		// Does nothing when the base class has no WebView; otherwise the frame from buildLayout
		// must exist, or addView throws.
		if (webView != null) {
			FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webParams.gravity = Gravity.TOP | Gravity.LEFT;
			webView.setLayoutParams(webParams);
			webView.setId(100301);
			mWebViewContent.addView(webView);
			// Every touch is handed to the gesture detector, and returning false lets the WebView
			// still scroll and click as usual.
			webView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mDetector.onTouchEvent(event);
					return false;
				}
			});
			// hiddenConfig must run before initToolbarStatus, which reads mWebViewOrientation, and
			// initAnimation must come after the bars have their layout params, which its listeners
			// capture.
			hiddenConfig();
			initExtras();
			initToolbarStatus();
			initAnimation();
		}
	}

	/**
	 * *********************************** 下面开始构造demo的view
	 */
	public void buildLayout() {

		// 构建标题栏布局开始
		mTitleBar = new RelativeLayout(mInActivity);
		// Each bar is 38 dp high; the title bar takes id 1001 and the bottom bar 1002, and the
		// page frame below refers to both ids.
		LayoutParams titleBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(mInActivity, 38));
		titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTitleBar.setLayoutParams(titleBarParams);
		mTitleBar.setBackgroundColor(0xff000000);
		// The id must be set before the web frame's BELOW rule reads it with getId.
		mTitleBar.setId(1001);
		mRootLayout.addView(mTitleBar);

		// 标题栏左侧使用qq浏览器打开按钮
		ImageButton titleBrowserView = new ImageButton(mInActivity);
		RelativeLayout.LayoutParams titleBrowserViewPm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		titleBrowserViewPm.setMargins(8, 0, 0, 0);
		titleBrowserViewPm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleBrowserView.setPadding(8, 0, 8, 0);
		titleBrowserView.setLayoutParams(titleBrowserViewPm);
		titleBrowserView.setOnClickListener(this);
		Drawable titleBrowserDrawable = WebDrawables.getDrawable(
				"com_tencent_open_webview_qqbrowser.png", mInActivity);
		if (titleBrowserDrawable != null) {
			titleBrowserView.setImageDrawable(titleBrowserDrawable);
		}
		// getBtnBgDrawable returns a new drawable each call, so this button's pressed state is not
		// shared with any other.
		titleBrowserView.setBackgroundDrawable(getBtnBgDrawable());
		titleBrowserView.setId(100101);
		mTitleBar.addView(titleBrowserView);

		// 设置标题
		TextView title = new TextView(mInActivity);
		LayoutParams titleParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mInActivity, 195),
				LayoutParams.MATCH_PARENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title.setSingleLine(true);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(15);
		title.setTextColor(0xffb1b0b0);
		title.setLayoutParams(titleParams);
		title.setId(100102);
		mTitleTv = title;
		mTitleBar.addView(title);

		// 打开更多操作
		ImageButton titleBuleBtn = new ImageButton(mInActivity);
		RelativeLayout.LayoutParams titleBlueBtnPm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		titleBlueBtnPm.setMargins(0, 0, 8, 0);
		titleBlueBtnPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBuleBtn.setPadding(8, 0, 8, 0);
		titleBuleBtn.setLayoutParams(titleBlueBtnPm);

		Drawable titleDrawable = WebDrawables.getDrawable("com_tencent_open_webview_more.png",
				mInActivity);
		titleBuleBtn.setOnClickListener(this);
		titleBuleBtn.setId(100103);
		if (titleDrawable != null) {
			titleBuleBtn.setImageDrawable(titleDrawable);
		}
		titleBuleBtn.setBackgroundDrawable(getBtnBgDrawable());
		mTitleBar.addView(titleBuleBtn);

		// 标题栏布局结束

		// 底部工具栏布局开始
		mBottomBar = new LinearLayout(mInActivity);
		RelativeLayout.LayoutParams frameTabParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(mInActivity, 38));
		frameTabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomBar.setBackgroundColor(0xff333333);
		mBottomBar.setId(1002);
		mBottomBar.setLayoutParams(frameTabParams);
		mRootLayout.addView(mBottomBar);

		// 后退按钮
		mBackBtn = addBottomItem(100201, "com_tencent_open_webview_left_unclickable.png",
				"com_tencent_open_webview_left.png");
		// 前进按钮
		mForwardBtn = addBottomItem(100202, "com_tencent_open_webview_right_unclickable.png",
				"com_tencent_open_webview_right.png");
		// 停止和刷新
		Pair<ImageButton, ImageButton> pair = addCombineButton(100203,
				100204, "com_tencent_open_webview_stop.png",
				"com_tencent_open_webview_refresh.png");
		// The pair is never null here, since addCombineButton always returns one; the checks only
		// guard the field assignments.
		if (pair != null) {
			mStopBtn = pair.first;
			mRefreshBtn = pair.second;
		}

		// QQ浏览器打开按钮
		Pair<LinearLayout, ImageButton> pair2 = addSingleButton(100206,
				100205, "com_tencent_open_webview_qqbrowser.png");
		// The containers are kept, not only the buttons, because initToolbarStatus shows and hides
		// the container as a whole.
		if (pair2 != null) {
			mBrowserContent = pair2.first;
			mBrowserBtn = pair2.second;
		}
		// 更多按钮
		Pair<LinearLayout, ImageButton> pair3 = addSingleButton(100208,
				100207, "com_tencent_open_webview_more.png");
		if (pair3 != null) {
			mMoreContent = pair3.first;
			mMoreBtn = pair3.second;
		}

		// 关闭按钮
		addReturnAppButton();
		// 底部工具栏布局结束

		// 中间WebView布局开始
		mWebViewContent = new FrameLayout(mInActivity);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The frame sits between the two bars, so when a bar slides out by margin the page area
		// grows to fill that space.
		webViewParams.addRule(RelativeLayout.BELOW, mTitleBar.getId());
		webViewParams.addRule(RelativeLayout.ABOVE, mBottomBar.getId());
		mWebViewContent.setLayoutParams(webViewParams);
		mWebViewContent.setBackgroundColor(0xffffffff);
		mWebViewContent.setId(1003);
		mRootLayout.addView(mWebViewContent);
	}

	/**
	 * 增加底部按钮，返回创建之后的按钮，方便赋值操作
	 */
	private ImageButton addBottomItem(int id, String unAble, String normal) {
		// Each item sits in a weight-1 LinearLayout so the bottom bar splits its width evenly
		// among the items.
		LinearLayout layout = new LinearLayout(mInActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layout.setLayoutParams(layoutParams);
		ImageButton imageView = new ImageButton(mInActivity);
		imageView.setPadding(DisplayUtil.dip2px(mInActivity, 11), 0, DisplayUtil.dip2px(mInActivity, 11), 0);
		ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(btnParams);
		imageView.setId(id);
		imageView.setBackgroundDrawable(getBtnBgDrawable());
		layout.addView(imageView);

		Drawable unAbleDrawable = null;
		Drawable abAbleDrawable = null;
		if(!TextUtils.isEmpty(unAble)){
			unAbleDrawable = WebDrawables.getDrawable(unAble, mInActivity);
		}
		if(!TextUtils.isEmpty(normal)){
			abAbleDrawable = WebDrawables.getDrawable(normal, mInActivity);
		}
		// The enabled/disabled icon pair is set only when both images load; if either is missing
		// the button has no icon.
		if (unAbleDrawable != null && abAbleDrawable != null) {
			StateListDrawable stateBg = new StateListDrawable();
			stateBg.addState(new int[] { android.R.attr.state_enabled }, abAbleDrawable);
			stateBg.addState(new int[] {}, unAbleDrawable);
			imageView.setImageDrawable(stateBg);
		}

		// Back and forward start disabled; changeBackForwordBtnState enables them once a page
		// finishes and history allows it.
		imageView.setEnabled(false);
		imageView.setClickable(false);
		imageView.setOnClickListener(this);
		mBottomBar.addView(layout);
		return imageView;
	}

	/**
	 * 增加底部的停止/刷新组合按钮，返回创建之后的两个按钮，方便赋值操作
	 */
	private Pair<ImageButton, ImageButton> addCombineButton(int id1, int id2, String normal1, String normal2) {
		// Puts stop and refresh in one weight-1 slot; only one is visible at a time, swapped by
		// doAfterStartLoading and doAfterStop.
		LinearLayout layout = new LinearLayout(mInActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layout.setLayoutParams(layoutParams);
		ImageButton imageView1 = new ImageButton(mInActivity);
		imageView1.setPadding(DisplayUtil.dip2px(mInActivity, 11), 0, DisplayUtil.dip2px(mInActivity, 11), 0);
		ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		imageView1.setLayoutParams(btnParams);
		imageView1.setId(id1);
		imageView1.setBackgroundDrawable(getBtnBgDrawable());
		imageView1.setOnClickListener(this);
		layout.addView(imageView1);
		Drawable stopDrawable = null;
		if(!TextUtils.isEmpty(normal1)){
			stopDrawable = WebDrawables.getDrawable(normal1, mInActivity);
		}
		if (stopDrawable != null) {
			imageView1.setImageDrawable(stopDrawable);
		}

		ImageButton imageView2 = new ImageButton(mInActivity);
		imageView2.setPadding(DisplayUtil.dip2px(mInActivity, 11), 0, DisplayUtil.dip2px(mInActivity, 11), 0);
		ViewGroup.LayoutParams btnParams2 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		imageView2.setLayoutParams(btnParams2);
		imageView2.setId(id2);
		imageView2.setBackgroundDrawable(getBtnBgDrawable());
		// Refresh starts hidden, so a fresh page shows stop until onPageFinished calls
		// doAfterStop.
		imageView2.setVisibility(View.GONE);
		imageView2.setOnClickListener(this);
		layout.addView(imageView2);
		Drawable refreshDrawable = null;
		if(!TextUtils.isEmpty(normal2)){
			refreshDrawable = WebDrawables.getDrawable(normal2, mInActivity);
		}
		if (refreshDrawable != null) {
			imageView2.setImageDrawable(refreshDrawable);
		}

		mBottomBar.addView(layout);
		return new Pair<ImageButton, ImageButton>(imageView1, imageView2);
	}

	/**
	 * 添加Item，包含LinearLayout和ImageButton
	 * 
	 * @param containerId
	 *            linearlayout 的id
	 * @param imageId
	 *            imageview的id
	 * @param normal
	 *            普通normal状态
	 */

	private Pair<LinearLayout, ImageButton> addSingleButton(int containerId, int imageId, String normal) {
		// Returns the container and the button; containerId lets the slot be found by id, imageId
		// routes clicks in onClick.
		LinearLayout layout = new LinearLayout(mInActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layout.setLayoutParams(layoutParams);
		layout.setId(containerId);
		// Hidden at first; initToolbarStatus makes these slots visible only in landscape.
		layout.setVisibility(View.GONE);
		ImageButton imageView = new ImageButton(mInActivity);
		imageView.setPadding(DisplayUtil.dip2px(mInActivity, 11), 0, DisplayUtil.dip2px(mInActivity, 11), 0);
		ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(btnParams);
		imageView.setId(imageId);
		imageView.setBackgroundDrawable(getBtnBgDrawable());
		imageView.setOnClickListener(this);
		layout.addView(imageView);

		Drawable abAbleDrawable = null;
		if(!TextUtils.isEmpty(normal)){
			abAbleDrawable = WebDrawables.getDrawable(normal, mInActivity);
		}
		if (abAbleDrawable != null) {
			imageView.setImageDrawable(abAbleDrawable);
		}
		mBottomBar.addView(layout);
		return new Pair<LinearLayout, ImageButton>(layout, imageView);
	}

	/**
	 * 添加返回app按钮
	 */
	private void addReturnAppButton() {
		// Gravity.RIGHT pushes the close button to the far end of its weight-1 slot, at the right
		// of the bar; its id 100209 leads onClick to onBackPressed.
		LinearLayout layout = new LinearLayout(mInActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layout.setGravity(Gravity.RIGHT);
		layout.setLayoutParams(layoutParams);
		ImageButton imageView = new ImageButton(mInActivity);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnParams.gravity = Gravity.CENTER_VERTICAL;
		btnParams.setMargins(0, DisplayUtil.dip2px(mInActivity, 2), 0, 0);
		imageView.setPadding(DisplayUtil.dip2px(mInActivity, 11), 0, DisplayUtil.dip2px(mInActivity, 11), 0);
		imageView.setLayoutParams(btnParams);
		imageView.setId(100209);
		imageView.setOnClickListener(this);
		Drawable closeDrawable = WebDrawables.getDrawable("com_tencent_open_webview_close.png",
				mInActivity);
		if (closeDrawable != null) {
			imageView.setImageDrawable(closeDrawable);
			imageView.setBackgroundDrawable(null);
		}
		// This background is set whether or not the close icon loaded, so the null set just above
		// is always replaced.
		imageView.setBackgroundDrawable(getBtnBgDrawable());
		layout.addView(imageView);
		mBottomBar.addView(layout);
	}

	/**
	 * 获取带有点击状态的Drawable
	 */
	private Drawable getBtnBgDrawable() {
		// Pressed shows a gray fill; the empty state set matches every other state with a
		// transparent fill, and it must be added last because the first matching state wins.
		StateListDrawable stateBg = new StateListDrawable();
		stateBg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff535353));
		stateBg.addState(new int[] {}, new ColorDrawable(0x00000000));
		return stateBg;
	}

	/**
	 * 重写返回RootLayout的方法
	 */
	public RelativeLayout getViewRoot() {
		return mRootLayout;
	}

	/**
	 * 重写回调，responder需要接收received title方法，接收title
	 */
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Empty titles are skipped so the previous title stays on screen.
		if (mTitleTv != null && !TextUtils.isEmpty(title)) {
			mTitleTv.setText(title);
		} 
	}

	/**
	 * 实现按钮点击回调事件
	 */
	public void onClick(View v) {
		// Ids map to buttons built in this class: 100101, 100205 and 100404 are the title-bar,
		// bottom-bar and dialog browser actions; 100103 and 100207 open the more dialog; 1002xx
		// are toolbar buttons; 100401 to 100403 are dialog items.
		switch (v.getId()) {
		case 100101:
		case 100205:
		case 100404:
			openByQQBrowser();
			break;
		case 100103:
		case 100207:
			initMoreDlg();
			// The dialog is built lazily on first use and shown only when it is not already up and
			// the activity is not finishing.
			if (mMoreDlg != null && !mMoreDlg.isShowing() && !mInActivity.isFinishing()) {
				mMoreDlg.show();
			}
			break;
		case 100201:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case 100202:
			if (webView != null && webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case 100203:
			if (webView != null)
				webView.stopLoading();
			break;
		case 100204:
			if (webView != null)
				webView.reload();
			break;
		case 100209:
			// The close button goes through onBackPressed, which destroys the WebView and finishes
			// the activity.
			if (mInActivity != null) {
				onBackPressed();
			}
			break;
		case 100401:
			shareToQQ(100401);
			break;
		case 100402:
			shareToQQ(100402);
			break;
		case 100403:
			// Uses getWebUrl, while openByQQBrowser reads webView.getUrl directly; a missing
			// system browser is logged, not raised.
			String url = getWebUrl();
			if (url == null) {
				WebViewManager.getInstance().getClient().mLog.w(TAG, "Shared Url == null!");
				break;
			}
			Uri u = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, u);
			try {
				mInActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				WebViewManager.getInstance().getClient().mLog.e(TAG, "default browser is uninstalled!");
			}
			break;
		default:
			break;
		}
	}

	private void changeBackForwordBtnState() {
		// Reads both states from the WebView's history each time, so the buttons match it after
		// every finished load.
		boolean forwardState = webView.canGoForward();
		boolean backState = webView.canGoBack();

		mForwardBtn.setEnabled(forwardState);
		mForwardBtn.setClickable(forwardState);
		mBackBtn.setEnabled(backState);
		mBackBtn.setClickable(backState);
	}

	private void doAfterStop() {
		// Visibility is only set when it differs, which avoids extra layout passes on repeated
		// callbacks.
		if (mStopBtn.getVisibility() != View.GONE) {
			mStopBtn.setVisibility(View.GONE);
		}
		if (mRefreshBtn.getVisibility() != View.VISIBLE) {
			mRefreshBtn.setVisibility(View.VISIBLE);
		}
	}

	private void doAfterStartLoading() {
		if (mStopBtn.getVisibility() != View.VISIBLE) {
			mStopBtn.setVisibility(View.VISIBLE);
		}
		if (mRefreshBtn.getVisibility() != View.GONE) {
			mRefreshBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 重写结束时的状态
	 */
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// History is read after the page finishes, so a newly completed navigation enables back at
		// once.
		changeBackForwordBtnState();
		doAfterStop();		
		mTitleTv.setText(webView.getTitle());
	}

	/**
	 * 重写开始时的状态
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		doAfterStartLoading();
		mTitleTv.setText(webView.getTitle());
	}

	private void openByQQBrowser() {
		// Reads the live WebView url; a null url ends here with a warning and no external app is
		// launched.
		String url = webView.getUrl();
		if (url == null) {
			WebViewManager.getInstance().getClient().mLog.w(TAG, "Shared Url == null!");
			return;
		}

		// MttLoader returns a code: 4 closes the more dialog if shown and offers the download
		// prompt, 5 is only logged, and any other code is ignored here.
		int error = MttLoader.loadUrl(mInActivity, url, null);
		if (error == 4) {// 提示下载QQ浏览器
			if (mMoreDlg != null && mMoreDlg.isShowing() && !mInActivity.isFinishing()) {
				mMoreDlg.dismiss();
			}
			showDownloadQQBrowserDlg();
		} else if (error == 5) {
			WebViewManager.getInstance().getClient().mLog.w(TAG, "qqbrowser version is too low...");
		}
	}

	/**
	 * 未安装QQ浏览器，提示下载
	 */
	private void showDownloadQQBrowserDlg() {
		// The dialog is created once and reused; the confirm button opens a download page with
		// ACTION_VIEW and prints any failure.
		if (mDownloadDlg == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mInActivity);
			builder.setTitle("下载QQ浏览器");
			builder.setMessage("是否确认下载QQ浏览器？");
			builder.setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("http://mdc.html5.qq.com/d/directdown.jsp?channel_id=21380");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						mInActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("取消", null);
			mDownloadDlg = builder.create();
		}
		// Shows only if not already showing and the activity is alive, since showing a dialog over
		// a finishing activity can fail.
		if (mDownloadDlg != null && !mDownloadDlg.isShowing() && !mInActivity.isFinishing()) {
			mDownloadDlg.show();
		}
	}

	@SuppressLint("NewApi")
	private void initAnimation(){
		// Thresholds and bar height are recomputed from dp on each call, so they track the current
		// display.
		mFlingLimitX = DisplayUtil.dip2px(mInActivity, 120);
		mFlingLimitY = DisplayUtil.dip2px(mInActivity, 20);
		mBarHeight = DisplayUtil.dip2px(mInActivity, 38);
		// Below Honeycomb, view animations with WebviewAnimationListener change visibility at
		// start or end; from Honeycomb on, ValueAnimators move bar margins frame by frame.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		    mAnimationToolbarHide = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
			mAnimationToolbarHide.setAnimationListener(new WebviewAnimationListener(WebviewAnimationListener.STATE_HIDE));
		    mAnimationToolbarShow = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
			mAnimationToolbarShow.setAnimationListener(new WebviewAnimationListener(WebviewAnimationListener.STATE_SHOW));
			mAnimationTitlebarHide = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
			mAnimationTitlebarShow = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
		}else{
			// The title bar's top margin runs from 0 to -mBarHeight; accelerating out, then
			// decelerating back in with the show animator.
			mTitleBarHide = ValueAnimator.ofInt(0, -mBarHeight);
			mTitleBarHide.addUpdateListener(new AnimatorUpdateListener() {
			    
			    // The layout params object is fetched once when the listener is created and then
			    // changed in place on every frame.
			    MarginLayoutParams lp = (MarginLayoutParams)mTitleBar.getLayoutParams();
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					lp.topMargin = (Integer)animation.getAnimatedValue();
					mTitleBar.setLayoutParams(lp);
				}
			});
			mTitleBarHide.setInterpolator(new AccelerateInterpolator());
			mTitleBarHide.setDuration(120);
			
			mTitleBarShow = ValueAnimator.ofInt(-mBarHeight, 0);
			mTitleBarShow.addUpdateListener(new AnimatorUpdateListener() {
				MarginLayoutParams lp = (MarginLayoutParams)mTitleBar.getLayoutParams();
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					lp.topMargin = (Integer)animation.getAnimatedValue();
					mTitleBar.setLayoutParams(lp);
				}
			});
			mTitleBarShow.setInterpolator(new DecelerateInterpolator());
			mTitleBarShow.setDuration(120);
			
		    mToolBarHide = ValueAnimator.ofInt(0, -mBarHeight);
			mToolBarHide.addUpdateListener(new AnimatorUpdateListener() {
			    MarginLayoutParams lp = (MarginLayoutParams)mBottomBar.getLayoutParams();
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					lp.bottomMargin = (Integer)animation.getAnimatedValue();
					mBottomBar.setLayoutParams(lp);
				}
			});
			mToolBarHide.setInterpolator(new AccelerateInterpolator());
			mToolBarHide.setDuration(120);
			
			mToolBarShow = ValueAnimator.ofInt(-mBarHeight, 0);
			mToolBarShow.addUpdateListener(new AnimatorUpdateListener() {
				MarginLayoutParams lp = (MarginLayoutParams)mBottomBar.getLayoutParams();
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					lp.bottomMargin = (Integer)animation.getAnimatedValue();
					mBottomBar.setLayoutParams(lp);
				}
			});
			mToolBarShow.setInterpolator(new DecelerateInterpolator());
			mToolBarShow.setDuration(120);
			
			// Fades the bottom bar from the color set in buildLayout to a darker one while it
			// hides; mColorShow reverses it.
			mColorHide = ValueAnimator.ofObject(new ColorEvaluator(), 0xff333333, 0xff232323);
			mColorHide.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int color = (Integer)animation.getAnimatedValue();
					mBottomBar.setBackgroundColor(color);
				}
			});
			mColorHide.setDuration(120);
			mColorShow = ValueAnimator.ofObject(new ColorEvaluator(), 0xff232323, 0xff333333);
			mColorShow.addUpdateListener(new AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int color = (Integer)animation.getAnimatedValue();
                    mBottomBar.setBackgroundColor(color);
                }
            });
			mColorShow.setDuration(120);
		}
		
	}
	
	@SuppressLint("NewApi")
	private void setAnimationDuration(int duration){
		// Called from the gesture listener before each start; it dereferences the ValueAnimators,
		// which initAnimation creates only from Honeycomb on.
		mTitleBarHide.setDuration(duration);
		mTitleBarShow.setDuration(duration);
		mToolBarHide.setDuration(duration);
		mToolBarShow.setDuration(duration);
		mColorHide.setDuration(duration);
		mColorShow.setDuration(duration);
	}
	
	/**
	 * Listens for touch events on the main page and fires actions 识别上滑和下滑，横向滑动不处理
	 */
	private class WebviewGestureListener extends SimpleOnGestureListener {


		@SuppressLint("NewApi")
		@Override
		public boolean onFling(MotionEvent touchDownEvent,
				MotionEvent touchUpEvent, float velocityX, float velocityY) {
            // Rendered content height: for example 800 content units at scale 1.5 give 1200 px;
            // with a 1300 px view, 1200 < 1360, so a page that barely scrolls never hides the
            // bars.
            int scrollViewHeight = (int) (webView.getContentHeight() * webView.getScale());
            if (mIsShow && scrollViewHeight < webView.getHeight() + 60) {
                WebViewManager.getInstance().getClient().mLog.d(TAG,
                        "contentHeight : " + scrollViewHeight + "WebViewHeight"
                                + (webView.getHeight() + 60));
                return false;
            }
			// A fling moving more than mFlingLimitX sideways is treated as horizontal and ignored;
			// the reversed difference below checks the same distance.
			float delX = touchDownEvent.getX() - touchUpEvent.getX();
			float absDelX = Math.abs(delX);
			if (absDelX > mFlingLimitX){
				return false;
			}

			delX = touchUpEvent.getX() - touchDownEvent.getX();
			absDelX = Math.abs(delX);
			if (absDelX > mFlingLimitX){
				return false;
			}

			// 上滑动，隐藏
			float delY = touchDownEvent.getY() - touchUpEvent.getY();
			
			// delY is positive when the finger moved up; more than mFlingLimitY up hides the bars,
			// once.
			if (delY > mFlingLimitY) { // 上滑，隐藏标题栏和工具栏
                if (!mIsShow) {
                    return false;
                }
                // mIsShow flips even when no bar is set hideable, so the next downward fling is
                // still needed before another hide counts.
                mIsShow = false;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					    //根据velocityY的值控制动画时间
					    int duration = (int)(mBarHeight * 1000 * 5 / -velocityY);
					    // Duration comes from speed: with mBarHeight 76 px and velocityY -2000
					    // px/s, 76*1000*5/2000 = 190 ms, so faster flings animate quicker.
					    setAnimationDuration(duration);
						if (titlebarHideable) {
                            mTitleBarHide.start();
                        }
                        // Only the bars enabled by meta-data move; the toolbar follows the switch
                        // for the current orientation and carries its color fade with it.
                        if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                            if(toolbarLandscapeHideable) {
                                mToolBarHide.start();
                                mColorHide.start();
                            }
                        } else {
                            if(toolbarPortraitHideable){
                                mToolBarHide.start();
                                mColorHide.start();
                            }
                        }
					}else{
					    if (titlebarHideable) {
	                        mTitleBar.startAnimation(mAnimationTitlebarHide);
	                    }
	                    if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
	                        if(toolbarLandscapeHideable){
	                            mBottomBar.startAnimation(mAnimationToolbarHide);
	                        }
	                    } else {
	                        if(toolbarPortraitHideable){
	                            mBottomBar.startAnimation(mAnimationToolbarHide);
	                        }
	                    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Mirrors the hide branch for a downward fling; it runs only after a hide, since
			// mIsShow must be false.
			if (touchUpEvent.getY() - touchDownEvent.getY() > mFlingLimitY){ // 下滑，显示标题栏和工具栏
                if (mIsShow) {
                    return false;
                }
                mIsShow = true;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					    //根据velocityY的值控制动画时间
					    int duration = (int)(mBarHeight * 1000 * 5 / velocityY);
					    // velocityY is positive on a downward fling, so no sign flip is needed:
					    // 76*1000*5/2000 = 190 ms.
					    setAnimationDuration(duration);
						if (titlebarHideable) {
                            mTitleBarShow.start();
                        }
                        if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                            if(toolbarLandscapeHideable){
                                mToolBarShow.start();
                                mColorShow.start();
                            }
                        } else {
                            if(toolbarPortraitHideable){
                                mToolBarShow.start();
                                mColorShow.start();
                            }
                        }
					}else{
					    if (titlebarHideable) {
                            mTitleBar.startAnimation(mAnimationTitlebarShow);
                        }
                        if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                            if(toolbarLandscapeHideable){
                                mBottomBar.startAnimation(mAnimationToolbarShow);
                            }
                        } else {
                            if(toolbarPortraitHideable){
                                mBottomBar.startAnimation(mAnimationToolbarShow);
                            }
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Always false, so the detector never marks the fling as consumed.
			return false;
		}
	}
	
	private class WebviewAnimationListener implements AnimationListener{
		private static final int STATE_SHOW = 1;
		/**
		 * STATE_HIDE is 2 and STATE_SHOW is 1, so the two values never coincide.
		 */
		private static final int STATE_HIDE = STATE_SHOW << 1;
		private int state;
		WebviewAnimationListener(int state){
			this.state = state;
		}
		@Override
		public void onAnimationStart(Animation animation) {
			// A hide takes the bottom bar away at the animation's start, and the title bar too
			// except in landscape, where initToolbarStatus already hid it.
			if(state == STATE_HIDE){
				mBottomBar.setVisibility(View.GONE);
				if (Configuration.ORIENTATION_LANDSCAPE != mWebViewOrientation) {
					mTitleBar.setVisibility(View.GONE);
                }
			}
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// A show restores visibility only at the end, so the bar is not shown before the slide
			// finishes.
			if(state == STATE_SHOW){
				if (mBottomBar.getVisibility() == View.GONE){
					mBottomBar.setVisibility(View.VISIBLE);
				}
				if (Configuration.ORIENTATION_LANDSCAPE != mWebViewOrientation) {
                    if (mTitleBar.getVisibility() == View.GONE){
                        mTitleBar.setVisibility(View.VISIBLE);
                    }
				}
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * 重写onBackPress()
	 */
	public void onBackPressed() {
		// The base class runs first, then the WebView and dialogs are torn down before the
		// activity finishes.
		super.onBackPressed();
		destroy();
		mInActivity.finish();
	}

	/**
	 * destroy()，页面销毁时候，一些最简单的操作
	 */
	public void destroy() {
		WebViewManager.getInstance().getClient().mLog.d(TAG, "webview will be destroy");
		// Children are removed and the WebView is taken out of its frame before destroy is called
		// on it.
		if (webView != null) {
			webView.removeAllViews();
			if (mWebViewContent != null) {
				mWebViewContent.removeView(webView);
			}
			webView.destroy();
		}

		// Only dialogs currently showing are dismissed and cleared; a built but hidden dialog
		// keeps its reference.
		if (mMoreDlg != null && mMoreDlg.isShowing()) {
			mMoreDlg.dismiss();
			mMoreDlg = null;
		}
		if (mDownloadDlg != null && mDownloadDlg.isShowing()) {
			mDownloadDlg.dismiss();
			mDownloadDlg = null;
		}
	}

	/**
	 * 初始化“更多”对话框，从界面下方弹出
	 */
	private void initMoreDlg() {
		// Built once and reused; the layout is vertical, with the share row above the cancel
		// button.
		if (mMoreDlg == null) {
			mMoreDlg = new Dialog(mInActivity, android.R.style.Theme_Dialog);
			LinearLayout layout = new LinearLayout(mInActivity);
			LayoutParams buildLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(buildLayoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(0xff393939);
			// The window spans the full width, hugs the bottom, dims what is behind it by half and
			// drops its padding and background so the layout's own color shows edge to edge.
			Window window = mMoreDlg.getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
				window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
				window.getDecorView().setBackgroundDrawable(null);
				android.view.WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.width = LayoutParams.MATCH_PARENT;
				attributes.height = LayoutParams.WRAP_CONTENT;
				attributes.gravity = Gravity.BOTTOM;
				attributes.horizontalMargin = 0;
				attributes.verticalMargin = 0;
				attributes.dimAmount = 0.5f;
				window.setAttributes(attributes);
				window.setWindowAnimations(android.R.style.Animation_Dialog);
				window.setBackgroundDrawable(null);
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.getDecorView().setPadding(0, 0, 0, 0);
			}
			mMoreDlg.setContentView(layout);
			// Touches outside do not close it; only the cancel button, back, destroy or the
			// browser fallback in openByQQBrowser dismiss it.
			mMoreDlg.setCanceledOnTouchOutside(false);
			addShareContents(layout);
			addCancelButton(layout);
		}
	}

	/**
	 * 把分享的区域加入到内容栏
	 * 
	 * @param layout
	 */
	private void addShareContents(LinearLayout layout) {
		// The row is centered with 30 dp above and below; items join only when their icon loads,
		// so the row can hold fewer than four.
		LinearLayout linearLayout = new LinearLayout(mInActivity);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(0, DisplayUtil.dip2px(mInActivity, 30), 0, DisplayUtil.dip2px(mInActivity, 30));
		linearLayout.setLayoutParams(btnParams);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(linearLayout);

		Drawable qqDrawable = WebDrawables.getDrawable(
				"thrdcall_share_qq.png", mInActivity);
		// Ids 100401 and 100402 go to shareToQQ, 100403 opens the system browser and 100404 the
		// same path as the browser button.
		if (qqDrawable != null) {
			addShareItem(linearLayout, qqDrawable, "分享到好友/群", 100401);
		}

		Drawable qzoneDrawable = WebDrawables.getDrawable(
				"thrdcall_share_qzone.png", mInActivity);
		if (qzoneDrawable != null) {
			addShareItem(linearLayout, qzoneDrawable, "分享至空间", 100402);
		}

		Drawable browserDrawable = WebDrawables.getDrawable(
				"thrdcall_open_by_other_browser.png", mInActivity);
		if (browserDrawable != null) {
			addShareItem(linearLayout, browserDrawable, "浏览器打开", 100403);
		}

		Drawable qqBrowserDrawable = WebDrawables.getDrawable(
				"thrdcall_open_by_qq_browser.png", mInActivity);
		if (qqBrowserDrawable != null) {
			addShareItem(linearLayout, qqBrowserDrawable, "QQ浏览器打开", 100404);
		}
	}

	/**
	 * 添加Item ，包括" 图标" 和 "描述"
	 * 
	 * @param desc
	 */
	private void addShareItem(LinearLayout layout, Drawable icon, String desc, int id) {
		// Each item is a weight-1 vertical column of a 60 dp icon over a caption, so present items
		// share the row width evenly.
		LinearLayout linearLayout = new LinearLayout(mInActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setPadding(DisplayUtil.dip2px(mInActivity, 4), 0, DisplayUtil
				.dip2px(mInActivity, 4), DisplayUtil.dip2px(mInActivity, 4));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setId(id);
		// The whole column is the click target, so onClick receives this id whether the icon or
		// the text is tapped.
		linearLayout.setOnClickListener(this);

		ImageView imageView = new ImageView(mInActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil
				.dip2px(mInActivity, 60), DisplayUtil.dip2px(mInActivity, 60));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		imageView.setLayoutParams(params);
		imageView.setImageDrawable(icon);
		linearLayout.addView(imageView);

		TextView tv = new TextView(mInActivity);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		params2.setMargins(0, DisplayUtil.dip2px(mInActivity, 5), 0, 0);
		tv.setLayoutParams(params2);
		tv.setTextSize(13);
		tv.setText(desc);
		tv.setTextColor(0xffc3c3c3);
		linearLayout.addView(tv);
		layout.addView(linearLayout);
	}

	/**
	 * 添加底部的取消按钮
	 * 
	 * @param layout
	 */
	private void addCancelButton(LinearLayout layout) {
		Button button = new Button(mInActivity);
		button.setText("取消");
		button.setTextColor(0xffc3c3c3);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(mInActivity, 38)));
		StateListDrawable stateBg = new StateListDrawable();
		stateBg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff5c5858));
		stateBg.addState(new int[] {}, new ColorDrawable(0xff4c4949));
		button.setBackgroundDrawable(stateBg);
		// Cancel only dismisses; the dialog object stays cached and is shown again on the next
		// more click.
		button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMoreDlg != null && mMoreDlg.isShowing()) {
					mMoreDlg.dismiss();
				}
			}
		});
		layout.addView(button);
	}

	/**
	 * 分享到QQ,方式为自定义分享
	 * 
	 * @param type
	 */
	private void shareToQQ(final int type) {
		// The drawing cache and the title have to be read on the main thread (a WebView takes calls
		// only there); the scaling and file writing then run on the file thread, and disabling the
		// cache is posted back to the main thread.
		ThreadManager.getMainHandler().post(new Runnable() {
			// Nothing happens if the WebView is null at the time the posted task runs.
			public void run() {
				if (webView != null) {
					webView.setDrawingCacheEnabled(true);
					// A copy, as the view may redraw into its own cache bitmap or recycle it.
					Bitmap cache = webView.getDrawingCache();
					final Bitmap thumb = cache == null ? null : cache.copy(cache.getConfig(), false);
					final String pageTitle = webView.getTitle();
					// The copied bitmap and the title go to the file thread; the WebView itself is
					// not read there.
					ThreadManager.executeOnFileThread(new Runnable() {
						public void run() {
							// Either early return skips the save, the share intent and the posted
							// step that turns the drawing cache back off.
							if (thumb == null) {
								return;
							}
							Bitmap bmp = small(thumb);
							if (bmp == null) {
								return;
							}
							LogInterface log = WebViewManager.getInstance().getClient().mLog;
							String title = pageTitle;
							if (TextUtils.isEmpty(title)) {
								title = "无标题";
							}
							String imageUrl = saveImageToSDCard(bmp);
							// Both bitmaps (the cache's copy and its scaled one) are recycled once the
							// file is written, so nothing after this line may touch them.
							thumb.recycle();
							bmp.recycle();
							ThreadManager.getMainHandler().post(new Runnable() {
								public void run() {
									if (webView != null) {
										webView.setDrawingCacheEnabled(false);
									}
								}
							});
							// A failed save gives a null imageUrl and length 0, but the share
							// intent is still sent.
							int imageUrlLen = imageUrl == null ? 0 : imageUrl.length();
							String targetUrl = getWebUrl();
							log.d(TAG, "webview qq_share targetUrl:" + targetUrl);

							if (targetUrl == null) {
								log.w(TAG, "Shared Url == null!");
								return;
							}

							// A target url of 500 characters or more is only logged; the share
							// still goes ahead with the full url.
							if (targetUrl.length() >= 500) {
								log.w(TAG, "sendQQShare targetUrlLen too long!");
							}

							// The item id tells JumpShareActivity which share target was picked;
							// desc is always empty.
							Intent intent = new Intent();
							intent.setClass(mInActivity, JumpShareActivity.class);
							intent.putExtra("itemId", type);
							intent.putExtra("title", title);
							intent.putExtra("desc", "");
							intent.putExtra("url", targetUrl);
							intent.putExtra("imgUrl", imageUrl);
							intent.putExtra("imgUrlLen", imageUrlLen);
							mInActivity.startActivity(intent);
						}
					});
				}
			}
		});
	}

	/**
	 * 保存图片到SDCard
	 * 
	 * @param bmp
	 * @return 文件路径
	 */
	private String saveImageToSDCard(Bitmap bmp) {
		String path = null;
		LogInterface log = WebViewManager.getInstance().getClient().mLog;
		// A fixed tmp folder on external storage; an existing folder is passed to Util.delDirFile
		// before each save, otherwise it is created.
		String dirName = Environment.getExternalStorageDirectory() + "/tmp/";
		File tempImageDir = new File(dirName);
		if (tempImageDir.exists() && tempImageDir.isDirectory()) {
			Util.delDirFile(tempImageDir);
		} else {
			tempImageDir.mkdirs();
		}

		// Names carry the current time in milliseconds, so two saves in the same millisecond share
		// a name and the delete below removes the older file.
		String picName = "thumb" + System.currentTimeMillis() + ".png";
		File picFile = new File(tempImageDir, picName);
		if (picFile.exists()) {
			picFile.delete();
		}
		// This check comes after the folder work, so the folder has already been handled when a
		// recycled bitmap makes the method return null.
		if (bmp == null || bmp.isRecycled()) {
			log.w(TAG, "saveImageToSDCard failed, thumb is recycle");
			return null;
		}
		try {
			picFile.createNewFile();
			FileOutputStream out = new FileOutputStream(picFile);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 50, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			log.w(TAG, e.getMessage());
			return path;
		} catch (IOException e) {
			log.w(TAG, e.getMessage());
			return path;
		}
		// A path is returned only after the bitmap was written and the stream closed; both catch
		// blocks return null.
		path = picFile.getAbsolutePath();
		return path;
	}

	/**
	 * 对图片进行缩放
	 * 
	 * @param orgBitmap
	 * @return
	 */
	private static Bitmap small(Bitmap orgBitmap) {
		Bitmap bmp = null;
		float scale;
		int targetWidth;
		int targetHeight;
		// The longer side becomes THUMB_SIZE and the other keeps the ratio: 1080x1920 gives 200
		// high and (int)(0.5625*200) = 112 wide; 1920x1080 gives 200x112.
		float orgWidth = orgBitmap.getWidth();
		float orgHeight = orgBitmap.getHeight();

		// A square source takes the else branch and comes out 200x200.
		if (orgWidth > orgHeight) {
			targetWidth = THUMB_SIZE;
			scale = orgHeight / orgWidth;
			targetHeight = (int) (scale * targetWidth);

		} else {
			targetHeight = THUMB_SIZE;
			scale = orgWidth / orgHeight;
			targetWidth = (int) (scale * targetHeight);
		}

		// Filtering is on for a smoother downscale; the source bitmap is left as it was, and the
		// caller recycles both.
		bmp = Bitmap.createScaledBitmap(orgBitmap, targetWidth, targetHeight, true);
		// The JPEG bytes go into a local stream that is dropped; only the scaled bitmap is
		// returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return bmp;
	}
}
