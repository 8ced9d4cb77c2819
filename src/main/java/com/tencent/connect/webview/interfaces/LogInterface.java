/*
 * Four levels, debug, info, warning and error, each taking a tag and a message.
 */
package com.tencent.connect.webview.interfaces;

/**
 * 日志服务：web容器的各部分都通过它打印日志
 */
public interface LogInterface {

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
