/*
 * Runs the rating prompt. showRateDialog records in the caller's editor when the dialog was shown
 * and resets the launch count since then. The Rate and Never buttons set dontshowagain in the
 * apprater preferences and commit it at once. isPlayStoreInstalled checks for the Play Store
 * package.
 */
package com.ixlalor.stepscommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixlalor.stepscommon.R;

/**
 * Asks the user to rate the app in the Play Store ("apprater" preferences).
 */
public final class AppRater {

	private AppRater() {
	}

	public static boolean isPlayStoreInstalled(Context context) {
		return DeviceUtils.isPackageInstalled(context, "com.android.vending");
	}

	/**
	 * Shows the rating dialog and notes in editor, which the caller commits, when it was shown.
	 * "Rate" opens the app's store page, "No, thanks" stops asking, "Later" asks again after the
	 * next 30 launches and 7 days.
	 */
	public static void showRateDialog(final Activity activity, SharedPreferences.Editor editor) {
		editor.putLong("date_lastdialog", System.currentTimeMillis());
		// Resets the launch count, so the next prompt counts launches from this one.
		editor.putLong("launch_count_lastdialog", 0);
		final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		new AlertDialog.Builder(activity).setTitle(R.string.rateTitle).setMessage(R.string.rateMessage)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Committed right away, apart from the caller's editor, because the button
						// is pressed after this method has returned.
						prefs.edit().putBoolean("dontshowagain", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNeutralButton(R.string.rateLater, new NoOpClickListener())
				.setNegativeButton(R.string.rateNever, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				}).create().show();
	}
}
