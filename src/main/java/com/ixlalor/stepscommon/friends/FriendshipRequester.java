/*
 * Sends a friendship invitation as an ApiRequestTask while a progress dialog is on screen, then
 * tells the user how it went. onPreExecute shows the dialog built in the constructor and
 * onPostExecute dismisses it, so the two bracket the request. A 200 status gives a toast naming
 * the invited user; any other status is logged and shown in a message dialog.
 */
package com.ixlalor.stepscommon.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequestTask;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.JsonRecord;

/**
 * This ApiRequestTask displays a ProgressDialog while a friendship request is sent
 * and reports the result to the user.
 */
public final class FriendshipRequester extends ApiRequestTask {
  /**
   * Only its nick is read, to name the invitee in the success toast.
   */
  JsonRecord invitedFriend;
  Activity activity;
  ProgressDialog progressDialog;

  /**
   * Constructs a new FriendshipRequester.
   * @param a The containing activity.
   * @param invited The user invited to be a friend.
   */
  public FriendshipRequester(final Activity a, final JsonRecord invited) {
    super(a);
    invitedFriend = invited;
    activity = a;
    progressDialog = new ProgressDialog(a);
  }

  @Override
  protected void onPostExecute(final Object result) {

    // The result is cast to an ApiResponse, and its body is logged on both branches.
    ApiResponse response = (ApiResponse) result;
    AppLog.traceToFile("FriendshipRequester",
        "onPostExecute: " + response.message + ", " + response.body.toString());
    progressDialog.dismiss();

    // Only a status of exactly 200 counts as sent.
    if (response.statusCode == 200) {
      Toast.makeText(activity, activity.getText(R.string.invitationSentTo)
              + " " + invitedFriend.getString("nick", ""), Toast.LENGTH_LONG)
                  .show();
    } else {
      AppLog.logError("FriendshipRequester", "FriendshipRequester.onPostExecute: "
              + response.statusCode
              + ", " + response.message + ", " + response.body.toString());
      DialogUtils.showMessageDialog(activity,
            activity.getString(R.string.couldNotSendInvitation));
    }
  }

  @Override
  protected void onPreExecute() {
    progressDialog.setMessage(activity.getText(R.string.sendingFriendship));
    progressDialog.show();
  }

}
