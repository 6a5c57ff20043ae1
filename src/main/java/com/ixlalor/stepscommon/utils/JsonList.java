/*
 * Wraps an org.json JSONArray so that reads never throw: a missing or unconvertible entry gives ""
 * from getString, or the caller's default from getInt, and add appends text at the end.
 */
package com.ixlalor.stepscommon.utils;

import org.json.JSONArray;

/**
 * Wrapper of a JSON array with the same forgiving getters as {@link JsonRecord}.
 */
public final class JsonList {

	/**
	 * The array constructor keeps the array it is given rather than copying it, so later changes
	 * made through either reference are seen by both.
	 */
	public JSONArray array;

	public JsonList() {
		array = new JSONArray();
	}

	public JsonList(JSONArray array) {
		this.array = array;
	}

	/**
	 * @return the entry at index as text, or "" when there is none
	 */
	public String getString(int index) {
		return array.optString(index, "");
	}

	/**
	 * @return the entry at index as a number, or defaultValue when there is none
	 */
	public int getInt(int index, int defaultValue) {
		return array.optInt(index, defaultValue);
	}

	public void add(String value) {
		array.put(value);
	}
}
