/*
 * Defines the name, columns and create script of the table that ConfigInfoStorage reads and
 * writes: an autoincrement _id, an integer config_type key and text config_content. The type
 * column is not declared unique, so one row per type depends on the storage updating before it
 * inserts.
 */
package com.vellania.database.config;

import com.vellania.util.BFLOG;

public final class ConfigTable {
	
	private static final String TAG = "ShareTable";
	
	// 表名
	private static final String DATABASE_TABLE_CONFIG = "table_config";
	
	// 自增主键
	public static final String _ID = "_id";
	//这条配置的类型
	public static final String CONFIG_TYPE = "config_type";
	//这条配置的内容
	public static final String CONFIG_CONTENT = "config_content";
	
	
	// 数据库升级脚本(无需升级)
	public static final String updateTable(int oldVersion, int newVersion) {
		// Null means there is no upgrade statement for this table at any version.
		return null;
	}
	
	/**
	 * 创建表脚本
	 */
	public static final String createTable() {
		String createScript = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_CONFIG + " ( "
				+ ConfigTable._ID + " INTEGER PRIMARY KEY autoincrement, " + 
				ConfigTable.CONFIG_TYPE + " INT "+", "+
				ConfigTable.CONFIG_CONTENT + " TEXT"+")";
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
