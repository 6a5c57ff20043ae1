/*
 * Sends friend requests for the phonebook contacts as an ApiRequestTask and drives the activity's
 * shared send dialog around the request. onPreExecute shows the dialog. onPostExecute dismisses
 * it, then either confirms and clears the selection or reports the failure.
 */
package com.ixlalor.stepscommon.friends;

import android.content.Context;
import android.widget.Toast;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequestTask;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DialogUtils;

/**
 * A specialization of ApiRequestTask for InvitePhonebookFriendActivity.
 *
 */
final class PhonebookInviteTask extends ApiRequestTask {
  final InvitePhonebookFriendActivity activity;

  public PhonebookInviteTask(final InvitePhonebookFriendActivity a, final Context context) {
    super(context);
    activity = a;
  }

  @Override
  protected void onPostExecute(final Object result) {
    ApiResponse response = (ApiResponse) result;
    AppLog.traceToFile("InvitePhonebookFriendActivity", "onPostExecute: " + response.message
        + ", " + response.body.toString());
    activity.sendDialog.dismiss();
    // On success the activity is told the invites went out and its selection is reset.
    // selectedCount is zeroed to match the reset selection. On failure the selection is left
    // unchanged.
    if (response.statusCode == 200) {
      Toast.makeText(activity, activity.getText(R.string.friendRequestsSent), Toast.LENGTH_LONG)
          .show();

      InvitePhonebookFriendActivity.onInvitesSent(activity);
      InvitePhonebookFriendActivity.resetSelection(activity);
      activity.selectedCount = 0;
    } else {
      DialogUtils.showMessageDialog(activity, 
          activity.getString(R.string.cantConnectQuantis));
    }
  }

  @Override
  protected void onPreExecute() {
    activity.sendDialog.setMessage(activity.getText(R.string.sendingFriendship));
    // Touching outside the dialog cannot close it while the request runs.
    activity.sendDialog.setCanceledOnTouchOutside(false);
    activity.sendDialog.show();
  }

}
