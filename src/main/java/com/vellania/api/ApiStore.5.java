package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.api.listener.OnGetStoreListByNameListener;
import com.vellania.api.listener.OnListAllListener;
import com.vellania.api.listener.OnListNearListener;
import com.vellania.api.listener.OnSearchStoreListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreNear;
import com.vellania.model.StoreTags;
import com.vellania.model.UserInfo;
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

	// Requests the stores near the user's friends for the given GPS position.
	public RequestHandle friendStoreNear(Context aContext,String aGpsInfo,
                                         OnFriendStoreNearListener aOnFriendStoreNearListener){
		RequestParams params = ApiConfig.friendStoreNear(aGpsInfo,0);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnFriendStoreNearListener != null) {
					aOnFriendStoreNearListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnFriendStoreNearListener != null) {
					aOnFriendStoreNearListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnFriendStoreNearListener != null) {
					aOnFriendStoreNearListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					if (list != null && list.length() > 0) {
						FriendStoreNear[] storeNearList = new FriendStoreNear[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									JSONObject storejson = list.getJSONObject(i);
									storeNearList[i] = ApiUtils.parseFriendStoreNear(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if (aOnFriendStoreNearListener != null) {
							aOnFriendStoreNearListener.onSuccess(storeNearList);
						}
						return;
					}else{
						if (aOnFriendStoreNearListener != null) {
							aOnFriendStoreNearListener.onSuccess(null);
						}
					}
				} else {
					if (aOnFriendStoreNearListener != null) {
						aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnFriendStoreNearListener != null) {
					aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	public RequestHandle listNear(Context aContext,String aGpsInfo,
                                  OnListNearListener aOnListNearListener){
		RequestParams params = ApiConfig.listNearStore(aGpsInfo);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnListNearListener != null) {
					aOnListNearListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnListNearListener != null) {
					aOnListNearListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnListNearListener != null) {
					aOnListNearListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					if (list != null && list.length() > 0) {
						StoreNear[] storeNearList = new StoreNear[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									JSONObject storejson = list.getJSONObject(i);
									storeNearList[i] = ApiUtils.parseStoreNear(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if (aOnListNearListener != null) {
							aOnListNearListener.onSuccess(storeNearList);
						}
						return;
					}else{
						if (aOnListNearListener != null) {
							aOnListNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
						}
					}
				} else {
					if (aOnListNearListener != null) {
						aOnListNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnListNearListener != null) {
					aOnListNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	public RequestHandle listAll(Context aContext,
                                 OnListAllListener aOnListAllListener){
		RequestParams params = ApiConfig.listAllStore();
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnListAllListener != null) {
					aOnListAllListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnListAllListener != null) {
					aOnListAllListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnListAllListener != null) {
					aOnListAllListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					if (list != null && list.length() > 0) {
						StoreBase[] storeBaseList = new StoreBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									JSONObject storejson = list.getJSONObject(i);
									storeBaseList[i] = ApiUtils.parseStoreBase(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Cache the received stores for the current user.
						UserInfo tUserInfo = AccountInfoStorage.getInstance().getUserInfo();
						StoreInfoStorage.getInstance().setStoreInfoForApi(storeBaseList, tUserInfo.getUser_id());

						if (aOnListAllListener != null) {
							aOnListAllListener.onSuccess(storeBaseList);
						}
						return;
					}else{
						if (aOnListAllListener != null) {
							aOnListAllListener.onSuccess(null);
						}
					}
				} else {
					if (aOnListAllListener != null) {
						aOnListAllListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnListAllListener != null) {
					aOnListAllListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	// Looks up stores by name near the given GPS position.
	public RequestHandle getStoreListByName(Context aContext,String aStoreName,String aGps,
                                            OnGetStoreListByNameListener aOnGetStoreListByNameListener){
		RequestParams params = ApiConfig.getStoreListByName(aStoreName,aGps);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnGetStoreListByNameListener != null) {
					aOnGetStoreListByNameListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnGetStoreListByNameListener != null) {
					aOnGetStoreListByNameListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetStoreListByNameListener != null) {
					aOnGetStoreListByNameListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					if (list != null && list.length() > 0) {
						StoreNear[] storeNearList = new StoreNear[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									JSONObject storejson = list.getJSONObject(i);
									storeNearList[i] = ApiUtils.parseStoreNear(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if (aOnGetStoreListByNameListener != null) {
							aOnGetStoreListByNameListener.onSuccess(storeNearList);
						}
						return;
					}else{
						if (aOnGetStoreListByNameListener != null) {
							aOnGetStoreListByNameListener.onSuccess(null);
						}
					}
				} else {
					if (aOnGetStoreListByNameListener != null) {
						aOnGetStoreListByNameListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetStoreListByNameListener != null) {
					aOnGetStoreListByNameListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	// Searches stores by keyword near the given GPS position.
	public RequestHandle search(Context aContext,String aKeyword,String aGps,
                                OnSearchStoreListener aOnSearchStoreListener){
		RequestParams params = ApiConfig.searchStore(aKeyword,aGps);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnSearchStoreListener != null) {
					aOnSearchStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnSearchStoreListener != null) {
					aOnSearchStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnSearchStoreListener != null) {
					aOnSearchStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					if (list != null && list.length() > 0) {
						StoreBase[] storeBaseList = new StoreBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									JSONObject storejson = list.getJSONObject(i);
									storeBaseList[i] = ApiUtils.parseStoreBase(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if (aOnSearchStoreListener != null) {
							aOnSearchStoreListener.onSuccess(storeBaseList);
						}
						return;
					}else{
						if (aOnSearchStoreListener != null) {
							aOnSearchStoreListener.onSuccess(null);
						}
					}
				} else {
					if (aOnSearchStoreListener != null) {
						aOnSearchStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnSearchStoreListener != null) {
					aOnSearchStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	// Adds a store; the response carries the store detail and its tags.
	public RequestHandle add(Context aContext,
                             String aCountryCode,String aPhone,String aName,String aNameAuthorid,
                             int aPicID,String aPicAuthorID,
                             int aCityID,String aCityName,String aCityAuthorID,
                             String aAddress,
                             String aGps,
                             String aLocationStoreName,
                             OnAddStoreListener aOnAddStoreListener){
		RequestParams params = ApiConfig.addStore(aCountryCode,aPhone,aName,aNameAuthorid,aPicID,aPicAuthorID,aCityID,aCityName,aCityAuthorID,aAddress,aGps,
				aLocationStoreName);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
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
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject detail = PublicFunction.getJSONObject(responejson,"detail");
					JSONArray tags = PublicFunction.getJSONArray(responejson,"tags");
					StoreDetail tStoreDetail = ApiUtils.parseStoreDetail(detail);
					StoreTags[] tStoreTags = null;
					if (tags != null && tags.length() > 0) {
						tStoreTags = new StoreTags[tags.length()];
						for (int i = 0; i < tags.length(); i++) {
							if (!tags.isNull(i)) {
								try {
									JSONObject storejson = tags.getJSONObject(i);
									tStoreTags[i] = ApiUtils.parseStoreTag(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					if (aOnAddStoreListener != null) {
						aOnAddStoreListener.onSuccess(tStoreDetail,tStoreTags);
					}
				} else {
					if (aOnAddStoreListener != null) {
						aOnAddStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnAddStoreListener != null) {
					aOnAddStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	public RequestHandle addNoPhoneStore(Context aContext,
			String aCountryCode,String aPhone,String aName,
			int aPicID,
			String aCityID,String aCityName,
			String aAddress,
			String aGps,
			String aLocationStoreName,
			OnAddStoreListener aOnAddStoreListener){
		RequestParams params = ApiConfig.addStoreNophone(aCountryCode,aPhone,aName,
				null, 
				aPicID,null,
				aCityID, aCityName,
				null, aAddress,
				aGps,
				aLocationStoreName);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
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
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject detail = PublicFunction.getJSONObject(responejson,"detail");
					JSONArray tags = PublicFunction.getJSONArray(responejson,"tags");
					StoreDetail tStoreDetail = ApiUtils.parseStoreDetail(detail);
					StoreTags[] tStoreTags = null;
					if (tags != null && tags.length() > 0) {
						tStoreTags = new StoreTags[tags.length()];
						for (int i = 0; i < tags.length(); i++) {
							if (!tags.isNull(i)) {
								try {
									JSONObject storejson = tags.getJSONObject(i);
									tStoreTags[i] = ApiUtils.parseStoreTag(storejson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					if (aOnAddStoreListener != null) {
						aOnAddStoreListener.onSuccess(tStoreDetail,tStoreTags);
					}
				} else {
					if (aOnAddStoreListener != null) {
						aOnAddStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnAddStoreListener != null) {
					aOnAddStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}
}
