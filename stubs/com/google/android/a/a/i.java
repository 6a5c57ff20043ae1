package com.google.android.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence server's checker. There is no licence server here, so every check is
 * answered "not licensed", on the main thread as the real answer would arrive.
 */
public final class i {

	public i(Context context, t policy, String publicKey) {
	}

	public void a(final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.notLicensed();
			}
		});
	}
}
