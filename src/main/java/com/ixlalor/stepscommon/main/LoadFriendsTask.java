/*
 * Reloads the friend list through FriendsModel.refreshFriends whenever the account is linked, with
 * no dirty flag needed as in DirtyCheckTask; that call's result is the task's result.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import com.ixlalor.stepscommon.friends.FriendsModel;

/**
 * Loads the friend list from the cloud.
 */
final class LoadFriendsTask extends BaseTask {

	public LoadFriendsTask(Context context) {
		super(context);
		interval = 3600;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		return new FriendsModel(context).refreshFriends();
	}
}
