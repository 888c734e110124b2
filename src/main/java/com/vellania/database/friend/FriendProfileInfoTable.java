/*
 * Defines the friend profile table: its name, the column names FriendProfileInfoStorage uses, the
 * CREATE statement, and the ALTER statements that bring an older schema up to date. createTable
 * builds the full current layout, while updateTable returns only the ADD COLUMN statements chosen
 * by the old schema version.
 */
package com.vellania.database.friend;

import com.vellania.util.BFLOG;

public final class FriendProfileInfoTable {

	private static final String TAG = "FriendProfileInfoTable";
	/**
	 * Physical table name, exposed only through getTableName().
	 */
	private static final String DATABASE_TABLE_FRIENDS = "table_friends_profile";
	
	public static final String _ID = "_id";
	/**
	 * Declared TEXT UNIQUE in createTable; FriendProfileInfoStorage relies on this to find, update
	 * and delete a single row per user.
	 */
	public static final String USER_ID = "user_id";
	public static final String NAME = "name";
	public static final String NAME_PINYIN = "name_pinyin";
	public static final String AVATAR_ID = "avatar_id";
	public static final String AVATAR_URL = "avatar_url";
	public static final String SEX = "sex";
	public static final String BIRTHDAY = "birthday";
	public static final String NEED_VERIFY = "need_verify";
	public static final String REMARK_NAME = "remark_name";
	public static final String REMARK_NAME_PINYIN = "remark_name_pinyin";
	public static final String CONTACT_NAME = "contact_name";
	public static final String CONTACT_PINYIN = "contact_pinyin";
	/**
	 * The constant name and the column name differ: the column is user_no.
	 */
	public static final String USER_NUMBER = "user_no";
	public static final String SIGNATURE = "signature";
	
	/**
	 * Holds the text "1" or "0", not an integer.
	 */
	public static final String IS_FRIEND = "isfriend";
	public static final String SHARE_TOTAL ="sharetotal";
	public static final String STORE_TOTAL ="storetotal";

	public static final String SHARE_IMG_ID= "shareimgid";
	public static final String SHARE_IMG_URL ="shareimgurl";
	public static final String SHARE_CONTENT = "sharecontent";
	
	/**
	 * Common friend count and name list live under the column names friend_count and
	 * friend_name_list.
	 */
	public static final String COMMON_FRIENDS_COUNT = "friend_count";
	public static final String COMMON_FRIENDS_NAMELIST = "friend_name_list";
	
	public static final String getTableName() {
		return DATABASE_TABLE_FRIENDS;
	}
	
	/**
	 * Only oldVersion picks the branch, and the branches exclude each other, so one array serves
	 * the whole upgrade: oldVersion 30 lands in the below-31 branch and gets seven ADD COLUMN
	 * statements, 38 gets just the two common friend columns, and 39 or higher gets null, meaning
	 * nothing to run.
	 */
	@SuppressWarnings("unused")
	public static final String[] updateTable(int oldVersion,int newVersion) {
		String [] sql = null;
		// The lowest versions get ten columns, the most of any branch; each later threshold adds
		// fewer.
		if(oldVersion < 16){
			sql = new String[]{
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SIGNATURE + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_TOTAL + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_ID + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_CONTENT + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_URL + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + IS_FRIEND + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + USER_NUMBER + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + STORE_TOTAL + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_COUNT + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_NAMELIST + " TEXT "
				};
		}else if(oldVersion < 24){
			sql = new String[]{
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SIGNATURE + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_URL + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_ID + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_CONTENT + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + USER_NUMBER + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_TOTAL + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + STORE_TOTAL + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_COUNT + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_NAMELIST + " TEXT "
				};
		}else if(oldVersion < 31) {
			sql = new String[]{
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SIGNATURE + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_URL + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_ID + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_CONTENT + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + USER_NUMBER + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_COUNT + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_NAMELIST + " TEXT "
				};
		} else if(oldVersion < 38) {
			sql = new String[]{
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SIGNATURE + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_URL + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_IMG_ID + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + SHARE_CONTENT + " TEXT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_COUNT + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_NAMELIST + " TEXT "
				};
		} else if(oldVersion < 39) {
			// Reached only by version 38 exactly, which needs just the common friend columns.
			sql = new String[]{
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_COUNT + " INT ",
					"ALTER TABLE "+getTableName()+" ADD COLUMN " + COMMON_FRIENDS_NAMELIST + " TEXT "
				};
		}
		return sql;
	}
	
	/**
	 * IF NOT EXISTS lets this run on a database that already has the table without an error; it
	 * includes every column that any updateTable branch adds.
	 */
	public static final String createTable() {
		String ret = "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( "
				+ _ID
				+ " INTEGER PRIMARY KEY autoincrement, "
				+ USER_ID
				+ " TEXT UNIQUE, "
				+ NAME
				+ " TEXT , "
				+ NAME_PINYIN
				+ " TEXT  , "
				+ SEX
				+ " INT, "
				+ BIRTHDAY
				+ " INT, "
				+ SIGNATURE
				+ " TEXT , "
				+ SHARE_IMG_ID
				+ " INT , "
				+ SHARE_CONTENT
				+ " TEXT , "
				+ COMMON_FRIENDS_COUNT
				+ " INT , "
				+ COMMON_FRIENDS_NAMELIST
				+ " TEXT , "
				+ SHARE_IMG_URL
				+ " TEXT , "
				+ NEED_VERIFY
				+ " INT, "
				+ AVATAR_ID
				+ " INT, "
				+ SHARE_TOTAL
				+ " INT, "
				+ STORE_TOTAL
				+ " INT, "
				+ AVATAR_URL
				+ " TEXT, "
				+ CONTACT_NAME
				+ " TEXT, "
				+ CONTACT_PINYIN
				+ " TEXT, "
				+ REMARK_NAME
				+ " TEXT,  "
				+ USER_NUMBER
				+ " TEXT,  "
				+ REMARK_NAME_PINYIN
				+ " TEXT,"
				+ IS_FRIEND
				+ " TEXT "
				+ ")";
		// The full statement is logged at error level before it is returned.
		BFLOG.e(TAG, ret);
		return ret;
	}
}
