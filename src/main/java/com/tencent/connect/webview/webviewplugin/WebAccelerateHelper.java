/*
 * A singleton that keeps the latest plugin engine and the account from WebViewManager.initEngine.
 * checkCookie writes that account as cookies through the com.tencent.smtt.sdk CookieManager.
 */
package com.tencent.connect.webview.webviewplugin;

import android.text.TextUtils;

import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.plugin.EventApiPlugin;
import com.tencent.connect.webview.realize.WebAuthor;
import com.tencent.smtt.sdk.CookieManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有插件引擎和交给网页的帐号
 */
public class WebAccelerateHelper {

    /** 为 true 时不复用已预建的引擎 */
    public static boolean isWebViewCache = false;

    private static final WebAccelerateHelper sInstance = new WebAccelerateHelper();

    /**
     * Volatile, so an engine created on one thread is seen by readers on another without locking.
     */
    private volatile WebViewPluginEngine mEngine;

    private volatile WebAuthor mAuthor;

    public static WebAccelerateHelper getInstance() {
        return sInstance;
    }

    /**
     * WebViewManager.initEngine 交来当前帐号，可为 null
     */
    public void init(WebAuthor author) {
        mAuthor = author;
    }

    public WebViewPluginEngine getEngine() {
        return mEngine;
    }

    /**
     * 新建一个引擎并留作当前引擎
     */
    public WebViewPluginEngine createWebViewPluginEngine(CommonJsPluginFactory commonFactory, List<WebViewPlugin> pluginList,
                                                         JsApiParserFactory parserFactory) {
        // Each call replaces the current engine; an earlier engine stays with whoever already
        // holds it.
        mEngine = new WebViewPluginEngine(commonFactory, pluginList, parserFactory);
        return mEngine;
    }

    /**
     * 把帐号的 appid、openid 和 accessToken 作为 Cookie 写给 http(s) 页面的域名；没有帐号或值为空的不写
     */
    public void checkCookie(String url) {
        // A local copy, so a concurrent init cannot swap the account between the three cookie
        // writes.
        WebAuthor author = mAuthor;
        // The "http" prefix lets both http and https through and skips schemes such as file: or
        // about:.
        if (author == null || url == null || !url.startsWith("http")) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        setCookie(cookieManager, url, "appid", author.appid);
        setCookie(cookieManager, url, "openid", author.openid);
        setCookie(cookieManager, url, "access_token", author.accessToken);
        // Flushes so the new cookies are stored before the page loads.
        cookieManager.flush();
    }

    private static void setCookie(CookieManager cookieManager, String url, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            // For example, openid "abc" sets "openid=abc; path=/" for the url's domain.
            cookieManager.setCookie(url, name + "=" + value + "; path=/");
        }
    }

    /**
     * SDK 自带的插件，每个引擎各建一份
     */
    public static class CommonJsPluginFactory {

        public List<WebViewPlugin> getCommonJsPlugin() {
            List<WebViewPlugin> plugins = new ArrayList<WebViewPlugin>();
            // A new EventApiPlugin on each call, so engines never share plugin state.
            plugins.add(new EventApiPlugin());
            return plugins;
        }
    }
}
