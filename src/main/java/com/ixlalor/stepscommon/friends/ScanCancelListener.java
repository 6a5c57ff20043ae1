package com.ixlalor.stepscommon.friends;

import android.content.DialogInterface;

/**
 * Cancels the scan dialog and finishes the activity when the dialog is cancelled.
 */
final class ScanCancelListener implements android.content.DialogInterface.OnCancelListener {

  final PhonebookLoadTask task;

  ScanCancelListener(final PhonebookLoadTask t) {
    task = t;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    dialog.cancel();
    // Cancelling the scan dialog closes the whole phonebook invite screen.
    task.activity.finish();
  }
}
