/*
 * Reads and writes chat image metadata in the chat picture table through the shared FoodSQLiteDB
 * instance. An ImageEntity's height, width, local path, URL and original URL are stored against
 * its file id in picid. The row's _id is the key for reading, updating and deleting.
 * addImageEntity upserts by file id, and the other methods work on a known _id.
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.pushsdk.model.ImageEntity;

/**
 * @category 管理聊天图片存储
 */
public class ChatPicInfoStorage {
	private FoodSQLiteDB mSqliteDB = null;
	/**
	 * One cached instance, created on the first getInstance call and reused afterwards.
	 */
	private static ChatPicInfoStorage mInstance = null;
	
	/**
	 * The Context is not read; the database comes from FoodSQLiteDB.getInstance().
	 */
	public ChatPicInfoStorage(Context aContext){
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
	public static ChatPicInfoStorage getInstance(Context aContext){
		if(mInstance==null){
			mInstance = new ChatPicInfoStorage(aContext);
		}
		return mInstance;
	}
	
	/**
	 * @category 添加图片
	 * @param aImageEntity
	 */
	public long addImageEntity(ImageEntity aImageEntity){
		long ret = -1;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatPicTable.PIC_HEIGHT, aImageEntity.getHeight());
		localContentValues.put(ChatPicTable.PIC_PATH, aImageEntity.getPath());
		localContentValues.put(ChatPicTable.PIC_URL, aImageEntity.getUrl());
		localContentValues.put(ChatPicTable.PIC_ORIGNAL_URL, aImageEntity.getOrginalurl());
		localContentValues.put(ChatPicTable.PIC_WIDTH, aImageEntity.getWidth());
		
		// Tries an update first, on the row whose picid equals the entity's file id.
		String where = new StringBuilder().append(ChatPicTable.PIC_ID).append("=").append(aImageEntity.getFileid()).toString();
		int rowscount = mSqliteDB.update(ChatPicTable.getTableName(), localContentValues, where, null);
		// Inserts only when no row matched, adding picid since the update values leave it out. The
		// return is a row id only when a new row is inserted, and stays -1 when an existing row
		// was updated.
		if(rowscount<=0){
			localContentValues.put(ChatPicTable.PIC_ID, aImageEntity.getFileid());
			ret = mSqliteDB.insert(ChatPicTable.getTableName(), null, localContentValues);
		}
		return ret;
	}
	
	
	public boolean updateImageEntity(long aID,ImageEntity aImageEntity){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ChatPicTable.PIC_HEIGHT, aImageEntity.getHeight());
		localContentValues.put(ChatPicTable.PIC_PATH, aImageEntity.getPath());
		localContentValues.put(ChatPicTable.PIC_URL, aImageEntity.getUrl());
		localContentValues.put(ChatPicTable.PIC_WIDTH, aImageEntity.getWidth());
		localContentValues.put(ChatPicTable.PIC_ID, aImageEntity.getFileid());
		localContentValues.put(ChatPicTable.PIC_ORIGNAL_URL, aImageEntity.getOrginalurl());
		// Unlike addImageEntity, this matches by row _id and also rewrites picid; it returns true
		// when at least one row changed.
		String where = new StringBuilder().append(ChatPicTable._ID).append("=").append(aID).toString();
		int rowscount = mSqliteDB.update(ChatPicTable.getTableName(), localContentValues, where, null);
		return rowscount<=0?false:true;
	}
	
	/**
	 * @category 获取图片
	 * @param aImageID
	 * @return
	 */
	public ImageEntity getImageEntity(long aImageID){
		ImageEntity ret = null;
		String where = new StringBuilder().append(ChatPicTable._ID).append("=").append(aImageID).toString();
		Cursor c = mSqliteDB.query(ChatPicTable.getTableName(), where, null, null);
		// With no matching row, ret stays null; the cursor is closed either way.
		if(c.moveToFirst()){
			ret = new ImageEntity();
			int indexid = c.getColumnIndex(ChatPicTable.PIC_ID);
			int index_heigth = c.getColumnIndex(ChatPicTable.PIC_HEIGHT);
			int index_path = c.getColumnIndex(ChatPicTable.PIC_PATH);
			int index_url = c.getColumnIndex(ChatPicTable.PIC_URL);
			int index_width = c.getColumnIndex(ChatPicTable.PIC_WIDTH);
			int index_orginalurl = c.getColumnIndex(ChatPicTable.PIC_ORIGNAL_URL);
			
			
			String id = c.isNull(indexid)?null:c.getString(indexid);
			// Missing width or height read as -1, and missing text columns read as null.
			int height = c.isNull(index_heigth)?-1:c.getInt(index_heigth);
			int width = c.isNull(index_width)?-1:c.getInt(index_width);
			String url = c.isNull(index_url)?null:c.getString(index_url);
			String path = c.isNull(index_path)?null:c.getString(index_path);
			String orginalurl = c.isNull(index_orginalurl)?null:c.getString(index_orginalurl);
			
			// The id comes from the argument, not the cursor, since the row was selected by that
			// _id.
			ret.setId(aImageID);
			ret.setFileid(id);
			ret.setHeight(height);
			ret.setWidth(width);
			ret.setUrl(url);
			ret.setOrginalurl(orginalurl);
			ret.setPath(path);
		}
		c.close();
		return ret;
	}
	
	/**
	 * @category 删除图片
	 * @param aImageID
	 */
	public void deleteImage(long aImageID){
		String where = new StringBuilder().append(ChatPicTable._ID).append("=").append(aImageID).toString();
		mSqliteDB.delete(ChatPicTable.getTableName(), where, null);
	}
}
