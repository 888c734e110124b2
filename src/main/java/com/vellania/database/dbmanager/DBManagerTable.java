/*
 * Names the columns and the table of the database-manager table, and builds the SQL that creates
 * it or brings it up from older schema versions. updateTable returns the statements to run in
 * order, or null when none are needed.
 */
package com.vellania.database.dbmanager;

import com.vellania.util.BFLOG;

public final class DBManagerTable
{
	private final static String TAG = "DBManagerTable";
	public static final String _ID = "_id";
	public static final String USERID = "user_id";						// 用户id
	public static final String MOBILE = "mobile";
	public static final String ISUSE = "isuse";
	public static final String EXPRIES = "expries";
	public static final String DBFILENAME = "dbfilename";
	public static final String COUNTRY_CODE = "country_code";
	public static final String LASTLOGINTIME = "lastlogintime";
	private static final String DATABASE_TABLE_DBMANAGER = "table_db_manager";

	public static final String[] updateTable(int oldVersion, int newVersion)
	{
		String[] ret = null;
		// Before version 14 the table is dropped and rebuilt, which loses its rows; version 14
		// only gains the login-time column. Example: an upgrade from 13 yields two statements,
		// from 14 one, and from 15 null.
		if (oldVersion < 14)
		{
			ret = new String[]
			{"DROP TABLE IF EXISTS " + DATABASE_TABLE_DBMANAGER,
					DBManagerTable.createTable()};
			
		}
		else if(oldVersion < 15)
		{
			ret = new String[]
				{"ALTER TABLE "+DATABASE_TABLE_DBMANAGER+" ADD COLUMN "+ LASTLOGINTIME + " LONG "};
			
		}
		return ret;
	}

	public static final String createTable()
	{
		String ret = null;
		// IF NOT EXISTS lets createData run again on an existing database, and because USERID is
		// UNIQUE, inserting an id that already exists fails.
		ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DBMANAGER 
				+ " ( " + _ID + " INTEGER PRIMARY KEY autoincrement, "
				+ USERID + " TEXT UNIQUE , "
				+ COUNTRY_CODE + " TEXT  ,  "
				+ MOBILE + " TEXT, "
				+ EXPRIES + " INTEGER, "
				+ ISUSE + " INTEGER, "
				+ LASTLOGINTIME + " LONG, "
				+ DBFILENAME + " TEXT)";		
		BFLOG.e(TAG, ret);
		return ret;
	}
	
	public static final String getTableName()
	{
		return DATABASE_TABLE_DBMANAGER;
	}

}
