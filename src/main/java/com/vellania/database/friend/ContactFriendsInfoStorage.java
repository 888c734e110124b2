/*
 * Caches phone-book contacts and their friend status in one SQLite table through the shared
 * FoodSQLiteDB, and rebuilds ContactFriend objects from its rows. Writes go through
 * setContactFriendInfo, which updates the row matching the contact ID and inserts only when
 * nothing matched; setContactFriendInfos runs many such writes inside one transaction. Reads
 * either return a raw cursor with aliased columns for name search, or parse full rows into
 * ContactFriend objects, where the user, avatar and share-total fields are filled only for types 1
 * and 2. The type column can also be changed by user ID alone.
 */
package com.vellania.database.friend;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.DBUtils;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.ContactFriend;
import com.vellania.model.Pic;
import com.vellania.model.UserBase;

/**
 * 联系人友友信息缓存类
 * */
public class ContactFriendsInfoStorage {
	
	//表示为非友友，为邀请友友使用
    public static final int FRIEND_CONTACT_TYPE_INVITE = 0;
    //表示已经在友友表中，可进行添加操作
    public static final int FRIEND_CONTACT_TYPE_ADD = 1;
    //表示已经被添加好友操作
    public static final int FRIEND_CONTACT_TYPE_HAVE_ADD = 2;
    //单例对象
    private static ContactFriendsInfoStorage mInstance = null;
    //数据库操作类
    private FoodSQLiteDB mSqliteDB = null;

	/**
	 * Binds to the database instance returned by FoodSQLiteDB.getInstance, which all reads and
	 * writes below go through.
	 */
	public ContactFriendsInfoStorage(){
		mSqliteDB = FoodSQLiteDB.getInstance();
	}
	
    /**
     * Creates the instance lazily on the first call and returns that same object afterwards; the
     * constructor is public, so other instances can still be made directly.
     */
    public static ContactFriendsInfoStorage getInstance(){
        if(ContactFriendsInfoStorage.mInstance == null)
            ContactFriendsInfoStorage.mInstance = new ContactFriendsInfoStorage();

        return ContactFriendsInfoStorage.mInstance;
    }
    
    /**
     * Matches rows by user ID rather than contact ID, so every contact row carrying that user ID
     * gets the new type; when nothing matches, nothing is written or inserted. The value is
     * escaped before being spliced into the quoted WHERE text.
     */
    public void updateContactFriendType(String aUserID, int aType){
    	String where = ContactFriendsTable.USER_ID + "="+"'"+DBUtils.sqlEscapeString(String.valueOf(aUserID))+"'"; 
    	ContentValues updatevalues = new ContentValues();
    	updatevalues.put(ContactFriendsTable.TYPE, aType);
    	mSqliteDB.update(ContactFriendsTable.getTableName(), updatevalues, where, null);
    }
    
    /**
     * Returns an open cursor that the caller must close, with columns _id, pic_id, pic_url, name
     * and id, where id carries the contact ID. An empty search string selects every row; otherwise
     * a row matches when the user name or its pinyin contains the text anywhere, so a search for
     * li finds a pinyin of lisi.
     */
    public Cursor searchData(String aSearchName){
    	Cursor cursor = null;
    	String sql = null;
    	 if ("".equals(aSearchName) || aSearchName.length() == 0) {
    		 sql = "select "+ContactFriendsTable._ID+" ," + ContactFriendsTable.USER_AVATAR_ID + " as pic_id," + ContactFriendsTable.USER_AVATAR_URL + " as pic_url, "+ContactFriendsTable.USER_NAME+" as name , "+
    		    ContactFriendsTable.CONTACT_ID + " as id from "+ContactFriendsTable.getTableName();
		 }
		 else {
			 sql = "select "+ContactFriendsTable._ID+" ," + ContactFriendsTable.USER_AVATAR_ID + " as pic_id," + ContactFriendsTable.USER_AVATAR_URL + " as pic_url, "+ContactFriendsTable.USER_NAME+" as name , "+
				   ContactFriendsTable.CONTACT_ID + " as id from "+ContactFriendsTable.getTableName()+" where "+ContactFriendsTable.USER_NAME+" LIKE '%"+DBUtils.sqlEscapeString(aSearchName)+"%'"+" or "+ContactFriendsTable.USER_NAME_PINYIN+" LIKE '%"+
				   DBUtils.sqlEscapeString(aSearchName)+"%' ";
		 }
    	 
	 	cursor = mSqliteDB.execSql(sql, null);
    	return cursor;
    }
    
