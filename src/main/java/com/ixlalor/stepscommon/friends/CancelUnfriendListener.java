/*
 * Negative-button handler for the unfriend confirmation dialog. It only cancels the dialog, so no
 * delete request is sent.
 */
package com.ixlalor.stepscommon.friends;

import android.content.DialogInterface;

final class CancelUnfriendListener implements
        DialogInterface.OnClickListener {
    final FriendDetailsActivity activity;

    CancelUnfriendListener(FriendDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
