package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnEditDetailListener;
import com.vellania.api.listener.OnEditPhoneListener;
import com.vellania.api.listener.OnFavUserListener;
import com.vellania.api.listener.OnGetNearStoreListListener;
import com.vellania.api.listener.OnGetStarListListener;
import com.vellania.api.listener.OnGetStoreTagListener;
import com.vellania.api.listener.OnSendStoreShareListener;
import com.vellania.api.listener.OnSetStarListener;
import com.vellania.model.FriendBase;
import com.vellania.model.ShareBase;
import com.vellania.model.StarBase;
import com.vellania.model.StoreNear;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStore {
    public RequestHandle getFavoriteStoreFriendlist(Context aContext,int aStoreID,final OnFavUserListener aOnFavUserListener){
        RequestParams params = ApiConfig.getFavoriteStoreFriendlist(aStoreID);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnFavUserListener != null){
                    aOnFavUserListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnFavUserListener != null){
                    aOnFavUserListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnFavUserListener != null){
                    aOnFavUserListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    FriendBase[] tShowFavItems = null;
                    // success is only reported when the list has entries
                    if (list != null && list.length() > 0) {
                        tShowFavItems = new FriendBase[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                JSONObject tjson = null;
                                try {
                                    tjson = list.getJSONObject(i);
                                    tShowFavItems[i] = ApiUtils.parseFriendBase(tjson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(aOnFavUserListener != null){
                            aOnFavUserListener.onSuccess(tShowFavItems);
                        }
                    }
                } else {
                    if(aOnFavUserListener != null){
                        aOnFavUserListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnFavUserListener != null){
                    aOnFavUserListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }
    
    /**
     * @func sendStoreShare
     * @brief 发送分享地点
     */
    public RequestHandle sendStoreShare(Context aContext,int aStoreID,String aStoreName,int aCityID,int aLogoID,String aContent,int aType,String aUserID,FAVORITE_FROM aFavFrom,final OnSendStoreShareListener aOnSendStoreShareListener){
        RequestParams params = ApiConfig.sendStoreShare(aStoreID,aStoreName,aCityID,aLogoID,aContent,aType,aUserID,aFavFrom);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnSendStoreShareListener != null){
                    aOnSendStoreShareListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnSendStoreShareListener != null){
                    aOnSendStoreShareListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnSendStoreShareListener != null){
                    aOnSendStoreShareListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                    ShareBase t = ApiUtils.parseShareBase(responejson);
                    if(aOnSendStoreShareListener != null){
                        aOnSendStoreShareListener.onSuccess(t);
                    }
                } else {
                    if(aOnSendStoreShareListener != null){
                        aOnSendStoreShareListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnSendStoreShareListener != null){
                    aOnSendStoreShareListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }

    
    public RequestHandle editPhone(Context aContext,int aStoreID,int aPhoneID,String aCountryCode,String aPhonenumber,final OnEditPhoneListener aOnEditPhoneListener){
        RequestParams params = ApiConfig.editPhone(aStoreID,aPhoneID,aCountryCode,aPhonenumber);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnEditPhoneListener != null){
                    aOnEditPhoneListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnEditPhoneListener != null){
                    aOnEditPhoneListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnEditPhoneListener != null){
                    aOnEditPhoneListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONArray phones = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase),"phone");
                    StorePhones t = null;
                    JSONObject phone = null;
                    try {
                        phone = (phones == null || phones.isNull(0))?null:phones.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(aOnEditPhoneListener != null) {
                        aOnEditPhoneListener.onSuccess(phone != null?ApiUtils.parseStorePhones(phone):t);
                    }
                } else {
                    if(aOnEditPhoneListener != null){
                        aOnEditPhoneListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnEditPhoneListener != null){
                    aOnEditPhoneListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }

    public RequestHandle editDetail(Context aContext,int aStoreID,final OnEditDetailListener aOnEditDetailListener){
        RequestParams params = ApiConfig.editDetail(aStoreID);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnEditDetailListener != null){
                    aOnEditDetailListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnEditDetailListener != null){
                    aOnEditDetailListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnEditDetailListener != null){
                    aOnEditDetailListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject detail = PublicFunction.getJSONObject(ApiUtils.parseResultData(responejsonbase),"detail");
                    if(aOnEditDetailListener != null) {
                        aOnEditDetailListener.onSuccess(ApiUtils.parseStoreDetail(detail));
                    }
                } else {
                    if(aOnEditDetailListener != null){
                        aOnEditDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnEditDetailListener != null){
                    aOnEditDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }

    
    public RequestHandle getStarlist(Context aContext,int aStoreID,int aSize,int aPageID,boolean aNew,final OnGetStarListListener aOnGetStarListListener){
        RequestParams params = ApiConfig.getStarlist(aStoreID,aSize,aPageID,aNew);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnGetStarListListener != null){
                    aOnGetStarListListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnGetStarListListener != null){
                    aOnGetStarListListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnGetStarListListener != null){
                    aOnGetStarListListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                    String total = PublicFunction.getJSONString(responejson, "total");
                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    StarBase[] tStarBase = null;
                    if (list != null && list.length() > 0) {
                        tStarBase = new StarBase[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                JSONObject storejson = null;
                                try {
                                    storejson = list.getJSONObject(i);
                                    tStarBase[i] = ApiUtils.parseStarBase(storejson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if(aOnGetStarListListener != null) {
                        aOnGetStarListListener.onSuccess(PublicFunction.String2int(total),tStarBase);
                    }
                } else {
                    if(aOnGetStarListListener != null){
                        aOnGetStarListListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnGetStarListListener != null){
                    aOnGetStarListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }

    public RequestHandle getStoreTagList(Context aContext,int aStoreID,final OnGetStoreTagListener aOnGetStoreTagListener){
        RequestParams params = ApiConfig.getStoreTagList(aStoreID);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnGetStoreTagListener != null){
                    aOnGetStoreTagListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnGetStoreTagListener != null){
                    aOnGetStoreTagListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnGetStoreTagListener != null){
                    aOnGetStoreTagListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                    JSONArray tags = PublicFunction.getJSONArray(responejson, "tags");
                    JSONObject wifitag = PublicFunction.getJSONObject(responejson, "wifitags");
                    StoreWifiTag tStoreWifiTag = null;
                    if(wifitag != null){
                        tStoreWifiTag = ApiUtils.parseStoreWifiTag(wifitag);
                    }
                    StoreTags[] tStoreTags = null;
                    if (tags != null && tags.length() > 0) {
                        tStoreTags = new StoreTags[tags.length()];
                        for (int i = 0; i < tags.length(); i++) {
                            if (!tags.isNull(i)) {
                                JSONObject storejson = null;
                                try {
                                    storejson = tags.getJSONObject(i);
                                    tStoreTags[i] = ApiUtils.parseStoreTag(storejson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if(aOnGetStoreTagListener != null) {
                        aOnGetStoreTagListener.onSuccess(tStoreTags,tStoreWifiTag);
                    }
                } else {
                    if(aOnGetStoreTagListener != null){
                        aOnGetStoreTagListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnGetStoreTagListener != null){
                    aOnGetStoreTagListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }

    public RequestHandle getNearStoreList(Context aContext,String aGpsInfo,final OnGetNearStoreListListener aOnGetNearStoreListListener){
        RequestParams params = ApiConfig.getNearStoreList(aGpsInfo);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnGetNearStoreListListener != null){
                    aOnGetNearStoreListListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnGetNearStoreListListener != null){
                    aOnGetNearStoreListListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnGetNearStoreListListener != null){
                    aOnGetNearStoreListListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                    JSONArray storebaselist = PublicFunction.getJSONArray(responejson,"list");
                    StoreNear[] list = null;
                    if(storebaselist != null && storebaselist.length() > 0){
                        list = new StoreNear[storebaselist.length()];
                        for(int i = 0; i < storebaselist.length(); i++){
                            if(!storebaselist.isNull(i)){
                                try {
                                    list[i] = ApiUtils.parseStoreNear(storebaselist.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if(aOnGetNearStoreListListener != null) {
                        aOnGetNearStoreListListener.onSuccess(list);
                    }
                } else {
                    if(aOnGetNearStoreListListener != null){
                        aOnGetNearStoreListListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnGetNearStoreListListener != null){
                    aOnGetNearStoreListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }
    
    
    public RequestHandle setStar(Context aContext,int aStoreId,String aContent,int aStar,final OnSetStarListener aOnSetStarListener){
        RequestParams params = ApiConfig.setStar(aStoreId,aContent,aStar);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(aOnSetStarListener != null){
                    aOnSetStarListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if(aOnSetStarListener != null){
                    aOnSetStarListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress,int total) {
                if(aOnSetStarListener != null){
                    aOnSetStarListener.onProgress(progress,total);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
                JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
                String resultCode = ApiUtils.parseResultCode(responejsonbase);
                if(resultCode != null && resultCode.equals("10000")) {
                    JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
                    String flag = PublicFunction.getJSONString(responejson, "flag");
                    if (flag != null && flag.equals("1")) {
                        String star = PublicFunction.getJSONString(responejson, "star");
                        String startotal = PublicFunction.getJSONString(responejson, "startotal");
                        JSONObject sharebase = PublicFunction.getJSONObject(responejson, "sharebase");
                        ShareBase t = ApiUtils.parseShareBase(sharebase);
                        if(aOnSetStarListener != null) {
                            aOnSetStarListener.onSuccess(1,PublicFunction.String2int(star),PublicFunction.String2int(startotal),t);
                        }
                    }else{
                        if(aOnSetStarListener != null) {
                            aOnSetStarListener.onSuccess(0,-1,-1,null);
                        }
                    }
                } else {
                    if(aOnSetStarListener != null){
                        aOnSetStarListener.onFailure(ApiUtils.getResponseCode(resultCode));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if(aOnSetStarListener != null){
                    aOnSetStarListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                }
            }
        });
        return t;
    }
    
    public enum FAVORITE_FROM{
        CREATE,
        STORE_INDEX,
        SEARCH_CREATE,
        IM_STORE_VCARD,
        RADAR,
        SEARCH_FRIEND,
        SEARCH_NEARBY,
        FOOD_SHARE_VCARD,
        CITY_SHARE_VCARD,
        FIND_STORE,
        SYNC_CONTACT,
        STORE_LIST
    }
}
