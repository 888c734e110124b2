package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnDelShareStoreListener;
import com.vellania.api.listener.OnGetFriendStoreListListener;
import com.vellania.api.listener.OnGetGroupStoreIdListener;
import com.vellania.api.listener.OnGetRandomStoreListener;
import com.vellania.api.listener.OnShareStoreListListener;
import com.vellania.api.listener.OnShareStoreListener;
import com.vellania.model.FindStoreInfo;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.Pic;
import com.vellania.model.ShareStoreRecordBase;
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
 */
public class ApiStore {

	/**
	 *  获取好友店铺更新信息接口
	 * @param aContext 上下文参数
	 * @param aCountid 接口计数器
	 * @param aOnGetFriendStoreListListener 好友店铺接口返回
	 * @return handle
	 */
	public RequestHandle getFriendStoreList(Context aContext, int aCountid, final OnGetFriendStoreListListener aOnGetFriendStoreListListener){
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

				if (resultCode != null && resultCode.equals("10000")){
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					JSONArray addlist= PublicFunction.getJSONArray(responejson, "addlist");
					JSONArray updatelist= PublicFunction.getJSONArray(responejson, "updatelist");
					JSONArray dellist= PublicFunction.getJSONArray(responejson, "dellist");
					String countid= PublicFunction.getJSONString(responejson, "countid");

					FriendStoreBase[] tAddList = null;
					FriendStoreBase[] tUpdateList = null;
					int[] tDelList = null;
					int tCountid = 0;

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

					if (countid!=null && countid.length() > 0){
						tCountid = PublicFunction.String2int(countid);
					}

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

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					String listtotal = PublicFunction.getJSONString(responejson, "listtotal");
					String listtitle = PublicFunction.getJSONString(responejson, "listtitle");
					JSONObject listimg = PublicFunction.getJSONObject(responejson, "listimg");

					int total = PublicFunction.String2int(listtotal);
					Pic listpic = ApiUtils.parsePic(listimg);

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

				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");

					ShareStoreRecordBase tRankBase = ApiUtils.parseShareStoreRecordBase(rank);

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

					JSONObject rank = PublicFunction.getJSONObject(responejson, "rank");

					ShareStoreRecordBase tRankBase = ApiUtils.parseShareStoreRecordBase(rank);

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
					JSONArray list = PublicFunction.getJSONArray(responejson, "storeid");

					int[] tShowFavItems = null;
					if (list != null && list.length() > 0) {
						tShowFavItems = new int[list.length()];
						for (int i = 0; i < list.length(); i++) {
							if (!list.isNull(i)) {
								try {
									String tjson = list.getString(i);
									tShowFavItems[i] = PublicFunction.String2int(tjson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						if (aOnGetGroupStoreIdListener != null) {
							aOnGetGroupStoreIdListener.onSuccess(tShowFavItems);
						}
						return;
					}

					if (aOnGetGroupStoreIdListener != null) {
						aOnGetGroupStoreIdListener.onSuccess(tShowFavItems);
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

}
