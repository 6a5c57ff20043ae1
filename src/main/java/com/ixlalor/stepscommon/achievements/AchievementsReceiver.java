/*
 * Broadcast receiver bound at construction to one achievements screen: each broadcast it gets
 * writes the intent's action to the trace file, then makes that screen refresh.
 */
package com.ixlalor.stepscommon.achievements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.stepscommon.utils.AppLog;

final class AchievementsReceiver extends BroadcastReceiver {

  final AchievementsActivity achievements;

  AchievementsReceiver(final AchievementsActivity achievements) {
    this.achievements = achievements;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    AppLog.traceToFile("AchievementsActivity",
        "receiver.onReceive: " + intent.getAction());
    achievements.refresh();
  }
}
