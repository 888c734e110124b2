/*
 * Saves notices about a change to a store's name, location or avatar into the store-notice table,
 * and reads them back as StoreNotice objects. Each notice row holds the author's details and two
 * text keys. The store snapshots from before and after the change are saved through
 * StoreInfoStorage under those keys, and getStoreNotices looks them up again to rebuild the
 * notice. Rows are written with isread 0; getUnreadCount counts those rows and clearReadStatus
 * marks the whole table read.
 */
package com.vellania.database.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreNotice;
import com.vellania.model.UserBase;

public class StoreNoticeInfoStorage {

	private static StoreNoticeInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;
	/**
	 * Numeric notice kinds kept in the type column; getNoticeType turns them into the last part of
	 * the snapshot keys.
	 */
	public static final int NOTICE_TYPE_NAME = 1;
	public static final int NOTICE_TYPE_LOCATION = 2;
	public static final int NOTICE_TYPE_AVATAR = 3;
	
	public StoreNoticeInfoStorage() {
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	public static StoreNoticeInfoStorage getInstance() {
		if(mInstance == null) {
			mInstance = new StoreNoticeInfoStorage();
		}
		return mInstance;
	}
	
	public void clearAllData() {		
		 mSqliteDB.delete(StoreNoticeTable.getTableName(), null, null);
	}
	
	/**
	 * Any value other than 2 or 3, including unknown ones, maps to name.
	 */
	private String getNoticeType(int aNoticeType) {
		 String type = "name";
		 if(aNoticeType == NOTICE_TYPE_LOCATION) {
			 type = "location";
		 }
		 else if(aNoticeType == NOTICE_TYPE_AVATAR) {
			 type = "avatar";
		 }
		 return type;
	}
	
	/**
	 * Builds the key a snapshot is stored under: notice 7, store 42, type 2 and isNew true give
	 * 7_42_new_location. The new key and the old key differ only in that middle part, so both
	 * snapshots of a notice can be found again from the notice's own fields.
	 */
	private String getStoreSaveNoticeID(int aNoticeID, int aStoreID, int aNoticeType, boolean isNew) {
		 String type = getNoticeType(aNoticeType);
		 return (aNoticeID +  "_" + aStoreID + (isNew?"_new_":"_old_") + type);
		 
	}
	
	/**
	 * Marks every row as read, including rows whose isread is still NULL.
	 */
	public void clearReadStatus() {
		 ContentValues localContentValues = new ContentValues();
	     localContentValues.put(StoreNoticeTable.ISREAD, 1);
	     mSqliteDB.update(StoreNoticeTable.getTableName(), localContentValues, null, null);
	}
	
	public int getUnreadCount() {
		int ret = 0;
		// Rows with isread NULL are not counted, because NULL = 0 is not true in SQL; only rows
		// stored with 0 are counted.
		String sql = "select count(*) from " + StoreNoticeTable.getTableName() + " where " + StoreNoticeTable.ISREAD + "=0";
		Cursor c = mSqliteDB.execSql(sql, null);
		if( c.moveToFirst() ) {
			ret = c.getInt(0);
		 }
		 c.close();
		 
		return ret;
	}
	
	/**
	 * Upserts one notice keyed by author, store and type. A later notice of the same kind from the
	 * same author on the same store therefore overwrites the earlier row, including its notice_id
	 * and snapshot keys. The author and the author's head are used without checks and must be
	 * non-null. Returns true for every non-null notice, whether the row was updated or inserted.
	 */
	public boolean setStoreNotice(StoreNotice aStoreNotice) {
		boolean isNew = false;
		if(aStoreNotice != null) {
			ContentValues localContentValues = new ContentValues();
			int type = StoreNotice.getType(aStoreNotice.getType());
		
			String new_id = getStoreSaveNoticeID(aStoreNotice.getNotice_id(), aStoreNotice.getStore_id(), type, true);
			String old_id = getStoreSaveNoticeID(aStoreNotice.getNotice_id(), aStoreNotice.getStore_id(), type, false);
			localContentValues.put(StoreNoticeTable.AUTHOR_AVATAR_ID, aStoreNotice.getAuthor().getHead().getPic_id());
			localContentValues.put(StoreNoticeTable.AUTHOR_AVATAR_URL, aStoreNotice.getAuthor().getHead().getPic_url());
			localContentValues.put(StoreNoticeTable.AUTHOR_NAME, aStoreNotice.getAuthor().getName());
			localContentValues.put(StoreNoticeTable.AUTHOR_REMARK_NAME, aStoreNotice.getAuthor().getRemark_name());
			localContentValues.put(StoreNoticeTable.AUTHOR_CONTACT_NAME, aStoreNotice.getAuthor().getContact_name());
			localContentValues.put(StoreNoticeTable.TIME, aStoreNotice.getTime());
			localContentValues.put(StoreNoticeTable.NEW_ID, new_id);
			localContentValues.put(StoreNoticeTable.OLD_ID, old_id);
			localContentValues.put(StoreNoticeTable.NOTICE_ID, aStoreNotice.getNotice_id());
			localContentValues.put(StoreNoticeTable.ISREAD, 0);
			// The after and before snapshots are saved under the new and old keys before the
			// notice row is written.
			StoreInfoStorage.getInstance().setStoreInfo(aStoreNotice.get_new(), new_id, false);
			StoreInfoStorage.getInstance().setStoreInfo(aStoreNotice.get_old(), old_id, true);
			
			// The author id is passed as a bound argument, while store_id and type are joined into
			// the string as integers.
			String where = StoreNoticeTable.AUTHOR_ID + "=? and " 
							+ StoreNoticeTable.STORE_ID + "=" + aStoreNotice.getStore_id() + " and " + StoreNoticeTable.TYPE + "=" + type;
			String[] whereArgs = new String[]{String.valueOf(aStoreNotice.getAuthor().getUser_id())};
			int rowscount = mSqliteDB.update(StoreNoticeTable.getTableName(), localContentValues, where, whereArgs);
			// When no row matched, the identifying columns, which the update leaves out, are added
			// so later updates can find the inserted row.
			if(rowscount <= 0) {
				localContentValues.put(StoreNoticeTable.TYPE, type);
				localContentValues.put(StoreNoticeTable.AUTHOR_ID, aStoreNotice.getAuthor().getUser_id());
				localContentValues.put(StoreNoticeTable.STORE_ID, aStoreNotice.getStore_id());
				mSqliteDB.insert(StoreNoticeTable.getTableName(), null, localContentValues);
			}
			isNew = true;
		}
		return isNew;
	}
	
	/**
	 * Returns the number of non-null notices in the array, since setStoreNotice returns true for
	 * each of them. A null or empty array returns 0 and opens no transaction. The loop's writes on
	 * mSqliteDB run between beginTransaction and commitTransaction and endTransaction.
	 */
	public int setStoreNotices(StoreNotice[] aStoreNotices) {
		int newcount = 0; 
		if(aStoreNotices != null && aStoreNotices.length > 0) {
			mSqliteDB.beginTransaction();
			for(StoreNotice notice : aStoreNotices) {
				 boolean isnew = setStoreNotice(notice);
				 if(isnew) {
					 newcount++;
				 }
			}
			mSqliteDB.commitTransaction();
			mSqliteDB.endTransaction();
		}
		return newcount;
	}
	
	/**
	 * Deletes the row by notice_id, then rebuilds both snapshot keys from the notice's store id
	 * and type. Those values must match the ones the notice was saved with, or the snapshots are
	 * not deleted.
	 */
	public void delStoreNotice(StoreNotice aStoreNotice) {
		String where = StoreNoticeTable.NOTICE_ID + "=" + aStoreNotice.getNotice_id();
		mSqliteDB.delete(StoreNoticeTable.getTableName(), where, null);
		
		int type = StoreNotice.getType(aStoreNotice.getType());
		
		String new_id = getStoreSaveNoticeID(aStoreNotice.getNotice_id(), aStoreNotice.getStore_id(), type, true);
		String old_id = getStoreSaveNoticeID(aStoreNotice.getNotice_id(), aStoreNotice.getStore_id(), type, false);
		StoreInfoStorage.getInstance().delStore(new_id);
		StoreInfoStorage.getInstance().delStore(old_id);
	}
	
	/**
	 * Returns notices with the newest row first, skips rows with type 0, and returns null rather
	 * than an empty array when no row matches. Rows are ordered by _id, which an update does not
	 * change, so an overwritten notice keeps its first position. Offset and count go straight into
	 * LIMIT: offset 20 and count 10 give the 21st to 30th rows.
	 */
	public StoreNotice[] getStoreNotices(int aOffset, int aCount) {
		StoreNotice[] ret = null;
		 String sql = "select * from " + StoreNoticeTable.getTableName() + " where " + StoreNoticeTable.TYPE + " != '0' order by " + StoreNoticeTable._ID
		                     + " desc limit " + aOffset + ", " + aCount;
		 
		 Cursor c = mSqliteDB.execSql(sql, null);
		 if( c.moveToFirst() ) {
			 ret = new StoreNotice[c.getCount()];
			 int index = 0;
			 
			 // Column positions are looked up once, before the loop, and reused for every row.
			 int index_avatar_id = c.getColumnIndex(StoreNoticeTable.AUTHOR_AVATAR_ID);
			 int index_avatar_url = c.getColumnIndex(StoreNoticeTable.AUTHOR_AVATAR_URL);
			 int index_author_id = c.getColumnIndex(StoreNoticeTable.AUTHOR_ID);
			 int index_author_name = c.getColumnIndex(StoreNoticeTable.AUTHOR_NAME);
			 int index_remark_name = c.getColumnIndex(StoreNoticeTable.AUTHOR_REMARK_NAME);
			 int index_contact_name = c.getColumnIndex(StoreNoticeTable.AUTHOR_CONTACT_NAME);
			 int index_store_id = c.getColumnIndex(StoreNoticeTable.STORE_ID);
			 int index_new_id = c.getColumnIndex(StoreNoticeTable.NEW_ID);
			 int index_old_id = c.getColumnIndex(StoreNoticeTable.OLD_ID);
			 int index_notice_id = c.getColumnIndex(StoreNoticeTable.NOTICE_ID);
			 int index_type = c.getColumnIndex(StoreNoticeTable.TYPE);
			 int index_time = c.getColumnIndex(StoreNoticeTable.TIME);
			 
		     do {
		    	 int avatar_id = c.isNull(index_avatar_id) ? 0 : c.getInt(index_avatar_id);
		    	 String avatar_url = c.isNull(index_avatar_url) ? null : c.getString(index_avatar_url);
		    	 String author_id = c.isNull(index_author_id) ? null : c.getString(index_author_id);
		    	 String name = c.isNull(index_author_name) ? null : c.getString(index_author_name);
		    	 int store_id = c.isNull(index_store_id) ? 0 : c.getInt(index_store_id);
		    	 String new_id = c.isNull(index_new_id) ? null : c.getString(index_new_id);
		    	 String old_id = c.isNull(index_old_id) ? null : c.getString(index_old_id);
		    	 int notice_id = c.isNull(index_notice_id) ? 0 : c.getInt(index_notice_id);
		    	 int notice_type = c.isNull(index_type) ? 0 : c.getInt(index_type);
		    	 int notice_time = c.isNull(index_time) ? 0 : c.getInt(index_time);
		    	 String remark_name = c.isNull(index_remark_name) ? null : c.getString(index_remark_name);
		    	 String contact_name = c.isNull(index_contact_name) ? null : c.getString(index_contact_name);
		    	 
		    	 // Only the first StoreBase found under each key is attached; if none is found,
		    	 // that side of the notice stays unset.
		    	 StoreBase[] oldStoreBase = StoreInfoStorage.getInstance().getStoreBase(old_id);
		    	 StoreBase[] newStoreBase = StoreInfoStorage.getInstance().getStoreBase(new_id);
		    	 
		    	 Pic avatar = new Pic();
		    	 avatar.setPic_id(avatar_id);
		    	 avatar.setPic_url(avatar_url);
		    	 
		    	 UserBase author = new UserBase();
		    	 author.setName(name);
		    	 author.setUser_id(author_id);
		    	 author.setHead(avatar);
		    	 author.setContact_name(contact_name);
		    	 author.setRemark_name(remark_name);
		    	 
		    	 ret[index] = new StoreNotice();
		    	 ret[index].setNotice_id(notice_id);
		    	 ret[index].setAuthor(author);
		    	 if(oldStoreBase != null && oldStoreBase.length > 0) {
		    		 ret[index].set_old(oldStoreBase[0]);
		    	 }
		    	 if(newStoreBase != null && newStoreBase.length > 0) {
		    		 ret[index].set_new(newStoreBase[0]);
		    	 }
		    	 ret[index].setStore_id(store_id);
		    	 ret[index].setTime(notice_time);
		    	 ret[index].setType(StoreNotice.getType(notice_type));
		    	  
		         index++;
		     } while( c.moveToNext() ); 
		     
		 }
	     c.close();
		 return ret;
	}
}
