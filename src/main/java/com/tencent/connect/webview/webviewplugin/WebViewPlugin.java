package com.tencent.connect.webview.webviewplugin;

import android.content.Intent;

import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;

import java.util.Map;

/**
 * 插件基类：按业务名注册到 WebViewPluginEngine，接收 webview 的生命周期、页面事件和 jsapi 调用；
 * 默认什么都不处理
 */
public abstract class WebViewPlugin {

    /**
     * 插件在引擎中的 key，jsapi 的 business 名
     */
    public abstract String getBusinessName();

    /**
     * The default lifecycle hooks do nothing; override only the ones you need.
     */
    protected void onAppRuntimeReady() {
    }

    protected void onCreate() {
    }

    public void onActivityReady() {
    }

    protected void onWebViewCreated(CustomWebView webView) {
    }

    protected void onDestroy(CustomWebView webView) {
    }

    protected void onActivityResult(CustomWebView webView, Intent data, int requestCode, int resultCode) {
    }

    /**
     * 处理解析器交来的 jsapi 调用，处理了返回 true
     */
    protected boolean handleJsRequest(CustomWebView webView, ParserResult result) {
        // If this returns false, JsApiParser logs that no plugin handled the call.
        return false;
    }

    /**
     * 接管一个 URL（scheme 为第一个 ':' 之前的部分），接管后它不会被加载
     */
    protected boolean handleSchemaRequest(CustomWebView webView, String url, String scheme) {
        return false;
    }

    /**
     * 页面事件，type 见各调用处（0 开始加载、1 加载完成、2/3 出错、5 resume、6 pause、8 后退、9 前进、11 加载前等）
     */
    protected boolean handleEvent(CustomWebView webView, String url, int type, Map<String, Object> args) {
        // Return true when the event is consumed.
        return false;
    }

    /**
     * 需要返回结果的页面事件（如 7 拦截资源请求），不处理返回 null
     */
    protected Object handleEvent(CustomWebView webView, String url, int type) {
        return null;
    }
}
