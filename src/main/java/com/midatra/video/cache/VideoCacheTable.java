/*
 * Holds the column and table names of the video cache table and builds the SQL that creates it.
 */
package com.midatra.video.cache;

import com.vellania.util.BFLOG;

public final class VideoCacheTable {
	private static final String TAG = "VideoCacheTable";

	public static final String _ID = "_id";

	public static final String VIDEO_URL = "video_url";

	public static final String VIDEO_PATH = "video_path";

	private static final String DATABASE_TABLE_VIDEO_CACHE = "table_video_cache";

	public static final String updateTable(int oldVersion, int newVersion) {
		String ret = null;

		// Returns the create statement only when upgrading from a schema version below 30,
		// otherwise null; newVersion is not used.
		if (oldVersion < 30) {
			ret = createTable();
		}

		return ret;
	}

	public static final String createTable() {
		String ret = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_VIDEO_CACHE + " ( " + _ID
				+ " INTEGER PRIMARY KEY autoincrement, " + VIDEO_URL + " TEXT " + " , "
				+ VIDEO_PATH + " TEXT" + ")";
		// The statement is logged before it is returned.
		BFLOG.e(TAG, ret);
		return ret;
	}

	public static final String getTableName() {
		return DATABASE_TABLE_VIDEO_CACHE;
	}
}
