/*
 * For every broadcast it is registered for, logs the action and runs a new AutoExecTask. The task
 * is built with the holder's context, not with the context the broadcast arrives on.
 */
package com.ixlalor.stepscommon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.stepscommon.main.AutoExecTask;

/**
 * Starts a sync when the friends, the earned awards or the steps change, so the cloud follows
 * soon. AutoExecTask's own lock and each task's delay keep this from syncing too often.
 */
public final class ModelChangeReceiver extends BroadcastReceiver {

	final ReceiverHolder holder;

	public ModelChangeReceiver(ReceiverHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.traceToFile("ModelChangeReceiver", "onReceive: " + intent.getAction());
		new AutoExecTask(holder.context).run();
	}
}
