/*
 * The immutable result of one cloud call: status, JSON body and message; ApiRequestTask checks the
 * status to decide whether to go on.
 */
package com.ixlalor.stepscommon.utils;

/**
 * The cloud's answer. A request that got no answer has a negative status; the body is never null
 * (empty when the answer was not JSON).
 */
public final class ApiResponse {

	public final int statusCode;

	public final JsonRecord body;

	public final String message;

	public ApiResponse(int statusCode, JsonRecord body, String message) {
		this.statusCode = statusCode;
		this.body = body;
		this.message = message;
	}
}
