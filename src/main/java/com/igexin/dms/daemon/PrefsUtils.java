/*
 * get and put check the boxed class in the same order: Integer, Long, Boolean, Float, then String.
 * A value must therefore be read back with a default of the class it was stored with.
 */
package com.igexin.dms.daemon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The daemon's SharedPreferences; a value's type follows the default (get) or the value (put).
 */
public class PrefsUtils {

	private static final String NAME = "gdaemon";

	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// A default of the wrong class for a stored key makes SharedPreferences throw
		// ClassCastException, for example reading an int with the default 0L.
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// Any other default, null included, is cast to String, so a non-String default such as a
		// Double throws ClassCastException here.
		return sp.getString(key, (String) defaultValue);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// A null value reaches putString, which treats null as removing the key.
			editor.putString(key, (String) value);
		}
		// apply writes to disk in the background, but get sees the new value in memory at once.
		editor.apply();
	}
}
