/*
 * Holds the column and table names of the zan table and the CREATE statement that builds it. The
 * storage class uses these constants for every query.
 */
package com.vellania.database.share;

import com.vellania.util.BFLOG;

public final class ShareZanTable
{
	public static final String _ID = "_id";
	
	public static final String SHARE_ID = "share_id";
	
	private static final String DATABASE_TABLE_SHARE_ZANS = "table_share_zans";
	
	public static final String AUTHOR_USER_ID = "author_id";
	public static final String AUTHOR_USER_NAME = "author_name";
	public static final String AUTHOR_USER_AVATAR_ID = "avatar_id";
	public static final String AUTHOR_USER_AVATAR_URL = "avatar_url";
	
	private static final String TAG = "ShareCommentsTable";
	
	public ShareZanTable()
	{
		
	}
	
	/**
	 * Returns null for every version pair, so no upgrade statements are produced for this table.
	 */
	public static final String updateTable(int aOldVersion, int aNewVersion)
	{
		return null;
	}

	
	public static final String createTable()
	{
		// The _id column autoincrements. Share id and author id have no unique constraint, so each
		// pair stays single only through the update-then-insert logic in the storage class.
		String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SHARE_ZANS +" ( "+_ID+" INTEGER PRIMARY KEY autoincrement, "+SHARE_ID+" INTEGER , "+AUTHOR_USER_ID +" TEXT, "+AUTHOR_USER_NAME+" TEXT, "+AUTHOR_USER_AVATAR_ID +" INTEGER, "+AUTHOR_USER_AVATAR_URL +" INT)";
		BFLOG.e(TAG, ret);
		
		return ret;
	}
	
	public static final String getTableName()
	{
		return DATABASE_TABLE_SHARE_ZANS;
	}

	
}
