/*
 * Wraps one process-wide Volley queue to send string GET and POST requests and report each outcome
 * through an HttpRequestCallBack. GET params are URL-encoded into the query string, while POST
 * params become the form body. A non-empty header map replaces the default headers. The shorter
 * overloads delegate with null params or headers. Requests are only queued here, so every method
 * returns before its callback runs.
 */
package com.sdk.sq.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * net http request
 *
 */
public class HttpUtil {

    private Context mContext;
    private RequestQueue mRequestQueue;
    private static HttpUtil sInstance;

    /**
     * Keeps the application context so the singleton holds no activity, and builds the queue once.
     */
    private HttpUtil(Context ctx) {
        this.mContext = ctx.getApplicationContext();
        this.mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * http工具类初始化
     */
    public static HttpUtil getInstance(Context context) {
        // Double-checked creation; the first caller's context is used for the life of the process.
        if (sInstance == null) {
            synchronized (HttpUtil.class) {
                if (sInstance == null) {
                    sInstance = new HttpUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * get方法简单封装
     *
     * @param url      请求的URL
     * @param callBack 请求回调
     */
    public void get(final String url, final HttpRequestCallBack callBack) {
        get(url, null, callBack);
    }

    /**
     * get方法简单封装
     *
     * @param url      请求的URL
     * @param params   请求参数
     * @param callBack 请求回调
     */
    public void get(final String url, final Map<String, String> params, final HttpRequestCallBack callBack) {
        get(url, params, null, callBack);
    }

    /**
     * get方法简单封装
     *
     * @param url      请求的URL
     * @param params   请求参数
     * @param headers  请求头
     * @param callBack 请求回调
     */
    public void get(final String url, final Map<String, String> params, final Map<String, String> headers,
                    final HttpRequestCallBack callBack) {
        String requestUrl = url;
        // Null or empty params leave the URL unchanged.
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            // Example: base a?x=1 and a param k with value v w gives a?x=1&k=v%20w; keys come in
            // the map's iteration order.
            sb.append(url.contains("?") ? "&" : "?");

            for (String key : params.keySet()) {
                sb.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
            }

            // Drops the trailing ampersand left by the loop.
            requestUrl = sb.substring(0, sb.length() - 1);
        }
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callBack.onRequestSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the message is passed on, which may be null; the status code is lost.
                callBack.onRequestError(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A non-empty map replaces Volley's default headers instead of merging with them.
                if (headers != null && headers.size() > 0) {
                    return headers;
                }
                return super.getHeaders();
            }
        };
        // Volley runs the request off the calling thread and delivers the callback later.
        mRequestQueue.add(request);
    }

    /**
     * post方法简单封装
     *
     * @param url      请求的URL
     * @param callBack 请求回调
     */
    public void post(final String url, final Map<String, String> params, final HttpRequestCallBack callBack) {
        post(url, params, null, callBack);
    }

    /**
     * post方法简单封装
     *
     * @param url      请求的URL
     * @param params   post请求所带的参数
     * @param callBack 请求回调
     */
    public void post(final String url, final Map<String, String> params, final Map<String, String> headers,
                     final HttpRequestCallBack callBack) {
        // The URL is used as given; params travel in the body, not the query.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callBack.onRequestSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onRequestError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the body; null or empty params send no body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header rule as get.
                if (headers != null && headers.size() > 0) {
                    return headers;
                }
                return super.getHeaders();
            }
        };
        mRequestQueue.add(request);
    }

}
