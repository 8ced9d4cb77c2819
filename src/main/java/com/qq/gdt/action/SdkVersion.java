package com.qq.gdt.action;

/**
 * The version name is sent as sdkVersion in Dp3 reports.
 */
public class SdkVersion {

	// 获取SDK版本
	public static String getVersionName() {
		String uaTail = "1.4.6";
		return uaTail;
	}

	// 获取SDK的版本号
	public static int getVersionCode() {
		return 12;
	}
}
