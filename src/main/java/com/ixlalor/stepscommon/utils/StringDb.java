package com.ixlalor.stepscommon.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.ixlalor.stepscommon.providers.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class used to store generic strings into database.
 */
public final class StringDb {

	Context context;

	ContentResolver resolver;

	String table;

	Uri uri;

	LruCache<String, String> cache;

	/**
	 * LruCache counts each entry as one, so this caps the cache at 1000 ids regardless of string
	 * length.
	 */
	final int maxCacheSize = 1000;

	/**
	 * Constructor.
	 * @param context Android platform UI context
	 * @param table name of the provider table that holds the values
	 */
	public StringDb(Context context, String table) {
		resolver = context.getContentResolver();
		uri = ProviderUris.getUri(context, table);
		this.context = context;
		this.table = table;
		cache = new LruCache<String,String>(maxCacheSize);
	}
	
	/**
	 * Fetch all database contents into a list of strings.
	 * @return fetched data or an empty list if database is empty
	 */
	private List<String> readValues() {
		// Reads the provider directly; it neither uses nor fills the cache.
		List<String> stringList = new ArrayList<String>();
		final String[] columns = new String[] {
			"value"
		};
		final Cursor cursor = resolver.query(uri, columns,
		null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			stringList.add(cursor.getString(cursor.getColumnIndex("value")));
		}
		if (cursor != null) {
			cursor.close();
		}
		return stringList;
	}
	
	/**
	 * Fetches single JSON object from the database corresponding to the id given as parameter.
	 * @param id identifier of the object to fetch.
	 * @return generated object from the fetched data or emtpy JSON object if data couldnt be fetched 
	 */
	public JsonRecord getObject(String id) {
		// Never null: a missing id or a value that is not JSON gives an empty record.
		return new JsonRecord(getValue(id, ""));
	}
	
	/**
	 * Get a string value from the database.
	 * @param id Identifier of the value to be fetched.
	 * @param defaultValue Value to be returned if no valid entry was found in database
	 * @return Found value of the specified id or default if no entry found
	 */
	public String getValue(String id, String defaultValue) {
		// A cache hit skips the provider, so a write made through another instance on the same
		// table is not seen until this entry is evicted.
		String value = cache.get(id);
		if (value == null) {
			final String[] columns = new String[] {
				"value"
			};
			final Cursor cursor = resolver.query(uri, columns,
				"_id = ?", new String[] { id }, null);
			if (cursor != null && cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex("value"));
				// Only a stored value is cached; a miss returns defaultValue and caches nothing.
				if (value != null) {
					cache.put(id, value);
				}
			} else {
				value = defaultValue;
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return value;
	}
	
	/**
	 * Deletes all data from the database.
	 */
	public void clear() {
		// The cache is replaced before the rows are deleted, so no cached value survives the
		// clear.
		cache = new LruCache<String,String>(maxCacheSize);
		resolver.delete(uri, null, null);
	}

	/**
	 * Stores a {@link JsonRecord} to the database.
	 * @param object JsonRecord to store into database
	 */
	public void putObject(JsonRecord object) {
		// The record's "id" string is the row key, so it must be set before storing.
		setValue(object.getString("id", ""), object.toString());
	}
	
	/**
	 * Fetches all database entries as JSON objects.
	 * @return found database entries as list of objects or empty list if database is empty
	 */
	public List<JsonRecord> getAllObjects() {
		List<JsonRecord> allObjects = new ArrayList<JsonRecord>();
		for (String data : readValues()) {
			allObjects.add(new JsonRecord(data));
		}
		return allObjects;
	}
	
	/**
	 * Deletes the entry corresponding to the given id.
	 * @param id entry to delete
	 */
	public void removeValue(String id) {
		cache.remove(id);
		resolver.delete(uri,
		"_id = ?", new String[] { id });
	}

	/**
	 * Inserts or replaces a string value in the database.
	 * @param id Identifier of the value to be set.
	 * @param value New value to be set for given id.
	 */
	public void setValue(String id, String value) {
		// The cache follows the new value. A null value evicts the id, but the row is still
		// written with a null value.
		if (value == null) {
			cache.remove(id);
		} else {
			cache.put(id, value);
		}
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("value", value);
		resolver.insert(uri, values);
	}
	
	/**
	 * Calculates number of entries in this database.
	 * @return number of entries in this database
	 */
	public int count() {
		// Counts rows in SQL with count(*) instead of walking a cursor. The result is 0 when the
		// provider returns no cursor.
		final Cursor cursor = resolver.query(uri,
		new String[] { "count(*) AS count" },
		null, null, null);

		int ret = 0;
		if (cursor == null) {
			AppLog.logWarning("StringDb", "count: Cursor is null");
		} else {
			cursor.moveToFirst();
			ret = cursor.getInt(0);
			cursor.close();
		}
		return ret;
	}

}
