/*
 * Reads the package name, network type and hashed IMEI through the context held by the
 * ActionManager singleton, fetching that context anew on every call.
 */
package com.qq.gdt.action.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qq.gdt.action.ActionManager;

public class DeviceInfo {

	private static Context context() {
		return ActionManager.getInstance().getContext();
	}

	public static String getAppPackageName() {
		return context().getPackageName();
	}

	// 当前网络类型，如WIFI、MOBILE；无网络时为NONE
	public static String getNetType() {
		NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}

	// IMEI的MD5，读不到IMEI时为空串
	@SuppressWarnings("deprecation")
	public static String getHashImei() {
		try {
			// getDeviceId throws SecurityException without READ_PHONE_STATE, and the catch turns
			// that, or a missing context, into an empty string.
			String imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// md5 returns null on an internal error, so the result can be null as well as empty.
			return imei == null ? "" : Md5Util.md5(imei);
		} catch (Exception ex) {
			return "";
		}
	}
}
