/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper lifecycle. When
 * the database is first created, onCreate passes the database to createData, which asks each table
 * class for its CREATE statement and runs it. When the stored schema version is lower than the
 * helper's version, onUpgrade logs the version pair and passes it to updateData, which collects
 * migration statements from the same table classes and runs them in a fixed order. A new table
 * class must be wired into both createData and updateData, or fresh installs and upgraded installs
 * will end up with different schemas.
 */
package com.vellania.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midatra.video.cache.VideoCacheTable;
import com.vellania.database.account.AccountTable;
import com.vellania.database.chat.ChatMultiSessionDetailTable;
import com.vellania.database.chat.ChatMultiSessionMemberTable;
import com.vellania.database.chat.ChatPicTable;
import com.vellania.database.chat.ChatRecordTable;
import com.vellania.database.chat.ChatSessionTable;
import com.vellania.database.chat.ChatShareTable;
import com.vellania.database.chat.ChatShareUrlTable;
import com.vellania.database.chat.ChatVcardTable;
import com.vellania.database.chat.ChatVoiceTable;
import com.vellania.database.config.ConfigTable;
import com.vellania.database.friend.ContactFriendsTable;
import com.vellania.database.friend.FriendInfoTable;
import com.vellania.database.friend.FriendProfileInfoTable;
import com.vellania.database.friend.FriendRequestTable;
import com.vellania.database.friend.FriendStoreInfoTable;
import com.vellania.database.friend.MayknowFriendsTable;
import com.vellania.database.messagecenter.MessageCenterInfoTable;
import com.vellania.database.share.ShareAtTable;
import com.vellania.database.share.ShareBaseTable;
import com.vellania.database.share.ShareCommentsTable;
import com.vellania.database.share.ShareZanTable;
import com.vellania.database.store.FriendsStoreInfoTable;
import com.vellania.database.store.StoreInfoTable;
import com.vellania.database.store.StoreNoticeTable;
import com.vellania.util.BFLOG;

public class FoodSQLiteOpenHelper extends SQLiteOpenHelper {
    
