/*
 * Stores zan rows, one per share id and author user id, in one SQLite table, and reads them back
 * with author details filled in. Writes are upserts: an update by share id and author id, then an
 * insert if no row matched. Batch writes run in one transaction and count how many new zans land
 * on shares whose author is the current user. Reads parse each row, swap in the logged-in
 * account's own name and avatar for that user's rows, and collect author ids in the shared userids
 * list. They then replace each author with the matching friend record from FriendInfoStorage.
 */
package com.vellania.database.share;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareZan;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareZanInfoStorage
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ShareZanInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;
	
	/**
	 * Distinct author ids gathered by parseShareZanInfo during a read and turned into an IN list
	 * by parseMatchUserIDs. getShareZanInfos clears it before each query.
	 */
	private ArrayList<String> userids = new ArrayList<String>();
	
	public ShareZanInfoStorage()
	{
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	public static ShareZanInfoStorage getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new ShareZanInfoStorage();
		}
		
		return mInstance;
	}
	
	/**
	 * Returns true only when no existing row matched and a new row was inserted. For the same zan
	 * stored twice, the first call returns true and the second returns false. An existing row gets
	 * its author name and avatar refreshed.
	 */
	public boolean setShareZanInfo(ShareZan aShareZan)
	{
		boolean isnew = false;
		if(aShareZan != null)
		{
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(ShareZanTable.AUTHOR_USER_AVATAR_ID, aShareZan.getAuthor().getHead().getPic_id());
			localContentValues.put(ShareZanTable.AUTHOR_USER_AVATAR_URL, aShareZan.getAuthor().getHead().getPic_url());
			localContentValues.put(ShareZanTable.AUTHOR_USER_NAME, aShareZan.getAuthor().getName());
			
			// The author id is bound as a parameter, while the share id is an int appended to the
			// SQL text.
			String where = ShareZanTable.AUTHOR_USER_ID + "=?" + " and " + ShareZanTable.SHARE_ID + "=" + aShareZan.getShare_id();
			int rowscount = mSqliteDB.update(ShareZanTable.getTableName(), localContentValues, where, new String[]{String.valueOf(aShareZan.getAuthor().getUser_id())});
			if(rowscount <= 0)
			{
				isnew = true;
            	// Share id and author id are the key columns, so they are added only for the
            	// insert and are already fixed on an updated row.
            	localContentValues.put(ShareZanTable.SHARE_ID, aShareZan.getShare_id());
            	localContentValues.put(ShareZanTable.AUTHOR_USER_ID, aShareZan.getAuthor().getUser_id());
            	
            	
            	mSqliteDB.insert(ShareZanTable.getTableName(), null, localContentValues);
			}
		}
		return isnew;
	}
	
	public void cancelZans(String aUserID, int aShareID)
	{
		String where = ShareZanTable.AUTHOR_USER_ID + "=?" + " and " + ShareZanTable.SHARE_ID + "=" + aShareID;
		mSqliteDB.delete(ShareZanTable.getTableName(), where, new String[]{String.valueOf(aUserID)});
	}
	
	/**
	 * Returns how many of the given zans were newly inserted on shares authored by the current
	 * user. Zans on shares not found in ShareInfoStorage are not counted. With flag set, observers
	 * get the whole input array, including zans that only updated existing rows.
	 */
	public int setShareZanInfos(ShareZan[] aShareZans, boolean flag)
	{
		int newcount = 0;
		if(aShareZans != null && aShareZans.length > 0)
		{
			mSqliteDB.beginTransaction();
			try
			{
			for(ShareZan t : aShareZans)
			{
				boolean isnew = setShareZanInfo(t);
				
				if(isnew)
				{
					// The share row supplies its author, which decides whether the new zan counts
					// toward the current user's total.
					ShareBase s = ShareInfoStorage.getInstance().getshareBase(t.getShare_id());
					if(s != null)
					{
						String share_userid =s.getAuthor().getUser_id();
						if(share_userid != null && share_userid.equals(PublicFunction.getUserId()))
						{
							newcount++;
						}
					}
				}
			}
			if(flag)
			{
				// Observers are notified inside the transaction, before the commit.
				ShareInfoObservers.getInstance().OnShareZanAdd(aShareZans);
			}
			mSqliteDB.commitTransaction();
			}
			finally
			{
				// Ending without a prior commit rolls the transaction back, so an exception in the
				// loop leaves none of the batch's writes in place.
				mSqliteDB.endTransaction();
			}
			
		}
		
		return newcount;
	}
	
	/**
	 * Same counting as the two-argument overload but with no observer notification. Any exception
	 * is caught here, and newcount is returned as it stood when the failure happened.
	 */
	public int setShareZanInfos(ShareZan[] aShareZans)
	{
		int newcount = 0;
		try
		{
			if(aShareZans != null && aShareZans.length > 0)
			{
				mSqliteDB.beginTransaction();
				try
				{
				for(ShareZan t : aShareZans)
				{
					boolean isnew = setShareZanInfo(t);
					
					if(isnew)
					{
						ShareBase s = ShareInfoStorage.getInstance().getshareBase(t.getShare_id());
						// A share missing locally yields a null author id, so that zan is not
						// counted.
						String share_userid = s == null ? null : s.getAuthor().getUser_id();
						if(share_userid != null && share_userid.equals(PublicFunction.getUserId()))
						{
							newcount++;
						}
					}
				}
				
				mSqliteDB.commitTransaction();
				}
				finally
				{
					mSqliteDB.endTransaction();
				}
				
			}
		}
		catch (Exception e) {
		}
		
		return newcount;
	}
	
	/**
	 * Returns the zans of one share in cursor order, or null when the share has none. The array is
	 * sized from the cursor's row count before the rows are parsed.
	 */
	public ShareZan[] getShareZanInfo(int aShareIDs)
	{
		ShareZan[] ret = null;
		String sql = "select * from " + ShareZanTable.getTableName() + " where " + ShareZanTable.SHARE_ID + " = " + aShareIDs;
		Cursor c = mSqliteDB.execSql(sql, null);
		if(c.moveToFirst())
		{
			//获取自己的详细信息
			UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
			
			int count = c.getCount();
			ret = new ShareZan[count];
			int offset = 0;
			do {
				ret[offset] = parseShareZanInfo(c, tSelfInfo);
				offset++;
			}while(c.moveToNext());
			
			// userids was filled by the parse calls above, one entry per distinct author.
			String matchuserids = parseMatchUserIDs();
			HashMap<String,FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
			if(tmp != null)
			{
				for(ShareZan t : ret)
				{
					// A friend record found for the author replaces the whole author object,
					// taking precedence over the stored name and avatar.
					FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
					if(ttt != null)
					{
						t.setAuthor(ttt.getBase());
					}
				}
				
				tmp.clear();
			}
		}
		c.close();
		
		return ret;
	}

	/**
	 * Maps null columns to 0 or null, builds the author from the stored name and avatar, and
	 * registers the author id for the later friend lookup.
	 */
	private ShareZan parseShareZanInfo(Cursor c, UserInfo tSelfInfo)
	{
		ShareZan ret = new ShareZan();
		
		int index_author_avatar_id = c.getColumnIndex(ShareZanTable.AUTHOR_USER_AVATAR_ID);
		int index_author_avatar_url = c.getColumnIndex(ShareZanTable.AUTHOR_USER_AVATAR_URL);
		int index_author_user_id = c.getColumnIndex(ShareZanTable.AUTHOR_USER_ID);
		int index_author_name = c.getColumnIndex(ShareZanTable.AUTHOR_USER_NAME);
		int index_share_id = c.getColumnIndex(ShareZanTable.SHARE_ID);
		
		
		
		int author_avatar_id = c.isNull(index_author_avatar_id) ? 0 : c.getInt(index_author_avatar_id);
		String author_avatarurl = c.isNull(index_author_avatar_url) ? null : c.getString(index_author_avatar_url);
		String author_userid = c.isNull(index_author_user_id) ? null : c.getString(index_author_user_id);
		String author_name = c.isNull(index_author_name) ? null : c.getString(index_author_name);
		int i = c.isNull(index_share_id) ? 0 : c.getInt(index_share_id);
		
		Pic avatarpic = new Pic();
		avatarpic.setPic_id(author_avatar_id);
		avatarpic.setPic_url(author_avatarurl);
		
		UserBase author = new UserBase();
		author.setHead(avatarpic);
		author.setName(author_name);
		author.setUser_id(author_userid);
		
		
		
		ret.setAuthor(author);
		ret.setShare_id(i);
		
		setMatchUserIDs(author_userid);
		
		
		// For the logged-in user's own rows, the current account name and avatar replace the
		// copies stored with the zan.
		if(author_userid != null && tSelfInfo != null && author_userid.equals(tSelfInfo.getUser_id()))
		{
			avatarpic.setPic_id(tSelfInfo.getHead().getPic_id());
			avatarpic.setPic_url(tSelfInfo.getHead().getPic_url());
		
			author.setHead(avatarpic);
			author.setName(tSelfInfo.getName());
			author.setUser_id(tSelfInfo.getUser_id());
		}
		
		
		return ret;
		
	}
	
	/**
	 * Keeps userids free of duplicates with a linear scan, and ignores null ids.
	 */
	private void setMatchUserIDs(String aUserid)
	{
		if(aUserid != null)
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
			
			if(!exsit)
				userids.add(aUserid);
		}
	}
	
	/**
	 * Quotes each collected id for use in an SQL IN list: ids u1 and u2 give 'u1','u2'. Returns
	 * null when no ids were collected.
	 */
	private String parseMatchUserIDs()
	{
		String ret = null;
		
		for(String t : userids)
		{
			if(ret == null || ret.length() == 0)
				ret = "'" + t + "'";
			else
				ret += ",'" + t + "'";
		}
		
		return ret;
	}
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,ArrayList<ShareZan>> getShareZanInfos(String aShareIDs)
	{
		userids.clear();
		HashMap<Integer,ArrayList<ShareZan>> ret = null;
		String sql = "select * from " + ShareZanTable.getTableName() + " where " + ShareZanTable.SHARE_ID + " in (" + aShareIDs+")";
		Cursor c = mSqliteDB.execSql(sql, null);
		if(c.moveToFirst())
		{
			UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
			ArrayList<ShareZan> tmpShareZan = null;
			ret = new HashMap<Integer,ArrayList<ShareZan>>();
			do 
			{
				
				ShareZan tShareZan = parseShareZanInfo(c, tSelfInfo);
				
				// The first zan seen for a share id creates that share's list. Later zans append
				// to it in cursor order.
				tmpShareZan = ret.get(tShareZan.getShare_id());
				if(tmpShareZan == null)
				{
					tmpShareZan = new ArrayList<ShareZan>();
					ret.put(tShareZan.getShare_id(), tmpShareZan);
				}
				tmpShareZan.add(tShareZan);
			}while(c.moveToNext());
			
			String matchuserids = parseMatchUserIDs();
			HashMap<String,FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
			if(tmp != null)
			{
				Iterator<Map.Entry<Integer, ArrayList<ShareZan>>> iter = ret.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry<Integer, ArrayList<ShareZan>> entry = iter.next();
					ArrayList<ShareZan> tt = entry.getValue();
					
					for(ShareZan t : tt)
					{
						// Author is set by parseShareZanInfo, but friend replacement can assign a
						// different object, so it is checked before use.
						if(t.getAuthor() != null)
						{
							FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
							if(ttt != null)
							{
								t.setAuthor(ttt.getBase());
							}
						}
					}
				}
				
				tmp.clear();
			}
		}
		c.close();
		
		return ret;
		
	}
	
	/**
	 * Joins the ids with commas: [3, 5, 8] gives "3,5,8". A null or empty array gives an empty
	 * string, which is passed on as it is.
	 */
	public HashMap<Integer,ArrayList<ShareZan>> getShareZanInfo(int[] aShareIDs)
	{
		userids.clear();
		StringBuilder insql = new StringBuilder();
		if(aShareIDs != null && aShareIDs.length > 0)
		{
			for(int i=0; i<aShareIDs.length; i++)
			{
				insql.append(aShareIDs[i]);
				if(i != aShareIDs.length-1)
					insql.append(",");
			}
		}
		
		return getShareZanInfos(insql.toString());
	}

}
