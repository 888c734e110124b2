/*
 * Stores and loads the share part of a chat message in the table_chat_share table, one row per
 * ShareForwardEntity. addEntity flattens the entity and its picture into columns and returns the
 * value of the insert. getEntity and deleteEntity take that value as the key in an "_id=" filter.
 * Callers reach it through one lazily created instance that holds the FoodSQLiteDB handle returned
 * by FoodSQLiteDB.getInstance().
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.Pic;
import com.vellania.pushsdk.model.ShareForwardEntity;

public class ChatShareInfoStorage {
    
    private static ChatShareInfoStorage mInstance = null;

    private FoodSQLiteDB mSqliteDB = null;

    public ChatShareInfoStorage(Context aContext) {
        mSqliteDB = FoodSQLiteDB.getInstance();
    }

    /**
     * The instance is created on the first call only, and later calls return that same object
     * whatever context they pass.
     */
    public static ChatShareInfoStorage getInstance(Context aContext) {
        if (null == mInstance) {
            mInstance = new ChatShareInfoStorage(aContext);
        }

        return mInstance;
    }
    
    /**
     * Every call inserts a new row, so adding the same entity twice gives two rows with different
     * ids. getPic() must not be null, since its id and url are read directly.
     */
    public long addEntity(ShareForwardEntity aEntity) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(ChatShareTable.SHARE_ID, aEntity.getShareid());
        localContentValues.put(ChatShareTable.SHARE_CONTENT, aEntity.getContent());
        localContentValues.put(ChatShareTable.SHOP_NAME, aEntity.getShopname());
        localContentValues.put(ChatShareTable.SHARE_PIC_ID, aEntity.getPic().getPic_id());
        localContentValues.put(ChatShareTable.SHARE_PIC_URL, aEntity.getPic().getPic_url());
        return mSqliteDB.insert(ChatShareTable.getTableName(), null, localContentValues);
    }
    
    public ShareForwardEntity getEntity(long aId) {
        ShareForwardEntity ret = null;
        // The long id is concatenated straight into the filter, so an id of 5 gives "_id=5".
        String where = "_id=" + aId;
        Cursor c = mSqliteDB.query(ChatShareTable.getTableName(), where, null, null);
        int index = 0;
        // Only the first matching row is read, and if no row has that id the method returns null.
        if (c.moveToFirst()) {
            ret = new ShareForwardEntity();
            String shareid = null;
            String content = null;
            String name = null;
            // These defaults survive when a column holds NULL: -1 for the picture id and null for
            // the strings.
            int picID = -1;
            String picUrl = null;

            index = c.getColumnIndex(ChatShareTable.SHARE_ID);
            int index_sharecontent = c.getColumnIndex(ChatShareTable.SHARE_CONTENT);
            int index_name = c.getColumnIndex(ChatShareTable.SHOP_NAME);
            int index_pic_id = c.getColumnIndex(ChatShareTable.SHARE_PIC_ID);
            int index_pic_url = c.getColumnIndex(ChatShareTable.SHARE_PIC_URL);

            if (!c.isNull(index))
                shareid = c.getString(index);

            if (!c.isNull(index_sharecontent))
                content = c.getString(index_sharecontent);

            if (!c.isNull(index_name))
                name = c.getString(index_name);

            if (!c.isNull(index_pic_id))
                picID = c.getInt(index_pic_id);

            if (!c.isNull(index_pic_url))
                picUrl = c.getString(index_pic_url);
            
            // The picture is built even when both of its columns were NULL, so callers get a Pic
            // with id -1 and url null rather than a null picture.
            Pic pic = new Pic();
            pic.setPic_id(picID);
            pic.setPic_url(picUrl);

            // The id comes from the argument and is not read from the cursor.
            ret.setId(aId);
            ret.setShareid(shareid);
            ret.setContent(content);
            ret.setPic(pic);
            ret.setShopname(name);
            ret.setContent(content);
        }
        // The cursor is closed on both the found and the not-found path.
        c.close();
        return ret;
    }
    
    public void deleteEntity(long aID) {
        String where = "_id=" + aID;
        mSqliteDB.delete(ChatShareTable.getTableName(), where, null);
    }
}
