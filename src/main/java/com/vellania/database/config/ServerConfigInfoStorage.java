/*
 * Keeps configuration received from the server as rows keyed by an integer type, with
 * ServerConfigUtils constants as the keys. It works through one lazily created shared instance
 * using DBManagerSQLiteDB and ServerConfigTable, whose table name string is the same as
 * ConfigTable's. Writes follow the same update-then-insert pattern as the client config storage.
 * isInitServerConfig treats any stored row as a sign that the server configuration is loaded.
 */
package com.vellania.database.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.dbmanager.DBManagerSQLiteDB;
import com.vellania.util.BFLOG;

/**
 * 服务器配置仓库
 */
public class ServerConfigInfoStorage {
	private static ServerConfigInfoStorage mInstance = null;
	private DBManagerSQLiteDB mSqliteDB = null;
	
	/**
	 * 获取实例
	 */
	public static ServerConfigInfoStorage getInstance(){
		if(mInstance == null){
			mInstance = new ServerConfigInfoStorage();
		}
		return mInstance;
	}
	
	/**
	 * 构造
	 */
	public ServerConfigInfoStorage(){
		// 初始化数据库
		mSqliteDB = DBManagerSQLiteDB.getInstance();
	}
	
	/**
	 * 清除服务器端保存的配置信息
	 */
	public void clearConfig(){
		// A null where clause deletes every row, after which isInitServerConfig reports false
		// until the next insert.
		mSqliteDB.delete(ServerConfigTable.getTableName(), null, null);
	}
	
	/**
	 * 保存服务器端返回的配置信息
	 */
	public void setConfigInfo(int aConfigType, String aConfigContent){
		// The row is updated by type first; if no row matched, the type is added and a row is
		// inserted.
		if(aConfigContent != null){
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(ServerConfigTable.CONFIG_CONTENT, aConfigContent);
			// 条件
			String where = ServerConfigTable.CONFIG_TYPE+"="+aConfigType;
			// 更新数据库
			int rowscount = mSqliteDB.update(ServerConfigTable.getTableName(), localContentValues, where, null);
			// 修改结果为0(修改失败则插入数据库中)
			if (rowscount <=0) {
				localContentValues.put(ServerConfigTable.CONFIG_TYPE, aConfigType);
				mSqliteDB.insert(ServerConfigTable.getTableName(), null, localContentValues);
			} 
		} else {
			// Null content only sets an existing row's content to NULL and never inserts.
			ContentValues localContentValues = new ContentValues();
			localContentValues.putNull(ServerConfigTable.CONFIG_CONTENT);
			// 条件
			String where = ServerConfigTable.CONFIG_TYPE+"="+aConfigType;
			// 更新数据库
			mSqliteDB.update(ServerConfigTable.getTableName(), localContentValues, where, null);
		}
	}
	
	/**
	 * 服务器端配置是否初始化完成
	 */
	public boolean isInitServerConfig(){
		boolean ret = false;
		String sql = "select count(*) from " + ServerConfigTable.getTableName();
		Cursor c = mSqliteDB.execSql(sql, null);
		
		if (c.moveToFirst()) {
			// True when the table holds at least one row of any type or content; a row whose
			// content was set to NULL still counts.
			ret = c.getInt(0) > 0 ? true : false;	
		}
		c.close();
		return ret;
	}
	
	/**
	 * 获取服务器端配置信息
	 */
	public String getConfigInfo(int aConfigType) {
		String ret = null;
		String sql = "select "+ServerConfigTable.CONFIG_CONTENT+" from " + ServerConfigTable.getTableName() + " where " + ServerConfigTable.CONFIG_TYPE + "=" + aConfigType;
		// The query text is logged at error level on every read.
		BFLOG.e("getConfigInfo", sql);
		Cursor c = mSqliteDB.execSql(sql, null);
		
		if (c.moveToFirst()) {
			int index_content = c.getColumnIndex(ServerConfigTable.CONFIG_CONTENT);
			ret = c.isNull(index_content)? null:c.getString(index_content);	
		}
		c.close();
		return ret;
	}
	
}
