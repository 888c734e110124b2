/*
 * Wraps the one writable SQLiteDatabase that the statistics storage shares, opened when the first
 * instance is made. Most methods check the database field and return null, -1 or do nothing when
 * it is null, which happens after finalize closes it. A transaction needs beginTransaction, then
 * commit, then endTransaction.
 */
package com.vellania.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StatisticsSqliteDB {
	/**
	 * The first Context passed to getInstance is kept; later Contexts are ignored.
	 */
	static StatisticsSqliteDB mInstance = null; 
	
	private StatisticsSQLiteOpenHelper mSQLiteOpenHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	Context mContext = null;
	
	private StatisticsSqliteDB(Context aContext){
		mSQLiteOpenHelper = new StatisticsSQLiteOpenHelper(aContext);
		// Opening runs onCreate or onUpgrade of the helper synchronously on the calling thread,
		// and can throw if the database cannot be opened.
		mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
		mContext = aContext;
	}
	
	public SQLiteDatabase getSQLiteDatabase(){
		return mSQLiteDatabase;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public static StatisticsSqliteDB getInstance(Context aContext){
		if(mInstance == null) mInstance = new StatisticsSqliteDB(aContext);
		return mInstance;
	}
	
	public void ClearTable(String aTableName){
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.execSQL("DROP TABLE IF EXISTS "+aTableName);
		}
	}
	
	/**
	 * Returns false for null or empty SQL, a closed database, or any exception from execSQL, which
	 * is swallowed.
	 */
	public boolean CreateTable(String aSql){
		boolean ret = false;
		if(aSql != null && aSql.length() >0 ){
			if(mSQLiteDatabase != null){
				try{
					mSQLiteDatabase.execSQL(aSql);
					ret = true;
				}catch (Exception e) {
				}				
			}
		}
		
		return ret;
	}
	
	/**
	 * query a table
	 * @param aTable
	 * @param aSelection
	 * @param aColumns
	 * @param aOrderBy
	 * @return the cursor, or null if the database is not open
	 */
	public Cursor query(String aTable, String aSelection, String[] aColumns,String aOrderBy) {
		Cursor ret = null;
		if(mSQLiteDatabase != null){
			// aColumns and aSelection swap places in the platform call. No selection arguments are
			// passed, so aSelection must be complete SQL, and null aColumns selects all columns.
			ret = mSQLiteDatabase.query(aTable, aColumns, aSelection, null, null, null, aOrderBy);
		}
		return ret;
	}

	/**
	 * get info by define SQL
	 * @param aSql
	 * @param selectionArgs
	 * @return the cursor
	 */
	public Cursor execSql(String aSql, String[] selectionArgs) {
		// Unlike the other methods, this has no null check on the database.
		return mSQLiteDatabase.rawQuery(aSql, selectionArgs);
	}
	
	/**
	 * delete info
	 * @param aTable
	 * @param aWhereClause
	 * @param aWhereArgs
	 * @return the number of rows deleted, or -1 if the database is not open
	 */
	public int delete(String aTable, String aWhereClause, String[] aWhereArgs){
		int ret = -1;
		if(mSQLiteDatabase != null){
			ret = mSQLiteDatabase.delete(aTable, aWhereClause, aWhereArgs);
		}
		return ret;
	}
	
	public long insert(String aTable, String aNullColumnHack, ContentValues aValues){
		long ret = -1;
		if(mSQLiteDatabase != null){
			ret = mSQLiteDatabase.insert(aTable, aNullColumnHack, aValues);
		}
		return ret;
	}
	
	public void beginTransaction(){
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.beginTransaction();
		}
	}
	
	public void endTransaction(){
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * This only marks the transaction successful. endTransaction then commits it; without this
	 * call, endTransaction rolls it back.
	 */
	public void commit(){
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.setTransactionSuccessful();
		}
	}
	
	public int update(String aTable, ContentValues aValues, String aWhereClause, String[] aWhereArgs){
		int ret = -1;
		if(mSQLiteDatabase != null){
			ret = mSQLiteDatabase.update(aTable, aValues, aWhereClause, aWhereArgs);
		}
		return ret;
	}
	
	@Override
	protected final void finalize() {
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}
	}
}
