/*
 * Keeps per-user saved-store rows in SQLite, keyed by store id and the id of the user the entry
 * belongs to. Writes are upserts: an update matched on both keys, then an insert. Batch saves also
 * hand each StoreBase to StoreInfoStorage, and reads join back to it by store id. List reads sort
 * according to FriendsStoreInfoOrderBy, then attach the StoreBase records fetched for the same
 * owner.
 */
package com.vellania.database.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.store.FriendsStoreInfoUtils.FriendsStoreInfoOrderBy;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.StoreBase;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.util.HashMap;

public class FriendsStoreInfoStorage
{
	private static FriendsStoreInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;
	
	public FriendsStoreInfoStorage()
	{
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	public static FriendsStoreInfoStorage getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new FriendsStoreInfoStorage();
		}
		
		return mInstance;
	}
	
	/**
	 * The store base must be non-null, since its id, name pinyin and star count are read here. An
	 * existing row for the same store and owner gets its times, counts, pinyin, stars and name
	 * list overwritten.
	 */
	public void setStoreInfo(FriendStoreBase aFriendStoreBase, String aBelong2UserID)
	{
		if(aFriendStoreBase != null)
		{
			ContentValues localContentValues = new ContentValues();
			StoreBase tStoreBase = aFriendStoreBase.getStorebase();
			
			localContentValues.put(FriendsStoreInfoTable.ADDTIME, aFriendStoreBase.getAddtime());
			localContentValues.put(FriendsStoreInfoTable.TIMEOUT, aFriendStoreBase.getTimeout());
			localContentValues.put(FriendsStoreInfoTable.BEFAVTOTAL, aFriendStoreBase.getUsertotal());
			localContentValues.put(FriendsStoreInfoTable.NAMEPINYIN, tStoreBase.getName_pinyin());
			localContentValues.put(FriendsStoreInfoTable.STARCOUNT, tStoreBase.getStar());
			localContentValues.put(FriendsStoreInfoTable.NAMELIST, aFriendStoreBase.getUsernamelist());
			
			String where = FriendsStoreInfoTable.STORE_ID + "=" + tStoreBase.getId() + " and " + FriendsStoreInfoTable.BELONG_TO_USERID + "=?";
			int rowscount = mSqliteDB.update(FriendsStoreInfoTable.getTableName(), localContentValues, where, new String[]{String.valueOf(aBelong2UserID)});
			if(rowscount <= 0)
			{
				// Owner id and store id form the lookup key, so they are added only when inserting
				// a new row.
				localContentValues.put(FriendsStoreInfoTable.BELONG_TO_USERID, aBelong2UserID);
				localContentValues.put(FriendsStoreInfoTable.STORE_ID, tStoreBase.getId());
            	
            	
            	mSqliteDB.insert(FriendsStoreInfoTable.getTableName(), null, localContentValues);
			}
		}
	}
	
	public void delStore(int aStoreID, String aBelong2UserID)
	{
		String where = FriendsStoreInfoTable.STORE_ID + "=" +aStoreID + " and " + FriendsStoreInfoTable.BELONG_TO_USERID +"=?";
		mSqliteDB.delete(FriendsStoreInfoTable.getTableName(), where, new String[]{String.valueOf(aBelong2UserID)});
	}
	
	/**
	 * Saves every entry and its StoreBase in one transaction, then logs the elapsed milliseconds
	 * with the batch size as the tag.
	 */
	public void setStoreInfo(FriendStoreBase[] aFriendStoreBases, String aBelong2UserID)
	{
		if(aFriendStoreBases != null && aFriendStoreBases.length > 0)
		{
			long start = PublicFunction.getCurrentTime();
			mSqliteDB.beginTransaction();
			for(FriendStoreBase t : aFriendStoreBases)
			{
				setStoreInfo(t, aBelong2UserID);
				StoreInfoStorage.getInstance().setStoreInfo(t.getStorebase(), aBelong2UserID, false);
			}
			
			mSqliteDB.commitTransaction();
			mSqliteDB.endTransaction();
			long offset = PublicFunction.getCurrentTime() - start;
			BFLOG.e("setStoreInfo" + ":" + aFriendStoreBases.length, offset+"ms");
		}
	}
	
	/**
	 * Builds an IN list from the ids: [4, 9] gives "4,9". It deletes this owner's matching rows
	 * and then removes the same ids through StoreInfoStorage. A non-empty array always yields a
	 * non-null list.
	 */
	public void delStoreInfo(int[] aStoreID, String aBelong2UserID)
	{
		if(aStoreID != null && aStoreID.length > 0)
		{
			String ret = null;
			for(int t : aStoreID)
			{
				if(ret == null || ret.length() == 0)
				{
					ret = String.valueOf(t);
				}
				else
				{
					ret = ret + "," + t;
				}
			}
			
			if(ret != null)
			{
				String where = FriendsStoreInfoTable.STORE_ID + " in ("+ret+")"+" and " + FriendsStoreInfoTable.BELONG_TO_USERID +"=?";
				mSqliteDB.delete(FriendsStoreInfoTable.getTableName(), where, new String[]{String.valueOf(aBelong2UserID)});
				
				StoreInfoStorage.getInstance().delStore(aStoreID, aBelong2UserID);
			}
			
		}
	}
	
	/**
	 * Returns the first matching row, or null if there is none. The storebase field is left unset
	 * here.
	 */
	public FriendStoreBase getStoreBase(int aStoreID, String userid)
	{
		FriendStoreBase ret = null;
		String sql = "select * from " + FriendsStoreInfoTable.getTableName()
				+ " where " + FriendsStoreInfoTable.STORE_ID + "=" + aStoreID + " and " +FriendsStoreInfoTable.BELONG_TO_USERID+" = ?";
		
		Cursor c = mSqliteDB.execSql(sql, new String[]{String.valueOf(userid)});
		if(c.moveToFirst())
		{
			ret = parseStoreBase(c);
		}
		c.close();
		
		return ret;
	}
	
	/**
	 * Uses count(*), which returns one row, so the result is true only when the count is above
	 * zero.
	 */
	public boolean isStoreExsit(int aStoreID, String userid)
	{
		boolean ret = false;
		String sql = "select count(*) from " + FriendsStoreInfoTable.getTableName()
				+ " where " + FriendsStoreInfoTable.STORE_ID + "=" + aStoreID + " and " +FriendsStoreInfoTable.BELONG_TO_USERID+" = ?";
		
		Cursor c = mSqliteDB.execSql(sql, new String[]{String.valueOf(userid)});
		if(c.moveToFirst())
		{
			if(c.getInt(0) > 0)
				ret = true;
			else
				ret = false;
		}
		c.close();
		
		return ret;
	}
	
	/**
	 * Fills store id, add time, timeout, user total from the befavtotal column, and the name list.
	 * Null columns become 0 or null.
	 */
	private FriendStoreBase parseStoreBase(Cursor c)
	{
		FriendStoreBase ret = new FriendStoreBase();
		
		int index_addtime = c.getColumnIndex(FriendsStoreInfoTable.ADDTIME);
		int index_storeid = c.getColumnIndex(FriendsStoreInfoTable.STORE_ID);
		int index_timeout = c.getColumnIndex(FriendsStoreInfoTable.TIMEOUT);
		int index_befavtotal = c.getColumnIndex(FriendsStoreInfoTable.BEFAVTOTAL);
		int index_namelist = c.getColumnIndex(FriendsStoreInfoTable.NAMELIST);
		
		int storeid = c.isNull(index_storeid) ? 0 : c.getInt(index_storeid);
		int addtime = c.isNull(index_addtime) ? 0 : c.getInt(index_addtime);
		int timeout = c.isNull(index_timeout) ? 0 : c.getInt(index_timeout);
		int befavtotal = c.isNull(index_befavtotal) ? 0 : c.getInt(index_befavtotal);
		String s = c.isNull(index_namelist) ? null : c.getString(index_namelist);
		
		ret.setStoreid(storeid);
		ret.setAddtime(addtime);
		ret.setTimeout(timeout);
		ret.setUsertotal(befavtotal);
		ret.setUsernamelist(s);
		
		return ret;
	}
	
	/**
	 * Joins the entries' store ids with commas for an IN clause. Returns null for an empty array.
	 */
	private String parseMatchStoreIDs(FriendStoreBase[] aFriendStoreBase)
	{
		String ret = null;
		
		for(FriendStoreBase t : aFriendStoreBase)
		{
			if(ret == null || ret.length() == 0)
			{
				ret = String.valueOf(t.getStoreid());
			}
			else
			{
				ret = ret + ","+t.getStoreid();
			}
		}
		
		return ret;
	}
	
	/**
	 * The default ordering is newest add time first, then name pinyin A to Z. It also applies to
	 * A_Z and to null. STAR sorts by star count, then newest. TIME sorts by add time alone. Any
	 * exception is logged and the method returns null.
	 */
	public FriendStoreBase[] getStoreBase(String aBelong2UserID, FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy)
	{
		FriendStoreBase[] ret = null;
		String orderby = FriendsStoreInfoTable.ADDTIME + " desc, " + FriendsStoreInfoTable.NAMEPINYIN + " asc";
		if(aFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.STAR)
			orderby = FriendsStoreInfoTable.STARCOUNT + " desc, " + FriendsStoreInfoTable.ADDTIME + " desc";
		else if(aFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.TIME)
			orderby =  FriendsStoreInfoTable.ADDTIME + " desc";
		
		String sql = "select * from " + FriendsStoreInfoTable.getTableName()
				+ " where " + FriendsStoreInfoTable.BELONG_TO_USERID+" = ? order by " + orderby;
		
		
		Cursor c = mSqliteDB.execSql(sql, new String[]{String.valueOf(aBelong2UserID)});
		try
		{
			if(c.moveToFirst())
			{
				int count = c.getCount();
				ret = new FriendStoreBase[count];
				int offset = 0;
				
				do 
				{
					ret[offset] = parseStoreBase(c);
					offset++;
				}while(c.moveToNext());
			}
			
			c.close();
			
			//在获取StoreBase
			if(ret != null && ret.length > 0)
			{
				String storeids = parseMatchStoreIDs(ret);
				HashMap<Integer, StoreBase> tStores = StoreInfoStorage.getInstance().getStoreBases(storeids, aBelong2UserID);
				
				for(FriendStoreBase t : ret)
				{
					// An entry whose id is missing from the returned map gets a null storebase.
					t.setStorebase(tStores.get(t.getStoreid()));
				}
			}
		}
		catch (Exception e) {
			BFLOG.e("getStoreBase", String.valueOf(e));
			ret = null;
		}
		
		return ret;
		
	}

}
