package com.tencent.connect.webview.parser;

/**
 * 解析器从一个 jsapi URL 得出的调用
 */
public class ParserResult {
}
