/*
 * Names the server config table and its columns and builds its create script; the table name
 * string matches ConfigTable's. For an upgrade from a version below 14, updateTable returns two
 * statements to run in order: drop the table, then create it again.
 */
package com.vellania.database.config;

import com.vellania.util.BFLOG;

public final class ServerConfigTable {
	
	private static final String TAG = "ServerConfigTable";
	
	// 表名
	private static final String DATABASE_TABLE_CONFIG = "table_config";
	
	// 自增主键
	public static final String _ID = "_id";
	//这条配置的类型
	public static final String CONFIG_TYPE = "config_type";
	//这条配置的内容
	public static final String CONFIG_CONTENT = "config_content";
	
	
	// 数据库升级脚本
	public static final String[] updateTable(int oldVersion, int newVersion) {
		
		// 如果数据库版本低于14则重建表
		String[] sqls = null;
		// Example: from version 13 the array holds the DROP TABLE IF EXISTS statement and then the
		// create script, which discards every stored server setting; from 14 on the result is null
		// and nothing runs.
		if (oldVersion < 14) {
			sqls = new String[2];
			sqls[0] = "DROP TABLE IF EXISTS " + DATABASE_TABLE_CONFIG;
			sqls[1] = createTable();
			return sqls;
		}
		return sqls;
	}
	
	/**
	 * 创建表脚本
	 */
	public static final String createTable() {
		String createScript = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_CONFIG + " ( "
				+ ServerConfigTable._ID + " INTEGER PRIMARY KEY autoincrement, " + 
				ServerConfigTable.CONFIG_TYPE + " INT "+", "+
				ServerConfigTable.CONFIG_CONTENT + " TEXT"+")";
		// This logs at error level, and updateTable triggers it too because it calls createTable.
		BFLOG.e(TAG, createScript);
		return createScript;
	}
	
	/**
	 * 获取表名
	 */
	public static final String getTableName() {
		return DATABASE_TABLE_CONFIG;
	}
	
}
