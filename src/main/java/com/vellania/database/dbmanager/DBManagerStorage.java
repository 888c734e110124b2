/*
 * Saves and reads per-user database-manager records through the shared DBManagerSQLiteDB instance.
 * setDBManagerInfo updates the row for a user id, or inserts one, and stamps the login time.
 * getLastDBManagerInfo returns the row with the newest login time, and getCurrentDBManageInfo
 * returns the first row flagged in use. setDBManagerInfo never clears the flag on other rows, so
 * several rows can be in use unless clearUseStatus runs first.
 */
package com.vellania.database.dbmanager;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.util.PublicFunction;

public class DBManagerStorage
{
	private static DBManagerStorage mInstance = null;
	private DBManagerSQLiteDB mSqliteDB = null;
	/**
	 * Public, so instances besides the cached one can exist; all of them share the same
	 * DBManagerSQLiteDB.
	 */
	public DBManagerStorage()
	{
		mSqliteDB = DBManagerSQLiteDB.getInstance();
	}
	
	public static DBManagerStorage getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new DBManagerStorage();	
		}
		return mInstance;
	}
	
	public void setDBManagerInfo(DBManagerInfo aDBManagerInfo)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(DBManagerTable.COUNTRY_CODE, aDBManagerInfo.getCountryCode());
		localContentValues.put(DBManagerTable.DBFILENAME, aDBManagerInfo.getDBFileName());
		localContentValues.put(DBManagerTable.EXPRIES, aDBManagerInfo.getExpries());
		localContentValues.put(DBManagerTable.ISUSE, aDBManagerInfo.isIsuse() ? 1:0);
		localContentValues.put(DBManagerTable.MOBILE, aDBManagerInfo.getMobile());
		// Every save stamps the current time, and getLastDBManagerInfo sorts by this value.
		localContentValues.put(DBManagerTable.LASTLOGINTIME, PublicFunction.getCurrentTime());
		String where = DBManagerTable.USERID + "=?";
		String[] whereArgs = new String[]{String.valueOf(aDBManagerInfo.getUserID())};
		int rowcount = mSqliteDB.update(DBManagerTable.getTableName(), localContentValues,where,whereArgs);
		// Zero means no row has this user id yet, and -1 means the update failed; in either case
		// the user id is added and a new row is inserted. Example: the first save for user "a1"
		// updates 0 rows, so it inserts one.
		if(rowcount <= 0)
		{
			localContentValues.put(DBManagerTable.USERID, aDBManagerInfo.getUserID());
			mSqliteDB.insert(DBManagerTable.getTableName(), null, localContentValues);	
		}
	}
	
	public DBManagerInfo getLastDBManagerInfo()
	{
		DBManagerInfo ret = null;
		// 按时间排序
		String orderby = DBManagerTable.LASTLOGINTIME + " desc";
		// No selection, so every row comes back newest first, and only the first row is read.
		Cursor c = mSqliteDB.query(DBManagerTable.getTableName(), null, null, orderby);
		if(c.moveToFirst())
		{
			int index_dbfilename = c.getColumnIndex(DBManagerTable.DBFILENAME);
			int index_expries = c.getColumnIndex(DBManagerTable.EXPRIES);		
			int index_countrycode = c.getColumnIndex(DBManagerTable.COUNTRY_CODE);		
			int index_mobile = c.getColumnIndex(DBManagerTable.MOBILE);		
			int index_isuse = c.getColumnIndex(DBManagerTable.ISUSE);		
			int index_userid = c.getColumnIndex(DBManagerTable.USERID);		
			
			// Null columns map to null or 0, which match DBManagerInfo's defaults.
			String dbfilename = c.isNull(index_dbfilename)?null:c.getString(index_dbfilename) ;
			int expries =  c.isNull(index_expries)?0:c.getInt(index_expries) ;
			String countrycode = c.isNull(index_countrycode)?null:c.getString(index_countrycode) ;
			String mobile = c.isNull(index_mobile)?null:c.getString(index_mobile) ;
			int isuse = c.isNull(index_isuse)?0:c.getInt(index_isuse) ;
			String userid = c.isNull(index_userid)?null:c.getString(index_userid) ;
			ret = new DBManagerInfo();
			ret.setCountryCode(countrycode);
			ret.setDBFileName(dbfilename);
			ret.setExpries(expries);
			ret.setMobile(mobile);
			// Only a stored 1 counts as in use; any other number reads as false.
			ret.setIsuse(isuse == 1);
			ret.setUserID(userid);
		}
		c.close();
		return ret;
	}
	
	public void clearUseStatus()
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(DBManagerTable.ISUSE, 0);
		// A null where clause with no arguments clears the flag on every row.
		mSqliteDB.update(DBManagerTable.getTableName(), localContentValues,null,null);
	}
	
	
	
	public DBManagerInfo getCurrentDBManageInfo()
	{
		DBManagerInfo ret = null;
		// No ordering is given, so if several rows have isuse=1, whichever the database returns
		// first wins.
		String where = DBManagerTable.ISUSE + "=1";
		Cursor c = mSqliteDB.query(DBManagerTable.getTableName(), where, null, null);
		if(c.moveToFirst())
		{
			int index_dbfilename = c.getColumnIndex(DBManagerTable.DBFILENAME);
			int index_expries = c.getColumnIndex(DBManagerTable.EXPRIES);		
			int index_countrycode = c.getColumnIndex(DBManagerTable.COUNTRY_CODE);		
			int index_mobile = c.getColumnIndex(DBManagerTable.MOBILE);		
			int index_isuse = c.getColumnIndex(DBManagerTable.ISUSE);		
			int index_userid = c.getColumnIndex(DBManagerTable.USERID);		
			
			String dbfilename = c.isNull(index_dbfilename)?null:c.getString(index_dbfilename) ;
			int expries =  c.isNull(index_expries)?0:c.getInt(index_expries) ;
			String countrycode = c.isNull(index_countrycode)?null:c.getString(index_countrycode) ;
			String mobile = c.isNull(index_mobile)?null:c.getString(index_mobile) ;
			int isuse = c.isNull(index_isuse)?0:c.getInt(index_isuse) ;
			String userid = c.isNull(index_userid)?null:c.getString(index_userid) ;
			ret = new DBManagerInfo();
			ret.setCountryCode(countrycode);
			ret.setDBFileName(dbfilename);
			ret.setExpries(expries);
			ret.setMobile(mobile);
			ret.setIsuse(isuse == 1);
			ret.setUserID(userid);
		}
		c.close();
		return ret;
	}
}
