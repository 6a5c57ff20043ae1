/*
 * Positive-button handler for the unfriend confirmation dialog. It starts a DeleteFriendTask for
 * the activity's friend and ignores which button index was passed.
 */
package com.ixlalor.stepscommon.friends;

import android.content.DialogInterface;

final class ConfirmUnfriendListener implements
        DialogInterface.OnClickListener {
    final FriendDetailsActivity activity;

    ConfirmUnfriendListener(FriendDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeleteFriendTask task = new DeleteFriendTask(activity);
        task.start();
    }
}
