/*
 * Defines the columns of table_chat_vcard and the SQL to create or upgrade it. updateTable picks
 * statements by the old database version: a full create, three column additions, or nothing.
 */
package com.vellania.database.chat;

import com.vellania.util.BFLOG;

/**
 * 存取名片到数据库的数据表
 * @ClassName: ChatVcardTable
 */
public final class ChatVcardTable {

    private static final String DATABASE_TABLE = "table_chat_vcard";

    private static final String TAG = "ChatVcardTable";

    public static final String _ID = "_id";

    public static final String VCARD_ID = "vcardid"; // vcard id

    public static final String VCARD_CONTENT = "content"; // vcard content内容

    public static final String VCARD_NAME = "name"; // vcard name

    public static final String VCARD_PIC_ID = "pic_id"; // vcard 图片ID

    public static final String VCARD_PIC_URL = "pic_url"; // vcard 图片URL
    
    public static final String VCARD_TYPE = "type"; // 名人类型或者营业厅类型
    
    public static final String VCARD_SHOP_ADDRESS = "shop_address"; // 营业厅地址
    
    public static final String VCARD_SHOP_PHONE = "shop_phone"; // 营业厅电话
    
    public static final String VCARD_SHOP_COUNT = "shop_count"; // 代表新营业厅个数

    public final static String[] updateTable(int oldVersion, int newVersion) {
        String[] ret = null;
        // The table is created whole below version 17, already with the shop columns, and the
        // else-if keeps the ALTERs from also running then. For example, oldVersion 10 gives one
        // CREATE, 20 gives three ALTERs, and 22 or higher gives null.
        if(oldVersion < 17){
            ret = new String[] {
                createTable()
            };
        }else if(oldVersion < 22 ){
            // Each ALTER adds one TEXT column, and rows that already exist get NULL in it.
            ret = new String[]{"ALTER TABLE " + ChatVcardTable.getTableName()+" ADD COLUMN "+VCARD_SHOP_COUNT+" TEXT",
                               "ALTER TABLE " + ChatVcardTable.getTableName()+" ADD COLUMN "+VCARD_SHOP_ADDRESS+" TEXT",
                               "ALTER TABLE " + ChatVcardTable.getTableName()+" ADD COLUMN "+VCARD_SHOP_PHONE+" TEXT"};
        }
        return ret;
    }

    public final static String createTable() {

        // The column order here differs from the constant order, which is harmless because every
        // read looks columns up by name.
        String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
                + " ( " + _ID + " INTEGER PRIMARY KEY autoincrement, " 
                + VCARD_ID + " INT " + " , "
                + VCARD_PIC_ID + " INT,  " 
                + VCARD_PIC_URL + " TEXT,  "
                + VCARD_TYPE + " INT, "
                + VCARD_NAME + " TEXT, "
                + VCARD_SHOP_COUNT + " TEXT,  "
                + VCARD_SHOP_ADDRESS + " TEXT,  "
                + VCARD_SHOP_PHONE + " TEXT,  "
                + VCARD_CONTENT + " TEXT" + ")";
        
        // Logs the statement at error level each time it is built.
        BFLOG.e(TAG, ret);

        return ret;
    }

    public static final String getTableName() {
        return DATABASE_TABLE;
    }
}
