/*
 * Outcome of one report: the server's response text, or a failure code and message.
 */
package com.belvazo.bugless.report;

public interface ReportCallback {

    void onSuccess(String response);

    void onFailure(int code, String error);

}
