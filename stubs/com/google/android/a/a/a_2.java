package com.google.android.a.a;

/**
 * Stand-in for the licence library's response obfuscator; it keeps what it is given and is only
 * handed on to the policy.
 */
public final class a_2 {

	final String packageName;

	public a_2(byte[] salt, String packageName, String deviceId) {
		this.packageName = packageName;
	}
}
