/*
 * Tests awards end to end, from counted steps to grants and notifications, and then the screens
 * that show them. Step counts enter through the same broadcast a step detector sends, and the
 * steps service takes them in. The tracker grants an award only once and sends a notification for
 * it. The second test goes through the awards list, the details screen, the share intent, and a
 * notification that leads back to the awards tab.
 */
package com.ixlalor.stepscommon.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.service.StepsService;
import com.ixlalor.stepscommon.utils.JsonRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

	Application app = RuntimeEnvironment.getApplication();

	@After
	public void restore() {
		TimeZone.setDefault(AwardRulesTest.ZONE);
	}

	static void detect(Context context, int steps) {
		// The action and extra name are those the steps service listens for; the count is
		// delivered as one batch.
		context.sendBroadcast(new Intent("com.ixlalor.quantiscounter.StepDetectorService.STEPS_DETECTED").putExtra("EXTRA_STEP_COUNT", steps));
		// Lets the receiver run now, so the steps are stored before the following checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<JsonRecord> earned(String awardId) {
		List<JsonRecord> found = new java.util.ArrayList<JsonRecord>();
		for (JsonRecord userAward : new UserAwardModel(app).getAllUserAwards()) {
			if (userAward.getString("awardId", "").equals(awardId)) {
				found.add(userAward);
			}
		}
		return found;
	}

	@Test
	public void countedStepsGrantAwardsOnceAndNotify() {
		// Set to 14:00 so that the hour before now, used below, is still part of today.
		AwardRulesTest.clock(Calendar.WEDNESDAY, 14);
		// Creating the service registers the receiver that the broadcast in detect reaches.
		Robolectric.buildService(StepsService.class).create();
		detect(app, 4567);
		// 4567 of 10,000 steps gives 45.
		assertEquals(45, new AwardModel(app).getAward("doctorsorders").getInt("progress", -2));
		assertEquals(1, earned("first1000").size());
		assertTrue(earned("doctorsorders").isEmpty());

		// Adds 5433 steps in the hour before, bringing the day to exactly 10,000.
		new com.ixlalor.stepscommon.utils.StepsModel(app).hourlyWalkStore.putValue((int) com.ixlalor.stepscommon.utils.TimeUtils.getNowHours() - 1, 5433);
		new AchievementsTracker(app).assignAwards();
		// A second run must not grant the same award again, which the count of one then checks.
		new AchievementsTracker(app).assignAwards();
		assertEquals(1, earned("doctorsorders").size());
		// After the grant the progress goes back to -1.
		assertEquals(-1, new AwardModel(app).getAward("doctorsorders").getInt("progress", -2));
		// The notification is looked up by the award id as its tag and the id 1966.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("doctorsorders", 1966);
		assertEquals("Doctor's Orders", shadowOf(notification).getContentText());
	}

	@Test
	public void awardsTabListsAwardsAndOpensEarnedOnesDetailsAndShare() {
		// The start activity is built first, because the notification intent at the end is handed
		// to it.
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		JsonRecord doctor = new AwardModel(app).getAward("doctorsorders");
		doctor.putInt("progress", 45);
		new AwardModel(app).awardStore.putObject(doctor);
		JsonRecord won = new JsonRecord("{\"awardId\":\"first1000\",\"awarded\":\"2026-03-01T10:00:00Z\"}");
		// assignId stores the user award and gives it an id, which the details intent must carry
		// later.
		new UserAwardModel(app).assignId(won);

		AchievementsActivity awards = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
		ListView list = awards.getListView();
		int first1000 = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			JsonRecord award = (JsonRecord) list.getAdapter().getItem(i);
			String summary = ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.summary)).getText().toString();
			if (award.getString("id", "").equals("doctorsorders")) {
				// The summary ends with the progress that was saved through another model above.
				assertTrue(summary, summary.endsWith("Progress: 45%"));
			} else if (award.getString("id", "").equals("first1000")) {
				first1000 = i;
				assertTrue(summary, summary.contains("Last received: "));
			}
		}
		// One row for each of the seventeen shipped awards.
		assertEquals(17, list.getAdapter().getCount());
		shadowOf(list).performItemClick(first1000);
		// A click on the earned award opens its details, with the user award's id as an extra.
		Intent details = shadowOf(awards).getNextStartedActivity();
		assertEquals(won.getString("id", ""), details.getStringExtra("userAwardId"));

		AwardDetailsActivity detail = Robolectric.buildActivity(AwardDetailsActivity.class, details).setup().get();
		assertEquals("First 1000", detail.getTitle().toString());
		assertEquals("Walk your first 1,000 steps.", ((TextView) detail.findViewById(R.id.textBrief)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.textDetails)).getText().toString().startsWith("Last received: 3/1/26"));
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageIcon)).getDrawable()).getBitmap());
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		// Item 0 of the menu is share; its chooser wraps the actual intent, which is pulled out
		// through EXTRA_INTENT.
		detail.onOptionsItemSelected(menu.getItem(0));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I earned an award: First 1000!"));
		// an id the store does not hold closes the screen
		assertTrue(Robolectric.buildActivity(AwardDetailsActivity.class, new Intent(app, AwardDetailsActivity.class).putExtra("userAwardId", "gone")).create().get().isFinishing());

		// the award notification's intent opens the Awards tab
		new com.ixlalor.stepscommon.utils.AwardsNotifier(app).notifyAward(won);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("first1000", 1966);
		// The activity is paused first, since an activity that is already running gets new intents
		// only while paused.
		start.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
		assertEquals("tagAchievements", start.get().getTabHost().getCurrentTabTag());
	}
}
