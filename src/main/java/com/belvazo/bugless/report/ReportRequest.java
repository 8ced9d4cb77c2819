/*
 * Extends Volley's StringRequest only to supply a request body. The base class handles the method,
 * URL and response parsing, and the overrides below give the content type and the bytes.
 */
package com.belvazo.bugless.report;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 上报请求：以 postStr 作为请求体，把服务端返回的文本交给 listener
 */
class ReportRequest extends StringRequest {

    final ReportClient client;
    final String postStr;

    @SuppressWarnings("unchecked")
    ReportRequest(ReportClient client, int method, String url, Response.Listener listener,
                  Response.ErrorListener errorListener, String postStr) {
        super(method, url, listener, errorListener);
        this.client = client;
        this.postStr = postStr;
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type header, so it must agree with the UTF-8 encoding
        // used in getBody.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // Every Java platform must support UTF-8, so the platform-charset fallback below is
            // not expected to run.
            return postStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return postStr.getBytes();
        }
    }
}
