package com.vellania.database.share;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.model.Pic;
import com.vellania.model.ShareAt;
import com.vellania.model.UserBase;
import com.vellania.share.ShareInfoObserver;
import com.vellania.statistics.L;

public class ShareAtInfoStorage {
	private static ShareAtInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;

	public ShareAtInfoStorage() {
		mSqliteDB =  FoodSQLiteDB.getInstance();
	}
	
	public static ShareAtInfoStorage getInstance() {
		if(mInstance == null) {
			mInstance = new ShareAtInfoStorage();
		}
		return mInstance;
	}
	
	public void setShareAtAllRead() {
		ContentValues values = new ContentValues();
		values.put(ShareAtTable.ISREAD, 1);
		mSqliteDB.update(ShareAtTable.getTableName(), values, null, null);
	}
	public void setShareAtRead(int commendid) {
		String where = ShareAtTable.COMMENT_ID + "=" + commendid ;
		ContentValues values = new ContentValues();
		values.put(ShareAtTable.ISREAD, 1);
		mSqliteDB.update(ShareAtTable.getTableName(), values, where, null);
	}
	public boolean setShareAtInfo(ShareAt aAt) {
		boolean isnew = false ;
		if(aAt != null ) {
			ContentValues values = new ContentValues();
			values.put(ShareAtTable.SHARE_ID, aAt.getShare_id());
			values.put(ShareAtTable.SHARE_PIC_ID,aAt.getShare_pic().getPic_id());
			values.put(ShareAtTable.SHARE_PIC_URL,aAt.getShare_pic().getPic_url());
			values.put(ShareAtTable.CONTENT, aAt.getContent());
			values.put(ShareAtTable.ADD_TIME, aAt.getAddtime());
			values.put(ShareAtTable.ISREAD, 0);
			values.put(ShareAtTable.AUTHOR_USER_AVATAR_ID,aAt.getAuthor().getHead().getPic_id());
			values.put(ShareAtTable.AUTHOR_USER_AVATAR_URL,aAt.getAuthor().getHead().getPic_url());
			values.put(ShareAtTable.AUTHOR_USER_ID, aAt.getAuthor().getUser_id());
			values.put(ShareAtTable.AUTHOR_USER_NAME, aAt.getAuthor().getName());
			
			String where = ShareAtTable.COMMENT_ID + "=" + aAt.getComment_id() ;
			int rowscount = mSqliteDB.update(ShareAtTable.getTableName(), values, where, null);
			if(rowscount<=0) {
				isnew = true ;
				values.put(ShareAtTable.COMMENT_ID, aAt.getComment_id());
				mSqliteDB.insert(ShareAtTable.getTableName(), null, values);
			}
			
		}
		return isnew;
	}
	public boolean setShareAtInfoshare(ShareAt aAt) {
		boolean isnew = false ;
		if(aAt != null ) {
			ContentValues values = new ContentValues();
			values.put(ShareAtTable.SHARE_ID, aAt.getShare_id());
			values.put(ShareAtTable.SHARE_PIC_ID,aAt.getShare_pic().getPic_id());
			values.put(ShareAtTable.SHARE_PIC_URL,aAt.getShare_pic().getPic_url());
			values.put(ShareAtTable.CONTENT, aAt.getContent());
			values.put(ShareAtTable.COMMENT_ID, aAt.getComment_id());
			values.put(ShareAtTable.ADD_TIME, aAt.getAddtime());

			values.put(ShareAtTable.AUTHOR_USER_AVATAR_ID,aAt.getAuthor().getHead().getPic_id());
			values.put(ShareAtTable.AUTHOR_USER_AVATAR_URL,aAt.getAuthor().getHead().getPic_url());
			values.put(ShareAtTable.AUTHOR_USER_ID, aAt.getAuthor().getUser_id());
			values.put(ShareAtTable.AUTHOR_USER_NAME, aAt.getAuthor().getName());
			values.put(ShareAtTable.ISREAD, 0);
			// zan entries are stored with comment id -1
			String where = ShareAtTable.AUTHOR_USER_ID + "=?" + " and " + ShareAtTable.SHARE_ID + " = " + aAt.getShare_id() + " and " + ShareAtTable.COMMENT_ID + " = " + "-1"  ;
			int rowscount = mSqliteDB.update(ShareAtTable.getTableName(), values, where, new String[] { String.valueOf(aAt.getAuthor().getUser_id()) });
			if(rowscount<=0) {
				isnew = true ;
				mSqliteDB.insert(ShareAtTable.getTableName(), null, values);
			}
		}
		return isnew;
	}
	public int setShareAtInfos(ShareAt[] aAt) {
		int newcount = 0 ;
		if (aAt != null && aAt.length > 0) {
			mSqliteDB.beginTransaction();
			for (ShareAt t:aAt) {
				boolean isnew = setShareAtInfo(t);
				if(isnew) newcount++ ;
			}
			mSqliteDB.commitTransaction();
			mSqliteDB.endTransaction();
		}
		return newcount ;
	}
    private int getUnreadAtCount() {
    	int ret = 0 ;
    	String sql = "select count(*) from " + ShareAtTable.getTableName() + " where (isread=0 and comment_id<>-1)";
        Cursor c = mSqliteDB.execSql(sql, null);
        if (c.moveToFirst()) {
        	ret = c.getInt(0);
        }
    	return ret ;
    }
    private int getUnreadZanCount() {
    	int ret = 0 ;
    	String sql = "select count(*) from " + ShareAtTable.getTableName() + " where (isread=0 and comment_id=-1)";
        Cursor c = mSqliteDB.execSql(sql, null);
        if (c.moveToFirst()) {
        	ret = c.getInt(0);
        }
    	return ret ;
    }
	public boolean delAtme(int tableid) {
		String where = ShareAtTable._ID + " = " + tableid ;
		int count = mSqliteDB.delete(ShareAtTable.getTableName(), where, null);
		// store the refreshed unread counts
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT, String.valueOf(getUnreadZanCount()));
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT, String.valueOf(getUnreadAtCount()));
		ShareInfoObserver.getInstance().OnNewShareStatus();
		return count>0 ;
	}
	public int delAtme4ShareId(int shareid) {
		String where = ShareAtTable.SHARE_ID + " = " + shareid ;
		L.e("where"+where);
		int count = mSqliteDB.delete(ShareAtTable.getTableName(), where, null);
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT, String.valueOf(getUnreadZanCount()));
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT, String.valueOf(getUnreadAtCount()));
		ShareInfoObserver.getInstance().OnNewShareStatus();
		return count ;
	}	
	public void clearAllData() {
		mSqliteDB.delete(ShareAtTable.getTableName(), null, null);
	}
	public ShareAt[] getShareAtInfo(int aOffset, int aCount) {
		ShareAt[] ret = null ;
		StringBuilder sql = new StringBuilder("select * from ").append(ShareAtTable.getTableName())
						.append(" order by ").append(ShareAtTable.ADD_TIME)
						.append(" desc limit ").append(aOffset)
						.append(", ").append(aCount);
        Cursor c = mSqliteDB.execSql(sql.toString(), null);
        if (c.moveToFirst()) {
        	int count = c.getCount();
        	ret = new ShareAt[count];
        	int offset = 0;

        	int index_author_avatar_id = c.getColumnIndex(ShareAtTable.AUTHOR_USER_AVATAR_ID);
        	int index_author_avatar_url = c.getColumnIndex(ShareAtTable.AUTHOR_USER_AVATAR_URL);
        	int index_author_user_id = c.getColumnIndex(ShareAtTable.AUTHOR_USER_ID);
        	int index_author_name = c.getColumnIndex(ShareAtTable.AUTHOR_USER_NAME);
        	int index_share_id = c.getColumnIndex(ShareAtTable.SHARE_ID);
        	int index_pic_id = c.getColumnIndex(ShareAtTable.SHARE_PIC_ID);
        	int index_pic_url = c.getColumnIndex(ShareAtTable.SHARE_PIC_URL);
        	int index_content = c.getColumnIndex(ShareAtTable.CONTENT);

        	int index_add_time = c.getColumnIndex(ShareAtTable.ADD_TIME);
        	int index_comment_id = c.getColumnIndex(ShareAtTable.COMMENT_ID);
        	int index_isread = c.getColumnIndex(ShareAtTable.ISREAD);
        	int index_id = c.getColumnIndex(ShareAtTable._ID);	
        	do {
        		int author_avatar_id = c.isNull(index_author_avatar_id) ? 0 : c.getInt(index_author_avatar_id);
        		int isread = c.isNull(index_isread) ? 0 : c.getInt(index_isread);

        		String author_avatarurl = c.isNull(index_author_avatar_url) ? null : c.getString(index_author_avatar_url);
        		String author_userid 	= c.isNull(index_author_user_id) ? null : c.getString(index_author_user_id);
        		String author_name 	= c.isNull(index_author_name) ? null : c.getString(index_author_name);
        		
        		int share_id 		= c.isNull(index_share_id) ? 0 : c.getInt(index_share_id);
        		int _id 			= c.isNull(index_id) ? 0 : c.getInt(index_id);
        		int comment_id 	= c.isNull(index_comment_id) ? 0 : c.getInt(index_comment_id);

        		int pic_id 		= c.isNull(index_pic_id) ? 0 : c.getInt(index_pic_id);
        		String pic_url 		= c.isNull(index_pic_url) ? null : c.getString(index_pic_url);
        		
        		int add_time 	= c.isNull(index_add_time) ? 0 : c.getInt(index_add_time);
        		String content 	= c.isNull(index_content) ? null : c.getString(index_content);        		
        		
        		Pic avatarpic = new Pic();
        		avatarpic.setPic_id(author_avatar_id);
        		avatarpic.setPic_url(author_avatarurl);
        		
        		Pic share_pic = new Pic();
        		share_pic.setPic_id(pic_id);
        		share_pic.setPic_url(pic_url);
        		
        		UserBase author = new UserBase() ;
        		author.setHead(avatarpic);
        		author.setName(author_name);
        		author.setUser_id(author_userid);
        		
        		ret[offset] = new ShareAt() ;
        		ret[offset].setTable_id(_id);
        		ret[offset].setAuthor(author);
        		ret[offset].setShare_id(share_id);
        		ret[offset].setAddtime(add_time);
        		ret[offset].setContent(content);
        		ret[offset].setShare_pic(share_pic);
        		ret[offset].setComment_id(comment_id);
        		ret[offset].setRead(isread==1);
        		offset++;
        		
        	} while(c.moveToNext());
        }
        c.close();
        return ret ;
	}
}
