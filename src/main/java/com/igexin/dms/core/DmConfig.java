package com.igexin.dms.core;

/**
 * These are starting values only; the fields are public and writable.
 */
public class DmConfig {

	// Daemon switch.
	public static boolean isAvailable = true;

	// Minimum seconds between two daemon runs.
	public static long intervalSeconds = 300;

	// Daemon runs allowed a day.
	public static int maxTimes = 5;
}
