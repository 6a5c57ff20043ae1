/*
 * Subclasses implement execute and may change interval; AutoExecTask asks getDelay when a task is
 * due and reports each result through updateFailureCount. Failure counts live in the "autoexec"
 * shared preferences, one per subclass simple name, so they survive restarts.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.SyncJsonRequester;

/**
 * One job of the sync that AutoExecTask runs once its delay has passed since its last run. The
 * delay is the task's interval, doubled for each failure in a row (at most a week), and 0 right
 * after the user logged in.
 */
public abstract class BaseTask {

	final Context context;

	/** Seconds between runs while the task succeeds. */
	int interval = 24 * 3600;

	public BaseTask(Context context) {
		this.context = context;
	}

	/**
	 * Does the task's work on a worker thread.
	 * @return true on success
	 */
	public abstract boolean execute();

	private SharedPreferences prefs() {
		return context.getSharedPreferences("autoexec", Context.MODE_PRIVATE);
	}

	private String failuresKey() {
		return "failures." + getClass().getSimpleName();
	}

	/**
	 * @return seconds to wait after the last run
	 */
	public int getDelay() {
		if (AutoExecTask.loggedIn) {
			return 0;
		}
		// At most 10 shifts, which keeps the long shift far from overflowing; a daily interval
		// with 3 failures gives 86400 << 3 = 691200, above the week cap, so 604800.
		int failures = Math.min(prefs().getInt(failuresKey(), 0), 10);
		return (int) Math.min((long) interval << failures, 7 * 24 * 3600);
	}

	public void updateFailureCount(boolean success) {
		// Success resets the count to 0 and each failure adds one; commit writes the value
		// synchronously.
		prefs().edit().putInt(failuresKey(), success ? 0 : prefs().getInt(failuresKey(), 0) + 1).commit();
	}

	/**
	 * Sends one request to the cloud and waits for the answer.
	 * @param body null for a GET
	 */
	final ApiResponse request(String url, JsonRecord body) {
		return new SyncJsonRequester(context).execute(new ApiRequest(url, body));
	}
}
