/*
 * Runs keyword searches against the API host as asynchronous GET requests and hands the parsed
 * results to listeners supplied by the caller. Each public method builds its query with ApiConfig,
 * sends it through HttpUtils and returns the RequestHandle for the request still in flight. Every
 * response handler forwards start, progress and finish, takes result code "10000" as success,
 * turns the result data into arrays of SearchStore or SearchStoreShare plus total counts, and
 * reports failures as codes from ApiUtils.getResponseCode. A null listener is allowed, since each
 * callback checks it before use.
 */
package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnGlobalSearchListener;
import com.vellania.api.listener.OnSearchByFriendStoreListener;
import com.vellania.api.listener.OnSearchByNearListener;
import com.vellania.api.listener.OnSearchByStoreListener;
import com.vellania.model.SearchStore;
import com.vellania.model.SearchStoreShare;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSearch {
	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static ApiSearch mInstance = null;

	
	/**
	 * 初始化
	 */
	public static ApiSearch getInstance() {
		if (mInstance == null) {
			mInstance = new ApiSearch();
		}
		
		return mInstance;
	}

	/**
	 * 搜索
	 * @param aKeyword	关键字
	 * @param aGps 	拼接好的GPS代码
	 */
	public RequestHandle search(Context aContext, String aKeyword, String aGps, final OnGlobalSearchListener aOnGlobalSearchListener) {
		// Keyword and a pre-built GPS string feed one combined search that returns friend stores,
		// nearby stores and user stores together, with no offset.
		RequestParams params = ApiConfig.search(aKeyword, aGps);
		
		// Every search goes to the same API host; which search runs is decided only by the
		// parameters.
		RequestHandle handle = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if (aOnGlobalSearchListener != null) {
					aOnGlobalSearchListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnGlobalSearchListener != null) {
					aOnGlobalSearchListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGlobalSearchListener != null) {
					aOnGlobalSearchListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				// Headers and body both go to ApiUtils, which builds the JSON envelope holding the
				// result code and the result data.
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				// A missing result code is not treated as failure; only a present code other than
				// "10000" stops here, calling onFailure and never onSuccess.
				if (resultCode != null && !resultCode.equals("10000")) {
					if (aOnGlobalSearchListener != null) {
						aOnGlobalSearchListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
					return;
				}

				JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
								
				// The three lists and two counts are read from the data object; user stores come
				// with no count of their own.
				JSONArray friendstorelist 	= PublicFunction.getJSONArray(responejson, "friendstore");
				JSONArray nearbystorelist	= PublicFunction.getJSONArray(responejson, "nearbystore");
				JSONArray userstorelist 	= PublicFunction.getJSONArray(responejson, "userstore");
				
				String friendstorecount 	= PublicFunction.getJSONString(responejson, "friendstorecount");
				String nearbystorecount		= PublicFunction.getJSONString(responejson, "nearbystorecount");
									
				// These stay null when the server sends a missing or empty list, so listeners must
				// handle null as well as empty results.
				SearchStore[] tFriendStores = null;
				SearchStore[] tNearbyStore 	= null;
				SearchStore[] tUserStore 	= null;
				int tFriendStoreCount		= 0;
				int tNearbyStoreCount 		= 0;
				
				
				/* 再解析一级结果 */
				if (friendstorelist != null && friendstorelist.length() > 0) {
					// The array has one slot per JSON element; null elements and elements that
					// fail to parse leave null slots, so consumers must skip nulls.
					tFriendStores	= new SearchStore[friendstorelist.length()];
					for (int i = 0; i < friendstorelist.length(); i++) {
						if (!friendstorelist.isNull(i)) {
			            	try {
								JSONObject tjson = friendstorelist.getJSONObject(i);
								tFriendStores[i] = ApiUtils.parseSearchStore(tjson);
							} catch (JSONException e) {
								// A bad entry is logged and left null rather than failing the
								// whole search.
								e.printStackTrace();
							}
						}
					}
				}

				if (nearbystorelist != null && nearbystorelist.length() > 0) {
					// Nearby stores follow the same rule: slot i matches element i, with nulls for
					// absent or unparseable entries.
					tNearbyStore	= new SearchStore[nearbystorelist.length()];
					for (int i = 0; i < nearbystorelist.length(); i++) {
						if (!nearbystorelist.isNull(i)) {
			            	try {
								JSONObject tjson = nearbystorelist.getJSONObject(i);
								tNearbyStore[i] = ApiUtils.parseSearchStore(tjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (userstorelist != null && userstorelist.length() > 0) {
					// User stores are parsed the same way but have no matching count field.
					tUserStore	= new SearchStore[userstorelist.length()];
					for (int i = 0; i < userstorelist.length(); i++) {
						if (!userstorelist.isNull(i)) {
			            	try {
								JSONObject tjson = userstorelist.getJSONObject(i);
								tUserStore[i] = ApiUtils.parseSearchStore(tjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (friendstorecount != null && friendstorecount.length() > 0) {
					// 总数
					try {
						// A count that is missing or empty stays 0, and if String2int throws the
						// count also falls back to 0.
						tFriendStoreCount = PublicFunction.String2int(friendstorecount);
					} catch (Exception e) {
						tFriendStoreCount = 0;
					}
				}
				
				if (nearbystorecount != null && nearbystorecount.length() > 0) {
					// 总数
					try {
						tNearbyStoreCount = PublicFunction.String2int(nearbystorecount);
					} catch (Exception e) {
						tNearbyStoreCount = 0;
					}
				}

				if (aOnGlobalSearchListener != null) {
					// onSuccess can get null arrays and zero counts together when nothing matched.
					aOnGlobalSearchListener.onSuccess(tFriendStores, tNearbyStore, tUserStore, tFriendStoreCount, tNearbyStoreCount);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGlobalSearchListener != null) {
					// Transport failures pass the HTTP status through the same code mapping as
					// server result codes, e.g. status 404 is looked up as "404".
					aOnGlobalSearchListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		
		// Returned at once, before any response; the handler callbacks run later.
		return handle;
	}

	/**
	 * 搜索好友小店
	 * @param aKeyword	关键字
	 * @param aOffset 	偏移量
	 */
	public RequestHandle searchByFriendStore(Context aContext, String aKeyword, int aOffset, final OnSearchByFriendStoreListener aOnSearchByFriendStoreListener) {
		// Friend-store search pages by offset and reads only the "friendstore" list and its
		// "friendstorecount" total.
		RequestParams params = ApiConfig.searchByFriendStore(aKeyword, aOffset);
		
		RequestHandle handle = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if (aOnSearchByFriendStoreListener != null) {
					aOnSearchByFriendStoreListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnSearchByFriendStoreListener != null) {
					aOnSearchByFriendStoreListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnSearchByFriendStoreListener != null) {
					aOnSearchByFriendStoreListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				// Same rule as the combined search: only a present code other than "10000" is a
				// failure.
				if (resultCode != null && !resultCode.equals("10000")) {
					if (aOnSearchByFriendStoreListener != null) {
						aOnSearchByFriendStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
					return;
				}

				JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
								
				JSONArray list = PublicFunction.getJSONArray(responejson, "friendstore");
				String total = PublicFunction.getJSONString(responejson, "friendstorecount");
				
				SearchStore[] tSearchStore = null;
				// The total is the server's count across all pages and can differ from the length
				// of this page's array.
				int tTotal = 0;
				
				/* 再解析一级结果 */
				if (list != null && list.length() > 0) {
					tSearchStore	= new SearchStore[list.length()];
					for (int i = 0; i < list.length(); i++) {
						if (!list.isNull(i)) {
			            	try {
								JSONObject tjson = list.getJSONObject(i);
								// Slot i matches element i; null or unparseable entries leave null
								// slots.
								tSearchStore[i] = ApiUtils.parseSearchStore(tjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (total != null && total.length() > 0) {
					// 总数
					try {
						tTotal = PublicFunction.String2int(total);
					} catch (Exception e) {
						tTotal = 0;
					}
				}
				
				if (aOnSearchByFriendStoreListener != null) {
					// The listener gets a null array when the list is missing or empty.
					aOnSearchByFriendStoreListener.onSuccess(tSearchStore, tTotal);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnSearchByFriendStoreListener != null) {
					// The HTTP status is mapped through the same code lookup as server result
					// codes.
					aOnSearchByFriendStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		
		return handle;
	}
	
	/**
	 * 搜索周边小店
	 * @param aKeyword	关键字
	 * @param aOffset 	偏移量
	 * @param aGps		拼接好的 GPS 代码
	 */
	public RequestHandle searchByNear(Context aContext, String aKeyword, int aOffset, String aGps, final OnSearchByNearListener aOnSearchByNearListener) {
		// Nearby search adds the offset to the keyword and GPS string and reads only "nearbystore"
		// with its "nearbystorecount" total.
		RequestParams params = ApiConfig.searchByNear(aKeyword, aOffset, aGps);
		
		RequestHandle handle = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if (aOnSearchByNearListener != null) {
					aOnSearchByNearListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnSearchByNearListener != null) {
					aOnSearchByNearListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnSearchByNearListener != null) {
					aOnSearchByNearListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && !resultCode.equals("10000")) {
					if (aOnSearchByNearListener != null) {
						aOnSearchByNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
					return;
				}

				JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
								
				JSONArray list = PublicFunction.getJSONArray(responejson, "nearbystore");
				String total = PublicFunction.getJSONString(responejson, "nearbystorecount");
				
				SearchStore[] tSearchStore = null;
				int tTotal = 0;
				
				/* 再解析一级结果 */
				if (list != null && list.length() > 0) {
					// Same slot rule as the other searches: element i lands in slot i, nulls for
					// absent or bad entries.
					tSearchStore	= new SearchStore[list.length()];
					for (int i = 0; i < list.length(); i++) {
						if (!list.isNull(i)) {
			            	try {
								JSONObject tjson = list.getJSONObject(i);
								tSearchStore[i] = ApiUtils.parseSearchStore(tjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (total != null && total.length() > 0) {
					// 总数
					try {
						// A total that cannot be parsed falls back to 0, as in the other searches.
						tTotal = PublicFunction.String2int(total);
					} catch (Exception e) {
						tTotal = 0;
					}
				}
				
				if (aOnSearchByNearListener != null) {
					// Null array and zero total are passed through unchanged when nothing was
					// found.
					aOnSearchByNearListener.onSuccess(tSearchStore, tTotal);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnSearchByNearListener != null) {
					aOnSearchByNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		
		return handle;
	}
	
	/**
	 * 搜索小店分享
	 * @param aKeyword	关键字
	 * @param aOffset 	偏移量
	 * @param aStoreID	小店 ID
	 */
	public RequestHandle searchByStore(Context aContext, String aKeyword, int aOffset, int aStoreID, final OnSearchByStoreListener aOnSearchByStoreListener) {
		// Searches shares within one store given by aStoreID; this response uses the keys "list"
		// and "total" instead of the store-search keys.
		RequestParams params = ApiConfig.searchByStore(aKeyword, aOffset, aStoreID);
		
		RequestHandle handle = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if (aOnSearchByStoreListener != null) {
					aOnSearchByStoreListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnSearchByStoreListener != null) {
					aOnSearchByStoreListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnSearchByStoreListener != null) {
					aOnSearchByStoreListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && !resultCode.equals("10000")) {
					if (aOnSearchByStoreListener != null) {
						aOnSearchByStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
					return;
				}

				JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
								
				JSONArray list = PublicFunction.getJSONArray(responejson, "list");
				String total = PublicFunction.getJSONString(responejson, "total");
				
				SearchStoreShare[] tSearchStoreShare = null;
				int tTotal = 0;
				
				/* 再解析一级结果 */
				if (list != null && list.length() > 0) {
					// Entries here are parsed with parseSearchStoreShare into SearchStoreShare
					// rather than SearchStore.
					tSearchStoreShare	= new SearchStoreShare[list.length()];
					for (int i = 0; i < list.length(); i++) {
						if (!list.isNull(i)) {
			            	try {
								JSONObject tjson = list.getJSONObject(i);
								tSearchStoreShare[i] = ApiUtils.parseSearchStoreShare(tjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (total != null && total.length() > 0) {
					// 总数
					try {
						// An unparseable total falls back to 0 rather than failing the search.
						tTotal = PublicFunction.String2int(total);
					} catch (Exception e) {
						tTotal = 0;
					}
				}
				
				if (aOnSearchByStoreListener != null) {
					// The listener gets the share array, which may be null or hold null slots,
					// plus the total.
					aOnSearchByStoreListener.onSuccess(tSearchStoreShare, tTotal);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnSearchByStoreListener != null) {
					// The HTTP status is mapped through the same lookup as server result codes,
					// e.g. 500 becomes "500".
					aOnSearchByStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		
		return handle;
	}
}
