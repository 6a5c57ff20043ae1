/*
 * Performs blocking HTTP exchanges through HttpURLConnection. resolve swaps in the server from the
 * serverUrl setting, execute sends an optional JSON body as a POST and reads the reply, and read
 * gathers the reply stream as UTF-8 text. Every outcome, a network failure included, comes back as
 * an ApiResponse, so callers check the status instead of catching exceptions.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixlalor.api.ApiSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the cloud on the calling thread and waits for the answer. The signed-in
 * account goes in the X-Account header. When the default preference "serverUrl" is set, it
 * replaces the scheme, host and port of every request URL.
 */
public final class SyncJsonRequester {

	final Context context;

	public SyncJsonRequester(Context context) {
		this.context = context;
	}

	/**
	 * @return the URL with scheme, host and port replaced by the serverUrl setting, if set
	 */
	String resolve(String url) {
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString("serverUrl", "");
		if (server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * @return the answer; never null, and a failed connection gives status -1 with its message
	 */
	public ApiResponse execute(ApiRequest request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(resolve(request.url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String account = new ApiSession(context, "", "com.ixlalor.steps", "YOUR_API_KEY").getAccountName();
			if (account != null) {
				connection.setRequestProperty("X-Account", account);
			}
			// Only requests with a body are sent as POST; the others use the connection's default
			// method, GET.
			if (request.body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(request.body.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// For 400 and above, getInputStream throws, so the body is read from the error stream.
			// That stream can be null, which gives empty text.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = in == null ? "" : read(in);
			return new ApiResponse(status, new JsonRecord(text), connection.getResponseMessage());
		} catch (IOException e) {
			// String.valueOf turns a null exception message into the text "null", so the message
			// is never null.
			return new ApiResponse(-1, new JsonRecord(), String.valueOf(e.getMessage()));
		} finally {
			// Runs on success and on failure alike, so every opened connection is released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until read reports end of stream, then decodes all bytes at
		// once, so a multi-byte character split across chunks stays intact.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
