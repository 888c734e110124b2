/*
 * Caches entries about stores shared by friends in a local table and rebuilds them into
 * FriendStore objects. Each save writes author, store and friend-list columns keyed by store id,
 * then also hands the store to StoreInfoStorage. Reading prefers StoreInfoStorage's copy of the
 * store and falls back to the columns saved here. The friend list is kept as comma-joined user ids
 * and resolved through FriendInfoStorage. Pages are read newest first by _id, either directly or
 * on a worker thread that posts the result back through a Handler.
 */
package com.vellania.database.friend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.LoadDataListener;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.FriendStore;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.util.PublicFunction;

public class FriendStoreInfoStorage {
    private FoodSQLiteDB mSqliteDB = null;
    
    private static FriendStoreInfoStorage mInstance = null;

    public FriendStoreInfoStorage(Context aContext){
        mSqliteDB = FoodSQLiteDB.getInstance();
    }
    
    /**
     * The context matters only on the first call, which creates the instance; later calls return
     * that same instance.
     */
    public static FriendStoreInfoStorage getInstance(Context aContext){
        if(mInstance == null){
            mInstance = new FriendStoreInfoStorage(aContext);
        }
        return mInstance;
    }
    
    /**
     * Returns true when at least one row matching both the user and the store was removed.
     */
    public boolean delFriendStore(String aUserID, String aStoreID) {

        String where = "user_id=? and store_id=?";
        int count = mSqliteDB.delete(FriendStoreInfoTable.getTableName(), where,
                new String[]{String.valueOf(aUserID), String.valueOf(aStoreID)});

        return count > 0;
    }
    
    /**
     * No where clause, so isnew becomes 0 on every row.
     */
    public void clearNewStatus(){
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("isnew", 0);
        mSqliteDB.update(FriendStoreInfoTable.getTableName(), localContentValues, null, null);
    }

    /**
     * adbid is the local _id, as read back into FriendStore.setDbid by parseFriendStore.
     */
    public void setZan(long adbid, boolean aZan){

        String where = "_id=" + adbid;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("iszan", (aZan ? 1 : 0));
        mSqliteDB.update(FriendStoreInfoTable.getTableName(), localContentValues, where, null);
    }
    

    public boolean delFriendStore(long adbid) {

        String where = "_id=" + adbid;
        int count = mSqliteDB.delete(FriendStoreInfoTable.getTableName(), where, null);

        return count > 0;
    }

    /**
     * The author, the author's head, the store, its location and its logo are read without checks,
     * so all must be non-null. Returns true only when a new row was inserted; an update of an
     * existing store returns false.
     */
    public boolean setFriendStoreInfo(FriendStore aFriendStore) {
        boolean ret = false;

        if (aFriendStore != null) {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("user_id", aFriendStore.getAuthor().getUser_id());
            localContentValues.put("pushtime", aFriendStore.getPushtime());
            localContentValues.put("store_id", aFriendStore.getStore().getId());
            
            localContentValues.put("name", aFriendStore.getAuthor().getName());
            localContentValues.put("avatar_id", aFriendStore.getAuthor().getHead().getPic_id());
            localContentValues.put("avatar_url", aFriendStore.getAuthor().getHead().getPic_url());
            localContentValues.put("contact_name", aFriendStore.getAuthor().getContact_name());
            localContentValues.put("remark_name", aFriendStore.getAuthor().getRemark_name());
            
            localContentValues.put("isnew", aFriendStore.isNew()?1:0);
            localContentValues.put("iszan", aFriendStore.isZan()?1:0);
            localContentValues.put("location", aFriendStore.getStore().getLocation().getLocationString());
            localContentValues.put("logo_url", aFriendStore.getStore().getLogo().getPic_url());
            localContentValues.put("logo_id", aFriendStore.getStore().getLogo().getPic_id());
            localContentValues.put("storename", aFriendStore.getStore().getName());
            
            // Joins the friends' user ids with commas, e.g. ids "a", "b", "c" become "a,b,c"; a
            // null friend array stores an empty string.
            String friedns = "";
            if(aFriendStore.getFriends() != null){
                for(int i = 0; i<aFriendStore.getFriends().length; i++){
                    if(i == 0){
                        friedns = aFriendStore.getFriends()[i].getUser_id();
                    }else{
                        friedns += ","+aFriendStore.getFriends()[i].getUser_id();
                    }
                }
            }
            localContentValues.put("public_friend", friedns);
            
            // The key is the store id alone, so a second entry for the same store replaces the
            // first row's author and friend columns.
            String where = "store_id='" + aFriendStore.getStore().getId() + "'";
            int rowscount = mSqliteDB.update(FriendStoreInfoTable.getTableName(), localContentValues, where, null);
            if (rowscount <= 0) {
                mSqliteDB.insert(FriendStoreInfoTable.getTableName(), null, localContentValues);
                ret = true;
            }
            
            // Runs after both the update and the insert, so the store data is passed on for every
            // non-null entry.
            StoreInfoStorage.getInstance().setStoreInfo(aFriendStore.getStore(), aFriendStore.getAuthor().getUser_id(), true);
        }

        return ret;
    }

