/*
 * Holds the table name, the column names and the CREATE statement for the friend table that
 * FriendInfoStorage queries, plus the ALTER statements that add columns to a table built by an
 * older schema.
 */
package com.vellania.database.friend;

import com.vellania.util.BFLOG;

/**
 * 好友信息表
 */
final public class FriendInfoTable {

	private static final String TAG = "FriendTable";

	private static final String DATABASE_TABLE_FRIENDS = "table_friends";

	public static final String _ID = "_id";
	// 好友ID TEXT
	public static final String USER_ID = "user_id";
	// 好友编号
	public static final String USER_NUMBER = "user_no";
	// 好友名字 TEXT
	public static final String NAME = "name";
	// 名字拼音
	public static final String NAME_PINYIN = "pinyin";
	// 排序拼音 用于排序的拼音
	public static final String ORDERBY_PINYIN = "show_pinyin";
	// 好友备注名 TEXT
	public static final String REMARK_NAME = "remark_name";
	// 好友备注名拼音 TEXT
	public static final String REMARK_NAME_PINYIN = "remark_name_pinyin";
	
	
	// 好友联系人字段
	public static final String CONTACT_NAME = "contact_name";
	public static final String CONTACT_PINYIN = "contact_pinyin";
	
	// 最新状态
	public static final String NEWINFO_TEXT = "newinfo_txt";
	// 最新状态时间
	public static final String NEWINFO_RECENT = "newinfo_recent";
	// 最新状态TimeOut
	public static final String NEWINFO_TIMEOUT = "newinfo_timeout";
	// 头像ID INT
	public static final String AVATAR_ID = "avatar_id";
	// 头像URL TEXT
	public static final String AVATAR_URL = "avatar_url";

	/**
	 * Returns the upgrade statements for aOldVersion; aNewVersion is not read. Below 29 it adds
	 * the user number and the three new-info columns, from 29 to 37 it adds only the three
	 * new-info columns, and from 38 on it returns null.
	 */
	public static final String[] updateTable(final int aOldVersion,
			final int aNewVersion) {
		String[] ret = null;

		if (aOldVersion < 29) {
			ret = new String[] {
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ USER_NUMBER + " TEXT ",
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ NEWINFO_TEXT + " TEXT ",
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ NEWINFO_RECENT + " TEXT ",
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ NEWINFO_TIMEOUT + " INT " };
		} else if (aOldVersion < 38) {
			ret = new String[] {
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ NEWINFO_TEXT + " TEXT ",
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ NEWINFO_RECENT + " TEXT ",
					"ALTER TABLE " + DATABASE_TABLE_FRIENDS + " ADD COLUMN "
							+ NEWINFO_TIMEOUT + " INT " };

		}

		return ret;
	}

	public static final String createTable() {
		// user_id is UNIQUE, so each friend has at most one row. FriendInfoStorage relies on this
		// when it reads a count above 0 as "exists".
		String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FRIENDS
				+ " ( " + _ID
				+ " INTEGER PRIMARY KEY autoincrement, " + USER_ID
				+ " TEXT UNIQUE, " + NAME + " TEXT , " + NAME_PINYIN
				+ " TEXT  , " + REMARK_NAME + " TEXT  ,  " 
				+ REMARK_NAME_PINYIN + " TEXT, " 
				+ NEWINFO_TEXT
				+ " TEXT, " + NEWINFO_RECENT + " TEXT, " 
				+ ORDERBY_PINYIN + " TEXT, " 
				+ NEWINFO_TIMEOUT
				+ " INT, " 
				+ CONTACT_NAME + " TEXT, " + CONTACT_PINYIN + " TEXT, " + USER_NUMBER
				+ " TEXT, " + AVATAR_ID + " INT, " + AVATAR_URL + " TEXT)";
		// The statement is logged through BFLOG.e each time it is built.
		BFLOG.e(TAG, ret);
		return ret;
	}

	public static final String getTableName() {
		return DATABASE_TABLE_FRIENDS;
	}
}
