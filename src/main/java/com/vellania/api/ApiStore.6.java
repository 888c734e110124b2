package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnDelStoreListener;
import com.vellania.api.listener.OnFavoriteStoreListener;
import com.vellania.api.listener.OnShowStoreListener;
import com.vellania.model.GpsLocation;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StoreTags;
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

    public RequestHandle add(
            Context aContext,
            String aCountryCode,
            String aPhone,
            String aName,
            int aPicID,
            int aCityID,
            String aCityName,
            String aAddress,
            String aGps,
            String aLocationStoreName,
            final OnAddStoreListener aOnAddStoreListener) {
        RequestParams params = ApiConfig.addStore(
                aCountryCode,
                aPhone,
                aName,
                null,
                aPicID,
                null,
                aCityID,
                aCityName,
                null,
                aAddress,
                aGps,
                aLocationStoreName);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnAddStoreListener != null) {
                                  aOnAddStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnAddStoreListener != null) {
                                  aOnAddStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnAddStoreListener != null) {
                                  aOnAddStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                      aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  JSONObject responejson = ApiUtils.parseResultData(strBaseContent);
                                  JSONObject detail = PublicFunction.getJSONObject(responejson,
                                          "detail");
                                  JSONArray tags = PublicFunction.getJSONArray(responejson, "tags");

                                  StoreDetail tStoreDetail = null;
                                  StoreTags[] tStoreTags = null;

                                  tStoreDetail = ApiUtils.parseStoreDetail(detail);

                                  if (tags != null && tags.length() > 0) {
                                      tStoreTags = new StoreTags[tags.length()];
                                      for (int i = 0; i < tags.length(); i++) {
                                          if (tags.isNull(i)) {
                                              continue;
                                          }

                                          try {
                                              JSONObject storejson = tags.getJSONObject(i);
                                              tStoreTags[i] = ApiUtils.parseStoreTag(storejson);
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                          }
                                      }
                                  }

                                  if (aOnAddStoreListener != null) {
                                      aOnAddStoreListener.onSuccess(tStoreDetail, tStoreTags);
                                  }
                              }
                              else {
                                  // error
                                  if (aOnAddStoreListener != null) {
                                      aOnAddStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnAddStoreListener != null) {
                                  aOnAddStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }

    public RequestHandle del(
            Context aContext,
            int aStoreID,
            final OnDelStoreListener aOnDelStoreListener) {
        RequestParams params = ApiConfig.delStore(aStoreID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnDelStoreListener != null) {
                                  aOnDelStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnDelStoreListener != null) {
                                  aOnDelStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnDelStoreListener != null) {
                                  aOnDelStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                  aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  if (aOnDelStoreListener != null) {
                                      aOnDelStoreListener.onSuccess();
                                  }
                              }
                              else {
                                  // error
                                  if (aOnDelStoreListener != null) {
                                      aOnDelStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnDelStoreListener != null) {
                                  aOnDelStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }



    public RequestHandle favorite_edit(
            Context aContext,
            int aStoreID,
            String aUserid,
            String aCountryCode,
            String aPhone,
            String aName,
            String aNameAuthorid,
            int aPicID,
            String aPicAuthorID,
            int aCityID,
            String aCityName,
            String aCityAuthorID,
            String aAddress,
            String aGps,
            String aLocationStoreName,
            FAVORITE_FROM aFavFrom,
            final OnFavoriteStoreListener aOnFavoriteStoreListener) {
        RequestParams params = ApiConfig.favorite_edit(
                aStoreID,
                aUserid,
                aCountryCode,
                aPhone,
                aName,
                aNameAuthorid,
                aPicID,
                aPicAuthorID,
                aCityID,
                aCityName,
                aCityAuthorID,
                aAddress,
                aGps,
                aLocationStoreName,
                aFavFrom);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                      aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  JSONObject responejson = ApiUtils.parseResultData(strBaseContent);
                                  JSONObject t = PublicFunction.getJSONObject(responejson, "base");

                                  StoreBase tStoreBase = null;
                                  tStoreBase = ApiUtils.parseStoreBase(t);

                                  if (aOnFavoriteStoreListener != null) {
                                      aOnFavoriteStoreListener.onSuccess(tStoreBase);
                                  }
                              }
                              else {
                                  // error
                                  if (aOnFavoriteStoreListener != null) {
                                      aOnFavoriteStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }

    public enum FAVORITE_FROM {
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
        STORE_LIST,
    };
    public static int getFavFrom(FAVORITE_FROM aFAVORITE_FROM) {
        int ret = 0;
        if(aFAVORITE_FROM == FAVORITE_FROM.CREATE) {
            ret = 0;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.STORE_INDEX) {
            ret = 1;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.SEARCH_CREATE) {
            ret = 3;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.IM_STORE_VCARD) {
            ret = 4;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.RADAR) {
            ret = 6;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.SEARCH_FRIEND) {
            ret = 7;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.SEARCH_NEARBY) {
            ret = 8;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.FOOD_SHARE_VCARD) {
            ret = 9;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.CITY_SHARE_VCARD) {
            ret = 10;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.FIND_STORE) {
            ret = 11;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.SYNC_CONTACT) {
            ret = 12;
        }
        else if(aFAVORITE_FROM == FAVORITE_FROM.STORE_LIST) {
            ret = 13;
        }
        return ret;
    }
    public RequestHandle favorite(
            Context aContext,
            int aStoreID,
            String aUserid,
            String aCountryCode,
            String aPhone,
            FAVORITE_FROM aFavFrom,
            final OnFavoriteStoreListener aOnFavoriteStoreListener) {
        RequestParams params = ApiConfig.favoriteStore(aStoreID, aUserid, aCountryCode, aPhone, aFavFrom);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                      aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  JSONObject responejson = ApiUtils.parseResultData(strBaseContent);
                                  JSONObject t = PublicFunction.getJSONObject(responejson, "base");

                                  StoreBase tStoreBase = null;
                                  tStoreBase = ApiUtils.parseStoreBase(t);

                                  if (aOnFavoriteStoreListener != null) {
                                      aOnFavoriteStoreListener.onSuccess(tStoreBase);
                                  }
                              }
                              else {
                                  // error
                                  if (aOnFavoriteStoreListener != null) {
                                      aOnFavoriteStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnFavoriteStoreListener != null) {
                                  aOnFavoriteStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }

    public RequestHandle getNames(
            Context aContext,
            int aStoreID,
            final OnShowStoreListener aOnShowStoreListener) {
        RequestParams params = ApiConfig.getNames(aStoreID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                      aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  JSONObject responejson = ApiUtils.parseResultData(strBaseContent);
                                  JSONArray names = PublicFunction.getJSONArray(responejson, "names");

                                  StoreNames[] tStoreNames = null;

                                  if (names != null && names.length() > 0) {
                                      tStoreNames = new StoreNames[names.length()];
                                      for (int i = 0; i < names.length(); i++) {
                                          if (names.isNull(i)) {
                                              continue;
                                          }

                                          try {
                                              JSONObject storejson = names.getJSONObject(i);
                                              tStoreNames[i] = ApiUtils.parseStoreName(storejson);
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                          }
                                      }
                                  }

                                  if (aOnShowStoreListener != null) {
                                      aOnShowStoreListener.onSuccess(null,
                                              null,
                                              tStoreNames,
                                              null,
                                              null,
                                              null);
                                  }
                              }
                              else {
                                  // error
                                  if (aOnShowStoreListener != null) {
                                      aOnShowStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }

    public RequestHandle getLogos(
            Context aContext,
            int aStoreID,
            final OnShowStoreListener aOnShowStoreListener) {
        RequestParams params = ApiConfig.getLogos(aStoreID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                      aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  JSONObject responejson = ApiUtils.parseResultData(strBaseContent);
                                  JSONArray logos = PublicFunction.getJSONArray(responejson, "logos");

                                  StoreLogos[] tStoreLogos = null;

                                  if (logos != null && logos.length() > 0) {
                                      tStoreLogos = new StoreLogos[logos.length()];
                                      for (int i = 0; i < logos.length(); i++) {
                                          if (logos.isNull(i)) {
                                              continue;
                                          }

                                          try {
                                              JSONObject storejson = logos.getJSONObject(i);
                                              tStoreLogos[i] = ApiUtils.parseStoreLogo(storejson);
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                          }
                                      }
                                  }

                                  if (aOnShowStoreListener != null) {
                                      aOnShowStoreListener.onSuccess(null,
                                              null,
                                              null,
                                              tStoreLogos,
                                              null,
                                              null);
                                  }
                              }
                              else {
                                  // error
                                  if (aOnShowStoreListener != null) {
                                      aOnShowStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }

    public RequestHandle getLocations(
            Context aContext,
            int aStoreID,
            final OnShowStoreListener aOnShowStoreListener) {
        RequestParams params = ApiConfig.getLocations(aStoreID);
        RequestHandle t = HttpUtils.get(
                aContext,
                ApiConfig.getApiHost(),
                params,
                new AsyncHttpResponseHandler() {

                          @Override
                          public void onStart() {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onStart();
                              }
                          }

                          @Override
                          public void onFinish() {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onFinish();
                              }
                          }

                          @Override
                          public void onProgress(int bytesWritten, int totalSize) {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onProgress(bytesWritten, totalSize);
                              }
                          }

                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                                byte[] aResponseData) {
                              JSONObject strBaseContent = ApiUtils.getResponseJSON(headers,
                                      aResponseData);
                              String resultCode = ApiUtils.parseResultCode(strBaseContent);

                              if (resultCode != null && resultCode.equals("10000")) {
                                  // OK
                                  JSONObject responejson = ApiUtils.parseResultData(strBaseContent);
                                  JSONArray locations = PublicFunction.getJSONArray(responejson,
                                          "locations");

                                  GpsLocation[] tLocation = null;

                                  if (locations != null && locations.length() > 0) {
                                      tLocation = new GpsLocation[locations.length()];
                                      for (int i = 0; i < locations.length(); i++) {
                                          if (locations.isNull(i)) {
                                              continue;
                                          }

                                          try {
                                              JSONObject storejson = locations.getJSONObject(i);
                                              tLocation[i] = ApiUtils.parseLocation(storejson);
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                          }
                                      }
                                  }

                                  if (aOnShowStoreListener != null) {
                                      aOnShowStoreListener.onSuccess(null,
                                              null,
                                              null,
                                              null,
                                              tLocation,
                                              null);
                                  }
                              }
                              else {
                                  // error
                                  if (aOnShowStoreListener != null) {
                                      aOnShowStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode, Header[] headers,
                                                byte[] errorResponse, Throwable e) {
                              if (aOnShowStoreListener != null) {
                                  aOnShowStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
                              }
                          }
                      });
        return t;
    }

}
