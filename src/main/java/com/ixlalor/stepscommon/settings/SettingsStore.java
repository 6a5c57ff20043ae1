/*
 * Wraps the "profile" StringDb that ProfileTask fills from the profile response. getString returns
 * null for a key that was never set, and removeEntry deletes a single key.
 */
package com.ixlalor.stepscommon.settings;

import android.content.Context;

import com.ixlalor.stepscommon.utils.StringDb;

/**
 * The user's profile entries as the cloud knows them ("firstSeen", "bio", "avatar", ...).
 */
public final class SettingsStore {

	public Context context;

	public StringDb profileStore;

	public SettingsStore(Context context) {
		this.context = context;
		profileStore = new StringDb(context, "profile");
	}

	/**
	 * @return the entry, or null when it is not set
	 */
	public String getString(String key) {
		return profileStore.getValue(key, null);
	}

	public void removeEntry(String key) {
		profileStore.removeValue(key);
	}
}
