/*
 * Defines the column names and schema SQL for the table_share table. createTable produces the full
 * current definition for a fresh database. updateTable returns the ALTER TABLE statements that
 * bring an older table up to that definition, chosen by the version being upgraded from. Code that
 * reads or writes share rows refers to the columns through these constants.
 */
package com.vellania.database.share;

import com.vellania.util.BFLOG;

public final class ShareBaseTable {
    /**
     * Local row key assigned by autoincrement, distinct from share_id.
     */
    public static final String _ID = "_id";
    /**
     * Declared as a plain INT with no UNIQUE constraint, so the schema itself does not stop two
     * rows from having the same share_id.
     */
    public static final String SHARE_ID = "share_id";
    public static final String NAME = "name";
    public static final String PRICE = "price";
    public static final String ADDRESS = "address";
    public static final String AUTHOR_USER_NAME = "author_name";
    public static final String AUTHOR_USER_ID = "author_id";
    public static final String ADD_TIME = "addtime";
    public static final String SEND_PROGRESS = "send_progress";
    public static final String SENDFLAG = "send_flag";    
    public static final String CONTENT = "content";
    public static final String SHARE_PIC_ID = "pic_id";
    public static final String SHARE_PIC_URL = "pic_url";
    public static final String BELONG2USERID = "belong2userid";
    public static final String AUTHOR_USER_AVATAR_ID = "avatar_id";
    public static final String AUTHOR_USER_AVATAR_URL = "avatar_url";
    public static final String STORE_ID = "store_id";
    public static final String STORE_NAME = "store_name";   
    public static final String IS_ZAN = "is_zan";   
    public static final String SHARE_TYPE = "share_type";    
    public static final String TYPE = "type";
    public static final String VIDEO_ISPLAYED = "video_isplayed";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_ID = "video_id";
    public static final String ZANTOTAL = "zantotal";
    public static final String EXT = "ext";
    public static final String STOREBASE = "storebase";
    
