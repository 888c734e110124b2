/*
 * Keeps the signed-in account's profile, access token and share and list summary in one row of the
 * account table, and reports several of the changes to ProfileInfoObservers. setAccountInfo
 * replaces the whole row by deleting and then inserting. Every other setter and edit method issues
 * an update with no where clause, so it rewrites that row and changes nothing until setAccountInfo
 * has stored one. Each getter opens its own query, reads only the first row and maps NULL columns
 * to 0 or null. All database work goes through the FoodSQLiteDB singleton, and callers reach this
 * class through its own lazily created instance.
 */
package com.vellania.database.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.AccountInfo;
import com.vellania.model.Pic;
import com.vellania.model.UserInfo;

public class AccountInfoStorage {
	/**
	 * 使用对象单一性
	 */
	private static AccountInfoStorage mInstance = null;

	/**
	 * Database handle taken from FoodSQLiteDB's singleton when this object is built; every method
	 * here reads or writes through it.
	 */
	private FoodSQLiteDB mSqliteDB = null;

	public AccountInfoStorage() {
		mSqliteDB = FoodSQLiteDB.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AccountInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new AccountInfoStorage();
		}
		return mInstance;
	}
	
	/**
	 * Writes the list count, title and icon into the stored row. Observers hear of the new values
	 * only when the update touched a row, so before setAccountInfo has inserted one the call
	 * changes nothing and stays silent. aListImg must be non-null because its id and url are read
	 * directly.
	 */
	public void setShareListInfo(int aListTotal, String aListTitle, Pic aListImg){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.LIST_TOTAL, aListTotal);
		localContentValues.put(AccountTable.LIST_CONTENT, aListTitle);
		localContentValues.put(AccountTable.LIST_ICON_URL, aListImg.getPic_url());
		localContentValues.put(AccountTable.LIST_ICON_ID, aListImg.getPic_id());
		int counts = mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
		if(counts > 0){
			ProfileInfoObservers.getInstance().OnNewListInfo(aListTotal, aListTitle, aListImg);
		}
	}
	
	/**
	 * Same pattern as setShareListInfo for the share count, text and icon: update every row, and
	 * call OnNewShareInfo only if at least one row changed.
	 */
	public void setLashShareInfo(int aShareTotal, String aShareContent, Pic aShareImg){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.SHARE_TOTAL, aShareTotal);
		localContentValues.put(AccountTable.SHARE_CONTENT, aShareContent);
		localContentValues.put(AccountTable.SHARE_ICON_ID, aShareImg.getPic_id());
		localContentValues.put(AccountTable.SHARE_ICON_URL, aShareImg.getPic_url());
		int counts = mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
		if(counts > 0){
			ProfileInfoObservers.getInstance().OnNewShareInfo(aShareTotal, aShareContent, aShareImg);
		}
	}

	/**
	 * Builds the full set of columns from aAccountInfo and stores it as the table's only row. The
	 * profile columns are filled only when getUserinfo() is non-null; otherwise they stay out of
	 * the ContentValues, the inserted row holds NULL there, and the getters read those back as 0
	 * or null. The share and list images are read without a check, so both must be set.
	 */
	public void setAccountInfo(AccountInfo aAccountInfo) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.ACCESS_TOKEN,
				aAccountInfo.getAccesstoken());
		localContentValues.put(AccountTable.EXPRIES, aAccountInfo.getExpries());
		// When user info is present its head Pic must also be non-null, since its id and url are
		// read directly.
		if (aAccountInfo.getUserinfo() != null) {
			localContentValues.put(AccountTable.AVATARID, aAccountInfo
					.getUserinfo().getHead().getPic_id());
			localContentValues.put(AccountTable.AVATARURL, aAccountInfo
					.getUserinfo().getHead().getPic_url());
			localContentValues.put(AccountTable.BIRTHDAY, aAccountInfo
					.getUserinfo().getBirthday());
			localContentValues.put(AccountTable.NAME, aAccountInfo.getUserinfo()
					.getName());
			localContentValues.put(AccountTable.NAME_PINYIN, aAccountInfo
					.getUserinfo().getName_pinyin());
			localContentValues.put(AccountTable.NEEDVERIFY, aAccountInfo
					.getUserinfo().getFriend_verify());
			localContentValues.put(AccountTable.CONTACTNUM, aAccountInfo
					.getUserinfo().getContactnum());
			localContentValues.put(AccountTable.SEX, aAccountInfo.getUserinfo()
					.getSex());
			localContentValues.put(AccountTable.USERID, aAccountInfo
					.getUserinfo().getUser_id());
			localContentValues.put(AccountTable.USERNUMBER, aAccountInfo
					.getUserinfo().getUser_num());
			// The boolean is stored as 1 or 0; the readers turn it back to true only for exactly
			// 1.
			localContentValues.put(AccountTable.ISDISTRUB, aAccountInfo
					.getUserinfo().isIfnear() ? 1 : 0);
			localContentValues.put(AccountTable.SIGNATURE, aAccountInfo
					.getUserinfo().getSignature());
		}
		localContentValues.put(AccountTable.SHARE_TOTAL, aAccountInfo.getSharetotal());
		localContentValues.put(AccountTable.SHARE_CONTENT, aAccountInfo.getSharecontent());
		localContentValues.put(AccountTable.SHARE_ICON_URL, aAccountInfo.getShareimg().getPic_url());
		localContentValues.put(AccountTable.SHARE_ICON_ID, aAccountInfo.getShareimg().getPic_id());
		localContentValues.put(AccountTable.LIST_TOTAL, aAccountInfo.getListtotal());
		localContentValues.put(AccountTable.LIST_CONTENT, aAccountInfo.getListtitle());
		localContentValues.put(AccountTable.LIST_ICON_URL, aAccountInfo.getListimg().getPic_url());
		localContentValues.put(AccountTable.LIST_ICON_ID, aAccountInfo.getListimg().getPic_id());
		// Deleting before inserting keeps the table at one row. The getters read only the first
		// row, and the update-based setters, which have no where clause, would otherwise change
		// every stored row.
		mSqliteDB.delete(AccountTable.getTableName(), null, null);
		mSqliteDB.insert(AccountTable.getTableName(), null, localContentValues);
	}

	/**
	 * Rebuilds an AccountInfo, its UserInfo and three Pic objects from the first row. With no row
	 * the result is a fresh AccountInfo with nothing set, never null. NULL integer columns become
	 * 0 and NULL text columns become null, so a Pic built from NULL icon columns has id 0 and url
	 * null.
	 */
	public AccountInfo getAccountInfo() {
		AccountInfo ret = new AccountInfo();
		Cursor c = mSqliteDB.query(AccountTable.getTableName(), null, null, null);
		if (c.moveToFirst()) {
			int index_avatarid = c.getColumnIndex(AccountTable.AVATARID);
			int index_avatarurl = c.getColumnIndex(AccountTable.AVATARURL);
			int index_birthday = c.getColumnIndex(AccountTable.BIRTHDAY);
			int index_signature = c.getColumnIndex(AccountTable.SIGNATURE);
			int index_name = c.getColumnIndex(AccountTable.NAME);
			int index_namepinyin = c.getColumnIndex(AccountTable.NAME_PINYIN);
			int index_contactnum = c.getColumnIndex(AccountTable.CONTACTNUM);
			int index_needverify = c.getColumnIndex(AccountTable.NEEDVERIFY);
			int index_sex = c.getColumnIndex(AccountTable.SEX);
			int index_userid = c.getColumnIndex(AccountTable.USERID);
			int index_usernumber = c.getColumnIndex(AccountTable.USERNUMBER);
			int index_isdistrub = c.getColumnIndex(AccountTable.ISDISTRUB);
			int index_token = c.getColumnIndex(AccountTable.ACCESS_TOKEN);
			int index_expries = c.getColumnIndex(AccountTable.EXPRIES);
			
			int index_list_icon_id = c.getColumnIndex(AccountTable.LIST_ICON_ID);
			int index_list_icon_url = c.getColumnIndex(AccountTable.LIST_ICON_URL);
			int index_list_content = c.getColumnIndex(AccountTable.LIST_CONTENT);
			int index_list_total = c.getColumnIndex(AccountTable.LIST_TOTAL);
			
			int index_share_icon_id = c.getColumnIndex(AccountTable.SHARE_ICON_ID);
			int index_share_icon_url = c.getColumnIndex(AccountTable.SHARE_ICON_URL);
			int index_share_content = c.getColumnIndex(AccountTable.SHARE_CONTENT);
			int index_share_total = c.getColumnIndex(AccountTable.SHARE_TOTAL);

			// Columns added by AccountTable.updateTable hold NULL in rows that existed before
			// them, and setAccountInfo leaves the profile columns NULL when it has no user info.
			// The isNull checks turn those into 0 or null.
			int share_icon_id = c.isNull(index_share_icon_id) ? 0 : c
					.getInt(index_share_icon_id);
			String share_icon_url = c.isNull(index_share_icon_url) ? null : c
					.getString(index_share_icon_url);
			String share_content = c.isNull(index_share_content) ? null : c
					.getString(index_share_content);
			int share_total = c.isNull(index_share_total) ? 0 : c
					.getInt(index_share_total);
			
			int list_icon_id = c.isNull(index_list_icon_id) ? 0 : c
					.getInt(index_list_icon_id);
			String list_icon_url = c.isNull(index_list_icon_url) ? null : c
					.getString(index_list_icon_url);
			String list_content = c.isNull(index_list_content) ? null : c
					.getString(index_list_content);
			int list_total = c.isNull(index_list_total) ? 0 : c
					.getInt(index_list_total);
			
			int avatarid = c.isNull(index_avatarid) ? 0 : c
					.getInt(index_avatarid);
			String avatarurl = c.isNull(index_avatarurl) ? null : c
					.getString(index_avatarurl);
			long birthday = c.isNull(index_birthday) ? 0 : c
					.getLong(index_birthday);
			String signature = c.isNull(index_signature) ? null : c
					.getString(index_signature);
			String name = c.isNull(index_name) ? null : c.getString(index_name);
			String namepinyin = c.isNull(index_namepinyin) ? null : c
					.getString(index_namepinyin);
			int needverify = c.isNull(index_needverify) ? 0 : c
					.getInt(index_needverify);
			int contactnum = c.isNull(index_contactnum) ? 0 : c
					.getInt(index_contactnum);
			int sex = c.isNull(index_sex) ? 0 : c.getInt(index_sex);
			String userid = c.isNull(index_userid) ? null : c
					.getString(index_userid);
			String usernumber = c.isNull(index_usernumber) ? null : c
					.getString(index_usernumber);
			String token = c.isNull(index_token) ? null : c.getString(index_token);
			int isdistrub = c.isNull(index_isdistrub) ? 0 : c
					.getInt(index_isdistrub);

			int expries = c.isNull(index_expries) ? 0 : c
					.getInt(index_expries);

			Pic head = new Pic();
			head.setPic_id(avatarid);
			head.setPic_url(avatarurl);
			
			Pic listimg = new Pic();
			listimg.setPic_id(list_icon_id);
			listimg.setPic_url(list_icon_url);
			
			Pic shareimg = new Pic();
			shareimg.setPic_id(share_icon_id);
			shareimg.setPic_url(share_icon_url);

			UserInfo tUserInfo = new UserInfo();
			tUserInfo.setBirthday(birthday);
			tUserInfo.setFriend_verify(needverify);
			tUserInfo.setHead(head);
			tUserInfo.setName(name);
			tUserInfo.setName_pinyin(namepinyin);
			tUserInfo.setSex(sex);
			tUserInfo.setUser_id(userid);
			tUserInfo.setContactnum(contactnum);
			tUserInfo.setUser_num(usernumber);
			// Reverses the 1/0 encoding written by setAccountInfo and editDistrub; any other
			// stored value, including NULL read as 0, gives false.
			tUserInfo.setIfnear(isdistrub == 1 ? true : false);
			tUserInfo.setSignature(signature);
			ret.setUserinfo(tUserInfo);
			ret.setAccesstoken(token);
			ret.setExpries(expries);
			ret.setListimg(listimg);
			ret.setListtitle(list_content);
			ret.setListtotal(list_total);
			ret.setSharecontent(share_content);
			ret.setShareimg(shareimg);
			ret.setSharetotal(share_total);
		}
		// The cursor is closed whether or not a row was found.
		c.close();
		return ret;
	}
	
	/**
	 * Raises the stored share count by one. The base comes from getShareTotal, which gives 0 for a
	 * missing row, a NULL or a negative value; for example a stored -3 becomes 0 and 1 is written
	 * back. Observers are not told, and with no row the update changes nothing.
	 */
	public void updateShareTotal() {
		int sharetotal = getShareTotal()+1;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.SHARE_TOTAL, sharetotal);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
	}

	/**
	 * Writes the display name and its pinyin form, then passes only the name to OnNewName. The
	 * notification goes out even when there is no row to update.
	 */
	public void editName(String aName, String aNamePinyin) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.NAME, aName);
		localContentValues.put(AccountTable.NAME_PINYIN, aNamePinyin);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
		ProfileInfoObservers.getInstance().OnNewName(aName);
	}

	public void editSignature(String aSignature) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.SIGNATURE, aSignature);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
		ProfileInfoObservers.getInstance().OnNewSignature(aSignature);
	}

	/**
	 * Stores the Pic's id and url in the avatar columns, so aPic must be non-null, and then sends
	 * the same Pic to OnNewAvatar.
	 */
	public void editAvatar(Pic aPic) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.AVATARID, aPic.getPic_id());
		localContentValues.put(AccountTable.AVATARURL, aPic.getPic_url());
		
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
		ProfileInfoObservers.getInstance().OnNewAvatar(aPic);
	}

	public void editSex(int aSex) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.SEX, aSex);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
		ProfileInfoObservers.getInstance().OnNewSex(aSex);
	}

	/**
	 * editVerify, editDistrub and editContactnum only update the row; unlike the other edit
	 * methods they do not notify ProfileInfoObservers.
	 */
	public void editVerify(int aVerify) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.NEEDVERIFY, aVerify);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
	}

	/**
	 * Stores true as 1 and false as 0, the encoding that getUserInfo and getAccountInfo read back.
	 */
	public void editDistrub(boolean aISdistrub) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.ISDISTRUB, aISdistrub ? 1 : 0);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
	}
	
	public void editContactnum(int contactnum){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(AccountTable.CONTACTNUM, contactnum);
		mSqliteDB.update(AccountTable.getTableName(),
				localContentValues, null, null);
	}
	
	/**
	 * The birthday is written as a long and read back with getLong, and SQLite INT columns hold
	 * 64-bit integers, so the whole value is kept.
	 */
	public void editBirthday(long aBirthday){
		 ContentValues localContentValues = new ContentValues();
		 localContentValues.put(AccountTable.BIRTHDAY, aBirthday);
		 mSqliteDB.update(AccountTable.getTableName(),
                 localContentValues, null, null);
		 ProfileInfoObservers.getInstance().OnNewBirthDay(aBirthday);
	}
	
	/**
	 * Reads only the profile part of the first row. Returns null both when the database is not yet
	 * initialised and when the table has no row, unlike getAccountInfo, which always returns an
	 * object.
	 */
	public UserInfo getUserInfo() {
		UserInfo ret = null;
		if(!mSqliteDB.isDBInit()){
			return ret;
		}
		Cursor c = mSqliteDB.query(AccountTable.getTableName(), null, null, null);
		if (c.moveToFirst()) {
			int index_avatarid = c.getColumnIndex(AccountTable.AVATARID);
			int index_avatarurl = c.getColumnIndex(AccountTable.AVATARURL);
			int index_birthday = c.getColumnIndex(AccountTable.BIRTHDAY);
			int index_signature = c.getColumnIndex(AccountTable.SIGNATURE);
			int index_name = c.getColumnIndex(AccountTable.NAME);
			int index_namepinyin = c.getColumnIndex(AccountTable.NAME_PINYIN);
			int index_contactnum = c.getColumnIndex(AccountTable.CONTACTNUM);
			int index_needverify = c.getColumnIndex(AccountTable.NEEDVERIFY);
			int index_sex = c.getColumnIndex(AccountTable.SEX);
			int index_userid = c.getColumnIndex(AccountTable.USERID);
			int index_usernumber = c.getColumnIndex(AccountTable.USERNUMBER);
			int index_isdistrub = c.getColumnIndex(AccountTable.ISDISTRUB);

			int avatarid = c.isNull(index_avatarid) ? 0 : c
					.getInt(index_avatarid);
			String avatarurl = c.isNull(index_avatarurl) ? null : c
					.getString(index_avatarurl);
			long birthday = c.isNull(index_birthday) ? 0 : c
					.getLong(index_birthday);
			String signature = c.isNull(index_signature) ? null : c
					.getString(index_signature);
			String name = c.isNull(index_name) ? null : c.getString(index_name);
			String namepinyin = c.isNull(index_namepinyin) ? null : c
					.getString(index_namepinyin);
			int needverify = c.isNull(index_needverify) ? 0 : c
					.getInt(index_needverify);
			int contactnum = c.isNull(index_contactnum) ? 0 : c
					.getInt(index_contactnum);
			int sex = c.isNull(index_sex) ? 0 : c.getInt(index_sex);
			String userid = c.isNull(index_userid) ? null : c
					.getString(index_userid);
			String usernumber = c.isNull(index_usernumber) ? null : c
					.getString(index_usernumber);
			int isdistrub = c.isNull(index_isdistrub) ? 0 : c
					.getInt(index_isdistrub);

			Pic head = new Pic();
			head.setPic_id(avatarid);
			head.setPic_url(avatarurl);

			ret = new UserInfo();
			ret.setBirthday(birthday);
			ret.setFriend_verify(needverify);
			ret.setHead(head);
			ret.setName(name);
			ret.setName_pinyin(namepinyin);
			ret.setSex(sex);
			ret.setUser_id(userid);
			ret.setContactnum(contactnum);
			ret.setUser_num(usernumber);
			ret.setIfnear(isdistrub == 1 ? true : false);
			ret.setSignature(signature);
		}
		c.close();
		return ret;
	}

	/**
	 * getAccessToken and getExpries each run a full-table query and read one column from the first
	 * row; with no row or a NULL value they return null and 0.
	 */
	public String getAccessToken() {
		String ret = null;
		Cursor c = mSqliteDB.query(AccountTable.getTableName(), null, null, null);
		if (c.moveToFirst()) {
			int index_token = c.getColumnIndex(AccountTable.ACCESS_TOKEN);
			ret = c.isNull(index_token) ? null : c.getString(index_token);
		}
		c.close();
		return ret;
	}

	public int getExpries() {
		int ret = 0;
		Cursor c = mSqliteDB.query(AccountTable.getTableName(), null, null, null);
		if (c.moveToFirst()) {
			int index_expries = c.getColumnIndex(AccountTable.EXPRIES);
			ret = c.isNull(index_expries) ? 0 : c.getInt(index_expries);
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns the stored share count, or 0 when there is no row, the value is NULL or it is
	 * negative.
	 */
	public int getShareTotal() {
		int ret = 0;
		Cursor c = mSqliteDB.query(AccountTable.getTableName(), null, null,
				null);
		if (c.moveToFirst()) {
			int index_share_total = c
					.getColumnIndex(AccountTable.SHARE_TOTAL);
			ret = c.isNull(index_share_total) ? 0 : c
					.getInt(index_share_total);
			// Negative counts are clamped to 0, so updateShareTotal never starts counting from
			// below zero.
			if(ret < 0){
				ret = 0;
			}
		}
		c.close();
		return ret;
	}
	
	/**
	 * Same rules as getShareTotal for the list count: no row, NULL or a negative value all give 0.
	 */
	public int getListTotal() {
		int ret = 0;
		Cursor c = mSqliteDB.query(AccountTable.getTableName(), null, null,
				null);
		if (c.moveToFirst()) {
			int index_list_total = c
					.getColumnIndex(AccountTable.LIST_TOTAL);
			ret = c.isNull(index_list_total) ? 0 : c
					.getInt(index_list_total);
			if(ret < 0){
				ret = 0;
			}
		}
		c.close();
		return ret;
	}
}
