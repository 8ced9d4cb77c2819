/*
 * Encodes a string's UTF-8 bytes as single-line Base64.
 */
package com.qq.gdt.action.d;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

	public static String encode(String str) {
		return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
