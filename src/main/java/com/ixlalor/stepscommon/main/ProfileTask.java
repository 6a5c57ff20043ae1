/*
 * Writes every top-level key of the profile response as a string into the "profile" store,
 * overwriting entries of the same name. Keys absent from the response keep their old values. A
 * non-200 status returns false before anything is written.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import android.content.Intent;
import com.ixlalor.stepscommon.settings.SettingsStore;
import com.ixlalor.stepscommon.utils.ApiResponse;
import java.util.Iterator;

/**
 * Fetches the user's own profile into the settings store (SettingsStore) and broadcasts ProfileMode.CHANGED.
 */
final class ProfileTask extends BaseTask {

	public ProfileTask(Context context) {
		super(context);
		interval = 6 * 3600;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		ApiResponse response = request("https://api.example/user/profile", null);
		if (response.statusCode != 200) {
			return false;
		}
		SettingsStore settings = new SettingsStore(context);
		for (Iterator<String> keys = response.body.json.keys(); keys.hasNext();) {
			String key = keys.next();
			settings.profileStore.setValue(key, response.body.getString(key, ""));
		}
		// The broadcast is sent only after all keys are written, so listeners read a complete
		// profile.
		context.sendBroadcast(new Intent(context.getPackageName() + ".ProfileMode.CHANGED"));
		return true;
	}
}
