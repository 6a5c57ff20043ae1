/*
 * Receives the licence check's result for StartActivity. A licensed result is only traced to the
 * log file. An unlicensed one logs a warning and shows a dialog that cannot be cancelled, and its
 * only button finishes the activity.
 */
package com.ixlalor.stepscommon.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.AppLog;

/**
 * Answer of the Pro build's licence check: without a licence the user is told so and the app
 * closes.
 */
final class LicenseCallback implements com.google.android.a.a.Callback {

	final StartActivity activity;

	LicenseCallback(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void licensed() {
		AppLog.traceToFile("StartActivity", "License check: licensed");
	}

	@Override
	public void notLicensed() {
		AppLog.logWarning("StartActivity", "License check: not licensed");
		// With setCancelable(false), neither back nor an outside touch closes the dialog, so it
		// only goes away through the button that finishes the activity.
		new AlertDialog.Builder(activity).setMessage(R.string.notLicensed).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).create().show();
	}
}
