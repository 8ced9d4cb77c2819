/*
 * Treats null and the empty string alike as empty; text made only of whitespace does not count as
 * empty.
 */
package com.qq.gdt.action.d;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
