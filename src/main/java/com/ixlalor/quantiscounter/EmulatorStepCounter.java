/*
 * Simulates steps without sensor input. The constructor posts an EmulatorTickTask to a Handler
 * after 5 seconds, and that task ticks once a second. Each tick adds a step and advances
 * emulatorStep through walking, running, walking and idle stages before wrapping at 350.
 */
package com.ixlalor.quantiscounter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Step counter for emulator-only deployment context. 
 * Generates steps based on a staged state-machine.
 * @see StepCounter
 * @see EmulatorTickTask
 */
public final class EmulatorStepCounter implements SensorEventListener,
		StepCounter {

	private String activity = "idle";
	/**
	 * Package-private so EmulatorTickTask can advance the stage counter, step count and interval
	 * directly.
	 */
	int emulatorStep = 0;
	Handler handler = new Handler();
	long stepInterval = 350000000;  //about 3steps/1sec
	int stepCount = 0;
	Runnable tickRunnable = new EmulatorTickTask(this);
	boolean enabled = true;
	
	/**
	 * Constructor
	 */
	public EmulatorStepCounter() {
		handler.postDelayed(tickRunnable, 5000);
	}
	
	final void setActivity(String activity) {
		if (!this.activity.equals(activity)) {
			this.activity = activity;
		}
	}

	@Override
	public final synchronized int takeStepCount() {
		// Shares this object's lock with the tick task's increment, so no tick is lost between the
		// read and the reset.
		int r = stepCount;
		stepCount = 0;
		return r;
	}

	@Override
	public final void setSensitivity(String sensitivity) {
		//emulator -> no sensitivity
	}

	@Override
	public final String currentActivity() {
		return activity;
	}

	@Override
	public final void enable() {
		this.enabled = true;
	}

	@Override
	public final void disable() {
		this.enabled = false;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		//emulator -> no-op
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		//emulator -> no-op
	}

}
