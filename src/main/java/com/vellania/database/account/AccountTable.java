/*
 * Defines the account table's name and column names, the CREATE TABLE statement and the ALTER
 * TABLE statements that upgrade older schemas. AccountInfoStorage reads and writes only through
 * these constants, so renaming a constant's value renames the column both in the schema and in
 * every query. createTable logs the statement it returns. updateTable picks one list of ADD COLUMN
 * statements based on the old schema version and returns it without running it.
 */
package com.vellania.database.account;

import com.vellania.util.BFLOG;

public final class AccountTable {
	/**
	 * Log tag used when createTable prints its statement.
	 */
	private static final String TAG = "AccountTable";
    /**
     * Row key, assigned on each insert by autoincrement; AccountInfoStorage never reads or writes
     * it.
     */
    public static final String _ID = "_id";
	// account info table's various columns
    public static final String AVATARID = "pic_id";
    public static final String AVATARURL = "pic_url";

    public static final String SEX = "sex";
    public static final String BIRTHDAY = "birthday";
    public static final String NEEDVERIFY = "friend_verify";
    public static final String CONTACTNUM = "contactnum";
    public static final String USERID = "user_id";
    public static final String USERNUMBER = "usernumber";
    public static final String ISDISTRUB = "isdistrub";
    public static final String NAME = "name";
    public static final String NAME_PINYIN = "name_pinyin";
    public static final String SIGNATURE = "signature";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPRIES = "expries";
    public static final String SHARE_ICON_ID = "shareiconid";
    public static final String SHARE_ICON_URL = "shareiconurl";
    public static final String SHARE_TOTAL = "sharetotal";
    public static final String SHARE_CONTENT = "sharecontent";
    public static final String LIST_ICON_ID = "listiconid";
    public static final String LIST_ICON_URL = "listiconurl";
    public static final String LIST_TOTAL = "listtotal";
    public static final String LIST_CONTENT = "listcontent";
    
    /**
     * Kept private; other classes get the name through getTableName.
     */
    private static final String DATABASE_TABLE_ACCOUNT = "table_account";

