/*
 * Each timer tick posts a newly made AutoExecTask to the UI thread and runs it there.
 */
package com.ixlalor.stepscommon.main;

import java.util.TimerTask;

/**
 * Runs the sync (AutoExecTask) from StartActivity's timer, on the UI thread, where an AsyncTask
 * has to start.
 */
final class ActivityTimerTask extends TimerTask {

	final StartActivity activity;

	ActivityTimerTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AutoExecTask(activity).run();
			}
		});
	}
}
