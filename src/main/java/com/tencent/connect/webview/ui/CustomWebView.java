/*
 * A WebView subclass from the imported SDK that sends page loads through an optional plugin
 * engine, checks cookies on the first load or when navigating to a different URL, and lets Java
 * run callbacks and events in the page's JavaScript. It registers itself as its own
 * WebViewCallbackClient, so the SDK's touch and scroll callbacks come back to the overrides taking
 * a View target. There, a GestureDetector and the overScroll and overScrolling flags turn a
 * downward drag at the top of the page into OnOverScrollHandler calls. destroy() only marks the
 * view; the real teardown in destroyWebView runs about a second later, posted by destroy if the
 * view is detached or by onDetachedFromWindow otherwise.
 */
package com.tencent.connect.webview.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.cookie.CookieChangedListener;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.open.utils.ThreadManager;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView implements WebViewCallbackClient
{
	public static final String	TAG							= CustomWebView.class.getSimpleName();

	public static final String TAG_WEB_VIEW_LOAD = "webViewLoad";
	
	public static final String TAG_WEB_VIEW_CHECK = "WEB_VIEW_CHECK";

	/**
	 * Starts true, so isResume() reports false until the first onResume().
	 */
	public boolean				isPaused					= true;

	public boolean				isDestroyed					= false;

	private boolean				attachedToWindow			= false;

	/**
	 * Cleared by the first of loadUrl, loadUrlOriginal, loadData or loadDataWithBaseURL, which
	 * alone run the first-load hooks; reset() sets it again when the view is reused.
	 */
	private boolean				isFirstLoad					= true;
	/**
	 * Always this view; destroy() nulls it, and loadUrl returns on isDestroyed before it would
	 * read it.
	 */
	private CustomWebView		mWebView;

	/**
	 * Shared by every instance, so addContextLog drops a string equal to the last one logged by
	 * any web view.
	 */
	private static String		sLastContextLog				= null;

	/**
	 * Process-wide count of constructed views; init appends it to the timestamp so two views built
	 * in the same millisecond still get different ids.
	 */
	private static AtomicInteger		idCounter				= new AtomicInteger(0);

	/**
	 * Result codes 0 to 5 mapped to message keys, filled once when the class loads.
	 */
	protected static HashMap<Integer, String>	mMsg4CallbackMap	= new HashMap<Integer, String>();

	static
	{
		mMsg4CallbackMap.put(0, "recode_successed");
		mMsg4CallbackMap.put(1, "recode_failed_permission_denied");
		mMsg4CallbackMap.put(2, "recode_failed_token_verify_time_out");
		mMsg4CallbackMap.put(3, "recode_failed_no_such_method");
		mMsg4CallbackMap.put(4, "recode_failed_params_error");
		mMsg4CallbackMap.put(5, "recode_failed_frequency_limit");
	}

	protected Intent	mIntent						= null;

	/** 日志服务 */
	protected LogInterface				log							= null;

	private String				id							= "";	//webview唯一id

	private WebViewTracer		mTracer;

	/**
	 * Not changed anywhere in this class; isFirstLoad() returns it.
	 */
	public boolean				mPerfFirstLoadTag			= true;

	/**
	 * 自定义ScrollChange需要的interface
	 *
	 */
	public interface ScrollInterface
	{
		public void onSChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Called from the View-level onScrollChanged override, not from the SDK callback.
	 */
	ScrollInterface	customScrollListener;

	public interface OnScrollChangedListener
	{
		void onScrollChanged(int l, int t, int oldl, int oldt, View v);
	}

	/**
	 * Called from the SDK callback onScrollChanged that receives the target view.
	 */
	OnScrollChangedListener	scrollChangedListener;

	/**
	 * onOverScroll gets the scaled drag distance while pulling at the top; onBack is called when
	 * that drag ends on ACTION_UP or ACTION_CANCEL.
	 */
	public interface OnOverScrollHandler
	{
		public void onOverScroll(int delta);

		public void onBack();
	}

	OnOverScrollHandler	overScrollHandler;

	public CustomWebView(Context context)
	{
		super(context);
		init();
	}

	public void setIntent(Intent intent)
	{
		mIntent = intent;
	}

	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();

	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("InlinedApi")
	private void init()
	{
		// The id is the current time in milliseconds, an underscore, then the new counter value,
		// e.g. the third view created gets "<millis>_3".
		id = String.valueOf(System.currentTimeMillis()) + "_" + idCounter.incrementAndGet();

		mWebView = this;
		// WebViewManager's client must be set up before any view is built, since log is used by
		// nearly every method here.
		log = WebViewManager.getInstance().getClient().mLog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// mOnGesture is a field initializer, so it is already set when init runs from the
		// constructor.
		mGesture = new GestureDetector(getContext(), mOnGesture);
		// Routes the SDK's touch, scroll and over-scroll callbacks to the overrides below that
		// take a View target.
		this.setWebViewCallbackClient(this);
		setFadingEdgeLength(0);
		// Matched by unregisterEvent in destroy().
		WebViewManager.getInstance().registerEvent(this);
	}

	protected WebViewPluginEngine	mPluginEngine;

	public void setPluginEngine(WebViewPluginEngine plugin)
	{
		// Passing the engine already set does nothing, so onWebViewCreate runs once per distinct
		// engine.
		if (plugin != mPluginEngine)
		{
			mPluginEngine = plugin;
			mPluginEngine.onWebViewCreate(this);
		}
	}

	public String getWebId()
	{
		return id;
	}

	public void setTracer(WebViewTracer tracer)
	{
		// Only the first non-null tracer is kept; later calls are ignored.
		if (mTracer == null && tracer != null)
		{
			mTracer = tracer;
		}
	}

	public long getTraceTime(String key)
	{
		if (mTracer != null)
		{
			return mTracer.fetchTraceTime(key);
		}
		return 0;
	}

	public void trace(String key, long value)
	{
		if (mTracer != null)
		{
			mTracer.trace(key, value);
		}
	}

	/**
	 * 取当前webview计数器的值
	 */
	public int getSequence()
	{
		// Returns the global counter, i.e. how many views exist so far, not a number belonging to
		// this view.
		return idCounter.get();
	}

	public WebViewPluginEngine getPluginEngine()
	{
		return mPluginEngine;
	}

	@Override
	public void loadUrl(String url)
	{
		// A destroyed view still records the load start times, but nothing is loaded.
		if (isDestroyed)
		{
			trace("startLoadUrlTime", SystemClock.uptimeMillis());
			trace("webStartLoadUrlTime", System.currentTimeMillis());
			return;
		}

		// 打开页面初始化Cookies
		long startTime = SystemClock.uptimeMillis();
		// Cookies are checked on the first load, and later only when the target differs from the
		// current URL; reloading the page that is already shown skips the check.
		if (isFirstLoad)
		{
			isFirstLoad = false;
			checkCookie(url);
		}
		else
		{
			// 处理跳转页面时刷新Cookies
			if (mWebView.getUrl() != null && !mWebView.getUrl().equals(url))
			{
				checkCookie(url);
			}

		}
		// Time spent in the cookie check alone.
		trace("webViewGetKeyTime", SystemClock.uptimeMillis() - startTime);
		
		//只打印http和data
		if(url!=null && (url.startsWith("http") || url.startsWith("data:"))){
			addContextLog(Util.filterKeyForLog(url));
		}

		log.d(TAG_WEB_VIEW_CHECK, "CustomWebView loadUrl url:" + Util.filterKeyForLog(url) );
		trace("startLoadUrlTime", SystemClock.uptimeMillis());
		trace("webStartLoadUrlTime", System.currentTimeMillis());

		// Without an engine the URL loads directly; with one, the engine first gets it as a
		// JavaScript request, then as a general request, and the page loads only if neither claims
		// it.
		if (mPluginEngine == null)
		{
			super.loadUrl(url);
			return;
		}

		if (mPluginEngine.canHandleJsRequest(this, url))
		{
			log.d(TAG, "handlerJsRequest");

		}
		else if (mPluginEngine.handleRequest(this, url))
		{
			log.d(TAG, "handleRequest");

		}
		else
		{
			super.loadUrl(url);
		}
	}

	private void checkCookie(String url)
	{
		// handleBeforeLoad may rewrite data["url"] or return true to skip the check; the rewritten
		// value feeds only the cookie check, while loadUrl still loads its own argument.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("url", url);
		if (mPluginEngine == null || !mPluginEngine.handleBeforeLoad(this, data))
		{
			url = (String) data.get("url");
			WebAccelerateHelper.getInstance().checkCookie(url);
		}
	}

	/**
	 * Skips the engine's request handling; on the first load handleBeforeLoad returning true
	 * cancels the load, otherwise its possibly rewritten URL is checked for cookies and loaded.
	 */
	public void loadUrlOriginal(String url)
	{
		if(isDestroyed)
			return;
		if (isFirstLoad)
		{
			isFirstLoad = false;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("url", url);
			if (mPluginEngine != null && mPluginEngine.handleBeforeLoad(this, data))
			{
				return;
			}
			url = (String) data.get("url");
			WebAccelerateHelper.getInstance().checkCookie(url);
		}
		super.loadUrl(url);
	}

	@Override
	public void loadData(String data, String mimeType, String encoding)
	{
		// The page content is passed under the "url" key so the engine can rewrite or veto it, but
		// only on the first load; there is no isDestroyed check here.
		if (isFirstLoad)
		{
			isFirstLoad = false;
			Map<String, Object> extra = new HashMap<String, Object>();
			extra.put("url", data);
			if (mPluginEngine != null && mPluginEngine.handleBeforeLoad(this, extra))
			{
				return;
			}
			data = (String) extra.get("url");
		}
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
	{
		// Same first-load hook as loadData, applied to the base URL instead of the content.
		if (isFirstLoad)
		{
			isFirstLoad = false;
			Map<String, Object> extra = new HashMap<String, Object>();
			extra.put("url", baseUrl);
			if (mPluginEngine != null && mPluginEngine.handleBeforeLoad(this, extra))
			{
				return;
			}
			baseUrl = (String) extra.get("url");
		}
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public static void addContextLog(String contextLog)
	{
		// The full string is stored before truncation, so a repeat is detected against the
		// untruncated text.
		if (contextLog == null || contextLog.equals(sLastContextLog))
			return;
		long start = System.currentTimeMillis();
		sLastContextLog = contextLog;
		if (contextLog.length() > 512)
		{
			contextLog = contextLog.substring(0, 512);
		}

		// Index 0 is this method and 1 its caller such as loadUrl, so index 2 names whoever called
		// that caller.
		StackTraceElement[] stackElements = new Throwable().getStackTrace();
		if (stackElements.length > 2)
		{
			contextLog += " at " + stackElements[2].toString();
		}
		// "cost" measures only the time spent inside this method.
		WebViewManager.getInstance().getClient().mLog.i(TAG_WEB_VIEW_LOAD, "cost:" + (System.currentTimeMillis() - start) + " " + contextLog);
	}

	/**
	 * 在打开新页面的时候初始化Cookies的时候调用 判断当前是不是首次执行loadUrl
	 * 
	 * @return true ：是首次执行loadUrl false ：不是首次执行loadUrl
	 */
	public boolean isFirstLoad()
	{
		return mPerfFirstLoadTag;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (customScrollListener != null)
		{
			customScrollListener.onSChanged(l, t, oldl, oldt);
		}
	}

	public void setOnCustomScrollChangeListener(ScrollInterface listener)
	{
		customScrollListener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause()
	{
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		isPaused = false;
		super.onResume();
	}

	/**
	 * 重用时调用
	 */
	public void reset()
	{
		log.d(TAG, "reset()");
		// Only the first-load flag is reset: the next load runs handleBeforeLoad and the cookie
		// check again.
		isFirstLoad = true;
	}

	public boolean isNeedLoadUrl()
	{
		log.d(TAG, "isNeedLoadUrl()");
		return isFirstLoad;
	}

	@Override
	public void destroy()
	{
		// super.destroy() is not called here; destroyWebView calls it after the delay, and while
		// attached the teardown waits for onDetachedFromWindow.
		isDestroyed = true;
		mWebView = null;
		WebViewManager.getInstance().unregisterEvent(this);
		if (!attachedToWindow)
		{
			// Not the view's own post: a detached view keeps that until it is attached again.
			ThreadManager.getMainHandler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					log.d(TAG, "webview real destroy now");
					destroyWebView();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{

		super.onDetachedFromWindow();
		attachedToWindow = false;
		// Detaching a view that is still in use only clears the flag; teardown is scheduled only
		// after destroy().
		if (isDestroyed)
		{
			this.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					log.d(TAG, "webview real destroy now");
					destroyWebView();
				}
			}, 1000);
		}

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	private CookieChangedListener	mCookieChangeListener;

	public void setCookieChangedListener(CookieChangedListener cookieChanged)
	{
		mCookieChangeListener = cookieChanged;
	}

	public CookieChangedListener getCookieChangedListener()
	{
		return mCookieChangeListener;
	}

	/**
	 * Replaced by the quoted callback name in the template.
	 */
	static final String	CALLBACK_NAME_HOLDER	= "((0))";

	/**
	 * Replaced by the comma-joined arguments in the template.
	 */
	static final String	CALLBACK_PARAM_HOLDER	= "((1))";

	static String		sCallJsTpl				= null;

	/**
	 * Uses mqq.execGlobalCallback when window.mqq is present with a high enough version, otherwise
	 * calls window[cb] with the remaining arguments if that function exists.
	 */
	static final String	CALL_JS_DEFAULT_TPL		= "(window.mqq && mqq.version > 20140616001 && mqq.execGlobalCallback || "
														+ "function(cb) {window[cb] && window[cb].apply(window, [].slice.call(arguments, 1));})"
														+ ".apply(window, [" + CALLBACK_NAME_HOLDER + ", " + CALLBACK_PARAM_HOLDER + "]);";

	@SuppressLint("HardcodedStringDetector")
	public void callJs(final String func, final String... args)
	{
		// Debug aid only: shows the callback and its arguments in a toast on the UI thread.
		if (WebViewManager.getInstance().isJsApiDebuggable)
		{
			final Context context = getContext().getApplicationContext();
			post(new Runnable()
			{

				@Override
				public void run()
				{
					StringBuilder sb = new StringBuilder("");
					for (String arg : args)
					{
						sb.append(arg).append(", ");
					}
					Toast.makeText(context, "回调js, callback:" + func + " args={" + sb.toString() + "}", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// An empty name logs a stack trace and runs nothing.
		if (TextUtils.isEmpty(func))
		{
			log.w(TAG, Util.getStackTraceString(new Throwable("func is empty")));
			return;
		}
		if (sCallJsTpl == null)
		{
			sCallJsTpl = CALL_JS_DEFAULT_TPL;
		}
		StringBuilder sb = new StringBuilder();

		// Arguments are inserted raw, so each must already be a JavaScript expression: ("1",
		// "{a:2}") becomes "1,{a:2}"; no arguments, or an empty first one, gives "void(0)" and
		// drops the rest.
		if (args != null && args.length > 0 && !"".equals(args[0]))
		{
			sb.append(args[0]);

			for (int i = 1, size = args.length; i < size; i++)
			{
				sb.append(',').append(args[i]);
			}
		}
		else
		{
			sb.append("void(0)");
		}

		String code = sCallJsTpl.replace(CALLBACK_NAME_HOLDER, Util.toJsString(func)).replace(CALLBACK_PARAM_HOLDER, sb);
		callJs(code);
	}

	/**
	 * Runs the script as a "javascript:" URL through super.loadUrl, bypassing this class's
	 * loadUrl, so no cookie check or engine handling happens.
	 */
	public void callJs(final String script)
	{
		if (isDestroyed)
			return;

		log.d(TAG, "call javascript");

		// Off the main thread the call is posted to the view, and the runnable checks isDestroyed
		// again because destroy() may run in between.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			try
			{
				super.loadUrl("javascript:" + script);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			post(new Runnable()
			{

				@Override
				public void run()
				{
					if (isDestroyed)
						return;
					try
					{
						CustomWebView.super.loadUrl("javascript:" + script);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 无障碍功能打开且系统低于4.4时，通过反射关闭AccessibilityInjector持有的TextToSpeech，再销毁webview
	 */
	@SuppressWarnings("all")
	private void destroyWebView()
	{
		try
		{
			// The reflection runs only when accessibility is on, the SDK is below KITKAT and there
			// is no client extension; in every case super.destroy() follows.
			if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled() // 无障碍功能是否打开
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && super.getWebViewClientExtension() == null)
			{
				// 以下是Android 4.4之前的代码：
				Field field = WebView.class.getDeclaredField("mSysWebView");
				// The chain goes from the system view to mProvider to mAccessibilityInjector to
				// mTextToSpeech.
				field.setAccessible(true);
				Object webView = field.get(this);

				Field field_provider = android.webkit.WebView.class.getDeclaredField("mProvider");
				field_provider.setAccessible(true);
				// Only the Android 4.4-and-older system kernel without an X5 client extension
				// needs this. A reflection failure is only logged; super.destroy() runs after the
				// catch either way.
				Object provider = field_provider.get(webView);

				Field field_accessibility_injector = Class.forName("android.webkit.WebViewClassic").getDeclaredField("mAccessibilityInjector");
				field_accessibility_injector.setAccessible(true);
				Object accessibility_injector = field_accessibility_injector.get(provider);

				Field field_textToSpeech = Class.forName("android.webkit.AccessibilityInjector").getDeclaredField("mTextToSpeech");
				field_textToSpeech.setAccessible(true);
				Object textToSpeech = field_textToSpeech.get(accessibility_injector);

				// The field is cleared before shutdown is invoked, so the injector no longer
				// refers to the stopped wrapper.
				if (textToSpeech != null)
				{
					field_textToSpeech.set(accessibility_injector, null);

					Method method_shutdown = Class.forName("android.webkit.AccessibilityInjector$TextToSpeechWrapper").getDeclaredMethod("shutdown");
					method_shutdown.setAccessible(true);
					method_shutdown.invoke(textToSpeech);
				}
			}
		}
		catch (Exception e)
		{
			log.e(TAG, "destroy_webview:" + e.toString());
			e.printStackTrace();
		}
		super.destroy();
	}

	/**
	 * Sends event code 8 to the engine; returns false when no engine is set.
	 */
	public boolean handleBackEvent(Map<String, Object> params)
	{
		if (mPluginEngine == null)
			return false;
		return mPluginEngine.handleEvent(this, getUrl(), 8, params);
	}

	@Override
	public void goBack()
	{
		// The engine is told the target is 2, but its answer is ignored: loading always stops and
		// the view goes back.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("target", 2);
		this.handleBackEvent(params);
		super.stopLoading();
		super.goBack();
	}

	public boolean goForward(Map<String, Object> params)
	{
		// Event code 9: if the engine handles it nothing navigates and false is returned; true
		// means this view went forward itself.
		if (mPluginEngine != null && mPluginEngine.handleEvent(this, getUrl(), 9, params))
		{
			return false;
		}
		else
		{
			super.stopLoading();
			super.goForward();
			return true;
		}
	}

	/**
	 * A null extension makes this a no-op; catching Throwable also covers kernels that lack the
	 * method.
	 */
	public void recordHttpStream(boolean toRecord)
	{
		try
		{
			IX5WebSettingsExtension ext = getSettingsExtension();
			if (ext != null)
			{
				ext.setRecordRequestEnabled(toRecord);
			}
		} catch (Throwable e) {
			log.d(TAG, "webkit not support request record!");
		}
	}

	public void setOnOverScrollHandler(OnOverScrollHandler handler)
	{
		overScrollHandler = handler;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener)
	{
		scrollChangedListener = listener;
	}

	@Override
	public void computeScroll(View target)
	{
		// The SDK callbacks from here on forward to the super_* default implementations, adding
		// only over-scroll and listener logic.
		super.super_computeScroll();
	}

	/**
	 * True when the last onOverScrolled reported scrollY at or above the top.
	 */
	protected boolean	overScroll				= false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event, View target)
	{
		// The engine sees each raw event as code 4, then the gesture detector runs so onScroll can
		// start a pull; while overScrolling is set the page gets no events and false is returned.
		boolean ret = false;
		try
		{
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("event", event);
			if (mPluginEngine != null)
			{
				mPluginEngine.handleEvent(this, getUrl(), 4, data);
			}
			mGesture.onTouchEvent(event);
			// Lifting or cancelling during a pull calls onBack and clears both flags, so this
			// final event reaches the page again.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && overScrollHandler != null && overScrolling)
			{
				overScrollHandler.onBack();
				overScrolling = false;
				overScroll = false;
			}
			if (!overScrolling)
			{
				ret = super.super_dispatchTouchEvent(event);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return !overScrolling && ret;
	}

	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View target)
	{
		// scrollY <= 0 means the content sits at its top edge, where a downward drag can start a
		// pull.
		overScroll = (scrollY <= 0);
		super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt, View target)
	{
		super.super_onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null)
		{
			scrollChangedListener.onScrollChanged(l, t, oldl, oldt, target);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, View target)
	{
		// During a pull, ACTION_UP and ACTION_CANCEL are consumed here; every other event gets the
		// default handling.
		return (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && overScrolling
				|| super.super_onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event, View target)
	{

		return super.super_onInterceptTouchEvent(event);
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent, View target)
	{
		return super.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	GestureDetector	mGesture;

	GestureDetector.OnGestureListener	mOnGesture	= new GestureDetector.SimpleOnGestureListener()
												{

													@Override
													public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
													{
														// distanceY is negative when the finger moves down;
														// at the top edge, a 30-pixel downward move gives
														// onOverScroll(-20), and later moves keep feeding
														// the handler while overScrolling is set.
														if ((overScroll && distanceY < 0) || overScrolling)
														{
															// With no handler set, overScrolling stays false and
															// the page keeps getting the events.
															if (overScrollHandler != null)
															{
																overScrollHandler.onOverScroll((int) (distanceY / 1.5));
																overScrolling = true;
															}
														}
														return false;
													}

													@Override
													public void onLongPress(MotionEvent e)
													{
													}

													@Override
													public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
													{
														return false;
													}

													@Override
													public boolean onDown(MotionEvent e)
													{
														return true;
													}

													@Override
													public boolean onSingleTapConfirmed(MotionEvent e)
													{
														return true;
													}
												};

	/**
	 * True while a pull at the top feeds overScrollHandler; cleared in dispatchTouchEvent on
	 * ACTION_UP or ACTION_CANCEL.
	 */
	boolean	overScrolling	= false;

	/**
	 * Reports being at the top edge, not whether a pull is in progress.
	 */
	public boolean inOverScroll()
	{
		return overScroll;
	}

	/**
	 * H5接口中的 openjs 或者 jsapi 的event事件 将会走到此处
	 * 
	 * @param eventJson 事件
	 * @return 事件名为空时返回false
	 * @throws JSONException
	 */
	public boolean dispatchEvent(JSONObject eventJson) throws JSONException
	{
		// Returns false only when the event name is missing; otherwise it is sent out and echoed
		// according to the options, both on by default.
		boolean succ = true;
		// 解析参数
		String event = eventJson.optString(KEY_EVENT);
		if (TextUtils.isEmpty(event))
		{
			log.w(TAG, "param event is requested");
			succ = false;
			return succ;
		}
		JSONObject data = eventJson.optJSONObject(KEY_DATA);
		JSONObject options = eventJson.optJSONObject(KEY_OPTIONS);
		boolean echo = true;
		boolean broadcast = true;
		// These locals carry the same values as the static KEY_* constants below.
		final String KEY_ECHO = "echo";
		final String KEY_DOMAINS = "domains";
		final String KEY_BROADCAST = "broadcast";
		ArrayList<String> domains = new ArrayList<String>();
		String url = getUrl();

		if (options != null)
		{
			echo = options.optBoolean(KEY_ECHO, true);
			broadcast = options.optBoolean(KEY_BROADCAST, true);
			JSONArray array = options.optJSONArray(KEY_DOMAINS);
			if (array != null)
			{
				// Empty host entries are skipped.
				for (int i = 0, size = array.length(); i < size; i++)
				{
					String host = array.optString(i);
					if (!TextUtils.isEmpty(host))
					{
						domains.add(host);
					}
				}
			}
		}
		JSONObject source = new JSONObject();
		source.put(KEY_URL, url);
		// With no listed domains, the host of the current page is used; opaque URIs such as
		// "data:" add nothing, so the list can stay empty.
		if (domains.size() == 0 && url != null)
		{
			Uri uri = Uri.parse(url);
			if (uri.isHierarchical())
			{
				domains.add(uri.getHost());
			}
		}

		// Broadcasting sends the event, tagged with this view's id, to WebViewManager for the
		// other web views.
		if (broadcast)
		{
			// 远程派发
			WebViewManager.getInstance().dispatch(getWebId(), event, data, source, domains);
		}
		if (echo)
		{
			// 本地转发
			dispatchJsEvent(event, data, source);
		}

		return succ;
	}

	public static final String	KEY_EVENT		= "event";
	public static final String	KEY_DATA		= "data";
	public static final String	KEY_URL			= "url";
	public static final String	KEY_OPTIONS		= "options";
	public static final String	KEY_ECHO		= "echo";
	public static final String	KEY_DOMAINS		= "domains";
	public static final String	KEY_BROADCAST	= "broadcast";

	public boolean isResume()
	{
		return !isPaused;
	}

	/**
	 * 派发远程的JsEvent
	 *
	 * @param eventName
	 * @param data
	 * @param source
	 */
	@SuppressLint("HardcodedStringDetector")
	public void dispatchJsEvent(final String eventName, JSONObject data, JSONObject source)
	{
		// data and source become their JSON text, so they appear as object literals; a null data
		// is written as null, and nothing runs unless the page defines native.execEventCallback.
		final String script = "if(window.native && native.execEventCallback) {native.execEventCallback(" + Util.toJsString(eventName) + "," + data + ","
				+ source + ")};";
		log.d(TAG, "dispatchJsEvent");

		if (WebViewManager.getInstance().isJsApiDebuggable)
		{
			final Context context = getContext().getApplicationContext();
			post(new Runnable()
			{

				@Override
				public void run()
				{
					Toast.makeText(context, "分发JsEvent, script:" + script, Toast.LENGTH_SHORT).show();
				}
			});
		}
		callJs(script);
	}
}
