/*
 * Forwards every broadcast it receives, without looking at its action, to
 * StartActivity.handleLinking.
 */
package com.ixlalor.stepscommon.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the sign-in's LINKED and UNLINKED broadcasts to StartActivity.handleLinking.
 */
final class ActivityReceiver extends BroadcastReceiver {

	final StartActivity activity;

	ActivityReceiver(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handleLinking(intent);
	}
}
