package com.ixlalor.stepscommon.friends;

import android.content.DialogInterface;

/**
 * This OnClickListener cancels the scan dialog when the cancel button is clicked.
 */
final class CancelClickListener implements android.content.DialogInterface.OnClickListener {

  final PhonebookLoadTask task;

  CancelClickListener(final PhonebookLoadTask t) {
    task = t;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // cancel() is used rather than dismiss() so ScanCancelListener runs and closes the activity.
    task.activity.scanDialog.cancel();
  }
}
