/*
 * Runs on the Timer's thread, so it posts animateAwardTeaser to the activity's UI thread, where
 * view changes are allowed.
 */
package com.ixlalor.stepscommon.steps;

import java.util.TimerTask;

/**
 * Shows another award in the Steps screen's teaser, on the UI thread.
 */
final class StepsTimerTask extends TimerTask {

	final StepsActivity activity;

	StepsTimerTask(StepsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.animateAwardTeaser();
			}
		});
	}
}
