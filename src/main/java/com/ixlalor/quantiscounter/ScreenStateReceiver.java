package com.ixlalor.quantiscounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Broadcast receiver for screen-state
 * @see StepDetectorService
 * @see BroadcastReceiver
 * @see Handler
 * @see StepCounter
 * @see SensorReregisterTask
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	/**
	 * Service to check screen-state for
	 */
	final StepDetectorService service;
	
	/**
	 * Constructor
	 * @param service to check screen-state for
	 */
	ScreenStateReceiver(StepDetectorService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the flag and the sensor listener are renewed here. The 5000 ms screen-off period
		// applies the next time scheduleSampling runs. Screen on/off broadcasts reach only receivers registered in code,
		// as the service does in onCreate.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { 
				service.screenOn = false;
			
			//re-register the sensor listener after a short delay
			new Handler().postDelayed(new SensorReregisterTask(service), 
					service.screenDelayMs);
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			service.screenOn = true;
			
			//re-register the sensor listener after a short delay
			new Handler().postDelayed(new SensorReregisterTask(service),
					service.screenDelayMs);
		}
	}
}
