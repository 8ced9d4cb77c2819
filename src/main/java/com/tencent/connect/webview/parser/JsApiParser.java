/*
 * Turns a URL of its scheme into a JsBridgeParserResult and hands it to the engine's plugin for
 * that business. initParser must set the engine before parse is called.
 */
package com.tencent.connect.webview.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

import java.util.List;

/**
 * jsapi 解析器，默认解析 jsbridge://business/method?a=1&b=2：host 为业务名，第一段路径为方法名，
 * 查询串中各参数的值依次解码为 args；解析出的调用交给该业务名的插件。子类可换 scheme 和格式
 */
public class JsApiParser {

    private static final String TAG = "JsApiParser";

    protected WebViewPluginEngine mEngine;

    public void initParser(WebViewPluginEngine engine) {
        mEngine = engine;
    }

    public String getScheme() {
        return "jsbridge";
    }

    /**
     * 是一个 jsapi 调用时返回 true（即使没有插件处理它），这样的 URL 不会被加载
     */
    public boolean parse(CustomWebView webView, String url) {
        Uri uri = Uri.parse(url);
        List<String> path = uri.getPathSegments();
        // With no host or no path segment the URL is not a call, and false lets it go on as a
        // normal URL.
        if (TextUtils.isEmpty(uri.getHost()) || path.isEmpty()) {
            return false;
        }
        JsBridgeParserResult result = new JsBridgeParserResult();
        result.businessName = uri.getHost();
        result.methodName = path.get(0);
        result.url = url;
        String query = uri.getEncodedQuery();
        // Only values are kept, by position; keys are dropped. For example, ?a=1&b=x%20y gives
        // args ["1", "x y"].
        String[] params = TextUtils.isEmpty(query) ? new String[0] : query.split("&");
        result.args = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            // Splitting happens on the raw query before decoding, so an encoded %26 stays inside
            // its value. A part with no '=' is taken whole.
            result.args[i] = Uri.decode(eq < 0 ? params[i] : params[i].substring(eq + 1));
        }

        WebViewPlugin plugin = mEngine.getPluginByBusinessName(result.businessName);
        // Logs both when no plugin has this business name and when the plugin declines the call.
        if (plugin == null || !mEngine.handleJsRequest(webView, plugin, result)) {
            // Reaches the client through WebViewManager, so init must have run.
            WebViewManager.getInstance().getClient().mLog.w(TAG, "no plugin handles " + result.businessName + "." + result.methodName);
        }
        return true;
    }
}
