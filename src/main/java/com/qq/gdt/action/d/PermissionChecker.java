/*
 * Asks the package manager whether this app holds each permission in the list, logging each
 * missing one unless quiet is set.
 */
package com.qq.gdt.action.d;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

	// SDK需要的权限
	private static final String[] PERMISSIONS = {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE
	};

	public static boolean hasPermissions(Context context) {
		// This form always logs every missing permission.
		return hasPermissions(context, false);
	}

	// quiet为true时不逐个记录缺少的权限
	public static boolean hasPermissions(Context context, boolean quiet) {
		// The loop does not stop at the first missing permission, so all of them are logged; the
		// result is true only when every permission is granted.
		boolean granted = true;
		for (String permission : PERMISSIONS) {
			if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				if (!quiet) {
					Logger.error("缺少权限：" + permission);
				}
				granted = false;
			}
		}
		return granted;
	}
}
