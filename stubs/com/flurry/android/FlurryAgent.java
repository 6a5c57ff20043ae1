package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics library: sessions and events are accepted and recorded nowhere.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	/** Starts an analytics session with the given key. */
	public static void onStartSession(Context context, String key) {
	}

	/** Ends the analytics session. */
	public static void onEndSession(Context context) {
	}

	/** Logs an event. */
	public static void logEvent(String event) {
	}
}
