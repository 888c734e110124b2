/*
 * Defines the column names and the CREATE TABLE statement for a table of possible-friend
 * suggestions. Pinyin columns are stored beside the name, contact name and remark name columns.
 * The table-name constant is private, so other code gets the name only through getTableName.
 * updateTable supplies no upgrade statements for this table.
 */
package com.vellania.database.friend;

import com.vellania.util.BFLOG;

/**
 * 可能认识的好友表
 * may-know friends table 
 *
 */
public final class MayknowFriendsTable
{
    public static final String USER_NUM      =  "user_num";
    public static final String USER_ID       =  "user_id";
    public static final String USER_NAME     =  "user_name";
    public static final String USER_NAME_PINYIN     =  "user_name_pinyin";
    public static final String USER_CONTACT_NAME =  "user_contact_name";
    public static final String USER_CONTACT_PINYIN =  "user_contact_pinyin";
    public static final String USER_REMARK_NAME =  "user_remark_name";
    public static final String USER_REMARK_PINYIN =  "user_remark_pinyin";
    public static final String USER_AVATAR_ID       =  "user_avatar_id";
    public static final String USER_AVATAR_URL =  "user_avatar_url";
    public static final String COMMONFRIEND       =  "commonfriend";
    public static final String STORE_TOTAL  =     "storetotal";
    public static final String ISREAD =  "isread";
    public static final String TYPE  =  "type";
    /** database fields */
    public static final String _ID       =  "_id";
    
    /** database table name */
    private static final String DATABASE_TABLE_FRIENDS = "table_friend_mayknow"; 
    
    private static final String TAG = "MayknowFriendsTable";
   
    /**
     * Returns null for every version pair, so an upgrade never alters this table and callers must
     * accept null as "nothing to run".
     */
    public static final String[] updateTable(int aOldVersion,int aNewVersion )
    {
        return null;
    }
    
    /**
     * create table sql
     * 
     * @return sql
     */
    public static final String createTable()
    {
        StringBuilder sb = new StringBuilder();
        
        // Only _id carries a constraint, as the autoincrementing primary key. user_num and user_id
        // are plain TEXT with no uniqueness rule, so the schema itself does not reject duplicate
        // users.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DATABASE_TABLE_FRIENDS).append(" ( ").append(_ID).append(" INTEGER PRIMARY KEY autoincrement, ")
          .append(USER_NUM).append(" TEXT , ")
          .append(USER_CONTACT_NAME).append(" TEXT, ")
          .append(USER_CONTACT_PINYIN).append(" TEXT, ")
          .append(USER_ID).append(" TEXT, ")
          .append(USER_NAME).append(" TEXT, ")
          .append(USER_AVATAR_ID).append(" INT, ")
          .append(ISREAD).append(" INT, ")
          .append(TYPE).append(" INT, ")
          .append(USER_NAME_PINYIN).append(" TEXT, ")
          .append(USER_AVATAR_URL).append(" TEXT, ")
          .append(USER_REMARK_NAME).append(" TEXT, ")
          .append(USER_REMARK_PINYIN).append(" TEXT, ")
          .append(COMMONFRIEND).append(" TEXT,")
          .append(STORE_TOTAL).append(" INT )");
        
        // The built statement is sent to BFLOG under this class's tag, then rebuilt into a string
        // for the return value.
        BFLOG.e(TAG, sb.toString());
        return sb.toString();
    }
    
    /**
     * This accessor is the only route outside the class to the private table name.
     */
    public static final String getTableName()
    {
        return DATABASE_TABLE_FRIENDS;
    }
    
    
}
