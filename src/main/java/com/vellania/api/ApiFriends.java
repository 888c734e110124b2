/*
 * Sends friend-related requests to the app's API and turns the replies into listener callbacks.
 * Each public method builds RequestParams through ApiConfig, issues a GET through HttpUtils to
 * ApiConfig.getApiHost(), and returns the RequestHandle at once, while an anonymous
 * AsyncHttpResponseHandler relays start, finish and progress to the caller's listener. On a reply,
 * ApiUtils turns the headers and body into a JSON envelope and a result code. "10000" counts as
 * success, a few methods route other codes to dedicated callbacks, and every remaining code goes
 * to onFailure. The list methods turn the reply's "list" array into a typed array, and
 * listAllFriends also stores that array in FriendInfoStorage.
 */
package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnDelFriendsListener;
import com.vellania.api.listener.OnGetCommonListListener;
import com.vellania.api.listener.OnGetContactListListener;
import com.vellania.api.listener.OnListAllFriendsListener;
import com.vellania.api.listener.OnManageRequestListener;
import com.vellania.api.listener.OnManageStoreListener;
import com.vellania.api.listener.OnSearchFriendsListener;
import com.vellania.api.listener.OnSearchUserListener;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.model.CommonFriends;
import com.vellania.model.ContactFriend;
import com.vellania.model.FriendBase;
import com.vellania.model.SearchUserBase;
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
 * 好友接口
 *
 */
public class ApiFriends {

    // 创建单例对象
    private static ApiFriends mInstance = null;

    // 静态方法创建实例
    public static ApiFriends getInstance() {
        // ApiFriends holds no per-request fields, so all callers share one lazily created instance
        // and each request's state lives only in its own handler and listener.
        if (mInstance == null) {
            mInstance = new ApiFriends();
        }

        return mInstance;
    }

