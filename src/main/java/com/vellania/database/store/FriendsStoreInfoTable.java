/*
 * Defines the column names, CREATE statement and version-upgrade statements for the per-user store
 * table used by FriendsStoreInfoStorage.
 */
package com.vellania.database.store;

import com.vellania.util.BFLOG;

public final class FriendsStoreInfoTable
{
	public static final String _ID = "_id";
	public static final String STORE_ID = "store_id";
	public static final String ADDTIME = "addtime";
	public static final String BELONG_TO_USERID = "belong_to_userid";
	public static final String TIMEOUT = "timeout";
	public static final String NAMEPINYIN = "namepinyin";
	/**
	 * The column is named startcount, so SQL should refer to it through this constant.
	 */
	public static final String STARCOUNT = "startcount";
	public static final String BEFAVTOTAL = "befavtotal";
	public static final String NAMELIST = "namelist";
	
	private static final String DATABASE_TABLE_ALL_STORE = "table_all_store";
	
	private static final String TAG = "FriendsStoreInfoTable";
	
	public FriendsStoreInfoTable()
	{
		
	}
	
	/**
	 * Chooses statements from the old version only. Below 38 the full table is created, and it
	 * already includes the name list column. From 38 to 40 only the namelist column is added, so
	 * old 39 gives the ALTER statement. At 41 and above the method returns null.
	 */
	public static final String[] updateTable(int aOldVersion, int aNewVersion)
	{
		String[] s = null;
		if(aOldVersion < 38)
		{
			s = new String[1];
			s[0] = createTable();
		}
		else if(aOldVersion < 41)
		{
			s = new String[1];
			s[0] = "ALTER TABLE "+ getTableName() + " ADD COLUMN "+NAMELIST+" TEXT ";
		}
		return s;
	}

	public static final String createTable()
	{
		// The _id column autoincrements. Store id and owner id carry no unique constraint, so the
		// storage class's upsert keeps the pair single.
		String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ALL_STORE +" ( " +
				_ID+" INTEGER PRIMARY KEY autoincrement, "+
				STORE_ID+" INT, "+
				ADDTIME+" INT, "+
				BELONG_TO_USERID +" TEXT, "+
				NAMELIST +" TEXT, "+
				TIMEOUT +" INT, "+
				NAMEPINYIN +" TEXT, "+
				STARCOUNT +" INT, "+
				BEFAVTOTAL +" INT)";
		
		BFLOG.e(TAG, ret);
		
		return ret;
	}
	
	
	public final static String getTableName()
	{
		return DATABASE_TABLE_ALL_STORE;
	}

}
