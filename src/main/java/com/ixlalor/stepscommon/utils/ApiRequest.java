/*
 * An immutable pair of URL and optional JSON body, run through SyncJsonRequester by
 * ApiRequestTask.
 */
package com.ixlalor.stepscommon.utils;

/**
 * A request to the cloud: a GET when there is no body, else a POST of the body's JSON.
 */
public final class ApiRequest {

	public final String url;

	public final JsonRecord body;

	public ApiRequest(String url, JsonRecord body) {
		this.url = url;
		this.body = body;
	}
}
