/*
 * Reads and writes the friend table whose schema FriendInfoTable defines, using the shared
 * FoodSQLiteDB instance. Queries are built as SQL text: single user IDs are wrapped by quote, and
 * each result row becomes a FriendBase through parseFriendBase. Writes try an update first;
 * setFriendBaseInfo falls back to an insert when no row matched, and setFriendBaseInfos runs many
 * of those inside one transaction. After a change, FriendInfoObserver is told which friend was
 * added, changed or removed. A newly inserted friend also has its friend request marked as added
 * through FriendRequestInfoStorage.
 */
package com.vellania.database.friend;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.DBUtils;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;

import java.util.HashMap;
import java.util.Locale;

public class FriendInfoStorage {

	/**
	 * 单体模式
	 */
	private static FriendInfoStorage mInstance = null;

	/**
	 * 数据库
	 */
	private FoodSQLiteDB mSqliteDB = null;

	/**
	 * 构造函数
	 */
	public FriendInfoStorage() {
		// Every instance uses the FoodSQLiteDB singleton, so getInstance and direct construction
		// both reach the same database.
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static FriendInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new FriendInfoStorage();
		}
		return mInstance;
	}

	/**
	 * Wraps a value as an SQL string literal and doubles each single quote, so O'Neil becomes
	 * 'O''Neil'. String.valueOf turns null into the text null, so a null ID becomes the literal
	 * 'null', not SQL NULL.
	 */
	private static String quote(String aValue) {
		return "'" + String.valueOf(aValue).replace("'", "''") + "'";
	}

	/**
	 * 是否存在用户
	 * 
	 * @param aUserID
	 *            用户ID
	 * @return 存在为 true 不存在为 false
	 */
	public boolean isExist(String aUserID) {
		boolean ret = false;
		String sql = "select count(*) from " + FriendInfoTable.getTableName()
				+ " where " + FriendInfoTable.USER_ID + "=" + quote(aUserID);

		int rowsCount = 0;

		// count(*) always yields one row, so rowsCount is the number of rows with this user ID.
		// USER_ID is UNIQUE in the schema, so the count is 0 or 1.
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			rowsCount = c.getInt(0);
		}
		c.close();
		ret = rowsCount > 0 ? true : false;
		return ret;
	}

	/**
	 * 是否存在用户
	 * 
	 * @param aUserIDs
	 *            用户ID
	 * @return 已存在的用户ID数组, 都不存在时为 null
	 */
	public String[] isExistList(String aUserIDs) {
		// Stays null when no ID matches.
		String[] ret = null;

		// aUserIDs is placed between single quotes exactly as given. To match several IDs, the
		// caller must pass them already joined: the input a','b gives in ('a','b').
		String sql = "select " + FriendInfoTable.USER_ID + " from "
				+ FriendInfoTable.getTableName() + " where "
				+ FriendInfoTable.USER_ID + " in ('" + aUserIDs + "')";

		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			do {
				// The array is sized to the cursor's row count, and the inner loop walks every
				// row. When it ends the cursor is past the last row, so the outer loop's
				// moveToNext returns false and the outer loop runs once.
				ret = new String[c.getCount()];
				int offset = 0;
				do {

					ret[offset] = c.getString(0);
					offset++;

				} while (c.moveToNext());

			} while (c.moveToNext());

		}

		c.close();
		return ret;
	}

	/**
	 * 添加好友 设置头像ID,url,name,拼音等数据并更新.当数据库不存在该用户时,则增加
	 * 
	 * @param aFriendBase
	 *            {@see FriendBase}
	 * @param aNotify
	 *            如果为true,动作成功时通知好友变更
	 */
	public void setFriendBaseInfo(final FriendBase aFriendBase,
			final boolean aNotify) {

		// A null friend is ignored. getBase() and getHead() are dereferenced without checks, so
		// both must be set.
		if (aFriendBase != null) {

			ContentValues localContentValues = new ContentValues();
			localContentValues.put(FriendInfoTable.AVATAR_ID,
					aFriendBase.getBase().getHead().getPic_id());
			localContentValues.put(FriendInfoTable.AVATAR_URL, aFriendBase
					.getBase().getHead().getPic_url());

			localContentValues.put(FriendInfoTable.NAME, aFriendBase.getBase()
					.getName());
			// Pinyin values are stored upper-cased using the English locale. A null pinyin is left
			// out of the values, so an update keeps the pinyin already stored.
			if (aFriendBase.getBase().getPinyin() != null) {
				localContentValues.put(FriendInfoTable.NAME_PINYIN, aFriendBase
						.getBase().getPinyin().toUpperCase(Locale.ENGLISH));
			}

			localContentValues.put(FriendInfoTable.REMARK_NAME, aFriendBase
					.getBase().getRemark_name());
			if (aFriendBase.getBase().getRemark_pinyin() != null) {
				localContentValues
						.put(FriendInfoTable.REMARK_NAME_PINYIN, aFriendBase
								.getBase().getRemark_pinyin()
								.toUpperCase(Locale.ENGLISH));
			}

			localContentValues.put(FriendInfoTable.CONTACT_NAME, aFriendBase
					.getBase().getContact_name());
			if (aFriendBase.getBase().getContact_pinyin() != null) {
				localContentValues
						.put(FriendInfoTable.CONTACT_PINYIN, aFriendBase
								.getBase().getContact_pinyin()
								.toUpperCase(Locale.ENGLISH));
			}

			localContentValues.put(FriendInfoTable.NEWINFO_TEXT,
					aFriendBase.getText());
			localContentValues.put(FriendInfoTable.NEWINFO_RECENT,
					aFriendBase.getRecent());
			localContentValues.put(FriendInfoTable.NEWINFO_TIMEOUT,
					aFriendBase.getTimeout());

			localContentValues.put(FriendInfoTable.USER_NUMBER,
					aFriendBase.getBase().getUsernumber());

			// The sort pinyin from getshowPinyin is stored as it comes, not upper-cased.
			localContentValues.put(FriendInfoTable.ORDERBY_PINYIN,
					aFriendBase.getBase().getshowPinyin());

			// The update is tried first. A positive row count means the friend already existed.
			String where = FriendInfoTable.USER_ID + "="
					+ quote(aFriendBase.getBase().getUser_id());
			int rowscount = mSqliteDB.update(FriendInfoTable.getTableName(),
					localContentValues, where, null);

			// A change notice is sent only when an existing row was updated and aNotify is set.
			if (rowscount > 0 && aNotify) {
				FriendInfoObserver.getInstance().OnFriendChanged(aFriendBase);
			}

			// 不存在时..则增加
			if (rowscount <= 0) {
				// USER_ID is added only for the insert, because the update already matched on it
				// in the where clause.
				localContentValues.put(FriendInfoTable.USER_ID, aFriendBase
						.getBase().getUser_id());
				mSqliteDB.insert(FriendInfoTable.getTableName(), null,
						localContentValues);
				// 非批量通知模式,且不是在事务操作中发通知
				if (aNotify && !mSqliteDB.inTransaction()) {
					FriendInfoObserver.getInstance().OnFriendAdd(aFriendBase);
				}

				// Every inserted friend has its friend request marked as already added, whether or
				// not a notice was sent.
				FriendRequestInfoStorage.getInstance()
						.updateFriendRequestType(
								aFriendBase.getBase().getUser_id(),
								FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
			}

		}
	}

	/**
	 * Deletes by user ID. It returns true and sends a removal notice whenever delete reports zero
	 * or more rows, so an ID that was not stored also yields true.
	 */
	public boolean delFriend(String aUserID) {
		boolean ret = false;

		String where = FriendInfoTable.USER_ID + "=" + quote(aUserID);
		int count = mSqliteDB.delete(FriendInfoTable.getTableName(), where,
				null);
		if (count >= 0) {
			ret = true;
			FriendInfoObserver.getInstance().OnFriendRemove(aUserID);
		}

		return ret;
	}

	/**
	 * Overwrites a friend's names, pinyins, avatar and user number from userInfo, then sends a
	 * change notice that carries null instead of the friend.
	 */
	public void editFriend(String aUserID, UserInfo userInfo) {

		String where = FriendInfoTable.USER_ID + "=" + quote(aUserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendInfoTable.NAME, userInfo.getName());

		// If a pinyin getter returns null, toUpperCase throws and the empty catch skips that
		// column, so the stored value is kept.
		try {
			localContentValues.put(FriendInfoTable.NAME_PINYIN, userInfo
					.getName_pinyin().toUpperCase(Locale.ENGLISH));
		} catch (Exception e) {

		}

		try {
			localContentValues.put(FriendInfoTable.REMARK_NAME_PINYIN,
					userInfo.getRemark_pinyin().toUpperCase(Locale.ENGLISH));
		} catch (Exception e) {

		}
		
		try {
			localContentValues.put(FriendInfoTable.CONTACT_PINYIN, userInfo
					.getContact_pinyin().toUpperCase(Locale.ENGLISH));
		} catch (Exception e) {

		}
		// Unlike the pinyins, the remark name, contact name and user number are put even when
		// null, which clears those columns. getHead() must not return null.
		localContentValues.put(FriendInfoTable.REMARK_NAME,
				userInfo.getRemark_name());
		localContentValues.put(FriendInfoTable.AVATAR_ID, userInfo.getHead()
				.getPic_id());
		localContentValues.put(FriendInfoTable.AVATAR_URL, userInfo.getHead()
				.getPic_url());

		localContentValues.put(FriendInfoTable.CONTACT_NAME,
				userInfo.getContact_name());

		localContentValues
				.put(FriendInfoTable.USER_NUMBER, userInfo.getUser_num());

		int count = mSqliteDB.update(FriendInfoTable.getTableName(),
				localContentValues, where, null);
		if (count >= 0) {
			FriendInfoObserver.getInstance().OnFriendChanged(null);
		}

	}

	/**
	 * 编辑好友名字
	 * 
	 * @param aUserID
	 *            好友ID
	 * @param aName
	 *            名字
	 * @param aNamePinyin
	 *            名字拼音, 为空时用 "#"
	 */
	public void editFriendName(String aUserID, String aName,
			String aNamePinyin) {

		// Example: a null or empty pinyin becomes "#", while "li" is stored as "LI".
		if (aNamePinyin == null || aNamePinyin.length() < 1) {
			aNamePinyin = "#";
		}

		String where = FriendInfoTable.USER_ID + "=" + quote(aUserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendInfoTable.NAME, aName);
		localContentValues.put(FriendInfoTable.NAME_PINYIN,
				aNamePinyin.toUpperCase(Locale.ENGLISH));
		int count = mSqliteDB.update(FriendInfoTable.getTableName(),
				localContentValues, where, null);

		if (count >= 0) {
			FriendInfoObserver.getInstance().OnFriendChanged(null);
		}
	}

	/**
	 * 编辑好友头像
	 * 
	 * @param aUserID
	 *            好友ID
	 * @param aPic
	 *            头像{@see Pic}
	 */
	public void editFriendAvatar(String aUserID, Pic aPic) {

		// aPic must not be null. Only the two avatar columns change.
		String where = FriendInfoTable.USER_ID + "=" + quote(aUserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendInfoTable.AVATAR_ID, aPic.getPic_id());
		localContentValues.put(FriendInfoTable.AVATAR_URL, aPic.getPic_url());
		int count = mSqliteDB.update(FriendInfoTable.getTableName(),
				localContentValues, where, null);

		if (count >= 0) {
			FriendInfoObserver.getInstance().OnFriendChanged(null);
		}

	}

	/**
	 * 编辑备注名
	 * 
	 * @param aUserID
	 *            好友ID
	 * @param aRemarkName
	 *            备注名
	 * @param aRemarkNamePinyin
	 *            备注名拼音, 为空时用 "#"
	 * @param aShowNamePinyin
	 *            排序拼音
	 */
	public void editFriendRemarkName(String aUserID, String aRemarkName,
			String aRemarkNamePinyin,String aShowNamePinyin) {

		if (aRemarkNamePinyin == null || aRemarkNamePinyin.length() < 1) {
			aRemarkNamePinyin = "#";
		}

		String where = FriendInfoTable.USER_ID + "=" + quote(aUserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendInfoTable.REMARK_NAME, aRemarkName);
		localContentValues.put(FriendInfoTable.REMARK_NAME_PINYIN,
				aRemarkNamePinyin.toUpperCase(Locale.ENGLISH));
		// The sort pinyin is stored as given: it is not upper-cased, and it is written even when
		// null.
		localContentValues.put(FriendInfoTable.ORDERBY_PINYIN, aShowNamePinyin);
		int count = mSqliteDB.update(FriendInfoTable.getTableName(),
				localContentValues, where, null);

		if (count >= 0) {
			FriendInfoObserver.getInstance().OnFriendChanged(null);
		}

	}

	public void setFriendBaseInfos(final FriendBase[] aFriendBases) {
		// A null or empty array returns before any transaction is opened.
		if (aFriendBases == null || aFriendBases.length <= 0)
			return;

		// All rows are written in one transaction. Each call passes false for aNotify, and
		// setFriendBaseInfo also skips the add notice while a transaction is open, so no
		// per-friend notices go out during the batch.
		mSqliteDB.beginTransaction();
		try {
			for (FriendBase friendBase : aFriendBases) {
				setFriendBaseInfo(friendBase, false);
			}
			// The commit is reached only if no write threw. endTransaction in the finally block
			// closes the transaction either way.
			mSqliteDB.commitTransaction();
		} finally {
			mSqliteDB.endTransaction();
		}

		// Only a one-friend batch sends a change notice afterwards, and it carries that friend;
		// larger batches send none.
		if (aFriendBases != null && aFriendBases.length == 1) {
			FriendInfoObserver.getInstance().OnFriendChanged(aFriendBases[0]);
		}
	}

	/**
	 * 取得好友信息 {@see FriendBase}
	 * 
	 * @param aUserID
	 *            好友ID
	 * @return {@see FriendBase} 好友信息
	 */
	public FriendBase getFriendBase(String aUserID) {
		// Returns null when no row matches; otherwise it returns the parsed first row.
		FriendBase ret = null;

		String sql = "select * from " + FriendInfoTable.getTableName()
				+ " where " + FriendInfoTable.USER_ID + " = " + quote(aUserID);
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = parseFriendBase(c);
		}
		c.close();
		return ret;
	}

	public boolean isFriendExsit(String aUserID) {
		boolean ret = false;

		// Runs the same count query as isExist and returns true only when at least one row has
		// this user ID.
		String sql = "select count(*) from " + FriendInfoTable.getTableName()
				+ " where " + FriendInfoTable.USER_ID + " = " + quote(aUserID);

		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if (count > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		c.close();
		return ret;
	}

	/**
	 * 取得多个好友信息
	 * 
	 * @return 以用户ID为键的好友信息, 没有结果时为 null
	 */
	public HashMap<String, FriendBase> getFriendBases(String aUserID) {

		HashMap<String, FriendBase> ret = null;
		// aUserID is inserted between the parentheses exactly as given, so the caller must pass
		// quoted, comma-separated IDs such as 'a','b'.
		String sql = "select * from " + FriendInfoTable.getTableName()
				+ " where " + FriendInfoTable.USER_ID + " in (" + aUserID
				+ ")";
		Cursor c = mSqliteDB.execSql(sql, null);

		if (c.moveToFirst()) {
			ret = new HashMap<String, FriendBase>();
			do {
				FriendBase tFriendBase = parseFriendBase(c);
				// Each friend is keyed by the user ID read from its own row.
				ret.put(tFriendBase.getBase().getUser_id(), tFriendBase);
			} while (c.moveToNext());
		}

		c.close();
		return ret;
	}

	/**
	 * Builds a FriendBase from the cursor's current row without moving the cursor. Columns are
	 * looked up by name, so the query must select all of them, as select * does.
	 */
	private FriendBase parseFriendBase(Cursor c) {
		FriendBase ret = new FriendBase();

		int index_userid = c.getColumnIndex(FriendInfoTable.USER_ID);
		int index_name = c.getColumnIndex(FriendInfoTable.NAME);
		int index_name_pinyin = c.getColumnIndex(FriendInfoTable.NAME_PINYIN);
		int index_order_pinyin = c.getColumnIndex(FriendInfoTable.ORDERBY_PINYIN);
		int index_remark_name = c.getColumnIndex(FriendInfoTable.REMARK_NAME);
		int index_remark_name_pinyin = c
				.getColumnIndex(FriendInfoTable.REMARK_NAME_PINYIN);
		int index_contact_name = c
				.getColumnIndex(FriendInfoTable.CONTACT_NAME);
		int index_contact_pinyin = c
				.getColumnIndex(FriendInfoTable.CONTACT_PINYIN);

		int index_newinfo_recent = c
				.getColumnIndex(FriendInfoTable.NEWINFO_RECENT);
		int index_newinfo_text = c.getColumnIndex(FriendInfoTable.NEWINFO_TEXT);
		int index_timeout = c.getColumnIndex(FriendInfoTable.NEWINFO_TIMEOUT);
		int index_avatar_id = c.getColumnIndex(FriendInfoTable.AVATAR_ID);
		int index_avatar_url = c.getColumnIndex(FriendInfoTable.AVATAR_URL);
		int index_user_number = c.getColumnIndex(FriendInfoTable.USER_NUMBER);

		{
			String userid;
			// Every column is checked with isNull: NULL text becomes null, and a NULL timeout or
			// avatar ID becomes 0.
			if (c.isNull(index_userid)) {
				userid = null;
			} else {
				userid = c.getString(index_userid);
			}

			String user_number;
			if (c.isNull(index_user_number)) {
				user_number = null;
			} else {
				user_number = c.getString(index_user_number);
			}

			String name;
			if (c.isNull(index_name)) {
				name = null;
			} else {
				name = c.getString(index_name);
			}

			String name_pinyin;
			if (c.isNull(index_name_pinyin)) {
				name_pinyin = null;
			} else {
				name_pinyin = c.getString(index_name_pinyin);
			}

			String remark_name;
			if (c.isNull(index_remark_name)) {
				remark_name = null;
			} else {
				remark_name = c.getString(index_remark_name);
			}

			String remark_name_pinyin;
			if (c.isNull(index_remark_name_pinyin)) {
				remark_name_pinyin = null;
			} else {
				remark_name_pinyin = c.getString(index_remark_name_pinyin);
			}

			String contact_name;
			if (c.isNull(index_contact_name)) {
				contact_name = null;
			} else {
				contact_name = c.getString(index_contact_name);
			}

			String contact_name_pinyin;
			if (c.isNull(index_contact_pinyin)) {
				contact_name_pinyin = null;
			} else {
				contact_name_pinyin = c.getString(index_contact_pinyin);
			}

			String order_pinyin;
			if (c.isNull(index_order_pinyin)) {
				order_pinyin = null;
			} else {
				order_pinyin = c.getString(index_order_pinyin);
			}

			int timeout;
			if (c.isNull(index_timeout)) {
				timeout = 0;
			} else {
				timeout = c.getInt(index_timeout);
			}

			String newinfo_recent;
			if (c.isNull(index_newinfo_recent)) {
				newinfo_recent = null;
			} else {
				newinfo_recent = c.getString(index_newinfo_recent);
			}

			String newinfo_text;
			if (c.isNull(index_newinfo_text)) {
				newinfo_text = null;
			} else {
				newinfo_text = c.getString(index_newinfo_text);
			}

			int avatar_id;
			if (c.isNull(index_avatar_id)) {
				avatar_id = 0;
			} else {
				avatar_id = c.getInt(index_avatar_id);
			}

			String avatarUrl;
			if (c.isNull(index_avatar_url)) {
				avatarUrl = null;
			} else {
				avatarUrl = c.getString(index_avatar_url);
			}

			Pic head = new Pic();

			head.setPic_id(avatar_id);
			head.setPic_url(avatarUrl);

			UserBase base = new UserBase();
			base.setHead(head);
			base.setName(name);
			base.setUser_id(userid);
			base.setUsernumber(user_number);
			base.setContact_name(contact_name);
			// Name, remark and contact pinyins are upper-cased again on read, so any lower-case
			// stored value comes back in upper case. The sort pinyin is passed through as stored.
			if (contact_name_pinyin != null)
				base.setContact_pinyin(contact_name_pinyin.toUpperCase(Locale.ENGLISH));
			if (name_pinyin != null)
				base.setPinyin(name_pinyin.toUpperCase(Locale.ENGLISH));
			if (remark_name_pinyin != null)
				base.setRemark_pinyin(remark_name_pinyin.toUpperCase(Locale.ENGLISH));

			base.setRemark_name(remark_name);

			ret.setBase(base);
			ret.setText(newinfo_text);
			ret.setTimeout(timeout);
			// The sort pinyin is set on the FriendBase, not on its UserBase.
			ret.setOrderpinyin(order_pinyin);
			ret.setRecent(newinfo_recent);
		}

		return ret;
	}

	/**
	 * 取得数据库中所有记录的数目
	 * 
	 * @return int 运行结果 成功时 大于0的数字 失败时 0
	 */
	public int getFriendsCount() {
		int ret = 0;
		// Returns the total row count, which is 0 for an empty table.
		String sql = "select count(*) from " + FriendInfoTable.getTableName();
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * 取得全部好友列表
	 * 
	 * @return 好友列表
	 */
	public FriendBase[] getFriendBaseList() {
		FriendBase[] ret = null;

		// Returns all friends sorted by sort pinyin ascending, or null rather than an empty array
		// when the table is empty.
		String sql = "select * from " + FriendInfoTable.getTableName()
				+ " order by " + FriendInfoTable.ORDERBY_PINYIN + " asc";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getCount();
			int offset = 0;
			// The array is sized from getCount, and each slot is filled with one parsed friend in
			// cursor order.
			ret = new FriendBase[count];
			do {
				ret[offset] = parseFriendBase(c);
				offset++;
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}

	/**
	 * 取得共同的好友列表
	 * 
	 * @return 好友列表
	 */
	public FriendBase[] getCommon_FriendBaseList(int storeid) {
		// Gets the stores for this store ID from StoreInfoStorage and collects their owner user
		// IDs. It returns the friends among those owners sorted by sort pinyin, or null when none
		// match.
		StoreBase[] list = StoreInfoStorage.getInstance()
				.getStoreBase4_StoreId(storeid);

		String where = "";

		// Builds a quoted, comma-separated list, so owners a and b give 'a','b'. list must not be
		// null.
		for (int i = 0; i < list.length; i++) {

			if (i == 0) {

				where = quote(list[i].getBelongUserid());
			} else {

				where = where + "," + quote(list[i].getBelongUserid());
			}

		}

		String sql = "select * from " + FriendInfoTable.getTableName()
				+ " where " + FriendInfoTable.USER_ID + " in (" + where
				+ ") " + " order by "
				+ FriendInfoTable.ORDERBY_PINYIN + " asc";
		FriendBase[] ret = null;
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getCount();
			int offset = 0;
			ret = new FriendBase[count];
			do {
				ret[offset] = parseFriendBase(c);
				offset++;
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}

	/**
	 * Returns the UserBase of each listed user who is a friend, in sort-pinyin order, or null when
	 * none match.
	 */
	public UserBase[] getFriendBaseList(String[] user) {
		UserBase[] userarray = null;
		FriendBase[] ret = null;



		String friedns = "";
		if (user != null) {
			// IDs are joined as quoted values, so {a, b} gives 'a' , 'b'.
			for (int i = 0; i < user.length; i++) {

				if (i == 0) {
					friedns = quote(user[i]);
				}

				else {
					friedns = friedns + " , " + quote(user[i]);
				}

			}
		}
		String sql = "select * from " + FriendInfoTable.getTableName()
				+ " where " + " " + FriendInfoTable.USER_ID + " IN (" + friedns
				+ ") order by " + FriendInfoTable.ORDERBY_PINYIN
				+ " asc";

		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getCount();
			int offset = 0;
			ret = new FriendBase[count];
			do {
				ret[offset] = parseFriendBase(c);
				offset++;
			} while (c.moveToNext());
		}
		// Only the UserBase of each FriendBase is kept, so the text, timeout and sort pinyin are
		// dropped.
		if (ret != null) {
			userarray = new UserBase[ret.length];
			for (int i = 0; i < ret.length; i++) {
				userarray[i] = ret[i].getBase();
			}
		}
		c.close();

		return userarray;
	}

	/**
	 * 取得数据库中的好友记录, 关键字不为空时按名字模糊匹配
	 * 
	 * @return Cursor 列: _id, pic_id 头像ID, pic_url 头像URL, name 名字, id 用户ID
	 */
	public Cursor searchData(String aKeyword) {

		String sql;
		// An empty keyword returns every friend. aKeyword must not be null, because equals is
		// called on it.
		if (aKeyword.equals("") || aKeyword.length() == 0) {
			sql = "select " + FriendInfoTable._ID + " ,"
					+ FriendInfoTable.AVATAR_ID + " as " + "pic_id" + ","
					+ FriendInfoTable.AVATAR_URL + " as " + "pic_url" + ", "
					+ FriendInfoTable.NAME + " as " + "name" + " , "
					+ FriendInfoTable.USER_ID + " as " + "id"
					+ " from " + FriendInfoTable.getTableName();
		} else {
			// The keyword is passed through DBUtils.sqlEscapeString and wrapped in % on both
			// sides, so a name containing it matches.
			sql = "select " + FriendInfoTable._ID + " ,"
					+ FriendInfoTable.AVATAR_ID + " as " + "pic_id" + ","
					+ FriendInfoTable.AVATAR_URL + " as " + "pic_url" + ", "
					+ FriendInfoTable.NAME + " as " + "name" + " , "
					+ FriendInfoTable.USER_ID + " as " + "id"
					+ " from " + FriendInfoTable.getTableName() + " where "
					+ FriendInfoTable.NAME + " LIKE '%"
					+ DBUtils.sqlEscapeString(aKeyword) + "%'";
		}

		// The cursor is returned open, and the caller must close it.
		return mSqliteDB.execSql(sql, null);
	}

	/**
	 * Returns friends whose names or pinyins contain the filter's characters in order, with
	 * anything between them, sorted by sort pinyin. A null or empty filter returns every friend.
	 */
	public FriendBase[] getFriendBaseList(String aFliter) {
		FriendBase[] ret = null;

		String sql;
		String where = "";
		if (aFliter != null && aFliter.length() > 0) {

			String dosearch = "";

			// A % goes before the first character and after each character, so "abc" builds up as
			// "%a%", then "%a%b%", then "%a%b%c%".
			for (int i = 0; i < aFliter.length(); i++) {

				if (i == 0) {
					dosearch = dosearch + "%" + aFliter.substring(i, 1) + "%";
				} else {

					dosearch = dosearch + aFliter.substring(i, i + 1) + "%";
				}
			}
			// 转义单引号, 防止破坏 SQL 语句
			dosearch = dosearch.replace("'", "''");

			where = " where (" + FriendInfoTable.CONTACT_NAME + " like '"

					+ dosearch
					+ "' or " + FriendInfoTable.NAME + " like '" + dosearch
					+ "' or " + FriendInfoTable.NAME_PINYIN + " like '"
					+ dosearch + "' or " + FriendInfoTable.CONTACT_PINYIN
					+ " like '" + dosearch + "' or "
					+ FriendInfoTable.REMARK_NAME + " like '" + dosearch
					+ "' or " + FriendInfoTable.REMARK_NAME_PINYIN
					+ " like '" + dosearch + "')";

		}
		sql = "select * from " + FriendInfoTable.getTableName() + where + " order by "
				+ FriendInfoTable.ORDERBY_PINYIN + " asc";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getCount();
			int offset = 0;
			ret = new FriendBase[count];
			do {
				ret[offset] = parseFriendBase(c);
				offset++;
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}
}
