package com.ralrotia.core;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The float-window settings the server sends: each entry's url and the float switch.
 */
public class ConfigStore {

	/**
	 * The server's keys, each with the float-window entry it sets.
	 */
	public static final Map<String, String> floatUrlMap = new LinkedHashMap<String, String>();

	static {
		// LinkedHashMap keeps this insertion order when the keys are iterated.
		floatUrlMap.put("uurl", "用户中心");
		floatUrlMap.put("curl", "客服");
		floatUrlMap.put("burl", "论坛");
		floatUrlMap.put("gurl", "礼包");
		floatUrlMap.put("surl", "VIP客服");
		floatUrlMap.put("switch", "悬浮窗开关");
	}

	public static String uurl;
	public static String curl;
	public static String burl;
	public static String gurl;
	public static String surl;
	public static String floatSwitch;

	/**
	 * Keeps surl past a restart.
	 */
	public static void updateSurl(Context context, String surl) {
		// commit writes before returning. This sets only the stored copy, not the static surl
		// field.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("surl", surl).commit();
	}
}