    /**
     * The database name comes from the caller, so two helpers built with different names manage
     * two separate files that share this schema.
     */
    public FoodSQLiteOpenHelper(Context context, String aDBName) {
        // Version 42 is the schema version. SQLite stores it in the database file, and Android
        // compares it with this value on open. A file at a lower version triggers onUpgrade. A
        // missing file triggers onCreate. The number must be raised before any new statements from
        // updateTable can reach existing installs. A null factory means query results use the
        // default cursor.
        super(context, aDBName, null, 42);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        // SQLiteOpenHelper runs onCreate inside a transaction. If any execSQL in createData
        // throws, the whole creation is rolled back and no version is recorded, so the next open
        // tries onCreate again.
        createData(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For an install stored at version 40, this logs "40=>42".
        BFLOG.e("onUpgrade", oldVersion + "=>" + newVersion);
        // Android calls this once with the full range, not once per step. Each table's updateTable
        // must therefore handle every intermediate version between oldVersion and newVersion by
        // itself. Like onCreate, the upgrade runs in one transaction, so a failing statement rolls
        // back all of it and leaves the stored version at oldVersion.
        updateData(db, oldVersion, newVersion);
    }
    
    /**
     * Runs each table class's CREATE statement in the order written here. The method is public and
     * static, so it can also run against any open database outside the helper's lifecycle, as
     * clearData does. A table class that returns null from createTable is skipped without error. A
     * statement that fails throws SQLException and stops every statement after it.
     */
    public static void createData(SQLiteDatabase db) {
    	String create_table_mayknowfriends = MayknowFriendsTable.createTable();
        // Every block below uses the same null guard, so a table class can opt out of creation by
        // returning null.
        if (create_table_mayknowfriends != null){
        	 db.execSQL(create_table_mayknowfriends);
        }
        
        String create_table_contact_friend = ContactFriendsTable.createTable();
        if (create_table_contact_friend != null){
        	 db.execSQL(create_table_contact_friend);
        }
        
        String create_table_shareurl = ChatShareUrlTable.createTable();
        if (create_table_shareurl != null){
        	 db.execSQL(create_table_shareurl);
        }
        
        String create_table_account = AccountTable.createTable();
        if (create_table_account != null){
        	db.execSQL(create_table_account);
        }
        
        // This table class comes from a separate package but lives in the same database file as
        // the rest.
        String create_table_video_cache = VideoCacheTable.createTable();
        if (create_table_video_cache != null){
        	db.execSQL(create_table_video_cache);
        }
        
        String create_table_share = ShareBaseTable.createTable();
        if (create_table_share != null){
        	db.execSQL(create_table_share);
        }
        
        String create_table_share_comments = ShareCommentsTable.createTable();
        if (create_table_share_comments != null){
        	db.execSQL(create_table_share_comments);
        }
        
        String create_table_share_zans = ShareZanTable.createTable();
        if (create_table_share_zans != null){
        	db.execSQL(create_table_share_zans);
        }
        
        String create_table_share_at = ShareAtTable.createTable();
        if (create_table_share_at != null){
        	db.execSQL(create_table_share_at);
        }
        
        String create_table_config = ConfigTable.createTable();
        if (create_table_config != null){
        	db.execSQL(create_table_config);
        }
        
        String create_table_friends = FriendInfoTable.createTable();
        if (create_table_friends != null){
        	db.execSQL(create_table_friends);
        }
        
        String create_table_store = StoreInfoTable.createTable();
        if (create_table_store != null){
        	db.execSQL(create_table_store);
        }
        
        String create_table_friend_request = FriendRequestTable.createTable();
        if (create_table_friend_request != null){
        	db.execSQL(create_table_friend_request);
        }
        
        String create_table_friend_profile = FriendProfileInfoTable.createTable();
        if (create_table_friend_profile != null){
        	db.execSQL(create_table_friend_profile);
        }
        
        String create_table_Friend_store = FriendStoreInfoTable.createTable();
        if (create_table_Friend_store != null){
        	db.execSQL(create_table_Friend_store);
        }
        
        String create_table_store_notice = StoreNoticeTable.createTable();
        if (create_table_store_notice != null){
        	db.execSQL(create_table_store_notice);
        }
        
        String create_table_store_msdt = ChatMultiSessionDetailTable.createTable();
        if (create_table_store_msdt != null){
        	db.execSQL(create_table_store_msdt);
        }
        
        String create_table_store_cmsmt = ChatMultiSessionMemberTable.createTable();
        if (create_table_store_cmsmt != null){
        	db.execSQL(create_table_store_cmsmt);
        }
        
        String create_table_store_cpt = ChatPicTable.createTable();
        if (create_table_store_cpt != null){
        	db.execSQL(create_table_store_cpt);
        }
        
        String create_table_store_crt = ChatRecordTable.createTable();
        if (create_table_store_crt != null){
        	db.execSQL(create_table_store_crt);
        }
        
        String create_table_store_cst = ChatSessionTable.createTable();
        if (create_table_store_cst != null){
        	db.execSQL(create_table_store_cst);
        }
        
        String create_table_store_cvt = ChatVoiceTable.createTable();
        if (create_table_store_cvt != null){
        	db.execSQL(create_table_store_cvt);
        }
        
        String create_table_chat_vcard = ChatVcardTable.createTable();
        if (create_table_chat_vcard != null){
        	db.execSQL(create_table_chat_vcard);
        }
        
        String create_table_messagcenter = MessageCenterInfoTable.createTable();
        if (create_table_messagcenter != null){
        	db.execSQL(create_table_messagcenter);
        }

        String create_table_chatshare= ChatShareTable.createTable();
        if (create_table_chatshare != null){
        	db.execSQL(create_table_chatshare);
        }
        
        String create_table_shareinfotable= FriendsStoreInfoTable.createTable();
        if (create_table_shareinfotable != null){
        	db.execSQL(create_table_shareinfotable);
        }
        
    }
    
    /**
     * Takes both version numbers from onUpgrade and gives them unchanged to each table's
     * updateTable. Each table class then decides which statements, if any, the jump needs, and a
     * null result means nothing to run for that table. Statements run in the order listed here,
     * which is not the same as the order in createData. Any migration that depends on another
     * table's migration must stay below it in this list.
     */
    private static void updateData(SQLiteDatabase db, int oldVersion, int newVersion) {
       
        String[] create_table_mayknowfriends= MayknowFriendsTable.updateTable(oldVersion, newVersion);
        if (create_table_mayknowfriends != null){
        	// Each array element gets its own execSQL call, because execSQL runs a single SQL
        	// statement. This lets a table class return several ALTER or CREATE steps for one
        	// version jump. An empty array runs nothing.
        	for (int i=0; i < create_table_mayknowfriends.length; i++){
        		 db.execSQL(create_table_mayknowfriends[i]);
        	}
        }
        
        String[] create_table_contact_friend= ContactFriendsTable.updateTable(oldVersion, newVersion);
        if (create_table_contact_friend != null){
        	for (int i=0; i < create_table_contact_friend.length; i++){
        		 db.execSQL(create_table_contact_friend[i]);
        	}
        }

        String[] create_table_shareinfotable = FriendsStoreInfoTable.updateTable(oldVersion, newVersion);
        if (create_table_shareinfotable != null){
        	for (int i=0; i < create_table_shareinfotable.length; i++){
        		 db.execSQL(create_table_shareinfotable[i]);
        	}
        }
        
        String[] create_table_shareurl = ChatShareUrlTable.updateTable(oldVersion, newVersion);
        if (create_table_shareurl != null){
        	for (int i=0; i < create_table_shareurl.length; i++){
        		 db.execSQL(create_table_shareurl[i]);
        	}
        }
        
        String[] create_table_messagcenter = MessageCenterInfoTable.updateTable(oldVersion, newVersion);
        if (create_table_messagcenter != null){
        	for (int i=0; i < create_table_messagcenter.length; i++){
        		 db.execSQL(create_table_messagcenter[i]);
        	}
        }
        
        
        // This table class, and a few others below, return at most one statement as a plain String
        // rather than an array. Switching any of them to return several statements means changing
        // its block here to a loop.
        String create_table_video_cache = VideoCacheTable.updateTable(oldVersion, newVersion);
        if (create_table_video_cache != null){
        	db.execSQL(create_table_video_cache);
        }
        
        String create_table_store_msdt = ChatMultiSessionDetailTable.updateTable(oldVersion, newVersion);
        if (create_table_store_msdt != null){
        	db.execSQL(create_table_store_msdt);
        }
        
        String create_table_store_cmsmt = ChatMultiSessionMemberTable.updateTable(oldVersion, newVersion);
        if (create_table_store_cmsmt != null){
        	db.execSQL(create_table_store_cmsmt);
        }
        
        String[] create_table_store_cpt = ChatPicTable.updateTable(oldVersion, newVersion);
        if (create_table_store_cpt != null){
        	for (int i=0; i < create_table_store_cpt.length; i++){
        		 db.execSQL(create_table_store_cpt[i]);
        	}
        }
        
        String[] create_table_store_crt = ChatRecordTable.updateTable(oldVersion, newVersion);
        if (create_table_store_crt != null){
        	for (int i=0; i < create_table_store_crt.length; i++){
        		 db.execSQL(create_table_store_crt[i]);
        	}
        }
        
        String[] create_table_store_cst = ChatSessionTable.updateTable(oldVersion, newVersion);
        if (create_table_store_cst != null){
        	for (int i=0; i < create_table_store_cst.length; i++){
        		 db.execSQL(create_table_store_cst[i]);
        	}
        }
        
        String[] create_table_store_cvt = ChatVoiceTable.updateTable(oldVersion, newVersion);
        if (create_table_store_cvt != null){
        	for (int i=0; i < create_table_store_cvt.length; i++){
        		 db.execSQL(create_table_store_cvt[i]);
        	}
        }
        
        String[] create_table_account = AccountTable.updateTable(oldVersion, newVersion);
        if (create_table_account != null){
        	for (int i=0; i < create_table_account.length; i++){
        		 db.execSQL(create_table_account[i]);
        	}
        }
        
        String[] create_table_share = ShareBaseTable.updateTable(oldVersion, newVersion);
        if (create_table_share != null){
        	for (int i=0; i < create_table_share.length; i++){
        		 db.execSQL(create_table_share[i]);
        	}
        }
        
        String[] create_table_share_comments = ShareCommentsTable.updateTable(oldVersion, newVersion);
        if (create_table_share_comments != null){
        	for (int i=0; i < create_table_share_comments.length; i++){
        		 db.execSQL(create_table_share_comments[i]);
        	}
        }
        
        // Another single-statement migration; a null result leaves this table unchanged for the
        // given version range.
        String create_table_share_zans = ShareZanTable.updateTable(oldVersion, newVersion);
        if (create_table_share_zans != null){
        	db.execSQL(create_table_share_zans);
        }
        
        String create_table_share_at = ShareAtTable.updateTable(oldVersion, newVersion);
        if (create_table_share_at != null){
        	db.execSQL(create_table_share_at);
        }
        
        String create_table_config = ConfigTable.updateTable(oldVersion, newVersion);
        if (create_table_config != null){
        	db.execSQL(create_table_config);
        }
        
        String[] create_table_friends= FriendInfoTable.updateTable(oldVersion, newVersion);
        if (create_table_friends != null){
        	for (int i=0; i < create_table_friends.length; i++){
        		 db.execSQL(create_table_friends[i]);
        	}
        }
        
        String[] create_table_store= StoreInfoTable.updateTable(oldVersion, newVersion);
        if (create_table_store != null){
        	for (int i=0; i < create_table_store.length; i++){
        		 db.execSQL(create_table_store[i]);
        	}
        }
        
        String[] create_table_friend_request= FriendRequestTable.updateTable(oldVersion, newVersion);
        if (create_table_friend_request != null){
        	for (int i=0; i < create_table_friend_request.length; i++){
        		 db.execSQL(create_table_friend_request[i]);
        	}
        }
        
        String[] create_table_friend_profile= FriendProfileInfoTable.updateTable(oldVersion, newVersion);
        if (create_table_friend_profile != null){
        	for (int i=0; i < create_table_friend_profile.length; i++){
        		 db.execSQL(create_table_friend_profile[i]);
        	}
        }
        
        String[] create_table_Friend_store= FriendStoreInfoTable.updateTable(oldVersion, newVersion);
        if (create_table_Friend_store != null){
        	for (int i=0; i < create_table_Friend_store.length; i++){
        		 db.execSQL(create_table_Friend_store[i]);
        	}
        }
        
        String[] create_table_store_notice= StoreNoticeTable.updateTable(oldVersion, newVersion);
        if (create_table_store_notice != null){
        	for (int i=0; i < create_table_store_notice.length; i++){
        		 db.execSQL(create_table_store_notice[i]);
        	}
        }
        
        String[] create_table_chat_vcard = ChatVcardTable.updateTable(oldVersion, newVersion);
        if (create_table_chat_vcard != null){
        	for (int i=0; i < create_table_chat_vcard.length; i++){
        		 db.execSQL(create_table_chat_vcard[i]);
        	}
        }
        
        // Last in the migration order, so its statements see every change made by the blocks above
        // within the same upgrade transaction.
        String[] create_table_chatshare = ChatShareTable.updateTable(oldVersion, newVersion);
        if (create_table_chatshare != null){
        	for (int i=0; i < create_table_chatshare.length; i++){
        		 db.execSQL(create_table_chatshare[i]);
        	}
        }
        
    }
    
    /**
     * Runs exactly the createData sequence against db. Its effect on an existing database
     * therefore depends entirely on the CREATE statements the table classes return.
     */
    public static void clearData(SQLiteDatabase db){
    	createData(db);
    }
    
	
}
