package com.vellania.database.messagecenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.FriendBase;
import com.vellania.model.MessageCenterBase;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageCenterInfoStorage
{
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static MessageCenterInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;
	
	public MessageCenterInfoStorage()
	{
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	public static MessageCenterInfoStorage getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new MessageCenterInfoStorage();
		}

		return mInstance;
	}
	
	/**
	 * Returns true for any non-null argument, whatever the insert returns, and writes the new row
	 * id back into the object. getBase, getUserbase and getHead must all be non-null, or this
	 * throws before anything is inserted.
	 */
	public boolean setMessageCenterInfo(MessageCenterInfo aMessageCenterInfo)
	{
		boolean isNew = false;
		if (aMessageCenterInfo != null)
		{
			ContentValues localContentValues = new ContentValues();
			StoreBase tStoreBase = aMessageCenterInfo.getBase().getStorebase();
			localContentValues.put(MessageCenterInfoTable.CONTENT, aMessageCenterInfo.getBase().getContent());
			// Without a store, store_id and store_name stay NULL, and parseMessageCenterInfo reads
			// them back as id 0 and a null name.
			if (tStoreBase != null)
			{
				localContentValues.put(MessageCenterInfoTable.STOREID, tStoreBase.getId());
				localContentValues.put(MessageCenterInfoTable.STORENAME, tStoreBase.getName());
			}
			localContentValues.put(MessageCenterInfoTable.TIME, aMessageCenterInfo.getBase().getTime());
			localContentValues.put(MessageCenterInfoTable.USERID, aMessageCenterInfo.getBase().getUserbase().getUser_id());
			localContentValues.put(MessageCenterInfoTable.USERNAME, aMessageCenterInfo.getBase().getUserbase().getshowName());
			// Every inserted message starts unread, so getNewMessageCount counts it.
			localContentValues.put(MessageCenterInfoTable.ISREAD, 0);
			localContentValues.put(MessageCenterInfoTable.USERPICID, aMessageCenterInfo.getBase().getUserbase().getHead().getPic_id());
			localContentValues.put(MessageCenterInfoTable.USERPICURL, aMessageCenterInfo.getBase().getUserbase().getHead().getPic_url());
			isNew = true;
			long id = mSqliteDB.insert(MessageCenterInfoTable.getTableName(), null, localContentValues);
			aMessageCenterInfo.setId(id);
		}
		
		return isNew;
	}
	
	/**
	 * Counts rows whose isread is 0 and returns 0 if the cursor has no first row.
	 */
	public int getNewMessageCount()
	{
		int ret = 0;
		String sql = "select count(*) from " + MessageCenterInfoTable.getTableName() + " where " + MessageCenterInfoTable.ISREAD + "=0";
		Cursor c = mSqliteDB.execSql(sql, null);
		if(c.moveToFirst())
		{
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}
	
	/**
	 * Inserts all entries in one transaction and returns how many were non-null, e.g. [a, null, b]
	 * gives 2. A null or empty array returns 0 without opening a transaction.
	 */
	public int setMessageCenterInfos(MessageCenterInfo[] aMessageCenterInfos)
	{
		int newcount = 0;
		if (aMessageCenterInfos != null && aMessageCenterInfos.length > 0)
		{
			mSqliteDB.beginTransaction();
			for(MessageCenterInfo t : aMessageCenterInfos)
			{
				boolean isnew = setMessageCenterInfo(t);
				if (isnew)
				{
					newcount++;
				}
			}
			mSqliteDB.commitTransaction();
			mSqliteDB.endTransaction();
		}
		
		return newcount;
	}
	
	public void setMessageIsRead(long aID)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(MessageCenterInfoTable.ISREAD, 1);
		// The id is a long, so it is joined straight into the where clause without quoting.
		String where = MessageCenterInfoTable._ID + "=" + aID;
		mSqliteDB.update(MessageCenterInfoTable.getTableName(),  localContentValues, where, null);
	}
	
	/**
	 * Deletes the row with this _id whether it has been read or not.
	 */
	public void delMessageIsRead(long aID)
	{
		String where = MessageCenterInfoTable._ID + "=" + aID;
		mSqliteDB.delete(MessageCenterInfoTable.getTableName(), where, null);
	}
	
	public void setAllMessageIsRead()
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(MessageCenterInfoTable.ISREAD, 1);
		// A null where clause updates every row.
		mSqliteDB.update(MessageCenterInfoTable.getTableName(),  localContentValues, null, null);
	}

	/**
	 * Distinct IDs gathered while rows are parsed, so the friend and store lookups can each run
	 * once for a whole result.
	 */
	private ArrayList<String> userids = new ArrayList<String>();
	private ArrayList<Integer> storeids = new ArrayList<Integer>();
	/**
	 * A linear scan keeps the list free of duplicates, and null IDs are skipped.
	 */
	private void setMatchUserIDs(String aUserid)
	{
		if (aUserid != null)
		{
			boolean exsit = false;
			for(String t : userids)
			{
				if(t.equals(aUserid))
				{
					exsit = true;
					break;
				}
			}
			if (!exsit)
			{
				userids.add(aUserid);
			}
		}
	}
	
	/**
	 * Joins the IDs as quoted SQL literals, e.g. a and b'c give 'a','b''c'. Returns null when the
	 * list is empty.
	 */
	private String parseMatchUserIDs()
	{
		String ret = null;
		for(String t : userids)
		{
			if(ret == null || ret.length() == 0)
			{
				ret = DatabaseUtils.sqlEscapeString(t);
			}
			else
			{
				ret += "," + DatabaseUtils.sqlEscapeString(t);
			}
		}
		
		return ret;
	}
	
	/**
	 * A row with no store is recorded here as 0.
	 */
	private void setMatchStoreIDs(int aStoreid)
	{
		boolean exsit = false;
		for(int t : storeids)
		{
			if (t == aStoreid)
			{
				exsit = true;
				break;
			}
		}
		if (!exsit)
		{
			storeids.add(aStoreid);
		}
	}
	
	/**
	 * Joins the IDs unquoted, e.g. [3, 7] gives "3,7". Returns null when the list is empty.
	 */
	private String parseMatchStoreIDs()
	{
		String ret = null;
		for(int t : storeids)
		{
			if(ret == null || ret.length() == 0)
			{
				ret = t + "";
			}
			else
			{
				ret += "," + t;
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads the cursor's current row. NULL columns become defaults: -1 for the id, 0 for numbers,
	 * null for strings. As a side effect it adds the row's user and store IDs to the match lists.
	 */
	private MessageCenterInfo parseMessageCenterInfo(Cursor c)
	{
		int index_id = c.getColumnIndex(MessageCenterInfoTable._ID);
		int index_content = c.getColumnIndex(MessageCenterInfoTable.CONTENT);
		int index_isread = c.getColumnIndex(MessageCenterInfoTable.ISREAD);
		int index_storeid = c.getColumnIndex(MessageCenterInfoTable.STOREID);
		int index_storename = c.getColumnIndex(MessageCenterInfoTable.STORENAME);
		int index_time = c.getColumnIndex(MessageCenterInfoTable.TIME);
		int index_userid = c.getColumnIndex(MessageCenterInfoTable.USERID);
		int index_username = c.getColumnIndex(MessageCenterInfoTable.USERNAME);
		int index_userpicid = c.getColumnIndex(MessageCenterInfoTable.USERPICID);
		int index_userpicurl = c.getColumnIndex(MessageCenterInfoTable.USERPICURL);
		
		long id = c.isNull(index_id) ? -1 :  c.getLong(index_id);
		String content = c.isNull(index_content) ? null : c.getString(index_content);
		int isread = c.isNull(index_isread) ? 0 : c.getInt(index_isread);
		int storeid = c.isNull(index_storeid) ? 0 : c.getInt(index_storeid);
		String storename = c.isNull(index_storename) ? null : c.getString(index_storename);
		long time = c.isNull(index_time) ? 0 : c.getLong(index_time);
		String userid = c.isNull(index_userid) ? null : c.getString(index_userid);
		String username = c.isNull(index_username) ? null : c.getString(index_username);
		int userpicid = c.isNull(index_userpicid) ? 0 : c.getInt(index_userpicid);
		String userpicurl = c.isNull(index_userpicurl) ? null : c.getString(index_userpicurl);
		
		MessageCenterInfo ret = new MessageCenterInfo();
		MessageCenterBase base = new MessageCenterBase();
		StoreBase tStoreBase = new StoreBase();
		tStoreBase.setId(storeid);
		tStoreBase.setName(storename);
		setMatchStoreIDs(storeid);
		base.setStorebase(tStoreBase);
		setMatchUserIDs(userid);
		UserBase tUserbase = new UserBase();
		tUserbase.setUser_id(userid);
		tUserbase.setName(username);
		Pic head = new Pic();
		head.setPic_id(userpicid);
		head.setPic_url(userpicurl);
		tUserbase.setHead(head);
		base.setContent(content);
		base.setTime(time);
		base.setUserbase(tUserbase);
		ret.setBase(base);
		// Only a stored value of exactly 1 counts as read.
		ret.setRead(isread == 1);
		ret.setId(id);
		
		return ret;
	}

	/**
	 * Parses only the first row of the time-descending query, the newest message, and returns null
	 * when the table is empty.
	 */
	public MessageCenterInfo getLastMessageCenterInfo()
	{
		MessageCenterInfo ret = null;
		String sql = "select * from " + MessageCenterInfoTable.getTableName() + " order by time desc";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst())
		{
			ret = parseMessageCenterInfo(c);
			// Neither list is cleared here, so IDs left from earlier reads go into these lookups
			// too.
			String matchuserids = parseMatchUserIDs();
			String matchstoreids = parseMatchStoreIDs();
			HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
			HashMap<Integer, StoreBase> tmpstore = StoreInfoStorage.getInstance().getStoreBases(matchstoreids, PublicFunction.getUserId());
			if (tmp != null)
			{ 
				if(ret.getBase().getUserbase() != null)
				{
					FriendBase ttt = tmp.get(ret.getBase().getUserbase().getUser_id());
					if (ttt != null)
					{
						ret.getBase().setUserbase(ttt.getBase());
					}
				}
				tmp.clear();
			}
			
			if (tmpstore != null)
			{ 
				if(ret.getBase().getStorebase() != null)
				{
					StoreBase ttt = tmpstore.get(ret.getBase().getStorebase().getId());
					if (ttt != null)
					{
						ret.getBase().setStorebase(ttt);
					}
				}
				tmpstore.clear();
			}
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns null for an empty table, otherwise an array sized from the cursor count in
	 * newest-first order.
	 */
	public MessageCenterInfo[] getMessageCenterInfo()
	{
		// Only the user list is reset, so store IDs from earlier calls still go into the store
		// lookup.
		userids.clear();
		MessageCenterInfo[] ret = null;
		String sql = "select * from " + MessageCenterInfoTable.getTableName() + " order by time desc";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst())
		{
			int count = c.getCount();
			ret = new MessageCenterInfo[count];
			int offset = 0;
			do
			{
				ret[offset] = parseMessageCenterInfo(c);
				offset++;
			}while(c.moveToNext());
			String matchuserids = parseMatchUserIDs();
			String matchstoreids = parseMatchStoreIDs();
			HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
			// The store lookup also takes the current user's id from PublicFunction.
			HashMap<Integer, StoreBase> tmpstore = StoreInfoStorage.getInstance().getStoreBases(matchstoreids, PublicFunction.getUserId());
			if (tmp != null)
			{ 
				for(MessageCenterInfo t : ret)
				{
					if(t.getBase().getUserbase() != null)
					{
						FriendBase ttt = tmp.get(t.getBase().getUserbase().getUser_id());
						if (ttt != null)
						{
							t.getBase().setUserbase(ttt.getBase());
						}
					}
				}
				tmp.clear();
			}
			
			if (tmpstore != null)
			{ 
				for(MessageCenterInfo t : ret)
				{
					if(t.getBase().getStorebase() != null)
					{
						StoreBase ttt = tmpstore.get(t.getBase().getStorebase().getId());
						if (ttt != null)
						{
							t.getBase().setStorebase(ttt);
						}
					}
				}
				tmpstore.clear();
			}
		}
		c.close();
		return ret;
	}
}
