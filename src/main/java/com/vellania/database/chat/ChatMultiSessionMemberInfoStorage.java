/*
 * Stores group chat members, one row per session and user, and reads them back merged with friend
 * data. A write first refreshes the user's profile columns across all sessions, then makes sure a
 * row exists for this session. getMembers collects the user ids of the rows it parses into a
 * shared list and turns them into a quoted SQL list. It then overlays any matching
 * FriendInfoStorage entries on the stored values.
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.UserBase;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatMultiSessionMemberInfoStorage {
	private static ChatMultiSessionMemberInfoStorage mInstance = null;

	private FoodSQLiteDB mSqliteDB = null;
	/**
	 * List of distinct user ids filled while getMembers parses rows. All calls on the single
	 * instance share it, and each getMembers call clears it first.
	 */
	private ArrayList<String> userids = new ArrayList<String>();

	public ChatMultiSessionMemberInfoStorage(Context aContext) {
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	/**
	 * Only the Context from the first call reaches the constructor, which does not keep it; later
	 * arguments are ignored.
	 */
	public static ChatMultiSessionMemberInfoStorage getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new ChatMultiSessionMemberInfoStorage(aContext);
		}

		return mInstance;
	}

	/**
	 * aUserBase must be non-null; addMember handles each member in array order.
	 */
	public void addMembers(int aSessionID, UserBase[] aUserBase) {
		for (UserBase t : aUserBase) {
			addMember(aSessionID, t);
		}
	}

	/**
	 * getHead() must be non-null.
	 */
	public void addMember(int aSessionID, UserBase aUserBase) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("avatarid",
				aUserBase.getHead().getPic_id());
		localContentValues.put("avatarurl",
				aUserBase.getHead().getPic_url());
		localContentValues.put(
				"contactname",
				aUserBase.getContact_name());
		localContentValues.put(
				"contactnamepinyin",
				aUserBase.getContact_pinyin());
		localContentValues.put("name",
				aUserBase.getName());
		localContentValues.put("namepinyin",
				aUserBase.getPinyin());
		localContentValues.put("remarkname",
				aUserBase.getRemark_name());
		localContentValues.put("remarknamepinyin",
				aUserBase.getRemark_pinyin());

		// Matches by user only, so the profile columns are refreshed in this user's rows for every
		// session.
		String where = "userid=?";
		int rows = mSqliteDB.update(ChatMultiSessionMemberTable.getTableName(),
				localContentValues, where,
				new String[] { String.valueOf(aUserBase.getUser_id()) });
		// If the user had no row anywhere, a row for this session is inserted here; the existence
		// check below then finds that row and inserts nothing more.
		if (rows <= 0) {
			localContentValues.put("sessiondid",
					aSessionID);
			localContentValues.put("userid",
					aUserBase.getUser_id());
			mSqliteDB.insert(ChatMultiSessionMemberTable.getTableName(), null,
					localContentValues);
		}
		// Covers a user already stored for another session: the update above matched those rows,
		// but this session still needs its own row.
		if(!isMultiSessionMemberExsit(aSessionID, aUserBase.getUser_id())) {
		localContentValues.put("sessiondid",
				aSessionID);
		localContentValues.put("userid",
				aUserBase.getUser_id());
		mSqliteDB.insert(ChatMultiSessionMemberTable.getTableName(), null,
				localContentValues);
		}
	}

	/**
	 * Counts the rows for this session and user pair. The user id is bound as an argument, while
	 * the int session id is concatenated into the SQL.
	 */
	private boolean isMultiSessionMemberExsit(int aSessionID, String aUserID){
		boolean ret = false;
		String sql = "select count(*) from " + ChatMultiSessionMemberTable.getTableName()
				+ " where sessiondid="
				+ aSessionID + " and userid"
				+ "=?";
		Cursor c = mSqliteDB.execSql(sql, new String[] { String.valueOf(aUserID) });
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if(count > 0) {
				ret = true;
			}
		}
		c.close();
		return ret;
	}
	
	/**
	 * Ignores null and ids already in the list, so each user appears once; the duplicate check is
	 * a linear scan.
	 */
	private void setMatchUserIDs(String aUserid) {
		if (aUserid != null) {
			boolean exsit = false;
			for (String t : userids) {
				if (t.equals(aUserid)) {
					exsit = true;
					break;
				}
			}
			if (!exsit) {
				userids.add(aUserid);
			}
		}
	}

	/**
	 * Builds a comma-separated list of single-quoted SQL literals with embedded quotes doubled;
	 * for example, the ids a and o'b give 'a','o''b'. Returns null when the list is empty.
	 */
	private String parseMatchUserIDs() {
		String ret = null;
		for (String t : userids) {
			String quoted = t.replace("'", "''");
			if (ret == null || ret.length() == 0) {
				ret = "'" + quoted + "'";
			} else {
				ret += (",'" + quoted + "'");
			}
		}
		return ret;
	}

	/**
	 * Records the row's user id for the friend lookup in getMembers before reading the other
	 * columns. A NULL avatar id becomes -1 here, while the session logo id in the detail storage
	 * defaults to 0.
	 */
	private UserBase parseUserBaseInfo(Cursor c) {

		int indexuserid = c.getColumnIndex("userid");
		String userid = c.isNull(indexuserid) ? null : c.getString(indexuserid);
		setMatchUserIDs(userid);
		UserBase ret = new UserBase();

		int indexavatarid = c.getColumnIndex("avatarid");
		int indexavatarurl = c.getColumnIndex("avatarurl");
		int indexcontactname = c.getColumnIndex("contactname");
		int indexcontactnamepinyin = c.getColumnIndex("contactnamepinyin");
		int indexname = c.getColumnIndex("name");
		int indexnamepinyin = c.getColumnIndex("namepinyin");
		int indexremarkname = c.getColumnIndex("remarkname");
		int indexremarknamepinyin = c.getColumnIndex("remarknamepinyin");

		String contact_name = c.isNull(indexcontactname) ? null : c.getString(indexcontactname);
		String contact_pinyin = c.isNull(indexcontactnamepinyin) ? null : c.getString(indexcontactnamepinyin);
		String name = c.isNull(indexname) ? null : c.getString(indexname);
		String pinyin = c.isNull(indexnamepinyin) ? null : c.getString(indexnamepinyin);
		String remarkname = c.isNull(indexremarkname) ? null : c.getString(indexremarkname);
		String remarknamepinyin = c.isNull(indexremarknamepinyin) ? null : c.getString(indexremarknamepinyin);

		int avatarid = c.isNull(indexavatarid) ? -1 : c.getInt(indexavatarid);
		String avatarurl = c.isNull(indexavatarurl) ? null : c.getString(indexavatarurl);
		
		Pic avatar = new Pic();
		avatar.setPic_id(avatarid);
		avatar.setPic_url(avatarurl);

		ret.setContact_name(contact_name);
		ret.setContact_pinyin(contact_pinyin);
		ret.setHead(avatar);
		ret.setName(name);
		ret.setPinyin(pinyin);
		ret.setRemark_name(remarkname);
		ret.setRemark_pinyin(remarknamepinyin);
		ret.setUser_id(userid);

		return ret;
	}
	
	/**
	 * Returns null when the session has no rows. After all rows are parsed, their collected ids go
	 * to FriendInfoStorage.getFriendBases in a single call. For each member found there, every
	 * profile field, head and user id included, is replaced by the friend's value.
	 */
	public UserBase[] getMembers(int aSessionID) {
		UserBase[] ret = null;
		userids.clear();
		String sql = "select * from " + ChatMultiSessionMemberTable.getTableName()
				+ " where sessiondid="
				+ aSessionID;
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getCount();
			ret = new UserBase[count];
			int offset = 0;
			do {
				ret[offset] = parseUserBaseInfo(c);
				offset++;
			} while (c.moveToNext());

			String matchuserids = parseMatchUserIDs();
			HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance()
					.getFriendBases(matchuserids);

			if (tmp != null) {
				for (UserBase t : ret) {
					FriendBase ttt = tmp.get(t.getUser_id());
					if (ttt != null) {
						t.setContact_name(ttt.getBase().getContact_name());
						t.setContact_pinyin(ttt.getBase().getContact_pinyin());
						t.setHead(ttt.getBase().getHead());
						t.setName(ttt.getBase().getName());
						t.setPinyin(ttt.getBase().getPinyin());
						t.setRemark_name(ttt.getBase().getRemark_name());
						t.setRemark_pinyin(ttt.getBase().getRemark_pinyin());
						t.setUser_id(ttt.getBase().getUser_id());
					}
				}
				tmp.clear();
			}
		}
		c.close();
		return ret;
	}
	
	/**
	 * Removes one user from one session; that user's rows in other sessions stay.
	 */
	public void deleteMember(int aSessionID, String aUserID) {
		String where = "sessiondid=" + aSessionID +
				" and userid=?";
		mSqliteDB.delete(ChatMultiSessionMemberTable.getTableName(),
				where, new String[] { String.valueOf(aUserID) });
	}
	
	/**
	 * Removes every member row of the session; deleteDialog calls this.
	 */
	public void deleteMember(int aSessionID) {
		String where = "sessiondid=" + aSessionID;
		mSqliteDB.delete(ChatMultiSessionMemberTable.getTableName(),
				where, null);
	}
	
}
