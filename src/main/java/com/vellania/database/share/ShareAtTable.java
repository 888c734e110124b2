/*
 * Holds the column names and SQL text for the table_share_at table. createTable builds its CREATE
 * TABLE IF NOT EXISTS statement, and updateTable gives the one ALTER statement needed when
 * upgrading from schema version 32. Callers use getTableName and the public column constants to
 * query the table.
 */
package com.vellania.database.share;

import com.vellania.util.BFLOG;

public final class ShareAtTable {
    public static final String _ID = "_id";
    public static final String AUTHOR_USER_NAME = "author_name";
    public static final String AUTHOR_USER_ID = "author_id";
    public static final String ADD_TIME = "addtime";
    public static final String CONTENT = "content";
    public static final String SHARE_PIC_ID = "pic_id";
    public static final String SHARE_PIC_URL = "pic_url";
    public static final String AUTHOR_USER_AVATAR_ID = "avatar_id";
    public static final String AUTHOR_USER_AVATAR_URL = "avatar_url";
    public static final String SHARE_ID = "share_id";
    public static final String COMMENT_ID = "comment_id";
    public static final String ISREAD = "isread";
    /**
     * Log tag under which createTable prints its statement.
     */
    private static final String TAG = "ShareCommentsTable";
    private static final String DATABASE_TABLE_SHARE_AT = "table_share_at";
    /**
     * Returns the ALTER TABLE statement adding the isread column only when oldVersion is exactly
     * 32; for any other old version, for example 31 or 33, it returns null, so callers must check
     * for null before executing anything.
     */
    public static final String updateTable(int oldVersion,int newVersion) {
    	String sql = null ;
    	if(oldVersion == 32)
    		sql = new StringBuilder("ALTER TABLE ").append(ShareAtTable.getTableName()).append(" ADD COLUMN ").append(ISREAD).append(" INTEGER ").toString() ;
    	return sql ;
    }
    /**
     * isread is already part of this definition, so a table created here needs no upgrade step.
     */
    public static final String createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DATABASE_TABLE_SHARE_AT).append(" ( ");
        sb.append(_ID).append(" INTEGER PRIMARY KEY").append(" autoincrement, ");
        sb.append(SHARE_ID).append(" INT , ");
        sb.append(ADD_TIME).append(" INTEGER ");
        sb.append(", ").append(ISREAD).append(" INTEGER ");
        sb.append(", ").append(COMMENT_ID).append(" INT ");
        sb.append(", ").append(SHARE_PIC_ID).append(" INTEGER ");
        sb.append(", ").append(CONTENT).append(" TEXT ");
        sb.append(", ").append(SHARE_PIC_URL).append(" TEXT");
        sb.append(", ").append(AUTHOR_USER_ID).append(" TEXT");
        sb.append(", ").append(AUTHOR_USER_NAME).append(" TEXT");
        sb.append(", ").append(AUTHOR_USER_AVATAR_ID).append(" INTEGER");
        sb.append(", ").append(AUTHOR_USER_AVATAR_URL).append(" INT");
        sb.append(")");
        BFLOG.e(TAG,sb.toString());
        return sb.toString();
    } 
    
    public static final String getTableName() {
        return DATABASE_TABLE_SHARE_AT;
    }

	
}
