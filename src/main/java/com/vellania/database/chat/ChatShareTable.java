/*
 * Defines the column names and SQL for table_chat_share and supplies the create statement to the
 * database upgrade code. updateTable returns the statements to run for a version step, or null
 * when there are none.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/** * 聊天消息中的share消息数据表结构 * @ClassName: ChatShareTable */
public final class ChatShareTable {

    private static final String DATABASE_TABLE = "table_chat_share";

    private static final String TAG = "ChatSessionTable";

    public static final String _ID = "_id";

    public static final String SHARE_ID = "share_id"; // 分享ID

    public static final String SHOP_NAME = "shop_name"; // 商家名称

    public static final String SHARE_CONTENT = "content"; // 分享内容

    public static final String SHARE_PIC_ID = "pic_id"; // 分享图片ID

    public static final String SHARE_PIC_URL = "pic_url"; // 分享图片URL

    /**
     * Only an oldVersion below 38 yields the create statement. Any oldVersion of 38 or more
     * returns null, and newVersion is not read.
     */
    public final static String[] updateTable(int oldVersion, int newVersion) {
        String[] ret = null;
        if (oldVersion < 38) {
            ret = new String[] {
                createTable()
            };
        }
        return ret;
    }

    public final static String createTable() {

        // IF NOT EXISTS lets the statement run on a database that already has the table. pic_id is
        // declared INT and the other data columns TEXT.
        String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
                + " ( " + _ID + " INTEGER PRIMARY KEY autoincrement, " 
                + SHARE_ID + " TEXT " + " , "
                + SHOP_NAME + " TEXT " + " ,  "
                + SHARE_CONTENT + " TEXT " + " ,  "
                + SHARE_PIC_ID + " INT " + " ,  "
                + SHARE_PIC_URL + " TEXT" + ")";
        
        // Logs the full statement at error level each time it is built.
        BFLOG.e(TAG, ret);

        return ret;
    }

    public static final String getTableName() {
        return DATABASE_TABLE;
    }
}
