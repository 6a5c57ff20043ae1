/*
 * Supplies an empty onClick for dialog buttons that need a listener but have nothing of their own
 * to do.
 */
package com.ixlalor.stepscommon.utils;

import android.content.DialogInterface;

/**
 * A dialog button that only closes the dialog, which the dialog does by itself.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
