/*
 * Turns accelerometer samples from onSensorChanged into a pending step count and an activity
 * state. Each sample's squared magnitude is compared with the last accepted value. A rise followed
 * by a fall past the sensitivity threshold marks a peak, and the peak counts as a step if the
 * minimum interval has passed since the last step. Every 20th sample, the window average and the
 * time since the last step set the state and that interval. A poller drains the count with
 * takeStepCount and reads the state through currentActivity.
 */
package com.ixlalor.quantiscounter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Step counter based on the accelerometer. A step is counted at each peak of the squared
 * acceleration magnitude, when the minimum step interval has passed since the previous step.
 * The average magnitude over every 20 samples classifies the activity as idle, walking or running.
 */
public final class AccelerometerStepDetector implements
		SensorEventListener, StepCounter {

	/**
	 * Starts far above any real squared magnitude, so the first sample gives a large negative
	 * change and cannot be taken as a peak.
	 */
	private float mostRecentValue = 100000;
	private long  mostRecentTime = 0;
	private boolean wasIncreasing = false;
	private float sum = 0;
	private int nSamples = 0;

	private long stepInterval = 0;
	
	private ActivityState state = ActivityState.IDLE;
	
	private int pendingStepCount = 0;
	
	private boolean enabled = true;
	
	/**
	 * Nanoseconds, like SensorEvent timestamps: 333333333 ns is one third of a second.
	 */
	private long minStepInterval = 333333333;  // about 3 steps / second



	/**
	 * Minimum change in squared magnitude for a sample to count; smaller changes are ignored and
	 * do not move mostRecentValue.
	 */
	private static float sensitivityAdjust;
	
	@Override
	public final synchronized int takeStepCount() {
		// Reading and zeroing under the same lock as the increment in onSensorChanged keeps a step
		// from being lost between the two.
		int r = pendingStepCount;
		pendingStepCount = 0;
		return r;
	}

	@Override
	public final void setSensitivity(String sensitivity) {
		if (sensitivity.equals("lessSensitive")) {
			sensitivityAdjust = 55f;
		} else if (sensitivity.equals("moreSensitive")) {
			sensitivityAdjust = 25f;
		} else if (sensitivity.equals("leastSensitive")) {
			sensitivityAdjust = 70f;
		} else if (sensitivity.equals("mostSensitive")) {
			sensitivityAdjust = 10f;
		} else {
			sensitivityAdjust = 40f;
		}
	}

	@Override
	public final String currentActivity() {
		String result = "idle";
		switch (state) {
		case WALKING:
			result = "walking";
			break;
		case RUNNING:
			result = "running";
			break;			
		}
		return result;
	}

	@Override
	public final void enable() {
		this.enabled = true;
	}

	@Override
	public final void disable() {
		this.enabled = false;
		pendingStepCount = 0;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		
		if (enabled) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			long timeStamp = event.timestamp;
	
			float value = x * x + y * y + z * z;
			float vD = value - mostRecentValue;

			if (timeStamp<this.mostRecentTime) {
				mostRecentTime = timeStamp;
			}

			sum += value;
			nSamples++;
					
			
			//each 20 samples are checked for activity classification
			if (nSamples % 20 == 0) {
				float avg = sum / 20.0f;
				sum = 0;
	
				long timeWindow = 3000000000l; // a step within the last 3 seconds
				boolean recentActivityFlag = (timeStamp - mostRecentTime) < timeWindow;
	
				boolean highIntensity = false;
				// At rest the squared magnitude is near 9.81 squared, about 96, so 300 means an
				// average magnitude above about 17.3 m/s².
				if (avg>300) {
					highIntensity = true;
					if (state!=ActivityState.RUNNING) {
						minStepInterval = 250000000; // about 4 steps / second
					}
				} else 	{
					if (state==ActivityState.RUNNING) {
						minStepInterval = 333333333; // about 3 steps / second
					}
				}
				
				ActivityState estState;
				if (recentActivityFlag) {
					if (highIntensity) {
						estState = ActivityState.RUNNING;
					} else {
						estState = ActivityState.WALKING;
					}
				} else {
					estState = ActivityState.IDLE;
				}
	
				if (estState!=this.state) {
					this.state = estState;
				}
			}
		
			
			// Example with threshold 40 and last value 100: a sample of 130 is ignored, then 145
			// gives a change of 45, counts as rising and becomes the new reference.
			if (!(Math.abs(vD) < sensitivityAdjust)) {
			    final boolean curIsIncreasing = vD > 0;
			    
			    if (wasIncreasing && !curIsIncreasing) {
					stepInterval = timeStamp - mostRecentTime;
	
					if (stepInterval > minStepInterval) {
						synchronized (this) { pendingStepCount++; }
						mostRecentTime = timeStamp; 
						if (state==ActivityState.IDLE) {
							state = ActivityState.WALKING;
						}
					}
			    }
			    
				wasIncreasing = curIsIncreasing;
				mostRecentValue = value;
			}
		}
		
	}
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}	
	
}
