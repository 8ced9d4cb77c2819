/*
 * Turns a Volley failure on a report request into ReportCallback.onFailure with code -1 and the
 * error's message, which Throwable allows to be null.
 */
package com.belvazo.bugless.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorHandler implements Response.ErrorListener {

    final ReportClient client;
    final ReportCallback callback;

    ErrorHandler(ReportClient client, ReportCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFailure(-1, error.getMessage());
    }

}