    /**
     * Builds CREATE TABLE IF NOT EXISTS with every column constant. On a database that already has
     * the table, the statement leaves it untouched and adds no missing columns; those come only
     * from updateTable. Integer-like fields use INT and the rest TEXT.
     */
    public static final String createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ACCOUNT
                + " ( " + _ID
                + " INTEGER PRIMARY KEY autoincrement, " + USERID
                + " TEXT " + " , " + SIGNATURE + " TEXT, " + NAME + " TEXT, "
                + NAME_PINYIN + " TEXT, " + AVATARID + " INT, " + AVATARURL
                + " TEXT, " + SHARE_CONTENT
                + " TEXT, " + SHARE_ICON_URL
                + " TEXT, " + SHARE_ICON_ID
                + " INT, " + LIST_TOTAL
                + " INT, " + LIST_CONTENT
                + " TEXT, " + LIST_ICON_URL
                + " TEXT, " + LIST_ICON_ID
                + " INT, " + SEX + " INT, " + BIRTHDAY + " INT, " + NEEDVERIFY
                + " INT, " + CONTACTNUM + " INT, " + ACCESS_TOKEN + " TEXT, "
                + ISDISTRUB + " INT, " + USERNUMBER + " TEXT, " + SHARE_TOTAL + " INT, " + EXPRIES
                + " INT)";
        // The statement is logged at error level through BFLOG before it is returned.
        BFLOG.e(TAG, sql);
        return sql;
    }

    public static final String getTableName() {
        return DATABASE_TABLE_ACCOUNT;
    }

    /**
     * Chooses exactly one branch by aOldVersion: below 11 gives 12 statements, 11 to 23 gives 11,
     * 24 to 28 gives 10, 29 to 37 gives 8, and 38 or more gives null, which the caller must
     * handle. Because the branches are exclusive, an old version of 20 gets only the 11-statement
     * list and none of the others. Each later list is a subset of the one before it.
     */
    public static final String[] updateTable(int aOldVersion, int aNewVersion) {
        String[] UPDATE_TABLE = null;
        if (aOldVersion < 11) {
            UPDATE_TABLE = new String[12];

            // Add list icon url
            UPDATE_TABLE[0] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + LIST_ICON_URL + " TEXT ";
            // Add list icon id
            UPDATE_TABLE[1] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + LIST_ICON_ID + " INT ";
            // Add user number
            UPDATE_TABLE[2] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + USERNUMBER + " TEXT ";
            // Add Share total
            UPDATE_TABLE[3] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + SHARE_TOTAL + " INT ";

            // Add Contact Num
            UPDATE_TABLE[4] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + CONTACTNUM + " INT ";

            // Add Signature
            UPDATE_TABLE[5] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + SIGNATURE + " TEXT ";

            // Add isdisturb
            UPDATE_TABLE[6] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + ISDISTRUB + " INT ";

            // Add share content
            UPDATE_TABLE[7] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + SHARE_CONTENT + " TEXT ";
            // Add share icon url
            UPDATE_TABLE[8] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + SHARE_ICON_URL + " TEXT ";
            // Add share icon id
            UPDATE_TABLE[9] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                    + " ADD COLUMN " + SHARE_ICON_ID + " INT ";

            // Add list total
            UPDATE_TABLE[10] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
            		+ " ADD COLUMN " + LIST_TOTAL + " INT ";
            // Add list content
            UPDATE_TABLE[11] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
            		+ " ADD COLUMN " + LIST_CONTENT + " TEXT ";

        }else if(aOldVersion < 24){
        	
        	 // The list for versions below 11 without the CONTACTNUM column; some statements are
        	 // in a different order.
        	 UPDATE_TABLE = new String[11];

             // Add list icon url
             UPDATE_TABLE[0] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + LIST_ICON_URL + " TEXT ";
             // Add list icon id
             UPDATE_TABLE[1] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + LIST_ICON_ID + " INT ";
             // Add Share total
             UPDATE_TABLE[2] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + SHARE_TOTAL + " INT ";

             // Add isdisturb
             UPDATE_TABLE[3] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + ISDISTRUB + " INT ";

             // Add user number
             UPDATE_TABLE[4] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + USERNUMBER + " TEXT ";
             // Add Signature
             UPDATE_TABLE[5] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + SIGNATURE + " TEXT ";

             // Add share content
             UPDATE_TABLE[6] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + SHARE_CONTENT + " TEXT ";
             // Add share icon url
             UPDATE_TABLE[7] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + SHARE_ICON_URL + " TEXT ";
             // Add share icon id
             UPDATE_TABLE[8] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
                     + " ADD COLUMN " + SHARE_ICON_ID + " INT ";

             // Add list total
             UPDATE_TABLE[9] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
             		+ " ADD COLUMN " + LIST_TOTAL + " INT ";
             // Add list content
             UPDATE_TABLE[10] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
             		+ " ADD COLUMN " + LIST_CONTENT + " TEXT ";
        }else if(aOldVersion < 29){
        	
			// The previous list without SHARE_TOTAL, reordered so that LIST_CONTENT comes first.
			UPDATE_TABLE = new String[10];

			// Add list content
			UPDATE_TABLE[0] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_CONTENT + " TEXT ";
			
			// Add list icon url
			UPDATE_TABLE[1] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_ICON_URL + " TEXT ";
			// Add list icon id
			UPDATE_TABLE[2] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_ICON_ID + " INT ";

			// Add isdisturb
			UPDATE_TABLE[3] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + ISDISTRUB + " INT ";

			// Add user number
			UPDATE_TABLE[4] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + USERNUMBER + " TEXT ";
			// Add Signature
			UPDATE_TABLE[5] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SIGNATURE + " TEXT ";

			// Add share content
			UPDATE_TABLE[6] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SHARE_CONTENT + " TEXT ";
			// Add share icon url
			UPDATE_TABLE[7] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SHARE_ICON_URL + " TEXT ";
			// Add share icon id
			UPDATE_TABLE[8] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SHARE_ICON_ID + " INT ";

			// Add list total
			UPDATE_TABLE[9] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_TOTAL + " INT ";

		}else if(aOldVersion < 38){
			
			// The previous list without ISDISTRUB and USERNUMBER, leaving eight statements for the
			// share, list and signature columns.
			UPDATE_TABLE = new String[8];

			// Add share content
			UPDATE_TABLE[0] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SHARE_CONTENT + " TEXT ";
			
			// Add share icon url
			UPDATE_TABLE[1] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SHARE_ICON_URL + " TEXT ";

			// Add share icon id
			UPDATE_TABLE[2] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SHARE_ICON_ID + " INT ";
			
			// Add list total
			UPDATE_TABLE[3] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_TOTAL + " INT ";

			// Add list content
			UPDATE_TABLE[4] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_CONTENT + " TEXT ";
			
			// Add list icon id
			UPDATE_TABLE[5] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_ICON_ID + " INT ";
			
			// Add Signature
			UPDATE_TABLE[6] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + SIGNATURE + " TEXT ";

			// Add list icon url
			UPDATE_TABLE[7] = "ALTER TABLE " + DATABASE_TABLE_ACCOUNT
					+ " ADD COLUMN " + LIST_ICON_URL + " TEXT ";
			
		}
        // Null when aOldVersion is 38 or more, since no branch assigns the array.
        return UPDATE_TABLE;
    }
}
