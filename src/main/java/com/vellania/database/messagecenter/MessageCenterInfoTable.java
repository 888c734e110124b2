/*
 * Holds the message-center table's name, its column names, and the SQL that creates the table and
 * rebuilds it on upgrade. USERPICID and USERPICURL map to columns named store_pic_id and
 * store_pic_url.
 */
package com.vellania.database.messagecenter;

import com.vellania.util.BFLOG;

public final class MessageCenterInfoTable
{
	private static final String TAG = "CityTable";
	
	public static final String _ID = "_id";
	
	public final static String USERID = "user_id";
	public final static String USERNAME = "user_name";
	public final static String STOREID = "store_id";
	public final static String STORENAME = "store_name";
	public final static String CONTENT = "content";
	public final static String USERPICID = "store_pic_id";
	public final static String USERPICURL = "store_pic_url";
	public final static String ISREAD = "isread";
	public final static String TIME = "time";
	
    private static final String DATABASE_TABLE = "table_message_center";
    /**
     * Returns a drop and a create statement when oldVersion is below 21, which throws away all
     * stored messages. It returns null otherwise, meaning there is nothing to run.
     */
    public static final String[] updateTable(int oldVersion, int newVersion)
	{
    	String ret[] = null;
    	//如果老版本铁定要小于该值才能更新
    	if (oldVersion < 21)
    	{
    		ret = 	new String[] {
									"DROP TABLE IF EXISTS " + DATABASE_TABLE,
									createTable()};
    	}
    	
    	return ret;
	}

	public static final String createTable()
	{
		// IF NOT EXISTS leaves an existing table and its rows untouched.
		String ret = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( "
		+ _ID + " INTEGER PRIMARY KEY autoincrement, " 
		+ USERID + " TEXT " + " , "//用户ID
		+ USERNAME + " TEXT " + " ,  "//用户名字
		+ STOREID + " TEXT " + " , "//商户ID
		+ STORENAME + " TEXT " + " ,  "//商户名字
		+ CONTENT + " TEXT " + " ,  "//消息内容
		+ USERPICID + " INT" + ",  "//也可能是商户头像ID
		+ USERPICURL + " TEXT" + ",  "//也可能是商户头像URL
		+ ISREAD + " INT" + ","//是否已经读
		+ TIME + " LONG"//消息发送时间
		+ ")";
		// Logs the whole statement at error level on every call.
		BFLOG.e(TAG, "createTable=>" + ret);
		return ret;
	}
	
	public final static String  getTableName()
	{
		return DATABASE_TABLE;
	}
}
