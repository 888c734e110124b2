/*
 * Stores business-card (vcard) data attached to chat messages in table_chat_vcard and reads it
 * back by local row id. addVcardEntity works as an upsert keyed on vcard id plus type. It updates
 * a matching row or inserts a new one, and either way returns the local _id that getVcardEntity
 * and deleteVcard use. One lazily created instance holds the FoodSQLiteDB handle.
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.Pic;
import com.vellania.model.VcardEntity;

/**
 * 存取名片到数据库的存储类
 * 
 * @ClassName: ChatVcardInfoStorage
 */
public class ChatVcardInfoStorage {

    private static ChatVcardInfoStorage mInstance = null;

    private FoodSQLiteDB mSqliteDB = null;

    public ChatVcardInfoStorage(Context aContext) {
        mSqliteDB = FoodSQLiteDB.getInstance();
    }

    /**
     * Created on the first call only, and later calls return it without using their context.
     */
    public static ChatVcardInfoStorage getInstance(Context aContext) {
        if (null == mInstance) {
            mInstance = new ChatVcardInfoStorage(aContext);
        }

        return mInstance;
    }
    
    public long addVcardEntity(VcardEntity aVcardEntity){
        // Stays -1 if, after an update, the follow-up select finds no row.
        long ret = -1;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(ChatVcardTable.VCARD_TYPE, aVcardEntity.getType());
        localContentValues.put(ChatVcardTable.VCARD_CONTENT, aVcardEntity.getContent());
        localContentValues.put(ChatVcardTable.VCARD_NAME, aVcardEntity.getName());
        // getPic() must not be null, since its id and url are read directly.
        localContentValues.put(ChatVcardTable.VCARD_PIC_ID, aVcardEntity.getPic().getPic_id());
        localContentValues.put(ChatVcardTable.VCARD_PIC_URL, aVcardEntity.getPic().getPic_url());
        // Null or empty shop fields are left out of the values rather than written as NULL. On an
        // update the previously stored shop values therefore survive, and on an insert those
        // columns stay NULL.
        String shopPhone = aVcardEntity.getShopphone();
        if (shopPhone != null && shopPhone.length() > 0) {
            localContentValues.put(ChatVcardTable.VCARD_SHOP_PHONE, shopPhone);
        }
        String shopAddress = aVcardEntity.getShopaddress();
        if (shopAddress != null && shopAddress.length() > 0) {
            localContentValues.put(ChatVcardTable.VCARD_SHOP_ADDRESS, shopAddress);
        }
        String shopCount = aVcardEntity.getShopcount();
        if (shopCount != null && shopCount.length() > 0) {
            localContentValues.put(ChatVcardTable.VCARD_SHOP_COUNT, shopCount);
        }
        // Matches on vcardid and type together, so one vcard id with two types gives two rows.
        // Both values are appended as they are: vcard id 12 and type 1 give "vcardid=12 AND
        // type=1".
        String where = "vcardid="+ aVcardEntity.getVcardid()+ " AND " + ChatVcardTable.VCARD_TYPE + "=" + aVcardEntity.getType(); 
        int rowscount = mSqliteDB.update(ChatVcardTable.getTableName(), localContentValues, where, null);
        // When no row changed there is no card with this key yet. vcardid is then added to the
        // values and a new row is inserted, whose _id becomes the result.
        if(rowscount <= 0){
            localContentValues.put(ChatVcardTable.VCARD_ID, aVcardEntity.getVcardid());
            ret = mSqliteDB.insert(ChatVcardTable.getTableName(), null, localContentValues);
        }
        else{
            // After an update the _id is looked up with the same filter. If several rows matched,
            // the first one returned is used.
            Cursor c = mSqliteDB.execSql("select "+ChatVcardTable._ID+" from "+ChatVcardTable.getTableName()+" where " + where,null);
            if (c.moveToFirst()) {
                ret = c.getLong(0);
            }
            c.close();
        }
        
        return ret;
    }
    
    public VcardEntity getVcardEntity(long aId){
        VcardEntity ret = null;
        String where = "_id=" + aId;
        Cursor c = mSqliteDB.query(ChatVcardTable.getTableName(), where, null, null);
        int index = 0;
        // Returns null when no row has the given _id.
        if (c.moveToFirst()) {
            ret = new VcardEntity();
            // Defaults kept for NULL columns: -1 for the integer fields and null for the strings.
            // Rows upgraded by ALTER hold NULL in the shop columns.
            int vcarid = -1;
            String content = null;
            String name = null;
            int picID = -1;
            String picUrl = null;
            int type = -1;
            String shopaddress = null;
            String shopcount = null;
            String shopphone = null;
            index = c.getColumnIndex(ChatVcardTable.VCARD_ID);
            int index_content = c.getColumnIndex(ChatVcardTable.VCARD_CONTENT);
            int index_name = c.getColumnIndex(ChatVcardTable.VCARD_NAME);
            int index_pic_id = c.getColumnIndex(ChatVcardTable.VCARD_PIC_ID);
            int index_pic_url = c.getColumnIndex(ChatVcardTable.VCARD_PIC_URL);
            int index_type = c.getColumnIndex(ChatVcardTable.VCARD_TYPE);
            int index_shopaddress = c.getColumnIndex(ChatVcardTable.VCARD_SHOP_ADDRESS);
            int index_shopcount = c.getColumnIndex(ChatVcardTable.VCARD_SHOP_COUNT);
            int index_shopphone = c.getColumnIndex(ChatVcardTable.VCARD_SHOP_PHONE);

            if (!c.isNull(index))
                vcarid = c.getInt(index);

            if (!c.isNull(index_content))
                content = c.getString(index_content);

            if (!c.isNull(index_name))
                name = c.getString(index_name);

            if (!c.isNull(index_pic_id))
                picID = c.getInt(index_pic_id);
            
            if (!c.isNull(index_pic_url))
                picUrl = c.getString(index_pic_url);
            
            if (!c.isNull(index_type))
                type = c.getInt(index_type);
            
            if (!c.isNull(index_shopaddress))
                shopaddress = c.getString(index_shopaddress);
            
            if (!c.isNull(index_shopcount))
                shopcount = c.getString(index_shopcount);
            
            if (!c.isNull(index_shopphone))
                shopphone = c.getString(index_shopphone);
            
            // The id is taken from the argument, not from the cursor.
            ret.setId(aId);
            ret.setContent(content);
            // A Pic is always attached, with id -1 and url null when those columns are NULL.
            Pic pic = new Pic();
            pic.setPic_id(picID);
            pic.setPic_url(picUrl);
            ret.setPic(pic);
            ret.setName(name);
            ret.setType(type);
            ret.setVcardid(vcarid);
            ret.setShopaddress(shopaddress);
            ret.setShopcount(shopcount);
            ret.setShopphone(shopphone);
        }
        c.close();
        return ret;
    }
    
    /**
     * Deletes by local _id, the value addVcardEntity returns, not by vcard id.
     */
    public void deleteVcard(long aID) {
        String where = "_id=" + aID;
        mSqliteDB.delete(ChatVcardTable.getTableName(), where, null);
    }
    
}
