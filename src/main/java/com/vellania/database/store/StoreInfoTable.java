/*
 * Defines the schema of the local store table. It holds the column-name constants other code uses
 * to read and write the table, the CREATE statement for a fresh database, and the ALTER statements
 * that bring a table from an older database version up to date. The SQL strings spell table and
 * column names out literally rather than using the constants, so a renamed column has to be
 * changed in both places.
 */
package com.vellania.database.store;

import com.vellania.util.BFLOG;

public final class StoreInfoTable {

	
	private static final String TAG = "ShareTable";
	/**
	 * Returned by getTableName; the same name is written into every SQL string below.
	 */
	private static final String DATABASE_TABLE_STORE = "table_store";
	public static final String _ID = "_id";
	
	public static final String STORE_ID = "store_id";
	public static final String LOCATION = "location";
	public static final String NAME = "name";
	public static final String NAME_PINYIN = "name_pinyin";
	public static final String STARCOUNT = "star_count";
	public static final String STAR = "star";
	public static final String SELFSTAR = "selfstar";
	public static final String STORENUM = "store_num";
	public static final String ADDTIME = "addtime";
	public static final String CONSUME = "consume";
	public static final String SPECIALS = "specials";
	public static final String SHARETOTAL = "sharetotal";
	/**
	 * The stored column names for this constant and FAVUSERTOTAL are userhead and usertotal, which
	 * differ from the constant names.
	 */
	public static final String FAVUSERAVATARS = "userhead";
	public static final String CREATOR = "creator";
	public static final String SELFSTARCONTENT = "selfstarcontent";
	public static final String FAVUSERTOTAL = "usertotal";
	
	public static final String LOGO_PIC_ID = "pic_id";
	public static final String LOGO_PIC_URL = "pic_url";
	public static final String DEFAULT_PHONE = "default_phone";
	public static final String MORE_PHONE = "more_phone";
	public static final String IS_ADD = "is_add";
	public static final String IS_STAY = "is_stay";
	public static final String IS_TUAN = "is_tuan";
	public static final String BELONG_TO_USERID = "belong_to_userid";
	
