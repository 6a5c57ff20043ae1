/*
 * Stores each earned award as a record keyed by a random id and announces every change through a
 * package-scoped broadcast. Records enter only through assignId, which sets the id and saves in
 * one step, and reset wipes them all. prepareAwards leaves the store untouched: it collapses
 * repeated earnings of one award into a single summary record for the Awards list.
 */
package com.ixlalor.stepscommon.achievements;

import android.content.Context;
import android.content.Intent;

import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StringDb;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The awards the user earned ("id", "awardId", "awarded"). Every change broadcasts
 * UserAwardModel.CHANGED.
 */
public final class UserAwardModel {

	final Context context;

	final StringDb userAwardStore;

	public UserAwardModel(Context context) {
		this.context = context;
		userAwardStore = new StringDb(context, "userAwards");
	}

	private void broadcastChanged() {
		context.sendBroadcast(new Intent(context.getPackageName() + ".UserAwardModel.CHANGED"));
	}

	/**
	 * Gives the user award a new id and stores it.
	 */
	public void assignId(JsonRecord userAward) {
		// A fresh random id per call, so earning the same award again makes a separate record
		// instead of overwriting the earlier one.
		userAward.putString("id", UUID.randomUUID().toString());
		userAwardStore.putObject(userAward);
		broadcastChanged();
	}

	public List<JsonRecord> getAllUserAwards() {
		return userAwardStore.getAllObjects();
	}

	/**
	 * @return the user award with this id, or null
	 */
	public JsonRecord getUserAward(String id) {
		String value = userAwardStore.getValue(id, null);
		return value == null ? null : new JsonRecord(value);
	}

	public void reset() {
		userAwardStore.clear();
		broadcastChanged();
	}

	/**
	 * Groups user awards by award: one record per "awardId", in first-seen order, with the
	 * "count" of times it was earned, and the latest "awarded" date with that user award's "id".
	 */
	public List<JsonRecord> prepareAwards(List<JsonRecord> userAwards) {
		Map<String, JsonRecord> grouped = new LinkedHashMap<String, JsonRecord>();
		for (JsonRecord userAward : userAwards) {
			String awardId = userAward.getString("awardId", "");
			String awarded = userAward.getString("awarded", "");
			JsonRecord group = grouped.get(awardId);
			if (group == null) {
				group = new JsonRecord();
				group.putString("awardId", awardId);
				group.putString("awarded", awarded);
				group.putString("id", userAward.getString("id", ""));
				grouped.put(awardId, group);
			} else {
				// An unparseable date comes back null: a new unparseable date never wins, while an
				// unparseable stored one loses to any valid date, e.g. stored "" and a valid new
				// date take the new date and its id.
				Date latest = TimeUtils.parseIsoDate(group.getString("awarded", ""));
				Date date = TimeUtils.parseIsoDate(awarded);
				if (date != null && (latest == null || date.after(latest))) {
					group.putString("awarded", awarded);
					group.putString("id", userAward.getString("id", ""));
				}
			}
			// Counted for every record, including those whose date did not win; a new group starts
			// from 0 and so reaches 1 here.
			group.putInt("count", group.getInt("count", 0) + 1);
		}
		return new ArrayList<JsonRecord>(grouped.values());
	}
}
