package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnAddConsumeListener;
import com.vellania.api.listener.OnFavFromListPhoneListener;
import com.vellania.api.listener.OnGetFriendConsumeListListener;
import com.vellania.api.listener.OnGetShareStoreListener;
import com.vellania.api.listener.OnGetUserStoreListListener;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.ConsumeBase;
import com.vellania.model.ConsumeInfo;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStore{

	private static ApiStore mInstance = null;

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
		RequestParams params = ApiConfig.addConsume(aStoreID, aTotal, aTotalprice);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (null != aOnAddConsumeListener) {
					aOnAddConsumeListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (null != resultCode && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject consume = PublicFunction.getJSONObject(responejson, "consume");
					JSONObject share = PublicFunction.getJSONObject(responejson, "share");

					ShareBase tShareBase = ApiUtils.parseShareBase(share);
					ConsumeInfo tConsumeInfo = ApiUtils.parseConsumeInfo(consume);

					// 添加消费记录后，更新数据表
					StoreInfoStorage.getInstance().updateStoreDetailConsume(aStoreID, consume.toString());

					if (null != aOnAddConsumeListener) {
						aOnAddConsumeListener.onSuccess(tShareBase, tConsumeInfo);
					}
				} else {
					if (null != aOnAddConsumeListener) {
						aOnAddConsumeListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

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
					ConsumeBase[] tConsumeInfo = null;
					int tConsumeTotal = 0;

					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					String total = PublicFunction.getJSONString(responejson, "total");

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
					if (null != total && total.length() > 0) {
						tConsumeTotal = PublicFunction.String2int(total);
					}
					if (null != aOnGetFriendConsumeListListener) {
						aOnGetFriendConsumeListListener.onSuccess(tConsumeTotal, tConsumeInfo);
					}
				} else {
					if (null != aOnGetFriendConsumeListListener) {
						aOnGetFriendConsumeListListener.onFailure(ApiUtils.getResponseCode(resultCode));
					}
				}
			}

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
					StoreBase[] tStoreBase = null;
					ShareBase[] tShareBase = null;

					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					JSONArray sharelist = PublicFunction.getJSONArray(responejson, "sharelist");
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
					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");
					JSONArray store = PublicFunction.getJSONArray(responejson, "store");
					String authorid = PublicFunction.getJSONString(responejson, "user_id");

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
	 * 获取分享的店铺列表
	 */
	public RequestHandle getShareStore(Context aContext, String aListID,
										   final OnGetShareStoreListener aOnGetShareStoreListener) {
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
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					FriendStoreBase[] tFriendStoreBase = null;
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
}
