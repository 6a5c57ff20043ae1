/*
 * Robolectric tests for StepDetectorService and AccelerometerStepDetector. setUp adds an
 * accelerometer to the shadow sensor manager and registers a receiver; the receiver adds up the
 * service's reported step counts into steps and records each reported activity in activities,
 * which the tests assert on. walk feeds synthetic samples straight into a listener, start creates
 * the service and delivers a START command, and waitForReports polls the main looper, because the
 * broadcasts reach the receiver only when that looper runs.
 */
package com.ixlalor.quantiscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepDetectionTest {

	/**
	 * The service's actions are named as this prefix plus the action, for example PREFIX +
	 * "START".
	 */
	static final String PREFIX = "com.ixlalor.quantiscounter.StepDetectorService.";

	Application app;
	ShadowSensorManager sensors;
	Sensor accelerometer;
	int steps;
	List<String> activities = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		IntentFilter filter = new IntentFilter(PREFIX + "STEPS_DETECTED");
		filter.addAction(PREFIX + "STEPING_ACTIVITY_CHANGED");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a step count adds 0, so activity-only reports leave the
				// total unchanged.
				steps += intent.getIntExtra("EXTRA_STEP_COUNT", 0);
				if (intent.hasExtra("EXTRA_STEPING_ACTIVITY")) {
					activities.add(intent.getStringExtra("EXTRA_STEPING_ACTIVITY"));
				}
			}
		}, filter);
	}

	/**
	 * Feeds count samples, alternating rest (96) and a push (144) in squared magnitude, every
	 * periodMs, so a peak comes every 2 * periodMs.
	 */
	public static void walk(SensorEventListener listener, Sensor sensor, int count, long periodMs) {
		for (int k = 0; k < count; k++) {
			// Even samples have a squared magnitude of 96 (z = √96) and odd ones 144 (z = 12), so
			// each push rises 48 above rest.
			float z = k % 2 == 0 ? (float) Math.sqrt(96) : 12;
			// Timestamps are in nanoseconds: sample k with a 250 ms period is at k × 250,000,000.
			listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { 0, 0, z }).setTimestamp(k * periodMs * 1000000L).build());
		}
	}

	ServiceController<StepDetectorService> start() {
		Intent intent = new Intent(PREFIX + "START");
		ServiceController<StepDetectorService> controller = Robolectric.buildService(StepDetectorService.class, intent).create();
		// Delivers the START intent given to buildService, as the system would after create.
		controller.startCommand(0, 1);
		return controller;
	}

	/** Waits for the service's sampling timer to report, up to five seconds. */
	void waitForReports(int minSteps) throws InterruptedException {
		// Up to 100 rounds of 50 ms, five seconds in all. It stops early once at least minSteps
		// steps and one activity have arrived. Sleeping lets the service's timer run, and idling
		// the main looper delivers its broadcasts.
		for (int i = 0; i < 100 && (steps < minSteps || activities.isEmpty()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void countsStepsFromAccelerometerAndReportsActivity() throws Exception {
		StepDetectorService service = start().get();
		// Samples are fed to stepCounter directly, so this first confirms that starting the
		// service registered it for the accelerometer.
		assertTrue(sensors.hasListener((SensorEventListener) service.stepCounter, accelerometer));

		// a peak every 500 ms: 9 peaks in 20 samples
		walk((SensorEventListener) service.stepCounter, accelerometer, 20, 250);
		waitForReports(9);

		assertEquals(9, steps);
		assertEquals("walking", activities.get(0));
		service.onDestroy();
	}

	@Test
	public void stopDisablesCountingPersistentlyAndGoToSleepStopsService() throws Exception {
		ServiceController<StepDetectorService> controller = start();
		StepDetectorService service = controller.get();
		// STOP must persist. The flag is read with a default of true, so a missing key also fails
		// the check.
		service.onStartCommand(new Intent(PREFIX + "STOP"), 0, 2);
		assertFalse(app.getSharedPreferences("stepDetector", 0).getBoolean("isEnabled", true));

		walk((SensorEventListener) service.stepCounter, accelerometer, 20, 250);
		// Waits a second and idles the looper, so any report the timer would send has been
		// delivered before checking that none came.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, steps);
		// A count of zero shows the detector itself counted nothing, not just that no report was
		// sent.
		assertEquals(0, service.stepCounter.takeStepCount());

		service.onStartCommand(new Intent(PREFIX + "GO_TO_SLEEP"), 0, 3);
		// GO_TO_SLEEP has to end in the service stopping itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();

		// a new service comes up disabled
		StepDetectorService again = Robolectric.buildService(StepDetectorService.class).create().get();
		assertFalse(again.enabled);
		again.onDestroy();
	}

	@Test
	public void sensitivitySettingDecidesWhichPushesCount() {
		// a push of 48 passes standard (40) but not leastSensitive (70)
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefSensitivity", "leastSensitive").commit();
		StepDetectorService service = start().get();
		walk((SensorEventListener) service.stepCounter, accelerometer, 20, 250);
		assertEquals(0, service.stepCounter.takeStepCount());
		service.onDestroy();
	}

	@Test
	public void peaksCloserThanMinimumStepIntervalAreNotCounted() {
		AccelerometerStepDetector detector = new AccelerometerStepDetector();
		detector.setSensitivity("standard");
		// peaks 200 ms apart (under the 333 ms minimum): only every second one, 400 ms after the last step, counts
		walk(detector, accelerometer, 20, 100);
		// The detector is used without a service, so its count is read directly and no broadcast
		// or looper is involved.
		assertEquals(4, detector.takeStepCount());
		// disabled: nothing is counted
		detector.disable();
		walk(detector, accelerometer, 20, 250);
		assertEquals(0, detector.takeStepCount());
	}
}
