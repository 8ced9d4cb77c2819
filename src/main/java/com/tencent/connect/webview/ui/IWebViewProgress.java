package com.tencent.connect.webview.ui;

/**
 * 网页加载进度条
 */
public interface IWebViewProgress {
}
