package com.ixlalor.stepscommon.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.stepscommon.utils.AppLog;

/**
 * This class is used by FriendsRecommendActivity to refresh the friends'
 * recommendations when a broadcast is received.
 */
final class FriendsRecommendReceiver extends BroadcastReceiver {

  final FriendsRecommendActivity activity;

  /**
   * Constructs a new FriendsRecommendReceiver.
   * @param a The bound activity.
   */
  FriendsRecommendReceiver(final FriendsRecommendActivity a) {
    super();
    activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.traceToFile("FriendsRecommendActivity",
        "receiver.onReceive: " + intent.getAction());
    // Every broadcast refreshes the activity, whatever its action. The action is only logged.
    activity.refresh();
  }

}
