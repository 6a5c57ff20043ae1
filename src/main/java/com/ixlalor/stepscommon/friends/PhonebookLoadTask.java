/*
 * Reads the phonebook contacts on a background thread and uploads their emails in batches of 75,
 * with a cancellable horizontal progress dialog on screen. onPreExecute builds and shows the
 * activity's scanDialog. doInBackground publishes percentages that onProgressUpdate passes to the
 * dialog, and onPostExecute or onCancelled dismisses it. The contacts are saved to the activity
 * only when every batch succeeded. Before each contact the loop checks activity.task for
 * cancellation.
 */
package com.ixlalor.stepscommon.friends;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.JsonList;
import com.ixlalor.stepscommon.utils.JsonRecord;

import java.util.Set;

/**
 * This AsyncTask loads the phonebook and sends the emails of its contacts in batches.
 */
final class PhonebookLoadTask extends AsyncTask {
  final InvitePhonebookFriendActivity activity;

  /**
   * Percentage shown in the scan dialog: 10 before reading contacts, 30 once some are found, then
   * raised after each sent batch.
   */
  int progress = 0;

  PhonebookLoadTask(final InvitePhonebookFriendActivity a) {
    activity = a;
  }

  @Override
  protected Object doInBackground(final Object... params) {
    if (!activity.task.isCancelled()) {
      progress = 10;
      publishProgress(progress);

      Set<JsonRecord> users = activity.loadContacts();

      JsonList list = new JsonList();
      boolean result = true;
      int size = 0;
      int requests = 0;
      if (!users.isEmpty()) {
        AppLog.traceToFile("InvitePhonebookFriendActivity", "loadUsers: users "
            + users.toString());
        if (!users.isEmpty()) {
          progress = 30;
          publishProgress(progress);

          size = users.size();
          // Example: 160 contacts give 160/75+1 = 3 requests. The batches of 75, 75 and 10 each
          // add 70/3 = 23, so progress ends at 30+69 = 99.
          requests = ((size / 75) + 1);
          AppLog.traceToFile("InvitePhonebookFriendActivity", "loadUsers: numberOfReq: "
              + requests);
          for (JsonRecord user : users) {
            if (activity.task.isCancelled()) {
              result = false;
              break;
            }
            list.add(user.getString("email", ""));
            // A batch is sent when it reaches 75 emails, or when it holds the last contact (size
            // counts down the contacts not added yet).
            if (list.array.length() > 0
                && ((--size == 0) || (list.array.length() % 75 == 0))) {
              // A failed batch stops the loop, so the remaining contacts are not sent and
              // saveContacts is skipped.
              if (InvitePhonebookFriendActivity.sendBatch(activity, list)) {
                list = new JsonList();
                progress += 70 / requests;
                AppLog.traceToFile("InvitePhonebookFriendActivity",
                    "loadUsers: current progress: " + progress);
                publishProgress(progress);
              } else {
                result = false;
                break;
              }
            }
          }
        } else {
          progress = 80;
          publishProgress(progress);
        }
      }
      // With no contacts, result stays true, so the empty set is saved and progress stays at 10.
      if (result) {
        InvitePhonebookFriendActivity.saveContacts(activity, users);
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    AppLog.traceToFile("ScanPhonebook", "onCancelled called");
    activity.scanDialog.dismiss();
  }

  @Override
  protected void onPostExecute(final Object result) {
    boolean loaded = (Boolean) result;
    activity.scanDialog.dismiss();
    if (!activity.contactsLoaded && !activity.permissionGranted) {
      activity.inviteButton.setEnabled(false);
    }
    // A false result, from a failed batch, shows the load-failed dialog and disables inviting. A
    // cancelled task ends in onCancelled instead.
    if (!loaded) {
      AppLog.traceToFile("onPostExecute", "result false");
      DialogUtils.showMessageDialog(activity, activity.getString(R.string.loadContactsFailed));
      activity.inviteButton.setEnabled(false);
    }
  }

  @SuppressLint("NewApi")
  @Override
  protected void onPreExecute() {
    activity.scanDialog.setMessage(activity.getText(R.string.scanningPhonebook));
    activity.scanDialog.setCanceledOnTouchOutside(false);
    activity.scanDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // The Cancel button calls scanDialog.cancel(). That fires the ScanCancelListener set below,
    // which finishes the activity.
    activity.scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
        activity.getText(R.string.cancel),
        new CancelClickListener(this));
    activity.scanDialog.setOnCancelListener(new ScanCancelListener(this));
    activity.scanDialog.show();
    // setProgressNumberFormat exists only from Honeycomb. Passing null hides the count text under
    // the bar, and this version check is why the NewApi lint is suppressed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      activity.scanDialog.setProgressNumberFormat(null);
    }
  }

  @Override
  protected void onProgressUpdate(final Object... values) {
    AppLog.traceToFile("InvitePhonebookFriendActivity", "onProgressUpdate called, progress: "
        + values[0]);
    // values[0] is the int passed to publishProgress, boxed as an Integer.
    activity.scanDialog.setProgress((Integer) values[0]);
  }
}
