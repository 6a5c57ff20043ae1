/*
 * Pairs a context with a receiver slot. ModelChangeReceiver takes its context from here when it
 * starts a sync.
 */
package com.ixlalor.stepscommon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * StartActivity's context and the model change receiver it registers while resumed.
 */
public final class ReceiverHolder {

	public Context context;

	public BroadcastReceiver receiver;

	public ReceiverHolder(Context context) {
		this.context = context;
	}
}
