/*
 * Persists group chat session records in one SQLite table and rebuilds DialogBase and
 * DialogDetailBase objects from its rows. Full writes use an update-then-insert pattern keyed on
 * the session id. Detail writes and reads also go through ChatMultiSessionMemberInfoStorage for
 * the member list, and deleting a dialog clears its members too. The single-field update methods
 * write one column and then notify ChatMessageObserver. Both storage classes use the database
 * object returned by FoodSQLiteDB.getInstance().
 */
package com.vellania.database.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.chat.ChatMessageObserver;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.Pic;
import com.vellania.model.UserBase;

import java.util.HashMap;

public class ChatMultiSessionDetailInfoStorage {
	private static ChatMultiSessionDetailInfoStorage mInstance = null;

	private FoodSQLiteDB mSqliteDB = null;

	public ChatMultiSessionDetailInfoStorage() {
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	public static ChatMultiSessionDetailInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new ChatMultiSessionDetailInfoStorage();
		}

		return mInstance;
	}

	/**
	 * Upserts a full session record. Members are stored first, through the member storage, and
	 * only when the array is non-empty; a null or empty array leaves existing member rows
	 * untouched. getBase() and its getLogo() must be non-null.
	 */
	public void setDialogDetailBase(DialogDetailBase aDialogDetailBase) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_CREATOR,
				aDialogDetailBase.getBase().getCreatorid());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_LOGO_ID,
				aDialogDetailBase.getBase().getLogo().getPic_id());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_LOGO_URL,
				aDialogDetailBase.getBase().getLogo().getPic_url());
		UserBase[] members = aDialogDetailBase.getUserbase();
		if (members != null && members.length > 0) {
			ChatMultiSessionMemberInfoStorage.getInstance(
					mSqliteDB.getContext()).addMembers(
					aDialogDetailBase.getBase().getId(), members);
		}
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_MEMBER_COUNT,
				aDialogDetailBase.getBase().getMembercount());
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_REMARKSUBJECT,
				aDialogDetailBase.getBase().getRemarksubject());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_SUBJECT,
				aDialogDetailBase.getBase().getSubject());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_PUSH_ENABLE,
				aDialogDetailBase.isPushEnable() ? 1 : 0);
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_SHOWNAME_ENABLE,
				aDialogDetailBase.isShowNameEnable() ? 1 : 0);

		String where = ChatMultiSessionDetailTable.SESSION_ID + "='"
				+ aDialogDetailBase.getBase().getId() + "'";
		int rows = mSqliteDB.update(ChatMultiSessionDetailTable.getTableName(),
				localContentValues, where, null);
		// When no row was updated, the session is new, so the id column is added only now and the
		// row is inserted. The table has no unique constraint on the session id, so this
		// update-first order is what keeps one row per session.
		if (rows <= 0) {
			localContentValues.put(ChatMultiSessionDetailTable.SESSION_ID,
					aDialogDetailBase.getBase().getId());
			mSqliteDB.insert(ChatMultiSessionDetailTable.getTableName(), null,
					localContentValues);
		}

	}

	/**
	 * Same upsert for the base fields only. The push and show-name columns are not written, so a
	 * row first inserted here reads back with push on and show-name off (see
	 * parseDialogDetailBase).
	 */
	public void setDialogBase(DialogBase aDialogBase) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_ID,
				aDialogBase.getId());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_CREATOR,
				aDialogBase.getCreatorid());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_LOGO_ID,
				aDialogBase.getLogo().getPic_id());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_LOGO_URL,
				aDialogBase.getLogo().getPic_url());
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_MEMBER_COUNT,
				aDialogBase.getMembercount());
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_REMARKSUBJECT,
				aDialogBase.getRemarksubject());
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_SUBJECT,
				aDialogBase.getSubject());

		String where = ChatMultiSessionDetailTable.SESSION_ID + "='"
				+ aDialogBase.getId() + "'";
		int rows = mSqliteDB.update(ChatMultiSessionDetailTable.getTableName(),
				localContentValues, where, null);
		if (rows <= 0) {
			localContentValues.put(ChatMultiSessionDetailTable.SESSION_ID,
					aDialogBase.getId());
			mSqliteDB.insert(ChatMultiSessionDetailTable.getTableName(), null,
					localContentValues);
		}
	}

	/**
	 * The observer is notified even when no row matched the id, and the same holds for the three
	 * update methods below.
	 */
	public void updateDialogName(int aSessionID, String aName) {
		String where = ChatMultiSessionDetailTable.SESSION_ID + "='"
				+ aSessionID + "'";
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatMultiSessionDetailTable.SESSION_SUBJECT,
				aName);
		mSqliteDB.update(ChatMultiSessionDetailTable.getTableName(),
				localContentValues, where, null);
		ChatMessageObserver.getInstance().OnNameChanged(aSessionID, aName);
	}

	public void updateDialogNotification(int aSessionID, boolean aEnable) {
		String where = ChatMultiSessionDetailTable.SESSION_ID + "='"
				+ aSessionID + "'";
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_PUSH_ENABLE, aEnable ? 1
						: 0);
		mSqliteDB.update(ChatMultiSessionDetailTable.getTableName(),
				localContentValues, where, null);
		ChatMessageObserver.getInstance().OnNotificationChanged(aSessionID,
				aEnable);
	}

	public void updateDialogShowName(int aSessionID, boolean aEnable) {
		String where = ChatMultiSessionDetailTable.SESSION_ID + "='"
				+ aSessionID + "'";
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_SHOWNAME_ENABLE,
				aEnable ? 1 : 0);
		mSqliteDB.update(ChatMultiSessionDetailTable.getTableName(),
				localContentValues, where, null);
		ChatMessageObserver.getInstance().OnShowNameChanged(aSessionID, aEnable);
	}

	public void updateDialogMemberCount(int aSessionID, int aCount) {
		String where = ChatMultiSessionDetailTable.SESSION_ID + "='"
				+ aSessionID + "'";
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(
				ChatMultiSessionDetailTable.SESSION_MEMBER_COUNT, aCount);
		mSqliteDB.update(ChatMultiSessionDetailTable.getTableName(),
				localContentValues, where, null);
		ChatMessageObserver.getInstance().OnMemberCountChanged(aSessionID,
				aCount);
	}

	/**
	 * Reads the two settings columns, then builds the base through parseDialogBase and loads the
	 * members with a second query. A NULL push_enable counts as enabled and a NULL showname_enable
	 * as disabled; any stored value other than 1 reads as false.
	 */
	private DialogDetailBase parseDialogDetailBase(Cursor c) {
		DialogDetailBase ret = new DialogDetailBase();

		int index_session_push_enable = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_PUSH_ENABLE);
		int index_session_showname_enable = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_SHOWNAME_ENABLE);
		int push_enable = c.isNull(index_session_push_enable) ? 1 : c
				.getInt(index_session_push_enable);
		int showname_enable = c.isNull(index_session_showname_enable) ? 0 : c
				.getInt(index_session_showname_enable);

		ret.setBase(parseDialogBase(c));
		UserBase[] members = ChatMultiSessionMemberInfoStorage.getInstance(
				mSqliteDB.getContext()).getMembers(ret.getBase().getId());
		ret.setUserbase(members);
		ret.setPushEnable(push_enable == 1);
		ret.setShowNameEnable(showname_enable == 1);

		return ret;
	}

	/**
	 * Missing values take defaults: id -1, logo id 0, member count 0, and null for text fields. A
	 * new Pic is always built, so getLogo() on the result is never null.
	 */
	private DialogBase parseDialogBase(Cursor c) {
		DialogBase ret = new DialogBase();

		int index_session_id = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_ID);
		int index_session_creator = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_CREATOR);
		int index_session_logo_id = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_LOGO_ID);
		int index_session_logo_url = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_LOGO_URL);
		int index_session_membercount = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_MEMBER_COUNT);
		int index_session_remarksubject = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_REMARKSUBJECT);
		int index_session_subject = c
				.getColumnIndex(ChatMultiSessionDetailTable.SESSION_SUBJECT);

		int session_id = c.isNull(index_session_id) ? -1 : c
				.getInt(index_session_id);
		String session_creator = c.isNull(index_session_creator) ? null : c
				.getString(index_session_creator);
		int session_logo_id = c.isNull(index_session_logo_id) ? 0 : c
				.getInt(index_session_logo_id);
		String session_logo_url = c.isNull(index_session_logo_url) ? null : c
				.getString(index_session_logo_url);
		int session_membercount = c.isNull(index_session_membercount) ? 0 : c
				.getInt(index_session_membercount);
		String session_remarksubject = c.isNull(index_session_remarksubject) ? null
				: c.getString(index_session_remarksubject);
		String session_subject = c.isNull(index_session_subject) ? null : c
				.getString(index_session_subject);

		Pic logo = new Pic();
		logo.setPic_id(session_logo_id);
		logo.setPic_url(session_logo_url);

		ret.setCreatorid(session_creator);
		ret.setId(session_id);
		ret.setLogo(logo);
		ret.setMembercount(session_membercount);
		ret.setRemarksubject(session_remarksubject);
		ret.setSubject(session_subject);

		return ret;
	}

	/**
	 * Returns null when no row has this id; if several rows share the id, only the first one
	 * returned is parsed.
	 */
	public DialogDetailBase getDialogDetailBase(int aSessionID) {
		DialogDetailBase ret = null;
		String sql = "select * from " + ChatMultiSessionDetailTable.getTableName()
				+ " where " + ChatMultiSessionDetailTable.SESSION_ID + "="
				+ aSessionID;
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = parseDialogDetailBase(c);
		}
		c.close();
		return ret;
	}

	public DialogBase getDialogBase(int aSessionID) {
		DialogBase ret = null;
		String sql = "select * from " + ChatMultiSessionDetailTable.getTableName()
				+ " where " + ChatMultiSessionDetailTable.SESSION_ID + "="
				+ aSessionID;
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = parseDialogBase(c);
		}
		c.close();
		return ret;
	}

	/**
	 * aSessionIDs is pasted into the IN list unchanged, so it must already be comma-separated SQL
	 * values; for example, "3,7" selects sessions 3 and 7. Returns null rather than an empty map
	 * when nothing matches, and a later row with the same id overwrites an earlier one in the map.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, DialogDetailBase> getDialogDetailBases(
			String aSessionIDs) {
		HashMap<Integer, DialogDetailBase> ret = null;
		String sql = "select * from " + ChatMultiSessionDetailTable.getTableName()
				+ " where " + ChatMultiSessionDetailTable.SESSION_ID + " in ("
				+ aSessionIDs + ")";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = new HashMap<Integer, DialogDetailBase>();
			do {
				DialogDetailBase tDialogBase = parseDialogDetailBase(c);
				ret.put(tDialogBase.getBase().getId(), tDialogBase);
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}

	/**
	 * Returns true only when at least one session row was removed; the member rows for the id are
	 * deleted either way.
	 */
	public boolean deleteDialog(int aDialogID) {
		boolean ret = false;
		String where = ChatMultiSessionDetailTable.SESSION_ID + "=" + aDialogID;
		int rows = mSqliteDB.delete(ChatMultiSessionDetailTable.getTableName(),
				where, null);
		if (rows > 0) {
			ret = true;
		}
		ChatMultiSessionMemberInfoStorage.getInstance(mSqliteDB.getContext())
		.deleteMember(aDialogID);
		return ret;
	}

}
