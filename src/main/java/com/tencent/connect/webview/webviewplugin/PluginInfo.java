package com.tencent.connect.webview.webviewplugin;

/**
 * 按需创建的插件的描述，classType 需有 public 的无参构造
 */
public class PluginInfo {

    /**
     * Abstract classes, or classes that need constructor arguments, cannot be used here.
     */
    public Class<? extends WebViewPlugin> classType;
}
