package com.tencent.connect.webview.parser;

import java.util.List;

/**
 * 给插件引擎提供 jsapi 解析器，按各自的 scheme 注册
 */
public interface JsApiParserFactory {

    /**
     * Each returned parser still needs initParser with the engine before parse can be called.
     */
    List<JsApiParser> generatePluginParsers();
}
