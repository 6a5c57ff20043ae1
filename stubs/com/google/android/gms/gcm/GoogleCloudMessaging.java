package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Stand-in for the push messaging client. Pushes reach GcmReceiver as the system delivers them,
 * a com.google.android.c2dm.intent.RECEIVE broadcast, so the client has nothing to do.
 */
public final class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	/** Returns the push client of this process. */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}
}
