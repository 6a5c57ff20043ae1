/*
 * Sends the per-hour counts waiting in pendingHourlySteps as one "hours" object, keyed by the hour
 * index as text. On status 200 it subtracts each sent value from the store rather than clearing
 * it. Any other status returns false and leaves the store untouched, so the same hours are sent
 * again on a later run.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;

import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StepsModel;

import java.util.Map;

/**
 * Uploads the hourly steps counted since the last upload (StepsModel.pendingHourlySteps), then
 * takes what was sent off them, so steps counted meanwhile wait for the next upload.
 */
final class HourlyStepsTask extends BaseTask {

	public HourlyStepsTask(Context context) {
		super(context);
		interval = 900;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		StepsModel model = new StepsModel(context);
		Map<Integer, Integer> pending = model.pendingHourlySteps.getAllValues();
		if (pending.isEmpty()) {
			return true;
		}
		JsonRecord hours = new JsonRecord();
		for (Map.Entry<Integer, Integer> hour : pending.entrySet()) {
			hours.putInt(String.valueOf(hour.getKey()), hour.getValue());
		}
		JsonRecord body = new JsonRecord();
		body.putObject("hours", hours);
		ApiResponse response = request("https://cloud.example/steps/hourly", body);
		if (response.statusCode != 200) {
			return false;
		}
		for (Map.Entry<Integer, Integer> hour : pending.entrySet()) {
			// Subtraction keeps the steps added after the snapshot was taken: if hour 10 held 300
			// when sent and StepsService then added 20, 320 - 300 leaves 20 pending.
			model.pendingHourlySteps.putValue(hour.getKey(), model.pendingHourlySteps.getValue(hour.getKey()) - hour.getValue());
		}
		return true;
	}
}
