/*
 * Keeps the mapping from video URL to local file path in a SQLite table, through a singleton
 * created on first use that wraps FoodSQLiteDB. Each method builds its WHERE clause by quoting the
 * escaped URL as a text literal.
 */
package com.midatra.video.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;

public class VideoCacheInfoStorage {
	private FoodSQLiteDB mSqliteDB = null;
	private static VideoCacheInfoStorage mInstance = null;

	public VideoCacheInfoStorage() {
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	public static VideoCacheInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new VideoCacheInfoStorage();
		}

		return mInstance;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escape(String aValue) {
		// Example: it's becomes it''s. A null URL makes the clause compare against the text null.
		return aValue == null ? null : aValue.replace("'", "''");
	}

	public void setCache(String aUrl, String aPath) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(VideoCacheTable.VIDEO_PATH, aPath);

		String where = VideoCacheTable.VIDEO_URL + "='" + escape(aUrl) + "'";
		// Works as an upsert: first update the path of an existing row, and insert a new row with
		// both columns only when no row matched.
		int rowcount = mSqliteDB.update(VideoCacheTable.getTableName(),
				localContentValues, where, null);

		if (rowcount <= 0){
			localContentValues.put(VideoCacheTable.VIDEO_URL, aUrl);
			
			mSqliteDB.insert(VideoCacheTable.getTableName(), null,
					localContentValues);
		}
	}
	
	public void deleteCache(String aUrl) {
		String where = VideoCacheTable.VIDEO_URL + "='" + escape(aUrl) + "'";
		mSqliteDB.delete(VideoCacheTable.getTableName(), where, null);
	}

	public String getCache(String aUrl) {
		String ret = null;

		String where = VideoCacheTable.VIDEO_URL + "='" + escape(aUrl) + "'";
		Cursor c = mSqliteDB.query(VideoCacheTable.getTableName(), where,
				null, null);

		// Only the first matching row is read; no row or a NULL path gives null.
		if (c.moveToFirst()) {
			int index_path = c.getColumnIndex(VideoCacheTable.VIDEO_PATH);
			if (c.isNull(index_path)) {
				ret = null;
			} else {
				ret = c.getString(index_path);
			}
		}
		c.close();

		return ret;
	}
}
