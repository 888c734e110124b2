/*
 * Defines the column names and the CREATE statement for the chat session member table. Each row
 * ties a user id to a session id, with name, contact name and remark name (each paired with a
 * pinyin column) plus avatar id and URL. Callers use the public constants as column keys and
 * getTableName for queries, while createTable supplies the schema.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/**
 * 聊天session成员数据库表
 */
public final class ChatMultiSessionMemberTable {
	private static final String TAG = "ChatMultiSessionMemberTable";
	private static final String DATABASE_TABLE = "table_chat_session_members";
	public static final String _ID = "_id";
	public static final String SESSION_ID = "sessiondid";
	public static final String USERID = "userid";
	public static final String AVATAR_URL = "avatarurl";
	public static final String AVATAR_ID = "avatarid";
	public static final String NAME = "name";
	public static final String NAME_PINYIN = "namepinyin";
	public static final String REMARK_NAME = "remarkname";
	public static final String REMARK_NAME_PINYIN = "remarknamepinyin";
	public static final String CONTACT_NAME = "contactname";
	public static final String CONTACT_NAME_PINYIN = "contactnamepinyin";
	
	
	/**
	 * Returns null for every version pair, so no upgrade statements come from this table.
	 */
	public static final String updateTable(int oldVersion, int newVersion){
		return null;
	}

	public static final String createTable() {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder
				.append("CREATE TABLE IF NOT EXISTS ");
		localStringBuilder
	    .append("table_chat_session_members ( ");
	    localStringBuilder
	    .append(_ID+" INTEGER PRIMARY KEY autoincrement, ");
	    localStringBuilder
	    .append(SESSION_ID+" INT, ");
	    localStringBuilder
	    .append(USERID+" TEXT,  ");
	    localStringBuilder
	    .append(NAME+" TEXT, ");
	    localStringBuilder
	    .append(NAME_PINYIN+" TEXT, ");
	    localStringBuilder
	    .append(CONTACT_NAME+" TEXT, ");
	    
	    localStringBuilder
	    .append(CONTACT_NAME_PINYIN+" TEXT, ");
	    
	    localStringBuilder
	    .append(AVATAR_URL+" TEXT, ");
	    localStringBuilder
	    .append(AVATAR_ID+" INT, ");
	    localStringBuilder
	    .append(REMARK_NAME+" TEXT, ");
	    localStringBuilder
	    .append(REMARK_NAME_PINYIN+" TEXT)");
	    String localString = localStringBuilder.toString();
	    // Logs the full statement under TAG before handing it back.
	    BFLOG.e(TAG, localString);
	    return localString;
	}

	public static final String getTableName() {
		return DATABASE_TABLE;
	}
	
}
