/*
 * Holds the column names and SQL text for the city table: an autoincrement _id plus text columns
 * for city id, name and pinyin, with no uniqueness constraint on city id. createTable serves new
 * databases and updateTable serves upgrades, and both build the same CREATE TABLE IF NOT EXISTS
 * statement.
 */
package com.vellania.database.city;

import com.vellania.util.BFLOG;

public final class CityInfoTable {
	
	private static final String TAG = "CityTable";
	// 表名
	private static final String DATABASE_TABLE_CITY = "table_city";
	
	// 自增主键
	public static final String _ID = "_id";
	
	public static final String CITYID = "city_id";
	public static final String CITYNAME = "city_name";
	public static final String CITYNAMEPINYIN = "city_name_pinyin";
	
	// 数据库升级脚本
	public static final String updateTable(int oldVersion, int newVersion) {
		
		// Returns the create script when upgrading from any version below 12 (e.g. from 11) and
		// null from 12 on; IF NOT EXISTS makes running it a second time harmless.
		String addtablescript = null;
		// 如果数据库版本低于12添加表
		if (oldVersion < 12) {
			addtablescript = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CITY
					+ " ( " + _ID
					+ " INTEGER PRIMARY KEY autoincrement, " + CITYID
					+ " TEXT " + " , " + CITYNAME + " TEXT " + " , " + " " + CITYNAMEPINYIN
					+ " TEXT)";
		}
		return addtablescript;
	}
	
	// 创建表脚本
	public static final String createTable() {
		String createScript = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CITY
				+ " ( " + _ID
				+ " INTEGER PRIMARY KEY autoincrement, " + CITYID
				+ " TEXT " + " , " + CITYNAME + " TEXT " + " , " + " " + CITYNAMEPINYIN
				+ " TEXT)";
		// The script is logged at error level each time it is built.
		BFLOG.e(TAG, createScript);
		return createScript;
	}
	
	// 获取表名
	public static final String getTableName() {
		return DATABASE_TABLE_CITY;
	}
}
