/*
 * Filled by JsApiParser.parse; args holds the decoded query values in URL order.
 */
package com.tencent.connect.webview.parser;

/**
 * jsbridge://businessName/methodName?args 形式的调用
 */
public class JsBridgeParserResult extends ParserResult {

    public String businessName;
    public String methodName;
    public String url;
    public String[] args;
}
