/*
 * Opens an https page in an in-app web view hosted by a title-less activity. The static start
 * methods check the URL and context, then put the URL, orientation, click timestamps and, for a
 * valid session, account values into the intent. onCreate reads the timestamps back, fills in
 * defaults and hands everything to OpenWebViewBuilder, whose view root becomes the content.
 * Configuration changes and activity results are passed on to that builder.
 */
package com.tencent.connect.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.connect.webview.realize.OpenWebViewBuilder;
import com.tencent.open.log.OpenLog;
import com.tencent.tauth.Tencent;

/**
 * SDK 提供的打开外部网页的 activity，实现方法请参考@see OpenWebViewBuilder
 */
public class BrowserActivity extends Activity {
    private static final String TAG = "BrowserActivity";
    /**
     * Null until onCreate builds it, which is why the forwarding callbacks check it first.
     */
    private OpenWebViewBuilder mBuilder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // pageClickTime is on the uptime clock while webPageClickTime is wall-clock time; a
        // missing or future uptime value falls back to the current uptime.
        long pageClickTime = intent.getLongExtra("pageClickTime", 0);
        long webPageClickTime = intent.getLongExtra("webPageClickTime", 0);
        if (pageClickTime == 0 || pageClickTime > SystemClock.uptimeMillis()) {
            pageClickTime = SystemClock.uptimeMillis();
        }
        if (webPageClickTime == 0) {
            webPageClickTime = System.currentTimeMillis();
        }
        // Read before super.onCreate, so the timing handed to the builder includes that call.
        final long activity_oncreatetime = SystemClock.uptimeMillis();
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Window features have to be requested before setContentView; the window without a title
        // matches the window_no_title extra passed to the builder.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try
        {
            // 开启硬件加速
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The hardware-acceleration window flag exists only from API 11 on; the try keeps
                // a failure here from stopping the page from opening.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        intent.putExtra("window_no_title", true);

        mBuilder = (OpenWebViewBuilder) (OpenWebViewBuilder.createBuilder(this, intent, pageClickTime, webPageClickTime, activity_oncreatetime)).build(5);
        setContentView(mBuilder.getViewRoot());
    }

    /**
     * 屏幕切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mBuilder) {
            mBuilder.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBuilder != null) {
            mBuilder.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 启动内部浏览器打开外部链接；tencent 为空时不做任何事。
     *
     * @param url     需要打开的URL地址,只支持https协议
     * @param tencent 会话有效时，会把 appid、openid 和 accessToken 传给目标页面
     */
    public static void start(Context context, String url, Tencent tencent, int orientation) {
        // With a null session object nothing is launched, unlike the other overload, which still
        // opens the page without account values.
        if (tencent != null) {
            start(context, url, 0, tencent, orientation);
        }
    }

    /**
     * 启动内部浏览器打开外部链接。
     *
     * @param url              需要打开的URL地址,只支持https协议
     * @param tencent          会话有效时，会把 appid、openid 和 accessToken 传给目标页面
     * @param webPageClickTime webpage上报点击时间，为 0 时使用当前时间
     */
    public static void start(Context context, String url, long webPageClickTime, Tencent tencent, int orientation) {
        // Only https URLs are accepted; anything else, including null or empty, is logged and
        // dropped.
        if (TextUtils.isEmpty(url) || !url.startsWith("https://")) {
            OpenLog.d(TAG, "start failed, invalid url");
            return;
        }
        if (context == null) {
            OpenLog.d(TAG, "start failed, context is null");
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        // Uptime clock, matching what onCreate compares it with.
        long pageClickTime = SystemClock.uptimeMillis();
        intent.putExtra("pageClickTime", pageClickTime);
        intent.putExtra("screen_orientation", orientation);
        if (0 != webPageClickTime) {
            intent.putExtra("webPageClickTime", webPageClickTime);
        } else {
            intent.putExtra("webPageClickTime", System.currentTimeMillis());
        }
        // Account values are added only for a valid session, with null values replaced by empty
        // strings so every extra is a string.
        if (tencent != null && tencent.isSessionValid()) {
            intent.putExtra("acctype", "qq");
            intent.putExtra("appid", tencent.getAppId() == null ? "" : tencent.getAppId());
            intent.putExtra("open_id", tencent.getOpenId() == null ? "" : tencent.getOpenId());
            intent.putExtra("access_token", tencent.getAccessToken() == null ? "" : tencent.getAccessToken());
        }
        context.startActivity(intent);
    }
}