    /**
     * Returns how many of the stores were inserted as new rows. The finally block makes
     * endTransaction run even when a save throws partway through the array.
     */
    public int setFriendStoreInfos(FriendStore[] aFriendStores) {
        int newcount = 0;
        if (aFriendStores != null && aFriendStores.length > 0) {
            mSqliteDB.beginTransaction();
            try {
            for (FriendStore t : aFriendStores) {
                boolean isnew = setFriendStoreInfo(t);
                if(isnew){
                    newcount += 1;
                }
            }
            mSqliteDB.commitTransaction();
            } finally {
                mSqliteDB.endTransaction();
            }
        }
        return newcount;
    }

    /**
     * Returns the first row matching both ids, or null.
     */
    public FriendStore getFriendStore(String aUserID, String aStoreID) {
        FriendStore ret = null;


        String sql = "select * from "+FriendStoreInfoTable.getTableName()+" where user_id = ? and store_id=?";
        Cursor c = mSqliteDB.execSql(sql, new String[]{String.valueOf(aUserID), String.valueOf(aStoreID)});
        if(c.moveToFirst()){
            ret = parseFriendStore(c);
        }
        c.close();
        return ret;
    }

    public void clearErrorData(){
        
    }
    
    /**
     * A NULL _id is read as -1 and other NULL ints as 0. The store is looked up in
     * StoreInfoStorage under the author's id and rebuilt from this table's columns only when that
     * lookup returns null.
     */
    private FriendStore parseFriendStore(Cursor c) {
        FriendStore ret = new FriendStore();

        int index_id = c.getColumnIndex("_id");
        int index_userid = c.getColumnIndex("user_id");
        int index_avatar_id = c.getColumnIndex("avatar_id");
        int index_avatarurl = c.getColumnIndex("avatar_url");
        int index_name = c.getColumnIndex("name");
        int index_remark_name = c.getColumnIndex("remark_name");
        int index_contact_name = c.getColumnIndex("contact_name");
        int index_publicfriend = c.getColumnIndex("public_friend");
        int index_pushtime = c.getColumnIndex("pushtime");
        int index_storeid = c.getColumnIndex("store_id");
        int index_zan = c.getColumnIndex("iszan");
        int index_new = c.getColumnIndex("isnew");
        int index_location = c.getColumnIndex("location");
        int index_logo_url = c.getColumnIndex("logo_url");
        int index_logo_id = c.getColumnIndex("logo_id");
        int index_storename = c.getColumnIndex("storename");

        long db_id = c.isNull(index_id) ? -1 : c.getLong(index_id);
        String userid = c.isNull(index_userid) ? null : c.getString(index_userid);
        String name = c.isNull(index_name) ? null : c.getString(index_name);
        int avatar_id = c.isNull(index_avatar_id) ? 0 : c.getInt(index_avatar_id);
        String avatar_url = c.isNull(index_avatarurl) ? null : c.getString(index_avatarurl);
        String publicfriend = c.isNull(index_publicfriend) ? null : c.getString(index_publicfriend);
        int pushtime = c.isNull(index_pushtime) ? 0 : c.getInt(index_pushtime);
        int store_id = c.isNull(index_storeid) ? 0 : c.getInt(index_storeid);
        int iszan = c.isNull(index_zan) ? 0 : c.getInt(index_zan);
        int isnew = c.isNull(index_new) ? 0 : c.getInt(index_new);

        String remark_name = c.isNull(index_remark_name) ? null : c.getString(index_remark_name);
        String contact_name = c.isNull(index_contact_name) ? null : c.getString(index_contact_name);

        String location = c.isNull(index_location) ? null : c.getString(index_location);
        String logo_url = c.isNull(index_logo_url) ? null : c.getString(index_logo_url);
        String storename = c.isNull(index_storename) ? null : c.getString(index_storename);
        int logo_id = c.isNull(index_logo_id) ? 0 : c.getInt(index_logo_id);

        ret = new FriendStore();
        Pic head = new Pic();
        head.setPic_id(avatar_id);
        head.setPic_url(avatar_url);
        UserBase tUserBase = new UserBase();
        tUserBase.setHead(head);
        tUserBase.setName(name);
        tUserBase.setUser_id(userid);
        tUserBase.setContact_name(contact_name);
        tUserBase.setRemark_name(remark_name);
        ret.setAuthor(tUserBase);
        ret.setPushtime(pushtime);
        ret.setDbid(db_id);
        ret.setNew(isnew==1);
        ret.setZan(iszan==1);
        // The favourite check uses the current user's id from PublicFunction, not the author's id
        // used in the store lookup below.
        boolean isFav = StoreInfoStorage.getInstance().isStoreExsit(store_id, PublicFunction.getUserId());
        ret.setFav(isFav);
        
        StoreBase store = StoreInfoStorage.getInstance().getStoreBase(store_id, userid);
        if(store != null){
            ret.setStore(store);
        }else{
            Pic logo = new Pic();
            logo.setPic_id(logo_id);
            logo.setPic_url(logo_url);
            
            store = new StoreBase();
            // A location is set only for a non-empty stored string; otherwise the fallback store
            // has no location.
            if(location != null && location.length() > 0){
              GpsLocation tLocation = new GpsLocation();
              tLocation.setLocationString(location);
              store.setLocation(tLocation);
            }
            store.setName(storename);
            store.setId(store_id);
            store.setLogo(logo);
            
            ret.setStore(store);
        }
        
        // The stored id list is split on commas and resolved to UserBase objects through
        // FriendInfoStorage.
        if(publicfriend != null){
            UserBase[] user = FriendInfoStorage.getInstance().getFriendBaseList(publicfriend.split(","));
            ret.setFriends(user);
        }

        return ret;
    }

