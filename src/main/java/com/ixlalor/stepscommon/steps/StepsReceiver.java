/*
 * Forwards service and message broadcasts to the StepsActivity it was built with, choosing by the
 * intent's action, which is the activity's package name plus a known suffix. STEPS carries trip,
 * daily and ghost step counts; CHARTS carries 24 hourly walking and running counts;
 * MessageModel.CHANGED triggers a cheer refresh. Intents with no action or any other action are
 * ignored.
 */
package com.ixlalor.stepscommon.steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// {@link BroadcastReceiver} that receives step, chart and message updates and
// passes them to the activity.
//
final class StepsReceiver extends BroadcastReceiver {

	final StepsActivity activity;

	StepsReceiver(StepsActivity activity_) {
		activity = activity_;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}

		if (action.equals(activity.getPackageName() + ".StepsService.STEPS")) {
			// Any missing count extra reads as 0.
			int stepsTrip = intent.getIntExtra("EXTRA_STEPS_TRIP", 0);
			int stepsDaily = intent.getIntExtra("EXRTA_STEPS_DAILY", 0);
			intent.getIntExtra("EXRTA_STEPS_PER_HOUR", 0);
			int ghostSteps = intent.getIntExtra("EXTRA_GHOST_STEPS", 0);

			activity.updateCounts(stepsTrip, stepsDaily, ghostSteps);
		} else if (action.equals(activity.getPackageName() + ".StepsService.CHARTS")) {
			// Extras are keyed by a prefix plus the hour from 0 to 23, and a missing hour reads as
			// 0; both arrays are always 24 long.
			int[] walkingSteps = new int[24], runningSteps = new int[24];
			for (int i = 0; i < 24; i++) {
				walkingSteps[i] = intent.getIntExtra("EXTRA_HOURLY_WALKING" + i,
						0);
				runningSteps[i] = intent.getIntExtra("EXTRA_HOURLY_RUNNING" + i,
						0);
			}

			activity.updateCharts(walkingSteps, runningSteps);
		} else if (action.equals(activity.getPackageName() + ".MessageModel.CHANGED")) {
			activity.updateCheers();
		}
	}
}
