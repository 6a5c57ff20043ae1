package com.google.android.a.a;

/**
 * Stand-in for the licence library's answer callback.
 */
public interface Callback {

	void licensed();

	void notLicensed();
}
