/*
 * Runs an X5 SDK WebView inside an activity and routes its callbacks through a plugin engine and
 * overridable hooks. buildBaseWebView creates the shared plugin engine, configures the view's
 * settings and user agent, and attaches a WebViewClient and a WebChromeClient. Their callbacks
 * first update progress, tracing and the plugin engine, then call hooks such as onPageStarted,
 * onReceivedError and shouldOverrideUrlLoading. Resource requests pass through doInterceptRequest
 * and navigations through shouldOverrideUrlLoading, and in both the engine may claim a URL before
 * the WebView loads it. doOnResume, doOnPause and doOnDestroy relay the activity lifecycle to the
 * view and engine. Fullscreen video and file pickers keep their pending callbacks in fields until
 * onHideCustomView or onActivityResult answers them.
 */
package com.tencent.connect.webview.build;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.ui.IWebViewProgress;
import com.tencent.connect.webview.ui.VideoContainer;
import com.tencent.connect.webview.ui.WebViewProgressController;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.webviewplugin.CustomWebChromeClient;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

abstract class AbsWebView {
    /**
     * Both pickers start their chooser with this same request code, so onActivityResult tells them
     * apart only by which callback field is non-null.
     */
    private static final int FILECHOOSER_REQUESTCODE = 1;
    public static final String TAG = "AbsWebView";
    /**
     * Passed to onReceivedError and to the engine in place of a real code when the newer,
     * request-based error callback fires.
     */
    private static final int UNKOWN_ERROR_CODE = -1;
    private static final String WEBP_DECODER_VERSION_OF_X5 = " WebP/0.3.0";
    private VideoContainer customContainer;
    private View customView;
    /**
     * Non-null exactly while a custom (fullscreen video) view is shown: showCustomView sets it
     * last and onHideCustomView clears it, so it serves as the "showing" flag for both methods.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    protected Context mContext;
    private CustomWebChromeClient mChromeClient;
    /**
     * Created lazily by the seven-argument onMiscCallBack and overwritten on every report, so it
     * holds only the most recent resource report.
     */
    private HashMap<String, Object> mCoreDumpData;
    private Activity mInActivity;
    private boolean mIsDisableFullScreen = false;
    /**
     * Lets WebViewClientImpl.onPageStarted skip the progress reset for the very first page start
     * and apply it to every later one.
     */
    private boolean mIsFirstOnPageStart = true;
    /**
     * Saved by showCustomView before it changes the window and orientation, and written back by
     * onHideCustomView.
     */
    private int mOriginFullscreenFlag;
    private int mOriginOrientation;
    /**
     * Starts at 1 and grows by one for every intercepted request that doInterceptRequest leaves to
     * the WebView (a null response).
     */
    private int mResourceCount = 1;
    private ProgressBar mLoadProgress;
    /**
     * Pending single-file picker callback, answered and cleared by onActivityResult or replaced by
     * the next openFileChooser call.
     */
    private ValueCallback<Uri> mUploadFile;
    /**
     * Pending multi-file picker callback used by onShowFileChooser; onActivityResult answers it
     * before mUploadFile when both are set.
     */
    private ValueCallback<Uri[]> mUploadFileArray;
    /**
     * Starts empty, so judgeIndex returns false until setWebUrl or an http(s) navigation in
     * shouldOverrideUrlLoading stores a URL.
     */
    private String mWebUrl = "";
    /**
     * Taken from the WebViewManager singleton in the constructor; nearly every method logs through
     * client.mLog, so it must be non-null from construction on.
     */
    protected WebViewPluginClient client;
    public IWebViewProgress loadingProgressBar;
    /**
     * Only read here and null-checked; page start, progress and finish events move it between
     * status bytes 0, 1 and 2.
     */
    private WebViewProgressController progressBarController;
    /**
     * Must be assigned before buildBaseWebView, because initWebView, bindWebViewClient and
     * bindWebChromeClient dereference it; refresh and the lifecycle methods also use it.
     */
    public CustomWebView webView;
    /**
     * True from showCustomView until onHideCustomView hides the custom view.
     */
    private boolean isVideoPlaying;
    /**
     * Collects named timings: buildBaseWebView records setup durations, onPageStarted and
     * onPageFinished record page start and end times.
     */
    WebViewTracer mTracer = new WebViewTracer();
    /**
     * Cleared by the first doInterceptRequest call that reaches the first-request check, so
     * onFirstRequest fires once per instance.
     */
    protected boolean isFirst = true;

    /**
     * Keeps the application context for settings, directories and cookies, and the activity itself
     * for window, orientation and startActivity calls.
     */
    AbsWebView(Activity activity) {
        this.mContext = activity.getApplicationContext();
        this.mInActivity = activity;
        this.client = WebViewManager.getInstance().getClient();
    }

    public CustomWebView getWebView() {
        return this.webView;
    }

    private void showProgressBar(boolean show) {
        if (this.mLoadProgress != null) {
            ProgressBar progressBar = this.mLoadProgress;
            int visibility;
            // Nothing happens when there is no progress bar.
            if (true == show) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            progressBar.setVisibility(visibility);
        }
    }


    /**
     * Only logs; the intent is not read.
     */
    final void doOnCreate(Intent intent) {
        this.client.mLog.d("AbsWebView", "doOnCreate");
    }

