/*
 * Every setting is one key in the private float_view preferences file. Apart from float_switch,
 * each key is an entry prefix (uurl, curl, burl, gurl or surl, matching ConfigStore's keys) plus a
 * suffix: _enabled, _tip, _time or _tip_read. Every write uses commit, so the value is on disk
 * when the call returns. Times read as an empty string and tip-read flags as false when never set.
 */
package com.ralrotia.floatView;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored state of the float window's entries: whether each is enabled, shows a tip, the tip's
 * time and whether the tip was read; and the float switch.
 */
public class FloatViewUtil {

	/**
	 * Opened on every call; Android caches the instance per file name, so repeated calls reuse the
	 * same object.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("float_view", Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the write finishes; its
		// true or false result is ignored.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Stored as a boolean here, separate from the string ConfigStore.floatSwitch.
	 */
	public static void setFloatSwitch(Context context, boolean on) {
		put(context, "float_switch", on);
	}

	/**
	 * The user-centre (uurl) group starts here: enabled, tip, time and tip-read. The curl, burl,
	 * gurl and surl groups below repeat this pattern under their own prefixes.
	 */
	public static void setUurlEnabled(Context context, boolean enabled) {
		put(context, "uurl_enabled", enabled);
	}

	public static void setUurlTip(Context context, boolean tip) {
		put(context, "uurl_tip", tip);
	}

	/**
	 * An empty string means no time has been stored for this entry.
	 */
	public static String getUurlTime(Context context) {
		return prefs(context).getString("uurl_time", "");
	}

	/**
	 * The time is stored as given, without parsing, so any comparison of times is left to the
	 * caller.
	 */
	public static void setUurlTime(Context context, String time) {
		prefs(context).edit().putString("uurl_time", time).commit();
	}

	/**
	 * Reads false until setUurlTipRead(true) runs, so a tip counts as unread by default.
	 */
	public static boolean isUurlTipRead(Context context) {
		return prefs(context).getBoolean("uurl_tip_read", false);
	}

	public static void setUurlTipRead(Context context, boolean read) {
		put(context, "uurl_tip_read", read);
	}

	/**
	 * The customer-service (curl) group, with the same four keys as the uurl group.
	 */
	public static void setCurlEnabled(Context context, boolean enabled) {
		put(context, "curl_enabled", enabled);
	}

	public static void setCurlTip(Context context, boolean tip) {
		put(context, "curl_tip", tip);
	}

	public static String getCurlTime(Context context) {
		return prefs(context).getString("curl_time", "");
	}

	/**
	 * Time setters write a string with their own commit because put takes only booleans.
	 */
	public static void setCurlTime(Context context, String time) {
		prefs(context).edit().putString("curl_time", time).commit();
	}

	public static boolean isCurlTipRead(Context context) {
		return prefs(context).getBoolean("curl_tip_read", false);
	}

	public static void setCurlTipRead(Context context, boolean read) {
		put(context, "curl_tip_read", read);
	}

	/**
	 * The forum (burl) group, with the same keys as the uurl group.
	 */
	public static void setBurlEnabled(Context context, boolean enabled) {
		put(context, "burl_enabled", enabled);
	}

	public static void setBurlTip(Context context, boolean tip) {
		put(context, "burl_tip", tip);
	}

	public static String getBurlTime(Context context) {
		return prefs(context).getString("burl_time", "");
	}

	public static void setBurlTime(Context context, String time) {
		prefs(context).edit().putString("burl_time", time).commit();
	}

	public static boolean isBurlTipRead(Context context) {
		return prefs(context).getBoolean("burl_tip_read", false);
	}

	public static void setBurlTipRead(Context context, boolean read) {
		put(context, "burl_tip_read", read);
	}

	/**
	 * The gift-pack (gurl) group, with the same keys as the uurl group.
	 */
	public static void setGurlEnabled(Context context, boolean enabled) {
		put(context, "gurl_enabled", enabled);
	}

	public static void setGurlTip(Context context, boolean tip) {
		put(context, "gurl_tip", tip);
	}

	public static String getGurlTime(Context context) {
		return prefs(context).getString("gurl_time", "");
	}

	public static void setGurlTime(Context context, String time) {
		prefs(context).edit().putString("gurl_time", time).commit();
	}

	public static boolean isGurlTipRead(Context context) {
		return prefs(context).getBoolean("gurl_tip_read", false);
	}

	public static void setGurlTipRead(Context context, boolean read) {
		put(context, "gurl_tip_read", read);
	}

	/**
	 * The VIP customer-service (surl) group, with the same keys as the uurl group.
	 */
	public static void setSurlEnabled(Context context, boolean enabled) {
		put(context, "surl_enabled", enabled);
	}

	public static void setSurlTip(Context context, boolean tip) {
		put(context, "surl_tip", tip);
	}

	public static String getSurlTime(Context context) {
		return prefs(context).getString("surl_time", "");
	}

	public static void setSurlTime(Context context, String time) {
		prefs(context).edit().putString("surl_time", time).commit();
	}

	/**
	 * Reads false until the tip is marked read, like the other tip-read getters.
	 */
	public static boolean isSurlTipRead(Context context) {
		return prefs(context).getBoolean("surl_tip_read", false);
	}

	public static void setSurlTipRead(Context context, boolean read) {
		put(context, "surl_tip_read", read);
	}
}
