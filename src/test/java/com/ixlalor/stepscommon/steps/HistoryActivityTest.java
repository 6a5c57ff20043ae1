/*
 * Robolectric tests of the history screen's daily, weekly and monthly charts and its table page,
 * over three days of seeded steps. Times are hour indexes: today is the hour index of today's
 * start, so today + 9 is 9 AM today and today - 48 is the start of two days ago. setUp() puts the
 * install time at the start of that day, which limits how far back the daily chart may go. press()
 * checks a navigator button and then idles the main looper so posted updates run before the
 * asserts.
 */
package com.ixlalor.stepscommon.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.NumberFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	int today = TimeUtils.getDayIndex(new Date());
	HistoryActivity activity;

	@Before
	public void setUp() {
		// installed two days ago; steps on each day since
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = (today - 48) * 3600000L;
		StepsModel model = new StepsModel(app);
		// Today gets 1000 walking plus 200 running, for 1,200; yesterday gets 500 and the install
		// day 300.
		model.hourlyWalkStore.putValue(today + 9, 1000);
		model.hourlyRunStore.putValue(today + 10, 200);
		model.hourlyWalkStore.putValue(today - 24 + 12, 500);
		model.hourlyWalkStore.putValue(today - 48 + 7, 300);
		// Any AsyncTask the activity starts then completes inside setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void press(int navigator, int button) {
		((RadioGroup) activity.findViewById(navigator)).check(button);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Steps stored on the days from the given hour index on. */
	int stepsSince(int hourIndex) {
		// Sums the seeded days that start at or after the given hour; if a week began yesterday,
		// the result is 1200 + 500 = 1,700.
		return (today >= hourIndex ? 1200 : 0) + (today - 24 >= hourIndex ? 500 : 0) + (today - 48 >= hourIndex ? 300 : 0);
	}

	@Test
	public void chartsShowStoredStepsAndNavigateWithinInstallBounds() {
		NaviDailyChartView daily = (NaviDailyChartView) activity.findViewById(R.id.dailyNaviChart);
		assertTrue(text(R.id.dailyChartLabel).endsWith(": 1,200 steps"));
		// \D* allows any non-digit text after each hour, such as an AM mark.
		assertTrue(daily.formatLabel(9).matches("9\\D*-10\\D*: 1000 walking, 0 running, 39.9 kcal"));
		assertTrue(daily.formatLabel(12).startsWith("12PM-1PM: "));
		int week = stepsSince(TimeUtils.getWeekIndex(new Date()));
		// The expected weekly total is formatted with the default locale's grouping, as the label
		// is.
		assertTrue(text(R.id.weeklyChartLabel).endsWith(": " + NumberFormat.getInstance().format(week) + " steps"));
		assertEquals(stepsSince(TimeUtils.getMonthIndex(new Date())), ((ChartView) activity.findViewById(R.id.monthlyNaviChart)).total);

		press(R.id.dailyNavigator, R.id.previous);
		assertTrue(text(R.id.dailyChartLabel).endsWith(": 500 steps"));
		press(R.id.dailyNavigator, R.id.previous);
		assertTrue(text(R.id.dailyChartLabel).endsWith(": 300 steps"));
		// the install day is the first
		assertFalse(activity.findViewById(R.id.dailyNavigator).findViewById(R.id.previous).isEnabled());
		// Pressing previous again on the install day must leave the chart on that day.
		press(R.id.dailyNavigator, R.id.previous);
		assertEquals(today - 48, TimeUtils.getDayIndex(daily.getDate()));
		press(R.id.dailyNavigator, R.id.next);
		assertTrue(text(R.id.dailyChartLabel).endsWith(": 500 steps"));
		press(R.id.dailyNavigator, R.id.today);
		assertTrue(text(R.id.dailyChartLabel).endsWith(": 1,200 steps"));
		// Today is also the last day, so next is disabled.
		assertFalse(activity.findViewById(R.id.dailyNavigator).findViewById(R.id.next).isEnabled());

		ChartView monthly = (ChartView) activity.findViewById(R.id.monthlyNaviChart);
		press(R.id.monthlyNavigator, R.id.previous);
		assertEquals(TimeUtils.getMonthIndex(TimeUtils.getPreviousMonth(new Date())), TimeUtils.getMonthIndex(monthly.getDate()));
		assertTrue(activity.findViewById(R.id.monthlyNavigator).findViewById(R.id.next).isEnabled());
		press(R.id.monthlyNavigator, R.id.next);
		assertEquals(TimeUtils.getMonthIndex(new Date()), TimeUtils.getMonthIndex(monthly.getDate()));
		assertFalse(activity.findViewById(R.id.monthlyNavigator).findViewById(R.id.next).isEnabled());

		ChartView weekly = (ChartView) activity.findViewById(R.id.weeklyNaviChart);
		press(R.id.weeklyNavigator, R.id.previous);
		// The previous week holds the steps from its start up to the current week's start; for
		// example, with the current week begun yesterday and the previous one covering the install
		// day, 2000 - 1700 = 300.
		assertEquals(stepsSince(TimeUtils.getWeekIndex(weekly.getDate())) - stepsSince(TimeUtils.getWeekIndex(new Date())), weekly.total);
		press(R.id.weeklyNavigator, R.id.today);
		assertEquals(TimeUtils.getWeekIndex(new Date()), TimeUtils.getWeekIndex(weekly.getDate()));
	}

	@Test
	public void tablePageListsOneRowPerDay() {
		press(R.id.pageSelector, R.id.tableButton);
		shadowOf(Looper.getMainLooper()).idle();
		TableLayout table = (TableLayout) activity.findViewById(R.id.dailyTable);
		// header, today, yesterday, the install day
		assertEquals(4, table.getChildCount());
		TextView[] cells = new TextView[5];
		int[] ids = { R.id.total, R.id.walking, R.id.running, R.id.calories };
		for (int i = 0; i < 4; i++) {
			// Row 1 is today, the first data row below the header.
			cells[i] = (TextView) table.getChildAt(1).findViewById(ids[i]);
		}
		assertEquals("1,200", cells[0].getText().toString());
		assertEquals("1,000", cells[1].getText().toString());
		assertEquals("200", cells[2].getText().toString());
		// 52 kcal for today's 1,000 walking and 200 running steps.
		assertEquals("52", cells[3].getText().toString());
		// Row 3 is the install day, with its 300 steps.
		assertEquals("300", ((TextView) table.getChildAt(3).findViewById(R.id.total)).getText().toString());
	}
}
