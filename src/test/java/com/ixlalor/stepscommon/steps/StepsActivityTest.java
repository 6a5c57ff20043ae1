/*
 * Robolectric tests of the steps screen driven by simulated walking: counted steps, trip reset,
 * sharing, the rendered share picture and pausing the counter. Each test starts with a fake
 * accelerometer registered and the start and steps screens set up, and it calls services.deliver()
 * after actions whose effects the asserts read. walk() feeds readings straight into the
 * application's step counter and waits until the total in StartActivity.statsModel has grown by
 * 99, the count every test depends on.
 */
package com.ixlalor.stepscommon.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixlalor.quantiscounter.StepCounterApplication;
import com.ixlalor.quantiscounter.StepDetectionTest;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.Services;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.service.StepsService;
import com.ixlalor.stepscommon.utils.ChartPeriod;
import com.ixlalor.stepscommon.utils.StatsImageRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StepsActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Services services = new Services();
	ActivityController<StepsActivity> controller;
	StepsActivity activity;

	@Before
	public void start() throws Exception {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		Robolectric.buildActivity(StartActivity.class).setup();
		controller = Robolectric.buildActivity(StepsActivity.class, new Intent(app, StepsActivity.class)).setup();
		activity = controller.get();
		services.deliver();
	}

	@After
	public void stop() {
		services.stop();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Walks 99 steps and waits until the detector's sampling timer has reported them. */
	void walk() throws Exception {
		// The target is taken before walking, so each walk means 99 more than the current total.
		long counted = StartActivity.statsModel.getTotalSteps() + 99;
		StepDetectionTest.walk((SensorEventListener) ((StepCounterApplication) app).getStepCounter(), accelerometer, 200, 250);
		// Polls at most 100 times, 50 ms apart (about 5 s), and stops as soon as the total reaches
		// the target.
		for (int i = 0; i < 100 && StartActivity.statsModel.getTotalSteps() < counted; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void countedStepsShowOnTheStepsScreen() throws Exception {
		walk();
		// The daily count may carry an ellipsis while steps are still being counted; it is
		// stripped before comparing.
		assertEquals("99", text(R.id.textDailyCount).replace("\u2026", ""));
		assertEquals("99", text(R.id.textTripCount));
		assertEquals("99", text(R.id.allTimeStepsText));
		// With the body values in place before the settings change below, 99 steps come to 0.07 km
		// and 4 kcal.
		assertEquals("0.07 km", text(R.id.textDistance));
		assertEquals("4 kcal", text(R.id.textCalories));
		assertEquals(99, ((DailyChartView) activity.findViewById(R.id.chart)).walkSteps[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)]);
		assertTrue(((DailyChartView) activity.findViewById(R.id.chart)).formatLabel(23).startsWith("11PM-12AM: "));

		activity.findViewById(R.id.buttonPublish).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the publish dialog opens a share chooser, which wraps the text intent in
		// EXTRA_INTENT.
		shadowOf(choose).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Today I walked 99 steps, burnt 3 kcal and covered 0.07 km."));

		// New body values from the settings reach the open tab.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefHeight", "190").putString("prefWeight", "95").commit();
		// Pausing and resuming make the tab read the new height and weight (190 and 95), which
		// raise the figures to 0.08 km and 5 kcal.
		controller.pause().resume();
		services.deliver();
		assertEquals("0.08 km", text(R.id.textDistance));
		assertEquals("5 kcal", text(R.id.textCalories));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharedPictureShowsItsFooterBelowTheBars() {
		// Native graphics mode makes the bitmap hold real drawn pixels to inspect.
		Bitmap picture = new StatsImageRenderer(activity, ChartPeriod.TODAYS, new Date()).bitmap;
		// Without the footer the bottom 16 px hold only the first and last slot's labels, at the edges.
		int inked = 0;
		// Scans the bottom 16 rows between x = 100 and x = 499, 16 × 400 = 6,400 pixels, and
		// counts every pixel with non-zero alpha.
		for (int y = picture.getHeight() - 16; y < picture.getHeight(); y++) {
			for (int x = 100; x < 500; x++) {
				inked += Color.alpha(picture.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue(inked > 0);
	}

	@Test
	public void resetTripZeroesTheTripOnly() throws Exception {
		walk();
		activity.onButtonResetClicked(null);
		// Confirming the reset dialog clears the trip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		services.deliver();
		assertEquals("0", text(R.id.textTripCount));
		assertEquals(0, StartActivity.statsModel.getTripSteps());
		// Today's 99 steps remain, which proves that only the trip was zeroed.
		assertEquals(99, StartActivity.statsModel.getTodaySteps());
	}

	@Test
	public void counterOffShowsPausedAndCountsNothing() throws Exception {
		// The second walk's steps come while walking, so they show as still being counted.
		walk();
		walk();
		// The STOP action, prefixed with the package name, turns off the step service's counting.
		app.startService(new Intent(app, StepsService.class).setAction(app.getPackageName() + ".StepsService.STOP"));
		services.deliver();
		// Pausing and resuming let the screen pick up the stopped state.
		controller.pause().resume();
		services.deliver();
		assertEquals("Paused", text(R.id.textDailyCount));
		walk();
		// 198 is the first two walks of 99 each; the walk after stopping adds nothing.
		assertEquals(198, StartActivity.statsModel.getTotalSteps());
		assertEquals("Paused", text(R.id.textDailyCount));
	}
}
