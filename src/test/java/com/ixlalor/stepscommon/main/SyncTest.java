/*
 * Robolectric tests of the background sync that AutoExecTask runs against a Cloud test server,
 * which is stopped after each test. With AsyncTasks run inline, a sync finishes on the calling
 * thread, except for work posted to the main looper, which sync() then runs. The autoexec
 * preferences keep each task's last run as last.<TaskName> in seconds, beside the executing lock;
 * tests edit these entries to make a task due, not due or locked.
 */
package com.ixlalor.stepscommon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.stepscommon.Cloud;
import com.ixlalor.stepscommon.Services;
import com.ixlalor.stepscommon.settings.SettingsStore;
import com.ixlalor.stepscommon.steps.CheersListActivity;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	Application app = RuntimeEnvironment.getApplication();
	Cloud cloud = new Cloud(app);
	SharedPreferences autoexec = app.getSharedPreferences("autoexec", 0);
	ActivityController<StartActivity> start;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start = Robolectric.buildActivity(StartActivity.class).setup();
	}

	@After
	public void stop() {
		cloud.server.stop();
	}

	/** The sync as StartActivity's timer starts it; the lock is released when it finishes. */
	static void sync(Context context) {
		new AutoExecTask(context).run();
		// Completion is posted to the main looper; without idling, the lock release and later
		// results would not be written yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void syncUploadsPendingStepsAndRunsEachTaskOnlyWhenDue() throws Exception {
		StepsModel steps = new StepsModel(app);
		int hour = (int) TimeUtils.getNowHours();
		// Two pending hours, 700 + 300, match the total of 1000 that the leaderboard must report
		// after the upload.
		steps.pendingHourlySteps.putValue(hour, 700);
		steps.pendingHourlySteps.putValue(hour - 1, 300);
		steps.setTotalSteps(1000);
		sync(app);
		assertTrue(steps.pendingHourlySteps.getAllValues().isEmpty());
		assertEquals(1000, cloud.as("me@example.com", "GET", "/leaderboards", null).body.getJSONArray("totalsteps").getJSONObject(0).getInt("steps"));
		assertNotNull(new SettingsStore(app).getString("firstSeen"));
		// The same sync also stored the leaderboards locally and recorded firstSeen.
		assertEquals(2, new StepsModel(app).leaderboardStore.count());

		// just ran: the upload waits for its delay
		steps.pendingHourlySteps.putValue(hour, 50);
		sync(app);
		// Because the upload ran just before, the new 50 stays pending.
		assertEquals(50, steps.pendingHourlySteps.getValue(hour));
		// Moving the last upload 900 seconds back makes it due, so the test needs its delay to be
		// at most 900 s; the total then becomes 1000 + 50 = 1050.
		autoexec.edit().putInt("last.HourlyStepsTask", autoexec.getInt("last.HourlyStepsTask", 0) - 900).commit();
		sync(app);
		assertTrue(steps.pendingHourlySteps.getAllValues().isEmpty());
		assertEquals(1050, cloud.as("me@example.com", "GET", "/leaderboards", null).body.getJSONArray("totalsteps").getJSONObject(0).getInt("steps"));
	}

	@Test
	public void anExpiredSessionNotifiesAndTheNotificationOpensSettings() throws Exception {
		cloud.join("ann@example.com");
		cloud.as("ann@example.com", "POST", "/friend/invite", "{\"recipient\":\"u1\"}");
		// The first sync fetches the invite and posts its notification.
		sync(app);
		cloud.server.expire("me@example.com");
		// Removing the entry makes the profile check due at once.
		autoexec.edit().remove("last.ProfileCheckTask").commit();
		sync(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification expired = shadowOf(notifications).getNotification(1968);
		// The saved intent of the notification's PendingIntent is what a tap would deliver.
		start.pause().newIntent(shadowOf(expired.contentIntent).getSavedIntent()).resume();
		assertEquals("tagSettings", start.get().getTabHost().getCurrentTabTag());
		// the older friend request notification still opens Friends
		start.pause().newIntent(shadowOf(shadowOf(notifications).getNotification(1965).contentIntent).getSavedIntent()).resume();
		assertEquals("tagFriends", start.get().getTabHost().getCurrentTabTag());
	}

	@Test
	public void aPushedCheerAppearsInTheCheersList() throws Exception {
		String ann = cloud.join("ann@example.com");
		cloud.befriend("ann@example.com", ann, "me@example.com", "u1");
		sync(app);
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
		cloud.as("ann@example.com", "POST", "/messages/send", "{\"recipient\":\"u1\",\"category\":\"cheer\",\"image\":\"" + png + "\"}");

		// Simulates a push arriving with the cheer message.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "cheer"));
		Services services = new Services().deliver();
		ListView cheers = Robolectric.buildActivity(CheersListActivity.class).setup().get().getListView();
		assertEquals(1, cheers.getAdapter().getCount());
		TextView from = (TextView) cheers.getAdapter().getView(0, null, cheers).findViewById(android.R.id.title);
		assertEquals("From ann", from.getText().toString());
		services.stop();
	}

	@Test
	public void aStartedSyncLocksOthersOutForSixtySeconds() {
		int now = (int) (TimeUtils.getNowMillis() / 1000);
		// executing holds a start time in seconds; a start 59 s ago still locks, so the run must
		// leave the task's last run untouched.
		autoexec.edit().putInt("executing", now - 59).putInt("last.LoadFriendsTask", 0).commit();
		new AutoExecTask(app).run();
		assertEquals(0, autoexec.getInt("last.LoadFriendsTask", 0));
		// At exactly 60 s the lock has lapsed, so the run goes ahead.
		autoexec.edit().putInt("executing", now - 60).commit();
		new AutoExecTask(app).run();
		assertTrue(autoexec.getInt("last.LoadFriendsTask", 0) >= now);
		// locked until the batch has finished
		assertTrue(autoexec.getInt("executing", 0) >= now);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling runs the posted completion, which sets executing back to 0.
		assertEquals(0, autoexec.getInt("executing", -1));
	}

	@Test
	public void failuresDoubleATasksDelayUntilItSucceeds() {
		AutoExecTask.loggedIn = false;
		LeaderboardsTask leaderboards = new LeaderboardsTask(app);
		// A task with no failures waits 3600 s; each failed run doubles this, to 7200 and then
		// 14400.
		assertEquals(3600, leaderboards.getDelay());
		cloud.server.stop();
		// Clearing the preferences makes every task due, and with the server stopped each attempt
		// fails.
		autoexec.edit().clear().commit();
		sync(app);
		assertEquals(7200, leaderboards.getDelay());
		// Zeroing the last run makes the task due again, so it fails a second time.
		autoexec.edit().putInt("last.LeaderboardsTask", 0).commit();
		sync(app);
		assertEquals(14400, leaderboards.getDelay());
	}
}