    private static final String TAG = "ShareTable";
    private static final String DATABASE_TABLE_SHARE = "table_share";
    // statements adding the columns missing from the given schema version
    public static final String[] updateTable(int oldVersion,int newVersion) {
    	// Stays null when oldVersion is 37 or higher, because no branch matches; callers must
    	// treat null as nothing to run.
    	String[] sqls = null ;
    	// Branches are tested from the lowest threshold up and only the first match runs, so each
    	// branch must list every column added at or after its own threshold; for example,
    	// oldVersion 20 fails < 15, matches < 25 and gets seven statements, from type through
    	// video_isplayed.
    	if(oldVersion < 15) {
    		// Below version 15 the address column is also missing, which is why this branch has
    		// eight statements, one more than the next.
    		sqls = new String[8] ;
        	// Each statement adds one column to the existing table; SQLite gives existing rows
        	// null in a newly added column that has no default.
        	sqls[0] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(ADDRESS).append(" TEXT ").toString() ;
        	sqls[1] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(TYPE).append(" INT ").toString() ;
        	sqls[2] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(EXT).append(" TEXT ").toString() ;
        	sqls[3] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(STOREBASE).append(" TEXT ").toString() ;
        	sqls[4] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(ZANTOTAL).append(" INT ").toString() ;
        	sqls[5] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ID).append(" INT ").toString() ;
        	sqls[6] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_URL).append(" TEXT ").toString() ;
        	sqls[7] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ISPLAYED).append(" INT ").toString() ;
       	
    	} else if(oldVersion < 25) {
    		sqls = new String[7] ;
        	sqls[0] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(TYPE).append(" INT ").toString() ;
        	sqls[1] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(EXT).append(" TEXT ").toString() ;
        	sqls[2] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(STOREBASE).append(" TEXT ").toString() ;
        	sqls[3] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(ZANTOTAL).append(" INT ").toString() ;
        	sqls[4] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ID).append(" INT ").toString() ;
        	sqls[5] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_URL).append(" TEXT ").toString() ;
        	sqls[6] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ISPLAYED).append(" INT ").toString() ;
       	
    	} else if(oldVersion < 26) {
    		sqls = new String[4] ;
        	sqls[0] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(ZANTOTAL).append(" INT ").toString() ;
        	sqls[1] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ID).append(" INT ").toString() ;
        	sqls[2] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_URL).append(" TEXT ").toString() ;
        	sqls[3] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ISPLAYED).append(" INT ").toString() ;
       	
    	} else if(oldVersion < 28) {
    		sqls = new String[3] ;
        	sqls[0] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ID).append(" INT ").toString() ;
        	sqls[1] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_URL).append(" TEXT ").toString() ;
        	sqls[2] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ISPLAYED).append(" INT ").toString() ;
	
    	} else if(oldVersion < 37) {
    		sqls = new String[1] ;
        	sqls[0] = new StringBuilder("ALTER TABLE ").append(ShareBaseTable.getTableName()).append(" ADD COLUMN ").append(VIDEO_ISPLAYED).append(" INT ").toString() ;
	
    	}
    	return sqls ;
    }
    /**
     * Lists every column that updateTable can add, so a table created here needs no upgrade; a
     * column added to this method must also be added to updateTable for databases that are
     * upgraded.
     */
    public static final String createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DATABASE_TABLE_SHARE).append(" ( ");
        sb.append(_ID).append(" INTEGER PRIMARY KEY").append(" autoincrement, ");
        sb.append(SHARE_ID).append(" INT, ");
        sb.append(IS_ZAN).append(" INT ");
        sb.append(", ").append(SHARE_TYPE).append(" INT  ");
        sb.append(", ").append(STORE_ID).append(" INT  ");
        sb.append(",  ").append(STORE_NAME).append(" TEXT");
        sb.append(", ").append(NAME).append(" TEXT");
        sb.append(", ").append(PRICE).append(" TEXT");
        sb.append(", ").append(SHARE_PIC_ID).append(" INT");
        sb.append(", ").append(SHARE_PIC_URL).append(" TEXT");
        sb.append(", ").append(BELONG2USERID).append(" TEXT");
        sb.append(", ").append(CONTENT).append(" TEXT");
        sb.append(", ").append(ADD_TIME).append(" INT");
        sb.append(", ").append(AUTHOR_USER_ID).append(" TEXT");
        sb.append(", ").append(TYPE).append(" INT");
        sb.append(", ").append(VIDEO_ISPLAYED).append(" INT");
        sb.append(", ").append(VIDEO_URL).append(" TEXT");
        sb.append(", ").append(VIDEO_ID).append(" INT");
        sb.append(", ").append(ZANTOTAL).append(" INT");
        sb.append(", ").append(EXT).append(" TEXT");
        sb.append(", ").append(STOREBASE).append(" TEXT");
        sb.append(", ").append(AUTHOR_USER_NAME).append(" TEXT");
        // The avatar id is declared TEXT here, unlike the INTEGER used for the same column name in
        // table_share_at; SQLite type affinity still lets it hold numbers.
        sb.append(", ").append(AUTHOR_USER_AVATAR_ID).append(" TEXT");
        sb.append(", ").append(AUTHOR_USER_AVATAR_URL).append(" TEXT");
        // send_flag and send_progress are not among the columns that updateTable adds.
        sb.append(", ").append(SENDFLAG).append(" INT");
        sb.append(",").append(SEND_PROGRESS).append(" INT ");
        sb.append(",").append(ADDRESS).append(" TEXT");
        sb.append(")");
        // The statement is logged through BFLOG.e on every call, then built again by toString for
        // the return value.
        BFLOG.e(TAG,sb.toString());
        return sb.toString();
    } 
    
    /**
     * Returns the same private name that createTable uses, so the ALTER statements from
     * updateTable target the table this class creates.
     */
    public static final String getTableName() {
        return DATABASE_TABLE_SHARE;
    }

	
}
