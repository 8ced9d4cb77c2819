/*
 * Maps each LogInterface level to the matching android.util.Log call, passing the tag and message
 * unchanged. An instance is put into use through WebViewManager.setLog.
 */
package com.tencent.connect.webview.realize;

import android.util.Log;

import com.tencent.connect.webview.interfaces.LogInterface;

/**
 * 把web容器的日志写到系统日志
 */
public class WebViewLoger implements LogInterface {

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