    /**
     * Resumes the view, then passes the current URL and event 5 to the plugin engine; with no
     * webView nothing happens.
     */
    final void doOnResume() {
        this.client.mLog.d("AbsWebView", "doOnResume");
        if (this.webView != null) {
            this.webView.onResume();
            WebViewPluginEngine pluginEngine = this.webView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent(this.webView, this.webView.getUrl(), 5, null);
            }
        }
    }

    /**
     * Mirror of doOnResume: pauses the view, then sends event 6 with the current URL to the engine
     * when one is attached.
     */
    final void doOnPause() {
        this.client.mLog.d("AbsWebView", "doOnPause");
        if (this.webView != null) {
            this.webView.onPause();
            WebViewPluginEngine pluginEngine = this.webView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent(this.webView, this.webView.getUrl(), 6, null);
            }
        }
    }

    /**
     * Tear-down order: dismiss the chrome client's dialogs, let the engine release its state for
     * this view, stop loading, switch to about:blank, clear and finally destroy the view. The
     * webView field still points at the destroyed view afterwards.
     */
    final void doOnDestroy() {
        this.client.mLog.d("AbsWebView", "doOnDestroy");
        if (this.mChromeClient != null) {
            this.mChromeClient.clearDialogs();
        }
        if (this.webView != null) {
            WebViewPluginEngine pluginEngine = this.webView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.onDestroy(this.webView);
            }
            // An exception from stopLoading is swallowed so the remaining tear-down steps still
            // run.
            try {
                this.webView.stopLoading();
            } catch (Exception e) {
            }
            // loadUrlOriginal is used for the blank page rather than loadUrl, leaving the view on
            // an empty page before clearView and destroy.
            this.webView.loadUrlOriginal("about:blank");
            this.webView.clearView();
            this.webView.destroy();
        }
    }


    /**
     * Only logs; back navigation is not handled here.
     */
    final void doOnBackPressed() {
        this.client.mLog.d("AbsWebView", "doOnBackPressed");
    }

    /**
     * Reloads the current page; webView must already be non-null.
     */
    public void refresh() {
        this.webView.reload();
    }

    /**
     * ==================================================================
     * WEB容器的相关组件和属性初始化
     * ==================================================================
     */
    final void preInitPluginEngine(final JsApiParserFactory parserFactory,
                                   final WebAccelerateHelper.CommonJsPluginFactory factory) {
        // The engine is read once here and captured, so the posted runnable tests the value from
        // the time of this call, not a later one.
        final WebViewPluginEngine pluginEngine
                = WebAccelerateHelper.getInstance().getEngine();
        this.client.mLog.d("AbsWebView", "preInitPluginEngine");
        // A preloaded engine is reused only when WebAccelerateHelper.isWebViewCache is false; it
        // is then bound to this activity via onPluginRuntimeReady. Otherwise engine creation is
        // posted to the client's thread.
        if ((!WebAccelerateHelper.isWebViewCache) && (pluginEngine != null)) {
            this.client.mLog.d("AbsWebView", "use preloaded web engine!");
            pluginEngine.onPluginRuntimeReady(this.mInActivity);
        } else {
            this.client.mLog.d("AbsWebView", "WebAccelerateHelper.isWebViewCache:" + WebAccelerateHelper.isWebViewCache
                    + ",mPluginEngine=" + pluginEngine);
            WebViewManager.getInstance().getClient()
                    .mThread.postImmediately(new Runnable() {
                public void run() {
                    long l = SystemClock.uptimeMillis();
                    // Creation runs only when no engine existed at call time; the elapsed uptime
                    // is logged as the creation cost.
                    if (pluginEngine == null) {
                        AbsWebView.this.initPluginEngine(parserFactory, factory);
                        l = SystemClock.uptimeMillis() - l;
                        AbsWebView.this.client.mLog.d("AbsWebView", "initPluginEngine cost= " + l);
                    }
                    Thread.yield();
                }
            });
        }
    }


    /**
     * Asks WebAccelerateHelper to build an engine from the two factories, passing null for the
     * middle argument; initWebView later reads it back through getEngine.
     */
    private void initPluginEngine(JsApiParserFactory parserFactory,
                                  WebAccelerateHelper.CommonJsPluginFactory factory) {
        this.client.mLog.d("AbsWebView", "initPluginEngine");
        WebAccelerateHelper.getInstance()
                .createWebViewPluginEngine(factory, null, parserFactory);
    }


    protected void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    public String getWebUrl() {
        return this.mWebUrl;
    }


    /**
     * 配置 webView 相关参数
     */
    private void initWebView(Context context) {
        // Without an engine the method returns before touching any setting, so the view keeps its
        // default settings, no plugin engine and no download listener.
        WebViewPluginEngine pluginEngine = WebAccelerateHelper.getInstance().getEngine();
        this.client.mLog.d("AbsWebView", "initWebView");
        if (pluginEngine == null) {
            this.client.mLog.d("AbsWebView", "initWebView error, pluginEngine is Null");
            return;
        }
        this.webView.setPluginEngine(pluginEngine);
        // The version checks keep API-11 and API-9 view calls off older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = this.webView.getSettings();
        String userAgent;
        String netWorkType;
        // An empty platform user agent becomes "", so the extra strings below are appended to
        // nothing instead of to "null".
        if (TextUtils.isEmpty(userAgent = settings.getUserAgentString())) {
            userAgent = "";
        }
        // The network type is read a second time when the first read is empty; if it is still
        // empty, the cache mode below becomes LOAD_CACHE_ONLY.
        netWorkType = Util.getNetWorkTypeString(this.mContext);
        if (TextUtils.isEmpty(netWorkType)) {
            netWorkType = Util.getNetWorkTypeString(this.mContext);
        }
        String webpVersion = "";
        // The WebP suffix is chosen in order: a fixed " WebP/0.3.0" when an X5 extension exists,
        // else the decoder version formatted as in " WebP/0.4.1" for {0, 4, 1}, else nothing.
        int[] decoderVersion = Util.getDecoderVersion();
        if (this.webView.getX5WebViewExtension() != null) {
            webpVersion = " WebP/0.3.0";
        } else if (decoderVersion != null) {
            webpVersion = String.format(" WebP/%d.%d.%d", new Object[]{Integer.valueOf(decoderVersion[0]),
                    Integer.valueOf(decoderVersion[1]), Integer.valueOf(decoderVersion[2])});
        }
        // Final user agent is the platform string, then Util's extra string, then the WebP suffix;
        // with an empty platform string it starts directly with the extra string.
        settings.setUserAgentString(userAgent + Util.getExtraUserAgentString(this.mContext)
                + webpVersion);
        this.client.mLog.d("AbsWebView", "webSettings UserAgent " + settings.getUserAgentString());
        // Passwords and form data are not stored, and zoom, wide viewport and overview mode let
        // pages scale to the screen.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        PackageManager packageManager = this.mContext.getPackageManager();
        // Multitouch is checked only on API 13 and later; on older platforms, or if the feature
        // query throws a RuntimeException, hasMultiTouch stays false and on-screen zoom controls
        // are shown.
        boolean hasMultiTouch = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                if ((packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch")) || (packageManager.hasSystemFeature("android.hardware.faketouch.multitouch.distinct"))) {
                    hasMultiTouch = true;
                }
            }
        } catch (RuntimeException e) {
        }
        // On-screen zoom buttons appear only on devices without multitouch, where pinch zoom is
        // unavailable.
        settings.setDisplayZoomControls(!hasMultiTouch);
        settings.setPluginsEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // When no network type is reported, LOAD_CACHE_ONLY serves pages from the
        // cache. Otherwise LOAD_DEFAULT applies.
        if (TextUtils.isEmpty(netWorkType)) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // The text after the last ':' in the process name becomes a suffix, so a process named
        // "app:web" stores data in "database_web" and "appcache_web", while "app" uses plain
        // "database" and "appcache". Each such process therefore gets its own directories.
        String processName = this.client.mAppSetting.getProcessName();
        String dirSuffix = "";
        if (processName != null) {
            int index = processName.lastIndexOf(':');
            if (index > -1) {
                dirSuffix = "_" + processName.substring(index + 1);
            }
        }

        settings.setDatabasePath(this.mContext.getApplicationContext()
                .getDir("database" + dirSuffix, Context.MODE_PRIVATE).getPath());
        settings.setAppCachePath(this.mContext.getApplicationContext()
                .getDir("appcache" + dirSuffix, Context.MODE_PRIVATE).getPath());
        // Media may start playing without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        // These three names are removed on API 11 and later, so page scripts cannot reach them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // A failure to take focus is ignored; setup continues.
        try {
            this.webView.requestFocus();
        } catch (Exception e) {
        }

        this.webView.setFocusableInTouchMode(true);
        // Downloads are not handled in the app: the URL goes to a VIEW intent with
        // CATEGORY_BROWSABLE so a browser can take it, and a missing browser only produces a log
        // line.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url,
                                        String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                AbsWebView.this.client.mLog.d("AbsWebView", "AbsWebView initWebView start download webview");
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    AbsWebView.this.mInActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AbsWebView.this.client.mLog.e("AbsWebView", "default browser is uninstalled!");
                }
            }
        });
        // Sets up the cookie sync manager with the application context before any page loads.
        CookieSyncManager.createInstance(this.mContext.getApplicationContext());
        // Only the X5 core has an extension; it gets DownloadQQBrowserExtension, which receives
        // response and resource-report callbacks and forwards touch and scroll events. Debug
        // builds log which core is active.
        if (this.webView.getX5WebViewExtension() != null) {
            this.webView.getX5WebViewExtension()
                    .setWebViewClientExtension(new DownloadQQBrowserExtension(this.webView));
            if (this.client.mAppSetting.isDebugVersion()) {
                this.client.mLog.i("AbsWebView_Web_qqbrowser_core", "Current WebView core is X5");
            }
        } else {
            if (this.client.mAppSetting.isDebugVersion()) {
                this.client.mLog.i("AbsWebView_Web_qqbrowser_core", "Current WebView core is System");
            }

        }
    }

    /**
     * Every request-interception overload ends in doInterceptRequest, and page, error and
     * navigation events come from WebViewClientImpl.
     */
    private void bindWebViewClient() {
        WebViewClientImpl webViewClient = new WebViewClientImpl() {
            // When isReduceToLowerVersion is true, both request-based overloads return null, which
            // lets the WebView load the resource itself.
            public WebResourceResponse shouldInterceptRequest(
                    WebView view,
                    WebResourceRequest request) {
                if (AbsWebView.this.isReduceToLowerVersion()) {
                    AbsWebView.this.client.mLog.d("AbsWebView", "shouldInterceptRequest..return");
                    return null;
                }
                AbsWebView.this.client.mLog.d("AbsWebView", "new shouldInterceptRequest");
                return AbsWebView.this.doInterceptRequest(view, request.getUrl().toString());
            }

            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request,
                                                              Bundle bundle) {
                if (AbsWebView.this.isReduceToLowerVersion()) {
                    AbsWebView.this.client.mLog.d("AbsWebView", "shouldInterceptRequest...return");
                    return null;
                }
                AbsWebView.this.client.mLog.d("AbsWebView", "new shouldInterceptRequest");
                return AbsWebView.this.doInterceptRequest(view, request.getUrl().toString());
            }

            // The string overload has no isReduceToLowerVersion check and passes this.webView
            // instead of the view argument.
            public WebResourceResponse shouldInterceptRequest(
                    WebView view, String url) {
                AbsWebView.this.client.mLog.d("AbsWebView", "new shouldInterceptRequest");
                return AbsWebView.this.doInterceptRequest(AbsWebView.this.webView, url);
            }
        };
        this.webView.setWebViewClient(webViewClient);
    }

    /**
     * 监听各种事件 onProgressChanged，
     */
    private void bindWebChromeClient() {
        // The chrome client is created once and reused, so a second call only reattaches the same
        // instance, and doOnDestroy can clear its dialogs.
        if (this.mChromeClient == null) {
            this.mChromeClient = new CustomWebChromeClient() {
                public void onProgressChanged(WebView view,
                                              int newProgress) {
                    AbsWebView.this.client.mLog.d("AbsWebView", "onProgressChanged:" + newProgress);
                    // The first progress report after a reset moves the controller from status 0
                    // to status 1; later reports leave it alone.
                    if ((AbsWebView.this.progressBarController != null)
                            && (AbsWebView.this.progressBarController.getCurStatus() == 0)) {
                        AbsWebView.this.progressBarController.enterStatus((byte) 1);
                    }
                    // At 100 the progress bar is hidden, then the subclass hook receives every
                    // value, 100 included.
                    if (newProgress == 100) {
                        AbsWebView.this.showProgressBar(false);
                    }
                    AbsWebView.this.onProgressChanged(view, newProgress);
                }

                @SuppressLint("InlinedApi")
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                    // This overload lets the video rotate with the sensor in all four
                    // orientations; the three-argument overload uses the orientation the page
                    // requested.
                    showCustomView(view, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, callback);
                }

                public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                    showCustomView(view, requestedOrientation, callback);
                }

                private void showCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                    AbsWebView.this.client.mLog.d("AbsWebView", "show custom view called");
                    AbsWebView.this.showCustomView(view, requestedOrientation, callback);
                }

                public void onHideCustomView() {
                    AbsWebView.this.client.mLog.d("AbsWebView", "hide custom view called");
                    AbsWebView.this.onHideCustomView();
                }

                public View getVideoLoadingProgressView() {
                    return AbsWebView.this.getVideoLoadingProgressView();
                }

                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                    AbsWebView.this.client.mLog.d("AbsWebView", "onGeolocationPermissionsShowPrompt:" + origin);
                    AbsWebView.this.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                public void onReceivedTitle(WebView view, String title) {
                    AbsWebView.this.onReceivedTitle(view, title);
                }

                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                    AbsWebView.this.client.mLog.d("AbsWebView", "openFileChooser");
                    AbsWebView.this.openFileChooser(uploadFile, acceptType, capture);
                }

                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // Returning false when isReduceToLowerVersion is true tells the WebView the
                    // app did not open a chooser.
                    if (AbsWebView.this.isReduceToLowerVersion()) {
                        AbsWebView.this.client.mLog.d("AbsWebView", "onShowFileChooser...return");
                        return false;
                    }
                    AbsWebView.this.client.mLog.d("AbsWebView", "onShowFileChooser");
                    return AbsWebView.this.onShowFileChooser(view, filePathCallback, fileChooserParams);
                }
            };
        }
        this.webView.setWebChromeClient(this.mChromeClient);
    }

    /**
     * Debug dump of one intercepted request and its response. The request part lists URL and
     * headers, with Cookie values masked by encodeCookie; the response part lists status,
     * encoding, MIME type, reason and headers.
     */
    private void logInterceptedRequest(WebResourceRequest request, WebResourceResponse response, int errorCode) {
        if (isReduceToLowerVersion()) {
            this.client.mLog.d("AbsWebView", "logInterceptedRequest...return");
            return;
        }
        this.client.mLog.d("QQVIPFunctionHttpAnalyser", "-->catch a http packet.");
        if (request == null) return;

        // One builder is used twice: first for the request text, then cleared and refilled for the
        // response text.
        StringBuilder stringBuilder = new StringBuilder(4096);
        // Network type and error code go to their own log line and are not placed in the builder.
        this.client.mLog.d("QQVIPFunctionHttpAnalyser", "NET_TYPE:" + Util.getNetWorkType(this.mContext) + "\nERROR_CODE:" + errorCode + "\n");
        stringBuilder.append("URL:").append(request.getUrl().toString()).append("\n");

        // When the request has no headers, only the URL line is logged and the response is not
        // logged at all.
        Map<String, String> requestHeaders = request.getRequestHeaders();
        if (requestHeaders != null && requestHeaders.size() != 0) {
            for (String key : requestHeaders.keySet()) {
                if (key.equalsIgnoreCase("cookie")) {
                    stringBuilder.append(key).append(":").append(encodeCookie(requestHeaders.get(key))).append("\n");
                } else {
                    stringBuilder.append(key).append(":").append(requestHeaders.get(key)).append("\n");
                }
            }
            this.client.mLog.d("QQVIPFunctionHttpAnalyser", "-->http request info:\n" + stringBuilder.toString());
            // Setting the whole range to "" empties the builder without allocating a new one.
            if (response != null) {
                stringBuilder.replace(0, stringBuilder.length(), "");
                stringBuilder.append("STATUS_CODE:").append(response.getStatusCode()).append("\n")
                        .append("CONTENT_ENCODING:").append(response.getEncoding()).append("\n")
                        .append("MIME_TYPE:").append(response.getMimeType()).append("\n")
                        .append("REASON_PHRASE:").append(response.getReasonPhrase()).append("\n");
                Map<String, String> responseHeaders = response.getResponseHeaders();
                // A response without headers is logged with just its four status lines.
                if (responseHeaders == null || responseHeaders.size() == 0) {
                    this.client.mLog.d("QQVIPFunctionHttpAnalyser", "\n-->http response info:\n" + stringBuilder.toString());
                    return;
                }
                for (String key : responseHeaders.keySet()) {
                    stringBuilder.append(key).append(":").append(responseHeaders.get(key)).append("\n");
                }
                this.client.mLog.d("QQVIPFunctionHttpAnalyser", "\n-->http response info:\n" + stringBuilder.toString());
            }
        } else {
            this.client.mLog.d("QQVIPFunctionHttpAnalyser", "-->http request info:\n" + stringBuilder.toString());
        }
    }

    /**
     * Decides what the WebView gets for one resource URL. If the engine claims it as a JS API call
     * or a handled request, a stub response is returned. Otherwise the engine may supply a
     * WebResourceResponse, and null lets the WebView fetch the URL itself. Views that are not
     * CustomWebView always get null.
     */
    @SuppressLint("HardcodedStringDetector")
    private WebResourceResponse doInterceptRequest(WebView view, final String url) {
        WebResourceResponse response = null;
        this.client.mLog.d("AbsWebView", "doInterceptRequest url = " + url);
        if (!(view instanceof CustomWebView)) {
            this.client.mLog.d("AbsWebView", "doInterceptRequest url = " + url);
            return null;
        }
        CustomWebView webView = (CustomWebView) view;
        WebViewPluginEngine engine = webView.getPluginEngine();
        if (engine != null) {
            try {
                // Either check alone claims the URL; canHandleJsRequest is asked first and
                // handleRequest only when it returns false.
                if (engine.canHandleJsRequest(webView, url) || engine.handleRequest(webView, url)) {
                    if (WebViewManager.getInstance().isJsApiDebuggable) {
                        final Context context = view.getContext().getApplicationContext();
                        // The toast is posted to the view because Toast must be shown from the
                        // view's thread, not from the interception callback.
                        view.post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "调用jsApi, scheme:" + url, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // A text/html response with no data stream answers the claimed URL, so the
                    // WebView does not load it itself.
                    return new WebResourceResponse("text/html", "utf-8", null);
                }
            } catch (RuntimeException e) {
                this.client.mLog.e("AbsWebView", Util.getStackTraceString(e));
            }
        }

        if (engine != null) {
            try {
                // Event 7 lets the engine return a replacement resource; any result that is not a
                // WebResourceResponse, including null or an exception, leaves the response null.
                Object result = engine.handleEvent(webView, url, 7);
                if (result instanceof WebResourceResponse) {
                    response = (WebResourceResponse) result;
                } else
                    response = null;
            } catch (Exception e) {
                this.client.mLog.e("AbsWebView", "shouldInterceptRequest got exception!:" + e.getMessage());
            }
        }

        // onFirstRequest sees only the first URL that reaches this point; URLs claimed above
        // return earlier and do not count.
        if (this.isFirst) {
            this.isFirst = false;
            onFirstRequest(url);
        }

        // Only requests passed on to the WebView are counted; responses supplied by the engine are
        // not.
        if (response == null) {
            this.mResourceCount++;
        }
        return response;
    }

    /**
     * Empty hook that WebViewClientImpl calls for HTTP errors on the index page.
     */
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
    }

    public boolean judgeIndex(String url) {
        if ((this.webView != null) && (!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(this.mWebUrl))) {
            WebViewPluginEngine pluginEngine = this.webView.getPluginEngine();
            if ((pluginEngine != null) && (!pluginEngine.judgeSchemeAvailable(this.webView, url))) {
                Uri webUri = Uri.parse(this.mWebUrl);
                Uri uri = Uri.parse(url);
                // TextUtils.equals treats two null parts as equal, so two URLs with no host or no
                // path can still match.
                if ((webUri != null) && (TextUtils.equals(webUri.getScheme(), uri.getScheme())) && (TextUtils.equals(webUri.getHost(), uri.getHost())) && (TextUtils.equals(webUri.getPath(), uri.getPath()))) {
                    this.client.mLog.d("AbsWebView", "judgeIndex, index url=" + url);
                    return true;
                }

            } else {
                this.client.mLog.d("AbsWebView", "judgeIndex, wrong scheme, url=" + url);
            }
        } else {
            this.client.mLog.d("AbsWebView", "judgeIndex, null url");
        }
        return false;
    }

    /**
     * Empty hook, called once with the first URL reaching the first-request check in
     * doInterceptRequest.
     */
    protected void onFirstRequest(String url) {
    }

    /**
     * Masks cookie values for the log: after each "key=" and its first non-space character, the
     * longest run that still ends before a character other than ';', space or '$' becomes "*".
     * Empty or null input gives "".
     */
    private static String encodeCookie(String cookie) {
        if ((cookie == null) || (cookie.length() == 0)) {
            return "";
        }
        // Trace: "skey=abcdef; uin=1" becomes "skey=a*f; uin=1", because the run "bcdef;" is
        // followed by a space, "bcdef" by ';', so "bcde" is taken. "skey=abc" becomes "skey=a*c",
        // since the lookahead needs one more character.
        return cookie.replaceAll("(?<=key=\\S)\\S+(?=[^; $])", "*");
    }

    /**
     * Records the start both as uptime for durations and as wall-clock time; subclasses overriding
     * this should call super to keep the trace.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.mTracer.trace("pageStartTime", SystemClock.uptimeMillis());
        this.mTracer.trace("webPageStartTime", System.currentTimeMillis());
    }

    public void onPageFinished(WebView view, String url) {
        this.mTracer.traceState("pageFinishTime");
        // A fetched time of 0 means pageEndTime is not yet set, so only the first finish sets it;
        // pageFinishTime and webPageEndTime are traced on every finish.
        if (this.mTracer.fetchTraceTime("pageEndTime") == 0L) {
            this.mTracer.traceState("pageEndTime");
        }
        this.mTracer.trace("webPageEndTime", System.currentTimeMillis());
    }

    /**
     * Empty hook that receives every progress value, after the built-in progress handling.
     */
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Returning true tells WebViewClientImpl.shouldOverrideUrlLoading that the URL is handled, so
     * it is not loaded; it is asked only after the plugin engine declines the URL.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * Empty hook for page titles.
     */
    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Empty hook called only for errors on the index page, per judgeIndex.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Empty hook called after the SSL load has already been cancelled; it gets only the primary
     * error code.
     */
    public void onSslError(WebView view, int primaryError) {
    }

    /**
     * Subclasses return true to skip the request-based callbacks (interception, HTTP errors,
     * response logging, onShowFileChooser); this default enables them all.
     */
    protected boolean isReduceToLowerVersion() {
        return false;
    }

    /**
     * Shows a page's fullscreen video view in a black container laid over the whole window. It
     * saves orientation and fullscreen state first so onHideCustomView can restore them.
     */
    public void showCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // When a custom view is already showing, the new one is refused at once by telling its own
        // callback it was hidden; the current view is left as it is.
        if (this.customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }
        this.mOriginOrientation = this.mInActivity.getRequestedOrientation();
        // Only the FLAG_FULLSCREEN bit is saved, so onHideCustomView can restore exactly
        // that bit and leave every other window flag as it was.
        this.mOriginFullscreenFlag = (WindowManager.LayoutParams.FLAG_FULLSCREEN & this.mInActivity.getWindow().getAttributes().flags);
        // The container is built and attached to the decor view only once; later shows reuse it
        // and just make it visible again.
        if (this.customContainer == null) {
            this.customContainer = new VideoContainer(this.mInActivity);
            this.customContainer.setBackgroundColor(Color.BLACK);
            ((ViewGroup) this.mInActivity.getWindow().getDecorView())
                    .addView(this.customContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // mIsDisableFullScreen gates both setting the flag here and restoring it in
        // onHideCustomView, so the two stay paired.
        if (!this.mIsDisableFullScreen) {
            this.mInActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The orientation is applied before the view is added, so the video appears already in the
        // requested orientation.
        this.mInActivity.setRequestedOrientation(requestedOrientation);
        this.isVideoPlaying = true;
        this.customContainer.addView(view);
        this.customView = view;
        this.customViewCallback = callback;
        this.customContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless a custom view is showing. It hides the container first, then tells the
     * page the view is gone, then removes it and restores the saved window state.
     */
    public void onHideCustomView() {
        if (this.customViewCallback != null) {
            // Keep-screen-on is cleared so the screen may dim again after the video view is
            // removed.
            this.customView.setKeepScreenOn(false);
            this.customContainer.setVisibility(View.GONE);
            // The callback is told before the views are removed; a failure while removing them is
            // ignored so the restore steps below still run.
            this.customViewCallback.onCustomViewHidden();
            try {
                this.customContainer.removeAllViews();
            } catch (Exception e) {
            }
            if (!this.mIsDisableFullScreen) {
                // The mask limits the change to FLAG_FULLSCREEN. It is skipped under the same
                // condition that skipped setting it.
                this.mInActivity.getWindow().setFlags(this.mOriginFullscreenFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            this.mInActivity.setRequestedOrientation(this.mOriginOrientation);
            this.customView = null;
            this.customViewCallback = null;
            this.isVideoPlaying = false;
        }
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    private void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }

    private void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.client.mLog.d("AbsWebView", "openFileChooser " + acceptType + " " + capture);
        // A callback that is still pending is answered with null before it is replaced. If no
        // picker app exists, the new callback stays stored without an answer.
        if (this.mUploadFile != null) {
            this.mUploadFile.onReceiveValue(null);
        }
        this.mUploadFile = uploadFile;
        // The chooser lets any openable file type be picked and is started with
        // FILECHOOSER_REQUESTCODE, so onActivityResult routes the result back.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        try {
            this.mInActivity.startActivityForResult(Intent.createChooser(intent,
                    "上传文件"), FILECHOOSER_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Array-based counterpart of openFileChooser with the same replace-then-launch steps, storing
     * the callback in mUploadFileArray.
     */
    private boolean onShowFileChooser(WebView view,
                                      ValueCallback<Uri[]> filePathCallback,
                                      WebChromeClient.FileChooserParams fileChooserParams) {
        this.client.mLog.d("AbsWebView", "openFileChooser " + view.getUrl());
        if (this.mUploadFileArray != null) {
            this.mUploadFileArray.onReceiveValue(null);
        }
        this.mUploadFileArray = filePathCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        try {
            this.mInActivity.startActivityForResult(Intent.createChooser(intent,
                    "上传文件"), FILECHOOSER_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Always returns true, so the WebView waits for mUploadFileArray to be answered even when
        // no chooser app could be started.
        return true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.client.mLog.d("AbsWebView", "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only FILECHOOSER_REQUESTCODE is handled, and the array callback takes
        // precedence; a null Intent gives a null result. RESULT_CANCELED answers both
        // callbacks with null. Any other result code leaves them pending.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILECHOOSER_REQUESTCODE:
                    if (this.mUploadFileArray != null) {
                        // A returned Intent always yields a one-element array holding
                        // data.getData(), which may itself be null.
                        Uri[] results = data == null ? null : new Uri[]{data.getData()};
                        this.mUploadFileArray.onReceiveValue(results);
                        this.mUploadFileArray = null;
                    } else if (this.mUploadFile != null) {
                        Uri result = data == null ? null : data.getData();
                        this.mUploadFile.onReceiveValue(result);
                        this.mUploadFile = null;
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (this.mUploadFileArray != null) {
                this.mUploadFileArray.onReceiveValue(null);
                this.mUploadFileArray = null;
            }
            if (this.mUploadFile != null) {
                this.mUploadFile.onReceiveValue(null);
                this.mUploadFile = null;
            }
        }
    }

    /**
     * Older extension callback: it only logs and returns null.
     */
    private Object onMiscCallBack(CustomWebView view, String method, Bundle bundle) {
        this.client.mLog.d("AbsWebView_MiscCallBack", "onMiscCallBack old");
        return null;
    }


    /**
     * Keeps the four report objects in mCoreDumpData under fixed keys; nothing is stored when the
     * view has no plugin engine or is null.
     */
    private Object onMiscCallBack(CustomWebView view, String method, Bundle bundle, Object performanceData, Object requestData, Object responseData, Object errorCode) {
        this.client.mLog.d("AbsWebView_MiscCallBack", "onMiscCallBack new");
        if (view == null) {
            return null;
        }
        if (view.getPluginEngine() != null) {
            if (this.mCoreDumpData == null) {
                // Capacity 4 matches the four keys written below.
                this.mCoreDumpData = new HashMap<String, Object>(4);
            }
            this.mCoreDumpData.put("performanceData", performanceData);
            this.mCoreDumpData.put("requestData", requestData);
            this.mCoreDumpData.put("responseData", responseData);
            this.mCoreDumpData.put("errorCode", errorCode);
        } else {
            this.client.mLog.d("AbsWebView", "WebCoreDump No JS plugin engine to web core dump");
        }

        return null;
    }

    /**
     * Setup order: create the engine synchronously, configure the view, then attach the
     * WebViewClient and the WebChromeClient. Each step's uptime duration goes to the tracer under
     * its own key. webView must be assigned beforehand.
     */
    final void buildBaseWebView(final JsApiParserFactory parserFactory, final WebAccelerateHelper.CommonJsPluginFactory factory) {
        this.client.mLog.d("AbsWebView", "buildBaseWebView");
        long startTime = SystemClock.uptimeMillis();
        // Runs synchronously and always creates an engine, unlike preInitPluginEngine.
        initPluginEngine(parserFactory, factory);
        this.mTracer.trace("initPluginEngineTime", SystemClock.uptimeMillis() - startTime);
        startTime = SystemClock.uptimeMillis();
        initWebView(this.mInActivity);
        this.mTracer.trace("buildWebViewTime", SystemClock.uptimeMillis() - startTime);
        startTime = SystemClock.uptimeMillis();
        bindWebViewClient();
        this.mTracer.trace("bindWebViewClientTime", SystemClock.uptimeMillis() - startTime);
        startTime = SystemClock.uptimeMillis();
        bindWebChromeClient();
        this.mTracer.trace("bindWebChromeClientTime", SystemClock.uptimeMillis() - startTime);
    }

    /**
     * Attached only when the X5 core supplies an extension. It sends resource reports to the outer
     * class and forwards all touch and scroll events to the wrapped CustomWebView.
     */
    private final class DownloadQQBrowserExtension extends ProxyWebViewClientExtension {
        private CustomWebView customWebView;

        DownloadQQBrowserExtension(CustomWebView customWebView) {
            this.customWebView = customWebView;
        }

        /**
         * Every response seen by the X5 core is dumped through logInterceptedRequest unless
         * isReduceToLowerVersion is true.
         */
        public void onResponseReceived(WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse, int errorCode) {
            if (AbsWebView.this.isReduceToLowerVersion()) {
                AbsWebView.this.client.mLog.d("AbsWebView", "onResponseReceived...return");
                return;
            }
            AbsWebView.this.logInterceptedRequest(webResourceRequest, webResourceResponse, errorCode);
        }


        public Object onMiscCallBack(String method, Bundle bundle) {
            AbsWebView.this.client.mLog.d("AbsWebView_MiscCallBack", "onMiscCallBack old extension");
            AbsWebView.this.onMiscCallBack(this.customWebView, method, bundle);
            return null;
        }

        @Override
        public Object onMiscCallBack(String method, Bundle bundle, Object performanceData, Object requestData, Object responseData, Object errorCode) {
            AbsWebView.this.client.mLog.d("AbsWebView_MiscCallBack", "onMiscCallBack new extension");
            // Only "onReportResourceInfo", in any letter case, is stored; every other method is
            // ignored and all calls return null.
            if (method.equalsIgnoreCase("onReportResourceInfo")) {
                AbsWebView.this.onMiscCallBack(this.customWebView, method, bundle, performanceData, requestData, responseData, errorCode);
            }
            return null;
        }

        /**
         * The X5 core passes touch and scroll events through this extension; each is handed
         * unchanged to the CustomWebView with the same arguments and its result returned.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            return customWebView.onTouchEvent(event, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view) {
            return customWebView.onInterceptTouchEvent(event, view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view) {
            return customWebView.dispatchTouchEvent(event, view);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                    int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                    boolean isTouchEvent, View view) {
            return customWebView.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
        }

        @Override
        public void onScrollChanged(int left, int top, int oldl, int oldt, View view) {
            customWebView.onScrollChanged(left, top, oldl, oldt, view);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            customWebView.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);

        }

        @Override
        public void computeScroll(View view) {
            customWebView.computeScroll(view);
        }
    }

    /**
     * Base client with page, SSL, auth, error and navigation handling; bindWebViewClient adds the
     * interception overloads. Every view it receives is cast to CustomWebView.
     */
    private class WebViewClientImpl extends WebViewClient {
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            AbsWebView.this.client.mLog.d("AbsWebView", "onPageStarted:" + url);
            // On every page start after the first, a controller not in status 0 is reset to 0, so
            // progress restarts for the new page.
            if ((!AbsWebView.this.mIsFirstOnPageStart)
                    && (AbsWebView.this.progressBarController != null)
                    && (AbsWebView.this.progressBarController.getCurStatus() != 0)) {
                AbsWebView.this.progressBarController.enterStatus((byte) 0);
            }
            if (AbsWebView.this.mIsFirstOnPageStart) {
                AbsWebView.this.mIsFirstOnPageStart = false;
            }
            super.onPageStarted(view, url, favicon);
            AbsWebView.this.onPageStarted(view, url, favicon);
            // The cast assumes the view is a CustomWebView; the engine then receives event 0 with
            // the URL after the subclass hook has run.
            WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent((CustomWebView) view,
                        url, 0, null);
            }
        }

        public void onPageFinished(WebView view, String url) {
            AbsWebView.this.client.mLog.d("AbsWebView", "onPageFinished:" + url);
            // On page finish the controller goes to status 2, then the subclass hook runs, then
            // the engine gets event 1.
            if (AbsWebView.this.progressBarController != null) {
                AbsWebView.this.progressBarController.enterStatus((byte) 2);
            }
            super.onPageFinished(view, url);
            AbsWebView.this.onPageFinished(view, url);
            WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent((CustomWebView) view, url, 1, null);
            }
        }

        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // The log line holds the primary error, the certificate text or "null", and the page
            // URL filtered by Util.filterKeyForLog.
            SslCertificate cert = error.getCertificate();
            String pageUrl = view.getUrl();
            StringBuilder sb = new StringBuilder()
                    .append("onReceivedSslError:")
                    .append(error.getPrimaryError())
                    .append(", cert=")
                    .append(cert == null ? "null" : cert.toString())
                    .append(", pageUrl=")
                    .append(Util.filterKeyForLog(pageUrl));

            AbsWebView.this.client.mLog.w("AbsWebView", sb.toString());
            // Every SSL error cancels the load; the subclass is only informed afterwards through
            // onSslError.
            handler.cancel();
            AbsWebView.this.onSslError(view,
                    error.getPrimaryError());
        }

        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            // After logging, the request is left to the base WebViewClient.
            AbsWebView.this.client.mLog.d("AbsWebView", "onReceivedHttpAuthRequest:" + host + " , " + realm);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            AbsWebView.this.client.mLog.w("AbsWebView", "onReceivedError:" + errorCode + ", desc=" + description + ", url=" + failingUrl);
            // Errors are forwarded to the subclass and to the engine (as type 2) only for the
            // index page; other failing URLs are just logged.
            if (AbsWebView.this.judgeIndex(failingUrl)) {
                AbsWebView.this.onReceivedError(view, errorCode, description,
                        failingUrl);
                WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
                if (pluginEngine != null) {
                    pluginEngine.handleError((CustomWebView) view,
                            failingUrl, 2, errorCode);
                }
            }
        }

        public void onReceivedHttpError(final WebView view,
                                        WebResourceRequest request,
                                        WebResourceResponse response) {
            if (AbsWebView.this.isReduceToLowerVersion()) {
                AbsWebView.this.client.mLog.d("AbsWebView", "onReceivedHttpError...return");
                return;
            }
            // The HTTP status code is passed to the engine as the error code, with type 3, for the
            // index page only.
            int statusCode = response.getStatusCode();
            String url = request.getUrl().toString();
            AbsWebView.this.client.mLog.w("AbsWebView", "onReceivedHttpError url:" + request.getUrl().toString() + " method:" + request.getMethod() + " stateCode:" + response.getStatusCode());
            if (AbsWebView.this.judgeIndex(url)) {
                AbsWebView.this.onReceivedHttpError(view, request,
                        response);
                WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
                if (pluginEngine != null) {
                    pluginEngine.handleError((CustomWebView) view,
                            url, 3, statusCode);
                }
            }
        }

        public void onReceivedError(WebView view,
                                    WebResourceRequest request,
                                    WebResourceError error) {
            // A null request is ignored completely.
            if (request != null) {
                String url = request.getUrl().toString();
                AbsWebView.this.client.mLog.w("AbsWebView", "onReceivedError newVersion, url=" + request.getUrl().toString());
                if (AbsWebView.this.judgeIndex(url)) {
                    // The subclass receives UNKOWN_ERROR_CODE as the code.
                    // The real code and description go into the description text.
                    AbsWebView.this.onReceivedError(view, UNKOWN_ERROR_CODE, "new version error, code=" + error.getErrorCode() + ", desc=" + error.getDescription(), url);
                    WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
                    if (pluginEngine != null) {
                        pluginEngine.handleError((CustomWebView) view, url, 2, UNKOWN_ERROR_CODE);
                    }
                }
            }
        }

        /**
         * Decides whether the WebView should not load url (true) or load it (false). Blank URLs,
         * engine-claimed URLs and URLs the subclass claims return true. file, data and http(s)
         * URLs are loaded unless the engine's event 10 claims them. Any other scheme is opened by
         * an external app while the view is resumed, and also returns true.
         */
        @SuppressLint("HardcodedStringDetector")
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Starts true, so the external-app path and the exception path both report the URL as
            // handled.
            boolean result = true;
            AbsWebView.this.client.mLog.d("AbsWebView", "shouldOverrideUrlLoading " + Util.filterKeyForLog(url));
            // A view that is not a CustomWebView never loads anything through this method.
            if (!(view instanceof CustomWebView)) {
                return true;
            }

            CustomWebView customWebView = (CustomWebView) view;
            // An http(s) navigation becomes the new mWebUrl, so judgeIndex then treats that page
            // as the index.
            if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
                AbsWebView.this.mWebUrl = url;
                customWebView.mPerfFirstLoadTag = false;
            }
            // Empty URLs and "about:blank", with or without a trailing ';', are answered true at
            // once; http and data URLs are also added to the context log.
            if ((!TextUtils.isEmpty(url)) && (!"about:blank;".equals(url)) && (!"about:blank".equals(url))) {
                if ((url.startsWith("http")) || (url.startsWith("data:"))) {
                    CustomWebView.addContextLog(Util.filterKeyForLog(url));
                }
            } else {
                return true;
            }
            try {
                WebViewPluginEngine pluginEngine = customWebView.getPluginEngine();
                Uri uri;
                // The engine sees the URL before the subclass hook; canHandleJsRequest is asked
                // first and handleRequest only when it declines.
                if ((pluginEngine != null) && ((pluginEngine.canHandleJsRequest(customWebView, url)
                        || pluginEngine.handleRequest(customWebView, url)))) {
                    return true;
                }
                if (AbsWebView.this.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                // With no engine these schemes return false and load normally; with one, event
                // 10's result decides.
                if ((url.startsWith("file://")) || (url.startsWith("data:")) || (url.startsWith("http://")) || (url.startsWith("https://"))) {
                    return pluginEngine != null && pluginEngine.handleEvent(customWebView, url, 10, null);
                }
                uri = Uri.parse(url);
                // Other schemes, for example "tel:123", go to a VIEW intent in a new task, but
                // only while the view is resumed; a paused view drops the URL and still returns
                // true.
                if (customWebView.isResume()) {
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        customWebView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AbsWebView.this.client.mLog.e("AbsWebView",
                                "startActivity error:" + e.getMessage());
                    }
                }

                return result;
            } catch (RuntimeException e) {
                AbsWebView.this.client.mLog.e("AbsWebView", Util.getStackTraceString(e));
            }
            return result;
        }
    }


}
