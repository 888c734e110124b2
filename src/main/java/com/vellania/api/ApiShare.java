/*
 * Wraps the server's share endpoints for the app. Each public method builds its query with
 * ApiConfig and sends it to ApiConfig.getApiHost() through HttpUtils. It returns the RequestHandle
 * at once, while an anonymous AsyncHttpResponseHandler passes start, progress, finish and result
 * callbacks to the caller's listener. A response is read as a JSON envelope: any non-null result
 * code other than "10000" becomes onFailure, and otherwise the data object is parsed into model
 * types for onSuccess. The store, city, user and all-friends list calls also write each parsed
 * share, with its comments and zans, into the local share storage singletons. Send and zan update
 * other local storage before the listener is told.
 */
package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnCommentShareListener;
import com.vellania.api.listener.OnDeleteShareListener;
import com.vellania.api.listener.OnGetSpecialsListListener;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.api.listener.OnShareDetailListener;
import com.vellania.api.listener.OnSingleShareDetailListener;
import com.vellania.api.listener.OnZanShareListener;
import com.vellania.api.listener.OnZanUserListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.model.SpecialsBase;
import com.vellania.network.http.HttpTools;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own. Each request keeps its inputs and listener in the
 * anonymous handler that captures them, so one instance can serve many requests at the same time.
 */
public class ApiShare {
    /**
     * Shared instance, created by the first getInstance call and returned unchanged by every later
     * call.
     */
    private static ApiShare mInstance = null;

