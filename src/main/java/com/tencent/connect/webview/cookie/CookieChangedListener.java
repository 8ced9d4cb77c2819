package com.tencent.connect.webview.cookie;

/**
 * CustomWebView 上挂的 Cookie 变化监听
 */
public interface CookieChangedListener {
}
