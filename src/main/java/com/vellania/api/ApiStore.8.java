package com.vellania.api;

import android.content.Context;
import com.vellania.api.listener.OnDelPhoneListener;
import com.vellania.api.listener.OnEditStoreLocationListener;
import com.vellania.api.listener.OnEditStoreLogoListener;
import com.vellania.api.listener.OnEditStoreNameListener;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.api.listener.OnGetNetImagesListListener;
import com.vellania.api.listener.OnManageNoticeListener;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.GpsLocation;
import com.vellania.model.NetImageBase;
import com.vellania.model.Pic;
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
 * Store-related API calls. Each method builds its request parameters, sends them through
 * HttpUtils, and forwards the parsed result or failure to the caller's listener.
 */
public class ApiStore {

	//删除号码本
	public RequestHandle delPhone(Context aContext, int aPhoneID,final OnDelPhoneListener aOnDelPhoneListener){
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
				JSONObject datajson = ApiUtils.parseResultData(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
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
				JSONObject datajson = ApiUtils.parseResultData(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
					String name = PublicFunction.getJSONString(datajson, "name");
					String name_authorid = PublicFunction.getJSONString(datajson, "name_authorid");
					String name_pinyin = PublicFunction.getJSONString(datajson, "name_pinyin");
					
					if(aOnEditStoreListener != null){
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
					JSONObject logojson = PublicFunction.getJSONObject(datajson, "logo");
					Pic pic = ApiUtils.parsePic(logojson);
					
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
				JSONObject datajson = null;
				if(resultCode != null && resultCode.equals("10000")){
					datajson = ApiUtils.parseResultData(responejsonbase);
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
	
	//获得好友店铺，使用关键词搜索
	public RequestHandle getFriendStoreOnSearch(Context aContext, String aGpsInfo,String aSearchTxt,String aPageIndex,String aSize,final OnFriendStoreNearListener aOnFriendStoreNearListener){
		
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
