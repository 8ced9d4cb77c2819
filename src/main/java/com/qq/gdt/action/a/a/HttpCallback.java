package com.qq.gdt.action.a.a;

/**
 * Receives the result of HttpClient.Request.enqueue, on a pool thread rather than the caller's
 * thread.
 */
public interface HttpCallback {

	void onResponse(HttpResponse response);

	void onFailure(Throwable throwable);
}
