/*
 * Names the columns of table_chat_voice and builds the SQL that creates it and upgrades it from
 * old database versions.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/**
 * 定义保存Voice文件消息的数据库
 * @ClassName: ChatVoiceTable
 */
public final class ChatVoiceTable {

    private static final String DATABASE_TABLE = "table_chat_voice";

    private static final String TAG = "ChatSessionTable";

    public static final String _ID = "_id";

    public static final String VOICE_ID = "id"; // 语音文件id
    
    public static final String VOICE_LENGTH = "length"; // 语音文件的长度
    
    public static final String VOICE_PATH = "path"; // 语音文件本地SD卡路径
    
    public static final String VOICE_IS_NEW = "isNew";//是否是新信息

    public final static String[] updateTable(int oldVersion, int newVersion) {
        String[] ret = null;
        // Below version 21 the table is dropped and then recreated, which discards all stored
        // voice rows. The drop must come first, since CREATE IF NOT EXISTS would do nothing while
        // the old table exists.
        if (oldVersion < 21) {
            ret = new String[] {
                    "DROP TABLE IF EXISTS " + ChatVoiceTable.getTableName(),
                    createTable()
            };
        }
        return ret;
    }

    public final static String createTable() {

        // The file id column "id" is declared TEXT, while length and isNew are INT.
        String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
                + " ( " + _ID + " INTEGER PRIMARY KEY autoincrement, " 
                + VOICE_ID + " TEXT " + " , " 
                + VOICE_LENGTH + " INT " + " ,  "
                + VOICE_IS_NEW + " INT " + " ,  "
                + VOICE_PATH + " TEXT" + ")";
        
        // Logs the statement at error level on every build.
        BFLOG.e(TAG, ret);

        return ret;
    }

    public static final String getTableName() {
        return DATABASE_TABLE;
    }
}
