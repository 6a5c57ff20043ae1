/*
 * Tests that refreshing friends copies the cloud's friend list into local storage. After the first
 * refresh the test expects a changed broadcast, and an ended friendship dropped on the next
 * refresh. When the cloud cannot be reached, refreshFriends must report failure and keep the last
 * stored list. Users are created in the stub cloud and made friends with u1 through Cloud.
 */
package com.ixlalor.stepscommon.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixlalor.stepscommon.Cloud;
import com.ixlalor.stepscommon.utils.JsonRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FriendsSyncTest {

	Application app = RuntimeEnvironment.getApplication();
	Cloud cloud = new Cloud(app);

	@After
	public void stop() {
		cloud.server.stop();
	}

	static TreeMap<String, String> nicksById(List<JsonRecord> users) {
		// A TreeMap orders the entries by id, so its text can be compared with a fixed string.
		TreeMap<String, String> nicks = new TreeMap<String, String>();
		for (JsonRecord user : users) {
			nicks.put(user.getString("id", ""), user.getString("nick", ""));
		}
		return nicks;
	}

	@Test
	public void refreshStoresTheCloudsFriendsAndDropsEndedOnes() throws Exception {
		String ann = cloud.join("ann@example.com");
		String bob = cloud.join("bob@example.com");
		// A third user who is never befriended, and so must not appear among the friends.
		cloud.join("eve@example.com");
		cloud.befriend("ann@example.com", ann, "me@example.com", "u1");
		cloud.befriend("bob@example.com", bob, "me@example.com", "u1");

		FriendsModel model = new FriendsModel(app);
		assertTrue(model.refreshFriends());
		assertEquals("{" + ann + "=ann, " + bob + "=bob}", nicksById(model.getFriends()).toString());
		// Only the last broadcast sent is checked, so the change notice must come after the new
		// list is stored.
		Intent changed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getPackageName() + ".FriendsModel.CHANGED", changed.getAction());

		cloud.as("ann@example.com", "POST", "/friend/delete", "{\"id\":\"u1\"}");
		assertTrue(model.refreshFriends());
		// Read through a new model, which shows the smaller list was stored and not only kept in
		// memory.
		assertEquals("{" + bob + "=bob}", nicksById(new FriendsModel(app).getFriends()).toString());

		cloud.server.stop();
		assertFalse(model.refreshFriends());
		// The failed refresh leaves the stored list as it was.
		assertEquals("{" + bob + "=bob}", nicksById(model.getFriends()).toString());
	}
}
