/*
 * build gathers the session id, hashed IMEI, action type, time and optional parameters into JSON
 * and encrypts it with ActionManager's secret key. It then places the Base64 ciphertext beside the
 * action set id. send posts that body asynchronously, and on every path both listeners are called
 * exactly once.
 */
package com.qq.gdt.action.c;

import android.util.Base64;

import com.qq.gdt.action.ActionManager;
import com.qq.gdt.action.ActionRequest;
import com.qq.gdt.action.a.HttpClient;
import com.qq.gdt.action.a.a.HttpCallback;
import com.qq.gdt.action.a.a.HttpResponse;
import com.qq.gdt.action.d.Crypto;
import com.qq.gdt.action.d.DeviceInfo;
import com.qq.gdt.action.d.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one action to the action endpoint: the set id in clear, the rest sealed with the
 * communication key. The answer's ret 0 is success.
 */
public class RequestSender {

	// 行为上报接口
	static final String ACTION_URL = "http://action.example/actions";

	/**
	 * Told only whether the action was accepted.
	 */
	public interface Listener {

		void onSuccess();

		void onFailure();
	}

	/**
	 * Receives the details of each outcome: the server's ret and msg, the HTTP status, the URL and
	 * the hashed IMEI.
	 */
	public interface ErrorListener {

		void onHttpError(int retCode, String retMsg, int httpStatusCode, String requestCgi, String hashImei);

		void onException(String requestCgi, String hashImei);
	}

	// 组装并加密请求体
	static HttpClient.Request build(ActionRequest request, String hashImei) throws Exception {
		// The session id, key and set id are read from the ActionManager singleton at the moment
		// build runs.
		ActionManager manager = ActionManager.getInstance();
		JSONObject data = new JSONObject();
		data.put("session_id", manager.getSessionId());
		data.put("hash_imei", hashImei);
		data.put("action_type", request.getActionType());
		data.put("action_time", request.getTime());
		// putOpt skips a null value, so an action without parameters has no action_param field.
		data.putOpt("action_param", request.getActionData());
		// The result is the random IV followed by the ciphertext, as laid out by Crypto.encrypt.
		byte[] sealed = Crypto.encrypt(data.toString().getBytes("UTF-8"), manager.getSecretKey());
		JSONObject post = new JSONObject();
		post.put("action_set_id", manager.getActionSetId());
		// NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
		post.put("data", Base64.encodeToString(sealed, Base64.NO_WRAP));
		return HttpClient.getClient().url(ACTION_URL).body(post.toString().getBytes("UTF-8")).build();
	}

	public static void send(ActionRequest request, final Listener listener, final ErrorListener errorListener) {
		// Read once so that the same hash goes into the body and to the ErrorListener; it is empty
		// or null when no IMEI hash is available.
		final String hashImei = DeviceInfo.getHashImei();
		HttpClient.Request post;
		try {
			post = build(request, hashImei);
		} catch (Exception ex) {
			Logger.error("组装行为请求时发生错误：" + ex.getMessage());
			// Nothing was sent, so there is no HTTP status and 0 is passed.
			fail(listener, errorListener, ex, 0, hashImei);
			return;
		}
		post.enqueue(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				JSONObject answer;
				try {
					// string() closes the body even when the read fails.
					answer = new JSONObject(response.getBody().string());
				} catch (IOException ex) {
					fail(listener, errorListener, ex, response.getCode(), hashImei);
					return;
				} catch (JSONException ex) {
					// A reply that is not JSON becomes an empty object, which gives ret -1 below
					// and a failure report carrying the real HTTP status.
					answer = new JSONObject();
				}
				// A missing ret counts as -1, as with an empty reply or an HTML error page.
				int ret = answer.optInt("ret", -1);
				if (ret == 0) {
					listener.onSuccess();
					// ActionManager makes onException the success record.
					errorListener.onException(ACTION_URL, hashImei);
				} else {
					listener.onFailure();
					// optString returns an empty string when the reply has no msg field.
					errorListener.onHttpError(ret, answer.optString("msg"), response.getCode(), ACTION_URL, hashImei);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				Logger.debug("上报行为时发生错误：" + throwable.getMessage());
				// Transport errors such as timeouts arrive here with no HTTP status, so they are
				// reported with 0.
				fail(listener, errorListener, throwable, 0, hashImei);
			}
		});
	}

	// A post that failed is a failure record: ret -1, with the HTTP status if one came, else 0.
	private static void fail(Listener listener, ErrorListener errorListener, Throwable throwable, int httpStatusCode, String hashImei) {
		listener.onFailure();
		errorListener.onHttpError(-1, throwable.getMessage(), httpStatusCode, ACTION_URL, hashImei);
	}
}
