/*
 * Captures a connection's status code and wraps the matching body stream so it can be read once as
 * UTF-8 text.
 */
package com.qq.gdt.action.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

	private final int code;

	private final Body body;

	public HttpResponse(HttpURLConnection connection) throws IOException {
		code = connection.getResponseCode();
		// Statuses of 400 and above are read from the error stream because getInputStream throws
		// for them; a 404, for example, reads the error body.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		// getErrorStream can return null when the server sent no body, so an empty stream is used
		// and string() returns an empty string.
		body = new Body(in != null ? in : new ByteArrayInputStream(new byte[0]));
	}

	public int getCode() {
		return code;
	}

	public Body getBody() {
		return body;
	}

	// 响应体，用完要关闭
	public static class Body implements Closeable {

		private final InputStream in;

		Body(InputStream in) {
			this.in = in;
		}

		// 读出全部文本并关闭
		public String string() throws IOException {
			// The stream is closed in finally, so the body can be read only once.
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				close();
			}
		}

		@Override
		public void close() {
			// close swallows IOException so that closing in string()'s finally does not hide the
			// read's own exception.
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