	/**
	 * Returns the statement list of the first branch whose bound is greater than oldVer, so the
	 * branches must stay in order from the lowest bound to the highest. Later branches add fewer
	 * columns. For example, oldVer 35 falls into the under-38 branch and gets 8 ALTERs, while
	 * oldVer 39 gets 7, without addtime.
	 */
	public static final String[] updateTable(int oldVer, int newVer) {
		String[] ret = null;
		
		// Below 14 the table is rebuilt. is_add is added, the table is renamed to TBAcctOld and
		// recreated with eleven columns, nine columns are copied back, and the old table is
		// dropped. Copied rows get is_add NULL, because is_add is not in the INSERT column list.
		// The fourteen ALTERs that follow give the table the same 25 columns that createTable
		// declares.
		if(oldVer < 14) {
			// rebuild the table through TBAcctOld, then add the later columns
			ret = new String[]{
					"ALTER TABLE table_store ADD COLUMN is_add INT ",
					"ALTER TABLE  table_store RENAME TO TBAcctOld",
					"CREATE TABLE IF NOT EXISTS table_store ( _id INTEGER PRIMARY KEY autoincrement, store_id INT , location TEXT, name TEXT, name_pinyin TEXT  ,  pic_id INT, is_add INT, pic_url TEXT, belong_to_userid TEXT, more_phone TEXT, default_phone TEXT )",
					"INSERT INTO table_store(store_id,location,name,name_pinyin,pic_id,pic_url,belong_to_userid,default_phone,more_phone) SELECT store_id,location,name,name_pinyin,pic_id,pic_url,belong_to_userid,default_phone,more_phone FROM TBAcctOld",
					"DROP TABLE TBAcctOld",
					
					"ALTER TABLE table_store ADD COLUMN is_stay INT ",
					"ALTER TABLE table_store ADD COLUMN is_tuan INT ",
					"ALTER TABLE table_store ADD COLUMN star INT ",
					"ALTER TABLE table_store ADD COLUMN star_count INT ",
					"ALTER TABLE table_store ADD COLUMN selfstar INT ",
					"ALTER TABLE table_store ADD COLUMN store_num INT ",
					"ALTER TABLE table_store ADD COLUMN addtime INT ",
					"ALTER TABLE table_store ADD COLUMN specials TEXT ",
					"ALTER TABLE table_store ADD COLUMN usertotal INT ",
					"ALTER TABLE table_store ADD COLUMN userhead TEXT ",
					"ALTER TABLE table_store ADD COLUMN creator TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstarcontent TEXT ",
					"ALTER TABLE table_store ADD COLUMN consume TEXT ",
					"ALTER TABLE table_store ADD COLUMN sharetotal INT "
			};
		}
		else if(oldVer < 23){
			// oldVer 14 to 22 gets the same fourteen columns as the end of the first branch,
			// without the rebuild and without is_add.
			ret = new String[]{
					"ALTER TABLE table_store ADD COLUMN sharetotal INT ",
					"ALTER TABLE table_store ADD COLUMN consume TEXT ",
					"ALTER TABLE table_store ADD COLUMN specials TEXT ",
					"ALTER TABLE table_store ADD COLUMN usertotal INT ",
					"ALTER TABLE table_store ADD COLUMN userhead TEXT ",
					"ALTER TABLE table_store ADD COLUMN creator TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstarcontent TEXT ",
					"ALTER TABLE table_store ADD COLUMN is_stay INT ",
					"ALTER TABLE table_store ADD COLUMN is_tuan INT ",
					"ALTER TABLE table_store ADD COLUMN star INT ",
					"ALTER TABLE table_store ADD COLUMN star_count INT ",
					"ALTER TABLE table_store ADD COLUMN selfstar INT ",
					"ALTER TABLE table_store ADD COLUMN store_num INT ",
					"ALTER TABLE table_store ADD COLUMN addtime INT "
			};
		}
		else if(oldVer < 24){
			// Only oldVer 23 reaches this branch; it leaves out is_stay, is_tuan and star, which
			// leaves eleven columns.
			ret = new String[]{
					"ALTER TABLE table_store ADD COLUMN sharetotal INT ",
					"ALTER TABLE table_store ADD COLUMN consume TEXT ",
					"ALTER TABLE table_store ADD COLUMN specials TEXT ",
					"ALTER TABLE table_store ADD COLUMN usertotal INT ",
					"ALTER TABLE table_store ADD COLUMN userhead TEXT ",
					"ALTER TABLE table_store ADD COLUMN creator TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstarcontent TEXT ",
					"ALTER TABLE table_store ADD COLUMN star_count INT ",
					"ALTER TABLE table_store ADD COLUMN selfstar INT ",
					"ALTER TABLE table_store ADD COLUMN store_num INT ",
					"ALTER TABLE table_store ADD COLUMN addtime INT "
			};
		} 
		else if(oldVer < 30){
			// oldVer 24 to 29 gets ten columns; star_count is dropped from the previous list.
			ret = new String[]{
					"ALTER TABLE table_store ADD COLUMN sharetotal INT ",
					"ALTER TABLE table_store ADD COLUMN consume TEXT ",
					"ALTER TABLE table_store ADD COLUMN specials TEXT ",
					"ALTER TABLE table_store ADD COLUMN usertotal INT ",
					"ALTER TABLE table_store ADD COLUMN userhead TEXT ",
					"ALTER TABLE table_store ADD COLUMN creator TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstarcontent TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstar INT ",
					"ALTER TABLE table_store ADD COLUMN store_num INT ",
					"ALTER TABLE table_store ADD COLUMN addtime INT "
			};
		}
		else if(oldVer < 38){
			// oldVer 30 to 37 gets eight columns; selfstar and store_num are dropped.
			ret = new String[]{
					"ALTER TABLE table_store ADD COLUMN sharetotal INT ",
					"ALTER TABLE table_store ADD COLUMN consume TEXT ",
					"ALTER TABLE table_store ADD COLUMN specials TEXT ",
					"ALTER TABLE table_store ADD COLUMN usertotal INT ",
					"ALTER TABLE table_store ADD COLUMN userhead TEXT ",
					"ALTER TABLE table_store ADD COLUMN creator TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstarcontent TEXT ",
					"ALTER TABLE table_store ADD COLUMN addtime INT "
			};
		}
		else if(oldVer < 40) {
			// oldVer 38 and 39 get only the seven columns from sharetotal to selfstarcontent,
			// without addtime.
			ret = new String[]{
					"ALTER TABLE table_store ADD COLUMN sharetotal INT ",
					"ALTER TABLE table_store ADD COLUMN consume TEXT ",
					"ALTER TABLE table_store ADD COLUMN specials TEXT ",
					"ALTER TABLE table_store ADD COLUMN usertotal INT ",
					"ALTER TABLE table_store ADD COLUMN userhead TEXT ",
					"ALTER TABLE table_store ADD COLUMN creator TEXT ",
					"ALTER TABLE table_store ADD COLUMN selfstarcontent TEXT "
			};
		}
	    // Null when oldVer is 40 or more, so the caller gets no statements for this table in that
	    // case.
	    return ret;
	}
	
	public static final String createTable() {
		// Declares all 25 columns in one statement. IF NOT EXISTS makes it do nothing when the
		// table already exists, so it never reshapes an older table; updateTable does that.
		String ret = "CREATE TABLE IF NOT EXISTS table_store ( _id INTEGER PRIMARY KEY autoincrement, store_id INT, location TEXT, name TEXT, name_pinyin TEXT, pic_id INT, is_add INT, is_stay INT, is_tuan INT, star_count INT, star INT, selfstar INT, addtime INT, store_num INT, pic_url TEXT, belong_to_userid TEXT, sharetotal INT, consume TEXT, specials TEXT, usertotal INT, userhead TEXT, creator TEXT, selfstarcontent TEXT, default_phone TEXT, more_phone TEXT)";
		BFLOG.e(TAG, ret);
		return ret;
	}
	
	public static final String getTableName() {
		return DATABASE_TABLE_STORE;
	}
}
