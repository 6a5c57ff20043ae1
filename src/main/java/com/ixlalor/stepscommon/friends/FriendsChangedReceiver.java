/*
 * Refreshes FriendsActivity whenever a broadcast reaches this receiver, logging its action. The
 * action is not checked here, so which broadcasts arrive depends on how the receiver is
 * registered.
 */
package com.ixlalor.stepscommon.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.stepscommon.utils.AppLog;

/**
 * BroadcastReceiver that refreshes the FriendsActivity
 */
final class FriendsChangedReceiver extends BroadcastReceiver {
    final FriendsActivity activity;
    FriendsChangedReceiver(FriendsActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.traceToFile("FriendsActivity", "receiver.onReceive: " + intent.getAction());
        activity.refresh();
    }
}
