/*
 * Shows the award catalog as a list, merging each catalog award with the user's earned record for
 * it. refresh rebuilds the earned map from UserAwardModel.prepareAwards, keyed by award id, and
 * then refills the adapter from the catalog store. getView and the click handler both look rows up
 * in that map by the catalog award's "id". The list reloads on every resume and, while resumed, on
 * each UserAwardModel CHANGED broadcast the receiver gets.
 */
package com.ixlalor.stepscommon.achievements;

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
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The Awards tab: every award of the catalog with its icon, name and description, the progress
 * towards it, and for an earned one how often and when last. Tapping an earned award opens its
 * details.
 */
public class AchievementsActivity extends ListActivity {

	AwardModel awards;
	UserAwardModel userAwards;
	AchievementsReceiver receiver;
	/** Earned awards grouped by award id (prepareAwards). */
	final Map<String, JsonRecord> earned = new HashMap<String, JsonRecord>();
	ArrayAdapter<JsonRecord> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		awards = new AwardModel(this);
		userAwards = new UserAwardModel(this);
		receiver = new AchievementsReceiver(this);
		// Rows are built by hand so that the earned count, last date and progress can be appended
		// to the catalog's name and description.
		adapter = new ArrayAdapter<JsonRecord>(this, R.layout.preference_icon) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.preference_icon, parent, false);
				}
				JsonRecord award = getItem(position);
				// Awards never earned have no entry here and show neither a count nor a date.
				JsonRecord won = earned.get(award.getString("id", ""));
				String title = award.getLocalizedString("name");
				String summary = award.getLocalizedString("description");
				if (won != null) {
					int count = won.getInt("count", 1);
					// A count of 1 adds nothing; a count of 3 turns a title T into "T ×3".
					title += count > 1 ? " \u00d7" + count : "";
					summary += "\n" + getString(R.string.lastReceived) + ": "
							+ TimeUtils.formatLocalDate(won.getString("awarded", ""), AchievementsActivity.this);
				}
				// -1 stands for no stored progress, so any negative value hides the progress line.
				int progress = award.getInt("progress", -1);
				if (progress >= 0) {
					summary += "\n" + getString(R.string.progressFormat, progress);
				}
				((TextView) view.findViewById(android.R.id.title)).setText(title);
				((TextView) view.findViewById(android.R.id.summary)).setText(summary);
				((ImageView) view.findViewById(R.id.icon)).setImageBitmap(awards.getAwardIcon(award));
				return view;
			}
		};
		setListAdapter(adapter);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed; refresh here catches up on changes broadcast while the
		// screen was paused.
		registerReceiver(receiver, new IntentFilter(getPackageName() + ".UserAwardModel.CHANGED"));
		refresh();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	void refresh() {
		// The earned map is rebuilt before the adapter is refilled, so the redrawn rows read
		// current earned data.
		earned.clear();
		for (JsonRecord group : userAwards.prepareAwards(userAwards.getAllUserAwards())) {
			earned.put(group.getString("awardId", ""), group);
		}
		adapter.clear();
		adapter.addAll(awards.awardStore.getAllObjects());
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		JsonRecord won = earned.get(adapter.getItem(position).getString("id", ""));
		if (won != null) {
			// The group's "id" is the user award that prepareAwards picked as the latest, so the
			// details show that earning.
			startActivity(new Intent(this, AwardDetailsActivity.class).putExtra("userAwardId", won.getString("id", "")));
		}
	}
}
