package com.ixlalor.quantiscounter;

import android.app.Application;
import android.os.Build;

/**
 * Application singleton, allows access to the StepCounter throughout the app
 * @see StepCounter
 */
public class StepCounterApplication extends Application {

	AccelerometerStepDetector accelerometerDetector = null;
	/**
	 * Lazy and synchronized, so concurrent callers share one instance. It lives as long as the
	 * process.
	 */
	private synchronized AccelerometerStepDetector getAccelerometerDetector() {
		if (accelerometerDetector == null) {
			accelerometerDetector = new AccelerometerStepDetector();
		} 
		return accelerometerDetector;
	}
	EmulatorStepCounter emulatorDetector = null;
	private synchronized EmulatorStepCounter getEmulatorDetector() {
		if (emulatorDetector == null) {
			emulatorDetector = new EmulatorStepCounter();
		}
		return emulatorDetector;
	}

	boolean isEmulator;

	/**
	 * Constructor
	 */
	public StepCounterApplication() {
		// Only products named "google_sdk" or "sdk" count as emulators. Any other device gets the
		// accelerometer detector.
		isEmulator = "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}
	
	/**
	 * Returns the active step detector class per the current deployment context
	 * @return step detector
	 */
	public final StepCounter getStepCounter() {
		// isEmulator is fixed at construction, so every call returns the same detector.
		StepCounter detector = null;
		
		//Whenever running on an emulator override the device accelerometer
		//and make use of the emulator step counter
		if (isEmulator) {
			detector = getEmulatorDetector();
		} else {
			detector = getAccelerometerDetector();
		}
		
		return detector;
	}
}
