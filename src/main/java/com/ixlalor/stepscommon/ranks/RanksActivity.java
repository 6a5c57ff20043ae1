/*
 * Shows both stored leaderboards in one list, each preceded by a header record whose only key is
 * "header", which getView uses to tell headers from entries. refresh rebuilds the list from
 * StepsModel.leaderboardStore on every resume and whenever the leaderboard-changed broadcast
 * arrives. The receiver is registered only between onResume and onPause, so updates made while the
 * screen is hidden are picked up by the refresh in onResume.
 */
package com.ixlalor.stepscommon.ranks;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.friends.FriendDetailsActivity;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StepsModel;

import java.text.NumberFormat;

/**
 * The Ranks tab: the all-time and seven-day leaderboards the sync stored, each user with place,
 * nick and steps, the user's own place in bold. Tapping a user opens the user's details.
 */
public class RanksActivity extends ListActivity {

	ArrayAdapter<JsonRecord> adapter;

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ArrayAdapter<JsonRecord>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				view = super.getView(position, view, parent);
				JsonRecord entry = getItem(position);
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				TextView summary = (TextView) view.findViewById(android.R.id.text2);
				if (entry.hasKey("header")) {
					title.setText(entry.getString("header", ""));
					title.setTypeface(Typeface.DEFAULT_BOLD);
					// The summary is cleared because a recycled entry row would otherwise still
					// show its steps.
					summary.setText("");
				} else {
					// "rank" is zero-based: an entry with rank 0 shows as "1. nick".
					title.setText((entry.getInt("rank", 0) + 1) + ". " + entry.getString("nick", ""));
					// The typeface is set in both branches because rows are recycled; a header row
					// reused for an entry would otherwise stay bold.
					title.setTypeface(entry.getBoolean("me", false) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
					summary.setText(getString(R.string.stepsFormat, NumberFormat.getInstance().format(entry.getInt("steps", 0))));
				}
				return view;
			}
		};
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(getPackageName() + ".StatsModel.LEADERBOARD_CHANGED"));
		refresh();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	void refresh() {
		// Clearing first keeps the list from growing on each broadcast.
		adapter.clear();
		String[] boards = { "totalsteps", "sevendaysteps" };
		int[] titles = { R.string.rankAllTime, R.string.rankSevenDays };
		// A new model each time: another instance's cache would not see the sync's writes.
		StepsModel model = new StepsModel(this);
		for (int i = 0; i < boards.length; i++) {
			JsonRecord header = new JsonRecord();
			header.putString("header", getString(titles[i]));
			adapter.add(header);
			adapter.addAll(model.leaderboardStore.getObject(boards[i]).getObjectList("entries"));
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		JsonRecord entry = adapter.getItem(position);
		// Headers and the user's own entry open nothing; every other entry passes itself as JSON
		// text in the "friend" extra.
		if (!entry.hasKey("header") && !entry.getBoolean("me", false)) {
			startActivity(new Intent(this, FriendDetailsActivity.class).putExtra("friend", entry.toString()));
		}
	}
}
