/*
 * Fetches both leaderboards in one request and, on status 200, stores each one as a record with
 * "id" set to the board name and its "entries" list. It then broadcasts the change that
 * RanksActivity listens for. A non-200 status returns false and leaves the stored boards as they
 * were.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import android.content.Intent;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StepsModel;

/**
 * Loads the leaderboards (all-time and seven-day steps) into StepsModel.leaderboardStore and broadcasts StatsModel.LEADERBOARD_CHANGED.
 */
final class LeaderboardsTask extends BaseTask {

	public LeaderboardsTask(Context context) {
		super(context);
		interval = 3600;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		ApiResponse response = request("https://api.example/leaderboards", null);
		if (response.statusCode != 200) {
			return false;
		}
		StepsModel model = new StepsModel(context);
		for (String board : new String[] { "totalsteps", "sevendaysteps" }) {
			JsonRecord leaderboard = new JsonRecord();
			leaderboard.putString("id", board);
			// The "id" is the key RanksActivity uses to look the board up again.
			leaderboard.putObjectList("entries", response.body.getObjectList(board));
			model.leaderboardStore.putObject(leaderboard);
		}
		context.sendBroadcast(new Intent(context.getPackageName() + ".StatsModel.LEADERBOARD_CHANGED"));
		return true;
	}
}
