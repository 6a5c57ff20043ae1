/*
 * Builds one request body from the all-time step total (under "totals", "totalsteps") and every
 * earned award, then posts it; the task succeeds only on status 200. Nothing local changes either
 * way, so a failure loses nothing that a later run would not send again.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;

import com.ixlalor.stepscommon.achievements.UserAwardModel;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StepsModel;

/**
 * Uploads the user's all-time steps and earned awards, which friends see in the user's details.
 */
final class UploadTask extends BaseTask {

	public UploadTask(Context context) {
		super(context);
		interval = 3600;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		JsonRecord totals = new JsonRecord();
		totals.putInt("totalsteps", new StepsModel(context).getTotalSteps());
		JsonRecord body = new JsonRecord();
		body.putObject("totals", totals);
		body.putObjectList("userAwards", new UserAwardModel(context).getAllUserAwards());
		return request("https://cloud.example/user/update", body).statusCode == 200;
	}
}
