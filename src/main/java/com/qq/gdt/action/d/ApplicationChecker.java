/*
 * Scans the current thread's stack for an onCreate frame whose class is Application or a subclass,
 * so callers can tell whether they run inside the app's Application.onCreate.
 */
package com.qq.gdt.action.d;

import android.app.Application;

public class ApplicationChecker {

	// 当前调用栈上是否有Application（或其子类）的onCreate
	public static boolean isCalledInOnCreate() {
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			if ("onCreate".equals(element.getMethodName())) {
				try {
					// Passing false loads the class without running its static initialisers; names
					// this loader cannot find are skipped.
					Class<?> clazz = Class.forName(element.getClassName(), false, ApplicationChecker.class.getClassLoader());
					if (Application.class.isAssignableFrom(clazz)) {
						return true;
					}
				} catch (ClassNotFoundException ignored) {
				}
			}
		}
		return false;
	}
}
