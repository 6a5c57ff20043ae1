/*
 * Builds alert dialogs from the given context with a single OK button. Its NoOpClickListener does
 * nothing, so the dialog's own button handling just closes it.
 */
package com.ixlalor.stepscommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.ixlalor.stepscommon.R;

/**
 * The app's plain dialogs, each closed with OK.
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	public static void showMessageDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.ok, new NoOpClickListener()).create().show();
	}

	/**
	 * Unlike showMessageDialog, this one also takes a title.
	 */
	public static void showTermsDialog(Activity activity, CharSequence title, CharSequence message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, new NoOpClickListener()).create().show();
	}

	/**
	 * Tells the free build's user that the feature comes with the Pro version.
	 */
	public static void showGoProDialog(Activity activity) {
		// Its title and message come from string resources.
		new AlertDialog.Builder(activity).setTitle(R.string.goProTitle).setMessage(R.string.goProMessage)
				.setPositiveButton(R.string.ok, new NoOpClickListener()).create().show();
	}
}
