/*
 * Checks that step counts written through StepsModel are read back by a new model on the same
 * application context, that legacy hourly text records move once into the int stores, and the edge
 * cases of StringDb and ProviderIntCache. Reading through a fresh model or store is what shows a
 * value reached storage.
 */
package com.ixlalor.stepscommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void stepCountsWrittenThroughStepsModelAreReadBackByANewModel() {
		StepsModel model = new StepsModel(app);
		// getDayIndex gives the hour index of local midnight (see TimeUtilsTest), so today + 8 is
		// today's 08:00 hour.
		int today = TimeUtils.getDayIndex(new Date());
		StepsModel.setIfGreater(model.hourlyWalkStore, today + 8, 1200);
		StepsModel.setIfGreater(model.hourlyWalkStore, today + 8, 900); // only grows
		model.hourlyRunStore.putValue(today + 9, 300);
		model.addTripSteps(700);
		model.addTripSteps(800);
		model.addTotalSteps(5000);
		model.addMinuteSteps(40);
		model.addMinuteSteps(2);

		StepsModel again = new StepsModel(app);
		assertEquals(1200, again.getWalkStepsAtHour(today + 8));
		assertEquals(300, again.getRunStepsAtHour(today + 9));
		// 1500 is both 1200 + 300 from the hourly stores and the trip's 700 + 800.
		assertEquals(1500, again.getTodaySteps());
		assertEquals(1500, again.getDaySteps(new Date()));
		assertEquals(1500, again.getTripSteps());
		assertEquals(5000, again.getTotalSteps());
		// The minute store keys its records by the current minute as text, and the two additions
		// sum to 42.
		assertEquals(42, again.minuteStore.getMessage(String.valueOf(TimeUtils.getNowMinutes())).getInt("steps", 0));

		// resetTrip clears only the trip count: new models read a trip of 0 but still a total of
		// 5000.
		again.resetTrip();
		assertEquals(0, new StepsModel(app).getTripSteps());
		assertEquals(5000, new StepsModel(app).getTotalSteps());
	}

	@Test
	public void legacyHourlyRecordsAreMigratedOnce() {
		MessageStore legacyWalk = new MessageStore(app, "hourlyWalk");
		// Legacy records carry the hour index as id, as text here and as a number in the run
		// store.
		legacyWalk.saveMessage(new JsonRecord("{\"id\":\"400000\",\"steps\":250}"));
		legacyWalk.saveMessage(new JsonRecord("{\"id\":\"400001\",\"steps\":0}"));
		new MessageStore(app, "hourlyRun").saveMessage(new JsonRecord("{\"id\":400002,\"steps\":80}"));

		StepsModel model = new StepsModel(app);
		assertEquals(250, model.getWalkStepsAtHour(400000));
		assertEquals(80, model.getRunStepsAtHour(400002));
		assertEquals(0, legacyWalk.count());
		assertNull(legacyWalk.getMessage("400000"));

		// a later count is not overwritten by a second migration
		model.hourlyWalkStore.putValue(400000, 999);
		new StepsModel(app);
		assertEquals(999, model.getWalkStepsAtHour(400000));
	}

	@Test
	public void aMissingStringIsNotCachedAsTheDefaultOfTheFirstRead() {
		StringDb users = new StringDb(app, "users");
		users.getObject("u9"); // reads with the default ""
		// A null default comes back as null, so the first read left no cached value for u9.
		assertNull(users.getValue("u9", null));
	}

	@Test
	public void intCacheRangesIncludeBothBoundsAndMissingKeysReadZero() {
		ProviderIntCache cache = new ProviderIntCache(app, "rangeTest");
		cache.putValue(10, 1);
		cache.putValue(11, 2);
		cache.putValue(33, 4);
		cache.putValue(34, 8);
		cache.putValue(11, 16); // replaces
		// Both bounds count: 10, 11 and 33 give 1 + 16 + 4 = 21, and 34 is left out; the second
		// put at 11 replaced the 2.
		assertEquals(1 + 16 + 4, cache.sumRange(10, 33));
		assertEquals(16, cache.sumRange(11, 11));
		assertEquals(0, cache.sumRange(12, 32));
		assertEquals(0, cache.getValue(12));
		// the text table of the same name is a different table
		assertEquals(0, new MessageStore(app, "rangeTest").count());
		cache.clear();
		assertEquals(0, cache.sumRange(0, 100));
	}
}
