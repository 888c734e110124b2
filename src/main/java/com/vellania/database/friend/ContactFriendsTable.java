/*
 * Holds the table name and column names of the SQLite table that caches contact friends, and
 * builds the statement that creates it. createTable returns SQL that creates the table only when
 * it is absent, logging the text at error level first; updateTable returns null for any pair of
 * versions.
 */
package com.vellania.database.friend;

import com.vellania.util.BFLOG;

/**
 * 联系人友友信息缓存表类
 * */
public final class ContactFriendsTable {
	
	private static final String TAG = "ContactFriendsTable";
    //友友数据表名称
    private static final String DATABASE_TABLE_FRIENDS = "table_friend_contact";
    //自增主键
    public static final String _ID = "_id";
    //通讯录联系人ID
    public static final String CONTACT_ID = "contact_id";
    //友友ID
    public static final String USER_ID = "user_id";
    //用户名称
    public static final String USER_NAME = "user_name";
    //0表示邀请，1表示可添加，2表示已添加
    public static final String TYPE = "type";
    //用户头像URL
    public static final String USER_AVATAR_URL = "user_avatar_url";
    //用户头像ID
    public static final String USER_AVATAR_ID = "user_avatar_id";
    //名称汉字拼音
    public static final String USER_NAME_PINYIN = "user_name_pinyin";
    //用户通讯录联系人名
    public static final String USER_CONTACT_NAME = "user_contact_name";
    //用户拼音
    public static final String USER_CONTACT_PINYIN = "user_contact_pinyin";
    //电话号码
    public static final String PHONENUMBER = "phone";
    //该友友的分享数
    public static final String STORE_TOTAL = "storetotal";
    

    public static final String[] updateTable(int aVersionOld,
            int aVersionNew) {
        return null;
    }
    
    public static final String createTable() {
    	
        // The _id key autoincrements, and contact_id has no unique constraint, so one row per
        // contact relies on the update-or-insert in the storage class. Type, avatar ID and share
        // total are integer columns; all others are text.
        String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FRIENDS + " ( "+
        	_ID+" INTEGER PRIMARY KEY autoincrement, "+
        	CONTACT_ID+" TEXT , "+
        	USER_ID+" TEXT, "+
            USER_NAME+" TEXT, "+
            TYPE+" INT, "+
            USER_AVATAR_URL + " TEXT, " +
            USER_AVATAR_ID + " INT, " +
            USER_NAME_PINYIN + " TEXT, " +
            USER_CONTACT_NAME + " TEXT, " +
            USER_CONTACT_PINYIN + " TEXT, "+
            PHONENUMBER + " TEXT, "+
            STORE_TOTAL+" INT )";
        
        BFLOG.e(TAG, sql);

        return sql;
    }

    public static final String getTableName() {
        return DATABASE_TABLE_FRIENDS;
    }
}