    /**
     * 增加或者更新通讯录联系人
     * @param aContactFriend
     */
    public void setContactFriendInfo(ContactFriend aContactFriend) {
        // A null contact is ignored and nothing is written.
        if(aContactFriend != null){
            ContentValues localContentValues = new ContentValues();
            localContentValues.put(ContactFriendsTable.TYPE, aContactFriend.getType());
            // User ID, share total, contact name and avatar are put only for types 1 and 2, and
            // getBase must be non-null then; for type 0 these columns are left out of the values,
            // so an update keeps whatever an earlier write stored in them.
            if(aContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD 
            		|| aContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_ADD){
            	 localContentValues.put(ContactFriendsTable.USER_ID, aContactFriend.getBase().getUser_id());
            	 localContentValues.put(ContactFriendsTable.STORE_TOTAL, aContactFriend.getStoretotal());
            	 localContentValues.put(ContactFriendsTable.USER_CONTACT_NAME, aContactFriend.getBase().getName());
            	 // Without a head picture the two avatar columns are omitted, so on update they
            	 // keep their previous values.
            	 if(aContactFriend.getBase().getHead() != null){
            		 localContentValues.put(ContactFriendsTable.USER_AVATAR_ID, aContactFriend.getBase().getHead().getPic_id());
                 	 localContentValues.put(ContactFriendsTable.USER_AVATAR_URL, aContactFriend.getBase().getHead().getPic_url());
            	 }
            }
            localContentValues.put(ContactFriendsTable.USER_NAME, aContactFriend.getName());
            localContentValues.put(ContactFriendsTable.USER_NAME_PINYIN, aContactFriend.getPinyin());
            localContentValues.put(ContactFriendsTable.PHONENUMBER, aContactFriend.getPhone());
            
            // The row is located by contact ID. For example, a contact written first as type 0 and
            // then as type 1 is inserted on the first call and updated in place on the second,
            // gaining its user fields.
            String where = ContactFriendsTable.CONTACT_ID + "="+"'"+DBUtils.sqlEscapeString(String.valueOf(aContactFriend.getId()))+"'";
            int rowscount = mSqliteDB.update(ContactFriendsTable.getTableName(), localContentValues, where, null);
            // An update that touched no row counts as a new contact; the contact ID is added to
            // the same values only now, because on update it is already the match key.
            if(rowscount <= 0){
            	localContentValues.put(ContactFriendsTable.CONTACT_ID, aContactFriend.getId());
            	mSqliteDB.insert(ContactFriendsTable.getTableName(), null, localContentValues);
            }
        }
    }

    /**
     * 添加联系人列表
     * @param aContactFriend
     */
    public void setContactFriendInfos(ContactFriend[] aContactFriend){
        // A null or empty array returns before any transaction is opened.
        if((aContactFriend == null) || (aContactFriend.length <= 0))
            return;

        // All rows are written in one transaction; commitTransaction is reached only if every
        // write finished without an exception, while endTransaction runs in every case through
        // finally. Null elements inside the array are skipped by setContactFriendInfo.
        mSqliteDB.beginTransaction();
        try {
        for(ContactFriend tContactFriend : aContactFriend)
            setContactFriendInfo(tContactFriend);
        
        mSqliteDB.commitTransaction();
        } finally {
            mSqliteDB.endTransaction();
        }
    }
    
