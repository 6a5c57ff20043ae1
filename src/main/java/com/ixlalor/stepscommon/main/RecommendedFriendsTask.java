/*
 * On status 200, hands the "users" list of the recommendations response to
 * FriendsModel.saveAllRecommendations. Any other status returns false and keeps whatever
 * recommendations were saved before.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import com.ixlalor.stepscommon.friends.FriendsModel;
import com.ixlalor.stepscommon.utils.ApiResponse;

/**
 * Loads the users the cloud recommends as friends.
 */
final class RecommendedFriendsTask extends BaseTask {

	public RecommendedFriendsTask(Context context) {
		super(context);
		interval = 12 * 3600;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		ApiResponse response = request("https://api.example/friend/recommendations", null);
		if (response.statusCode != 200) {
			return false;
		}
		new FriendsModel(context).saveAllRecommendations(response.body.getObjectList("users"));
		return true;
	}
}
