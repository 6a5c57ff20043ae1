/*
 * Removes the minute step counts keyed earlier than now minus 24 * 60 minutes. It runs whether or
 * not the account is linked and always returns true.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;

import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

/**
 * Housekeeping once a day: drops the minute step counts older than a day, which the award rules
 * (the last half hour) no longer read.
 */
final class LongIntervalTask extends BaseTask {

	public LongIntervalTask(Context context) {
		super(context);
	}

	@Override
	public final boolean execute() {
		new StepsModel(context).minuteStore.removeBefore(TimeUtils.getNowMinutes() - 24 * 60);
		return true;
	}
}
