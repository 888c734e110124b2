package com.vellania.database.chat;

import static com.vellania.database.chat.ChatSessionTable.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.ChatSessionInfo.SESSIONSTATUS;
import com.vellania.model.ChatSessionInfo.SESSIONTYPE;
import com.vellania.model.Pic;

import java.util.ArrayList;

/**
 * 会话列表: 会话, 未读数, 草稿, 提示文字。
 * 会话由 sessionid + 类型确定; 类型为 null 时只按 sessionid 查找
 */
public class ChatSessionInfoStorage {

	private static ChatSessionInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;

	public ChatSessionInfoStorage() {
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	public static ChatSessionInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new ChatSessionInfoStorage();
		}
		return mInstance;
	}

	/** 保存会话(已有则更新), 返回 recordid */
	public long setChatSessionInfo(ChatSessionInfo aInfo) {
		ContentValues tValues = new ContentValues();
		tValues.put(TYPE, aInfo.getType() == null ? -1 : aInfo.getType().ordinal());
		tValues.put(TIME, aInfo.getTime());
		tValues.put(STATUS, aInfo.getStatus() == null ? -1 : aInfo.getStatus().ordinal());
		tValues.put(NOTIFY, aInfo.isNotifyEnable() ? 1 : 0);
		tValues.put(COUNT, aInfo.getCount());
		// 空的文字和头像不覆盖已保存的
		if (aInfo.getTitle() != null) {
			tValues.put(TITLE, aInfo.getTitle());
		}
		if (aInfo.getTips() != null) {
			tValues.put(TIPS, aInfo.getTips());
		}
		if (aInfo.getDrafts() != null) {
			tValues.put(DRAFTS, aInfo.getDrafts());
		}
		if (aInfo.getAvatarid() != null) {
			tValues.put(AVATAR_ID, aInfo.getAvatarid().getPic_id());
			tValues.put(AVATAR_URL, aInfo.getAvatarid().getPic_url());
		}
		long tRecordID = isSessionExsit(aInfo.getSessionid(), aInfo.getType());
		if (tRecordID > 0) {
			mSqliteDB.update(getTableName(), tValues, _ID + "=?", new String[] { String.valueOf(tRecordID) });
		} else {
			tValues.put(SESSION_ID, aInfo.getSessionid());
			tRecordID = mSqliteDB.insert(getTableName(), null, tValues);
		}
		return tRecordID;
	}

	/** 返回会话的 recordid, 没有时返回 -1 */
	public long isSessionExsit(String aSessionID, SESSIONTYPE aType) {
		ChatSessionInfo t = getSession(aSessionID, aType);
		return t == null ? -1 : t.getRecordid();
	}

	public ChatSessionInfo getSession(String aSessionID, SESSIONTYPE aType) {
		String tWhere = SESSION_ID + "=?" + (aType == null ? "" : " AND " + TYPE + "=?");
		String[] tArgs = aType == null ? new String[] { String.valueOf(aSessionID) }
				: new String[] { String.valueOf(aSessionID), String.valueOf(aType.ordinal()) };
		ChatSessionInfo[] t = query("SELECT * FROM " + getTableName() + " WHERE " + tWhere, tArgs);
		return t.length > 0 ? t[0] : null;
	}

	/** 全部会话, 最近的在前 */
	public ChatSessionInfo[] getAllSession() {
		return query("SELECT * FROM " + getTableName() + " ORDER BY " + TIME + " DESC", null);
	}

	/** 最近的单聊和群聊(不含系统会话), 最近的在前 */
	public ChatSessionInfo[] getAllRecentSession() {
		return query("SELECT * FROM " + getTableName() + " WHERE " + TYPE + ">=0 ORDER BY " + TIME + " DESC", null);
	}

	/** 全部会话的未读数之和 */
	public int getAllNewCount() {
		int ret = 0;
		Cursor c = mSqliteDB.execSql("SELECT SUM(" + COUNT + ") FROM " + getTableName(), null);
		if (c != null) {
			if (c.moveToFirst()) {
				ret = c.getInt(0);
			}
			c.close();
		}
		return ret;
	}

	public void setSessionDrafts(String aSessionID, String aDrafts) {
		ContentValues tValues = new ContentValues();
		tValues.put(DRAFTS, aDrafts);
		mSqliteDB.update(getTableName(), tValues, SESSION_ID + "=?", new String[] { String.valueOf(aSessionID) });
	}

	/** 更新最后一条消息的提示和时间; aTitle 为空时不改标题 */
	public void updateChatSession(long aRecordID, String aTitle, String aTips, long aTime) {
		ContentValues tValues = new ContentValues();
		if (aTitle != null && aTitle.length() > 0) {
			tValues.put(TITLE, aTitle);
		}
		tValues.put(TIPS, aTips);
		tValues.put(TIME, aTime);
		update(aRecordID, tValues);
	}

	/** 更新最后一条消息的提示, 时间和未读数 */
	public void updateChatSession(long aRecordID, String aTips, long aTime, int aCount) {
		ContentValues tValues = new ContentValues();
		tValues.put(TIPS, aTips);
		tValues.put(TIME, aTime);
		tValues.put(COUNT, aCount);
		update(aRecordID, tValues);
	}

	public void updateChatSessionCount(long aRecordID, int aCount) {
		ContentValues tValues = new ContentValues();
		tValues.put(COUNT, aCount);
		update(aRecordID, tValues);
	}

	public void updateChatSessionTitle(long aRecordID, String aTitle) {
		ContentValues tValues = new ContentValues();
		tValues.put(TITLE, aTitle);
		update(aRecordID, tValues);
	}

	public void updateChatSessionTips(String aSessionID, String aTips) {
		ContentValues tValues = new ContentValues();
		tValues.put(TIPS, aTips);
		mSqliteDB.update(getTableName(), tValues, SESSION_ID + "=?", new String[] { String.valueOf(aSessionID) });
	}

	public void deleteSession(long aRecordID) {
		mSqliteDB.delete(getTableName(), _ID + "=?", new String[] { String.valueOf(aRecordID) });
	}

	private void update(long aRecordID, ContentValues aValues) {
		mSqliteDB.update(getTableName(), aValues, _ID + "=?", new String[] { String.valueOf(aRecordID) });
	}

	private ChatSessionInfo[] query(String aSql, String[] aArgs) {
		ArrayList<ChatSessionInfo> ret = new ArrayList<ChatSessionInfo>();
		Cursor c = mSqliteDB.execSql(aSql, aArgs);
		if (c == null) {
			return new ChatSessionInfo[0];
		}
		while (c.moveToNext()) {
			ChatSessionInfo t = new ChatSessionInfo();
			t.setRecordid(c.getLong(c.getColumnIndex(_ID)));
			t.setSessionid(c.getString(c.getColumnIndex(SESSION_ID)));
			int tType = c.getInt(c.getColumnIndex(TYPE));
			t.setType(tType < 0 ? null : SESSIONTYPE.values()[tType]);
			t.setTitle(c.getString(c.getColumnIndex(TITLE)));
			t.setTips(c.getString(c.getColumnIndex(TIPS)));
			t.setDrafts(c.getString(c.getColumnIndex(DRAFTS)));
			t.setTime(c.getLong(c.getColumnIndex(TIME)));
			if (!c.isNull(c.getColumnIndex(AVATAR_ID))) {
				Pic tPic = new Pic();
				tPic.setPic_id(c.getInt(c.getColumnIndex(AVATAR_ID)));
				tPic.setPic_url(c.getString(c.getColumnIndex(AVATAR_URL)));
				t.setAvatarid(tPic);
			}
			int tStatus = c.getInt(c.getColumnIndex(STATUS));
			t.setStatus(tStatus < 0 ? null : SESSIONSTATUS.values()[tStatus]);
			t.setNotifyEnable(c.getInt(c.getColumnIndex(NOTIFY)) == 1);
			t.setCount(c.getInt(c.getColumnIndex(COUNT)));
			ret.add(t);
		}
		c.close();
		return ret.toArray(new ChatSessionInfo[ret.size()]);
	}
}
