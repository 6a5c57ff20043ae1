/*
 * Robolectric tests of the tabbed start screen: what a launch shows, which tab a notification
 * intent opens, and how account linking, the rater and the duplicate-app warning behave. launch()
 * brings StartActivity up to resumed with a launcher intent, and dialogTitle() reads the newest
 * alert dialog, so tests reset the recorded dialogs between launches. State is seeded in shared
 * preferences and in StartActivity's static statsModel and achievementsStore, then asserted on.
 */
package com.ixlalor.stepscommon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;
import com.ixlalor.api.ApiSession;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.JsonRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used only for link(), which makes the user link an account before or while StartActivity
	 * runs.
	 */
	ApiSession session = new ApiSession(app, "", "com.ixlalor.steps", "");

	/**
	 * Starts StartActivity as the home screen would and drives it to visible, so any dialog shown
	 * on launch already exists when this returns.
	 */
	ActivityController<StartActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
		return Robolectric.buildActivity(StartActivity.class, launcher).setup();
	}

	static String tabTag(StartActivity activity) {
		return activity.getTabHost().getCurrentTabTag();
	}

	static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null result means no dialog has been shown since the last reset, which the assertNull
		// checks rely on.
		return dialog == null ? null : ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString();
	}

	@Test
	public void launcherShowsFiveTabsAdWelcomeAndNotificationsPickTheirTab() {
		ActivityController<StartActivity> controller = launch();
		StartActivity activity = controller.get();
		ShadowTabHost host = shadowOf(activity.getTabHost());
		String[] tags = { "tagSteps", "tagAchievements", "tagFriends", "tagRanks", "tagSettings" };
		String[] labels = { "Steps", "Awards", "Friends", "Ranks", "Settings" };
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
			ShadowTabHost.ShadowTabSpec shadow = Shadow.extract(spec);
			assertEquals(labels[i], shadow.getIndicatorLabel());
			assertNotNull(shadow.getIndicatorIcon());
		}
		assertEquals("com.ixlalor.stepscommon.steps.StepsActivity", ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag("tagSteps"))).getContentAsIntent().getComponent().getClassName());
		assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoaded());
		assertEquals("Welcome", dialogTitle());

		// Each id is sent as the notification extra and must open the tab at the same index in
		// opened; for example, 1968 gives tagSettings.
		int[] ids = { 1965, 1968, 7 };
		String[] opened = { "tagFriends", "tagSettings", "tagSteps" };
		for (int i = 0; i < ids.length; i++) {
			// Pausing, delivering a new intent and resuming is what a notification tap does to an
			// activity that is already running.
			controller.pause().newIntent(new Intent(app, StartActivity.class)
					.putExtra("com.ixlalor.stepscommon.utils.EXTRA_FROM_NOTIFICATION", ids[i])).resume();
			assertEquals(opened[i], tabTag(activity));
		}
		// Award notifications use their own extra, a string rather than an int; this one must lead
		// to the achievements tab.
		controller.pause().newIntent(new Intent(app, StartActivity.class)
				.putExtra("com.ixlalor.stepscommon.utils.EXTRA_FROM_AWARD_NOTIFICATION", "ua1")).resume();
		assertEquals("tagAchievements", tabTag(activity));
	}

	@Test
	public void termsShowOnceAfterLinkingAndWelcomeNoMore() {
		session.link("me@example.com");
		launch();
		assertEquals("Terms of use", dialogTitle());
		ShadowAlertDialog.reset();
		launch();
		// Null proves that the terms show once and that a linked account gets no Welcome.
		assertNull(dialogTitle());
	}

	@Test
	public void linkingAnotherAccountResetsTheUsersData() {
		session.link("me@example.com");
		ActivityController<StartActivity> controller = launch();
		// Seeds every user-owned store (total and trip steps, an hourly walk value, a pending
		// upload and one award) so a reset shows in each.
		StartActivity.statsModel.setTotalSteps(500);
		StartActivity.statsModel.addTripSteps(20);
		StartActivity.statsModel.hourlyWalkStore.putValue(400000, 30);
		StartActivity.statsModel.pendingHourlySteps.putValue(400000, 30);
		JsonRecord award = new JsonRecord("{\"awardId\":\"first1000\"}");
		StartActivity.achievementsStore.assignId(award);

		// the same account again keeps everything
		session.link("me@example.com");
		// Linking takes effect through work posted to the main looper; idling runs it before the
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(500, StartActivity.statsModel.getTotalSteps());

		// A different account must wipe all the seeded data and store the new name.
		session.link("other@example.com");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, StartActivity.statsModel.getTotalSteps());
		assertEquals(0, StartActivity.statsModel.getTripSteps());
		assertEquals(0, StartActivity.statsModel.getWalkStepsAtHour(400000));
		assertTrue(StartActivity.statsModel.pendingHourlySteps.getAllValues().isEmpty());
		assertTrue(StartActivity.achievementsStore.getAllUserAwards().isEmpty());
		assertEquals("other@example.com", app.getSharedPreferences("account", 0).getString("name", null));
		controller.pause();
	}

	@Test
	public void raterAsksAfterThirtyLaunchesAndSevenDaysThenThirtyMore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		// 8 × 24 × 3600 × 1000 = 691,200,000 ms; the L suffix makes the last multiplication use
		// long arithmetic.
		long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		// The total launches and the launches since the last dialog both start at 28, eight days
		// after the first launch, so the second launch below reaches thirty.
		app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", eightDaysAgo)
				.putLong("launch_count", 28).putLong("launch_count_lastdialog", 28).commit();
		session.link("me@example.com");
		app.getSharedPreferences("terms", 0).edit().putBoolean("isShown", true).commit();

		launch();
		assertNull(dialogTitle()); // launch 29
		launch();
		assertEquals("Rate the app", dialogTitle()); // launch 30, 8 days after the first
		// Showing the rater zeroes the count of launches since the last dialog.
		assertEquals(0, app.getSharedPreferences("apprater", 0).getLong("launch_count_lastdialog", -1));
		ShadowAlertDialog.reset();
		// Moves the last-dialog date back eight days and sets its count back to 28, so the same
		// pair of launches must again show nothing and then the rater.
		app.getSharedPreferences("apprater", 0).edit().putLong("date_lastdialog", eightDaysAgo)
				.putLong("launch_count_lastdialog", 28).commit();
		launch();
		assertNull(dialogTitle()); // 29 since the dialog
		launch();
		assertEquals("Rate the app", dialogTitle());
	}

	@Test
	public void duplicateAppsAreWarnedOnEveryThirdResume() {
		for (String name : new String[] { "com.ixlalor.steps.main", "com.ixlalor.stepspro.main" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		session.link("me@example.com");
		app.getSharedPreferences("terms", 0).edit().putBoolean("isShown", true).commit();
		ActivityController<StartActivity> controller = launch();
		assertEquals("Two pedometers", dialogTitle());
		// Resumes are counted with the launch as 1; the warning must show on 1 and 4 but not on 2
		// or 3.
		for (int resume = 2; resume <= 4; resume++) {
			ShadowAlertDialog.reset();
			controller.pause().resume();
			assertEquals(resume == 4, "Two pedometers".equals(dialogTitle()));
		}
		assertEquals(4, app.getSharedPreferences("app", 0).getInt("dupWarnCount", 0));
	}
}
