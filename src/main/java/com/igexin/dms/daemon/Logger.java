/*
 * Writes info-level log lines; String.valueOf turns a null message into the text "null".
 */
package com.igexin.dms.daemon;

import android.util.Log;

public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
