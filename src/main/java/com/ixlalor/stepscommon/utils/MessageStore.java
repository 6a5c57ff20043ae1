/*
 * Reads and writes JSON messages through the ContentResolver at the table's provider URI. The
 * message's "id" goes in the _id column and its whole JSON text in the value column. Each read
 * asks the provider directly, so it reflects writes made by any instance. query turns every value
 * row back into a JsonRecord, while count and removeBefore work on rows without parsing them.
 */
package com.ixlalor.stepscommon.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixlalor.stepscommon.providers.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores {@link JsonRecord} messages in a provider table, keyed by their "id". Unlike
 * {@link StringDb} it keeps no cache, so every instance sees what the others wrote.
 */
public final class MessageStore {

	ContentResolver resolver;

	Uri uri;

	public MessageStore(Context context, String table) {
		resolver = context.getContentResolver();
		uri = ProviderUris.getUri(context, table);
	}

	private List<JsonRecord> query(String selection, String[] args) {
		List<JsonRecord> records = new ArrayList<JsonRecord>();
		final Cursor cursor = resolver.query(uri, new String[] { "value" }, selection, args, null);
		// When the provider gives no cursor, the loop condition fails at once and the result is an
		// empty list.
		while (cursor != null && cursor.moveToNext()) {
			records.add(new JsonRecord(cursor.getString(0)));
		}
		if (cursor != null) {
			cursor.close();
		}
		return records;
	}

	/**
	 * @return the message with this id, or null when there is none
	 */
	public JsonRecord getMessage(String id) {
		List<JsonRecord> found = query("_id = ?", new String[] { id });
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Inserts or replaces the message under its "id".
	 */
	public void saveMessage(JsonRecord message) {
		ContentValues values = new ContentValues();
		// A message that has no "id" is keyed by the empty text, so all such messages share that
		// one key.
		values.put("_id", message.getString("id", ""));
		values.put("value", message.toString());
		resolver.insert(uri, values);
	}

	public int count() {
		final Cursor cursor = resolver.query(uri, new String[] { "count(*) AS count" }, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	public Iterable<JsonRecord> getAllMessages() {
		return query(null, null);
	}

	/**
	 * Deletes the messages whose ids, as numbers, are below id (minute records).
	 */
	public void removeBefore(long id) {
		// The cast makes the comparison numeric. With id 100, the key "99" is removed and "100" is
		// kept. Compared as text, "99" sorts after "100" and would be kept.
		resolver.delete(uri, "CAST(_id AS INTEGER) < ?", new String[] { String.valueOf(id) });
	}

	public void clear() {
		resolver.delete(uri, null, null);
	}
}
