/*
 * Persists shared web-page cards (WebPagerInfo) from chat in table_chat_share_url. addWebPagerInfo
 * writes the title, content, link and logo and returns the value of the insert. getWebPagerInfo
 * rebuilds the object from that row and deleteWebPagerInfo removes it, both keyed on "_id". A
 * single lazily made instance holds the FoodSQLiteDB handle.
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.Pic;
import com.vellania.model.WebPagerInfo;

public class ChatShareUrlStorage {
    
    private static ChatShareUrlStorage mInstance = null;

    private FoodSQLiteDB mSqliteDB = null;

    public ChatShareUrlStorage(Context aContext) {
        mSqliteDB = FoodSQLiteDB.getInstance();
    }

    /**
     * Built on the first call only, and later calls get the same instance regardless of the
     * context passed.
     */
    public static ChatShareUrlStorage getInstance(Context aContext) {
        if (null == mInstance) {
            mInstance = new ChatShareUrlStorage(aContext);
        }

        return mInstance;
    }
    
    /**
     * Each call inserts a fresh row. getLogo() must not be null, because its id and url are read
     * directly. The stored column names for title and content come from the ChatShareUrlTable
     * constants.
     */
    public long addWebPagerInfo(WebPagerInfo aWebPagerInfo) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(ChatShareUrlTable.CONTENT, aWebPagerInfo.getContent());
        localContentValues.put(ChatShareUrlTable.LOGO_ID, aWebPagerInfo.getLogo().getPic_id());
        localContentValues.put(ChatShareUrlTable.LOGO_URL, aWebPagerInfo.getLogo().getPic_url());
        localContentValues.put(ChatShareUrlTable.TITLE, aWebPagerInfo.getTitle());
        localContentValues.put(ChatShareUrlTable.LINK_URL, aWebPagerInfo.getLinkurl());
        return mSqliteDB.insert(ChatShareUrlTable.getTableName(), null, localContentValues);
    }
    
    public WebPagerInfo getWebPagerInfo(long aId) {
        WebPagerInfo ret = null;
        // The id is appended as a number, for example 7 gives "_id=7".
        String where = "_id=" + aId;
        Cursor c = mSqliteDB.query(ChatShareUrlTable.getTableName(), where, null, null);
        int index = 0;
        // Returns null when no row has the id; otherwise only the first row is used.
        if (c.moveToFirst()) {
            ret = new WebPagerInfo();
            // Defaults kept for NULL columns: -1 for the row id and logo id, null for the text
            // fields.
            long id = -1;
            String content = null;
            String title = null;
            int picID = -1;
            String picUrl = null;
            String linkUrl = null;

            // The row id is read back from the _id column and stored with setDbid.
            index = c.getColumnIndex(ChatShareUrlTable._ID);
            
            int index_content = c.getColumnIndex(ChatShareUrlTable.CONTENT);
            
            int index_logo_id = c.getColumnIndex(ChatShareUrlTable.LOGO_ID);
            
            int index_logo_url = c.getColumnIndex(ChatShareUrlTable.LOGO_URL);
            
            int index_title = c.getColumnIndex(ChatShareUrlTable.TITLE);
            
            int index_link_url = c.getColumnIndex(ChatShareUrlTable.LINK_URL);

            if (!c.isNull(index))
                id = c.getLong(index);

            if (!c.isNull(index_content))
                content = c.getString(index_content);

            if (!c.isNull(index_title))
                title = c.getString(index_title);

            if (!c.isNull(index_logo_id))
                picID = c.getInt(index_logo_id);

            if (!c.isNull(index_logo_url))
                picUrl = c.getString(index_logo_url);

            if (!c.isNull(index_link_url))
                linkUrl = c.getString(index_link_url);
            // The logo is built even when its columns are NULL, giving id -1 and url null instead
            // of a null logo.
            Pic pic = new Pic();
            pic.setPic_id(picID);
            pic.setPic_url(picUrl);

            ret.setLogo(pic);
            ret.setDbid(id);
            ret.setTitle(title);
            ret.setLinkurl(linkUrl);
            ret.setContent(content);
        }
        // The cursor is closed whether or not a row was found.
        c.close();
        return ret;
    }
    
    public void deleteWebPagerInfo(long aID) {
        String where = "_id=" + aID;
        mSqliteDB.delete(ChatShareUrlTable.getTableName(), where, null);
    }
}
