/*
 * Keeps client-side settings as rows of the config table, keyed by an integer type, with the
 * ConfigUtils constants as the usual keys. It works through one lazily created shared instance
 * using FoodSQLiteDB. Writes update the row for a type and insert only when nothing matched. Reads
 * run raw queries and return the content text, or null when there is no row or the value is NULL.
 */
package com.vellania.database.config;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;

import java.util.HashMap;

public class ConfigInfoStorage {
	private static ConfigInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;
	
	/**
	 * 获取实例
	 */
	@Deprecated
	public static ConfigInfoStorage getInstance(Context aContext){
		// Returns the same shared instance as the no-argument getInstance; the Context parameter
		// plays no part.
		if(mInstance == null){
			mInstance = new ConfigInfoStorage();
		}
		return mInstance;
	}
	
	/**
	 * 获取实例
	 */
	public static ConfigInfoStorage getInstance(){
		if(mInstance == null){
			mInstance = new ConfigInfoStorage();
		}
		return mInstance;
	}
	
	/**
	 * 构造
	 */
	public ConfigInfoStorage(){
		// 初始化数据库
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	/**
	 * 保存普通的配置信息
	 */
	public void setConfigInfo(int aConfigType, String aConfigContent){
		// Non-null content is an upsert: update by type, and if no row matched, add the type and
		// insert.
		if(aConfigContent != null){
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(ConfigTable.CONFIG_CONTENT, aConfigContent);
			// 条件
			String where = ConfigTable.CONFIG_TYPE+"="+aConfigType;
			// 更新数据库
			int rowscount = mSqliteDB.update(ConfigTable.getTableName(), localContentValues, where, null);
			// 修改结果为0(修改失败则插入数据库中)
			if (rowscount <=0) {
				// The type column is added only here, because the update path matches on it and
				// leaves it unchanged.
				localContentValues.put(ConfigTable.CONFIG_TYPE, aConfigType);
				mSqliteDB.insert(ConfigTable.getTableName(), null, localContentValues);
			} 
		} else {
			// Null content only clears an existing row to NULL and never inserts, so a type with
			// no row stays absent and getConfigInfo returns null either way.
			ContentValues localContentValues = new ContentValues();
			localContentValues.putNull(ConfigTable.CONFIG_CONTENT);
			// 条件
			String where = ConfigTable.CONFIG_TYPE+"="+aConfigType;
			// 更新数据库
			mSqliteDB.update(ConfigTable.getTableName(), localContentValues, where, null);
		}
	}
	
	/**
	 * 获取普通配置信息
	 */
	public String getConfigInfo(int aConfigType) {
		String ret = null;
		String sql = "select "+ConfigTable.CONFIG_CONTENT+" from " + ConfigTable.getTableName() + " where " + ConfigTable.CONFIG_TYPE + "=" + aConfigType;
		Cursor c = mSqliteDB.execSql(sql, null);
		// Only the first row is read if several rows share the type.
		if (c.moveToFirst()) {
			int index_content = c.getColumnIndex(ConfigTable.CONFIG_CONTENT);
			ret = c.isNull(index_content)? null:c.getString(index_content);	
		}
		c.close();
		return ret;
	}
	
	/**
	 * 获取多个普通配置信息
	 * @param aConfigTypes 以逗号分隔的配置类型
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, String> getConfigInfos(String aConfigTypes) {
		HashMap<Integer, String> ret = null;
		// Example: "1, 2,6" splits and trims to "1", "2", "6" and gives the clause in (?,?,?), so
		// each type is bound as an argument rather than spliced into the SQL.
		String[] types = aConfigTypes == null ? new String[0] : aConfigTypes.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			types[i] = types[i].trim();
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String sql = "select * from " + ConfigTable.getTableName() + " where " + ConfigTable.CONFIG_TYPE + " in ("+placeholders+")";
		Cursor c = mSqliteDB.execSql(sql, types);

		if (c.moveToFirst()) {
			int index_content = c.getColumnIndex(ConfigTable.CONFIG_CONTENT);
			int index_configtype = c.getColumnIndex(ConfigTable.CONFIG_TYPE);
			// The map is created only when at least one row matched, so no matches gives null
			// rather than an empty map.
			ret = new HashMap<Integer, String>();
			do {
				String content = c.isNull(index_content)? null:c.getString(index_content);	
				// A NULL type is stored under key -1, and a later row with the same type replaces
				// the earlier one in the map.
				int configtype = c.isNull(index_configtype)? -1:c.getInt(index_configtype);	
				ret.put(configtype, content);
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}
}
