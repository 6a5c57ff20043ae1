/*
 * Lists the cheers held by the shared message model in a ListActivity, sorted by their date field
 * before the adapter is set. Each row reuses the preference_icon layout and shows the from text
 * with the sender's nickname, the date in local format and the cheer's picture from the model.
 */
package com.ixlalor.stepscommon.steps;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.utils.DateFieldComparator;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.MessageModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

/**
 * The cheers friends sent, newest first, each with its sender, date and picture.
 */
public class CheersListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from StartActivity's static field, so it must be set before this screen opens.
		final MessageModel messages = StartActivity.messageModel;
		List<JsonRecord> cheers = messages.getCheers();
		// Sorts the returned list in place before the adapter gets it.
		Collections.sort(cheers, new DateFieldComparator("date"));
		setListAdapter(new ArrayAdapter<JsonRecord>(this, R.layout.preference_icon, cheers) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Inflates only when there is no recycled row to reuse.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.preference_icon, parent, false);
				}
				// Missing fields fall back to empty strings.
				JsonRecord cheer = getItem(position);
				((TextView) view.findViewById(android.R.id.title)).setText(getText(R.string.from) + " "
						+ cheer.getString("senderNick", ""));
				((TextView) view.findViewById(android.R.id.summary)).setText(TimeUtils.formatLocalDate(
						cheer.getString("date", ""), CheersListActivity.this));
				((ImageView) view.findViewById(R.id.icon)).setImageBitmap(messages.getCheerBitmap(cheer));
				return view;
			}
		});
	}
}
