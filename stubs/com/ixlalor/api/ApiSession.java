package com.ixlalor.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for the sign-in service. The linked account's name is kept on the device; linking
 * broadcasts com.ixlalor.api.Auth.LINKED with EXTRA_ACCOUNT_NAME, unlinking clears the name and
 * broadcasts com.ixlalor.api.Auth.UNLINKED.
 */
public final class ApiSession {

	private final Context context;

	public ApiSession(Context context, String appName, String appId, String apiKey) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("com.ixlalor.api", Context.MODE_PRIVATE);
	}

	public boolean isLinked() {
		return getAccountName() != null;
	}

	/** The linked account's name, or null. */
	public String getAccountName() {
		return prefs().getString("accountName", null);
	}

	public void link(String accountName) {
		prefs().edit().putString("accountName", accountName).commit();
		Intent intent = new Intent("com.ixlalor.api.Auth.LINKED");
		intent.putExtra("EXTRA_ACCOUNT_NAME", accountName);
		context.sendBroadcast(intent);
	}

	public void unlink() {
		prefs().edit().remove("accountName").commit();
		context.sendBroadcast(new Intent("com.ixlalor.api.Auth.UNLINKED"));
	}
}
