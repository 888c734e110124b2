/*
 * Defines the column names and builds the SQL text for a table of friend store records.
 * createTable returns the full CREATE TABLE IF NOT EXISTS statement. updateTable returns the ALTER
 * TABLE statements that bring an older schema up to date, and getTableName exposes the table name.
 * Callers and the generated statements share these constants, so a renamed column changes both at
 * once.
 */
package com.vellania.database.friend;

import com.vellania.util.BFLOG;

public final class FriendStoreInfoTable
{
    /** database fields */
    public static final String _ID        = "_id";

    public static final String AVATAR_ID  = "avatar_id";
    public static final String AVATAR_URL = "avatar_url";
    public static final String STOREID    = "store_id";
    public static final String PUBLICFRIEND = "public_friend";
    public static final String NAME       = "name";
    public static final String PUSHTIME       = "pushtime";

    public static final String REMARK_NAME = "remark_name";
    public static final String CONTACT_NAME = "contact_name";
    
    public static final String USER_ID        = "user_id";
    public static final String LOGO_URL =         "logo_url";


    public static final String STORENAME =         "storename";

    public static final String LOCATION =         "location";
    public static final String LOGO_ID =           "logo_id";
    public static final String ISNEW =           "isnew";
    public static final String ISZAN =           "iszan";
    /** database table name */
    public static final String DATABASE_TABLE_FRIENDS = "table_friend_store"; 
    
    private static final String TAG = "FriendStoreInfoTable";
   
    /**
     * Only aOldVersion chooses the result. For example, old version 21 gets six statements adding
     * isnew, iszan, logo_url, storename, location and logo_id, while old version 22 gets only the
     * last four of those.
     */
    public static final String[] updateTable(int aOldVersion,int aNewVersion )
    {
    	
    	// The lower bound must be tested first, because a version below 22 also satisfies the
    	// below-23 test and would then miss the isnew and iszan columns.
    	if(aOldVersion<22)
    	{
    		return new String[] {
    				"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN isnew INT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN iszan INT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN logo_url TEXT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN storename TEXT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN location TEXT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN logo_id INT"};
    	}
    	else if(aOldVersion<23)
    	{
    		return new String[] { 
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN logo_url TEXT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN storename TEXT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN location TEXT",
					"ALTER TABLE "+DATABASE_TABLE_FRIENDS+" ADD COLUMN logo_id INT"};
    	}
       
        // A version of 23 or higher yields null rather than an empty array, so callers must treat
        // null as "no statements to run".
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
        
        // Every column that updateTable can add also appears here, so a freshly created table and
        // an upgraded one end up with the same columns. IF NOT EXISTS lets the statement run again
        // on an existing table without failing.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DATABASE_TABLE_FRIENDS)
          .append(" ( ").append(_ID).append(" INTEGER PRIMARY KEY autoincrement, ")
          .append(USER_ID).append(" TEXT , ")
          .append(LOGO_URL).append(" TEXT, ")
          .append(STORENAME).append(" TEXT , ")
          .append(LOCATION).append(" TEXT, ")
          .append(AVATAR_ID).append(" INT , ")
          .append(LOGO_ID).append(" INT , ")
          .append(ISNEW).append(" INT , ")
          .append(ISZAN).append(" INT , ")
          .append(AVATAR_URL).append(" TEXT ,")
          .append(STOREID).append(" INTEGER , ")
          .append(NAME).append(" TEXT ,")
          .append(PUBLICFRIEND).append(" TEXT ,")
          .append(PUSHTIME).append(" INTEGER,")
          .append(REMARK_NAME).append(" TEXT,")
          .append(CONTACT_NAME).append(" TEXT)");
        
        // The finished statement is passed to BFLOG under this class's tag before it is returned.
        BFLOG.e(TAG, sb.toString());
        return sb.toString();
    }
    
    public static final String getTableName()
    {
        return DATABASE_TABLE_FRIENDS;
    }
    
    
}
