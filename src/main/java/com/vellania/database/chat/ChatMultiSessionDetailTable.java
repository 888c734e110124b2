/*
 * Holds the column names and the CREATE statement for the group session table that
 * ChatMultiSessionDetailInfoStorage reads and writes.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

public final class ChatMultiSessionDetailTable {

	private static final String TAG = ChatMultiSessionDetailTable.class
            .getSimpleName();

	private static final String DATABASE_TABLE = "table_chat_session";

	public static final String _ID = "_id";

	/**
	 * The CREATE statement below repeats these column names as literals, so renaming a constant
	 * needs the same change there.
	 */
	public static final String SESSION_ID = "sessiondid";

	public static final String SESSION_CREATOR = "creatorid";

	public static final String SESSION_LOGO_ID = "logo_id";

	public static final String SESSION_LOGO_URL = "logo_url";

	public static final String SESSION_MEMBER_COUNT = "member_count";

	public static final String SESSION_REMARKSUBJECT = "remarksubject";

	public static final String SESSION_SUBJECT = "subject";
	
	public static final String SESSION_PUSH_ENABLE = "push_enable";
	
	public static final String SESSION_SHOWNAME_ENABLE = "showname_enable";

	/**
	 * _id is the autoincrement key, and the session id is a plain INT with no unique index.
	 * Storage writes the two flags as 0 or 1.
	 */
	private static final String USER_LIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE
			+ " ( _id INTEGER PRIMARY KEY autoincrement, sessiondid INT, "
			+ "creatorid TEXT, "
			+ " subject TEXT, "
			+ "remarksubject TEXT, "
			+ "logo_url TEXT, "
			+ "logo_id INT, "
			+ "push_enable INT, "
			+ "showname_enable INT, "
			+ "member_count INT)";

	public static final String updateTable(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Passes the statement to BFLOG.e under this class's tag before returning it. IF NOT EXISTS
	 * means running it on a database that already has the table leaves that table unchanged.
	 */
	public static final String createTable() {
		String ret = USER_LIST_TABLE_CREATE;
		BFLOG.e(TAG, ret);
		return ret;
	}

	public static final String getTableName() {
		return DATABASE_TABLE;
	}
}
