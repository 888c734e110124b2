/*
 * Keeps a local SQLite copy of friend profiles, one row per user id, in the table that
 * FriendProfileInfoTable describes, reached through the shared FoodSQLiteDB. setFriendProfileInfo
 * flattens a FriendProfile and its UserInfo into columns with an update-then-insert, and
 * getFriendProfile rebuilds the objects from that row. editFriendName, editFriendRemarkName and
 * editFriendAvatar overwrite one column pair of an existing row, and delFriendProfile removes the
 * row. Store lists are not kept in this table: saving hands them to StoreInfoStorage and reading
 * fetches them back from it, keyed by the same user id.
 */
package com.vellania.database.friend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.FriendProfile;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.UserInfo;
import com.vellania.util.PublicFunction;

public class FriendProfileInfoStorage {

	/**
	 * Created lazily on the first getInstance call; the check-and-assign is not synchronized.
	 */
	private static FriendProfileInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;

	/**
	 * The Context is not kept; every instance works on the process-wide FoodSQLiteDB singleton.
	 */
	public FriendProfileInfoStorage(Context aContext){
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	/**
	 * Returns the one shared instance; once it exists, the Context passed on later calls has no
	 * effect.
	 */
	public static FriendProfileInfoStorage getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new FriendProfileInfoStorage(aContext);
		}
		return mInstance;
	}

	/**
	 * Builds the one-element argument array for the USER_ID=? clauses; String.valueOf turns a null
	 * id into the text "null", which then only matches a row stored under that text.
	 */
	private static String[] userIdArgs(String aUserID) {
		return new String[] { String.valueOf(aUserID) };
	}

	/**
	 * Returns true when at least one row was removed; USER_ID is UNIQUE in the table definition,
	 * so the count is 0 or 1.
	 */
	public boolean delFriendProfile(String aUserID){
		String where = FriendProfileInfoTable.USER_ID + "=?";
		
		int count = mSqliteDB.delete(FriendProfileInfoTable.getTableName(), where, userIdArgs(aUserID));
		return count>0;
	}
	
	/**
	 * Does nothing for a null profile; otherwise getUserInfo() and its head Pic are dereferenced
	 * without checks, so both must be non-null.
	 */
	public void setFriendProfileInfo(FriendProfile aFriendProfile) {
		if (aFriendProfile != null) {
			ContentValues localContentValues = new ContentValues();
			
			localContentValues.put(FriendProfileInfoTable.NAME,
					aFriendProfile.getUserInfo().getName());
			localContentValues.put(FriendProfileInfoTable.NAME_PINYIN,
					aFriendProfile.getUserInfo().getName_pinyin());
			localContentValues.put(FriendProfileInfoTable.CONTACT_NAME,
					aFriendProfile.getUserInfo().getContact_name());
			localContentValues.put(FriendProfileInfoTable.CONTACT_PINYIN,
					aFriendProfile.getUserInfo().getContact_pinyin());
			localContentValues.put(FriendProfileInfoTable.REMARK_NAME,
					aFriendProfile.getUserInfo().getRemark_name());
			localContentValues.put(FriendProfileInfoTable.REMARK_NAME_PINYIN,
					aFriendProfile.getUserInfo().getRemark_pinyin());
			localContentValues.put(FriendProfileInfoTable.AVATAR_ID,
					aFriendProfile.getUserInfo().getHead().getPic_id());
			localContentValues.put(FriendProfileInfoTable.AVATAR_URL,
					aFriendProfile.getUserInfo().getHead().getPic_url());
			localContentValues.put(FriendProfileInfoTable.SEX,
					aFriendProfile.getUserInfo().getSex());
			localContentValues.put(FriendProfileInfoTable.BIRTHDAY,
					aFriendProfile.getUserInfo().getBirthday());
			localContentValues.put(FriendProfileInfoTable.NEED_VERIFY,
					aFriendProfile.getUserInfo().getFriend_verify());
			localContentValues.put(FriendProfileInfoTable.USER_NUMBER,
					aFriendProfile.getUserInfo().getUser_num());
			localContentValues.put(FriendProfileInfoTable.SIGNATURE,
					aFriendProfile.getUserInfo().getSignature());
			
			localContentValues.put(FriendProfileInfoTable.COMMON_FRIENDS_COUNT,
					aFriendProfile.getCommontotal());
			localContentValues.put(FriendProfileInfoTable.COMMON_FRIENDS_NAMELIST,
					aFriendProfile.getCommonfriend());
			
			localContentValues.put(FriendProfileInfoTable.SHARE_CONTENT, aFriendProfile.getSharecontent());
			// Without a share image the two share image columns are left out of the values, so an
			// update keeps whatever the row held before and an insert leaves them NULL.
			if (aFriendProfile.getShareimg() != null) {
				localContentValues.put(FriendProfileInfoTable.SHARE_IMG_URL,
						aFriendProfile.getShareimg().getPic_url());
				localContentValues.put(FriendProfileInfoTable.SHARE_IMG_ID,
						aFriendProfile.getShareimg().getPic_id());
			}
			localContentValues.put(FriendProfileInfoTable.SHARE_TOTAL,
					aFriendProfile.getSharetotal());
			localContentValues.put(FriendProfileInfoTable.STORE_TOTAL,
					aFriendProfile.getStoretotal());
			// Stored as the text "1" or "0"; getFriendProfile turns it back into a boolean by
			// comparing with "1".
			localContentValues.put(FriendProfileInfoTable.IS_FRIEND,
					aFriendProfile.isIsfriend() ? "1" : "0");

			String where = FriendProfileInfoTable.USER_ID + "=?";
			// Upsert: the update is tried first and matches on USER_ID, so USER_ID is not among
			// the values; only when no row changed is the id added and a new row inserted. For
			// example, a first save of user "42" updates 0 rows and then inserts one, while a
			// second save updates that row.
			int rowscount = mSqliteDB.update(FriendProfileInfoTable.getTableName(),
					localContentValues, where, userIdArgs(aFriendProfile.getUserInfo().getUser_id()));
			if (rowscount <= 0) {
				localContentValues.put(FriendProfileInfoTable.USER_ID,
						aFriendProfile.getUserInfo().getUser_id());
				mSqliteDB.insert(FriendProfileInfoTable.getTableName(), null,
						localContentValues);
			}
			
			// The store list is written for every user except the one PublicFunction.getUserId()
			// returns, and not at all when the id is null.
			String userid = aFriendProfile.getUserInfo().getUser_id();
			if(userid != null && !userid.equals(PublicFunction.getUserId())){
				StoreInfoStorage.getInstance().setStoreInfo(aFriendProfile.getStoreinfo(), userid);
			}
		}
	}
	
	/**
	 * Update only: if no row exists for aUserID nothing is written and no row is created; name and
	 * pinyin are set in one statement.
	 */
	public void editFriendName(String aUserID,	String aName,	String aNamePinyin){
		String where = FriendProfileInfoTable.USER_ID + "=?";
		
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendProfileInfoTable.NAME, aName);
		localContentValues.put(FriendProfileInfoTable.NAME_PINYIN, aNamePinyin);
		
		mSqliteDB.update(FriendProfileInfoTable.getTableName(), localContentValues, where, userIdArgs(aUserID));
	}
	
	/**
	 * Same update-only rule as editFriendName, applied to the remark name columns.
	 */
	public void editFriendRemarkName(String aUserID,	String aName,	String aNamePinyin){
		String where = FriendProfileInfoTable.USER_ID + "=?";
		
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendProfileInfoTable.REMARK_NAME, aName);
		localContentValues.put(FriendProfileInfoTable.REMARK_NAME_PINYIN, aNamePinyin);
		
		mSqliteDB.update(FriendProfileInfoTable.getTableName(), localContentValues, where, userIdArgs(aUserID));
	}
	
	/**
	 * Replaces both avatar columns of an existing row; aPic is dereferenced, so it must be
	 * non-null.
	 */
	public void editFriendAvatar(String aUserID,	Pic aPic){
		String where = FriendProfileInfoTable.USER_ID + "=?";
		
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FriendProfileInfoTable.AVATAR_ID, aPic.getPic_id());
		localContentValues.put(FriendProfileInfoTable.AVATAR_URL, aPic.getPic_url());
		
		mSqliteDB.update(FriendProfileInfoTable.getTableName(), localContentValues, where, userIdArgs(aUserID));
	}

	/**
	 * Returns null when no row has this user id; otherwise a FriendProfile whose store list comes
	 * from StoreInfoStorage.
	 */
	public FriendProfile getFriendProfile(String aUserID) {
		FriendProfile ret = null;
		
		String sql = "select * from " 
				+ FriendProfileInfoTable.getTableName() 
				+ " where " 
				+ FriendProfileInfoTable.USER_ID 
				+ " = ?";
		
		Cursor c = mSqliteDB.execSql(sql, userIdArgs(aUserID));
		// Only the first row is read; USER_ID is UNIQUE, so there is at most one.
		if (c.moveToFirst()) {
			int index_userid = c.getColumnIndex(FriendProfileInfoTable.USER_ID);
			int index_name = c.getColumnIndex(FriendProfileInfoTable.NAME);
			int index_name_pinyin = c.getColumnIndex(FriendProfileInfoTable.NAME_PINYIN);
			
			int index_avatar_id = c.getColumnIndex(FriendProfileInfoTable.AVATAR_ID);
			int index_avatar_url = c.getColumnIndex(FriendProfileInfoTable.AVATAR_URL);
			
			int index_sex = c.getColumnIndex(FriendProfileInfoTable.SEX);
			int index_birthday = c.getColumnIndex(FriendProfileInfoTable.BIRTHDAY);
			int index_need_verify = c.getColumnIndex(FriendProfileInfoTable.NEED_VERIFY);
			int index_remark_name = c.getColumnIndex(FriendProfileInfoTable.REMARK_NAME);
			int index_remark_name_pinyin = c.getColumnIndex(FriendProfileInfoTable.REMARK_NAME_PINYIN);
			int index_contact_name = c.getColumnIndex(FriendProfileInfoTable.CONTACT_NAME);
			int index_contact_pinyin = c.getColumnIndex(FriendProfileInfoTable.CONTACT_PINYIN);
			
			int index_isfriend = c.getColumnIndex(FriendProfileInfoTable.IS_FRIEND);
			int index_share_total = c.getColumnIndex(FriendProfileInfoTable.SHARE_TOTAL);
			int index_store_total = c.getColumnIndex(FriendProfileInfoTable.STORE_TOTAL);
			int index_usernumber = c.getColumnIndex(FriendProfileInfoTable.USER_NUMBER);
			int index_share_content = c.getColumnIndex(FriendProfileInfoTable.SHARE_CONTENT);
			int index_img_id = c.getColumnIndex(FriendProfileInfoTable.SHARE_IMG_ID);
			int index_img_url = c.getColumnIndex(FriendProfileInfoTable.SHARE_IMG_URL);
			int index_signature = c.getColumnIndex(FriendProfileInfoTable.SIGNATURE);
			
			int index_common_friends_count = c.getColumnIndex(FriendProfileInfoTable.COMMON_FRIENDS_COUNT);
			int index_common_friends_namelist = c.getColumnIndex(FriendProfileInfoTable.COMMON_FRIENDS_NAMELIST);

			// SQL NULL maps to null for text columns and 0 for numeric ones, so a profile saved
			// without a share image reads back with image id 0 and a null url.
			String isfriend = c.isNull(index_isfriend) ? null : c.getString(index_isfriend);
			String userid = c.isNull(index_userid) ? null : c.getString(index_userid);
			String name = c.isNull(index_name) ? null : c.getString(index_name);
			String name_pinyin = c.isNull(index_name_pinyin) ? null : c.getString(index_name_pinyin);
			int avatar_id = c.isNull(index_avatar_id) ? 0 : c.getInt(index_avatar_id);
			String avatar_url = c.isNull(index_avatar_url) ? null : c.getString(index_avatar_url);
			int sex = c.isNull(index_sex) ? 0 : c.getInt(index_sex);
			int birthday = c.isNull(index_birthday) ? 0 : c.getInt(index_birthday);
			int need_verify = c.isNull(index_need_verify) ? 0 : c.getInt(index_need_verify);
			String remark_name = c.isNull(index_remark_name) ? null : c.getString(index_remark_name);
			String remark_name_pinyin = c.isNull(index_remark_name_pinyin) ? null : c.getString(index_remark_name_pinyin);
			String contact_name = c.isNull(index_contact_name) ? null : c.getString(index_contact_name);
			String contact_name_pinyin = c.isNull(index_contact_pinyin) ? null : c.getString(index_contact_pinyin);
			
			int share_total = c.isNull(index_share_total) ? 0 : c.getInt(index_share_total);
			int store_total = c.isNull(index_store_total) ? 0 : c.getInt(index_store_total);
			String user_num = c.isNull(index_usernumber) ? null : c.getString(index_usernumber);
			
			int common_friends_count = c.isNull(index_common_friends_count) ? 0 : c.getInt(index_common_friends_count);
			String common_friends_namelist = c.isNull(index_common_friends_namelist) ? null : c.getString(index_common_friends_namelist);

			String share_content = c.isNull(index_share_content) ? null : c.getString(index_share_content);
			int img_id = c.isNull(index_img_id) ? 0 : c.getInt(index_img_id);
			String img_url = c.isNull(index_img_url) ? null : c.getString(index_img_url);
			
			String signature = c.isNull(index_signature) ? null : c.getString(index_signature);
			
			ret = new FriendProfile();
			ret.setIsfriend(isfriend!=null && isfriend.equals("1"));
			ret.setSharetotal(share_total);
			ret.setStoretotal(store_total);
			ret.setCommonfriend(common_friends_namelist);
			ret.setCommontotal(common_friends_count);

			// A share image Pic is attached even when both of its columns are NULL, so a profile
			// returned from here always has a non-null getShareimg().
			Pic shareimg = new Pic();
			shareimg.setPic_id(img_id);
			shareimg.setPic_url(img_url);
			ret.setSharecontent(share_content);
			ret.setShareimg(shareimg);
			
			Pic head = new Pic();
			head.setPic_id(avatar_id);
			head.setPic_url(avatar_url);
			
			UserInfo tUserInfo = new UserInfo();
			tUserInfo.setHead(head);
			tUserInfo.setSignature(signature);
			tUserInfo.setUser_id(userid);
			tUserInfo.setName_pinyin(name_pinyin);
			tUserInfo.setSex(sex);
			tUserInfo.setBirthday(birthday);
			tUserInfo.setFriend_verify(need_verify);
			tUserInfo.setRemark_name(remark_name);
			tUserInfo.setRemark_pinyin(remark_name_pinyin);
			tUserInfo.setContact_name(contact_name);
			tUserInfo.setContact_pinyin(contact_name_pinyin);
			tUserInfo.setName(name);
			tUserInfo.setUser_num(user_num);

			ret.setUserInfo(tUserInfo);
			
		}
		// Closed on both the found and not-found paths, before the store lookup runs.
		c.close();
		
		if(ret != null){
			// Looked up with the caller's aUserID, which is the USER_ID value the query matched
			// on.
			StoreBase[] storelist = StoreInfoStorage.getInstance().getStoreBase(aUserID);
			ret.setStoreinfo(storelist);
		}
		return ret;
	}
	
}