    /**
     * Creates the instance only while the field is still null, so every later call returns that
     * same object.
     */
    public static ApiShare getInstance() {
        if (mInstance == null) {
            mInstance = new ApiShare();
        }
        return mInstance;
    }
    
    
    /**
     * Fetches share details filtered by share ID, store ID and food name and reports them as a
     * ShareDetail array. Unlike listStoreShare, listCityShare, listUserShare and
     * listAllFriendsShare, it writes nothing to local storage. aSize and aNewShare go straight to
     * ApiConfig.getSpecialShareList, which decides how they appear in the query.
     */
    public RequestHandle getSpecialShareList(final Context aContext,int aShareID,int aStoreID,String aFoodName,int aSize,boolean aNewShare,OnShareDetailListener aOnShareDetailListener) {
        // Every request parameter is built by ApiConfig. This method only supplies the values and
        // then sends the request.
        RequestParams params = ApiConfig.getSpecialShareList(aShareID,aStoreID,aFoodName,aSize,aNewShare);
        // The handle is returned to the caller, who can use it to follow or cancel the request.
        // Results arrive only through the handler callbacks below, never through the return value.
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    // Each lifecycle callback is forwarded only when a listener was given. Passing
                    // null still sends the request, and any local caching still runs, but nobody
                    // is notified.
                    @Override
                    public void onStart() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onStart();
                        }
                    }

                    // The HTTP library calls onFinish after either onSuccess or onFailure, so the
                    // listener's onFinish follows its result callback.
                    @Override
                    public void onFinish() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFinish();
                        }
                    }
                    
                    // Byte counts are passed through unchanged, with no scaling or percentage
                    // applied here.
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        // ApiUtils.getResponseJSON turns the headers and raw bytes into the
                        // top-level JSON envelope. Both the result code and the data payload are
                        // read from it.
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // A null result code skips this branch, so a response without a code is
                        // parsed as data just like one carrying "10000". Any other code is mapped
                        // by ApiUtils.getResponseCode and reported as a failure, and no data is
                        // parsed.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnShareDetailListener!= null) {
                                aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            
                            // The payload object is pulled out of the envelope by
                            // ApiUtils.parseResultData. The entries are then read from its "list"
                            // key.
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                            JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            // A missing "list" key and an empty array both go to the else branch.
                            // That branch reports onSuccess(null), not an empty array, so callers
                            // must handle null.
                            if (list != null && list.length() > 0) {
                                // The array has one slot per JSON entry. A slot stays null when
                                // its entry is JSON null or fails to parse, so for entries [a,
                                // null, b] the listener gets [A, null, B] and must skip null
                                // elements.
                                ShareDetail[] shareDetailList = new ShareDetail[list.length()];
                                for (int i = 0; i < list.length(); i++) {
                                    if(!list.isNull(i)){
                                        try {
                                            JSONObject tjson = list.getJSONObject(i);
                                            shareDetailList[i] = ApiUtils.parseShareDetail(tjson);                                        
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }                            
                                // Called once, after the whole array is built, never per entry.
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(shareDetailList);
                                }
                            }else{
                                // Reached when the server sent no "list" array or an empty one.
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(null);
                                }
                            }
                        }
                    }

                    // Transport failure. The HTTP status code, for example 500, is turned into the
                    // string "500" and mapped through the same getResponseCode table used for
                    // server result codes, so the listener sees one kind of failure code for both.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    
    /**
     * Lists the specials of one store as SpecialsBase objects, using the same result-code check,
     * null-entry handling and empty-list rule as getSpecialShareList. A missing or empty list
     * gives onSuccess(null), and nothing is cached locally.
     */
    public RequestHandle getSpecialsList(final Context              aContext,
                                            int                        aStoreID,
                                            final OnGetSpecialsListListener  aOnGetSpecialsListListener
                                            )
        {
        // Only the store ID is sent. This call has no paging or size parameters.
        RequestParams params = ApiConfig.getSpecialsList(aStoreID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnGetSpecialsListListener!= null) {
                            aOnGetSpecialsListListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnGetSpecialsListListener!= null) {
                            aOnGetSpecialsListListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnGetSpecialsListListener!= null) {
                            aOnGetSpecialsListListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // As in getSpecialShareList, only a non-null code other than "10000"
                        // fails. A null code falls through to parsing.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnGetSpecialsListListener!= null) {
                                aOnGetSpecialsListListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                        JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            if (list != null && list.length() > 0) {
                            // One slot per JSON entry, each filled by ApiUtils.parseSpecialsBase.
                            // JSON null entries and entries that throw JSONException leave null
                            // holes.
                            SpecialsBase[] tSpecialsBase = new SpecialsBase[list.length()];
                                for (int i = 0; i < list.length(); i++) {
                                    if(!list.isNull(i)){
                                        try {
                                            JSONObject tjson = list.getJSONObject(i);
                                        tSpecialsBase[i] = ApiUtils.parseSpecialsBase(tjson);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }                            
                                if (aOnGetSpecialsListListener!= null) {
                                    // The listener receives the array with any null holes left in
                                    // place.
                                    aOnGetSpecialsListListener.onSuccess(tSpecialsBase);
                                }
                            }else{
                                if (aOnGetSpecialsListListener!= null) {
                                    aOnGetSpecialsListListener.onSuccess(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnGetSpecialsListListener!= null) {
                            aOnGetSpecialsListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Loads one page of shares for a store and mirrors it into local storage before passing it to
     * the listener. aShareID goes to the query as a string. When it is 0, the cached group for
     * this store is cleared first, so that response replaces the cache; a non-zero aShareID leaves
     * existing cached entries in place before storing the new ones. aIsOnlyFriends is sent to the
     * server and also picks storage group 4 instead of 2.
     */
    public RequestHandle listStoreShare(final Context aContext,int aShareID,String aStoreID,int aSize,boolean aNewShare,boolean aIsOnlyFriends,final OnShareDetailListener aOnShareDetailListener) {
        // aShareID becomes a string here while aStoreID already is one. The same aStoreID string
        // is also the local storage key below.
        RequestParams params = ApiConfig.listStoreShare(String.valueOf(aShareID),aStoreID, aSize,aNewShare,aIsOnlyFriends);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // A null code is parsed as data here too, so it can also clear and refill
                        // the local cache.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnShareDetailListener!= null) {
                                aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                        JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            // Clearing and caching happen only inside this branch, so a failed or
                            // empty response leaves the previous local cache untouched.
                            if (list != null && list.length() > 0) {
                            
                                // Only a request with aShareID 0 clears the cache. Any other value
                                // stores the new entries alongside whatever is already cached for
                                // this store.
                                if(aShareID == 0){                                    
                                    // The group number here must match the one passed to
                                    // setShareInfo below, 4 when friends-only and 2 otherwise.
                                    // Otherwise the delete would miss the group that is then
                                    // refilled.
                                    ShareInfoStorage.getInstance().delShare(aIsOnlyFriends ? 4 : 2,aStoreID);
                                }
                                ShareDetail[] shareDetailList = new ShareDetail[list.length()];
                                // Parsing and all three storage writes for an entry run inside one
                                // try, so a JSONException from list.getJSONObject or
                                // parseShareDetail skips the whole entry.
                                for (int i = 0; i < list.length(); i++) {
                                boolean isNull = list.isNull(i);
                                    try {    
                                        if(!isNull){   
                                            JSONObject tjson = list.getJSONObject(i);
                                            shareDetailList[i] = ApiUtils.parseShareDetail(tjson);
                                            // Stores the share's base data under the same group
                                            // and store ID used by the delete above. Comments and
                                            // zans for the same share follow in order.
                                            ShareInfoStorage.getInstance().setShareInfo(aIsOnlyFriends ? 4 : 2,shareDetailList[i].getBase(),aStoreID);
                                            // The entry at the last index passes true to
                                            // setShareCommentsInfo and every earlier entry passes
                                            // false, so a 3-entry list gives false, false, true.
                                            // The flag follows the index, not the last parsed
                                            // entry, so if the final slot is JSON null or fails to
                                            // parse, no call receives true.
                                            if (i < list.length() - 1) {                                                
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),false);                                                                                            
                                            }else{
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),true);                                
                                            }              
                                            // Zans are cached after the comments, taken from the
                                            // same parsed ShareDetail.
                                            ShareZanInfoStorage.getInstance().setShareZanInfos(shareDetailList[i].getZans());                                             
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    
                                }
                                // The listener gets the same objects that were just cached,
                                // including null holes for skipped entries. By this point all
                                // storage writes for the page have been made.
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(shareDetailList);
                                }
                            }else{
                                // Empty-list success here matches getSpecialShareList.
                                // listCityShare and listUserShare report this case as a failure
                                // instead.
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * City-wide version of listStoreShare. It caches under group 1 keyed by aCityID and has no
     * friends-only option. It differs on an empty page: a missing or empty list goes to onFailure,
     * not onSuccess(null).
     */
    public RequestHandle listCityShare(final Context aContext,int aShareID,String aCityID,int aSize,boolean aNewShare,final OnShareDetailListener aOnShareDetailListener) {
        // aShareID is sent as a string, alongside the paging size and the aNewShare flag.
        RequestParams params = ApiConfig.listCityShare(String.valueOf(aShareID),aCityID, aSize,aNewShare);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // Same result-code rule as the store list: a null code is parsed and may
                        // clear and refill the city cache.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnShareDetailListener!= null) {
                                aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                        JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            if (list != null && list.length() > 0) {
                            
                                // aShareID 0 clears the city's group, but only after a non-empty
                                // list has arrived.
                                if(aShareID == 0){                                    
                                    ShareInfoStorage.getInstance().delShare(1,aCityID);
                                }
                                ShareDetail[] shareDetailList = new ShareDetail[list.length()];
                                for (int i = 0; i < list.length(); i++) {
                                boolean isNull = list.isNull(i);
                                    try {    
                                        if(!isNull){   
                                            JSONObject tjson = list.getJSONObject(i);
                                            shareDetailList[i] = ApiUtils.parseShareDetail(tjson);
                                            // Each base is stored under group 1 with the city ID
                                            // as key, matching the delete above.
                                            ShareInfoStorage.getInstance().setShareInfo(1,shareDetailList[i].getBase(),aCityID);
                                            // Same last-index rule as the store list: only the
                                            // entry at index length - 1 passes true.
                                            if (i < list.length() - 1) {                                                
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),false);                                                                                            
                                            }else{
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),true);                                
                                            }
                                            ShareZanInfoStorage.getInstance().setShareZanInfos(shareDetailList[i].getZans());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(shareDetailList);
                                }
                            }else{
                                if (aOnShareDetailListener!= null) {
                                    // resultCode can only be null or "10000" here, because other
                                    // codes were handled earlier. The failure code the listener
                                    // sees is therefore getResponseCode of one of those two
                                    // values.
                                    aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Per-user version of the share list. It caches under group 3 keyed by aUserID, and the type
     * argument is passed only to the request parameters. Like listCityShare, it reports an empty
     * or missing list through onFailure.
     */
    public RequestHandle listUserShare(final Context aContext,int aShareID,String aUserID,int aSize,boolean aNewShare,String type,final OnShareDetailListener aOnShareDetailListener) {
        // type goes to ApiConfig.listUserShare unchanged. It has no effect on which local group is
        // cleared or written.
        RequestParams params = ApiConfig.listUserShare(String.valueOf(aShareID),aUserID, aSize,aNewShare,type);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnShareDetailListener!= null) {
                                aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                        JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            if (list != null && list.length() > 0) {
                            
                                // Clears the user's group only when aShareID is 0 and the page is
                                // non-empty, so a failed refresh keeps the old cache.
                                if(aShareID == 0){    
                                    ShareInfoStorage.getInstance().delShare(3,aUserID);
                                }
                                ShareDetail[] shareDetailList = new ShareDetail[list.length()];
                                for (int i = 0; i < list.length(); i++) {
                                boolean isNull = list.isNull(i);
                                    try {    
                                        if(!isNull){   
                                            JSONObject tjson = list.getJSONObject(i);
                                            shareDetailList[i] = ApiUtils.parseShareDetail(tjson);
                                            // Group 3 with the user ID as key, the same pair used
                                            // by the delete above.
                                            ShareInfoStorage.getInstance().setShareInfo(3,shareDetailList[i].getBase(),aUserID);
                                            // The true flag goes only to the entry at the last
                                            // index.
                                            if (i < list.length() - 1) {                                                
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),false);                                                                                            
                                            }else{
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),true);                                
                                            }   
                                            ShareZanInfoStorage.getInstance().setShareZanInfos(shareDetailList[i].getZans());                                 
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(shareDetailList);
                                }
                            }else{
                                if (aOnShareDetailListener!= null) {
                                    // The same null-or-"10000" failure code as in listCityShare is
                                    // sent for an empty user list.
                                    aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    
    /**
     * Loads shares from all friends and caches each one in group 5 with a null key. This method
     * never deletes cached entries, whatever aShareID is, so earlier cached entries stay in place
     * while new ones are written.
     */
    public RequestHandle listAllFriendsShare(final Context aContext,int aShareID,int aSize,boolean aNewShare,final OnShareDetailListener aOnShareDetailListener) {
        // Only the share ID, size and direction flag are sent. There is no user, city or store
        // filter.
        RequestParams params = ApiConfig.listAllFriendsShare(String.valueOf(aShareID), aSize,aNewShare);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // The test is the reverse of the other list calls: only an exact "10000"
                        // reaches parsing. A null result code goes to the final else and is
                        // reported as a failure.
                        if(resultCode != null && resultCode.equals("10000")){
                            
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                        JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            if (list != null && list.length() > 0) {
                                ShareDetail[] shareDetailList = new ShareDetail[list.length()];
                                for (int i = 0; i < list.length(); i++) {
                                boolean isNull = list.isNull(i);
                                    try {    
                                        if(!isNull){   
                                            JSONObject tjson = list.getJSONObject(i);
                                            shareDetailList[i] = ApiUtils.parseShareDetail(tjson);
                                            // Group 5 entries are written with a null key, unlike
                                            // the store, city and user groups.
                                            ShareInfoStorage.getInstance().setShareInfo(5,shareDetailList[i].getBase(),null);
                                            // Same last-index flag rule for comments as the other
                                            // cached lists.
                                            if (i < list.length() - 1) {                                                
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),false);                                                                                            
                                            }else{
                                                ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(shareDetailList[i].getComments(),true);                                
                                            }              
                                            ShareZanInfoStorage.getInstance().setShareZanInfos(shareDetailList[i].getZans());
                        
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (aOnShareDetailListener!= null) {
                                    aOnShareDetailListener.onSuccess(shareDetailList);
                            }
                            }else{
                                if (aOnShareDetailListener!= null) {
                                    // The code here is always "10000", so an empty list is
                                    // reported as getResponseCode("10000") through onFailure.
                                    aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }
                        } else {
                            // Covers both a missing result code and any code other than "10000".
                            if (aOnShareDetailListener != null) {
                                aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                    }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnShareDetailListener!= null) {
                            aOnShareDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Posts a new share. Store, food name, price, picture ID, city flag, address and video ID go
     * as request parameters built by ApiConfig.sendShare. The free-text aContent, when non-null,
     * travels in the request body. On success it records the store for the current user and
     * updates the account's share total before calling the listener.
     */
    public RequestHandle send(final Context aContext,
                              String aStoreID, 
                              String aFoodName, 
                              String aPrice,
                              String aPicID,
                              String aContent,
                              boolean aIfcity,
                              String aAddress,
                              String aVideoID,
                              final OnSendShareListener aOnSendShareListener){
        // aContent is not among these parameters. It is sent only through the body assembled
        // below.
        RequestParams params = ApiConfig.sendShare(aStoreID, aFoodName, aPrice, aPicID,aIfcity,aAddress,aVideoID);
        // Stays null when aContent is null, and is then passed to HttpUtils.post as-is with the
        // same content type.
        byte[] postdata = null;
        if (aContent != null) 
            {           
            // The body is built from three HttpTools pieces: the head, a "content" part holding
            // the text, and the end.
            byte[] header = HttpTools.GetPostHead();
            // String.getBytes() uses the platform default charset, which on Android is UTF-8.
            byte[] contentdata = HttpTools.GetPostContent("content", aContent.getBytes());
            byte[] footer = HttpTools.GetPostEnd();               
            // The three pieces are copied back to back. For example, a 40-byte head, 25-byte
            // content part and 10-byte end give a 75-byte array, filled at offsets 0, 40 and 65.
            postdata = new byte[header.length + contentdata.length + footer.length];
            int offset = 0;
            System.arraycopy(header, 0, postdata, offset, header.length);
            offset += header.length;
            System.arraycopy(contentdata, 0, postdata, offset, contentdata.length);
            offset += contentdata.length;
            System.arraycopy(footer, 0, postdata, offset, footer.length);
            offset += footer.length;      
            
            }
        
        // The content type from HttpTools.GetPostContentType is always sent, even when postdata is
        // null.
        RequestHandle t = HttpUtils.post(
                aContext,
                ApiConfig.getApiHost(), params,postdata,HttpTools.GetPostContentType(),new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnSendShareListener!= null) {
                            aOnSendShareListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnSendShareListener!= null) {
                            aOnSendShareListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnSendShareListener!= null) {
                            aOnSendShareListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // As in listAllFriendsShare, only an exact "10000" counts as success, so a
                        // null code is reported as a failure.
                        if(resultCode != null && resultCode.equals("10000")){
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                            // The data object is parsed as a ShareBase, which the listener
                            // receives after the two local updates below.
                            ShareBase t = ApiUtils.parseShareBase(responejson);
                            // aStoreID is converted with PublicFunction.String2int and recorded
                            // against PublicFunction.getUserId() in StoreInfoStorage. The local
                            // updates run before the listener is told, so a listener reading local
                            // data sees them.
                            StoreInfoStorage.getInstance().setStoreStay(PublicFunction.String2int(aStoreID), PublicFunction.getUserId());
                            // The account share total is updated only on a successful send.
                            AccountInfoStorage.getInstance().updateShareTotal();
                            if (aOnSendShareListener!= null) {                            
                                aOnSendShareListener.onSuccess(t);
                            }
                        }else{
                            if (aOnSendShareListener!= null) {
                                // Server codes are mapped the same way as transport failures
                                // below.
                                aOnSendShareListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnSendShareListener!= null) {
                            aOnSendShareListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Sends action aAction on share aShareID. When the result is not a failure, the same action is
     * stored with ShareInfoStorage.setZan so the cached share matches, and the parsed ShareZan is
     * passed to the listener.
     */
    public RequestHandle zan(final Context aContext,
                             int aShareID,
                             int aAction,
                             final OnZanShareListener aOnZanShareListener){
        // aAction is sent unchanged and later passed unchanged to setZan. This class gives no
        // meaning to its values.
        RequestParams params = ApiConfig.zanShare(aShareID, aAction);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnZanShareListener!= null) {
                            aOnZanShareListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnZanShareListener!= null) {
                            aOnZanShareListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnZanShareListener!= null) {
                            aOnZanShareListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);                        
                        // The "data" object is read and parsed before the result code is checked,
                        // using PublicFunction.getJSONObject directly rather than
                        // ApiUtils.parseResultData. The ShareZan is built even for failed
                        // responses but is delivered only on success.
                        JSONObject	data = PublicFunction.getJSONObject(responejsonbase, "data");
                        ShareZan zan = ApiUtils.parseShareZan(data);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);                        
                        // A null code counts as success here, which also runs setZan.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnZanShareListener!= null) {
                                aOnZanShareListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        } else {
                            // The local cache is updated before the listener's onSuccess, and only
                            // when the result code is null or "10000".
                            ShareInfoStorage.getInstance().setZan(aShareID, aAction);
                            if (aOnZanShareListener!= null) {
                                    aOnZanShareListener.onSuccess(zan);
                                }                            
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnZanShareListener!= null) {
                            aOnZanShareListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Deletes a share on the server. No local storage is changed here. On success the listener
     * gets the values the server returns: a share ID and share total as ints, the share content
     * string, and a Pic parsed from "shareimg".
     */
    public RequestHandle delete(final Context aContext,
                               int aShareID,
                               final OnDeleteShareListener aOnDeleteShareListener){
        RequestParams params = ApiConfig.deleteShare(aShareID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnDeleteShareListener!= null) {
                            aOnDeleteShareListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnDeleteShareListener!= null) {
                            aOnDeleteShareListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnDeleteShareListener!= null) {
                            aOnDeleteShareListener.onProgress(bytesWritten,totalSize);
                        }
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);
                        // A null code is treated as success, and the fields below are then read
                        // from whatever data object is present.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnDeleteShareListener!= null) {
                                aOnDeleteShareListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                            // "share_id" and "sharetotal" arrive as strings and are converted with
                            // PublicFunction.String2int before reaching the listener.
                            String shareid = PublicFunction.getJSONString(responejson, "share_id");
                            String sharetotal = PublicFunction.getJSONString(responejson, "sharetotal");
                            String sharecontent = PublicFunction.getJSONString(responejson, "sharecontent");
                            // The "shareimg" object is parsed into a Pic by ApiUtils.parsePic. The
                            // content string is passed on as read.
                            JSONObject shareimg = PublicFunction.getJSONObject(responejson, "shareimg");
                            int shareidint = PublicFunction.String2int(shareid);
                            int sharetotalint = PublicFunction.String2int(sharetotal);
                            Pic sharepic = ApiUtils.parsePic(shareimg);
                            
                            if (aOnDeleteShareListener!= null) {
                                aOnDeleteShareListener.onSuccess(shareidint,sharetotalint,sharecontent,sharepic);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnDeleteShareListener!= null) {
                            aOnDeleteShareListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    
    
    
    /**
     * Sends the same comment request as comment(), but through HttpUtils.getSync and without a
     * Context. Parameters, result-code handling and parsing are the same. aCommentID and aUserID
     * are passed to ApiConfig.commentShare unchanged.
     */
    public RequestHandle commentSync(int aShareID,
                               int aCommentID,
                               String aContent,
                               String aUserID,
                               final OnCommentShareListener aOnCommentShareListener){
        RequestParams params = ApiConfig.commentShare(aShareID,aCommentID,aContent,aUserID);
        // getSync takes no Context, so this variant can be used where none is available. The
        // handler below is the same as in comment().
        RequestHandle t = HttpUtils.getSync(
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase); 
                        // Only a non-null code other than "10000" fails. Otherwise the data object
                        // is parsed as one comment.
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnCommentShareListener!= null) {
                                aOnCommentShareListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                            // The data object becomes a single ShareComment. Nothing is written to
                            // ShareCommentsInfoStorage, so a cached list is not updated by this
                            // call.
                            ShareComment t = ApiUtils.parseShareComment(responejson);
                            if (aOnCommentShareListener!= null) {
                                aOnCommentShareListener.onSuccess(t);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Asynchronous counterpart of commentSync, sent through HttpUtils.get with a Context. It uses
     * the same parameters and parses the response in the same way, and the returned comment is not
     * cached locally.
     */
    public RequestHandle comment(final Context aContext,
                               int aShareID,
                               int aCommentID,
                               String aContent,
                               String aUserID,
                               final OnCommentShareListener aOnCommentShareListener){
        RequestParams params = ApiConfig.commentShare(aShareID,aCommentID,aContent,aUserID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase); 
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnCommentShareListener!= null) {
                                aOnCommentShareListener.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                            // Passes the parsed comment straight to the listener. A null result
                            // code still reaches this point.
                            ShareComment t = ApiUtils.parseShareComment(responejson);
                            if (aOnCommentShareListener!= null) {
                                aOnCommentShareListener.onSuccess(t);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnCommentShareListener!= null) {
                            aOnCommentShareListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    /**
     * Pages through the zans on a share. aShareID is sent as a string together with aSize, page_id
     * and page_turn. The listener gets a ShareZan array, or onSuccess(null) when the list is
     * missing or empty. Nothing is cached.
     */
    public RequestHandle listZan(final Context    aContext,                                         
                                       int        aShareID,
                                       int        aSize,
                                       int        page_id,
                                       int        page_turn,
                                       final OnZanUserListener aOnZanUser){
        // page_id and page_turn are passed to ApiConfig.getZanUserlist unchanged. This method
        // never reads them.
        RequestParams params = ApiConfig.getZanUserlist(String.valueOf(aShareID), aSize,page_id,page_turn);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (aOnZanUser!= null) {
                            aOnZanUser.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (aOnZanUser!= null) {
                            aOnZanUser.onFinish();
                        }
                    }
                    
                    @Override
                    public void onProgress (int bytesWritten, int totalSize){
                        if (aOnZanUser!= null) {
                            aOnZanUser.onProgress(bytesWritten,totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] aResponseData) {
                        JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                        String resultCode = ApiUtils.parseResultCode(responejsonbase);                        
                        if(resultCode != null && !resultCode.equals("10000")){
                            if (aOnZanUser!= null) {
                                aOnZanUser.onFailure(ApiUtils.getResponseCode(resultCode));
                            }
                        }else{  
                            JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                            JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                            if (list != null && list.length() > 0) {
                                // One slot per JSON entry. Null or unparseable entries leave null
                                // holes, as in the other uncached lists.
                                ShareZan[] shareZan = new ShareZan[list.length()];
                                for (int i = 0; i < list.length(); i++) {
                                    if(!list.isNull(i)){
                                        try {
                                            JSONObject tjson = list.getJSONObject(i);
                                            shareZan[i] = ApiUtils.parseShareZan(tjson);                                        
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }                            
                                if (aOnZanUser!= null) {
                                    aOnZanUser.onSuccess(shareZan);
                                }
                            }else{
                                if (aOnZanUser!= null) {
                                    // An empty page is a success with a null array, unlike
                                    // listCityShare and listUserShare.
                                    aOnZanUser.onSuccess(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        if (aOnZanUser!= null) {
                            aOnZanUser.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                        }
                    }

                });
        return t;
    }
    
    
    /**
     * Fetches one share's full detail by ID and passes the parsed ShareDetail straight to the
     * listener without caching it.
     */
    public RequestHandle Detail(final Context    aContext,                                         
            int        aShareid,
            final OnSingleShareDetailListener aOnSingleShareDetailListener){
            RequestParams params = ApiConfig.shareDetail(aShareid);
            RequestHandle t = HttpUtils.get(
                    aContext,
                    ApiConfig.getApiHost(), params,new AsyncHttpResponseHandler() {
                    
                            @Override
                            public void onStart() {
                                if (aOnSingleShareDetailListener!= null) {
                                    aOnSingleShareDetailListener.onStart();
                                }
                            }
                    
                            @Override
                            public void onFinish() {
                                if (aOnSingleShareDetailListener!= null) {
                                    aOnSingleShareDetailListener.onFinish();
                                }
                            }
                            
                            @Override
                            public void onProgress (int bytesWritten, int totalSize){
                                if (aOnSingleShareDetailListener!= null) {
                                    aOnSingleShareDetailListener.onProgress(bytesWritten,totalSize);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    byte[] aResponseData) {
                                JSONObject	responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                                String resultCode = ApiUtils.parseResultCode(responejsonbase);                        
                                // A null code is parsed as data, as in most other calls here.
                                if(resultCode != null && !resultCode.equals("10000")){
                                    if (aOnSingleShareDetailListener!= null) {
                                        aOnSingleShareDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                    }
                                }else{  
                                    JSONObject	responejson = ApiUtils.parseResultData(responejsonbase);
                                    // The data object itself is parsed as a ShareDetail, not a
                                    // "list" array, so the listener gets one object, not an array.
                                    ShareDetail detail =  ApiUtils.parseShareDetail(responejson);
                                    if (aOnSingleShareDetailListener!= null) {
                                        aOnSingleShareDetailListener.onSuccess(detail);
                                        }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                    byte[] errorResponse, Throwable e) {
                                if (aOnSingleShareDetailListener!= null) {
                                    // Transport failures map the HTTP status through
                                    // getResponseCode, as in every other call in this class.
                                    aOnSingleShareDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                                }
                            }

                        });
                return t;
    }
    
}
