package com.google.android.a.a;

import android.content.Context;

/**
 * Stand-in for the licence library's policy; it is only handed on to the checker.
 */
public final class t {

	final a_2 obfuscator;

	public t(Context context, a_2 obfuscator) {
		this.obfuscator = obfuscator;
	}
}
