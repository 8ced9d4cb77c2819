/*
 * One shared client turns a URL and a body into a Request and runs each POST on a thread pool.
 * enqueue hands the result to a callback, while execute blocks the caller until the response is
 * ready. Every send goes through post(), with a JSON content type and 10-second connect and read
 * timeouts.
 */
package com.qq.gdt.action.a;

import com.qq.gdt.action.a.a.HttpCallback;
import com.qq.gdt.action.a.a.HttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP client that posts a body on its own threads.
 */
public class HttpClient {

	private static final HttpClient client = new HttpClient();

	/**
	 * A cached pool starts a new thread when none is idle and reuses idle ones, so concurrent
	 * posts do not queue behind each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static HttpClient getClient() {
		return client;
	}

	public Request url(String url) {
		return new Request(url);
	}

	public class Request {

		private final String url;

		private byte[] body;

		Request(String url) {
			this.url = url;
		}

		public Request body(byte[] body) {
			this.body = body;
			return this;
		}

		/**
		 * Returns the same request unchanged and ends the builder chain.
		 */
		public Request build() {
			return this;
		}

		// 异步发送，结果交给callback
		public void enqueue(final HttpCallback callback) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					HttpResponse response;
					try {
						response = post();
					} catch (IOException ex) {
						callback.onFailure(ex);
						return;
					}
					// This call sits outside the try, so an exception thrown by the callback is
					// not reported through onFailure.
					callback.onResponse(response);
				}
			});
		}

		// 同步发送：在客户端线程上发送并等待结果（主线程不能直接访问网络）
		public HttpResponse execute() throws Exception {
			// get() waits with no timeout of its own and rethrows a failure from post wrapped in
			// ExecutionException.
			return executor.submit(new Callable<HttpResponse>() {
				@Override
				public HttpResponse call() throws IOException {
					return post();
				}
			}).get();
		}

		private HttpResponse post() throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// With output enabled, HttpURLConnection switches the method to POST when the output
			// stream is opened.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				// A null body throws NullPointerException here, so body() must be called before
				// sending.
				out.write(body);
			} finally {
				out.close();
			}
			// The HttpResponse constructor reads the status code, which completes the exchange.
			// The caller then owns the body stream.
			return new HttpResponse(connection);
		}
	}
}
