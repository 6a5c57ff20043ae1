/*
 * Tests the rules that turn hourly step counts into award progress and grants, under a faked local
 * clock. clock moves the default time zone so that "now" falls on a chosen weekday and hour.
 * progressAt and walkDays clear the stored steps and awards, write step counts under hour keys,
 * and run the tracker once. The checks then read a percentage, or -1 when the rule does not apply
 * at that time, or look for a granted user award. The expected values follow from 0.72625 m per
 * step where an award is measured in distance.
 */
package com.ixlalor.stepscommon.achievements;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AwardRulesTest {

	/**
	 * Saved once when the class loads, so the After methods here and in AwardsTest can undo clock.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	Application app = RuntimeEnvironment.getApplication();
	StepsModel steps = new StepsModel(app);

	@After
	public void restore() {
		TimeZone.setDefault(ZONE);
	}

	/** Makes it that weekday and hour here: the default time zone is set that far from UTC. */
	static void clock(int dayOfWeek, int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// For example, if it is Tuesday 10:00 in UTC and Wednesday 16:00 is wanted, the offset is
		// (4 - 3) * 24 + 16 - 10 = 30 hours. An earlier weekday gives a negative offset, so the
		// result can be more than a day in either direction.
		int hours = (dayOfWeek - utc.get(Calendar.DAY_OF_WEEK)) * 24 + hour - utc.get(Calendar.HOUR_OF_DAY);
		// Sets the offset in milliseconds; every later date call in the app then sees the chosen
		// weekday and hour.
		TimeZone.setDefault(new SimpleTimeZone(hours * 3600000, "Test"));
	}

	/** Clears steps and awards, walks the steps at those local hours of today, runs the rules. */
	int progressAt(int dayOfWeek, int hour, String awardId, int[] hours, int walked) {
		clock(dayOfWeek, hour);
		// Clearing both stores keeps steps and grants from one call out of the next call's result.
		steps.hourlyWalkStore.clear();
		new UserAwardModel(app).reset();
		// Step keys are hour numbers, so the day index plus h is hour h of the local day.
		int today = TimeUtils.getDayIndex(new java.util.Date());
		for (int h : hours) {
			steps.hourlyWalkStore.putValue(today + h, walked);
		}
		new AchievementsTracker(app).assignAwards();
		// -2 means the award has no progress field at all, so the test can tell that case apart
		// from -1.
		return new AwardModel(app).getAward(awardId).getInt("progress", -2);
	}

	boolean granted(String awardId) {
		for (JsonRecord userAward : new UserAwardModel(app).getAllUserAwards()) {
			if (userAward.getString("awardId", "").equals(awardId)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void timeWindowAwardsCountOnlyTheirHours() {
		int wed = Calendar.WEDNESDAY, sat = Calendar.SATURDAY;
		// paperboy: 5,000 steps from 9 to 17 on weekdays
		assertEquals(52, progressAt(wed, 16, "paperboy", new int[] { 10 }, 2600));
		// Steps at 8 o'clock fall before the window, so the result stays 52.
		assertEquals(52, progressAt(wed, 16, "paperboy", new int[] { 10, 8 }, 2600));
		// At 17 the window is over, and on Saturday it does not count, so the test expects -1 in
		// both cases.
		assertEquals(-1, progressAt(wed, 17, "paperboy", new int[] { 10 }, 2600));
		assertEquals(-1, progressAt(sat, 16, "paperboy", new int[] { 10 }, 2600));
		// 2500 steps at 9 plus 2500 at 15 makes exactly 5000 inside the window, which must be
		// enough for the grant.
		progressAt(wed, 16, "paperboy", new int[] { 9, 15 }, 2500);
		assertEquals(true, granted("paperboy"));
		// earlybird: 2,000 steps from 5 to 7
		assertEquals(50, progressAt(wed, 6, "earlybird", new int[] { 5 }, 1000));
		assertEquals(-1, progressAt(wed, 7, "earlybird", new int[] { 5 }, 1000));
		assertEquals(-1, progressAt(wed, 4, "earlybird", new int[] { 3 }, 1000));
		// primetime: 2,500 steps from 20 to 22
		assertEquals(50, progressAt(wed, 21, "primetime", new int[] { 20 }, 1250));
		assertEquals(-1, progressAt(wed, 22, "primetime", new int[] { 20 }, 1250));
		progressAt(wed, 21, "primetime", new int[] { 20, 21 }, 1250);
		assertEquals(true, granted("primetime"));
		// sleepwalker: 5 km from 0 to 5 (a stride of 0.72625 m)
		assertEquals(50, progressAt(wed, 3, "sleepwalker", new int[] { 1 }, 3443));
		assertEquals(-1, progressAt(wed, 5, "sleepwalker", new int[] { 1 }, 3443));
		// strictlybusiness: 1,500 steps from 11 to 13 on weekdays
		assertEquals(50, progressAt(wed, 12, "strictlybusiness", new int[] { 11 }, 750));
		assertEquals(-1, progressAt(wed, 13, "strictlybusiness", new int[] { 11 }, 750));
		assertEquals(-1, progressAt(sat, 12, "strictlybusiness", new int[] { 11 }, 750));
	}

	/** Clears steps and awards, walks the steps at noon of the days from today (0, -1, ...). */
	void walkDays(int dayOfWeek, int[] days, int[] walked) {
		// Sets the clock to 20:00 so that noon of today is already in the past.
		clock(dayOfWeek, 20);
		steps.hourlyWalkStore.clear();
		new UserAwardModel(app).reset();
		for (int i = 0; i < days.length; i++) {
			// Hour 12 of each day: today's day index shifted by days[i], plus twelve hours.
			steps.hourlyWalkStore.putValue(TimeUtils.getDayIndex(TimeUtils.addDays(days[i])) + 12, walked[i]);
		}
		new AchievementsTracker(app).assignAwards();
	}

	int progress(String awardId) {
		return new AwardModel(app).getAward(awardId).getInt("progress", -2);
	}

	@Test
	public void weekendAndWeeklyAwardsAddTheRightDays() {
		int sat = Calendar.SATURDAY, sun = Calendar.SUNDAY, thu = Calendar.THURSDAY;
		// weekendgetaway: 10 km over Saturday and Sunday
		walkDays(sat, new int[] { 0, -1 }, new int[] { 6885, 9000 });
		// On Saturday only Saturday counts: 6885 steps times 0.72625 m is about 5000 m of 10 km,
		// giving 50, while Friday's 9000 steps are ignored.
		assertEquals(50, progress("weekendgetaway"));
		walkDays(sun, new int[] { 0, -1 }, new int[] { 6885, 6885 });
		assertEquals(true, granted("weekendgetaway"));
		walkDays(thu, new int[] { 0 }, new int[] { 20000 });
		// A Thursday is not in the weekend, so even 20000 steps give -1.
		assertEquals(-1, progress("weekendgetaway"));
		// marathonweek: 42.195 km from Monday to today
		walkDays(thu, new int[] { 0, -1, -2, -3, -4 }, new int[] { 5000, 5000, 5000, 5000, 30000 });
		// Thursday to Monday adds 20000 steps, about 14525 m of 42195 m, which gives 34. The 30000
		// steps of the Sunday before are not counted.
		assertEquals(34, progress("marathonweek"));
		walkDays(sun, new int[] { 0, -6 }, new int[] { 30000, 29000 });
		// 59000 steps from Monday to Sunday is about 42849 m, just over the distance, so the award
		// is granted.
		assertEquals(true, granted("marathonweek"));
		// betterthanyesterday: more steps each day from Monday, granted on Sunday
		walkDays(thu, new int[] { -3, -2, -1 }, new int[] { 100, 200, 300 });
		// Monday to Wednesday rise each day, three days of seven, which gives 42 rounded down.
		assertEquals(42, progress("betterthanyesterday"));
		walkDays(thu, new int[] { -3, -2, -1 }, new int[] { 100, 300, 200 });
		// Wednesday falls below Tuesday, so the streak is broken and the result is -1.
		assertEquals(-1, progress("betterthanyesterday"));
		walkDays(sun, new int[] { -6, -5, -4, -3, -2, -1, 0 }, new int[] { 1, 2, 3, 4, 5, 6, 6 });
		// Sunday equals Saturday, so only six of seven days count, giving 85.
		assertEquals(85, progress("betterthanyesterday"));
		walkDays(sun, new int[] { -6, -5, -4, -3, -2, -1, 0 }, new int[] { 1, 2, 3, 4, 5, 6, 7 });
		assertEquals(true, granted("betterthanyesterday"));
	}

	@Test
	public void oldFaithfulCountsTheDaysInARowBeforeToday() {
		// The days before today, -1 to -10, leave today out, as the test's name requires.
		int[] tenDays = new int[10];
		// Thirty values so the same array also serves the thirty-day walk below; walkDays reads
		// only as many values as there are days.
		int[] walked = new int[30];
		for (int i = 0; i < 10; i++) {
			tenDays[i] = -1 - i;
		}
		java.util.Arrays.fill(walked, 500);
		walkDays(Calendar.WEDNESDAY, tenDays, walked);
		// Ten days in a row, out of the thirty needed, gives 33.
		assertEquals(33, progress("oldfaithful"));
		// a day without steps ends the streak
		walkDays(Calendar.WEDNESDAY, new int[] { -1, -2, -3, -5, -6 }, walked);
		// Day -4 is missing, so only the three days before today count: 3 of 30 gives 10.
		assertEquals(10, progress("oldfaithful"));
		int[] thirty = new int[30];
		for (int i = 0; i < 30; i++) {
			thirty[i] = -i;
		}
		// Thirty days from today back to day -29 is enough for the grant.
		walkDays(Calendar.WEDNESDAY, thirty, walked);
		assertEquals(true, granted("oldfaithful"));
	}
}
