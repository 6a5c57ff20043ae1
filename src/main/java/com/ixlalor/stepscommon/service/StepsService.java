/*
 * Runs as a sticky service that sends commands to StepDetectorService and listens for its step and
 * activity broadcasts. Each positive step report is added to several StepsModel stores keyed by
 * the current hour, and the last reported activity decides whether those steps count as running or
 * walking. The fields activity, ghostSteps, screenShown and awardsChecked live only in memory, so
 * a recreated service starts idle, hidden and with awards due.
 */
package com.ixlalor.stepscommon.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixlalor.quantiscounter.StepDetectorService;
import com.ixlalor.stepscommon.achievements.AchievementsTracker;
import com.ixlalor.stepscommon.main.AutoExecTask;
import com.ixlalor.stepscommon.utils.ProviderIntCache;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Date;

/**
 * Keeps the step detector running while counting is on ("counterOn" in "StepsPrefsFile") and
 * records what it detects into StepsModel: the current hour of the walking or running store,
 * trip, total, minute and the steps not uploaded yet, then runs the award rules (at most once a
 * minute). Each count is broadcast as StatsModel.STEPS_CHANGED and, while the Steps screen is
 * shown, as StepsService.STEPS and StepsService.CHARTS. A push (PUSH) makes the sync fetch the new
 * messages.
 */
public class StepsService extends Service {

	/**
	 * Prefix of both the commands sent to the detector and the actions it broadcasts back.
	 */
	static final String DETECTOR = "com.ixlalor.quantiscounter.StepDetectorService.";

	StepsModel model;

	/** The detector's last reported activity: idle, walking or running. */
	String activity = "idle";

	/** Steps of the latest detection while moving, shown as still being counted. */
	int ghostSteps;

	/**
	 * True between the Steps screen's ACTIVITY_RESUMED and ACTIVITY_PAUSED commands; it gates the
	 * STEPS and CHARTS broadcasts.
	 */
	boolean screenShown;

	/** When the award rules last ran, in milliseconds. */
	long awardsChecked;

	final BroadcastReceiver detectorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DETECTOR + "STEPING_ACTIVITY_CHANGED")) {
				// Stored exactly as sent: any value other than "running" is booked as walking, and
				// any value other than "idle" shows ghost steps.
				activity = intent.getStringExtra("EXTRA_STEPING_ACTIVITY");
			} else {
				recordSteps(intent.getIntExtra("EXTRA_STEP_COUNT", 0));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		model = new StepsModel(this);
		IntentFilter filter = new IntentFilter(DETECTOR + "STEPS_DETECTED");
		filter.addAction(DETECTOR + "STEPING_ACTIVITY_CHANGED");
		registerReceiver(detectorReceiver, filter);
		// The default is true, so counting is on until the user turns it off.
		tellDetector(getSharedPreferences("StepsPrefsFile", MODE_PRIVATE).getBoolean("counterOn", true) ? "START" : "STOP");
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(detectorReceiver);
		tellDetector("GO_TO_SLEEP");
		super.onDestroy();
	}

	private void tellDetector(String command) {
		startService(new Intent(DETECTOR + command).setClass(this, StepDetectorService.class));
	}

	private void setCounterOn(boolean on) {
		getSharedPreferences("StepsPrefsFile", MODE_PRIVATE).edit().putBoolean("counterOn", on).commit();
		tellDetector(on ? "START" : "STOP");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The actions are getPackageName() + ".StepsService.X"; an intent without one only starts
		// the service.
		String prefix = getPackageName() + ".StepsService.";
		// Example: with package p, "p.StepsService.STOP" yields "STOP"; a null intent, which a
		// sticky restart can deliver, yields "" and matches no branch.
		String action = intent == null || intent.getAction() == null || !intent.getAction().startsWith(prefix) ? ""
				: intent.getAction().substring(prefix.length());
		if (action.equals("START")) {
			setCounterOn(true);
		} else if (action.equals("STOP")) {
			setCounterOn(false);
			// Cleared so the screen stops showing steps in progress once counting is off.
			ghostSteps = 0;
		} else if (action.equals("UPDATE")) {
			broadcastSteps();
			broadcastCharts();
		} else if (action.equals("RESET_TRIP")) {
			model.resetTrip();
			broadcastSteps();
		} else if (action.equals("ACTIVITY_RESUMED")) {
			screenShown = true;
			tellDetector("WAKE_UP");
		} else if (action.equals("ACTIVITY_PAUSED")) {
			screenShown = false;
		} else if (action.equals("PUSH")) {
			// A push tells of new messages: the sync fetches them now rather than when due.
			getSharedPreferences("autoexec", MODE_PRIVATE).edit().putInt("last.MessagesTask", 0).commit();
			new AutoExecTask(this).run();
		}
		return START_STICKY;
	}

	private static void add(ProviderIntCache store, int key, int steps) {
		// A read-modify-write on one key: 120 stored plus 30 detected stores 150.
		store.putValue(key, store.getValue(key) + steps);
	}

	final void recordSteps(int steps) {
		if (steps <= 0) {
			// The detector's regular report without steps: nothing is being counted now.
			ghostSteps = 0;
			if (screenShown) {
				broadcastSteps();
			}
			return;
		}
		// The same hour index keys both the activity store and pendingHourlySteps, which
		// HourlyStepsTask later uploads and subtracts from.
		int hour = (int) TimeUtils.getNowHours();
		add(activity.equals("running") ? model.hourlyRunStore : model.hourlyWalkStore, hour, steps);
		add(model.pendingHourlySteps, hour, steps);
		model.addTripSteps(steps);
		model.addTotalSteps(steps);
		model.addMinuteSteps(steps);
		ghostSteps = activity.equals("idle") ? 0 : steps;
		// awardsChecked starts at 0, so the first detection after creation runs the rules.
		// Example: detections at 0 s, 30 s and 61 s run them at 0 s and 61 s.
		if (TimeUtils.getNowMillis() - awardsChecked >= 60000) {
			awardsChecked = TimeUtils.getNowMillis();
			new AchievementsTracker(this).assignAwards();
		}

		// Sent on every detection, unlike the screen broadcasts below, so other listeners stay
		// current while the Steps screen is hidden.
		sendBroadcast(new Intent(getPackageName() + ".StatsModel.STEPS_CHANGED"));
		if (screenShown) {
			broadcastSteps();
			broadcastCharts();
		}
	}

	private void broadcastSteps() {
		int hour = (int) TimeUtils.getNowHours();
		Intent intent = new Intent(getPackageName() + ".StepsService.STEPS");
		intent.putExtra("EXTRA_STEPS_TRIP", model.getTripSteps());
		intent.putExtra("EXRTA_STEPS_DAILY", model.getTodaySteps());
		// The hour's total is walking plus running for the same hour index.
		intent.putExtra("EXRTA_STEPS_PER_HOUR", model.getWalkStepsAtHour(hour) + model.getRunStepsAtHour(hour));
		intent.putExtra("EXTRA_GHOST_STEPS", ghostSteps);
		sendBroadcast(intent);
	}

	private void broadcastCharts() {
		int today = TimeUtils.getDayIndex(new Date());
		Intent intent = new Intent(getPackageName() + ".StepsService.CHARTS");
		for (int i = 0; i < 24; i++) {
			intent.putExtra("EXTRA_HOURLY_WALKING" + i, model.getWalkStepsAtHour(today + i));
			intent.putExtra("EXTRA_HOURLY_RUNNING" + i, model.getRunStepsAtHour(today + i));
		}
		sendBroadcast(intent);
	}
}