    /**
     * Pages by _id. An aDBID of 0 or less returns the newest aCount rows. A positive aDBID returns
     * up to aCount rows with smaller ids, e.g. aDBID 50 and aCount 20 give rows 49 and below,
     * newest first. Passing the last entry's dbid fetches the next page; no rows gives null.
     */
    public FriendStore[] getFriendStore(long aDBID, int aCount) {
        FriendStore[] ret = null;

        String sql = "";
        if (aDBID <= 0) {
            sql =  "select * from "+FriendStoreInfoTable.getTableName()+" order by _id desc limit " + aCount;
        } else {

            sql =    "select * from "+FriendStoreInfoTable.getTableName()+" where _id < " + aDBID +" order by _id desc limit " + aCount;
        }
        
        Cursor c = mSqliteDB.execSql(sql, null);
        int count = c.getCount();
        if (c.moveToFirst() && count > 0) {
            int offset = 0;
            ret = new FriendStore[count];
            do{
                ret[offset] = parseFriendStore(c);
                offset++;
            }while(c.moveToNext());
        }

        c.close();
        return ret;
    }

    /**
     * The Handler is built with the calling thread's Looper, so this must be called from a thread
     * that has one. The listener then receives the FriendStore array, or null, on that thread.
     */
    public void asyncGetFriendStore(final long aDBID, final int aCount, final LoadDataListener aLoadDataListener) {

        final Handler tHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (aLoadDataListener != null) {
                    aLoadDataListener.onLoadFinish(msg.obj);
                }
            }
        };

        Thread tThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The query runs on the new thread, keeping the database read off the calling
                // thread.
                FriendStore[] t = getFriendStore(aDBID, aCount);
                Message msg = tHandler.obtainMessage();
                msg.obj = t;
                tHandler.sendMessage(msg);
            }
        };

        tThread.start();
    }
    
}
