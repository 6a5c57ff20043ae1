package com.a.a;

import android.content.Context;

/**
 * Stand-in for the analytics library: sessions and events are accepted and recorded nowhere.
 */
public final class r {

	private r() {
	}

	/** Starts an analytics session with the given key. */
	public static void a(Context context, String key) {
	}

	/** Ends the analytics session. */
	public static void a(Context context) {
	}

	/** Logs an event. */
	public static void a(String event) {
	}
}
