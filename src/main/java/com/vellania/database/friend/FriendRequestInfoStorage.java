/*
 * Stores friend requests as rows of one SQLite table through the shared FoodSQLiteDB instance and
 * maps them back into FriendRequest objects. Each row is keyed by a typeid string built from the
 * requesting user's id and the request type, so saving works as an upsert: update the row with
 * that key, insert only when nothing matched. The type column is later rewritten by typeid or by
 * user id as a request moves between states. A read flag is reset on every save and cleared in
 * bulk, and getUnReadCount counts rows still flagged 0.
 */
package com.vellania.database.friend;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.FriendRequest;
import com.vellania.model.Pic;
import com.vellania.model.UserBase;

public class FriendRequestInfoStorage {

    /**
     * Request type codes written to the type column; the code also becomes the suffix of each
     * row's typeid key, and getFriendRequestNotAdd leaves out rows holding
     * FRIEND_REQUEST_TYPE_HAVE_ADD.
     */
    public static final int FRIEND_REQUEST_TYPE_ADD = 2;
    public static final int FRIEND_REQUEST_TYPE_HAVE_ADD = 3;
    public static final int FRIEND_REQUEST_TYPE_RECOMMEND = 1;
    public static final int FRIEND_REQUEST_TYPE_WAITING_BE_ADD = 4;
    public static final int FRIEND_REQUEST_REJECT = 5;

    private FoodSQLiteDB mSqliteDB = null;

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static FriendRequestInfoStorage mInstance = null;

    public FriendRequestInfoStorage() {
        mSqliteDB = FoodSQLiteDB.getInstance();
    }

    public static FriendRequestInfoStorage getInstance() {
        if (mInstance == null) {
            mInstance = new FriendRequestInfoStorage();
        }
        return mInstance;
    }

    /**
     * The request id is embedded in the where clause as a number, so no selection arguments are
     * passed.
     */
    public void delFriendRequest(int aRequestID) {

        String where = FriendRequestTable.REQUEST_ID + "=" + aRequestID;
        mSqliteDB.delete(FriendRequestTable.getTableName(), where, null);
    }
    
    /**
     * Matches on user_id alone, so every row for that user is removed whatever its type.
     */
    public void deleteFriendRequest(String aFriendID){
        String where = FriendRequestTable.USER_ID + "=?";
        mSqliteDB.delete(FriendRequestTable.getTableName(), where, new String[]{String.valueOf(aFriendID)});
    }
    
    /**
     * Passing no where clause sets isread to 1 on every row in the table.
     */
    public void clearRead(){
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(FriendRequestTable.ISREAD, 1);
        mSqliteDB.update(FriendRequestTable.getTableName(), localContentValues, null, null);
    }
    
    /**
     * A row whose isread is NULL fails the "=0" test in SQL, so it is not counted; an empty result
     * leaves the count at 0.
     */
    public int getUnReadCount(){
        int ret = 0;

        String sql = "select count(*) from "+FriendRequestTable.getTableName()+" where "+FriendRequestTable.ISREAD+"=0";
        Cursor c = mSqliteDB.execSql(sql, null);
        if(c.moveToFirst()){
            ret = c.getInt(0);
        }
        c.close();
        return ret;
    }

    /**
     * Only the type column changes; the row's typeid keeps the type suffix it was saved with.
     */
    public void setFriendRequestType(String aTypeID, int aType) {
        String where = FriendRequestTable.TYPEID + "=?";
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(FriendRequestTable.TYPE, aType);

        mSqliteDB.update(FriendRequestTable.getTableName(), localContentValues, where, new String[]{String.valueOf(aTypeID)});
    }

    /**
     * Every row for the user gets the new type, across all the typeids that user has.
     */
    public void updateFriendRequestType(String aUserID, int aType) {

        String where = FriendRequestTable.USER_ID + "=?";
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(FriendRequestTable.TYPE, aType);
        mSqliteDB.update(FriendRequestTable.getTableName(), localContentValues, where, new String[]{String.valueOf(aUserID)});
    }

    /**
     * The request must carry a user with a head picture, because those are read without checks; a
     * null request is ignored. isread is put as 0 on each save, so saving an existing request
     * marks it unread again.
     */
    public void setFriendRequestInfo(FriendRequest aFriendRequest) {
        if (aFriendRequest != null) {
            ContentValues localContentValues = new ContentValues();

            localContentValues.put(FriendRequestTable.TYPE, aFriendRequest.getType());
            localContentValues.put(FriendRequestTable.USER_ID, aFriendRequest.getUser().getUser_id());
            localContentValues.put(FriendRequestTable.USER_NAME, aFriendRequest.getUser().getName());
            localContentValues.put(FriendRequestTable.USER_AVATAR_ID, aFriendRequest.getUser().getHead().getPic_id());
            localContentValues.put(FriendRequestTable.USER_AVATAR_URL, aFriendRequest.getUser().getHead().getPic_url());
            localContentValues.put(FriendRequestTable.MESSAGE, aFriendRequest.getMessage());
            localContentValues.put(FriendRequestTable.REFERER, aFriendRequest.getReferer());
            localContentValues.put(FriendRequestTable.REFERER_DESC, aFriendRequest.getReferer_desc());
            localContentValues.put(FriendRequestTable.REQUEST_ID, aFriendRequest.getRequest_id());
            localContentValues.put(FriendRequestTable.ISREAD, 0);
            // The key is string concatenation of the user id and the int type, e.g. user id "u7"
            // with type 2 gives "u72".
            String type = aFriendRequest.getUser().getUser_id() + aFriendRequest.getType();
            String where = FriendRequestTable.TYPEID + "=?";
            // The update is tried first so an existing row keeps its _id and its position in the
            // _id-ordered list.
            int rowscount = mSqliteDB.update(FriendRequestTable.getTableName(), localContentValues, where, new String[]{type});
            if (rowscount <= 0) {
                // typeid is added only for the insert, because an updated row already holds this
                // key.
                localContentValues.put(FriendRequestTable.TYPEID, type);
                mSqliteDB.insert(FriendRequestTable.getTableName(), null, localContentValues);
            }
        }

    }

