/*
 * Robolectric tests that settings changes reach the rest of the app: sensitivity and the counter
 * switch reach the step detector and the steps screen, and linking or unlinking reaches the stored
 * account name and the friends cache. Preferences are tapped through click(), which calls their
 * listeners directly. services.deliver() runs after each action whose results the asserts read,
 * and the Services instance is stopped after every test.
 */
package com.ixlalor.stepscommon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.quantiscounter.StepCounterApplication;
import com.ixlalor.quantiscounter.StepDetectionTest;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.Services;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.steps.StepsActivity;
import com.ixlalor.stepscommon.utils.JsonRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	Services services = new Services();

	@After
	public void stop() {
		services.stop();
	}

	/**
	 * Acts like a tap: a checkbox with a change listener is offered the toggled value and keeps it
	 * only when the listener accepts; any other preference must have a click listener, which is
	 * then called.
	 */
	static void click(Preference preference) {
		if (preference.getOnPreferenceChangeListener() != null && preference instanceof CheckBoxPreference) {
			boolean checked = !((CheckBoxPreference) preference).isChecked();
			if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, checked)) {
				((CheckBoxPreference) preference).setChecked(checked);
			}
		} else {
			preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		}
	}

	@Test
	public void sensitivityAndCountingReachTheDetectorAndTheStepsScreen() throws Exception {
		// Adds a fake accelerometer, the sensor whose readings the walks simulate.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		Robolectric.buildActivity(StartActivity.class).setup();
		Robolectric.buildActivity(StepsActivity.class).setup();
		services.deliver();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The application's step counter is also the sensor listener, so the walks feed readings
		// to it directly.
		SensorEventListener detector = (SensorEventListener) ((StepCounterApplication) app).getStepCounter();

		// a push of 48 passes mostSensitive (10) but not leastSensitive (70)
		ListPreference sensitivity = (ListPreference) settings.findPreference("prefSensitivity");
		sensitivity.setValue("leastSensitive");
		StepDetectionTest.walk(detector, accelerometer, 20, 250);
		assertEquals(0, ((StepCounterApplication) app).getStepCounter().takeStepCount());
		sensitivity.setValue("mostSensitive");
		StepDetectionTest.walk(detector, accelerometer, 20, 250);
		assertEquals(9, ((StepCounterApplication) app).getStepCounter().takeStepCount());

		// counterOn starts checked, so this tap turns counting off.
		click(settings.findPreference("counterOn"));
		services.deliver();
		StepsActivity steps = Robolectric.buildActivity(StepsActivity.class).setup().get();
		services.deliver();
		assertEquals("Paused", ((TextView) steps.findViewById(R.id.textDailyCount)).getText().toString());
		StepDetectionTest.walk(detector, accelerometer, 20, 250);
		// Gives the detector's timer time to report any steps before the total is checked; with
		// counting off, the total must stay 0.
		Thread.sleep(1000);
		services.deliver();
		assertEquals(0, StartActivity.statsModel.getTotalSteps());
	}

	@Test
	public void linkingRunsHandleLinkingAndUnlinkingClearsTheFriends() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals("Welcome", ((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getTitle().toString());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no account linked, tapping the account preference asks for a name in a dialog whose
		// view is an EditText.
		click(settings.findPreference("account"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ShadowAlertDialog) Shadow.extract(ask)).getView()).setText("me@example.com");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The link completes through the main looper; idling lets the name reach the preferences
		// and the summary.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("me@example.com", app.getSharedPreferences("account", 0).getString("name", null));
		assertEquals("me@example.com", settings.findPreference("account").getSummary().toString());

		ShadowAlertDialog.reset();
		app.getSharedPreferences("terms", 0).edit().putBoolean("isShown", true).commit();
		// With an account linked and the terms marked shown, a new start screen shows no dialog at
		// all.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Puts a friend in the cache so that unlinking has something to clear.
		StartActivity.friendsModel.friendsCache.putObject(new JsonRecord("{\"id\":\"u2\",\"nick\":\"ann\"}"));
		// With an account linked, the same preference unlinks it.
		click(settings.findPreference("account"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StartActivity.friendsModel.getFriends().isEmpty());
		assertEquals("Link account", settings.findPreference("account").getTitle().toString());
	}
}
