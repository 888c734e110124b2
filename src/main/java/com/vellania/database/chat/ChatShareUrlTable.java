/*
 * Holds the column names and SQL for table_chat_share_url, used by ChatShareUrlStorage and by the
 * upgrade code. The TITLE and CONTENT constants stand for the column names "share_id" and
 * "shop_name", so hand-written SQL must use those strings.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/** * 聊天消息中的共享url消息数据表结构 * @ClassName: ChatShareUrlTable */
public final class ChatShareUrlTable {

    private static final String DATABASE_TABLE = "table_chat_share_url";

    private static final String TAG = "ChatShareUrlTable";

    public static final String _ID = "_id";

    public static final String TITLE = "share_id"; // 主题

    public static final String CONTENT = "shop_name"; // share url的内容

    public static final String LINK_URL = "link_url"; // share url的链接地址

    public static final String LOGO_ID = "logo_id"; // share url的logo id

    public static final String LOGO_URL = "logo_url"; // share url的logo url

    /**
     * Only an oldVersion below 30 yields the create statement. Every other version returns null,
     * and newVersion is not read.
     */
    public final static String[] updateTable(int oldVersion, int newVersion) {
        String[] ret = null;
        if (oldVersion < 30) {
            ret = new String[] {
                createTable()
            };
        }
        return ret;
    }

    public final static String createTable() {

        // IF NOT EXISTS makes the statement harmless when the table is already present. logo_id is
        // INT and every other data column is TEXT.
        String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
                + " ( " + _ID + " INTEGER PRIMARY KEY autoincrement, " 
                + TITLE + " TEXT " + " , "
                + CONTENT + " TEXT " + " ,  "
                + LINK_URL + " TEXT " + " ,  "
                + LOGO_ID + " INT " + " ,  "
                + LOGO_URL + " TEXT" + ")";
        
        // Logs the statement at error level on every build.
        BFLOG.e(TAG, ret);

        return ret;
    }

    public static final String getTableName() {
        return DATABASE_TABLE;
    }
}
