/*
 * Each value is one key in a private preferences file, read or written on every call, so values
 * survive restarts. Times are in milliseconds and read 0 when never set, and the session id is
 * null until initSessionId runs. The interval getters return fixed constants and ignore the
 * context.
 */
package com.qq.gdt.action.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Session id and the times that decide ACTIVATE_APP and START_APP, kept in SharedPreferences.
 */
public class SessionStore {

	private static final String PREFS = "gdt_action_session";

	// 距上次启动或暂停超过30天，再次使用算一次激活
	private static final long ACTIVATE_INTERVAL = 30L * 24 * 60 * 60 * 1000;

	// 暂停超过30秒后回来算一次启动
	private static final long START_INTERVAL = 30 * 1000;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, long time) {
		// apply writes asynchronously, but a read made straight afterwards already sees the new
		// value in memory.
		prefs(context).edit().putLong(key, time).apply();
	}

	// 每次初始化生成新的会话ID
	public static void initSessionId(Context context) {
		// The new random UUID overwrites the stored id, so an id lasts only until the next call.
		prefs(context).edit().putString("session_id", UUID.randomUUID().toString()).apply();
	}

	public static String getSessionId(Context context) {
		return prefs(context).getString("session_id", null);
	}

	public static long getLastStartTime(Context context) {
		return prefs(context).getLong("last_start_time", 0);
	}

	public static void setLastStartTime(Context context, long time) {
		put(context, "last_start_time", time);
	}

	public static long getLastPauseTime(Context context) {
		return prefs(context).getLong("last_pause_time", 0);
	}

	public static void setLastPauseTime(Context context, long time) {
		put(context, "last_pause_time", time);
	}

	public static long getLastActiveTime(Context context) {
		return prefs(context).getLong("last_active_time", 0);
	}

	public static void setLastActiveTime(Context context, long time) {
		put(context, "last_active_time", time);
	}

	public static void setLastActivateTime(Context context, long time) {
		put(context, "last_activate_time", time);
	}

	public static long getActivateInterval(Context context) {
		// Returns 2,592,000,000 ms, which is 30 days. The 30L in the constant keeps the product in
		// long, because it exceeds the int maximum of about 2.1 billion.
		return ACTIVATE_INTERVAL;
	}

	public static long getStartInterval(Context context) {
		// Returns 30,000 ms, which is 30 seconds.
		return START_INTERVAL;
	}
}
