/*
 * Keeps one Volley request queue per process and posts report strings to a fixed endpoint. It
 * wires up a SuccessListener and an ErrorHandler, and both forward to the caller's ReportCallback.
 */
package com.belvazo.bugless.report;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvazo.bugless.channel.LogUtil;

/**
 * 上报客户端
 *
 */
public class ReportClient implements Reporter {

    private static ReportClient instance;
    private RequestQueue requestQueue;

    private ReportClient(Context ctx) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx);
        }
    }

    /**
     * Lazy singleton without locking; only the first call's context builds the queue, and later
     * contexts are ignored.
     */
    public static ReportClient getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReportClient(ctx);
        }
        return instance;
    }

    @Override
    public void report(String postStr, final ReportCallback callback) {
        ReportRequest request = new ReportRequest(this, Request.Method.POST, "http://track2.gamesdk-cn.example/api/bugless/",
                new SuccessListener(this, callback), new ErrorHandler(this, callback),
                postStr);
        LogUtil.log("add request to queue");
        LogUtil.log(Thread.currentThread().getName());

        // Volley answers later, so report returns before any callback fires.
        requestQueue.add(request);
    }
}
