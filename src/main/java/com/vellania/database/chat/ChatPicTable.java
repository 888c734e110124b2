/*
 * Holds the column names and schema for the chat picture table: an autoincrement _id key, the text
 * picid file id, URL and original URL, integer width and height, and local path.
 * ChatPicInfoStorage reads these constants to build its queries.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/**
 * 聊天图片数据库表
 */
public final class ChatPicTable {
	private static final String TAG = "ChatPicTable";
	private static final String DATABASE_TABLE = "table_chat_pic";
	public static final String _ID = "_id";
	public static final String PIC_ID = "picid";
	public static final String PIC_URL = "url";
	public static final String PIC_ORIGNAL_URL = "orginalurl";
	public static final String PIC_WIDTH = "width";
	public static final String PIC_HEIGHT = "height";
	public static final String PIC_PATH = "path";
	
	/**
	 * For databases below version 21, returns a drop followed by a fresh create, which discards
	 * stored rows; for later versions it returns null. The drop comes first because createTable
	 * uses IF NOT EXISTS and would skip an existing table.
	 */
	public static final String[] updateTable(int oldVersion, int newVersion){
		String[] ret = null;
		if(oldVersion < 21){
			ret = new String[]{"DROP TABLE IF EXISTS "+DATABASE_TABLE,createTable()};
		}
		return ret;
	}

	public static final String createTable() {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder
				.append("CREATE TABLE IF NOT EXISTS ");
		localStringBuilder
	    .append("table_chat_pic ( ");
	    localStringBuilder
	    .append(_ID+" INTEGER PRIMARY KEY autoincrement, ");
	    localStringBuilder
	    .append(PIC_ID+" TEXT  , ");
	    localStringBuilder
	    .append(PIC_URL+" TEXT,  ");
	    localStringBuilder
	    .append(PIC_ORIGNAL_URL+" TEXT,  ");
	    localStringBuilder
	    .append(PIC_WIDTH+" INT, ");
	    localStringBuilder
	    .append(PIC_HEIGHT+" INT, ");
	    localStringBuilder
	    .append(PIC_PATH+" TEXT)");
	    String localString = localStringBuilder.toString();
	    BFLOG.e(TAG, localString);
	    return localString;
	}

	public static final String getTableName() {
		return DATABASE_TABLE;
	}
	
}
