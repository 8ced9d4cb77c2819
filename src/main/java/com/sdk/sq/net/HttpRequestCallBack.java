/*
 * Receives either the response body or the error message of one HttpUtil request.
 */
package com.sdk.sq.net;

public interface HttpRequestCallBack {
    /**
     * 请求成功
     */
    void onRequestSuccess(String response);

    /**
     * 请求失败
     */
    void onRequestError(String error);

}
