package com.ixlalor.stepscommon.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper class for the JSON object to take advantage of the simplified
 * interface and error handling.
 */
public final class JsonRecord {

	/**
	 * Public and may be null after JsonRecord(Object) is given null; the getters then return their
	 * defaults, but hasKey and removeKey need it non-null.
	 */
	public JSONObject json;

	public JsonRecord() {
		json = new JSONObject();
	}

	/**
	 * The argument must be a JSONObject or null; any other type throws ClassCastException.
	 */
	public JsonRecord(final Object object) {
		json = (JSONObject) object;
	}

	/**
	 * Shares the same JSONObject rather than copying it, so writes through either wrapper show in
	 * both, and the two compare equal.
	 */
	public JsonRecord(final JsonRecord object) {
		json = object.json;
	}

	/**
	 * Malformed or null text yields an empty object instead of an exception.
	 */
	public JsonRecord(final String data) {
		try {
			json = new JSONObject(data);
		} catch (Throwable ignored) {
			json = new JSONObject();
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final JsonRecord other = (JsonRecord)obj;
		if (json == null && other.json == null) {
			return true;
		}
		if (json == null || other.json == null) {
			return false;
		}
		// JSONObject does not override equals, so this is true only for wrappers sharing one
		// instance, as after the JsonRecord(JsonRecord) constructor.
		return json.equals(other.json);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the JSONObject's own hash, which matches the equality rule above.
		result = prime * result + (json == null ? 0 : json.hashCode());
		return result;
	}

	/**
	 * Get a boolean value from the JSON object.
	 * 
	 * @param key           Name of value
	 * @param defaultValue  Default value if the boolean can not be found.
	 * @return              The boolean value.
	 */
	public boolean getBoolean(final String key, final boolean defaultValue) {
		// Every getter catches Throwable, so a missing key, a wrong type or a null json all give
		// the default. org.json coerces where it can, so the string "true" and numeric strings are
		// accepted.
		try {
			return json.getBoolean(key);
		} catch (Throwable ignore) {
			return defaultValue;
		}
	}

	/**
	 * Get a double value from the JSON object.
	 * 
	 * @param key Name of value
	 * @return The double value.
	 */
	public double getDouble(final String key) {
		try {
			return json.getDouble(key);
		} catch (Throwable ignore) {
			// A missing key and a stored zero cannot be told apart.
			return 0;
		}
	}

	/**
	 * Get an int value from the JSON object.
	 * 
	 * @param key           Name of value
	 * @param defaultValue  Default value if the int can not be found.
	 * @return              The int value.
	 */
	public int getInt(final String key, final int defaultValue) {
		try {
			return json.getInt(key);
		} catch (Throwable ignore) {
			return defaultValue;
		}
	}

	/**
	 * Get an long value from the JSON object.
	 * 
	 * @param key Name of value
	 * @return The long value.
	 */
	public long getLong(final String key) {
		try {
			return json.getLong(key);
		} catch (Throwable ignore) {
			return 0;
		}
	}

	/**
	 * Get a picture from the JSON object, decoded at 100x100.
	 * 
	 * @param key           Name of value
	 * @param defaultValue  Default value if the picture can not be found or decoded.
	 * @return              The bitmap.
	 */
	public Bitmap getBitmap(final String key, Bitmap defaultValue) {
		// The picture is stored as a string value. The null default marks a missing key.
		String data = getString(key, null);
		if (data != null) {
			// A failed decode keeps the caller's default.
			final Bitmap thumb = BitmapLoader.decodeBitmap(data, 100, 100);
			if (thumb != null) {
				defaultValue = thumb;
			}
		}
		return defaultValue;
	}

	/**
	 * Get an array of JSON values wrapped as a {@link JsonList} object.
	 * 
	 * @param key Name of value.
	 * @return An array of JSON objects.
	 */
	public JsonList getArray(final String key) {
		try {
			return new JsonList(json.getJSONArray(key));
		} catch (Throwable ignore) {
			// Never null: a missing or non-array value gives an empty list.
			return new JsonList();
		}
	}

	/**
	 * Get a subjson from the JSON object.
	 * 
	 * @param key           Name of value
	 * @return              The subjson, or an empty one if it can not be found.
	 */
	public JsonRecord getObject(final String key) {
		try {
			return new JsonRecord(json.getJSONObject(key));
		} catch (Throwable ignored) {
			return new JsonRecord();
		}
	}

	/**
	 * Get a list of subJSONs from the JSON objects.
	 * 
	 * @param key Name of list.
	 * @return List of subJsons.
	 */
	public List<JsonRecord> getObjectList(final String key) {
		List<JsonRecord> objectList = new ArrayList<JsonRecord>();
		try {
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); ++i) {
				// A non-object element throws and ends the loop, so the list keeps only the
				// elements before it.
				objectList.add(new JsonRecord((JSONObject)array.get(i)));
			}
		} catch (Throwable ignore) {
		}
		return objectList;
	}

	/**
	 * Retrieve a value from the JSON object.
	 * 
	 * @param key           Name of value
	 * @param defaultValue  Default value if the string can not be found.
	 * @return              The string value.
	 */
	public String getString(final String key, final String defaultValue) {
		try {
			// org.json turns non-string values into text here, so numbers come back as strings.
			return json.getString(key);
		} catch (Throwable ignore) {
			return defaultValue;
		}
	}

	/**
	 * Retrieve a value from the JSON object. The localized value is determined
	 * by appending _language_country or _language to the key.
	 * 
	 * @param key Name of value
	 * @return Localized value.
	 */
	public String getLocalizedString(final String key) {
		// For key "name" in locale en_US this tries "name_en_US", then "name_en", then "name". An
		// empty stored value counts as missing and falls through.
		final Locale current = Locale.getDefault();
		final String lang = current.getLanguage();
		final String country = current.getCountry();

		String localized = getString(key + "_" + lang + "_" + country, "");
		if (localized.equals("")) {
			localized = getString(key + "_" + lang, "");
		}
		if (localized.equals("")) {
			return getString(key, "");
		} else {
			return localized;
		}
	}

	/**
	 * Check if the JSON object contains a key.
	 * 
	 * @param key Name of key
	 * @return true if the JSON information contains the key otherwise false.
	 */
	public boolean hasKey(final String key) {
		return json.has(key);
	}

	/**
	 * Remove a key from the JSON object.
	 * 
	 * @param key Name of key
	 */
	public void removeKey(final String key) {
		json.remove(key);
	}

	/**
	 * Insert a value to the JSON object.
	 * 
	 * @param key Name of value
	 * @param value value
	 */
	public void putDouble(final String key, final double value) {
		try {
			// org.json rejects NaN and infinite values; the exception is swallowed and the key
			// keeps its old value.
			json.put(key, value);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Insert an inted value to the JSON object
	 * 
	 * @param key Name of value
	 * @param value value
	 */
	public void putInt(final String key, final int value) {
		try {
			json.put(key, value);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Insert a true value for given key to the JSON object.
	 * 
	 * @param key
	 *            Name of value
	 */
	public void putTrue(final String key) {
		try {
			json.put(key, true);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Insert a String value for given key to the JSON object.
	 * 
	 * @param key Name of value
	 * @param value String value
	 */
	public void putString(final String key, final String value) {
		try {
			json.put(key, value);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Insert array which is wrapped as a {@link JsonList} object into the JSON
	 * object.
	 * 
	 * @param key Name of value.
	 * @param array An array of JSON objects.
	 */
	public void putArray(final String key, final JsonList array) {
		try {
			json.put(key, array.array);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Insert a subJSON into the JSON object.
	 * 
	 * @param key Name of value.
	 * @param object subJSON.
	 */
	public void putObject(final String key, final JsonRecord object) {
		try {
			json.put(key, object.json);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Insert a list of Jsons into the JSON object.
	 * 
	 * @param key
	 *            Name of list.
	 * @param objects
	 *            List of subJsons.
	 */
	public void putObjectList(final String key, final List<JsonRecord> objects) {
		try {
			JSONArray array = new JSONArray();
			// The array is put only after it is fully built, so any failure leaves the key
			// unchanged.
			for (JsonRecord object : objects) {
				array.put(object.json);
			}
			json.put(key, array);
		} catch (Throwable ignore) {
		}
	}
}
