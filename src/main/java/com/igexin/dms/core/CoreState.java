package com.igexin.dms.core;

/**
 * A static field, so its state is shared by the whole process.
 */
public class CoreState {

	// Time (ms) of the last daemon run; 0 until one is known.
	public static long lastDmTime;
}
