/*
 * Forwards a successful report response to ReportCallback.onSuccess after logging which thread
 * delivered it.
 */
package com.belvazo.bugless.report;

import com.android.volley.Response;
import com.belvazo.bugless.channel.LogUtil;

class SuccessListener implements Response.Listener {

    final ReportClient client;
    final ReportCallback callback;

    SuccessListener(ReportClient client, ReportCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {

        // The raw Listener receives Object; the cast requires the request to deliver a String,
        // otherwise it throws ClassCastException.
        notifySuccess((String) response);
    }

    public void notifySuccess(String response) {

        LogUtil.log("onResponse, thread --> " + Thread.currentThread().getName());
        callback.onSuccess(response);
    }

}