    /**
     * @desc 游标转换成实体
     * @param aCursor
     * @return
     */
    private ContactFriend parseContactFriend(Cursor aCursor){
    	// Columns are looked up by table column name, so the cursor must carry all table columns
    	// as select * gives them; the aliased cursor from searchData does not fit this parser.
    	int index_type = aCursor.getColumnIndex(ContactFriendsTable.TYPE);
    	int index_user_id = aCursor.getColumnIndex(ContactFriendsTable.USER_ID);
    	int index_user_name = aCursor.getColumnIndex(ContactFriendsTable.USER_NAME);
    	int index_user_name_pinyin = aCursor.getColumnIndex(ContactFriendsTable.USER_NAME_PINYIN);
    	int index_store_total = aCursor.getColumnIndex(ContactFriendsTable.STORE_TOTAL);
    	int index_user_contact_name = aCursor.getColumnIndex(ContactFriendsTable.USER_CONTACT_NAME);
    	int index_phonenumber = aCursor.getColumnIndex(ContactFriendsTable.PHONENUMBER);
    	int index_avatar_id = aCursor.getColumnIndex(ContactFriendsTable.USER_AVATAR_ID);
    	int index_avatar_url = aCursor.getColumnIndex(ContactFriendsTable.USER_AVATAR_URL);
    	
    	// A null type reads as 0, the invite type.
    	int type = 0;
    	if(aCursor.isNull(index_type)){
    		type = 0;
    	}
    	else {
    		type = aCursor.getInt(index_type);
    	}
    	
    	String userid = null;
    	if(aCursor.isNull(index_user_id)){
    		userid = null;
    	}
    	else {
    		userid = aCursor.getString(index_user_id);
    	}
    	
    	String user_name = null;
    	if(aCursor.isNull(index_user_name)){
    		user_name = null;
    	}
    	else {
    		user_name = aCursor.getString(index_user_name);
    	}
    	
    	String user_name_pinyin = null;
    	if(aCursor.isNull(index_user_name_pinyin)){
    		user_name_pinyin = null;
    	}
    	else {
    		user_name_pinyin = aCursor.getString(index_user_name_pinyin);
    	}
    	
    	// Null counts and null avatar IDs read as 0, while null text columns stay null.
    	int store_total = 0;
    	if(aCursor.isNull(index_store_total)){
    		store_total = 0;
    	}
    	else {
    		store_total = aCursor.getInt(index_store_total);
    	}
    	
    	String user_contact_name = null;
    	if(aCursor.isNull(index_user_contact_name)){
    		user_contact_name = null;
    	}
    	else {
    		user_contact_name = aCursor.getString(index_user_contact_name);
    	}
    	
    	String phonenumber = null;
    	if(aCursor.isNull(index_phonenumber)){
    		phonenumber = null;
    	}
    	else {
    		phonenumber = aCursor.getString(index_phonenumber);
    	}
    	
    	int avatar_id = 0;
    	if(aCursor.isNull(index_avatar_id)){
    		avatar_id = 0;
    	}
    	else {
    		avatar_id = aCursor.getInt(index_avatar_id);
    	}
    	
    	
    	String avatarUrl = null;
    	if(aCursor.isNull(index_avatar_url)){
    		avatarUrl = null;
    	}
    	else {
    		avatarUrl = aCursor.getString(index_avatar_url);
    	}
    	
    	// The UserBase with its head Pic and the share total are set only for types 1 and 2,
    	// matching the fields setContactFriendInfo stores for those types; for type 0 this method
    	// sets no base.
    	ContactFriend ret = new ContactFriend();
    	if(type == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD
    			|| type == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_ADD){
    		Pic head = new Pic();
        	// A row with no stored avatar still yields a Pic with ID 0 and a null URL.
        	head.setPic_id(avatar_id);
        	head.setPic_url(avatarUrl);
        	
        	UserBase base = new UserBase();
        	base.setUser_id(userid);
        	base.setName(user_contact_name);
        	base.setHead(head);
        	ret.setBase(base);
        	
        	ret.setStoretotal(store_total);
    	}
    	ret.setName(user_name);
    	ret.setType(type);
    	ret.setPinyin(user_name_pinyin);
    	ret.setPhone(phonenumber);
    	
    	return ret;
    }
    
    /**
     * Returns the first row whose contact ID matches, or null when none does; the cursor is closed
     * before returning.
     */
    public ContactFriend getContactFriend(String aContactID){
    	ContactFriend ret = null;

        String sql = "select * from "+ ContactFriendsTable.getTableName()+" where "+
			        ContactFriendsTable.CONTACT_ID + " = '"+DBUtils.sqlEscapeString(String.valueOf(aContactID))+"'";
        
        Cursor cursor = mSqliteDB.execSql(sql, null);
        if (cursor.moveToFirst()) {
        	ret = parseContactFriend(cursor);
        }
        cursor.close();
    	
    	return ret;
    }

    public ContactFriend[] getContactFriends(){
    	ContactFriend[] ret = null;

        // Rows are read in ascending order of name pinyin, so the array comes out in that order.
        String sql = "select * from "+ ContactFriendsTable.getTableName()+" order by "+ContactFriendsTable.USER_NAME_PINYIN+" asc";
        Cursor cursor = mSqliteDB.execSql(sql, null);

        // With an empty table ret stays null rather than becoming an empty array; otherwise the
        // array is sized by the cursor row count and filled in cursor order.
        if (cursor.moveToFirst()) {
            int tIndex = 0;
            ret = new ContactFriend[cursor.getCount()];
            do {
                ret[tIndex] = parseContactFriend(cursor);

                tIndex++;
            } while (cursor.moveToNext());
        }
        
        cursor.close();
    	
    	return ret;
    }

    public int getContactFriendCount(){
        int ret = 0;

        // count(*) yields a single row whose first column is the total; if no row is read, 0 is
        // returned.
        String sql = "select count(*) from "+ ContactFriendsTable.getTableName()+ " order by _id desc";
        Cursor cursor = mSqliteDB.execSql(sql, null);
        if (cursor.moveToFirst()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret;
    }
}
