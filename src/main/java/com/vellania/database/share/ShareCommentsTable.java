/*
 * Holds the column names and table name for stored share comments and builds the SQL that creates
 * the table or brings an older one up to date. createTable gives the full schema for a fresh
 * database. updateTable returns ALTER statements for the columns an older schema lacks, chosen by
 * the version being upgraded from.
 */
package com.vellania.database.share;

import com.vellania.util.BFLOG;

public final class ShareCommentsTable {
    /**
     * Log tag used when createTable writes out its statement.
     */
    private static final String TAG= "ShareCommentsTable";
    public static final String _ID                  = "_id";
    public static final String SHARE_ID     		= "share_id";
    public static final String ISSENDED     		= "issended";
    /**
     * Declared UNIQUE in createTable, so at most one row holds a given non-null comment id.
     */
    public static final String COMMENTS_ID     		= "comments_id";
    public static final String PARENT_ID     		= "parent_id";
    public static final String CONTENT     		= "content";
    public static final String ADD_TIME             = "addtime";
    public static final String AUTHOR_USER_ID     	= "author_id";
    public static final String AUTHOR_USER_NAME     = "author_name";
    public static final String AUTHOR_USER_AVATAR_ID          = "avatar_id";
    public static final String AUTHOR_USER_AVATAR_URL         = "avatar_url";
    public static final String RECEIVER_USER_ID     	= "receiver_id";
    public static final String RECEIVER_USER_NAME     = "receiver_name";
    public static final String RECEIVER_USER_AVATAR_ID          = "receiver_avatar_id";
    public static final String RECEIVER_USER_AVATAR_URL         = "receiver_avatar_url";
    
    private static final String DATABASE_TABLE_SHARE_COMMENTS = "table_share_comments";
    
    /**
     * Returns the ALTER statements needed when upgrading from oldversion, or null when none are
     * needed; newversion is not read. Below 17, the four receiver columns and ISSENDED are added.
     * From 17 to 33 only ISSENDED is added, and from 34 up nothing is. A table upgraded from
     * version 20 thus gets one statement.
     */
    public static final String[] updateTable(int oldversion,int newversion) {
    	String[] ret = null;
    	if (oldversion<17) {
    		ret = new String[] {
    				"ALTER TABLE "+DATABASE_TABLE_SHARE_COMMENTS+" ADD COLUMN "+ RECEIVER_USER_ID +" TEXT",
    				"ALTER TABLE "+DATABASE_TABLE_SHARE_COMMENTS+" ADD COLUMN "+ RECEIVER_USER_NAME +" TEXT",
    				"ALTER TABLE "+DATABASE_TABLE_SHARE_COMMENTS+" ADD COLUMN "+ RECEIVER_USER_AVATAR_ID +" INTEGER",
    				"ALTER TABLE "+DATABASE_TABLE_SHARE_COMMENTS+" ADD COLUMN "+ RECEIVER_USER_AVATAR_URL +" TEXT",
    				"ALTER TABLE "+DATABASE_TABLE_SHARE_COMMENTS+" ADD COLUMN "+ ISSENDED +" INTEGER"
    		};
    	} else if (oldversion<34) {
    		ret = new String[] {
    				"ALTER TABLE "+DATABASE_TABLE_SHARE_COMMENTS+" ADD COLUMN "+ ISSENDED +" INTEGER"
    		};
    	}
    	return ret;
    }
    
    /**
     * Builds a CREATE TABLE IF NOT EXISTS statement, so running it where the table already exists
     * changes nothing; the text is passed to BFLOG.e before being returned.
     */
    public static final String createTable() {  
       String ret = "CREATE TABLE IF NOT EXISTS " +           
    		   DATABASE_TABLE_SHARE_COMMENTS + 
						" ( " +
						ShareCommentsTable._ID + " INTEGER PRIMARY KEY autoincrement, " +
						ShareCommentsTable.SHARE_ID + " INTEGER , " +
						ShareCommentsTable.ISSENDED + " INTEGER , " +
						ShareCommentsTable.COMMENTS_ID + " INTEGER  UNIQUE,  " + 
						ShareCommentsTable.PARENT_ID + " INTEGER, " +
						ShareCommentsTable.CONTENT + " TEXT, " +
						ShareCommentsTable.ADD_TIME + " INT, " +
						ShareCommentsTable.AUTHOR_USER_ID + " TEXT, " + 
						ShareCommentsTable.AUTHOR_USER_NAME + " TEXT, " + 
						ShareCommentsTable.AUTHOR_USER_AVATAR_ID + " INTEGER, " + 
						ShareCommentsTable.AUTHOR_USER_AVATAR_URL + " INT," + 
						ShareCommentsTable.RECEIVER_USER_ID + " TEXT, " + 
						ShareCommentsTable.RECEIVER_USER_NAME + " TEXT, " + 
						ShareCommentsTable.RECEIVER_USER_AVATAR_ID + " INTEGER, "+
						ShareCommentsTable.RECEIVER_USER_AVATAR_URL + " INT"+
					")";
       BFLOG.e(TAG, ret);
       return ret;
    }
    
    public static final String getTableName() {
        return DATABASE_TABLE_SHARE_COMMENTS;
    }
}
