/*
 * Drives the friends screens against the stub cloud, checking both what they show and what the
 * server ends up holding. Before each test, background tasks are made to run inline and the start
 * activity is built, so the shared friends model exists. sync and idle stand in for the app's
 * periodic work and the main looper. The screens are read through their preference titles, and
 * server state is read through Cloud.as. PhoneBook serves a given number of fake contacts to the
 * phone-book screen.
 */
package com.ixlalor.stepscommon.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.ListView;

import com.ixlalor.stepscommon.Cloud;
import com.ixlalor.stepscommon.main.AutoExecTask;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.utils.JsonRecord;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	Application app = RuntimeEnvironment.getApplication();
	Cloud cloud = new Cloud(app);

	@Before
	public void start() {
		// Background tasks run on the calling thread, so each one is finished when the call that
		// starts it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Builds the start activity, which sets up StartActivity.friendsModel that later checks
		// read.
		Robolectric.buildActivity(StartActivity.class).setup();
	}

	@After
	public void stop() {
		cloud.server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A sync with every task due, as after the app's first start. */
	void sync() {
		// Clearing these preferences is what makes every task due, per the comment above.
		app.getSharedPreferences("autoexec", 0).edit().clear().commit();
		new AutoExecTask(app).run();
		idle();
	}

	/** Titles of the screen's preferences, depth first. */
	static void titles(PreferenceGroup group, List<String> out) {
		// A group's title is added before its children, which is the order the expected strings
		// list.
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			out.add(String.valueOf(preference.getTitle()));
			if (preference instanceof PreferenceGroup) {
				titles((PreferenceGroup) preference, out);
			}
		}
	}

	static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (title.equals(String.valueOf(preference.getTitle()))) {
				return preference;
			}
			// Searches the group again when a match is found inside it; only the first match in
			// depth-first order is ever returned.
			if (preference instanceof PreferenceGroup && find((PreferenceGroup) preference, title) != null) {
				return find((PreferenceGroup) preference, title);
			}
		}
		return null;
	}

	static List<String> titles(FriendsActivity friends) {
		List<String> out = new ArrayList<String>();
		titles(friends.getPreferenceScreen(), out);
		return out;
	}

	String messages(String account) throws Exception {
		// The text of the messages array the server holds for that account, used to test whether a
		// message is present.
		return cloud.as(account, "GET", "/messages", null).body.getJSONArray("messages").toString();
	}

	@Test
	public void friendRequestsAreListedNotifiedAcceptedAndRejected() throws Exception {
		String ann = cloud.join("ann@example.com");
		String bob = cloud.join("bob@example.com");
		cloud.as("ann@example.com", "POST", "/friend/invite", "{\"recipient\":\"u1\"}");
		cloud.as("bob@example.com", "POST", "/friend/invite", "{\"recipient\":\"u1\"}");
		sync();
		// Two invites lead to the notification with id 1965.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1965));

		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// Pending requests form the first group, and the Friends group is empty until a request is
		// accepted.
		assertEquals("[Friend requests, ann, bob, Find friends, Recommended friends, Invite by nick, Invite from the phone book, Friends]", titles(friends).toString());
		Preference request = find(friends.getPreferenceScreen(), "ann");
		request.getOnPreferenceClickListener().onPreferenceClick(request);
		// Item 0 of the request dialog accepts; item 1 below rejects, and item 2 in a later test
		// chooses later.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("[\"u1\"]", cloud.as("ann@example.com", "GET", "/friend/listids", null).body.getJSONArray("friendIds").toString());
		// Once accepted, the request's message no longer lists the sender.
		assertFalse(messages("me@example.com").contains(ann));
		// the sync's dirty check reloads the friends
		app.getSharedPreferences("autoexec", 0).edit().putInt("last.DirtyCheckTask", 0).commit();
		new AutoExecTask(app).run();
		idle();
		assertEquals("[Friend requests, bob, Find friends, Recommended friends, Invite by nick, Invite from the phone book, Friends, ann]", titles(friends).toString());

		request = find(friends.getPreferenceScreen(), "bob");
		request.getOnPreferenceClickListener().onPreferenceClick(request);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// With no request left, the whole Friend requests group is gone from the screen.
		assertEquals("[Find friends, Recommended friends, Invite by nick, Invite from the phone book, Friends, ann]", titles(friends).toString());
		assertEquals("[]", cloud.as("bob@example.com", "GET", "/friend/listids", null).body.getJSONArray("friendIds").toString());
		// A 404 shows the rejected request no longer exists on the server.
		assertEquals(404, cloud.as("me@example.com", "POST", "/friend/accept", "{\"sender\":\"" + bob + "\"}").status);
	}

	@Test
	public void searchingNicksAndInvitingTheChosenUser() throws Exception {
		cloud.join("bob@example.com");
		String bonnie = cloud.join("bonnie@example.com");
		cloud.join("carl@example.com");
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		invite.searchText.setText("");
		// Empty text cannot match a chosen user, so the button stays off.
		assertFalse(invite.inviteButton.isEnabled());

		invite.searchText.setText("bo");
		// The search finishes off the main thread, so the test polls for up to 100 times 50 ms for
		// both results.
		for (int i = 0; i < 100 && invite.users.size() < 2; i++) {
			Thread.sleep(50);
			idle();
		}
		List<String> nicks = new ArrayList<String>();
		for (JsonRecord user : invite.users) {
			nicks.add(user.getString("nick", ""));
		}
		// Two nicks match the prefix and a third user does not.
		assertEquals("[bob, bonnie]", nicks.toString());
		// picking a result: the field takes its nick, then the listener hears of it
		invite.searchText.setText("bonnie", false);
		// Position 1 is the second result, the user whose nick was just set.
		invite.searchText.getOnItemClickListener().onItemClick(null, null, 1, 1);
		assertTrue(invite.inviteButton.isEnabled());
		invite.inviteButton.performClick();
		idle();
		assertTrue(messages("bonnie@example.com").contains("\"friendRequest\""));
		// A 200 for accepting the sender u1 shows the invite reached the server as a real request.
		assertEquals(200, cloud.as("bonnie@example.com", "POST", "/friend/accept", "{\"sender\":\"u1\"}").status);
		assertEquals("[\"" + bonnie + "\"]", cloud.as("me@example.com", "GET", "/friend/listids", null).body.getJSONArray("friendIds").toString());
	}

	/** The device's phone book: three contacts with an e-mail each. */
	public static final class PhoneBook extends ContentProvider {
		/**
		 * Static so that scan can set it before the provider is created; only the first three rows
		 * get fixed names.
		 */
		static int contacts = 3;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same two columns, whatever the URI, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Email.ADDRESS });
			String[] names = { "Ann", "Zed", "Yve" };
			for (int i = 0; i < contacts; i++) {
				String name = i < 3 ? names[i] : "Contact " + i;
				// The address is the lower-cased name with its space turned into a dot, so row 99
				// gives the account that the batch test joins.
				cursor.addRow(new Object[] { name, name.toLowerCase().replace(' ', '.') + "@example.com" });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	InvitePhonebookFriendActivity scan(int contacts) {
		PhoneBook.contacts = contacts;
		// Registered under the contacts authority, so the activity's contact queries reach this
		// provider.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// Without this permission the activity would not be able to read the contacts.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		InvitePhonebookFriendActivity phonebook = Robolectric.buildActivity(InvitePhonebookFriendActivity.class).setup().get();
		// Lets the scan and its upload finish before the list is read.
		idle();
		return phonebook;
	}

	@Test
	public void phoneBookContactsAreSentListedAndInvited() throws Exception {
		String ann = cloud.join("ann@example.com");
		InvitePhonebookFriendActivity phonebook = scan(3);
		ListView list = phonebook.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Ann\nann@example.com", ((JsonRecord) list.getAdapter().getItem(0)).getString("name", "") + "\n" + ((JsonRecord) list.getAdapter().getItem(0)).getString("email", ""));
		// the cloud got the e-mails: ann, a user, is recommended
		assertTrue(cloud.as("me@example.com", "GET", "/friend/recommendations", null).body.toString().contains("\"" + ann + "\""));

		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		// Rows 0 and 2 are the first and third contacts.
		assertEquals(2, phonebook.selectedCount);
		phonebook.inviteButton.performClick();
		idle();
		assertTrue(messages("ann@example.com").contains("\"friendRequest\""));
		// The third contact joins only after the invite and still finds a request waiting.
		cloud.join("zed@example.com");
		assertTrue(messages("zed@example.com").contains("\"friendRequest\""));
		// Sending the invites clears the selection.
		assertEquals(0, phonebook.selectedCount);
	}

	@Test
	public void phoneBookEmailsGoInBatchesOf75WithTheRestLast() throws Exception {
		// With 100 contacts the last one falls in the second batch, after the first 75, so its
		// recommendation shows the rest was sent.
		String last = cloud.join("contact.99@example.com");
		scan(100);
		assertTrue(cloud.as("me@example.com", "GET", "/friend/recommendations", null).body.toString().contains("\"" + last + "\""));
	}

	@Test
	public void friendDetailsShowProfileRanksAndAwardsUnfriendAndCheer() throws Exception {
		String ann = cloud.join("ann@example.com");
		cloud.befriend("ann@example.com", ann, "me@example.com", "u1");
		// The current hour number since the epoch, the key form the hourly upload uses here.
		long hour = System.currentTimeMillis() / 3600000;
		cloud.as("ann@example.com", "POST", "/steps/hourly", "{\"hours\":{\"" + hour + "\":5000}}");
		cloud.as("me@example.com", "POST", "/steps/hourly", "{\"hours\":{\"" + hour + "\":3000}}");
		cloud.as("ann@example.com", "POST", "/user/update", "{\"totals\":{\"totalsteps\":12345},\"userAwards\":[{\"id\":\"a1\",\"awardId\":\"first1000\",\"awarded\":\"2026-03-01T10:00:00Z\"},{\"id\":\"a2\",\"awardId\":\"first1000\",\"awarded\":\"2026-04-01T10:00:00Z\"}]}");
		// A full sync loads the new friend into the shared model.
		sync();
		JsonRecord friend = StartActivity.friendsModel.getFriends().get(0);

		FriendDetailsActivity details = Robolectric.buildActivity(FriendDetailsActivity.class,
				new Intent(app, FriendDetailsActivity.class).putExtra("friend", friend.toString())).setup().get();
		List<String> shown = new ArrayList<String>();
		titles(details.getPreferenceScreen(), shown);
		// The expected list includes one preference with no title, and the two grants of the same
		// award shown as one row with a count.
		assertEquals("[Overview, 12,345 steps, null, Rankings, All-time steps, Steps of the last seven days, Awards, First 1000 \u00d72]", shown.toString());
		// Two users have uploaded steps, the friend and u1, so the ranking is out of 2.
		assertEquals("among 2", find(details.getPreferenceScreen(), "All-time steps").getSummary().toString());

		RoboMenu menu = new RoboMenu(details);
		details.onCreateOptionsMenu(menu);
		// Menu item 0 opens the cheer grid, whose intent is then used to build that activity.
		details.onOptionsItemSelected(menu.getItem(0));
		Intent cheer = shadowOf(details).getNextStartedActivity();
		CheersGridView grid = Robolectric.buildActivity(CheersGridView.class, cheer).setup().get();
		GridView cheers = (GridView) grid.findViewById(com.ixlalor.stepscommon.R.id.cheersGrid);
		// Picking the grid cell at position 1 sends a cheer to the friend.
		shadowOf(cheers).performItemClick(1);
		idle();
		JSONArray annMessages = cloud.as("ann@example.com", "GET", "/messages", null).body.getJSONArray("messages");
		assertEquals("cheer", annMessages.getJSONObject(0).getString("category"));
		// The cheer message carries an image as text, so a length over 100 shows one was attached.
		assertTrue(annMessages.getJSONObject(0).getString("image").length() > 100);

		details.inviteOrUnfriend();
		// The positive button confirms the unfriend, which removes the friendship on both the
		// server and the model.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[]", cloud.as("ann@example.com", "GET", "/friend/listids", null).body.getJSONArray("friendIds").toString());
		assertTrue(StartActivity.friendsModel.getFriends().isEmpty());
	}

	@Test
	public void recommendedUsersWhoAreNoFriendsAreListed() throws Exception {
		String ann = cloud.join("ann@example.com");
		String carl = cloud.join("carl@example.com");
		cloud.befriend("ann@example.com", ann, "me@example.com", "u1");
		// The new user is a friend of u1's friend but not of u1, so it is recommended.
		cloud.befriend("carl@example.com", carl, "ann@example.com", ann);
		sync();
		FriendsRecommendActivity recommend = Robolectric.buildActivity(FriendsRecommendActivity.class).setup().get();
		ListView list = recommend.getListView();
		// The friend who is already a friend of u1 is not in the list, so only one row is left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("carl", ((JsonRecord) list.getAdapter().getItem(0)).getString("nick", ""));
		shadowOf(list).performItemClick(0);
		// The click opens that user's details with the user as JSON.
		assertTrue(shadowOf(recommend).getNextStartedActivity().getStringExtra("friend").contains("\"" + carl + "\""));
	}

	@Test
	public void laterLeavesTheRequestAndOnlyClearsItsNotification() throws Exception {
		cloud.join("ann@example.com");
		cloud.as("ann@example.com", "POST", "/friend/invite", "{\"recipient\":\"u1\"}");
		sync();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1965));
		Preference request = find(friends.getPreferenceScreen(), "ann");
		request.getOnPreferenceClickListener().onPreferenceClick(request);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the request dialog leaves the request as it is.
		shadowOf(dialog).clickOnItem(2);
		idle();
		// The notification with id 1965 is gone, while the request stays listed and stays on the
		// server.
		assertEquals(null, shadowOf(notifications).getNotification(1965));
		assertTrue(titles(friends).contains("ann"));
		assertTrue(messages("me@example.com").contains("\"friendRequest\""));
	}

	@Test
	public void inviteButtonNeedsTheTextToBeTheChosenNick() throws Exception {
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		// Set directly, without a search, to test only how the button follows the text.
		invite.selectedUser = new JsonRecord("{\"id\":\"u9\",\"nick\":\"Bob\"}");
		invite.searchText.setText("Bob");
		assertTrue(invite.inviteButton.isEnabled());
		invite.searchText.setText("bob");
		// The text must equal the nick exactly, with the same case and no extra characters.
		assertFalse(invite.inviteButton.isEnabled());
		invite.searchText.setText("Bobby");
		assertFalse(invite.inviteButton.isEnabled());
	}
}
