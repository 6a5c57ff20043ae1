/*
 * A shared button handler that cancels the dialog, which also fires the dialog's OnCancelListener,
 * as a back press would.
 */
package com.ixlalor.stepscommon.utils;

import android.content.DialogInterface;

/**
 * A dialog button that cancels the dialog.
 */
public final class CancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
