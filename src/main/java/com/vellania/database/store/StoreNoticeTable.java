/*
 * Defines the schema of the store-notice table: the column-name constants StoreNoticeInfoStorage
 * uses, the CREATE statement for a fresh database and the upgrade statement for older ones. The
 * SQL strings spell the names out literally, so they must be kept in step with the constants.
 */
package com.vellania.database.store;

import com.vellania.util.BFLOG;

public final class StoreNoticeTable {

	
	private static final String TAG = "StoreNoticeTable";
	private static final String DATABASE_TABLE_STORE_NOTICE = "table_store_notice";
	public static final String _ID = "_id";
	public static final String STORE_ID = "store_id";
	public static final String NOTICE_ID = "notice_id";
	public static final String TYPE = "type";
	public static final String AUTHOR_AVATAR_ID = "user_avatar_id";
	public static final String AUTHOR_ID = "user_id";
	public static final String OLD_ID = "old_id";
	public static final String NEW_ID = "new_id";
	public static final String AUTHOR_NAME = "user_name";
	public static final String TIME = "time";
	public static final String ISREAD = "isread";
	public static final String AUTHOR_AVATAR_URL = "user_avatar_url";

	public static final String AUTHOR_REMARK_NAME = "remark_name";
	public static final String AUTHOR_CONTACT_NAME = "contact_name";
	
	
	/**
	 * Databases below version 42 get the isread column, and the rows already there have isread
	 * NULL; from 42 on the result is null.
	 */
	public static final String[] updateTable(int oldVer, int newVer) {
		String[] ret = null;
		if(oldVer < 42) {
			ret = new String[]{"ALTER TABLE table_store_notice ADD COLUMN isread INT "};
		}
		return ret;
	}
	
	public static final String createTable() {

		// isread is already part of this statement, so a new database needs no upgrade step to get
		// it.
		String ret = "CREATE TABLE IF NOT EXISTS table_store_notice ( _id INTEGER PRIMARY KEY autoincrement, notice_id INT, store_id INT, old_id TEXT, new_id TEXT, user_id INT, user_name TEXT, user_avatar_id INT, type INT, time INT, isread INT, user_avatar_url TEXT, remark_name TEXT, contact_name TEXT)";
		BFLOG.e(TAG, ret);
		return ret;
	}
	
	public static final String getTableName() {
		return DATABASE_TABLE_STORE_NOTICE;
	}
}
