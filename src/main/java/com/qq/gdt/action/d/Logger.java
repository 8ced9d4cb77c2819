/*
 * Sends messages to the Android log at four levels, all under the GDTAction tag, so a single
 * logcat filter shows all of them.
 */
package com.qq.gdt.action.d;

import android.util.Log;

public class Logger {

	private static final String TAG = "GDTAction";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
