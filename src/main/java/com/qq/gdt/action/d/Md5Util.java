package com.qq.gdt.action.d;

import java.security.MessageDigest;

public class Md5Util {

	// 小写十六进制的MD5，出错时为null
	public static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// OR-ing with 0x100 forces three hex digits, and substring(1) drops the leading 1
				// while keeping any leading zero. For example, 0x0a becomes "10a" and then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception ex) {
			return null;
		}
	}
}
