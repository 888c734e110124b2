/*
 * Defines the friend request table's name, its column names, and the SQL to create it or bring an
 * older schema up to date. FriendRequestInfoStorage uses these names for every query. updateTable
 * returns the statements a caller runs in array order for a given old version, or null when no
 * change applies. createTable builds the full current schema and logs it.
 */
package com.vellania.database.friend;

import com.vellania.util.BFLOG;

public final class FriendRequestTable {
    /**
     * Kept private; other classes reach the name through getTableName.
     */
    private static final String DATABASE_TABLE_FRIENDS = "table_friend_request";
    
    public static final String _ID = "_id";
    public static final String REQUEST_ID= "request_id";
    public static final String TYPE = "type";
    public static final String TYPEID = "typeid";
    public static final String USER_ID= "user_id";
    public static final String USER_NAME= "user_name";
    public static final String USER_AVATAR_ID= "user_avatar_id";
    public static final String USER_AVATAR_URL= "user_avatar_url";
    public static final String MESSAGE= "message";
    public static final String REFERER= "referer";
    public static final String REFERER_DESC= "referer_desc";
    public static final String ISREAD= "isread";
    
    private static final String TAG = "FriendTable";
    
    /**
     * Exactly one branch applies per call. An old version below 12 gets a five-step rebuild, 12 to
     * 31 gets one ALTER that adds isread, and 32 or above gets null. For example, old version 20
     * returns a single statement.
     */
    public static final String[] updateTable(int aOldVersion, int aNewVersion){
        
        String[] ret = null;
        if(aOldVersion < 12){
            ret = new String[5];
            // Adds typeid to the existing table first, so the copy statement below can select that
            // column from the renamed table.
            ret[0] = "ALTER TABLE "+getTableName()+" ADD COLUMN "+ TYPEID+" INT ";
            // Moves the old data aside under a temporary name, which frees the real name for the
            // new definition.
            ret[1] = "ALTER TABLE  "+DATABASE_TABLE_FRIENDS+" RENAME TO TBAcctOld";
            // The rebuilt definition declares typeid as TEXT, matching the string keys
            // FriendRequestInfoStorage writes.
            ret[2] = (new StringBuilder())
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(DATABASE_TABLE_FRIENDS).append(" ( ")
                    .append(_ID).append(" INTEGER PRIMARY KEY autoincrement, ")
                    .append(REQUEST_ID).append(" INT , ")
                    .append(TYPE).append(" INT, ")
                    .append(USER_ID).append(" TEXT, ")
                    .append(USER_NAME).append(" TEXT  ,  ")
                    .append(USER_AVATAR_ID).append(" INT, ")
                    .append(USER_AVATAR_URL).append(" TEXT, ")
                    .append(MESSAGE).append(" TEXT, ")
                    .append(REFERER).append(" INT, ")
                    .append(REFERER_DESC).append(" TEXT,")
                    .append(TYPEID).append(" TEXT )")
                    .toString();
            // _id is not in the column list, so the new table assigns fresh autoincrement ids to
            // the copied rows.
            ret[3] = (new StringBuilder())
                    .append("INSERT INTO ").append(DATABASE_TABLE_FRIENDS).append("(")
                    .append(REQUEST_ID).append(",")
                    .append(TYPE).append(",")
                    .append(USER_ID).append(",")
                    .append(USER_NAME).append(",")
                    .append(USER_AVATAR_ID).append(",")
                    .append(USER_AVATAR_URL).append(",")
                    .append(MESSAGE).append(",")
                    .append(REFERER).append(",")
                    .append(REFERER_DESC).append(",")
                    .append(TYPEID).append(")")
                    .append(" SELECT ")
                    .append(REQUEST_ID).append(",")
                    .append(TYPE).append(",")
                    .append(USER_ID).append(",")
                    .append(USER_NAME).append(",")
                    .append(USER_AVATAR_ID).append(",")
                    .append(USER_AVATAR_URL).append(",")
                    .append(MESSAGE).append(",")
                    .append(REFERER).append(",")
                    .append(REFERER_DESC).append(",")
                    .append(TYPEID)
                    .append(" FROM ").append("TBAcctOld")
                    .toString();
            // Runs last, after the copy, so the old rows are dropped only once they are in the new
            // table.
            ret[4] = (new StringBuilder())
                    .append("DROP TABLE ").append("TBAcctOld").toString();
            
        }else if(aOldVersion < 32){
            ret = new String[1];
            // isread is added as a plain INT with no default, so rows that already exist hold NULL
            // in it.
            ret[0] = "ALTER TABLE "+getTableName()+" ADD COLUMN "+ ISREAD+" INT ";
        }
        return ret;
    }
    
    /**
     * Column order differs from the rebuilt table in updateTable, because isread sits after
     * user_avatar_id; reads go by column name, so order does not matter to them. The statement is
     * also logged at error level.
     */
    public static final String createTable(){
        String ret = (new StringBuilder())
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(DATABASE_TABLE_FRIENDS).append(" ( ")
                .append(_ID).append(" INTEGER PRIMARY KEY autoincrement, ")
                .append(REQUEST_ID).append(" INT , ")
                .append(TYPE).append(" INT, ")
                .append(USER_ID).append(" TEXT, ")
                .append(USER_NAME).append(" TEXT  ,  ")
                .append(USER_AVATAR_ID).append(" INT, ")
                .append(ISREAD).append(" INT, ")
                .append(USER_AVATAR_URL).append(" TEXT, ")
                .append(MESSAGE).append(" TEXT, ")
                .append(REFERER).append(" INT, ")
                .append(REFERER_DESC).append(" TEXT,")
                .append(TYPEID).append(" TEXT )")
                .toString();
        
        BFLOG.e(TAG, ret);
        
        return ret;
    }

    public static final String getTableName() {
        return DATABASE_TABLE_FRIENDS;
    }
}
