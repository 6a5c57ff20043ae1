/*
 * Builds the content uris that DataProvider parses. The authority is the package name plus
 * ".provider", and int tables put DataProvider.INT_TABLES before the table name, giving the
 * two-segment path that DataProvider reads as an integer table.
 */
package com.ixlalor.stepscommon.providers;

import android.content.Context;
import android.net.Uri;

/**
 * Content URIs of the app's tables in {@link DataProvider}.
 */
public final class ProviderUris {

	private ProviderUris() {
	}

	/**
	 * Uri of a table keyed by text ids, holding text values.
	 * @param context Android context, whose package names the provider's authority
	 * @param table table name
	 */
	public static Uri getUri(Context context, String table) {
		return Uri.parse("content://" + context.getPackageName() + ".provider/" + table);
	}

	/**
	 * Uri of a table keyed by whole numbers, holding whole numbers.
	 */
	public static Uri getIntUri(Context context, String table) {
		return Uri.parse("content://" + context.getPackageName() + ".provider/" + DataProvider.INT_TABLES + "/" + table);
	}
}
