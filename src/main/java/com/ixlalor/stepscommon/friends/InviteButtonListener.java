/*
 * Routes clicks on the details screen's button to inviteOrUnfriend, which decides at click time
 * whether to invite or unfriend.
 */
package com.ixlalor.stepscommon.friends;

import android.view.View;

final class InviteButtonListener implements View.OnClickListener {
    final FriendDetailsActivity activity;

    InviteButtonListener(FriendDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.inviteOrUnfriend();
    }
}
