/*
 * The settings screen built from R.xml.settings. The counting checkbox shows "counterOn" from
 * "StepsPrefsFile" but does not write it: a change sends START or STOP to StepsService, which
 * stores the value. The account entry links or unlinks an ApiSession, and showAccount refreshes
 * the entry's title and summary after each change. While the screen is resumed, a preference
 * listener pushes sensitivity changes to the running detector.
 */
package com.ixlalor.stepscommon.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import com.ixlalor.api.ApiSession;
import com.ixlalor.quantiscounter.StepCounterApplication;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.service.StepsService;

/**
 * The Settings tab: counting on or off, the detector's sensitivity, the body values the
 * distance and calories come from, and linking or unlinking the account.
 */
public class SettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	ApiSession session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		session = new ApiSession(this, getString(R.string.app_name), "com.ixlalor.steps", "YOUR_API_KEY");

		CheckBoxPreference counter = (CheckBoxPreference) findPreference("counterOn");
		// The value is read from the service's preferences file, so the box shows the state the
		// service acts on.
		counter.setChecked(getSharedPreferences("StepsPrefsFile", MODE_PRIVATE).getBoolean("counterOn", true));
		counter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object on) {
				// StepsService stores the choice and switches the detector.
				startService(new Intent(SettingsActivity.this, StepsService.class)
						.setAction(getPackageName() + ((Boolean) on ? ".StepsService.START" : ".StepsService.STOP")));
				// Returning true lets the box update at once; the service stores the value when it
				// handles the intent.
				return true;
			}
		});
		findPreference("account").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The one entry toggles: when linked it unlinks at once with no confirmation, and
				// when unlinked it opens the name dialog.
				if (session.isLinked()) {
					session.unlink();
					showAccount();
				} else {
					askAccount();
				}
				return true;
			}
		});
		showAccount();
	}

	void showAccount() {
		Preference account = findPreference("account");
		account.setTitle(session.isLinked() ? R.string.unlinkAccount : R.string.linkAccount);
		account.setSummary(session.isLinked() ? session.getAccountName() : "");
	}

	void askAccount() {
		final EditText name = new EditText(this);
		name.setHint(R.string.accountHint);
		new AlertDialog.Builder(this).setTitle(R.string.linkAccount).setView(name)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty text closes the dialog without linking or refreshing.
						if (name.getText().length() > 0) {
							session.link(name.getText().toString().trim());
							showAccount();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the screen is resumed, so a sensitivity change
		// made while it is paused is not pushed by this listener.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// "standard" is the value used when the key holds no string.
		if ("prefSensitivity".equals(key)) {
			// The detector is the application's, so the running one takes the new value at once.
			((StepCounterApplication) getApplication()).getStepCounter()
					.setSensitivity(prefs.getString(key, "standard"));
		}
	}
}
