package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnAddPhoneListener;
import com.vellania.api.listener.OnDelTagListener;
import com.vellania.api.listener.OnEditTagListener;
import com.vellania.api.listener.OnEditWifiTagListener;
import com.vellania.api.listener.OnGetPhonesListener;
import com.vellania.api.listener.OnStoreDetailListener;
import com.vellania.api.listener.OnStoreIndexListener;
import com.vellania.api.listener.OnStoreNewIndexListener;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.model.Pic;
import com.vellania.model.SpecialsBase;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.model.UserBase;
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

			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if (resultCode != null && resultCode.equals("10000")) {
					JSONArray phones = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "phones");
					StorePhones[] tStorePhones = null;
					if (phones != null && phones.length() > 0) {
						tStorePhones = new StorePhones[phones.length()];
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
					StoreHomePageDetailInfo tStoreHomePageDetailInfo = ApiUtils
							.parseStoreHomePageDetailInfo(responejson);

					JSONObject base = PublicFunction.getJSONObject(responejson, "base");
					JSONObject selfstar = PublicFunction.getJSONObject(responejson, "selfstar");
					String sharetotal = PublicFunction.getJSONString(responejson, "sharetotal");
					JSONObject consume = PublicFunction.getJSONObject(responejson, "consume");
					JSONArray specials = PublicFunction.getJSONArray(responejson, "specials");
					String usertotal = PublicFunction.getJSONString(responejson, "usertotal");
					JSONArray userhead = PublicFunction.getJSONArray(responejson, "userhead");
					JSONObject creator = PublicFunction.getJSONObject(responejson, "creator");

					String starcontent = PublicFunction.getJSONString(selfstar, "content");

					StoreBase tStoreBase = null;
					if (base != null) {
						tStoreBase = ApiUtils.parseStoreBase(base);
					}
					int sharetotalint = PublicFunction.String2int(sharetotal);

					SpecialsBase[] tSpecialsBases = null;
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

					StoreInfoStorage.getInstance().setStoreDetailInfo(tStoreBase, aUserid, starcontent, sharetotalint,
							consume != null ? consume.toString() : null, specials != null ? specials.toString() : null,
							usertotalint, userhead != null ? userhead.toString() : null,
							creator != null ? creator.toString() : null, true);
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
					String starcontent = PublicFunction.getJSONString(responejson, "starcontent");
					String star = PublicFunction.getJSONString(responejson, "star");

					StoreBase tStoreBase = null;
					UserBase tUserBase = null;
					if (base != null) {
						tStoreBase = ApiUtils.parseStoreBase(base);
					}
					if (creator != null) {
						tUserBase = ApiUtils.parseUserBase(creator);
					}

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
					JSONArray tags = PublicFunction.getJSONArray(responejson, "tags");
					JSONObject detail = PublicFunction.getJSONObject(responejson, "detail");
					JSONObject wifitag = PublicFunction.getJSONObject(responejson, "wifitags");
					StoreDetail tStoreDetail = null;
					StoreWifiTag tStoreWifiTag = null;
					StoreTags[] tStoreTags = null;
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
				JSONArray phone = PublicFunction.getJSONArray(ApiUtils.parseResultData(responejsonbase), "phone");
				if (resultCode != null && resultCode.equals("10000")) {
					JSONObject tjson = null;
					try {
						tjson = phone.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
}
