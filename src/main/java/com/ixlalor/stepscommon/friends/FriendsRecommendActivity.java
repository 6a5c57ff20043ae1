/*
 * Shows cached friend recommendations in a list backed by the users field, which the adapter
 * wraps, so refresh edits users and then notifies the adapter. refresh filters the cache with
 * FriendsModel.isFriend each time, so someone who became a friend disappears on the next refresh.
 * A new receiver for the recommendation-changed broadcast exists only between onResume and
 * onPause. A tap passes the chosen user's JSON to FriendDetailsActivity.
 */
package com.ixlalor.stepscommon.friends;

import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recommended users who are not friends yet, from the local cache. Tapping one opens
 * its details, where it can be invited.
 */
public class FriendsRecommendActivity extends ListActivity {
  FriendsModel friendsModel;
  FriendsRecommendReceiver receiver;

  /** The listed users; a row's position indexes this list. */
  final List<JsonRecord> users = new ArrayList<JsonRecord>();
  ArrayAdapter<JsonRecord> adapter;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    AppLog.traceToFile("FriendsRecommendActivity", "onCreate");
    super.onCreate(savedInstanceState);
    setTitle(R.string.recommendedFriends);
    friendsModel = new FriendsModel(this);

    // The adapter wraps users itself rather than a copy, so clearing and refilling users changes
    // what is shown once the adapter is notified.
    adapter = new ArrayAdapter<JsonRecord>(this, R.layout.preference_icon, users) {
      @Override
      public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
          view = getLayoutInflater().inflate(R.layout.preference_icon, parent, false);
        }
        JsonRecord user = getItem(position);
        ((TextView) view.findViewById(android.R.id.title)).setText(user.getString("nick", ""));
        ((TextView) view.findViewById(android.R.id.summary)).setText(
            getString(R.string.memberSince) + ": "
            + TimeUtils.formatLocalDate(user.getString("firstSeen", ""),
                FriendsRecommendActivity.this));
        ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(friendsModel.loadAvatar(user));
        return view;
      }
    };
    setListAdapter(adapter);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered only while shown; refresh() catches up with what changed in between.
    receiver = new FriendsRecommendReceiver(this);
    registerReceiver(receiver, new IntentFilter(getPackageName()
        + ".FriendsModel.FRIENDS_RECOMMENDATION_CHANGED"));
    refresh();
  }

  @Override
  protected void onPause() {
    unregisterReceiver(receiver);
    // Dropped so that the next resume registers a newly made receiver.
    receiver = null;
    super.onPause();
  }

  /**
   * Lists the cached recommendations again, leaving out users who became friends.
   */
  void refresh() {
    users.clear();
    for (JsonRecord user : friendsModel.recommendationsCache.getAllObjects()) {
      if (!friendsModel.isFriend(user)) {
        users.add(user);
      }
    }
    AppLog.traceToFile("FriendsRecommendActivity", "refresh: " + users.size() + " users");
    // Needed because users was changed directly, not through the adapter's own methods, which
    // would notify by themselves.
    adapter.notifyDataSetChanged();
  }

  /**
   * Opens the tapped user's details.
   */
  @Override
  protected void onListItemClick(final ListView l, final View v, final int position,
      final long id) {
    Intent intent = new Intent(this, FriendDetailsActivity.class);
    intent.putExtra("friend", users.get(position).toString());
    startActivity(intent);
  }
}
