/*
 * Backs every app table with SQLite in "steps.db". Each content uri maps to a table prefixed "s_"
 * for text or "i_" for integers, so a text table and an int table of the same name never collide.
 * The helper creates no schema: table() creates each table the first time a uri names it, and
 * query, insert, delete and update all go through table() first.
 */
package com.ixlalor.stepscommon.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLite store behind {@link ProviderUris}. Every table has the columns _id and value; a table is
 * created on first use. content://AUTHORITY/name is a text table, content://AUTHORITY/int/name a
 * table of whole numbers, so the two kinds never share a table. Insert replaces an existing _id.
 */
public final class DataProvider extends ContentProvider {

	static final String INT_TABLES = "int";

	SQLiteOpenHelper helper;

	/**
	 * Holds the tables this instance has already issued CREATE TABLE IF NOT EXISTS for, so that
	 * statement runs at most once per table per instance.
	 */
	final Set<String> created = new HashSet<String>();

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "steps.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Maps the uri to its SQL table, creating the table when it does not exist yet.
	 */
	private synchronized String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		// Example: path ["int","hourly"] gives an int table "i_hourly" and ["hourly"] gives
		// "s_hourly". Both ["int","x","y"] and a name containing a dash are rejected, so only
		// letters, digits and underscores reach the SQL.
		boolean ints = path.size() == 2 && INT_TABLES.equals(path.get(0));
		String name = path.get(path.size() - 1);
		if (path.size() > (ints ? 2 : 1) || !name.matches("[A-Za-z0-9_]+")) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		String table = (ints ? "i_" : "s_") + name;
		if (created.add(table)) {
			helper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ (ints ? " (_id INTEGER PRIMARY KEY, value INTEGER)" : " (_id TEXT PRIMARY KEY, value TEXT)"));
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// CONFLICT_REPLACE turns insert into an upsert on _id; the uri returned is the table's,
		// not the row's.
		helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
