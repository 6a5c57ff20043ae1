/*
 * Runs a stub cloud server for a test and makes the app use it, so app code talks to that server
 * as user u1. The constructor must run before any app code reads the server address. Tests then
 * create more users with join, send requests as them with as, and link two users with befriend.
 * The returned ids come from a local counter, which must stay in step with the order in which the
 * server creates users.
 */
package com.ixlalor.stepscommon;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixlalor.api.ApiSession;
import com.ixlalor.cloud.CloudServer;

import org.json.JSONObject;

/**
 * The stub cloud on 127.0.0.1 with the app pointed at it through "serverUrl" and signed in as
 * me@example.com (user u1). Other users act through {@link #as}.
 */
public final class Cloud {

	/**
	 * Started as soon as the object is built; each test calls server.stop when it is done with it.
	 */
	public final CloudServer server = CloudServer.start();
	/**
	 * Counts the accounts joined so far: the first join gives u1 and each later join gives the
	 * next number.
	 */
	int users;

	public Cloud(Context context) {
		// commit, not apply, so the new address is already stored when the session and the join
		// below run.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverUrl", server.url()).commit();
		new ApiSession(context, "", "com.ixlalor.steps", "").link("me@example.com");
		join("me@example.com");
	}

	/** Makes the account's user (the server numbers users as they come) and returns its id. */
	public String join(String account) {
		// A first request for an unknown account is what makes the server create that user; the
		// reply is not needed.
		server.handle(account, "GET", "/messages", null, null);
		return "u" + (++users);
	}

	/** A request as another user; the body is JSON text or null. */
	public CloudServer.Response as(String account, String method, String path, String body) throws Exception {
		return server.handle(account, method, path, null, body == null ? null : new JSONObject(body));
	}

	/** Makes the two users friends. */
	public void befriend(String account, String id, String otherAccount, String otherId) throws Exception {
		// The invite goes out first and the accept refers back to it, so swapping these two
		// requests would have nothing to accept.
		as(account, "POST", "/friend/invite", "{\"recipient\":\"" + otherId + "\"}");
		as(otherAccount, "POST", "/friend/accept", "{\"sender\":\"" + id + "\"}");
	}
}