    /**
     * 获取通讯录好友列表
     */
    public RequestHandle getContactList(Context aContext, final OnGetContactListListener aOnGetContactListListener) {
        // This method passes no arguments of its own, so the request is whatever
        // ApiConfig.getContactList() puts into the params. Every method here sends to the same
        // host, so the params are the only part that differs between them.
        final RequestParams params = ApiConfig.getContactList();

        // The handler passed here receives every outcome of the request. Each of its callbacks
        // checks the listener for null, so passing a null listener still lets the call go through
        // but drops all results without an error.
        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            // Start, finish and progress are forwarded unchanged, so the listener sees the same
            // lifecycle events the library raises.
            @Override
            public void onStart() {
                if (aOnGetContactListListener != null) {
                    aOnGetContactListListener.onStart();
                }
            }

            // In this library onFinish follows onSuccess or onFailure, so a listener has already
            // received its result or error when this is called.
            @Override
            public void onFinish() {
                if (aOnGetContactListListener != null) {
                    aOnGetContactListListener.onFinish();
                }
            }

            // The byte counts are passed through as the library reports them, with no conversion
            // into a percentage.
            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnGetContactListListener != null) {
                    aOnGetContactListListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {
                // The raw headers and body go to ApiUtils, which builds the JSON envelope. The
                // result code and the data object are then read from that envelope separately.
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                // Only the exact string "10000" counts as success. A null code fails the null test
                // and goes to the else branch, so getResponseCode can be called with null there.
                if ((resultCode != null) && (resultCode.equals("10000"))) {

                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

                    // A missing "list" key and an empty array are treated the same by the check
                    // below.
                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    // Stays null unless the list has at least one element, so a successful reply
                    // with no contacts reaches the listener as null, not as an empty array.
                    ContactFriend[] tContactFriends = null;

                    if ((list != null) && (list.length() > 0)) {
                        // The array is sized to the JSON length and filled by index, so slots line
                        // up with the reply. For a list of [obj, null, obj] the result has length
                        // 3 with index 1 left null, and callers must skip null slots.
                        tContactFriends = new ContactFriend[list.length()];

                        for (int i = 0; i < list.length(); i++) {
                            // JSON null entries are not parsed, so their slot stays null.
                            if (!list.isNull(i)) {
                                try {
                                    JSONObject tjson = list.getJSONObject(i);
                                    tContactFriends[i] = ApiUtils.parseContactFriend(tjson);
                                } catch (JSONException e) {
                                    // A malformed element is logged and left null while the loop
                                    // goes on, so one bad entry does not fail the whole list.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    // Success is reported even when the array is null or has null holes.
                    if (aOnGetContactListListener != null) {
                        aOnGetContactListListener.onSuccess(tContactFriends);
                    }
                } else {
                    if (aOnGetContactListListener != null) {
                        // Server-side failures map the body's result code through
                        // ApiUtils.getResponseCode, the same mapper that the transport failure
                        // below uses.
                        aOnGetContactListListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnGetContactListListener != null) {
                    // Transport failures hand over the HTTP status as a string, for example 404
                    // becomes "404", so HTTP statuses and server result codes reach the listener
                    // through one getResponseCode mapping. The error body and the Throwable are
                    // not passed on.
                    aOnGetContactListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        // The handle is returned right away so the caller can cancel or check the request; the
        // result arrives later through the listener.
        return t;
    }

    /**
     * 好友搜索
     */
    public RequestHandle searchUser(Context aContext, String aSearchKey, final OnSearchUserListener aOnSearchUserListener) {
        // The search key goes into the params unchanged, with no trimming or empty check here, so
        // an empty key is still sent.
        final RequestParams params = ApiConfig.searchUser(aSearchKey);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnSearchUserListener != null) {
                    aOnSearchUserListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnSearchUserListener != null) {
                    aOnSearchUserListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnSearchUserListener != null) {
                    aOnSearchUserListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                // Envelope handling is the same as in getContactList; here each "list" element
                // becomes a SearchUserBase through ApiUtils.parseSearchUserBase.
                if ((resultCode != null) && (resultCode.equals("10000"))) {

                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    // Null when the reply has no matches, so callers must treat null as an empty
                    // result.
                    SearchUserBase[] tSearchUserBases = null;

                    if ((list != null) && (list.length() > 0)) {
                        tSearchUserBases = new SearchUserBase[list.length()];

                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                try {
                                    JSONObject tjson = list.getJSONObject(i);
                                    tSearchUserBases[i] = ApiUtils.parseSearchUserBase(tjson);
                                } catch (JSONException e) {
                                    // As above, an element that fails to parse stays null and the
                                    // rest are still read.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    if (aOnSearchUserListener != null) {
                        aOnSearchUserListener.onSuccess(tSearchUserBases);
                    }
                } else {
                    if (aOnSearchUserListener != null) {
                        aOnSearchUserListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnSearchUserListener != null) {
                    aOnSearchUserListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }


    /**
     * 获取共同好友列表
     */
    public RequestHandle getCommonList(Context aContext, String aUserID, final OnGetCommonListListener aOnGetCommonListListener) {
        // The user ID goes into the params unchanged, and the reply is read as a "list" of
        // CommonFriends entries.
        final RequestParams params = ApiConfig.getCommonList(aUserID);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnGetCommonListListener != null) {
                    aOnGetCommonListListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnGetCommonListListener != null) {
                    aOnGetCommonListListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnGetCommonListListener != null) {
                    aOnGetCommonListListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                if ((resultCode != null) && (resultCode.equals("10000"))) {

                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    // Null for a missing or empty list, as in the other list methods. Otherwise it
                    // is indexed like the reply, with null slots for null or unparseable items.
                    CommonFriends[] tCommonFriends = null;

                    if ((list != null) && (list.length() > 0)) {
                        tCommonFriends = new CommonFriends[list.length()];

                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                try {
                                    JSONObject tjson = list.getJSONObject(i);
                                    tCommonFriends[i] = ApiUtils.parseCommonFriends(tjson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    if (aOnGetCommonListListener != null) {
                        aOnGetCommonListListener.onSuccess(tCommonFriends);
                    }
                } else {
                    if (aOnGetCommonListListener != null) {
                        aOnGetCommonListListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnGetCommonListListener != null) {
                    aOnGetCommonListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }

    /**
     * 获取我的好友列表
     *
     * @param aContext                 上下文
     * @param aOnListAllFriendsListener 监听器
     */
    public RequestHandle listAllFriends(Context aContext, final OnListAllFriendsListener aOnListAllFriendsListener) {
        // Unlike the other list methods, this one also writes its parsed result to local storage,
        // shown in the success branch below.
        final RequestParams params = ApiConfig.listAllFriends();

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnListAllFriendsListener != null) {
                    aOnListAllFriendsListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnListAllFriendsListener != null) {
                    aOnListAllFriendsListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnListAllFriendsListener != null) {
                    aOnListAllFriendsListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                // A null or non-"10000" code skips both the parse and the storage write.
                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                if ((resultCode != null) && (resultCode.equals("10000"))) {

                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    FriendBase[] tFreindBaseList = null;

                    // Only a non-empty list reaches the storage call at the end of this branch, so
                    // an empty or missing list leaves FriendInfoStorage as it was rather than
                    // clearing it. The array stored is the same reference later passed to the
                    // listener, null slots included.
                    if ((list != null) && (list.length() > 0)) {
                        tFreindBaseList = new FriendBase[list.length()];

                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                try {
                                    JSONObject tjson = list.getJSONObject(i);
                                    tFreindBaseList[i] = ApiUtils.parseFriendBase(tjson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //保存存储至本地数据库
                        FriendInfoStorage.getInstance().setFriendBaseInfos(tFreindBaseList);
                    }


                    // tFreindBaseList is null here when the list was missing or empty, and storage
                    // was not touched in that case.
                    if (aOnListAllFriendsListener != null) {
                        aOnListAllFriendsListener.onSuccess(tFreindBaseList);
                    }
                } else {
                    if (aOnListAllFriendsListener != null) {
                        aOnListAllFriendsListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnListAllFriendsListener != null) {
                    // A failed request leaves FriendInfoStorage untouched, so any list stored by
                    // an earlier call remains.
                    aOnListAllFriendsListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }

    /**
     * 搜索好友
     */
    public RequestHandle searchFriends(Context aContext, String aMobile, String aStoreID, final OnSearchFriendsListener aOnSearchFriendsListener) {
        // Both the mobile number and the store ID go into the params as given; this method does
        // not check either one.
        final RequestParams params = ApiConfig.searchFriends(aMobile, aStoreID);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnSearchFriendsListener != null) {
                    aOnSearchFriendsListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnSearchFriendsListener != null) {
                    aOnSearchFriendsListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnSearchFriendsListener != null) {
                    aOnSearchFriendsListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {

                // Envelope parsing matches the other list methods; only the handling of an empty
                // list differs, below.
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                if ((resultCode != null) && (resultCode.equals("10000"))) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    // Unlike the other list methods, an empty or missing list is reported as a
                    // failure, not as success with null. The code passed on is the success code
                    // itself: a "10000" reply with "list": [] calls getResponseCode("10000") and
                    // then onFailure.
                    if ((list != null) && (list.length() > 0)) {
                        FriendBase[] tFreindBaseList = new FriendBase[list.length()];

                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                try {
                                    JSONObject tjson = list.getJSONObject(i);
                                    tFreindBaseList[i] = ApiUtils.parseFriendBase(tjson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // onSuccess therefore always receives an array with at least one slot,
                        // though slots can still be null.
                        if (aOnSearchFriendsListener != null) {
                            aOnSearchFriendsListener.onSuccess(tFreindBaseList);
                        }
                    } else {
                        if (aOnSearchFriendsListener != null) {
                            aOnSearchFriendsListener.onFailure(ApiUtils.getResponseCode(resultCode));
                        }
                    }
                } else {
                    if (aOnSearchFriendsListener != null) {
                        aOnSearchFriendsListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {

                if (aOnSearchFriendsListener != null) {
                    aOnSearchFriendsListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }

    /**
     * 提交好友请求
     */
    public RequestHandle sendRequest(Context aContext, String aUserID, String aMessage, int aType, final OnSendRequestListener aOnSendRequestListener) {
        // aType is passed to ApiConfig as an int, and its value is not checked here.
        final RequestParams params = ApiConfig.sendRequest(aUserID, aMessage, aType);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnSendRequestListener != null) {
                    aOnSendRequestListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnSendRequestListener != null) {
                    aOnSendRequestListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnSendRequestListener != null) {
                    aOnSendRequestListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {

                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);


                // The data object and the FriendBase are parsed for every reply, before the result
                // code is known; only the 30001 branch uses friendBase.
                JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                FriendBase friendBase = ApiUtils.parseFriendBase(responejson);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                // Putting the literal first means a null result code matches no branch and falls
                // through to onFailure, so no separate null check is needed.
                if ("10000".equals(resultCode)) {
                    if (aOnSendRequestListener != null) {
                        aOnSendRequestListener.onSuccess();
                    }
                } else if ("30001".equals(resultCode)) {

                    // Code 30001 routes to onAddSuccess and is the only outcome here that hands
                    // the parsed FriendBase to the listener.
                    if (aOnSendRequestListener != null) {
                        aOnSendRequestListener.onAddSuccess(friendBase);
                    }

                } else if ("30002".equals(resultCode)) {

                    // 30002 and 30003 each go to their own callback and carry no data.
                    if (aOnSendRequestListener != null) {
                        aOnSendRequestListener.onNeedVerify();
                    }

                } else if ("30003".equals(resultCode)) {
                    if (aOnSendRequestListener != null) {
                        aOnSendRequestListener.onVerifyHaveSend();
                    }
                } else if ("30005".equals(resultCode)) {
                    // 30005 reaches onAlreadyFriend here; manageRequest routes the same code to
                    // onIsHaveAdd.
                    if (aOnSendRequestListener != null) {
                        aOnSendRequestListener.onAlreadyFriend();
                    }
                } else {
                    if (aOnSendRequestListener != null) {
                        // Any code not listed above, including null, ends in onFailure with the
                        // mapped code.
                        aOnSendRequestListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnSendRequestListener != null) {
                    aOnSendRequestListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }

    /**
     * 处理好友请求
     */
    public RequestHandle manageRequest(Context aContext, int aRequestID, String aAction, final OnManageRequestListener aOnManageRequestListener) {
        // The int request ID is turned into its decimal string before it goes into the params, so
        // 42 is sent as "42".
        final RequestParams params = ApiConfig.manageRequest(String.valueOf(aRequestID), aAction);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnManageRequestListener != null) {
                    aOnManageRequestListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnManageRequestListener != null) {
                    aOnManageRequestListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnManageRequestListener != null) {
                    aOnManageRequestListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {

                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                // Success data is parsed only when a listener exists, so a null listener skips the
                // ApiUtils parsing entirely. Codes are tested in the order 10000, 30005, 30007,
                // 30006, and anything else, including null, goes to onFailure.
                if ((resultCode != null) && (resultCode.equals("10000"))) {
                    if (aOnManageRequestListener != null) {
                        JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                        // The FriendBase comes from the reply's data object. No list is involved,
                        // and nothing is written to FriendInfoStorage.
                        FriendBase tFriendBase = ApiUtils.parseFriendBase(responejson);
                        aOnManageRequestListener.onSuccess(tFriendBase);
                    }

                } else if ("30005".equals(resultCode)) {
                    //已经是好友
                    if (aOnManageRequestListener != null) {
                        aOnManageRequestListener.onIsHaveAdd();
                    }

                } else if ("30007".equals(resultCode)) {
                    //请求已过期
                    if (aOnManageRequestListener != null) {
                        aOnManageRequestListener.onRequestExpired();
                    }

                } else if ("30006".equals(resultCode)) {
                    //请求不存在
                    if (aOnManageRequestListener != null) {
                        aOnManageRequestListener.onRequestNotExist();
                    }
                } else {
                    if (aOnManageRequestListener != null) {
                        aOnManageRequestListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnManageRequestListener != null) {
                    aOnManageRequestListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }

    /**
     * 管理门店
     */
    public RequestHandle manageStore(Context aContext, String aStoreID, String aAction, final OnManageStoreListener aOnManageStoreListener) {
        // aAction is forwarded unchanged, with no check of its value in this method.
        final RequestParams params = ApiConfig.manageStore(aStoreID, aAction);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnManageStoreListener != null) {
                    aOnManageStoreListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnManageStoreListener != null) {
                    aOnManageStoreListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnManageStoreListener != null) {
                    aOnManageStoreListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {

                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                // Only the result code matters here. The reply's data object is never read, so
                // onSuccess carries no payload.
                if ((resultCode != null) && (resultCode.equals("10000"))) {
                    if (aOnManageStoreListener != null) {
                        aOnManageStoreListener.onSuccess();
                    }
                } else {
                    if (aOnManageStoreListener != null) {
                        aOnManageStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnManageStoreListener != null) {
                    aOnManageStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }


    /**
     * 删除好友
     */
    public RequestHandle del(Context aContext, String aUserID, final OnDelFriendsListener aOnDelFriendsListener) {
        // Deleting only sends the request. In this class only listAllFriends writes
        // FriendInfoStorage, so nothing here removes the user from the stored friend list.
        final RequestParams params = ApiConfig.del(aUserID);

        @SuppressWarnings("deprecation")
        final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (aOnDelFriendsListener != null) {
                    aOnDelFriendsListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (aOnDelFriendsListener != null) {
                    aOnDelFriendsListener.onFinish();
                }
            }

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                if (aOnDelFriendsListener != null) {
                    aOnDelFriendsListener.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] aResponseData) {

                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);

                String resultCode = ApiUtils.parseResultCode(responejsonbase);

                // As in manageStore, success is judged by the code alone and no data is parsed.
                if ((resultCode != null) && (resultCode.equals("10000"))) {
                    if (aOnDelFriendsListener != null) {
                        aOnDelFriendsListener.onSuccess();
                    }
                } else {
                    if (aOnDelFriendsListener != null) {
                        aOnDelFriendsListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse,
                                  final Throwable e) {
                if (aOnDelFriendsListener != null) {
                    // HTTP-level failures and server result codes both arrive through the same
                    // onFailure, each as a value mapped by getResponseCode.
                    aOnDelFriendsListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });

        return t;
    }

}
