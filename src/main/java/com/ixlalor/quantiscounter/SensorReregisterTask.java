package com.ixlalor.quantiscounter;

import android.hardware.SensorEventListener;

/**
 * Task that re-registers the step counter as sensor listener
 * @see Runnable
 * @see SensorEventListener
 * @see StepDetectorService
 * @see StepCounter
 */
final class SensorReregisterTask implements Runnable {
	/**
	 * Service to reset sensors for
	 */
	final StepDetectorService service;
	
	/**
	 * Constructor
	 * @param service to reset sensors for
	 */
	SensorReregisterTask(StepDetectorService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		// Skipped when detection is off or paused, so no listener is registered that onDestroy
		// would not remove. It applies the service's current sensorDelay.
		if (service.enabled && !service.paused) {
			//deregister sensor
			service.sensorManager.unregisterListener((SensorEventListener)service.stepCounter);
			
			//register sensor (again)
			service.sensorManager.registerListener((SensorEventListener)service.stepCounter, 
					service.sensor,
					service.sensorDelay);
		}
	}
}
