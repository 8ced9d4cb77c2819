/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.belvazo.bugless.channel;

import android.util.Log;

public class LogUtil {

	public static void log(String msg) {
		Log.i("bugless", msg);
	}
}
