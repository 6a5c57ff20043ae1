/*
 * Reloads the friend list through FriendsModel.refreshFriends only when the account is linked and
 * the "friends.dirty" flag in the "steps" preferences is true; otherwise it returns true without
 * any request.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import com.ixlalor.stepscommon.friends.FriendsModel;

/**
 * Reloads the friend list when it was marked dirty (an accepted friend request).
 */
final class DirtyCheckTask extends BaseTask {

	public DirtyCheckTask(Context context) {
		super(context);
		interval = 60;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		if (!context.getSharedPreferences("steps", Context.MODE_PRIVATE).getBoolean("friends.dirty", false)) {
			return true;
		}
		return new FriendsModel(context).refreshFriends();
	}
}
