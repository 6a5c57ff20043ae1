/*
 * Checks that the award catalog shipped with the app has every known award, and how a cloud update
 * merges with it. The test first stores progress through a second model while the first model
 * still holds the award. The cloud then sends a new version of that award. The test expects the
 * new name and version, the local progress kept, and no extra entries. A stopped server must make
 * the load report failure.
 */
package com.ixlalor.stepscommon.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlalor.stepscommon.Cloud;
import com.ixlalor.stepscommon.utils.JsonRecord;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AwardCatalogTest {

	/**
	 * The seventeen award ids the app must ship with; the test at the end compares the store's
	 * count with this length.
	 */
	static final String[] IDS = { "firstmarathon", "moonwalker", "oldfaithful", "doctorsorders", "marathonman",
			"couchpotato", "paperboy", "speedygonzales", "weekendgetaway", "zombiewalk", "sleepwalker", "primetime",
			"earlybird", "strictlybusiness", "first1000", "marathonweek", "betterthanyesterday" };

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void shippedCatalogHasEveryAwardAndCloudUpdatesKeepProgress() throws Exception {
		AwardModel model = new AwardModel(app);
		for (String id : IDS) {
			JsonRecord award = model.getAward(id);
			// The award's id is the assertion message, so a failure shows which award is missing a
			// name or an icon.
			assertNotNull(id, award);
			assertFalse(id, award.getLocalizedString("name").isEmpty());
			assertNotNull(model.getAwardIcon(award));
		}
		assertNull(model.getAward("nosuchaward"));
		JsonRecord doctor = model.getAward("doctorsorders");
		// The edited copy is the record returned by this model, but it is saved only through the
		// second model on the next line.
		doctor.putInt("progress", 45);
		// Written through another model, as the tracker does, while this one's cache holds the award.
		new AwardModel(app).awardStore.putObject(doctor);

		Cloud cloud = new Cloud(app);
		// Only one award comes from the cloud, with a higher version and a new name, and it
		// carries no progress field.
		cloud.server.setAwards(new JSONArray("[{\"id\":\"doctorsorders\",\"version\":2,\"name\":\"Doctor's Advice\",\"description\":\"10,000 steps\"}]"));
		assertTrue(model.loadFromCloud());
		// Read through a new model, so the result comes from the store and not from this model's
		// cache.
		JsonRecord updated = new AwardModel(app).getAward("doctorsorders");
		assertEquals("Doctor's Advice", updated.getLocalizedString("name"));
		assertEquals(2, updated.getInt("version", 0));
		// The progress saved before the update must survive, although the cloud record had no
		// progress.
		assertEquals(45, updated.getInt("progress", -1));
		// Still seventeen: the cloud entry replaced the entry with the same id and did not add
		// one.
		assertEquals(IDS.length, model.awardStore.count());

		cloud.server.stop();
		assertFalse(model.loadFromCloud());
	}
}
