/*
 * Stores statistics in two SQLite tables through the shared StatisticsSqliteDB: behavior records
 * and crash records. Behavior rows hold JSON object strings. They are read back together as one
 * JSON array string. They are deleted either wholesale or up to an id captured with
 * getLastBehaviorID, so rows inserted after that id are kept. Crash rows are read one at a time
 * with getCrashInfo and removed by their row id with deleteCrashInfo.
 */
package com.vellania.statistics.db;

import static com.vellania.statistics.db.StatisticsSQLiteOpenHelper.DATABASE_TABLE_BEHAVIOR;
import static com.vellania.statistics.db.StatisticsSQLiteOpenHelper.DATABASE_TABLE_CRASHINFO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.statistics.StatisticsApiConfigs;
import com.vellania.statistics.db.StatisticsSQLiteOpenHelper.BEHAVIOR_TABLE_STRUCTURE;
import com.vellania.statistics.db.StatisticsSQLiteOpenHelper.CRASHINFO_TABLE_STRUCTURE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsInfoStorage {
	
	private static StatisticsInfoStorage mInstance = null;
	private StatisticsSqliteDB mSqliteDB = null;
	
	/**
	 * getInstance keeps the first instance, so later calls ignore their Context.
	 * StatisticsSqliteDB.getInstance does the same with the database.
	 */
	public StatisticsInfoStorage(Context aContext){
		mSqliteDB = StatisticsSqliteDB.getInstance(aContext);
	}
	
	public static StatisticsInfoStorage getInstance(Context aContext){
		if(mInstance == null) mInstance = new StatisticsInfoStorage(aContext);
		return mInstance;
	}
	
	/**
	 * The string is stored unchecked, but getAllBehavior parses every non-null row as a
	 * JSONObject.
	 */
	public void saveBehavior(String aBehavior){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(BEHAVIOR_TABLE_STRUCTURE.BEHAVIOR, aBehavior);
		mSqliteDB.insert(DATABASE_TABLE_BEHAVIOR, null, localContentValues);
	}
	
	/**
	 * Counts by fetching a full-table cursor and reading its row count.
	 */
	public int getbehaviorCount(){
		Cursor c = mSqliteDB.query(DATABASE_TABLE_BEHAVIOR, null, null, null);
		int ret = c.getCount();
		c.close();
		
		return ret;
	}
	
	public void saveCrashInfo(String aCrashInfo,int aCrashTime,String aCrashType){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(CRASHINFO_TABLE_STRUCTURE.CRASHINFO, aCrashInfo);
		localContentValues.put(CRASHINFO_TABLE_STRUCTURE.CRASHTIME, aCrashTime);
		localContentValues.put(CRASHINFO_TABLE_STRUCTURE.CRASHTYPE, aCrashType);
		mSqliteDB.insert(DATABASE_TABLE_CRASHINFO, null, localContentValues);
	}
	
	public int getCrashInfoCount(){
		Cursor c = mSqliteDB.query(DATABASE_TABLE_CRASHINFO, null, null, null);
		int ret = c.getCount();
		c.close();
		return ret;
	}
	
	public void deleteCrashInfo(long aDBid){
		String where = CRASHINFO_TABLE_STRUCTURE._ID + "=" + aDBid;
		mSqliteDB.delete(DATABASE_TABLE_CRASHINFO, where, null);
	}
	
	/**
	 * Returns the first row the cursor yields, or null when the table is empty. Null columns get
	 * defaults: id -1, time 0, and type ERRORTYPE_CLIENT.
	 */
	public CrashInfo getCrashInfo(){
		CrashInfo ret = null;
		Cursor c = mSqliteDB.query(DATABASE_TABLE_CRASHINFO, null, null, null);
		if(c.moveToFirst()){
			int index_id =c.getColumnIndex(CRASHINFO_TABLE_STRUCTURE._ID);
			int index_crashinfo =c.getColumnIndex(CRASHINFO_TABLE_STRUCTURE.CRASHINFO);
			int index_crashtime =c.getColumnIndex(CRASHINFO_TABLE_STRUCTURE.CRASHTIME);
			int index_crashtype =c.getColumnIndex(CRASHINFO_TABLE_STRUCTURE.CRASHTYPE);
			
			ret = new CrashInfo();
			ret.aDbid = c.isNull(index_id) ? -1 : c.getLong(index_id);
			ret.aCrashTime = c.isNull(index_crashtime) ? 0:c.getInt(index_crashtime);
			ret.aCrashType = c.isNull(index_crashtype) ? StatisticsApiConfigs.ERRORTYPE_CLIENT:c.getString(index_crashtype);
			ret.aCrashInfo = c.isNull(index_crashinfo) ? null:c.getString(index_crashinfo);
		}
		c.close();
		return ret;
	}
	
	/**
	 * With rows {"a":1} and {"b":2}, this returns [{"a":1},{"b":2}]. Rows with a null Behavior are
	 * skipped, and an empty table gives null.
	 */
	public String getAllBehavior(){
		String ret = null;
		try{
			Cursor c = mSqliteDB.query(DATABASE_TABLE_BEHAVIOR, null, null, null);
			int index = c.getColumnIndex(BEHAVIOR_TABLE_STRUCTURE.BEHAVIOR);
			if(c.moveToFirst()){
				JSONArray retarray = new JSONArray();
				do{
					String s = c.isNull(index)?null:c.getString(index);
					if(s != null){
						JSONObject itemjson = new JSONObject(s);
						retarray.put(itemjson);
					}
				}while(c.moveToNext());
				
				ret = retarray.toString();
			}
			
			c.close();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Removes every behavior row, regardless of id.
	 */
	public void cleareAllBehavior(){
		mSqliteDB.delete(StatisticsSQLiteOpenHelper.DATABASE_TABLE_BEHAVIOR, null, null);
	}
	
	public long getLastBehaviorID(){
		// max(_id) on an empty table is SQL NULL, which is returned as 0.
		Cursor c = mSqliteDB.execSql("select max(" + BEHAVIOR_TABLE_STRUCTURE._ID + ") from " + DATABASE_TABLE_BEHAVIOR, null);
		long ret = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
		c.close();
		return ret;
	}
	
	public void cleareBehavior(long aLastBehaviorID){
		// With ids 3, 4, 5 and a captured id of 5, all three rows go, while a row 6 inserted later
		// survives.
		mSqliteDB.delete(DATABASE_TABLE_BEHAVIOR, BEHAVIOR_TABLE_STRUCTURE._ID + "<=?", new String[] { String.valueOf(aLastBehaviorID) });
	}
	
}
