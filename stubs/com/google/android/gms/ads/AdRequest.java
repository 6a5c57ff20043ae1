package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: it carries nothing, the AdView stand-in shows a
 * placeholder for any request.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
