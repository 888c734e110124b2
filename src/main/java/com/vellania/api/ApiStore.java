/*
 * Wraps each store-related server call in one method that turns its arguments into RequestParams
 * through ApiConfig, sends them with HttpUtils.get to ApiConfig.getApiHost(), and returns the
 * RequestHandle at once while the reply arrives later in an anonymous AsyncHttpResponseHandler.
 * Each handler forwards start, finish and progress to the caller's listener, then reads the reply
 * envelope with ApiUtils, treats result code "10000" as success, turns the data object or its
 * arrays into model objects and calls the listener's onSuccess. Any other result code, or an HTTP
 * failure, becomes onFailure with a code mapped by ApiUtils.getResponseCode. A few calls also
 * write the parsed reply into StoreInfoStorage before the listener runs. Besides its single
 * instance the class holds no state, so requests can be issued in any order and each request's
 * data lives only in its own handler.
 */
package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnAddConsumeListener;
import com.vellania.api.listener.OnAddPhoneListener;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnCheckIfStoreListener;
import com.vellania.api.listener.OnCheckStoreListener;
import com.vellania.api.listener.OnDelPhoneListener;
import com.vellania.api.listener.OnDelShareStoreListener;
import com.vellania.api.listener.OnDelStoreListener;
import com.vellania.api.listener.OnDelTagListener;
import com.vellania.api.listener.OnEditDetailListener;
import com.vellania.api.listener.OnEditPhoneListener;
import com.vellania.api.listener.OnEditStoreLocationListener;
import com.vellania.api.listener.OnEditStoreLogoListener;
import com.vellania.api.listener.OnEditStoreNameListener;
import com.vellania.api.listener.OnEditTagListener;
import com.vellania.api.listener.OnEditWifiTagListener;
import com.vellania.api.listener.OnFavFromListPhoneListener;
import com.vellania.api.listener.OnFavUserListener;
import com.vellania.api.listener.OnFavoriteStoreListener;
import com.vellania.api.listener.OnFriendStoreNearCountListener;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.api.listener.OnGetFriendConsumeListListener;
import com.vellania.api.listener.OnGetFriendStoreListListener;
import com.vellania.api.listener.OnGetGroupStoreIdListener;
import com.vellania.api.listener.OnGetNearStoreListListener;
import com.vellania.api.listener.OnGetNetImagesListListener;
import com.vellania.api.listener.OnGetPhonesListener;
import com.vellania.api.listener.OnGetRandomStoreListener;
import com.vellania.api.listener.OnGetRecommendStoreListener;
import com.vellania.api.listener.OnGetShareStoreListener;
import com.vellania.api.listener.OnGetStarListListener;
import com.vellania.api.listener.OnGetStoreListByNameListener;
import com.vellania.api.listener.OnGetStoreTagListener;
import com.vellania.api.listener.OnGetStorelistListener;
import com.vellania.api.listener.OnGetUserStoreListListener;
import com.vellania.api.listener.OnListAllListener;
import com.vellania.api.listener.OnListNearListener;
import com.vellania.api.listener.OnManageNoticeListener;
import com.vellania.api.listener.OnRecommendStoreListener;
import com.vellania.api.listener.OnSearchStoreListener;
import com.vellania.api.listener.OnSendStoreShareListener;
import com.vellania.api.listener.OnSetStarListener;
import com.vellania.api.listener.OnShareStoreListListener;
import com.vellania.api.listener.OnShareStoreListener;
import com.vellania.api.listener.OnShowStoreListener;
import com.vellania.api.listener.OnStoreDetailListener;
import com.vellania.api.listener.OnStoreIndexListener;
import com.vellania.api.listener.OnStoreNewIndexListener;
import com.vellania.api.listener.OnThanksStoreListener;
import com.vellania.api.listener.OnZanStoreListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.ConsumeBase;
import com.vellania.model.ConsumeInfo;
import com.vellania.model.FindStoreInfo;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.GpsLocation;
import com.vellania.model.NetImageBase;
import com.vellania.model.Pic;
import com.vellania.model.RecommendStore;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.SpecialsBase;
import com.vellania.model.StarBase;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StoreNear;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.model.StoreZan;
import com.vellania.model.UserBase;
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

/**
 * 店铺信息模块
 * Store-related API calls. Each method builds its request parameters, sends them through
 * HttpUtils, and forwards the parsed result or failure to the caller's listener.
 */
public class ApiStore{

	/**
	 * Single shared instance, created on the first getInstance call; the class has no other
	 * fields, so all callers share an object that carries no request data.
	 */
	private static ApiStore mInstance = null;

	/**
	 * Returns the shared instance, building it the first time the field is still null; later calls
	 * return that same object.
	 */
	public static ApiStore getInstance() {
		if (mInstance == null) {
			mInstance = new ApiStore();
		}
		return mInstance;
	}

	/*
	 * 添加消费记录并获取分享信息
	 * 
	 * 结果码 10000 表示成功
	 */
	public RequestHandle addConsume(Context aContext, int aStoreID, int aTotal, int aTotalprice,
										final OnAddConsumeListener aOnAddConsumeListener) {
		// Sends the store id, the count and the total price; the listener later gets both the
		// share info and the new consume record, parsed from the same reply.
		RequestParams params = ApiConfig.addConsume(aStoreID, aTotal, aTotalprice);
		// HttpUtils.get starts the request and hands back its handle right away; the callbacks
		// below run later, so this method never sees the reply itself and only returns the handle,
		// which lets the caller cancel the request through the android-async-http RequestHandle
		// API.
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			// Start, finish and progress are passed straight through; the null check on the
			// listener lets a caller pass null and still fire the request, a pattern every handler
			// in this class repeats.
			@Override
			public void onStart() {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onStart();
				}
			}

