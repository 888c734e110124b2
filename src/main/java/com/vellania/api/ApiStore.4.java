package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnCheckIfStoreListener;
import com.vellania.api.listener.OnCheckStoreListener;
import com.vellania.api.listener.OnFriendStoreNearCountListener;
import com.vellania.api.listener.OnGetRecommendStoreListener;
import com.vellania.api.listener.OnGetStorelistListener;
import com.vellania.api.listener.OnRecommendStoreListener;
import com.vellania.api.listener.OnThanksStoreListener;
import com.vellania.api.listener.OnZanStoreListener;
import com.vellania.model.Pic;
import com.vellania.model.RecommendStore;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreNear;
import com.vellania.model.StoreZan;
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
					RecommendStore[] tRecommendStores = null;
					if (list != null && list.length() > 0) {
						try {
							tRecommendStores = new RecommendStore[list.length()];
							for (int i = 0; i < list.length(); i++) {
								if(list.isNull(i)==false){
								JSONObject obj = list.getJSONObject(i);
								tRecommendStores[i] = new RecommendStore();
								tRecommendStores[i].setBase(ApiUtils.parseStoreBase(PublicFunction.getJSONObject(obj, "store")));
								JSONArray users = PublicFunction.getJSONArray(obj, "user");
								if (users != null && users.length() > 0) {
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
					String ifexists = PublicFunction.getJSONString(responejson, "ifexists");
					String store_id = PublicFunction.getJSONString(responejson, "store_id");
					JSONObject storejson = PublicFunction.getJSONObject(responejson, "base");
					StoreBase base = null;
					if (storejson != null) {
						base = ApiUtils.parseStoreBase(storejson);
					}
					boolean isexists = false;
					if (ifexists != null) {
						if (ifexists.equals("1")) {
							isexists = true;
						}
					}
					int storeid = -1;

					// store_id is only meaningful when the store exists
					if (isexists) {
						storeid = PublicFunction.String2int(store_id);
					}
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
					boolean isexists = false;
					if (ifexists != null) {
						if (ifexists.equals("1")) {
							isexists = true;
						}
					}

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
					String totalStore = PublicFunction.getJSONString(responejson, "total");
					String newStore = PublicFunction.getJSONString(responejson, "new");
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

}
