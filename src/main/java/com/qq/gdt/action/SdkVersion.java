/*
 * Returns the fixed SDK version name and code used in reports.
 */
package com.qq.gdt.action;

public class SdkVersion {

	// 获取SDK版本
	public static String getVersionName() {
		return "1.4.6";
	}

	// 获取SDK的版本号
	public static int getVersionCode() {
		return 12;
	}
}
