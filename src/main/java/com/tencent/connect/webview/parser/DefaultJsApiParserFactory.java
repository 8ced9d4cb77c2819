/*
 * Returns a new list on each call, holding one plain JsApiParser for the jsbridge scheme.
 */
package com.tencent.connect.webview.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎总会注册的解析器：jsbridge
 */
public class DefaultJsApiParserFactory implements JsApiParserFactory {

    @Override
    public List<JsApiParser> generatePluginParsers() {
        List<JsApiParser> parsers = new ArrayList<JsApiParser>();
        parsers.add(new JsApiParser());
        return parsers;
    }
}
