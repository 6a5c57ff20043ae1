/*
 * Keeps the award catalog in a string store keyed by award id, seeding it from the bundled raw
 * resource the first time the store is empty. Readers get awards as JsonRecords from getAward or
 * straight from awardStore, and pictures fall back to a placeholder drawable when a record lacks
 * one. loadFromCloud sends one request and waits for the answer, then merges each cloud award over
 * the stored one while carrying over the stored progress.
 */
package com.ixlalor.stepscommon.achievements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StringDb;
import com.ixlalor.stepscommon.utils.SyncJsonRequester;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The award catalog ("id", "version", localized "name" and "description", and the user's
 * "progress"), by award id. It starts from the catalog shipped with the app (res/raw/awards.json)
 * and is updated from the cloud.
 */
public final class AwardModel {

	final Context context;

	public final StringDb awardStore;

	public AwardModel(Context context) {
		this.context = context;
		awardStore = new StringDb(context, "awards");
		// Seeding happens only on an empty store, so awards already stored, including cloud
		// updates, are never overwritten by the bundled catalog on later starts.
		if (awardStore.count() == 0) {
			InputStream in = context.getResources().openRawResource(R.raw.awards);
			// The "\A" delimiter makes next() return the whole stream as a single token.
			String catalog = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// The resource holds a bare JSON array; wrapping it in an object lets getObjectList
			// read it.
			for (JsonRecord award : new JsonRecord("{\"awards\":" + catalog + "}").getObjectList("awards")) {
				awardStore.putObject(award);
			}
		}
	}

	/**
	 * @return the award, or null when the catalog has no such id
	 */
	public JsonRecord getAward(String awardId) {
		String value = awardStore.getValue(awardId, null);
		return value == null ? null : new JsonRecord(value);
	}

	/**
	 * @return the picture stored under key, or the plain award placeholder
	 */
	private Bitmap picture(JsonRecord award, String key) {
		Bitmap picture = award.getBitmap(key, null);
		return picture != null ? picture
				: BitmapFactory.decodeResource(context.getResources(), R.drawable.award_teaser_icon);
	}

	public Bitmap getAwardIcon(JsonRecord award) {
		return picture(award, "icon");
	}

	public Bitmap loadAwardImage(JsonRecord award) {
		return picture(award, "image");
	}

	/**
	 * Replaces the catalog's awards with the cloud's, keeping the local progress of each.
	 * @return true when the cloud answered
	 */
	public boolean loadFromCloud() {
		ApiResponse response = new SyncJsonRequester(context).execute(new ApiRequest("https://api.example/awards", null));
		if (response.statusCode != 200) {
			AppLog.logError("AwardModel", "loadFromCloud: " + response.statusCode + ", " + response.message);
			return false;
		}
		// The stored progress, not this instance's cache: the tracker writes it through its own model.
		Map<String, Integer> progress = new HashMap<String, Integer>();
		for (JsonRecord stored : awardStore.getAllObjects()) {
			// An award without progress is recorded as -1, and that -1 is still copied onto the
			// cloud award below.
			progress.put(stored.getString("id", ""), stored.getInt("progress", -1));
		}
		for (JsonRecord award : response.body.getObjectList("awards")) {
			Integer local = progress.get(award.getString("id", ""));
			// Awards new in the cloud have no stored entry and keep whatever progress the cloud
			// sent.
			if (local != null) {
				award.putInt("progress", local);
			}
			// Stored by id, so known awards are replaced and new ones added; nothing here removes
			// stored awards the cloud left out.
			awardStore.putObject(award);
		}
		return true;
	}
}
