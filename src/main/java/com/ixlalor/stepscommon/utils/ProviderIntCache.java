/*
 * Stores int values under int keys in a provider table reached through the content resolver, one
 * row per key with _id and value columns. Writes go through insert. The single lookup and the
 * range sum both go through queryInt, which turns a missing row into 0. getAllValues returns only
 * non-zero rows, so a key stored as 0 looks the same as a key never written.
 */
package com.ixlalor.stepscommon.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixlalor.stepscommon.providers.ProviderUris;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Whole numbers stored under whole-number keys (hour indexes) in a provider table of its own.
 */
public final class ProviderIntCache {

	ContentResolver resolver;

	Uri uri;

	public ProviderIntCache(Context context, String table) {
		resolver = context.getContentResolver();
		uri = ProviderUris.getIntUri(context, table);
	}

	/**
	 * Runs a query of one number; no row or a null value gives 0.
	 */
	private int queryInt(String column, String selection, String[] args) {
		final Cursor cursor = resolver.query(uri, new String[] { column }, selection, args, null);
		int result = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// sum(value) over a range with no rows still returns one row, holding null. That
				// is the null case this method reads as 0.
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * @return the value stored under key, 0 when there is none
	 */
	public int getValue(int key) {
		return queryInt("value", "_id = ?", new String[] { String.valueOf(key) });
	}

	public void putValue(int key, int value) {
		ContentValues values = new ContentValues();
		values.put("_id", key);
		values.put("value", value);
		resolver.insert(uri, values);
	}

	/**
	 * @return the sum of the values whose keys lie from minKey to maxKey, both included
	 */
	public int sumRange(int minKey, int maxKey) {
		// BETWEEN includes both ends, so keys 10 to 12 add up the values of 10, 11 and 12. When
		// minKey is greater than maxKey, no row matches and the result is 0.
		return queryInt("sum(value)", "_id BETWEEN ? AND ?",
				new String[] { String.valueOf(minKey), String.valueOf(maxKey) });
	}

	/**
	 * @return every key whose value is not 0, in key order, with its value
	 */
	public SortedMap<Integer, Integer> getAllValues() {
		SortedMap<Integer, Integer> values = new TreeMap<Integer, Integer>();
		final Cursor cursor = resolver.query(uri, new String[] { "_id", "value" }, "value != 0", null, null);
		while (cursor != null && cursor.moveToNext()) {
			// The TreeMap orders the entries by key, whatever order the provider returns the rows
			// in.
			values.put(cursor.getInt(0), cursor.getInt(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		return values;
	}

	public void clear() {
		resolver.delete(uri, null, null);
	}
}