			// The async-http library calls onFinish after onSuccess or onFailure, so a listener
			// that hides a progress view here runs after the result has been delivered.
			@Override
			public void onFinish() {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onFinish();
				}
			}

			// Progress values are forwarded unchanged, as bytes so far and the total size reported
			// by the library.
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				// getResponseJSON builds the reply envelope from headers and body, and
				// parseResultCode reads its code; the null check before equals keeps a missing
				// code from throwing and sends it down the failure branch instead.
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// Only the exact string "10000" counts as success; any other code, including null,
				// reaches onFailure through getResponseCode.
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The data object carries two separate parts read by key: "consume" holds the
					// consume record and "share" the sharing info, each parsed by its own ApiUtils
					// routine.
					JSONObject consume = PublicFunction.getJSONObject(responejson, "consume");
					JSONObject share = PublicFunction.getJSONObject(responejson, "share");

					ShareBase tShareBase = ApiUtils.parseShareBase(share);
					ConsumeInfo tConsumeInfo = ApiUtils.parseConsumeInfo(consume);

					// 添加消费记录后，更新数据表
					StoreInfoStorage.getInstance().updateStoreDetailConsume(aStoreID, consume.toString());

					// The local store table is written before the listener is called, so a
					// listener that reads the stored store detail right away already sees this
					// consume record.
					if (null != aOnAddConsumeListener) {
						aOnAddConsumeListener.onSuccess(tShareBase, tConsumeInfo);
					}
				} else {
					// Server-level failure: the envelope's result code, not the HTTP status, is
					// what gets mapped for the listener.
					if (null != aOnAddConsumeListener) {
						aOnAddConsumeListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			// Transport or non-2xx HTTP failure: the numeric status is turned into a string so it
			// goes through the same getResponseCode mapping as server result codes; a 404 is
			// looked up as "404", and a request with no HTTP response at all arrives from the
			// library as status 0. The error body and Throwable are not passed on.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/*
	 * 获取消费列表
	 */
	public RequestHandle getFriendConsumeList(Context aContext, int aStoreID, int aSize, int aPageID,
												  final boolean isNew,
												  final OnGetFriendConsumeListListener aOnGetFriendConsumeListListener) {
		// Pages through consume records for one store, aSize records on page aPageID; isNew is
		// forwarded unchanged to ApiConfig and does not change how the reply is parsed.
		RequestParams params = ApiConfig.getFriendConsumeList(aStoreID, aSize, aPageID, isNew);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (null != aOnGetFriendConsumeListListener) {
					aOnGetFriendConsumeListListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (null != aOnGetFriendConsumeListListener) {
					aOnGetFriendConsumeListListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnGetFriendConsumeListListener) {
					aOnGetFriendConsumeListListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// Both results start empty: a missing or empty "list" leaves the array null,
					// and a missing "total" leaves the count at 0, so a listener must accept
					// onSuccess(0, null).
					ConsumeBase[] tConsumeInfo = null;
					int tConsumeTotal = 0;

					// "list" and "total" are independent keys of the data object; one can be
					// present without the other.
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					String total = PublicFunction.getJSONString(responejson, "total");

					// The array keeps the server's positions: a JSON null, or an item that
					// getJSONObject cannot read, leaves a null slot. For example a list of
					// [object, null, object] yields a three-slot array whose middle slot is null,
					// so listeners must null-check each entry.
					if (null != list && list.length() > 0) {
						tConsumeInfo = new ConsumeBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if(!list.isNull(i)){
								try {
									tConsumeInfo[i] = ApiUtils.parseConsumeBase(list.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// total arrives as a string and is converted only when non-empty, so "" or a
					// missing field stays 0 rather than reaching String2int.
					if (null != total && total.length() > 0) {
						tConsumeTotal = PublicFunction.String2int(total);
					}
					// The count comes from the reply's own "total" field, not from the length of
					// the array, so it can differ from the number of records in this page.
					if (null != aOnGetFriendConsumeListListener) {
						aOnGetFriendConsumeListListener.onSuccess(tConsumeTotal, tConsumeInfo);
					}
				} else {
					if (null != aOnGetFriendConsumeListListener) {
						aOnGetFriendConsumeListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			// HTTP failures are mapped from the status code alone; the listener cannot tell a
			// paging error from a network error except by the mapped code.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (null != aOnGetFriendConsumeListListener) {
					aOnGetFriendConsumeListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}

			}
		});
		return t;
	}

	/*
	 * 收藏排行榜中的店铺
	 */
	public RequestHandle favorite_fromrank(Context aContext, String aStoreIDs, String aListID,
											   final OnFavFromListPhoneListener aOnFavFromListPhoneListener) {
		// Sends the store id string and list id as given; the reply carries a "list" of stores and
		// a separate "sharelist", both returned to the listener together.
		RequestParams params = ApiConfig.favorite_fromrank(aStoreIDs, aListID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (null != aOnFavFromListPhoneListener) {
					aOnFavFromListPhoneListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (null != aOnFavFromListPhoneListener) {
					aOnFavFromListPhoneListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnFavFromListPhoneListener) {
					aOnFavFromListPhoneListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The two arrays are filled independently: either may be null when its JSON
					// array is missing or empty, even when the other one has entries.
					StoreBase[] tStoreBase = null;
					ShareBase[] tShareBase = null;

					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					JSONArray sharelist = PublicFunction.getJSONArray(responejson, "sharelist");
					// Store slots follow the positions in "list"; unreadable or null items leave
					// null entries.
					if (null != list && list.length() > 0) {
						tStoreBase = new StoreBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if(!list.isNull(i)){
								try {
									tStoreBase[i] = ApiUtils.parseStoreBase(list.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Same slot rule for "sharelist": one ShareBase slot per JSON item, null where
					// the item is null or cannot be read.
					if (null != sharelist && sharelist.length() > 0) {
						tShareBase = new ShareBase[sharelist.length()];
						for (int i = 0; i < sharelist.length(); i++) {
							if(!sharelist.isNull(i)){
								try {
									tShareBase[i] = ApiUtils.parseShareBase(sharelist.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Both arrays are delivered in one call, stores first and share entries
					// second.
					if (null != aOnFavFromListPhoneListener) {
						aOnFavFromListPhoneListener.onSuccess(tStoreBase, tShareBase);
					}
				} else {
					if (null != aOnFavFromListPhoneListener) {
						aOnFavFromListPhoneListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (null != aOnFavFromListPhoneListener) {
					aOnFavFromListPhoneListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}

			}
		});
		return t;
	}

	/*
	 * 用户自定义排行榜
	 */
	public RequestHandle getCustomRank(Context aContext, String aListID,
										   final OnGetShareStoreListener aOnGetShareStoreListener) {
		// Fetches one rank by list id; the reply holds the rank record, its stores and the
		// author's user id, delivered together.
		RequestParams params = ApiConfig.getCustomRank(aListID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// rank, store and user_id are looked up one by one, so a missing key affects
					// only its own value.
					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");
					JSONArray store = PublicFunction.getJSONArray(responejson, "store");
					String authorid = PublicFunction.getJSONString(responejson, "user_id");

					// The rank object is handed to parseShareStoreRecordBase without a null check
					// here, while the store array below is checked before use.
					ShareStoreRecordBase tShareStoreRecordBase = ApiUtils.parseShareStoreRecordBase(rank);
					StoreBase[] tStoreBase = null;

					// Store slots mirror the JSON array; an empty or missing "store" gives null
					// rather than an empty array.
					if (null != store && store.length() > 0) {
						tStoreBase = new StoreBase[store.length()];
						for (int i = 0; i < store.length(); i++) {
							if(!store.isNull(i)){
								try {
									tStoreBase[i] = ApiUtils.parseStoreBase(store.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (null != aOnGetShareStoreListener) {
						// The author id is passed on as the raw string read from "user_id", not
						// converted to a number.
						aOnGetShareStoreListener.onSuccess(tShareStoreRecordBase, tStoreBase, authorid);
					}

				} else {
					if (null != aOnGetShareStoreListener) {
						aOnGetShareStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/*
	 * 获取分享的店铺列表
	 */
	public RequestHandle getShareStore(Context aContext, String aListID,
										   final OnGetShareStoreListener aOnGetShareStoreListener) {
		// Uses the same reply layout and parsing as getCustomRank; only the ApiConfig request
		// builder differs, so both feed OnGetShareStoreListener with identically shaped arguments.
		RequestParams params = ApiConfig.getShareStore(aListID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");
					JSONArray store = PublicFunction.getJSONArray(responejson, "store");
					String authorid = PublicFunction.getJSONString(responejson, "user_id");

					// A change to the reply layout must be made here and in getCustomRank alike,
					// since the parsing code is duplicated rather than shared.
					ShareStoreRecordBase tShareStoreRecordBase = ApiUtils.parseShareStoreRecordBase(rank);
					StoreBase[] tStoreBase = null;

					if (null != store && store.length() > 0) {
						tStoreBase = new StoreBase[store.length()];
						for (int i = 0; i < store.length(); i++) {
							if(!store.isNull(i)){
								try {
									tStoreBase[i] = ApiUtils.parseStoreBase(store.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Listener arguments: rank record, store array or null, and the author id
					// string.
					if (null != aOnGetShareStoreListener) {
						aOnGetShareStoreListener.onSuccess(tShareStoreRecordBase, tStoreBase, authorid);
					}

				} else {
					if (null != aOnGetShareStoreListener) {
						aOnGetShareStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (null != aOnGetShareStoreListener) {
					aOnGetShareStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/*
	 * 获取用户的店铺列表
	 */
	public RequestHandle getUserStoreList(Context aContext, String aUserID,
											  final OnGetUserStoreListListener aOnGetUserStoreListListener) {
		// Requests the store list of the given user id; each entry is parsed as a FriendStoreBase.
		RequestParams params = ApiConfig.getUserStoreList(aUserID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (null != aOnGetUserStoreListListener) {
					aOnGetUserStoreListListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (null != aOnGetUserStoreListListener) {
					aOnGetUserStoreListListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnGetUserStoreListListener) {
					aOnGetUserStoreListListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// Only "list" is read from the data object; other keys in the reply are
					// ignored.
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					FriendStoreBase[] tFriendStoreBase = null;
					// An empty or missing list yields null, not an empty array, so listeners must
					// treat null as the no-stores case.
					if (null != list && list.length() > 0) {
						tFriendStoreBase = new FriendStoreBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if(!list.isNull(i)){
								try {
									tFriendStoreBase[i] = ApiUtils.parseFriendStoreBase(list.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The array may contain null slots where the JSON held null or an unreadable
					// item.
					if (null != aOnGetUserStoreListListener) {
						aOnGetUserStoreListListener.onSuccess(tFriendStoreBase);
					}
				} else {
					if (null != aOnGetUserStoreListListener) {
						aOnGetUserStoreListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (null != aOnGetUserStoreListListener) {
					aOnGetUserStoreListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}


	/**
	 *  获取好友店铺更新信息接口
	 * @param aContext 上下文参数
	 * @param aCountid 接口计数器
	 * @param aOnGetFriendStoreListListener 好友店铺接口返回
	 * @return handle
	 */
	public RequestHandle getFriendStoreList(Context aContext, int aCountid, final OnGetFriendStoreListListener aOnGetFriendStoreListListener){
		// Sends the caller's counter value; the reply splits stores into "addlist", "updatelist"
		// and "dellist" and also returns a "countid" that the listener receives as an int.
		RequestParams params = ApiConfig.getFriendStoreList(aCountid);
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnGetFriendStoreListListener != null){
					aOnGetFriendStoreListListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnGetFriendStoreListListener != null){
					aOnGetFriendStoreListListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetFriendStoreListListener != null){
					aOnGetFriendStoreListListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				// Same success rule as the rest of the class: only the string "10000" opens this
				// branch.
				if (resultCode != null && resultCode.equals("10000")){
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					// The three arrays and the counter are independent keys; any of them may be
					// absent without affecting the others.
					JSONArray addlist= PublicFunction.getJSONArray(responejson, "addlist");
					JSONArray updatelist= PublicFunction.getJSONArray(responejson, "updatelist");
					JSONArray dellist= PublicFunction.getJSONArray(responejson, "dellist");
					String countid= PublicFunction.getJSONString(responejson, "countid");

					// All four results default to null or 0, so a missing section reaches the
					// listener as null for the lists and 0 for the counter.
					FriendStoreBase[] tAddList = null;
					FriendStoreBase[] tUpdateList = null;
					int[] tDelList = null;
					int tCountid = 0;

					// Added stores are parsed as FriendStoreBase with positions kept, null slots
					// where items are null or unreadable.
					if (addlist!=null && addlist.length() > 0){
						tAddList = new FriendStoreBase[addlist.length()];
						for (int i = 0; i < addlist.length(); i++) {
							if (!addlist.isNull(i)) {
								try {
									tAddList[i] = ApiUtils.parseFriendStoreBase(addlist.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Updated stores use the same parser and slot rule as added ones.
					if (updatelist!=null && updatelist.length() > 0){
						tUpdateList = new FriendStoreBase[updatelist.length()];
						for (int i = 0; i < updatelist.length(); i++) {
							if (!updatelist.isNull(i)) {
								try {
									tUpdateList[i] = ApiUtils.parseFriendStoreBase(updatelist.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Deleted entries are plain ids, read with getString and converted by
					// String2int; a null entry leaves the int default 0, so ["5", null, "7"]
					// becomes {5, 0, 7}, and a listener must not treat 0 as a real id.
					if (dellist!=null && dellist.length() > 0){
						tDelList = new int[dellist.length()];
						for (int i = 0; i < dellist.length(); i++) {
							if (!dellist.isNull(i)) {
								try {
									tDelList[i] = PublicFunction.String2int(dellist.getString(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// countid stays 0 when missing or empty; otherwise its string form is
					// converted.
					if (countid!=null && countid.length() > 0){
						tCountid = PublicFunction.String2int(countid);
					}

					// All four values arrive in one call, so the caller can apply additions,
					// updates and deletions from a single reply.
					if (aOnGetFriendStoreListListener != null){
						aOnGetFriendStoreListListener.onSuccess(tAddList, tUpdateList, tDelList, tCountid);
					}
				} else {
					if (aOnGetFriendStoreListListener != null){
						aOnGetFriendStoreListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetFriendStoreListListener != null){
					aOnGetFriendStoreListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 *  删除分享
	 * @param aContext 上下文参数
	 * @param aID 分享id
	 * @param aOnDelShareStoreListener 删除分享监听
	 * @return RequestHandle
	 */
	public RequestHandle delshareStore(Context aContext, int aID, final OnDelShareStoreListener aOnDelShareStoreListener){
		// Sends the share id; on success the reply carries "listtotal", "listtitle" and "listimg",
		// which are handed back as a number, a string and a Pic.
		RequestParams params = ApiConfig.delshareStore(aID);
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnDelShareStoreListener != null){
					aOnDelShareStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnDelShareStoreListener != null){
					aOnDelShareStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnDelShareStoreListener != null){
					aOnDelShareStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				// Failure codes use the same mapping as every other call here, so the listener
				// cannot tell a delete refusal from other errors except by the code value.
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					String listtotal = PublicFunction.getJSONString(responejson, "listtotal");
					String listtitle = PublicFunction.getJSONString(responejson, "listtitle");
					JSONObject listimg = PublicFunction.getJSONObject(responejson, "listimg");

					// listtotal goes to String2int with no empty check, unlike the paged list
					// calls; the title stays a raw string and the image goes through parsePic.
					int total = PublicFunction.String2int(listtotal);
					Pic listpic = ApiUtils.parsePic(listimg);

					// Listener order is total, title, picture.
					if (aOnDelShareStoreListener != null) {
						aOnDelShareStoreListener.onSuccess(total, listtitle, listpic);
					}
				} else {
					if (aOnDelShareStoreListener != null){
						aOnDelShareStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnDelShareStoreListener != null){
					aOnDelShareStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 *  最热分享
	 * @param aContext 上下文参数
	 * @param aOnShareStoreListListener 获得该接口数据
	 * @return handle
	 */
	public RequestHandle getHotShareStorelist(Context aContext, final OnShareStoreListListener aOnShareStoreListListener){
		// Takes no paging input; each item of the reply's "list" becomes a ShareStoreRecordBase.
		RequestParams params = ApiConfig.getHotShareStorelist();
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");

					// null when the list is missing or empty, otherwise one slot per JSON item
					// with null slots kept in place.
					ShareStoreRecordBase[] tRankBaseList = null;
					if (list != null && list.length() > 0) {
						tRankBaseList = new ShareStoreRecordBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									tRankBaseList[i] = ApiUtils.parseShareStoreRecordBase(list.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// The same OnShareStoreListListener type is used by getShareStorelist, so one
					// listener implementation can serve both calls.
					if (aOnShareStoreListListener != null) {
						aOnShareStoreListListener.onSuccess(tRankBaseList);
					}

				} else {
					if (aOnShareStoreListListener != null){
						aOnShareStoreListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 *  分享商家列表
	 * @param aContext 上下文参数
	 * @param aSize 分页条数
	 * @param aPageID 页码
	 * @param aNew 是否最新分享（否则是最热）
	 * @param aOnShareStoreListListener 获得该接口数据
	 * @return handle
	 */
	public RequestHandle getShareStorelist(Context aContext, int aSize, int aPageID, boolean aNew, final OnShareStoreListListener aOnShareStoreListListener){
		// aSize, aPageID and aNew are passed unchanged to ApiConfig; parsing matches
		// getHotShareStorelist, so both deliver the same array shape.
		RequestParams params = ApiConfig.getShareStorelist(aSize, aPageID, aNew);
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");

					// Entry i of the array always matches entry i of the JSON list; a failed read
					// leaves it null rather than shifting later entries down.
					ShareStoreRecordBase[] tRankBaseList = null;
					if (list != null && list.length() > 0) {
						tRankBaseList = new ShareStoreRecordBase[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									tRankBaseList[i] = ApiUtils.parseShareStoreRecordBase(list.getJSONObject(i));
			  	                         }catch (JSONException e) {
			  	                        	        e.printStackTrace();
			  	                         }
		                    }
	                    }
                    }

					// An empty page reaches the listener as null, not as a zero-length array.
					if (aOnShareStoreListListener != null) {
						aOnShareStoreListListener.onSuccess(tRankBaseList);
					}

				} else {
					if (aOnShareStoreListListener != null){
						aOnShareStoreListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnShareStoreListListener != null){
					aOnShareStoreListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 * 发布分享
	 * @param aContext 上下文参数
	 * @param aTitle 分享标题
	 * @param aContent 内容
	 * @param aStoreIDs 商店ID列表
	 * @param aOnShareStoreListener share接口监听
	 * @return handle
	 */
	public RequestHandle shareStore(Context aContext, String aTitle, String aContent, JSONArray aStoreIDs, final OnShareStoreListener aOnShareStoreListener){
		// aStoreIDs must not be null, since its toString() runs before the request is built; the
		// JSON text it produces, such as [3,8] for ids 3 and 8, is what ApiConfig receives.
		RequestParams params = ApiConfig.shareStore(aTitle, aContent, aStoreIDs.toString());
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				// Success needs the result code alone; the title and content are not checked again
				// on return.
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					// Only "rank" is read from the reply; it becomes the single
					// ShareStoreRecordBase given to the listener.
					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");

					ShareStoreRecordBase tRankBase = ApiUtils.parseShareStoreRecordBase(rank);

					// The rank object is parsed without a null check here, so a reply lacking
					// "rank" still leads to onSuccess with whatever the parser returns.
					if (aOnShareStoreListener != null) {
						aOnShareStoreListener.onSuccess(tRankBase);
					}
				} else {
					if (aOnShareStoreListener != null){
						aOnShareStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 * 今晚吃喝
	 * @param aContext 上下文参数
	 * @param aContent 内容
	 * @param aStoreIDs 商店ID
	 * @param aOnShareStoreListener 监听
	 * @return handle
	 */
	public RequestHandle dinnerStore(Context aContext, String aContent, JSONArray aStoreIDs, final OnShareStoreListener aOnShareStoreListener){
		// Same reply handling as shareStore but with no title; aStoreIDs is serialised the same
		// way and must likewise not be null.
		RequestParams params = ApiConfig.dinnerStore(aContent, aStoreIDs.toString());
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					// The reply is expected in the same shape as shareStore's, with the result in
					// "rank".
					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");

					ShareStoreRecordBase tRankBase = ApiUtils.parseShareStoreRecordBase(rank);

					// Shares the OnShareStoreListener type with shareStore, so one listener can
					// handle both.
					if (aOnShareStoreListener != null) {
						aOnShareStoreListener.onSuccess(tRankBase);
					}
				} else {
					if (aOnShareStoreListener != null){
						aOnShareStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnShareStoreListener != null){
					aOnShareStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 * 随机餐厅
	 * @param aContext 上下文参数
	 * @param aGPSInfo GPS坐标
	 * @param aOnGetRandomStoreListener 是否成功
	 * @return handle
	 */
	public RequestHandle getRandomStore(Context aContext, String aGPSInfo, final OnGetRandomStoreListener aOnGetRandomStoreListener){
		// Sends the GPS string as given; each item of the reply's "list" becomes a FindStoreInfo.
		RequestParams params = ApiConfig.getRandomStore(aGPSInfo);
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnGetRandomStoreListener != null){
					aOnGetRandomStoreListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnGetRandomStoreListener != null){
					aOnGetRandomStoreListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetRandomStoreListener != null){
					aOnGetRandomStoreListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");

					// null when nothing came back; otherwise positions follow the JSON array, with
					// null slots for null or unreadable items.
					FindStoreInfo[] tFindStoreInfo = null;
					if (list != null && list.length() > 0) {
						tFindStoreInfo = new FindStoreInfo[list.length()];
						for (int i = 0; i < list.length(); i++) {
                         if (!list.isNull(i)) {
                             try {
                            	 tFindStoreInfo[i] = ApiUtils.parseFindStoreInfo(list.getJSONObject(i));
                            }catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                   }
               }

					// The listener gets every returned candidate; this method does not pick one of
					// them itself.
					if (aOnGetRandomStoreListener != null) {
						aOnGetRandomStoreListener.onSuccess(tFindStoreInfo);
					}
				} else {
					if (aOnGetRandomStoreListener != null){
						aOnGetRandomStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetRandomStoreListener != null){
					aOnGetRandomStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

	/**
	 * 获取同组餐厅ID列表
	 * @param aContext 上下文参数
	 * @param aOnGetGroupStoreIdListener getStoreId接口监听
	 * @return handle
	 */
	public RequestHandle getGroupStoreId(Context aContext, final OnGetGroupStoreIdListener aOnGetGroupStoreIdListener){
		// Takes only the context; the reply's "storeid" array holds ids, each read with getString
		// so both string and numeric JSON values work, then converted by String2int.
		RequestParams params = ApiConfig.getGroupStoreId();
		final RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				if (aOnGetGroupStoreIdListener != null){
					aOnGetGroupStoreIdListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (aOnGetGroupStoreIdListener != null){
					aOnGetGroupStoreIdListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetGroupStoreIdListener != null){
					aOnGetGroupStoreIdListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The key here is "storeid", not "list" as in the other list calls.
					JSONArray list = PublicFunction.getJSONArray(responejson, "storeid");

					int[] tStoreIDs = null;
					// Both branches end in onSuccess: the else branch returns early with tStoreIDs
					// still null, so an empty or missing array reaches the listener as null, never
					// as an empty int[].
					if (list != null && list.length() > 0) {
						tStoreIDs = new int[list.length()];
						for (int i = 0; i < list.length(); i++) {
							// A null JSON entry keeps the int default 0 at that index, so for [7,
							// null] the listener gets {7, 0}.
							if (!list.isNull(i)) {
								try {
									String tStoreID = list.getString(i);
									tStoreIDs[i] = PublicFunction.String2int(tStoreID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						if (aOnGetGroupStoreIdListener != null) {
							aOnGetGroupStoreIdListener.onSuccess(tStoreIDs);
						}
						return;
					}

					// Reached only for a non-empty array; the early return above keeps the empty
					// case from calling onSuccess twice.
					if (aOnGetGroupStoreIdListener != null) {
						aOnGetGroupStoreIdListener.onSuccess(tStoreIDs);
					}
				} else {
					if (aOnGetGroupStoreIdListener != null){
						aOnGetGroupStoreIdListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetGroupStoreIdListener != null){
					aOnGetGroupStoreIdListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});

		return t;
	}

    /**
     * Fetches the reply's "list" for one store id and delivers it as FriendBase entries, with
     * slots matching the JSON positions.
     */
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
                    // Stays null when the list is missing or empty, so listeners must handle
                    // onSuccess(null).
                    FriendBase[] tShowFavItems = null;
                    // entries are parsed only when the list is non-empty
                    if (list != null && list.length() > 0) {
                        tShowFavItems = new FriendBase[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            if (!list.isNull(i)) {
                                // tjson only holds the current item; a failed getJSONObject skips
                                // the parse and leaves this slot null before the loop moves on.
                                JSONObject tjson = null;
                                try {
                                    tjson = list.getJSONObject(i);
                                    tShowFavItems[i] = ApiUtils.parseFriendBase(tjson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The array may contain null slots; the listener gets it as built.
                    if(aOnFavUserListener != null){
                        aOnFavUserListener.onSuccess(tShowFavItems);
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
        // All arguments, including the FAVORITE_FROM value, go to ApiConfig as they are; on
        // success the whole data object of the reply is parsed as one ShareBase.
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
                    // This ShareBase named t is local to the callback and unrelated to the
                    // RequestHandle t that the method returns.
                    ShareBase t = ApiUtils.parseShareBase(responejson);
                    // The listener receives the parsed share info; nothing is stored locally here.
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

    
    /**
     * Updates one phone entry of a store; from the reply's "phone" array only index 0 is read and
     * turned into the result.
     */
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
                    // The data object is fetched and its "phone" array read in one step, since
                    // nothing else in the reply is used.
                    JSONArray phones = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase),"phone");
                    StorePhones t = null;
                    JSONObject phone = null;
                    try {
                        // A missing array or a null first item gives null instead of throwing; an
                        // empty array also gives null, because org.json treats an index out of
                        // range as null in isNull.
                        phone = (phones == null || phones.isNull(0))?null:phones.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(aOnEditPhoneListener != null) {
                        // When no phone object was found the listener still gets onSuccess, with
                        // the null t; parseStorePhones runs only on a real object.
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

    /**
     * Sends only the store id; the reply's "detail" object is parsed into a StoreDetail with no
     * null check here.
     */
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
                    // Only "detail" is read; other data keys are ignored.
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

    
    /**
     * Pages a store's star entries with aSize per page and page aPageID; aNew is forwarded
     * unchanged to ApiConfig.
     */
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
                    // total is read as a string and converted only when the listener is called.
                    String total = PublicFunction.getJSONString(responejson, "total");
                    JSONArray list = PublicFunction.getJSONArray(responejson, "list");
                    StarBase[] tStarBase = null;
                    // StarBase slots follow the JSON list; a missing or empty list gives null.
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
                        // The total string goes straight to String2int, unlike
                        // getFriendConsumeList which checks for an empty string first; the star
                        // array is passed as built.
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

    /**
     * Reads the store's tag list and its single "wifitags" object from one reply.
     */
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
                    // The wifi tag is an object, not an array, so at most one is returned.
                    JSONObject wifitag = PublicFunction.getJSONObject(responejson, "wifitags");
                    StoreWifiTag tStoreWifiTag = null;
                    // The wifi tag is parsed only when present, so the listener gets null for a
                    // store without one.
                    if(wifitag != null){
                        tStoreWifiTag = ApiUtils.parseStoreWifiTag(wifitag);
                    }
                    // Tags follow the usual rule: null for a missing or empty array, otherwise one
                    // slot per item with nulls kept.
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
                        // Listener order is tags first, wifi tag second.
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

    /**
     * Sends the GPS string; each entry of the reply's "list" becomes a StoreNear.
     */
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
                    // null when the list is missing or empty, otherwise slots follow the JSON
                    // positions.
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
                        // Nothing is cached here; the listener is the only consumer of the result.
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
    
    
    /**
     * Sends the store id, text and star value; the reply's "flag" decides which of two success
     * forms the listener gets.
     */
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
                    // flag is read as a string, so both "1" and the number 1 in the JSON reach the
                    // comparison below as "1".
                    String flag = PublicFunction.getJSONString(responejson, "flag");
                    // Only flag "1" takes this path; a missing flag or any other value is still
                    // reported through onSuccess, not onFailure.
                    if (flag != null && flag.equals("1")) {
                        String star = PublicFunction.getJSONString(responejson, "star");
                        String startotal = PublicFunction.getJSONString(responejson, "startotal");
                        JSONObject sharebase = PublicFunction.getJSONObject(responejson, "sharebase");
                        ShareBase t = ApiUtils.parseShareBase(sharebase);
                        if(aOnSetStarListener != null) {
                            // Passes 1, then star and startotal converted from strings, then the
                            // ShareBase parsed from "sharebase"; a reply with flag "1", star "4"
                            // and startotal "27" gives onSuccess(1, 4, 27, share).
                            aOnSetStarListener.onSuccess(1,PublicFunction.String2int(star),PublicFunction.String2int(startotal),t);
                        }
                    }else{
                        if(aOnSetStarListener != null) {
                            // Fixed values mark the other case: 0 for the flag, -1 for both
                            // numbers and no ShareBase, so a listener must test the first argument
                            // before using the rest.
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


	/**
	 * 获取商店列表
	 * 
	 * @param aContext
	 * @param aCcode
	 *            国家代码
	 * @param aPhoneNumber
	 *            手机号码
	 * @return
	 */
	public RequestHandle getStorelist(Context aContext, String aCcode, String aPhoneNumber, final OnGetStorelistListener aOnGetStorelistListener) {
		// Looks up stores by country code and phone number; the reply's "list" is parsed into
		// StoreNear exactly as in getNearStoreList.
		RequestParams params = ApiConfig.getStorelist(aCcode, aPhoneNumber);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnGetStorelistListener != null)
					aOnGetStorelistListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnGetStorelistListener != null)
					aOnGetStorelistListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetStorelistListener != null)
					aOnGetStorelistListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONArray storebaselist = PublicFunction.getJSONArray(responejson, "list");
					// null when the list is missing or empty; null slots stand for null or
					// unreadable items.
					StoreNear[] list = null;
					if (storebaselist != null && storebaselist.length() > 0) {
						list = new StoreNear[storebaselist.length()];
						for (int i = 0; i < storebaselist.length(); i++) {
							if (storebaselist.isNull(i) == false) {
								try {
									list[i] = ApiUtils.parseStoreNear(storebaselist.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The listener gets the array as built, possibly with null slots.
					if (aOnGetStorelistListener != null)
						aOnGetStorelistListener.onSuccess(list);
				} else {
					if (aOnGetStorelistListener != null)
						aOnGetStorelistListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetStorelistListener != null)
					aOnGetStorelistListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 店家感谢消费者
	 * 
	 * @param aContext
	 * @param aStoreID
	 *            店家id
	 * @param aContent
	 *            内容
	 * @return
	 */
	public RequestHandle thank(Context aContext, int aStoreID, String aContent, final OnThanksStoreListener aOnThanksStoreListener) {
		// Sends the store id and message text; success carries no data, so only the result code
		// matters.
		RequestParams params = ApiConfig.thank(aStoreID, aContent);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnThanksStoreListener != null)
					aOnThanksStoreListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnThanksStoreListener != null)
					aOnThanksStoreListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnThanksStoreListener != null)
					aOnThanksStoreListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					// onSuccess takes no arguments; the data object of the reply is never read.
					if (aOnThanksStoreListener != null)
						aOnThanksStoreListener.onSuccess();
				} else {
					if (aOnThanksStoreListener != null)
						aOnThanksStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnThanksStoreListener != null)
					aOnThanksStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 点赞
	 * 
	 * @param aContext
	 * @param aStoreID
	 *            店家id
	 * @param isZan
	 *            是否赞，true=是，false=否
	 * @return
	 */
	public RequestHandle zanStore(Context aContext, int aStoreID, boolean isZan, final OnZanStoreListener aOnZanStoreListener) {
		// isZan is passed unchanged to ApiConfig; on success the whole data object of the reply is
		// parsed as a single StoreZan.
		RequestParams params = ApiConfig.zanStore(aStoreID, isZan);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnZanStoreListener != null)
					aOnZanStoreListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnZanStoreListener != null)
					aOnZanStoreListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnZanStoreListener != null)
					aOnZanStoreListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// parseStoreZan receives the data object directly, not a nested key.
					StoreZan zan = ApiUtils.parseStoreZan(responejson);
					if (aOnZanStoreListener != null)
						aOnZanStoreListener.onSuccess(zan);
				} else {
					if (aOnZanStoreListener != null)
						aOnZanStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnZanStoreListener != null)
					aOnZanStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 获取系统推荐的店铺
	 * 
	 * @param aContext
	 * @param aGps
	 * @return
	 */
	public RequestHandle getRecommendStore(Context aContext, String aGps, final OnGetRecommendStoreListener aOnGetRecommendStoreListener) {
		// Sends the GPS string; each reply item pairs a "store" object with a "user" array, both
		// packed into one RecommendStore.
		RequestParams params = ApiConfig.getRecommendStore(aGps);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnGetRecommendStoreListener != null)
					aOnGetRecommendStoreListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnGetRecommendStoreListener != null)
					aOnGetRecommendStoreListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetRecommendStoreListener != null)
					aOnGetRecommendStoreListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					// Stays null when the list is missing or empty.
					RecommendStore[] tRecommendStores = null;
					if (list != null && list.length() > 0) {
						// One try wraps the whole loop, so a JSONException on item i stops parsing
						// there: later items stay null and the partly filled array still goes to
						// the listener.
						try {
							tRecommendStores = new RecommendStore[list.length()];
							for (int i = 0; i < list.length(); i++) {
								if(list.isNull(i)==false){
								JSONObject obj = list.getJSONObject(i);
								// A RecommendStore is created for every non-null item, even when
								// its "store" object is missing; the store part is then whatever
								// parseStoreBase returns for that input.
								tRecommendStores[i] = new RecommendStore();
								tRecommendStores[i].setBase(ApiUtils.parseStoreBase(PublicFunction.getJSONObject(obj, "store")));
								// Each item's "user" array is parsed into Pic values, one per
								// user.
								JSONArray users = PublicFunction.getJSONArray(obj, "user");
								if (users != null && users.length() > 0) {
									// setUsers runs only when the item has a non-empty "user"
									// array; otherwise the users field keeps its initial value in
									// RecommendStore.
									Pic[] avatars = new Pic[users.length()];
									for(int j =0;j<users.length();j++){
										if(users.isNull(j)==false){
											avatars[j]=ApiUtils.parsePic(users.getJSONObject(j));
										}
									}
									tRecommendStores[i].setUsers(avatars);
								}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Delivered after the loop whether or not parsing stopped early.
					if (aOnGetRecommendStoreListener != null)
						aOnGetRecommendStoreListener.onSuccess(tRecommendStores);
				} else {
					if (aOnGetRecommendStoreListener != null)
						aOnGetRecommendStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetRecommendStoreListener != null)
					aOnGetRecommendStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 推荐店家给推荐的好友
	 * 
	 * @param aContext
	 * @param aStoreIDs
	 *            店铺id列表
	 * @param aUserIDs
	 *            推荐的好友id列表
	 * @return
	 */
	public RequestHandle recommendStore(Context aContext, JSONArray aStoreIDs, JSONArray aUserIDs, final OnRecommendStoreListener aOnRecommendStoreListener) {
		// Both JSONArrays are handed to ApiConfig as objects, unlike shareStore, which converts
		// its array to text here; success carries no data.
		RequestParams params = ApiConfig.recommendStore(aStoreIDs, aUserIDs);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnRecommendStoreListener != null)
					aOnRecommendStoreListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnRecommendStoreListener != null)
					aOnRecommendStoreListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnRecommendStoreListener != null)
					aOnRecommendStoreListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					// onSuccess takes no arguments; the reply's data is not read.
					if (aOnRecommendStoreListener != null)
						aOnRecommendStoreListener.onSuccess();
				} else {
					if (aOnRecommendStoreListener != null)
						aOnRecommendStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnRecommendStoreListener != null)
					aOnRecommendStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 查询商家信息
	 * 
	 * @param aContext
	 * @param aCcode
	 *            国家代码
	 * @param aPhonenumber
	 *            电话号码
	 * @return
	 */
	public RequestHandle checkStore(Context aContext, String aCcode, String aPhonenumber, final OnCheckStoreListener aOnCheckStoreListener) {
		// Asks whether a store exists for this country code and phone number and returns the flag,
		// its id and its base record.
		RequestParams params = ApiConfig.checkStore(aCcode, aPhonenumber);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if (aOnCheckStoreListener != null)
					aOnCheckStoreListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnCheckStoreListener != null)
					aOnCheckStoreListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnCheckStoreListener != null)
					aOnCheckStoreListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// ifexists and store_id are both read as strings and interpreted below.
					String ifexists = PublicFunction.getJSONString(responejson, "ifexists");
					String store_id = PublicFunction.getJSONString(responejson, "store_id");
					JSONObject storejson = PublicFunction.getJSONObject(responejson, "base");
					// base is parsed whenever the reply has one, even when ifexists is not "1".
					StoreBase base = null;
					if (storejson != null) {
						base = ApiUtils.parseStoreBase(storejson);
					}
					// Only the exact string "1" gives true; null, "0" or any other value gives
					// false.
					boolean isexists = false;
					if (ifexists != null) {
						if (ifexists.equals("1")) {
							isexists = true;
						}
					}
					// -1 is the id reported when the store does not exist; ifexists "1" with
					// store_id "42" gives (true, 42, base), while ifexists "0" gives (false, -1,
					// base).
					int storeid = -1;

					// store_id is only meaningful when the store exists
					if (isexists) {
						storeid = PublicFunction.String2int(store_id);
					}
					// Listener order is existence flag, id, base record.
					if (aOnCheckStoreListener != null)
						aOnCheckStoreListener.onSuccess(isexists, storeid, base);
				} else {
					if (aOnCheckStoreListener != null)
						aOnCheckStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnCheckStoreListener != null)
					aOnCheckStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 查看是否存在商家，在购物时调用
	 * 
	 * @param aContext
	 * @param aCcode
	 *            国家代码
	 * @param aPhonenumber
	 *            手机号码
	 * @return
	 */
	public RequestHandle checkIfStore(Context aContext, String aCcode, String aPhonenumber, final OnCheckIfStoreListener aOnCheckIfStoreListener) {
		// Same lookup and ifexists rule as checkStore but without the store id; the listener gets
		// only the flag and base.
		RequestParams params = ApiConfig.checkIfStore(aCcode, aPhonenumber);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnCheckIfStoreListener != null)
					aOnCheckIfStoreListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnCheckIfStoreListener != null)
					aOnCheckIfStoreListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnCheckIfStoreListener != null)
					aOnCheckIfStoreListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					String ifexists = PublicFunction.getJSONString(responejson, "ifexists");
					JSONObject storejson = PublicFunction.getJSONObject(responejson, "base");
					StoreBase base = null;
					if (storejson != null) {
						base = ApiUtils.parseStoreBase(storejson);
					}
					// Only "1" means the store exists; any other value or a missing field gives
					// false.
					boolean isexists = false;
					if (ifexists != null) {
						if (ifexists.equals("1")) {
							isexists = true;
						}
					}

					// base may be non-null even when the flag is false, because it is parsed
					// independently of the flag.
					if (aOnCheckIfStoreListener != null)
						aOnCheckIfStoreListener.onSuccess(isexists, base);
				} else {
					if (aOnCheckIfStoreListener != null)
						aOnCheckIfStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnCheckIfStoreListener != null)
					aOnCheckIfStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}

	/**
	 * 查询附近的商店数量
	 * 
	 * @param aContext
	 * @param aGpsInfo
	 *            gps信息
	 * @return
	 */
	public RequestHandle friendStoreNearCount(Context aContext, String aGpsInfo, final OnFriendStoreNearCountListener aOnFriendStoreNearListener) {
		// Returns two counts for the GPS position, taken from the reply's "total" and "new" fields
		// and converted from strings.
		RequestParams params = ApiConfig.friendStoreNearCount(aGpsInfo);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnFriendStoreNearListener != null)
					aOnFriendStoreNearListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnFriendStoreNearListener != null)
					aOnFriendStoreNearListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnFriendStoreNearListener != null)
					aOnFriendStoreNearListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// Both counts are read as strings; their conversion happens in the listener
					// call.
					String totalStore = PublicFunction.getJSONString(responejson, "total");
					String newStore = PublicFunction.getJSONString(responejson, "new");
					// Listener order is total first, new second.
					if (aOnFriendStoreNearListener != null)
						aOnFriendStoreNearListener.onSuccess(PublicFunction.String2int(totalStore), PublicFunction.String2int(newStore));
				} else {
					if (aOnFriendStoreNearListener != null)
						aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnFriendStoreNearListener != null)
					aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
			}
		});
		return t;
	}


	// Requests the stores near the user's friends for the given GPS position.
	public RequestHandle friendStoreNear(Context aContext,String aGpsInfo,
                                         OnFriendStoreNearListener aOnFriendStoreNearListener){
		// The second argument to ApiConfig.friendStoreNear is fixed at 0 here, so callers cannot
		// change it through this method.
		RequestParams params = ApiConfig.friendStoreNear(aGpsInfo,0);
		// The listener parameter is not declared final; the anonymous handler may still use it
		// because it is effectively final, so it must never be reassigned in this method.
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
					// The data object and its "list" are read in one step, since nothing else in
					// the reply is used.
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					// Non-empty list: the array goes to onSuccess and the early return skips the
					// else; empty or missing list: onSuccess(null), never an empty array.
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
						// The empty case is reported as success, not failure.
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
		// Uses ApiConfig.listNearStore with the GPS string and returns StoreNear entries;
		// aOnListNearListener is captured by the handler and must stay unassigned here.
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
					// Only "list" is read; the data object itself is not kept.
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
						// An empty result is reported as onSuccess(null).
						if (aOnListNearListener != null) {
							aOnListNearListener.onSuccess(null);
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
		// Fetches every store with no filter parameters and, on a non-empty reply, also stores the
		// list locally before notifying the listener.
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
					// Stores are read as StoreBase, not StoreNear, because this list is not tied
					// to a position.
					JSONArray list = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "list");
					if (list != null && list.length() > 0) {
						// Slots follow the JSON positions; null or unreadable items leave null
						// entries, which then go into the local cache as they are.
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
						// getUserInfo() must return a non-null UserInfo here, since getUser_id()
						// is called on it directly; the whole array is written under that user id
						// before onSuccess runs.
						StoreInfoStorage.getInstance().setStoreInfoForApi(storeBaseList, tUserInfo.getUser_id());

						// Listeners run after the cache write, so they can read the stored list
						// straight away.
						if (aOnListAllListener != null) {
							aOnListAllListener.onSuccess(storeBaseList);
						}
						return;
					}else{
						// An empty or missing list leaves the local cache untouched and reports
						// null.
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
		// Sends the name and GPS string; the reply is parsed like listNear into StoreNear entries,
		// null for an empty result.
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
					// Only "list" is read from the data object.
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
		// Sends the keyword and GPS string through ApiConfig.searchStore; matches come back as
		// StoreBase, not StoreNear, and nothing is cached, unlike listAll.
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
						// Slots follow the JSON positions, with nulls for null or unreadable
						// items.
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

	/**
	 * Creates a store through ApiConfig.addStoreNophone; the city id is a String here, where add
	 * takes an int.
	 */
	public RequestHandle addNoPhoneStore(Context aContext,
			String aCountryCode,String aPhone,String aName,
			int aPicID,
			String aCityID,String aCityName,
			String aAddress,
			String aGps,
			String aLocationStoreName,
			OnAddStoreListener aOnAddStoreListener){
		// The fourth, sixth and ninth arguments of addStoreNophone are always null in this call.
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
					// The new store's detail and tags come back in the same reply under "detail"
					// and "tags".
					JSONObject detail = PublicFunction.getJSONObject(responejson,"detail");
					JSONArray tags = PublicFunction.getJSONArray(responejson,"tags");
					// detail is parsed without a null check; tags follow the usual null-for-empty
					// rule.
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

					// Listener order is detail first, tags second.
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


    /**
     * Same flow as addNoPhoneStore but built by ApiConfig.addStore with an int city id; it shares
     * OnAddStoreListener, so one listener serves both.
     */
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
        // The fourth, sixth and ninth arguments are null here too, matching addNoPhoneStore.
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

                                  // detail is parsed whether or not the reply has it; tags are
                                  // checked before use.
                                  tStoreDetail = ApiUtils.parseStoreDetail(detail);

                                  if (tags != null && tags.length() > 0) {
                                      tStoreTags = new StoreTags[tags.length()];
                                      for (int i = 0; i < tags.length(); i++) {
                                          // Null tags are skipped with continue, which leaves
                                          // their slot null just as the if-block form elsewhere
                                          // does.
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

                                  // Detail and tags are sent together; tags may be null when the
                                  // reply had none.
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
        // Deletes the store with this id; success carries no data and nothing local is updated
        // here.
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

                              // Only the result code is checked; the reply's data object is not
                              // read.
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



    /**
     * Sends the store's name, picture, city, address and GPS values with their author id strings,
     * plus the FAVORITE_FROM origin; the reply's "base" object becomes the StoreBase the listener
     * gets.
     */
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
        // All fifteen values are passed in the order ApiConfig.favorite_edit expects; swapping two
        // String arguments would compile and send wrong data.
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
                                  // This JSONObject named t is local to the callback and unrelated
                                  // to the returned RequestHandle t; parseStoreBase receives it
                                  // without a null check.
                                  JSONObject t = PublicFunction.getJSONObject(responejson, "base");

                                  StoreBase tStoreBase = null;
                                  tStoreBase = ApiUtils.parseStoreBase(t);

                                  // Shares OnFavoriteStoreListener with favorite, so both report a
                                  // single StoreBase.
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

    /**
     * Maps each FAVORITE_FROM value to its int code: CREATE 0, STORE_INDEX 1, SEARCH_CREATE 3,
     * IM_STORE_VCARD 4, RADAR 6, SEARCH_FRIEND 7, SEARCH_NEARBY 8, FOOD_SHARE_VCARD 9,
     * CITY_SHARE_VCARD 10, FIND_STORE 11, SYNC_CONTACT 12, STORE_LIST 13. The codes are not the
     * enum ordinals (RADAR has ordinal 4 but code 6), so ordinal() cannot replace this chain.
     */
    public static int getFavFrom(FAVORITE_FROM aFAVORITE_FROM) {
        // 0 is also the result for null or for a constant with no branch, so such inputs come out
        // the same as CREATE.
        int ret = 0;
        // Comparing with == works because each enum constant is a single instance, and it does not
        // throw when the argument is null.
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
    /**
     * Short form of favorite_edit: only the store id, user id, country code, phone and origin are
     * sent, and the reply's "base" is handled the same way.
     */
    public RequestHandle favorite(
            Context aContext,
            int aStoreID,
            String aUserid,
            String aCountryCode,
            String aPhone,
            FAVORITE_FROM aFavFrom,
            final OnFavoriteStoreListener aOnFavoriteStoreListener) {
        // aFavFrom is passed to ApiConfig as the enum value, not as the getFavFrom code.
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
                                  // Parsed exactly as in favorite_edit: the "base" object goes to
                                  // parseStoreBase without a null check.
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

    /**
     * Fetches a store's name list and reports it through the six-argument
     * OnShowStoreListener.onSuccess, in the third argument, with the others null.
     */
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
                                  // The key is "names"; each item becomes a StoreNames through
                                  // parseStoreName.
                                  JSONArray names = PublicFunction.getJSONArray(responejson, "names");

                                  StoreNames[] tStoreNames = null;

                                  if (names != null && names.length() > 0) {
                                      tStoreNames = new StoreNames[names.length()];
                                      for (int i = 0; i < names.length(); i++) {
                                          // Null items are skipped and keep a null slot; the array
                                          // length still equals the JSON length.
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

                                  // Only the third argument carries data; getLogos and
                                  // getLocations fill the fourth and fifth, so a shared listener
                                  // can tell the calls apart by which argument is non-null.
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

    /**
     * Same flow as getNames, parsing the reply's "logos" array with parseStoreLogo.
     */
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

                                  // Logos go in the fourth argument; the rest are null.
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

    /**
     * Same flow as getNames, reading "locations" and turning each item into a GpsLocation with
     * parseLocation.
     */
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

                                  // Locations go in the fifth argument; none of these three
                                  // methods fills the first, second or sixth.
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

	/**
	 * Fetches all phone entries of a store; the reply key here is "phones", plural, while
	 * editPhone and addPhone read "phone".
	 */
	public RequestHandle getPhones(final Context aContext, final int aStoreID,
			final OnGetPhonesListener aOnGetPhonesListener) {
		RequestParams params = ApiConfig.getPhones(aStoreID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnGetPhonesListener != null)
					aOnGetPhonesListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnGetPhonesListener != null)
					aOnGetPhonesListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetPhonesListener != null)
					aOnGetPhonesListener.onProgress(bytesWritten, totalSize);
			}

			// No @Override here, but the matching signature still overrides the handler's
			// onSuccess; the parameter types must stay exactly as they are for it to keep being
			// called.
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					// The data object and its "phones" array are read in one step.
					JSONArray phones = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "phones");
					StorePhones[] tStorePhones = null;
					if (phones != null && phones.length() > 0) {
						tStorePhones = new StorePhones[phones.length()];
						// tStorePhone is reused across iterations; if reading item i throws,
						// tStorePhones[i] stays null rather than taking the previous value,
						// because its assignment is skipped.
						StorePhones tStorePhone = null;
						for (int i = 0; i < phones.length(); i++) {
							if (!phones.isNull(i)) {
								try {
									JSONObject storejson = phones.getJSONObject(i);
									tStorePhone = ApiUtils.parseStorePhones(storejson);
									tStorePhones[i] = tStorePhone;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (aOnGetPhonesListener != null) {
						aOnGetPhonesListener.onSuccess(tStorePhones);
					}
				} else {
					if (aOnGetPhonesListener != null) {
						aOnGetPhonesListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnGetPhonesListener != null) {
					aOnGetPhonesListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Loads a store's home page for the given user: the listener gets one StoreHomePageDetailInfo
	 * parsed from the whole data object, and selected parts are also written to StoreInfoStorage.
	 */
	public RequestHandle storeNewIndex(final Context aContext, final int aStoreID, final String aUserid,
			final OnStoreNewIndexListener aOnStoreNewIndexListener) {
		RequestParams params = ApiConfig.storeNewIndex(aStoreID, aUserid);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnStoreNewIndexListener != null)
					aOnStoreNewIndexListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnStoreNewIndexListener != null)
					aOnStoreNewIndexListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnStoreNewIndexListener != null)
					aOnStoreNewIndexListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The model for the listener is built from the whole data object in one call.
					StoreHomePageDetailInfo tStoreHomePageDetailInfo = ApiUtils
							.parseStoreHomePageDetailInfo(responejson);

					// These fields are pulled out only for the storage call below, which takes raw
					// JSON text and plain numbers rather than the parsed model.
					JSONObject base = PublicFunction.getJSONObject(responejson, "base");
					JSONObject selfstar = PublicFunction.getJSONObject(responejson, "selfstar");
					String sharetotal = PublicFunction.getJSONString(responejson, "sharetotal");
					JSONObject consume = PublicFunction.getJSONObject(responejson, "consume");
					JSONArray specials = PublicFunction.getJSONArray(responejson, "specials");
					String usertotal = PublicFunction.getJSONString(responejson, "usertotal");
					JSONArray userhead = PublicFunction.getJSONArray(responejson, "userhead");
					JSONObject creator = PublicFunction.getJSONObject(responejson, "creator");

					// starcontent is the "content" field inside the "selfstar" object.
					String starcontent = PublicFunction.getJSONString(selfstar, "content");

					StoreBase tStoreBase = null;
					if (base != null) {
						tStoreBase = ApiUtils.parseStoreBase(base);
					}
					// sharetotal and usertotal go to String2int with no empty check.
					int sharetotalint = PublicFunction.String2int(sharetotal);

					SpecialsBase[] tSpecialsBases = null;
					// Unlike the list calls, specials is allocated whenever the key is present, so
					// an empty JSON array gives a zero-length array, not null.
					if (specials != null) {
						int count = specials.length();
						tSpecialsBases = new SpecialsBase[count];
						for (int i = 0; i < count; i++) {
							if (!specials.isNull(i)) {
								try {
									tSpecialsBases[i] = ApiUtils.parseSpecialsBase(specials.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					int usertotalint = PublicFunction.String2int(usertotal);

					// Same rule for userhead: present but empty gives an empty Pic array; null
					// only when the key is missing.
					Pic[] avatarlist = null;
					if (userhead != null) {
						int count = userhead.length();
						avatarlist = new Pic[count];
						for (int i = 0; i < count; i++) {
							if (!userhead.isNull(i)) {
								try {
									avatarlist[i] = ApiUtils.parsePic(userhead.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Each JSON part is stored as its text, or null when missing, under aUserid;
					// the write happens before onSuccess, so the listener can read the stored
					// detail straight away.
					StoreInfoStorage.getInstance().setStoreDetailInfo(tStoreBase, aUserid, starcontent, sharetotalint,
							consume != null ? consume.toString() : null, specials != null ? specials.toString() : null,
							usertotalint, userhead != null ? userhead.toString() : null,
							creator != null ? creator.toString() : null, true);
					// The listener receives only the model built from the whole data object, not
					// the separate values stored above.
					if (aOnStoreNewIndexListener != null) {
						aOnStoreNewIndexListener.onSuccess(tStoreHomePageDetailInfo);
					}
				} else {
					if (aOnStoreNewIndexListener != null) {
						aOnStoreNewIndexListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnStoreNewIndexListener != null) {
					aOnStoreNewIndexListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Returns the base record, the star converted to an int, the star text and the creator as
	 * separate listener arguments, and writes nothing to storage.
	 */
	public RequestHandle storeIndex(final Context aContext, final int aStoreID, final String aUserid,
			final OnStoreIndexListener aOnStoreIndexListener) {
		RequestParams params = ApiConfig.storeIndex(aStoreID, aUserid);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnStoreIndexListener != null)
					aOnStoreIndexListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnStoreIndexListener != null)
					aOnStoreIndexListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnStoreIndexListener != null)
					aOnStoreIndexListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject base = PublicFunction.getJSONObject(responejson, "base");
					JSONObject creator = PublicFunction.getJSONObject(responejson, "creator");
					// Here "starcontent" and "star" are top-level keys of the data object, not
					// nested under "selfstar" as in storeNewIndex.
					String starcontent = PublicFunction.getJSONString(responejson, "starcontent");
					String star = PublicFunction.getJSONString(responejson, "star");

					StoreBase tStoreBase = null;
					UserBase tUserBase = null;
					// base and creator are parsed only when present; a missing one reaches the
					// listener as null.
					if (base != null) {
						tStoreBase = ApiUtils.parseStoreBase(base);
					}
					if (creator != null) {
						tUserBase = ApiUtils.parseUserBase(creator);
					}

					// Listener order is store, star, star text, creator.
					if (aOnStoreIndexListener != null) {
						aOnStoreIndexListener.onSuccess(tStoreBase, PublicFunction.String2int(star), starcontent,
								tUserBase);
					}
				} else {
					if (aOnStoreIndexListener != null) {
						aOnStoreIndexListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnStoreIndexListener != null) {
					aOnStoreIndexListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Fetches a store's detail, tag list and wifi tag for the given store and user id.
	 */
	public RequestHandle detail(final Context aContext, final int storeid, final String userid,
			final OnStoreDetailListener aOnStoreDetailListener) {
		RequestParams params = ApiConfig.storeDetail(storeid, userid);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnStoreDetailListener != null)
					aOnStoreDetailListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnStoreDetailListener != null)
					aOnStoreDetailListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnStoreDetailListener != null)
					aOnStoreDetailListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// tags is an array while detail and wifitags are single objects.
					JSONArray tags = PublicFunction.getJSONArray(responejson, "tags");
					JSONObject detail = PublicFunction.getJSONObject(responejson, "detail");
					JSONObject wifitag = PublicFunction.getJSONObject(responejson, "wifitags");
					StoreDetail tStoreDetail = null;
					StoreWifiTag tStoreWifiTag = null;
					StoreTags[] tStoreTags = null;
					// Each part is optional: detail and the wifi tag are null when absent, and
					// tags follow the null-for-empty rule.
					if (detail != null) {
						tStoreDetail = ApiUtils.parseStoreDetail(detail);
					}
					if (wifitag != null) {
						tStoreWifiTag = ApiUtils.parseStoreWifiTag(wifitag);
					}
					if (tags != null && tags.length() > 0) {
						tStoreTags = new StoreTags[tags.length()];
						StoreTags tStoreTag = null;
						for (int i = 0; i < tags.length(); i++) {
							if (!tags.isNull(i)) {
								try {
									JSONObject storejson = tags.getJSONObject(i);
									tStoreTag = ApiUtils.parseStoreTag(storejson);
									tStoreTags[i] = tStoreTag;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Listener order is detail, tags, wifi tag.
					if (aOnStoreDetailListener != null) {
						aOnStoreDetailListener.onSuccess(tStoreDetail, tStoreTags, tStoreWifiTag);
					}
				} else {
					if (aOnStoreDetailListener != null) {
						aOnStoreDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnStoreDetailListener != null) {
					aOnStoreDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Sends the tag id as a string with its content and background; the whole data object is
	 * parsed back as a StoreTags.
	 */
	public RequestHandle editTag(final Context aContext, final int aStoreID, final String aTagID,
			final String aContent, final String aBackground, final OnEditTagListener aOnEditTagListener) {
		RequestParams params = ApiConfig.editTag(aStoreID, aTagID, aContent, aBackground);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnEditTagListener != null)
					aOnEditTagListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnEditTagListener != null)
					aOnEditTagListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnEditTagListener != null)
					aOnEditTagListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// parseStoreTag gets the data object itself, not a nested key.
					StoreTags tStoreTags = ApiUtils.parseStoreTag(responejson);
					if (aOnEditTagListener != null) {
						aOnEditTagListener.onSuccess(tStoreTags);
					}
				} else {
					if (aOnEditTagListener != null) {
						aOnEditTagListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnEditTagListener != null) {
					aOnEditTagListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Here the tag id is an int, unlike editTag; the data object is parsed as a StoreWifiTag even
	 * though the local is named tStoreTags.
	 */
	public RequestHandle editWifiTag(final Context aContext, final int aStoreID, final int aTagID, final String aWifi,
			final String aWifiPWD, final OnEditWifiTagListener aOnEditWifiTagListener) {
		RequestParams params = ApiConfig.editWifiTag(aStoreID, aTagID, aWifi, aWifiPWD);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnEditWifiTagListener != null)
					aOnEditWifiTagListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnEditWifiTagListener != null)
					aOnEditWifiTagListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnEditWifiTagListener != null)
					aOnEditWifiTagListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The whole data object is the wifi tag; no nested key is read.
					StoreWifiTag tStoreTags = ApiUtils.parseStoreWifiTag(responejson);
					if (aOnEditWifiTagListener != null) {
						aOnEditWifiTagListener.onSuccess(tStoreTags);
					}
				} else {
					if (aOnEditWifiTagListener != null) {
						aOnEditWifiTagListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnEditWifiTagListener != null) {
					aOnEditWifiTagListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Deletes by tag id alone, with no store id; success carries no data.
	 */
	public RequestHandle delTag(final Context aContext, final String aTagID, final OnDelTagListener aOnDelTagListener) {
		RequestParams params = ApiConfig.delTag(aTagID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnDelTagListener != null)
					aOnDelTagListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnDelTagListener != null)
					aOnDelTagListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnDelTagListener != null)
					aOnDelTagListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// Only the result code is checked.
				if (resultCode != null && resultCode.equals("10000")) {
					if (aOnDelTagListener != null) {
						aOnDelTagListener.onSuccess();
					}
				} else {
					if (aOnDelTagListener != null) {
						aOnDelTagListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnDelTagListener != null) {
					aOnDelTagListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * Adds a phone number with its code to a store; the reply's "phone" array is read and its
	 * first entry becomes the StorePhones result.
	 */
	public RequestHandle addPhone(final Context aContext, final int aStoreID, final String aPhone, final String code,
			final OnAddPhoneListener aOnAddPhoneListener) {
		RequestParams params = ApiConfig.addPhone(aStoreID, aPhone, code);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnAddPhoneListener != null)
					aOnAddPhoneListener.onStart();
			}

			@Override
			public void onFinish() {
				if (aOnAddPhoneListener != null)
					aOnAddPhoneListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnAddPhoneListener != null)
					aOnAddPhoneListener.onProgress(bytesWritten, totalSize);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// The "phone" array is looked up before the result code is checked, but it is used
				// only on the success branch.
				JSONArray phone = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "phone");
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject tjson = null;
					try {
						// Reads index 0 directly; a JSONException, such as for an empty array,
						// leaves tjson null, and that null is then passed to parseStorePhones.
						tjson = phone.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The listener gets whatever parseStorePhones builds from that first entry.
					StorePhones tStorePhone = ApiUtils.parseStorePhones(tjson);
					if (aOnAddPhoneListener != null) {
						aOnAddPhoneListener.onSuccess(tStorePhone);
					}
				} else {
					if (aOnAddPhoneListener != null) {
						aOnAddPhoneListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (aOnAddPhoneListener != null) {
					aOnAddPhoneListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}


	//删除号码本
	public RequestHandle delPhone(Context aContext, int aPhoneID,final OnDelPhoneListener aOnDelPhoneListener){
		// Deletes a phone entry by its id; success carries no data.
		RequestParams params = ApiConfig.delPhone(aPhoneID);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnDelPhoneListener != null) {
					aOnDelPhoneListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnDelPhoneListener != null) {
					aOnDelPhoneListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnDelPhoneListener != null) {
					aOnDelPhoneListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// Only the result code is checked; the data object is not read.
				if(resultCode != null && resultCode.equals("10000")){
					if(aOnDelPhoneListener != null){
						aOnDelPhoneListener.onSuccess();
					}
				}else{
					if(aOnDelPhoneListener != null){
						aOnDelPhoneListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnDelPhoneListener != null){
					aOnDelPhoneListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	
	/*
	 * 处理附近开店的请求*/
	public RequestHandle manageNotice(Context aContext, int aNoticeID, boolean aAccept,final OnManageNoticeListener aOnMangeNoticeListener){
		// Sends the notice id and the accept flag; success carries no data.
		RequestParams params = ApiConfig.manageNotice(aNoticeID, aAccept);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnMangeNoticeListener != null) {
					aOnMangeNoticeListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnMangeNoticeListener != null) {
					aOnMangeNoticeListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnMangeNoticeListener != null) {
					aOnMangeNoticeListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// The listener learns only success or failure, not the notice's new state.
				if(resultCode != null && resultCode.equals("10000")){
					if(aOnMangeNoticeListener != null){
						aOnMangeNoticeListener.onSuccess();
					}
				}else{
					if(aOnMangeNoticeListener != null){
						aOnMangeNoticeListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnMangeNoticeListener != null){
					aOnMangeNoticeListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	
	//修改好友店铺的地址
	public RequestHandle editStoreLocation(Context aContext,int aStoreID,String aCityID,String aCityName,String aCityAuthorID,String aAddress,String aGps,String location_store_name,final OnEditStoreLocationListener aOnEditStoreLocationListener){
		// Sends the city, address, GPS and location name for a store; on success the reply's data
		// object itself is parsed as a GpsLocation.
		RequestParams params = ApiConfig.editStoreLocation(aStoreID, aCityID, aCityName, aCityAuthorID, aAddress, aGps,location_store_name);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnEditStoreLocationListener != null) {
					aOnEditStoreLocationListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnEditStoreLocationListener != null) {
					aOnEditStoreLocationListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnEditStoreLocationListener != null) {
					aOnEditStoreLocationListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// The data object is extracted before the code check but read only on success.
				JSONObject datajson = ApiUtils.parseResultData(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
					// parseLocation receives the data object directly, not a nested key.
					GpsLocation loc = ApiUtils.parseLocation(datajson);
					if(aOnEditStoreLocationListener != null){
						aOnEditStoreLocationListener.onSuccess(loc);
					}
				}else{
					if(aOnEditStoreLocationListener != null){
						aOnEditStoreLocationListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnEditStoreLocationListener != null){
					aOnEditStoreLocationListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	
	//修改好友店铺的标题
	public RequestHandle editStoreName(Context aContext,int aStoreID,String aName ,String aNameAuthorid,final OnEditStoreNameListener aOnEditStoreListener){
		
		// Sends the new name and its author id; the reply returns "name", "name_authorid" and
		// "name_pinyin" as strings.
		RequestParams params = ApiConfig.editStoreName(aStoreID, aName,aNameAuthorid);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnEditStoreListener != null) {
					aOnEditStoreListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnEditStoreListener != null) {
					aOnEditStoreListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnEditStoreListener != null) {
					aOnEditStoreListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// The data object is fetched before the code check and read only on success.
				JSONObject datajson = ApiUtils.parseResultData(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
					String name = PublicFunction.getJSONString(datajson, "name");
					String name_authorid = PublicFunction.getJSONString(datajson, "name_authorid");
					String name_pinyin = PublicFunction.getJSONString(datajson, "name_pinyin");
					
					if(aOnEditStoreListener != null){
						// Argument order is name, pinyin, author id, which differs from the order
						// the fields are read just above.
						aOnEditStoreListener.onSuccess(name,name_pinyin,name_authorid);
					}
				}else{
					if(aOnEditStoreListener != null){
						aOnEditStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnEditStoreListener != null){
					aOnEditStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	//修改好友店铺的logo
	public RequestHandle editStoreLogo(Context aContext,int aStoreID,int aPicID,String aPicAuthorID,final OnEditStoreLogoListener aOnEditStoreListener){
		// Uses ApiConfig.editStorePic with the picture id and its author id; the reply's "logo"
		// object becomes a Pic and "logo_authorid" is passed on as a string.
		RequestParams params = ApiConfig.editStorePic(aStoreID, aPicID, aPicAuthorID);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnEditStoreListener != null) {
					aOnEditStoreListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnEditStoreListener != null) {
					aOnEditStoreListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnEditStoreListener != null) {
					aOnEditStoreListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				JSONObject datajson = ApiUtils.parseResultData(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
					// The logo is a nested object, parsed with parsePic.
					JSONObject logojson = PublicFunction.getJSONObject(datajson, "logo");
					Pic pic = ApiUtils.parsePic(logojson);
					
					// The author id stays a raw string.
					String authorid = PublicFunction.getJSONString(datajson, "logo_authorid");
					if(aOnEditStoreListener != null){
						aOnEditStoreListener.onSuccess(pic,authorid);
					}
				}else{
					if(aOnEditStoreListener != null){
						aOnEditStoreListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnEditStoreListener != null){
					aOnEditStoreListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * getFavFrom gives each of these constants its int code, which does not follow declaration
	 * order; a constant with no branch there maps to 0.
	 */
	public enum FAVORITE_FROM {
		//CREATE:创建  STORE_INDEX:好友店铺首页详情页  SEARCH_CREATE:搜索界面弹开创建店铺的页面
		//IM_STORE_VCARD:聊天设置页面的店铺名片 RADAR:雷达首页用户的店铺  SEARCH_FRIEND:搜索好友的界面 
		//SEARCH_NEARBY:查找附近店铺的界面  FOOD_SHARE_VCARD:菜品分享的店铺名片  CITY_SHARE_VCARD:城市分享的店铺名片
		//FIND_STORE:首页广场的查找店铺界面  SYNC_CONTACT:同步通讯录界面  STORE_LIST:好友店铺列表界面
		CREATE, STORE_INDEX, SEARCH_CREATE ,IM_STORE_VCARD ,RADAR ,SEARCH_FRIEND,SEARCH_NEARBY , FOOD_SHARE_VCARD,
		CITY_SHARE_VCARD ,FIND_STORE ,SYNC_CONTACT ,STORE_LIST
	}
	
	//获取全局范围使用关键词搜索
	public RequestHandle getAllStoreListWithSearch(Context aContext, String aGpsInfo,String aSearchTxt,String aPageIndex,String aSize,final OnFriendStoreNearListener aOnFriendStoreNearListener){
		
		// GPS, search text, page index and page size are all passed as strings; results arrive as
		// FriendStoreNear through the same listener type as friendStoreNear.
		RequestParams params = ApiConfig.getAllStoreListWithSearch(aGpsInfo,aSearchTxt,aPageIndex,aSize);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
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
				// datajson is declared outside the branch but only filled on success.
				JSONObject datajson = null;
				if(resultCode != null && resultCode.equals("10000")){
					datajson = ApiUtils.parseResultData(responejsonbase);
					JSONArray list = PublicFunction.getJSONArray(datajson, "list");
					// There is no early return as in friendStoreNear, but the if/else still gives
					// exactly one onSuccess: the array, or null when the list is missing or empty.
					if(list != null && list.length()>0){
						FriendStoreNear[] storeNearList = new FriendStoreNear[list.length()];
						for(int i=0;i<list.length();i++){
							if(!list.isNull(i)){
								try {
									JSONObject storejson = list.getJSONObject(i);
									FriendStoreNear sn = ApiUtils.parseFriendStoreNear(storejson);
									storeNearList[i] = sn;
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Slots follow the JSON positions, with nulls for null or unreadable
						// items.
						if(aOnFriendStoreNearListener != null){
							aOnFriendStoreNearListener.onSuccess(storeNearList);
						}
					}else{
						if(aOnFriendStoreNearListener != null){
							aOnFriendStoreNearListener.onSuccess(null);
						}
					}
				}else{
					if(aOnFriendStoreNearListener != null){
						aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnFriendStoreNearListener != null){
					aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}	
	
	//获得好友店铺，使用关键词搜索
	public RequestHandle getFriendStoreOnSearch(Context aContext, String aGpsInfo,String aSearchTxt,String aPageIndex,String aSize,final OnFriendStoreNearListener aOnFriendStoreNearListener){
		
		// Same parameters and parsing as getAllStoreListWithSearch, built by
		// ApiConfig.getFriendStoreOnSearch instead.
		RequestParams params = ApiConfig.getFriendStoreOnSearch(aGpsInfo,aSearchTxt,aPageIndex,aSize);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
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
				JSONObject datajson = null;
				if(resultCode != null && resultCode.equals("10000")){
					datajson = ApiUtils.parseResultData(responejsonbase);
					// An empty or missing list is reported as onSuccess(null).
					JSONArray list = PublicFunction.getJSONArray(datajson, "list");
					if(list != null && list.length()>0){
						FriendStoreNear[] storeNearList = new FriendStoreNear[list.length()];
						for(int i=0;i<list.length();i++){
							if(!list.isNull(i)){
								try {
									JSONObject storejson = list.getJSONObject(i);
									FriendStoreNear sn = ApiUtils.parseFriendStoreNear(storejson);
									storeNearList[i] = sn;
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if(aOnFriendStoreNearListener != null){
							aOnFriendStoreNearListener.onSuccess(storeNearList);
						}
					}else{
						if(aOnFriendStoreNearListener != null){
							aOnFriendStoreNearListener.onSuccess(null);
						}
					}
				}else{
					if(aOnFriendStoreNearListener != null){
						aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnFriendStoreNearListener != null){
					aOnFriendStoreNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	//获取网络图片
	public RequestHandle getNetImages(Context aContext,String aSearchTxt,String aIndex,final OnGetNetImagesListListener aOnGetNetImagesListListener){
		
		// Sends the search text and index string; each item of "list" becomes a NetImageBase.
		RequestParams params = ApiConfig.getNetImages(aSearchTxt,aIndex);
		
		RequestHandle t =  HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (aOnGetNetImagesListListener != null) {
					aOnGetNetImagesListListener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				if (aOnGetNetImagesListListener != null) {
					aOnGetNetImagesListListener.onFinish();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (aOnGetNetImagesListListener != null) {
					aOnGetNetImagesListListener.onProgress(bytesWritten, totalSize);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				JSONObject datajson = null;
				if(resultCode != null && resultCode.equals("10000")){
					datajson = ApiUtils.parseResultData(responejsonbase);
					// Only "list" is read from the data object.
					JSONArray list = PublicFunction.getJSONArray(datajson, "list");
					if(list != null && list.length()>0){
						NetImageBase[] netImageBaseList = new NetImageBase[list.length()];
						for(int i=0;i<list.length();i++){
							if(!list.isNull(i)){
								try {
									JSONObject imagejson = list.getJSONObject(i);
									NetImageBase sn = ApiUtils.parseNetImageBase(imagejson);
									netImageBaseList[i] = sn;
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// The array keeps the JSON positions, with null slots for null or
						// unreadable items; an empty result is reported as onSuccess(null).
						if(aOnGetNetImagesListListener != null){
							aOnGetNetImagesListListener.onSuccess(netImageBaseList);
						}
					}else{
						if(aOnGetNetImagesListListener != null){
							aOnGetNetImagesListListener.onSuccess(null);
						}
					}
				}else{
					if(aOnGetNetImagesListListener != null){
						aOnGetNetImagesListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if(aOnGetNetImagesListListener != null){
					aOnGetNetImagesListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
}
