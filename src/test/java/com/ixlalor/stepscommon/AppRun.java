/*
 * A Robolectric runner that brings up the app and dumps a single tab instead of asserting
 * anything. run creates the stub Cloud and adds an accelerometer, starts StartActivity from a
 * launcher intent, and starts tab activities from the TabHost's tab intents. It feeds a simulated
 * walk through StepDetectionTest.walk while Services delivers started services during the waits.
 * Finally it prints the visible texts, renders the decor view to a PNG, and stops the services and
 * the cloud's server.
 */
package com.ixlalor.stepscommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlalor.quantiscounter.StepCounterApplication;
import com.ixlalor.quantiscounter.StepDetectionTest;
import com.ixlalor.stepscommon.main.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as the system would and shows one tab: the stub cloud on 127.0.0.1 with
 * serverUrl pointing at it and me@example.com signed in, StartActivity from the launcher intent,
 * the Steps tab's activity and then the chosen tab's from their TabSpec intents, every started
 * service run with its intent, a short walk for the step detector, and the sync after the 5 s
 * timer. It prints the screen's texts and writes target/TAB.png. Not a test: run it with mvn -q test -Dtest=AppRun -Dtab=steps
 * (steps, awards, friends, ranks or settings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

	/**
	 * The order matches the TabHost's tab indexes, so a name's position here is the tab index
	 * passed to startTab.
	 */
	static final List<String> TABS = Arrays.asList("steps", "awards", "friends", "ranks", "settings");

	/**
	 * A depth-first walk that returns at any view that is not VISIBLE, so the children of hidden
	 * groups are skipped as well. Each non-empty TextView, buttons included, adds its text on a
	 * line of its own.
	 */
	static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Runs for the given wall-clock time in 100 ms sleeps, calling services.deliver after each
	 * one, so delivery keeps pace while timers on other threads fire.
	 */
	static void idle(Services services, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			services.deliver();
		}
	}

	/**
	 * Selects the tab, reads the content intent that its TabSpec holds through the shadow, loads
	 * the activity class the intent names, and takes it through setup, which creates, starts and
	 * resumes it.
	 */
	static ActivityController<? extends Activity> startTab(TabHost host, int index) throws Exception {
		host.setCurrentTab(index);
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host).getCurrentTabSpec())).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(content.getComponent().getClassName());
		return Robolectric.buildActivity(screen, content).setup();
	}

	@Test
	public void run() throws Exception {
		// The tab system property picks the screen and defaults to steps.
		String tab = System.getProperty("tab", "steps");
		Application app = RuntimeEnvironment.getApplication();
		Cloud cloud = new Cloud(app);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		Services services = new Services();

		StartActivity start = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class)).setup().get();
		// As the TabHost does: the Steps tab's activity first (it starts StepsService), paused
		// when the chosen tab's activity is shown.
		TabHost host = start.getTabHost();
		ActivityController<? extends Activity> shown = startTab(host, 0);
		// The Steps tab always starts first. For any other tab it is paused before the chosen tab
		// starts, as a tab switch would do.
		if (TABS.indexOf(tab) != 0) {
			shown.pause();
			shown = startTab(host, TABS.indexOf(tab));
		}
		Activity activity = shown.get();
		services.deliver();

		// 200 samples at 250 ms are 50 s of simulated walking with a push every 500 ms, fed
		// straight to the application's step counter.
		StepDetectionTest.walk((SensorEventListener) ((StepCounterApplication) app).getStepCounter(), accelerometer, 200, 250);
		// Seven seconds outlasts the 5 s sync timer, so the sync has run before the screen is
		// read.
		idle(services, 7000);

		View window = activity.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("== " + tab + " ==\n");
		texts(window, out);
		System.out.print(out);

		// Measured and laid out at exactly 720 × 1280 pixels, which is the 360 × 640 dp screen of
		// the Config at xhdpi's factor of 2. It is drawn into a bitmap of the same size.
		window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Written under the target directory, relative to the working directory.
		File png = new File("target", tab + ".png");
		FileOutputStream file = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		System.out.println("screen written to " + png.getAbsolutePath());
		services.stop();
		cloud.server.stop();
	}
}
