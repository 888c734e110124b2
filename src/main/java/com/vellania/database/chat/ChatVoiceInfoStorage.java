/*
 * Keeps local records of chat voice clips in table_chat_voice: file id, length, local path and a
 * new/unread flag. setVoiceEntity inserts a row without the file id and returns the value of the
 * insert. updateEntity later rewrites that row, file id included, by _id. getVoiceEntity and
 * setRead also key on _id, while deleteVoice matches the file id column. A lazily created single
 * instance holds the FoodSQLiteDB handle.
 */
package com.vellania.database.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.pushsdk.model.VoiceEntity;

public class ChatVoiceInfoStorage {
    
    private static ChatVoiceInfoStorage mInstance = null;

    private FoodSQLiteDB mSqliteDB = null;

    public ChatVoiceInfoStorage() {
        mSqliteDB = FoodSQLiteDB.getInstance();
    }

    public static ChatVoiceInfoStorage getInstance() {
        if (null == mInstance) {
            mInstance = new ChatVoiceInfoStorage();
        }

        return mInstance;
    }
    
    /**
     * Inserts a new row whose file id column stays NULL until updateEntity sets it. getVoiceEntity
     * counts the stored flag as new only when it reads back as 1.
     */
    public long setVoiceEntity(VoiceEntity aVoiceEntity) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(ChatVoiceTable.VOICE_LENGTH, aVoiceEntity.getLength());
        localContentValues.put(ChatVoiceTable.VOICE_PATH, aVoiceEntity.getPath());
        localContentValues.put(ChatVoiceTable.VOICE_IS_NEW, aVoiceEntity.isNew());
        return mSqliteDB.insert(ChatVoiceTable.getTableName(), null, localContentValues);
    }
    
    /**
     * Overwrites file id, length, path and flag of the row with _id aID. Returns true when at
     * least one row changed and false when no row has that id.
     */
    public boolean updateEntity(long aID,VoiceEntity aEntity){
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(ChatVoiceTable.VOICE_ID, aEntity.getFileid());
        localContentValues.put(ChatVoiceTable.VOICE_LENGTH, aEntity.getLength());
        localContentValues.put(ChatVoiceTable.VOICE_PATH, aEntity.getPath());
        localContentValues.put(ChatVoiceTable.VOICE_IS_NEW, aEntity.isNew());
        String where = "_id="+aID;
        int updatacount = mSqliteDB.update(ChatVoiceTable.getTableName(), localContentValues, where, null);
        return updatacount > 0 ? true:false;
    }
    
    public VoiceEntity getVoiceEntity(long aVoiceID) {
        VoiceEntity ret = null;
        String where = "_id=" + aVoiceID;
        Cursor c = mSqliteDB.query(ChatVoiceTable.getTableName(), where, null, null);
        int index = 0;
        // Returns null when no row has the id.
        if (c.moveToFirst()) {
            ret = new VoiceEntity();
            // Defaults kept for NULL columns: -1 for the numbers and null for the path. A NULL
            // flag stays -1 and so reads as not new.
            int taskid = -1;
            int fileid = -1;
            int length = -1;
            String pathurl = null;
            int isnew = -1;
            // The row id is read back from the cursor as an int and set as the entity id.
            index = c.getColumnIndex(ChatVoiceTable._ID);
            int index_fileid = c.getColumnIndex(ChatVoiceTable.VOICE_ID);
            int index_length = c.getColumnIndex(ChatVoiceTable.VOICE_LENGTH);
            int index_path = c.getColumnIndex(ChatVoiceTable.VOICE_PATH);
            int index_isNew = c.getColumnIndex(ChatVoiceTable.VOICE_IS_NEW);
            
            if (!c.isNull(index))
                taskid = c.getInt(index);

            if (!c.isNull(index_fileid))
                fileid = c.getInt(index_fileid);

            if (!c.isNull(index_length))
                length = c.getInt(index_length);

            if (!c.isNull(index_path))
                pathurl = c.getString(index_path);

            if (!c.isNull(index_isNew))
                isnew = c.getInt(index_isNew);
            
            ret.setId(taskid);
            ret.setFileid(fileid);
            ret.setLength(length);
            ret.setPath(pathurl);
            // Only a stored 1 counts as new, so 0 or a NULL flag both give false.
            ret.setNew(isnew == 1 ? true : false);
        }
        c.close();
        return ret;
    }
    
    /**
     * Matches the file id column "id", not _id. It removes every row with that file id, and rows
     * whose file id is still NULL are not matched.
     */
    public void deleteVoice(int aVoiceID) {
        String where = ChatVoiceTable.VOICE_ID+"=" + aVoiceID;
        mSqliteDB.delete(ChatVoiceTable.getTableName(), where, null);
    }
    
    /**
     * Clears the new flag of the row with this _id. Nothing is returned, and nothing changes if no
     * row matches.
     */
    public void setRead(long aVoiceID){
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(ChatVoiceTable.VOICE_IS_NEW, 0);
        String where = ChatVoiceTable._ID+"=" + aVoiceID;
        mSqliteDB.update(ChatVoiceTable.getTableName(), localContentValues, where,null);
    }
}
