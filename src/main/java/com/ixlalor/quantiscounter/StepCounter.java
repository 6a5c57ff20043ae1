/*
 * Declares a step source: draining the counted steps, which resets them to zero, tuning
 * sensitivity by preference value, reporting the current activity label, and switching sensing on
 * or off.
 */
package com.ixlalor.quantiscounter;

/**
 * A source of counted steps and of the current activity ("idle", "walking" or "running").
 * Implementations also listen to the accelerometer as a SensorEventListener.
 * @see AccelerometerStepDetector
 * @see EmulatorStepCounter
 */
public interface StepCounter {

	/**
	 * Returns the steps counted since the last call and starts counting from zero again.
	 */
	int takeStepCount();

	/**
	 * Sets the sensitivity by its preference value: leastSensitive, lessSensitive, standard,
	 * moreSensitive or mostSensitive.
	 */
	void setSensitivity(String sensitivity);

	String currentActivity();

	void enable();

	void disable();
}
