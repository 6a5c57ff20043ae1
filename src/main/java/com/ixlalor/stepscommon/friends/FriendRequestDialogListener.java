/*
 * Handles a choice in the friend-request dialog. Item 0 accepts and item 1 rejects, each by
 * showing the activity's progress dialog and starting a FriendRequestTask; any other item cancels
 * the request notification. The dialog is dismissed in every case.
 */
package com.ixlalor.stepscommon.friends;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.JsonRecord;

final class FriendRequestDialogListener implements DialogInterface.OnClickListener {
    final FriendsActivity activity;
    private final JsonRecord request;

    FriendRequestDialogListener(FriendsActivity activity, JsonRecord request) {
        super();
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        if (item == 0) {
            activity.progressDialog.setMessage(activity.getText(R.string.acceptingFriendRequest));
            // The progress dialog is shown before the task starts; FriendRequestTask dismisses it
            // when the response arrives, on success or failure.
            activity.progressDialog.show();

            // accept request
            FriendRequestTask task = new FriendRequestTask(activity, activity, FriendRequestAction.ACCEPT, request);
            task.start();
        } else if (item == 1) {
            activity.progressDialog.setMessage(activity.getText(R.string.rejectingFriendRequest));
            activity.progressDialog.show();

            // reject request
            FriendRequestTask task = new FriendRequestTask(activity, activity, FriendRequestAction.REJECT, request);
            task.start();
        } else {
            NotificationManager nManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // This is the same notification id that FriendRequestTask cancels after a request is
            // handled successfully.
            nManager.cancel(1965);
        }
        dialog.dismiss();
    }
}
