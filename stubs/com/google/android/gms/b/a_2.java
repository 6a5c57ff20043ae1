package com.google.android.gms.b;

import android.content.Context;

/**
 * Stand-in for the push messaging client. Pushes reach GcmReceiver as the system delivers them,
 * a com.google.android.c2dm.intent.RECEIVE broadcast, so the client has nothing to do.
 */
public final class a_2 {

	private static a_2 instance;

	private a_2() {
	}

	/** Returns the push client of this process. */
	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}
}
