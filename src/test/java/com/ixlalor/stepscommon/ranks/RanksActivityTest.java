/*
 * Robolectric test that the ranks screen lists the steps uploaded to the test server in rank order
 * and opens an entry's details when tapped. rows() joins each list row's two text lines with a
 * space, so header rows, whose second line is empty, end in a space.
 */
package com.ixlalor.stepscommon.ranks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.stepscommon.Cloud;
import com.ixlalor.stepscommon.main.AutoExecTask;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.utils.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RanksActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	Cloud cloud = new Cloud(app);

	@After
	public void stop() {
		cloud.server.stop();
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	@Test
	public void ranksListTheUploadedStepsInOrder() throws Exception {
		// Inline AsyncTasks let each sync finish inside run().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(StartActivity.class).setup();
		cloud.join("ann@example.com");
		int hour = (int) TimeUtils.getNowHours();
		// The other user has 9000 steps 200 hours back and 1000 now: 10,000 all-time, but only
		// 1,000 in the last seven days.
		cloud.as("ann@example.com", "POST", "/steps/hourly", "{\"hours\":{\"" + (hour - 200) + "\":9000,\"" + hour + "\":1000}}");
		StartActivity.statsModel.pendingHourlySteps.putValue(hour, 4000);

		RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
		// the first sync uploads, the next one's leaderboards have it
		for (int i = 0; i < 2; i++) {
			// Clearing autoexec makes every task due on both passes.
			app.getSharedPreferences("autoexec", 0).edit().clear().commit();
			new AutoExecTask(app).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[All-time steps , 1. ann 10,000 steps, 2. me 4,000 steps, "
				+ "Steps of the last seven days , 1. me 4,000 steps, 2. ann 1,000 steps]", rows(ranks.getListView()).toString());
		// Position 1 is the first ranked row, just under the all-time header.
		shadowOf(ranks.getListView()).performItemClick(1);
		// The started activity receives the tapped entry's record as JSON text.
		assertTrue(shadowOf(ranks).getNextStartedActivity().getStringExtra("friend").contains("\"totalsteps\""));
	}
}
