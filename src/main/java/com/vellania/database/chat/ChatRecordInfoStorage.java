/*
 * Stores chat messages in the chat record table and reads them back one page at a time.
 * setChatRecordInfo upserts a ChatRecordInfo keyed by message id string and session id, converting
 * its status and type to stored integers. getChatRecordInfo reads the newest rows for a session
 * and collects author ids in the shared userids list while parsing. It then replaces each author's
 * name and avatar with friend data from FriendInfoStorage. The remaining methods delete rows or
 * change status by row id or record id.
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.chat.MessageController;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.model.ChatRecordInfo;
import com.vellania.model.ChatRecordInfo.RECORDSTATUS;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @category 管理聊天记录存储
 */
public class ChatRecordInfoStorage {

	private FoodSQLiteDB mSqliteDB = null;

	/**
	 * Single cached instance, created lazily by getInstance; the constructor does not use the
	 * Context argument.
	 */
	private static ChatRecordInfoStorage mInstance = null;
	public ChatRecordInfoStorage(Context aContext){
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	public static ChatRecordInfoStorage getInstance(Context aContext){
		if(mInstance==null){
			mInstance = new ChatRecordInfoStorage(aContext);
		}
		return mInstance;
	}
	
	/**
	 * Maps status to the stored integer: SUCCESS 0, RECIVING 1, FAIL 2, SENDING 3. Any other
	 * value, null included, stores 0.
	 */
	private int getStatus(RECORDSTATUS aRECORDSTATUS) {
		int ret = 0;
		
		if (aRECORDSTATUS == RECORDSTATUS.SUCCESS) {
			ret = 0;
		}else if(aRECORDSTATUS == RECORDSTATUS.RECIVING){
			ret = 1;
		}else if(aRECORDSTATUS == RECORDSTATUS.FAIL){
			ret = 2;
		}else if(aRECORDSTATUS == RECORDSTATUS.SENDING){
			ret = 3;
		}
		return ret;
	}
	
	/**
	 * Reverse of the enum mapping; integers outside 0 to 3 read back as SUCCESS, so for example 7
	 * becomes SUCCESS.
	 */
	private RECORDSTATUS getStatus(int aRECORDSTATUS) {
		RECORDSTATUS ret = RECORDSTATUS.SUCCESS;
		if(aRECORDSTATUS == 0){
			ret = RECORDSTATUS.SUCCESS;
		}else if(aRECORDSTATUS == 1){
			ret = RECORDSTATUS.RECIVING;
		}else if(aRECORDSTATUS == 2){
			ret = RECORDSTATUS.FAIL;
		}else if(aRECORDSTATUS == 3){
			ret = RECORDSTATUS.SENDING;
		}
		return ret;
	}
	
	
	/**
	 * @category 将一条聊天记录存储到数据库中
	 * @param aChatRecordInfo 需要存储聊天消息
	 * @return 聊天数据库中id
	 */
	public long setChatRecordInfo(ChatRecordInfo aChatRecordInfo){
		long id = -1;
		ContentValues localContentValues = new ContentValues();
		// Avatar, name and author id are put only when non-null, so an update of an existing row
		// keeps its stored values for the missing fields.
		if(aChatRecordInfo.getAvatar()!=null){
			localContentValues.put(ChatRecordTable.AUTHOR_REMARK_AVATAR_ID, aChatRecordInfo.getAvatar().getPic_id());
			localContentValues.put(ChatRecordTable.AUTHOR_REMARK_AVATAR_URL, aChatRecordInfo.getAvatar().getPic_url());
		}
		if(aChatRecordInfo.getName()!=null){
			localContentValues.put(ChatRecordTable.AUTHOR_REMARK_NAME, aChatRecordInfo.getName());
		}
		if(aChatRecordInfo.getAuthorid()!=null){
			localContentValues.put(ChatRecordTable.AUTHORID, aChatRecordInfo.getAuthorid());
		}
		localContentValues.put(ChatRecordTable.CONTENT, aChatRecordInfo.getContent());
		
		localContentValues.put(ChatRecordTable.ISCOMING, aChatRecordInfo.isIscoming()?1:0);
		localContentValues.put(ChatRecordTable.STATUS, getStatus(aChatRecordInfo.getStatus()));
		localContentValues.put(ChatRecordTable.RECORD_ID, aChatRecordInfo.getRecordid());
		localContentValues.put(ChatRecordTable.TYPE, MessageController.getIMType(aChatRecordInfo.getType()));
		// Matches an existing message by midString and session_id; String.valueOf turns a null id
		// into the text "null".
		String where = new StringBuilder().append(ChatRecordTable.MID_STRING).append("=?").append(" and session_id").append("=?").toString();
		String[] whereArgs = new String[]{String.valueOf(aChatRecordInfo.getMidStr()), String.valueOf(aChatRecordInfo.getSessionid())};
		int rows = mSqliteDB.update(ChatRecordTable.getTableName(), localContentValues, where, whereArgs);
		// Session id, message id and time are added only for a new row, so an update never changes
		// a row's time or keys. The returned id stays -1 when an existing row was updated.
		if(rows<=0){
			localContentValues.put(ChatRecordTable.SESSION_ID, aChatRecordInfo.getSessionid());
			localContentValues.put(ChatRecordTable.MID_STRING, aChatRecordInfo.getMidStr());
			localContentValues.put(ChatRecordTable.TIME, aChatRecordInfo.getTime());
			
			id = mSqliteDB.insert(ChatRecordTable.getTableName(), null, localContentValues);
			aChatRecordInfo.setId(id);
		}
		return id;
	}
	
	/**
	 * Distinct author ids seen while parsing the current page. getChatRecordInfo clears it first,
	 * parseChatRecordInfo adds to it and parseMatchUserIDs reads it, so these calls share state on
	 * the single instance.
	 */
	private ArrayList<String> userids = new ArrayList<String>();
	/**
	 * Adds the id only if it is not already present, found by a linear equals scan; null ids are
	 * ignored.
	 */
	private void setMatchUserIDs(String aUserid) {
		if (aUserid != null) {
			boolean exsit = false;
			Iterator<String> t = userids.iterator();
			while (t.hasNext()) {
				String next = t.next();
				if (next.equals(aUserid)) {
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
	 * Joins the collected ids as quoted, comma-separated text; for example u1 and u2 give
	 * 'u1','u2'. Returns null when the list is empty.
	 */
	private String parseMatchUserIDs() {
		String ret = null;
		try {
			Iterator<String> t = userids.iterator();
			while (t.hasNext()) {
				String next = t.next();
				if (ret == null || ret.length() == 0) {
					ret = new StringBuilder().append("'").append(next).append("'").toString();
				} else {
					ret = new StringBuilder().append(ret).append(",").append("'").append(next).append("'").toString();

				}
			}
		} catch (Exception e) {
		}

		return ret;
	}
	
	
	/**
	 * Builds one record from the cursor's current row, reading null integer columns as 0 and null
	 * text as null. It also records the author id for the later friend lookup.
	 */
	private ChatRecordInfo parseChatRecordInfo(Cursor c) {
		ChatRecordInfo ret = new ChatRecordInfo();
		int index_author_avatarid = c.getColumnIndex(ChatRecordTable.AUTHOR_REMARK_AVATAR_ID);
		int index_author_avatar_url = c.getColumnIndex(ChatRecordTable.AUTHOR_REMARK_AVATAR_URL);
		int index_author_name = c.getColumnIndex(ChatRecordTable.AUTHOR_REMARK_NAME);
		int index_author_id = c.getColumnIndex(ChatRecordTable.AUTHORID);
		int index_content = c.getColumnIndex(ChatRecordTable.CONTENT);
		int index_iscoming = c.getColumnIndex(ChatRecordTable.ISCOMING);
		int index_record_id = c.getColumnIndex(ChatRecordTable.RECORD_ID);
		int index_status = c.getColumnIndex(ChatRecordTable.STATUS);
		int index_time = c.getColumnIndex(ChatRecordTable.TIME);
		int index_type = c.getColumnIndex(ChatRecordTable.TYPE);
		int index_mid = c.getColumnIndex(ChatRecordTable.MID);
		int index_id = c.getColumnIndex(ChatRecordTable._ID);
		int index_midSting = c.getColumnIndex(ChatRecordTable.MID_STRING);
		
		int index_session_id = c.getColumnIndex(ChatRecordTable.SESSION_ID);

		
		int author_avatarid = c.isNull(index_author_avatarid)?0:c.getInt(index_author_avatarid);
		String avatar_url = c.isNull(index_author_avatar_url)?null:c.getString(index_author_avatar_url);
		String name = c.isNull(index_author_name)?null:c.getString(index_author_name);
		String author_id = c.isNull(index_author_id)?null:c.getString(index_author_id);
		String content = c.isNull(index_content)?null:c.getString(index_content);
		int iscoming = c.isNull(index_iscoming)?0:c.getInt(index_iscoming);
		long record_id = c.isNull(index_record_id)?0:c.getLong(index_record_id);
		int status = c.isNull(index_status)?0:c.getInt(index_status);
		long time = c.isNull(index_time)?0:c.getLong(index_time);
		int type = c.isNull(index_type)?0:c.getInt(index_type);
		int mid = c.isNull(index_mid)?0:c.getInt(index_mid);
		long id = c.isNull(index_id)?0:c.getLong(index_id);
		String  midStr = c.isNull(index_midSting)?null:c.getString(index_midSting);
		String sessionid = c.isNull(index_session_id)?null:c.getString(index_session_id);
		
		setMatchUserIDs(author_id);
		// An avatar Pic is always attached, with id 0 and a null URL when the columns are empty.
		Pic avatar = new Pic();
		avatar.setPic_id(author_avatarid);
		avatar.setPic_url(avatar_url);
		
		ret.setAuthorid(author_id);
		ret.setContent(content);
		ret.setId(id);
		// Only a stored 1 counts as incoming; 0, null or any other value reads as not incoming.
		ret.setIscoming(iscoming==1?true:false);
		ret.setMid(mid);
		ret.setMidStr(midStr);
		ret.setName(name);
		ret.setRecordid(record_id);
		ret.setStatus(getStatus(status));
		ret.setTime(time);
		ret.setType(MessageController.getRecorderType(type));
		
		ret.setAvatar(avatar);
		ret.setSessionid(sessionid);
		
		return ret;
	}
	
	
	/**
	 * @category 获取一定数量的聊天记录
	 * @param aSessionID 聊天的sessionid
	 * @param aTime 只取早于此时间的记录，小于等于0时不限制
	 * @param aSize 聊天记录的条目数量
	 * @return
	 */
	public ChatRecordInfo[] getChatRecordInfo(String aSessionID,long aTime,int aSize){
		// Clears the ids from the previous call so the friend lookup covers only this page.
		userids.clear();
		ChatRecordInfo[] ret = null;
		
		String sql ;
		// A time of 0 or less drops the time filter; otherwise only rows with a time strictly
		// before aTime are kept. Rows come by descending _id, so with aSize 20 and 35 rows in the
		// session, the 20 most recently inserted are returned, newest first.
		if(aTime<=0){
			sql = "select * from "+ ChatRecordTable.getTableName()+" where session_id"+"=?"+" order by "+ChatRecordTable._ID+" desc"+" limit "+aSize ;
		}else{
			sql = "select * from "+ ChatRecordTable.getTableName()+" where "+"(session_id"+"=?" +" and "+ ChatRecordTable.TIME +"<"+aTime +")"+" order by "+ChatRecordTable._ID+" desc"+" limit "+aSize ;
		}
		Cursor c = mSqliteDB.execSql(sql,new String[]{String.valueOf(aSessionID)});
		// With no rows, ret stays null rather than becoming an empty array.
		if(c.moveToFirst()){
			int count = c.getCount();
			ret = new ChatRecordInfo[count];
			int offset = 0;
			ChatRecordInfo tmpChatRecord = null;
			do {
				tmpChatRecord = parseChatRecordInfo(c);
				ret[offset] = tmpChatRecord;
				offset++;
			} while (c.moveToNext());
			
			
			// Looks up all collected authors in one call, then overwrites each record's stored
			// name and avatar with the friend's show name and head where a match exists. Authors
			// not found keep the values from the table.
			String matchuserids = parseMatchUserIDs();
			FriendInfoStorage mFriendStorage = FriendInfoStorage.getInstance();
			HashMap<String, FriendBase> tmp = mFriendStorage.getFriendBases(matchuserids);
			
			if (tmp != null) {
				int length = ret.length;
				for (int i = 0; i < length; i++) {
					ChatRecordInfo t = ret[i];
					FriendBase ttt = tmp.get(t.getAuthorid());
					if(ttt!=null){
						t.setName(ttt.getBase().getshowName());
						t.setAvatar(ttt.getBase().getHead());
					}
				}
				tmp.clear();
			}

		}
		c.close();
		return ret;
	}
	
	/**
	 * Deletes every row whose recordid equals the argument, not a single row by _id.
	 */
	public void deleteAll(long aRecordID){
		String where = new StringBuilder().append(ChatRecordTable.RECORD_ID).append("=").append(aRecordID).toString();
		mSqliteDB.delete(ChatRecordTable.getTableName(),where,null);
	}
	
	public void deleteRecord(long aID){
		String where = new StringBuilder().append(ChatRecordTable._ID).append("=").append(aID).toString();
		mSqliteDB.delete(ChatRecordTable.getTableName(),where,null);
	}
	
	
	/**
	 * @category 设置聊天记录当前的存储状态
	 * @param aID 聊天记录的id
	 * @param aType 存储类型
	 */
	public void setRecordStatus(long aID,RECORDSTATUS aType){
		String where = new StringBuilder().append(ChatRecordTable._ID).append("=").append(aID).toString();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatRecordTable.STATUS, getStatus(aType));
		mSqliteDB.update(ChatRecordTable.getTableName(), localContentValues, where, null);
	}
	
	/**
	 * Same as the two-argument form, but also rewrites the row's time.
	 */
	public void setRecordStatus(long aID,RECORDSTATUS aType,long time){
		String where = new StringBuilder().append(ChatRecordTable._ID).append("=").append(aID).toString();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatRecordTable.STATUS, getStatus(aType));
		localContentValues.put(ChatRecordTable.TIME, time);
		
		mSqliteDB.update(ChatRecordTable.getTableName(), localContentValues, where, null);
	}
	
	public void setRecorderFileFinish(long aID,String filedId){
	}
}
