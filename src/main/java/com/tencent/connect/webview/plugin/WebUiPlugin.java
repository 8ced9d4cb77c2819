/*
 * Subclasses write doHandleJsRequest; handleJsRequest picks the thread it runs on.
 */
package com.tencent.connect.webview.plugin;

import android.os.Looper;

import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;

/**
 * 要操作 webview 的插件：jsapi 调用总在主线程交给 doHandleJsRequest（资源拦截等在其他线程发来的调用 post 到 webview 上）
 */
public abstract class WebUiPlugin extends WebViewPlugin {

    @Override
    protected boolean handleJsRequest(final CustomWebView webView, final ParserResult result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doHandleJsRequest(webView, result);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    doHandleJsRequest(webView, result);
                }
            });
        }
        // Returns true at once, even when the work is only posted, so the engine treats the call
        // as handled before doHandleJsRequest has run.
        return true;
    }

    protected abstract void doHandleJsRequest(CustomWebView webView, ParserResult result);
}
