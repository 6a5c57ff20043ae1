/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is logged as "null".
 */
package com.ixlalor.stepscommon.utils;

import android.util.Log;

/**
 * The app's log. Errors, warnings and info always go to the system log; traces only while
 * {@link #enabled} (debuggable builds).
 */
public final class AppLog {

	/**
	 * Public and mutable; while it is false, traceToFile drops its message.
	 */
	public static boolean enabled = false;

	private AppLog() {
	}

	public static void traceToFile(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