    /**
     * All saves run in one transaction: begin, save each element in order, then commit and end. A
     * null or empty array skips the transaction entirely.
     */
    public void setFriendRequestInfos(FriendRequest[] aFriendRequests) {
        if (aFriendRequests != null && aFriendRequests.length > 0) {
            mSqliteDB.beginTransaction();
            for (FriendRequest t : aFriendRequests) {
                setFriendRequestInfo(t);
            }
            mSqliteDB.commitTransaction();
            mSqliteDB.endTransaction();
        }
    }

    /**
     * Columns are looked up by name, so the cursor may come from any "select *" on this table.
     * NULL int columns become 0, NULL text columns become null, and isread is true only when the
     * stored value is exactly 1.
     */
    private FriendRequest parseFriendRequest(Cursor c) {

        FriendRequest ret = new FriendRequest();

        int index_request_id = c.getColumnIndex(FriendRequestTable.REQUEST_ID);
        int index_type = c.getColumnIndex(FriendRequestTable.TYPE);
        int index_typeid = c.getColumnIndex(FriendRequestTable.TYPEID);
        int index_user_id = c.getColumnIndex(FriendRequestTable.USER_ID);
        int index_user_name = c.getColumnIndex(FriendRequestTable.USER_NAME);
        int index_user_avatar_id = c.getColumnIndex(FriendRequestTable.USER_AVATAR_ID);
        int index_user_avatar_url = c.getColumnIndex(FriendRequestTable.USER_AVATAR_URL);

        int index_message = c.getColumnIndex(FriendRequestTable.MESSAGE);
        int index_referer = c.getColumnIndex(FriendRequestTable.REFERER);
        int index_referer_desc = c.getColumnIndex(FriendRequestTable.REFERER_DESC);
        
        int index_isread = c.getColumnIndex(FriendRequestTable.ISREAD);

        int request_id = c.isNull(index_request_id) ? 0 : c.getInt(index_request_id);
        int type = c.isNull(index_type) ? 0 : c.getInt(index_type);
        String userid = c.isNull(index_user_id) ? null : c.getString(index_user_id);
        String typeid = c.isNull(index_typeid) ? null : c.getString(index_typeid);
        String name = c.isNull(index_user_name) ? null : c.getString(index_user_name);
        int avatar_id = c.isNull(index_user_avatar_id) ? 0 : c.getInt(index_user_avatar_id);
        String avatar_url = c.isNull(index_user_avatar_url) ? null : c.getString(index_user_avatar_url);

        String message = c.isNull(index_message) ? null : c.getString(index_message);
        int referer = c.isNull(index_referer) ? 0 : c.getInt(index_referer);
        String referer_desc = c.isNull(index_referer_desc) ? null : c.getString(index_referer_desc);
        int isread = c.isNull(index_isread) ? 0 : c.getInt(index_isread);
        ret = new FriendRequest();
        // The avatar columns are rebuilt into a Pic, which is nested in a UserBase and then set on
        // the request, mirroring how setFriendRequestInfo reads them.
        Pic head = new Pic();
        head.setPic_id(avatar_id);
        head.setPic_url(avatar_url);
        UserBase base = new UserBase();
        base.setHead(head);
        base.setName(name);
        base.setUser_id(userid);
        ret.setUser(base);
        ret.setMessage(message);
        ret.setReferer(referer);
        ret.setReferer_desc(referer_desc);
        ret.setRequest_id(request_id);
        ret.setType(type);
        ret.setTypeid(typeid);
        ret.setIsread(isread==1);
        return ret;
    }
    
    /**
     * Returns the first row with that request id, or null when none exists.
     */
    public FriendRequest getFriendRequest(int aRequestID){
        FriendRequest ret = null;

        String sql = "select * from "+FriendRequestTable.getTableName()+" where request_id = "+aRequestID;
        Cursor c = mSqliteDB.execSql(sql, null);
        if(c.moveToFirst()){
            ret = parseFriendRequest(c);
        }
        c.close();
        return ret;
    }
    

    /**
     * Rows come newest first by _id. An empty table gives null rather than an empty array, so
     * callers must check for null.
     */
    public FriendRequest[] getFriendRequest() {
        FriendRequest[] ret = null;

        String sql = "select * from "+FriendRequestTable.getTableName()+" order by _id desc";
        Cursor c = mSqliteDB.execSql(sql, null);
        if(c.moveToFirst()){
            int offset = 0;
            // The array is sized from the cursor's row count and filled one parsed row per step.
            ret = new FriendRequest[c.getCount()];
            do{
                ret[offset] = parseFriendRequest(c);
                offset++;
            }while(c.moveToNext());
        }
        c.close();
        return ret;
    }

    /**
     * Has no order clause, so row order is whatever SQLite returns; null when no row qualifies.
     */
    public FriendRequest[] getFriendRequestNotAdd() {
        FriendRequest[] ret = null;

        String sql = "select * from "+FriendRequestTable.getTableName()+" where "+FriendRequestTable.TYPE +" <> "+ FRIEND_REQUEST_TYPE_HAVE_ADD;
        Cursor c = mSqliteDB.execSql(sql, null);
        if(c.moveToFirst()){
            int offset = 0;
            ret = new FriendRequest[c.getCount()];
            do{
                ret[offset] = parseFriendRequest(c);
                offset++;
            }while(c.moveToNext());
        }
        c.close();
        return ret;
    }

}
