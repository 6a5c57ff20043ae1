/*
 * Holds one StringDb named "users" for other users' profiles, opened with the given context.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;

/**
 * Profiles of other users as the cloud sent them, by user id.
 */
public final class UserModel {

	public Context context;

	public StringDb userStore;

	public UserModel(Context context) {
		this.context = context;
		userStore = new StringDb(context, "users");
	}
}
