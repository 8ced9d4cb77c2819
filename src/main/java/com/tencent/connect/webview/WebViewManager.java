/*
 * A process-wide singleton that holds three things: the host services created by init, the account
 * set by setAuthor, and the list of live web views. Web views register and unregister themselves.
 * dispatch walks that list to forward an event from one page to the other pages whose host
 * matches. init must run before setLog or dispatch, because both go through mClient.
 */
package com.tencent.connect.webview;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.connect.webview.build.WebViewPluginClient;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.realize.WebAuthor;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * web容器的入口：持有宿主服务和帐号，记录存活的 webview，并在它们之间派发网页事件
 */
public class WebViewManager {

    private static final String TAG = "WebViewManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final WebViewManager sInstance = new WebViewManager();

    /** 打开后调用 jsapi 和派发 JsEvent 时弹 toast 提示 */
    public boolean isJsApiDebuggable = false;

    private WebViewPluginClient mClient;

    private WebAuthor mAuthor;

    /**
     * A copy-on-write list, so dispatch iterates a snapshot, and a register or unregister during
     * dispatch cannot break the loop.
     */
    private final List<CustomWebView> mWebViews = new CopyOnWriteArrayList<CustomWebView>();

    public static WebViewManager getInstance() {
        return sInstance;
    }

    /**
     * 只在首次调用时创建宿主服务，之后的调用沿用它
     */
    public synchronized void init(Application application) {
        if (mClient == null) {
            mClient = new WebViewPluginClient(application);
        }
    }

    /**
     * init 之前为 null
     */
    public WebViewPluginClient getClient() {
        return mClient;
    }

    public void setLog(LogInterface log) {
        // Throws if init has not run yet, since mClient is still null.
        mClient.mLog = log;
    }

    public void setAuthor(WebAuthor author) {
        mAuthor = author;
    }

    /**
     * 没设过帐号时为 null
     */
    public WebAuthor getAuthor() {
        return mAuthor;
    }

    /**
     * 把当前帐号交给引擎，之后打开的页面都用它写 Cookie
     */
    public void initEngine() {
        // Passes the account as it is now; a later setAuthor reaches the engine only after another
        // call here.
        WebAccelerateHelper.getInstance().init(mAuthor);
    }

    public void registerEvent(CustomWebView webView) {
        // Adds without checking for duplicates, so a view registered twice is dispatched to twice
        // until it is unregistered twice.
        mWebViews.add(webView);
    }

    public void unregisterEvent(CustomWebView webView) {
        mWebViews.remove(webView);
    }

    /**
     * 把事件派发给 webId 之外、当前页面域名匹配 domains 中任一规则的 webview
     */
    public void dispatch(String webId, String event, JSONObject data, JSONObject source, ArrayList<String> domains) {
        for (CustomWebView webView : mWebViews) {
            // Skips destroyed views and the sender itself, so a page never receives its own event.
            if (webView.isDestroyed || TextUtils.equals(webId, webView.getWebId())) {
                continue;
            }
            String url = webView.getUrl();
            // A view with no url yet gives a null host, which is still passed to the domain match.
            String host = url == null ? null : Uri.parse(url).getHost();
            for (String domain : domains) {
                if (Util.isDomainMatch(domain, host)) {
                    // Needs setLog to have run, or mLog is null here.
                    mClient.mLog.d(TAG, "dispatch " + event + " to " + webView.getWebId());
                    webView.dispatchJsEvent(event, data, source);
                    // Stops at the first matching domain, so each view gets the event at most
                    // once, however many rules match.
                    break;
                }
            }
        }
    }
}
