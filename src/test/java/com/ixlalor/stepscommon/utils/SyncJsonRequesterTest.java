/*
 * Runs SyncJsonRequester against the local server held by Cloud: request URLs are redirected to it
 * through the "serverUrl" preference, bodies must arrive unchanged, and both an HTTP error and a
 * stopped server must still yield a response object.
 */
package com.ixlalor.stepscommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.ixlalor.stepscommon.Cloud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncJsonRequesterTest {

	Application app = RuntimeEnvironment.getApplication();
	Cloud cloud = new Cloud(app);
	SyncJsonRequester requester = new SyncJsonRequester(app);

	@After
	public void stop() {
		// Each test builds a new Cloud and server, so the one from the test just run is stopped
		// here.
		cloud.server.stop();
	}

	@Test
	public void serverUrlReplacesSchemeHostAndPortOnly() {
		assertEquals(cloud.server.url() + "/user/list?q=a+b&count=25", requester.resolve("https://api.example/user/list?q=a+b&count=25"));
		assertEquals(cloud.server.url() + "/messages/send", requester.resolve("https://cloud.example:8443/messages/send"));
		// Once the preference is removed, resolve returns the URL unchanged, so it reads the
		// preference on each call.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("serverUrl").commit();
		assertEquals("https://api.example/friend/listids", requester.resolve("https://api.example/friend/listids"));
	}

	@Test
	public void postBodyArrivesAsSentWithTheSignedInAccount() throws Exception {
		String ann = cloud.join("ann@example.com");
		JsonRecord body = new JsonRecord();
		body.putString("recipient", ann);
		body.putString("category", "cheer");
		// Non-ASCII letters, a quote, a backslash, a newline and +, = and / exercise JSON escaping
		// and UTF-8 encoding end to end.
		body.putString("image", "äö\"\\\n/+=");
		ApiResponse response = requester.execute(new ApiRequest("https://cloud.example/messages/send", body));
		assertEquals(200, response.statusCode);

		JSONObject message = cloud.as("ann@example.com", "GET", "/messages", null).body.getJSONArray("messages").getJSONObject(0);
		assertEquals("äö\"\\\n/+=", message.getString("image"));
		// The server takes a user's nick from the account up to any '@', so the requester's
		// signed-in account is "me" or begins "me@".
		assertEquals("me", message.getString("senderNick"));
	}

	@Test
	public void failuresReachTheResponseWithABody() {
		// No user has the id u99, so the server's GET /user/ fallback answers 404 with an error
		// body.
		ApiResponse notFound = requester.execute(new ApiRequest("https://api.example/user/u99", null));
		assertEquals(404, notFound.statusCode);
		assertEquals("unknown user", notFound.body.getString("error", ""));

		cloud.server.stop();
		ApiResponse down = requester.execute(new ApiRequest("https://api.example/user/u1", null));
		assertTrue(down.statusCode < 0);
		assertFalse(down.message.isEmpty());
		assertEquals("{}", down.body.toString());
	}
}
