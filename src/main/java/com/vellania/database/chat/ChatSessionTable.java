package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/**
 * 会话列表表: 单聊, 群聊以及消息中心, 店铺变更等系统会话(TYPE 为 -1)
 */
public final class ChatSessionTable {

	private static final String TAG = "ChatSessionTable";

	private static final String DATABASE_TABLE = "table_chat_session_list";

	public static final String _ID = "_id";
	public static final String SESSION_ID = "session_id";
	public static final String TYPE = "type"; // SESSIONTYPE 的 ordinal, 没有类型为 -1
	public static final String TITLE = "title";
	public static final String TIPS = "tips"; // 最后一条消息的提示
	public static final String DRAFTS = "drafts"; // 草稿
	public static final String TIME = "time";
	public static final String AVATAR_ID = "avatar_id";
	public static final String AVATAR_URL = "avatar_url";
	public static final String STATUS = "status"; // SESSIONSTATUS 的 ordinal, 没有状态为 -1
	public static final String NOTIFY = "notify"; // 是否提醒
	public static final String COUNT = "count"; // 未读数

	/** 表是 CREATE TABLE IF NOT EXISTS, 升级时补建即可 */
	public static final String[] updateTable(int oldVersion, int newVersion) {
		return new String[] { createTable() };
	}

	public static final String createTable() {
		String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " + _ID + " INTEGER PRIMARY KEY autoincrement, "
				+ SESSION_ID + " TEXT, " + TYPE + " INT, " + TITLE + " TEXT, " + TIPS + " TEXT, " + DRAFTS + " TEXT, "
				+ TIME + " LONG, " + AVATAR_ID + " INT, " + AVATAR_URL + " TEXT, " + STATUS + " INT, " + NOTIFY + " INT, "
				+ COUNT + " INT)";
		BFLOG.e(TAG, ret);
		return ret;
	}

	public static final String getTableName() {
		return DATABASE_TABLE;
	}
}
