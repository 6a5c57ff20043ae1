/*
 * Subclasses implement onPostExecute, which receives the response typed as Object.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends its requests to the cloud in order on a worker thread and hands one {@link ApiResponse}
 * to onPostExecute: the first that failed, else the last.
 */
public abstract class ApiRequestTask extends AsyncTask<ApiRequest, Void, Object> {

	private final Context context;

	public ApiRequestTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(ApiRequest... requests) {
		SyncJsonRequester requester = new SyncJsonRequester(context);
		ApiResponse response = null;
		for (ApiRequest request : requests) {
			response = requester.execute(request);
			if (response.statusCode != 200) {
				// Stops at the first status other than 200, so the later requests are never sent.
				break;
			}
		}
		// Null when no requests were given.
		return response;
	}
}
