/*
 * Defines the chat record table: its column names, the CREATE statement and the upgrade statements
 * for older schema versions. Each row is one chat message with its row id, record id, type,
 * status, message id (as an integer and as text), content, author id, session id, author name and
 * avatar, an incoming flag and a time. ChatRecordInfoStorage uses these constants for every read
 * and write.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/**
 * 聊天记录数据库表
 */
public final class ChatRecordTable {
	private static final String TAG = "ChatSessionTable";
	private static final String DATABASE_TABLE = "table_chat_session_record";
	public static final String _ID = "_id";
	public static final String RECORD_ID = "recordid";
	public static final String TYPE = "type";
	public static final String SESSION_ID = "session_id";
	public static final String STATUS = "status";
	public static final String MID = "mid";
	public static final String MID_STRING = "midString";
	public static final String CONTENT = "content";
	public static final String AUTHORID = "authorid";
	public static final String AUTHOR_REMARK_NAME = "author_remarkname";
	public static final String AUTHOR_REMARK_AVATAR_ID = "author_avatar_id";
	public static final String AUTHOR_REMARK_AVATAR_URL = "author_avatar_url";
	public static final String ISCOMING = "iscoming";
	public static final String TIME = "time";
	
	
	/**
	 * Only one branch applies. Below 21 the whole table is dropped and recreated; 21 to 26 adds
	 * midString and session_id; 27 to 34 adds session_id alone; 35 or later returns null. For
	 * example, oldVersion 30 gives a single ALTER TABLE.
	 */
	public static final String[] updateTable(int oldVersion, int newVersion){
		String[] ret = null;
		if(oldVersion < 21){
			ret = new String[]{"DROP TABLE IF EXISTS "+DATABASE_TABLE,createTable()};
		}else if(oldVersion < 27){
			ret = new String[]{"ALTER TABLE "+DATABASE_TABLE+" ADD COLUMN midString TEXT ","ALTER TABLE "+DATABASE_TABLE+" ADD COLUMN session_id TEXT "};
		}else if(oldVersion < 35){
			ret = new String[]{"ALTER TABLE "+DATABASE_TABLE+" ADD COLUMN session_id TEXT "};
		}
		return ret;
	}

	public static final String createTable() {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder
				.append("CREATE TABLE IF NOT EXISTS ");
		localStringBuilder
	    .append("table_chat_session_record ( ");
	    localStringBuilder
	    .append(_ID+" INTEGER PRIMARY KEY autoincrement, ");
	    localStringBuilder
	    .append(RECORD_ID+" LONG  , ");
	    localStringBuilder
	    .append(TYPE+" INT,");
	    localStringBuilder
	    .append(STATUS+" INT,");
	    localStringBuilder
	    .append(MID+" INT,");
	    localStringBuilder
    	.append(MID_STRING+" TEXT, ");
	    localStringBuilder
	    .append(CONTENT+" TEXT, ");
	    localStringBuilder
	    .append(AUTHORID+" TEXT, ");
	    
	    localStringBuilder
	    .append(SESSION_ID+" TEXT, ");
	    
	    localStringBuilder
	    .append(AUTHOR_REMARK_NAME+" TEXT, ");
	    localStringBuilder
	    .append(AUTHOR_REMARK_AVATAR_ID+" INT, ");
	    localStringBuilder
	    .append(AUTHOR_REMARK_AVATAR_URL+" TEXT, ");
	    localStringBuilder
	    .append(ISCOMING+" INT, ");
	    localStringBuilder
	    .append(TIME+" LONG)");
	    String localString = localStringBuilder.toString();
	    BFLOG.e(TAG, localString);
	    return localString;
	}

	public static final String getTableName() {
		return DATABASE_TABLE;
	}
	
}
