/*
 * Builds the Friends tab as a preference screen made in code and rebuilt from scratch by refresh.
 * Each refresh pulls pending friend requests from MessageModel, adds the find-friends links, with
 * the recommendations entry updated from FriendsModel, and lists friends sorted by nick with their
 * avatars. The screen refreshes on every resume and, while resumed, on any of three broadcasts:
 * friends changed, recommendations changed, or messages changed. Tapping a request opens a dialog
 * whose choice FriendRequestDialogListener handles for that request.
 */
package com.ixlalor.stepscommon.friends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.CollatedFieldComparator;
import com.ixlalor.stepscommon.utils.IconPreference;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.MessageModel;

import java.util.Collections;
import java.util.List;

/**
 * The Friends tab: the friend requests not answered yet, the ways to find friends (the
 * recommended users, inviting by nick or from the phone book) and the friends, by nick.
 */
public class FriendsActivity extends PreferenceActivity {

	FriendsModel friendsModel;
	ProgressDialog progressDialog;
	/** The open accept / reject / later choice of a friend request. */
	Dialog dialog;
	FriendsChangedReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendsModel = new FriendsModel(this);
		progressDialog = new ProgressDialog(this);
		receiver = new FriendsChangedReceiver(this);
		// Starts as an empty screen; refresh fills it on resume.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(getPackageName() + ".FriendsModel.CHANGED");
		filter.addAction(getPackageName() + ".FriendsModel.FRIENDS_RECOMMENDATION_CHANGED");
		filter.addAction(getPackageName() + ".MessageModel.CHANGED");
		// Message changes matter because the friend requests shown come from MessageModel.
		registerReceiver(receiver, filter);
		refresh();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	private PreferenceCategory addCategory(int title) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		getPreferenceScreen().addPreference(category);
		return category;
	}

	private void addLink(PreferenceCategory category, Preference link, int title, Class<?> activity) {
		link.setTitle(title);
		link.setIntent(new Intent(this, activity));
		category.addPreference(link);
	}

	void refresh() {
		PreferenceScreen screen = getPreferenceScreen();
		// Everything is removed and rebuilt, so no stale request or friend survives a change, at
		// the cost of a full rebuild per broadcast.
		screen.removeAll();

		List<JsonRecord> requests = new MessageModel(this).getFriendRequests();
		if (!requests.isEmpty()) {
			PreferenceCategory category = addCategory(R.string.friendRequests);
			// Each click listener captures its own request record, which is why the loop variable
			// is final.
			for (final JsonRecord request : requests) {
				Preference item = new Preference(this);
				item.setTitle(request.getString("senderNick", ""));
				item.setSummary(R.string.wantsToBeFriend);
				item.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						showRequest(request);
						return true;
					}
				});
				category.addPreference(item);
			}
		}

		PreferenceCategory find = addCategory(R.string.findFriends);
		RecommendationPreference recommendations = new RecommendationPreference(this);
		addLink(find, recommendations, R.string.recommendedFriends, FriendsRecommendActivity.class);
		recommendations.updateRecommendations(friendsModel);
		addLink(find, new Preference(this), R.string.inviteByNick, InviteFriendActivity.class);
		addLink(find, new Preference(this), R.string.inviteFromPhonebook, InvitePhonebookFriendActivity.class);

		List<JsonRecord> friends = friendsModel.getFriends();
		Collections.sort(friends, new CollatedFieldComparator("nick"));
		PreferenceCategory category = addCategory(R.string.friends);
		for (JsonRecord friend : friends) {
			IconPreference item = new IconPreference(this);
			item.setTitle(friend.getString("nick", ""));
			item.setIconBitmap(friendsModel.loadAvatar(friend));
			// The friend travels as its JSON string in the "friend" extra.
			item.setIntent(new Intent(this, FriendDetailsActivity.class).putExtra("friend", friend.toString()));
			category.addPreference(item);
		}
	}

	/**
	 * Offers to accept or reject the request, or to answer it later.
	 */
	final void showRequest(JsonRecord request) {
		// The choices come from the friendRequestChoices array; the listener receives the picked
		// choice together with this request.
		dialog = new AlertDialog.Builder(this).setTitle(request.getString("senderNick", ""))
				.setItems(R.array.friendRequestChoices, new FriendRequestDialogListener(this, request)).create();
		dialog.show();
	}
}
