/*
 * Builds a JSON log record for the outcome of an ACTIVATE_APP or START_APP request and posts it
 * asynchronously to a statistics endpoint. Each record carries app, device and session fields from
 * DeviceInfo and ActionManager, plus the caller's event array with one entry appended; the two
 * helpers fix the code, status and timing arguments for success and for local errors.
 */
package com.qq.gdt.action.c;

import android.os.Build;

import com.qq.gdt.action.ActionManager;
import com.qq.gdt.action.SdkVersion;
import com.qq.gdt.action.a.HttpClient;
import com.qq.gdt.action.a.a.HttpCallback;
import com.qq.gdt.action.a.a.HttpResponse;
import com.qq.gdt.action.d.Base64Util;
import com.qq.gdt.action.d.DeviceInfo;
import com.qq.gdt.action.d.Logger;
import com.qq.gdt.action.d.Md5Util;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dp3Reporter {

	public static void reportDp3(JSONArray appEvents, String actionType, JSONObject actionData, long logTime, long startTime, int errorCode, String errorMsg, int httpStatus, String hashImei, String requestCgi) {
		// A null array disables reporting entirely; nothing is built or sent.
		if (appEvents != null) {
			try {
				JSONObject root = new JSONObject();
				root.putOpt("bid", 10021014);
				root.putOpt("actionType", actionType);
				root.putOpt("hashImei", hashImei);
				root.putOpt("requestCgi", requestCgi);
				root.putOpt("actionTime", logTime);
				root.putOpt("appPackageName", DeviceInfo.getAppPackageName());
				root.putOpt("sdkVersion", SdkVersion.getVersionName());
				root.putOpt("osVersion", Build.VERSION.SDK_INT);
				root.putOpt("netType", DeviceInfo.getNetType());
				root.putOpt("osType", 2);
				root.putOpt("actionSetId", ActionManager.getInstance().getActionSetId());
				root.putOpt("sessionId", ActionManager.getInstance().getSessionId());
				// The hash mixes in a fresh random UUID, so the same action reported twice gets
				// different ids.
				root.putOpt("uniqActionId", Md5Util.md5(new StringBuffer().append(ActionManager.getInstance().getActionSetId()).append(actionType).append(actionData).append(logTime).append(UUID.randomUUID().toString().replaceAll("-", "")).toString()));
				// Code 0 marks success and adds only an event id; any other code adds the elapsed
				// time since startTime, the HTTP status and the error code and message.
				if (errorCode == 0) {
					// 上报成功
					appEvents.put(new JSONObject().putOpt("eventId", 1008));
				} else {
					JSONObject extra = new JSONObject();
					extra.putOpt("duration", System.currentTimeMillis() - startTime);
					extra.putOpt("httpStatus", httpStatus);
					extra.putOpt("eventId", 1009);
					extra.putOpt("errorCode", errorCode);
					extra.putOpt("errorMsg", errorMsg);
					appEvents.put(extra);
				}
				// The caller's array is modified in place and keeps the appended entry after this
				// call.
				root.putOpt("body", appEvents);
				Logger.debug("Dp3Service#report：\n" + Base64Util.encode(root.toString()));
				// Sent asynchronously; the callback only closes the response body or logs the
				// failure, so the outcome never reaches the caller.
				HttpClient.getClient().url("http://stats.example/stdlog").body(root.toString().getBytes()).build()
						.enqueue(new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						response.getBody().close();
					}

					@Override
					public void onFailure(Throwable throwable) {
						Logger.debug("上报Dp3时发生错误：" + throwable.getMessage());
					}
				});

			} catch (Exception ex) {
				// Any exception while building the record is logged at debug level and swallowed.
				Logger.debug("处理Dp3请求时发生错误：" + ex.getMessage());
			}
		}
	}

	public static void reportDp3Success(JSONArray appEvents, String actionType, JSONObject actionData, long logTime, long startTime, String hashImei, String requestCgi) {
		// Passing code 0 and HTTP 200 yields event 1008 with no duration.
		reportDp3(appEvents, actionType, actionData, logTime, startTime, 0, null, HttpURLConnection.HTTP_OK, hashImei, requestCgi);
	}

	public static void reportDp3Error(JSONArray appEvents, String actionType, JSONObject actionData, long logTime, String errorMsg) {
		// logTime doubles as startTime, so the duration counts from when the action was logged; -1
		// is passed as both the error code and the HTTP status.
		reportDp3(appEvents, actionType, actionData, logTime, logTime, -1, errorMsg, -1, null, null);
	}
}
