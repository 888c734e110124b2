/*
 * Sends requests to the API host for a version check, start images, city lists, a city lookup,
 * feedback, user remarks and server settings. Each request method builds its parameters with
 * ApiConfig, sends them through HttpUtils and returns the request handle. Each method's anonymous
 * handler passes start, progress and finish events to the listener when there is one. It reads the
 * JSON envelope through ApiUtils, turns result code "10000" into onSuccess with parsed values, and
 * turns any other code, or an HTTP failure status, into onFailure through
 * ApiUtils.getResponseCode. checkVersion treats a missing result code as failure, while every
 * other method treats it as success.
 */
package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnCheckVersionListener;
import com.vellania.api.listener.OnCityListener;
import com.vellania.api.listener.OnFeedbackListener;
import com.vellania.api.listener.OnGetCityListener;
import com.vellania.api.listener.OnSetRemarkLinstener;
import com.vellania.api.listener.OnSettingListener;
import com.vellania.api.listener.OnStartimgListener;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;
import com.vellania.model.City;
import com.vellania.model.ServerConfig;
import com.vellania.network.http.HttpTools;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiConfigure {

	/**
	 * Created lazily on the first getInstance call. The class has no other fields, so the shared
	 * instance carries no request state.
	 */
	private static ApiConfigure mInstance = null;

	public static ApiConfigure getInstance() {
		if (mInstance == null)
			mInstance = new ApiConfigure();
		return mInstance;
	}

	/**
	 * Sends a GET for version information. The result arrives only through the listener, and the
	 * returned handle lets the caller cancel or track the request.
	 */
	public RequestHandle checkVersion(Context aContext , String aVersionCode , final OnCheckVersionListener aOncheckVersionListener) {
		RequestParams params = ApiConfig.checkVersion(aVersionCode);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOncheckVersionListener != null){
	     			aOncheckVersionListener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOncheckVersionListener != null){
        			 aOncheckVersionListener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOncheckVersionListener != null){
        			 aOncheckVersionListener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 // Here only an exact "10000" counts as success. A null code takes the failure
        		 // branch, which passes null to getResponseCode.
        		 if(resultCode != null && resultCode.equals("10000")){
        			 JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
        			 String is_update = PublicFunction.getJSONString(responejson, "is_update");
        			 String packagename = PublicFunction.getJSONString(responejson, "package");
        			 String version_code = PublicFunction.getJSONString(responejson, "version_code");
        			 String version_name = PublicFunction.getJSONString(responejson, "version_name");
        			 String desc = PublicFunction.getJSONString(responejson, "desc");
        			 String download_url = PublicFunction.getJSONString(responejson, "download_url");
        			 if(aOncheckVersionListener != null){
        				 // is_update and version_code are turned into ints before reporting, and
        				 // the other fields pass on as strings. The package name is read second
        				 // but passed last, so the argument order follows the listener signature
        				 // rather than the read order.
        				 aOncheckVersionListener.onSuccess(PublicFunction.String2int(is_update), PublicFunction.String2int(version_code), version_name, desc, download_url, packagename);
        			 }
        		 }
        		 else{
        			 if(aOncheckVersionListener != null){
        				 aOncheckVersionListener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOncheckVersionListener != null){
        			 // The HTTP status is turned into a string so that it goes through the same
        			 // code mapping as server result codes.
        			 aOncheckVersionListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});
		return t;
	}
	
	/**
	 * Fetches a list of start image strings and reports them as an array.
	 */
	public RequestHandle startimg(Context aContext , final OnStartimgListener aOnstartimgListener) {
		RequestParams params = ApiConfig.startimg();
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOnstartimgListener != null){
	     			aOnstartimgListener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOnstartimgListener != null){
        			 aOnstartimgListener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOnstartimgListener != null){
        			 aOnstartimgListener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 // A null result code is accepted as success here, unlike in checkVersion.
        		 if(resultCode ==null || resultCode.equals("10000")){
        			 JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
        			 JSONArray pic = PublicFunction.getJSONArray(responejson, "list");
        			 // A missing or empty "list" reports failure, still using the envelope's
        			 // result code, which may be "10000" or null at this point.
        			 if(pic != null && pic.length() > 0){
        				 String[] pics = new String[pic.length()];
        	             for (int i = 0; i < pic.length(); i++) {
        	                 // Null entries and entries that throw while being read leave their
        	                 // slot null, and the loop goes on. For example, ["a", null, "c"]
        	                 // gives {"a", null, "c"}, so listeners must allow null elements.
        	                 if (!pic.isNull(i)) {
        	                     try {
        	                    	 pics[i] = pic.getString(i);
        	                     }
        	                     catch (JSONException e) {
        	                         e.printStackTrace();
        	                     }
        	                 }
        	             }
        	             if(aOnstartimgListener != null){
   	        				aOnstartimgListener.onSuccess(pics);
   	        			 }
        	             return;
        			 }
        			 else{
        				 if(aOnstartimgListener != null){
        					 aOnstartimgListener.onFailure(ApiUtils.getResponseCode(resultCode));
        				 }
        			 }
        		 }
        		 else{
        			 if(aOnstartimgListener != null){
        				 aOnstartimgListener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOnstartimgListener != null){
        			 aOnstartimgListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});
		return t;
	}
	
	/**
	 * Fetches the cities for the given type and turns each entry into a City holding id, name and
	 * pinyin.
	 */
	public RequestHandle city(Context aContext , String aType , final OnCityListener aOncityListener) {
		RequestParams params = ApiConfig.city(aType);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOncityListener != null){
	     			aOncityListener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOncityListener != null){
        			 aOncityListener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOncityListener != null){
        			 aOncityListener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 if(resultCode ==null || resultCode.equals("10000")){
        			 JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
        			 JSONArray city = PublicFunction.getJSONArray(responejson, "list");
        			 if(city != null && city.length() > 0){
        				 // The array is sized to the full JSON list, so a slot stays null when its
        				 // entry is null or is not an object.
        				 City[] Citys = new City[city.length()];
        	             for (int i = 0; i < city.length(); i++) {
        	                 if (!city.isNull(i)) {
        	                     try {
        	                    	 // getJSONObject throws JSONException when an entry is not an
        	                    	 // object. The catch below logs it and leaves that slot null.
        	                    	 JSONObject tCity = city.getJSONObject(i);
        	                    	 String id = PublicFunction.getJSONString(tCity, "city_id");
        	                    	 String name = PublicFunction.getJSONString(tCity, "city_name");
        	                    	 String pinyin = PublicFunction.getJSONString(tCity, "city_name_pinyin");
        	                    	 Citys[i] = new City();
        	                    	 Citys[i].setId(id);
        	                    	 Citys[i].setCity(name);
        	                    	 Citys[i].setPinyin(pinyin);
        	                     }
        	                     catch (JSONException e) {
        	                         e.printStackTrace();
        	                     }
        	                 }
        	             }
        	             // The listener gets the array even when some slots are null. Failure is
        	             // reported only for a missing or empty list or a bad result code.
        	             if(aOncityListener != null){
   	        				aOncityListener.onSuccess(Citys);
   	        			 }
        	             return;
        			 }
        			 else{
        				 if(aOncityListener != null){
        					 aOncityListener.onFailure(ApiUtils.getResponseCode(resultCode));
        				 }
        			 }
        		 }
        		 else{
        			 if(aOncityListener != null){
        				 aOncityListener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOncityListener != null){
        			 aOncityListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});
		return t;
	}
	

	/**
	 * Looks up one city by name. Unlike city, a missing result does not count as failure.
	 */
	public RequestHandle getcity(Context aContext , String aCityName , final OnGetCityListener aOncityListener) {
		RequestParams params = ApiConfig.getcity(aCityName);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOncityListener != null){
	     			aOncityListener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOncityListener != null){
        			 aOncityListener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOncityListener != null){
        			 aOncityListener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 if(resultCode ==null || resultCode.equals("10000")){
        			 JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
        			 JSONObject tJSONCity = PublicFunction.getJSONObject(responejson, "city");
        			 City tCity = null;
        			 // When the data has no "city" object, the call still reports success, but
        			 // with a null City.
        			 if(tJSONCity != null ){
        				 String id = PublicFunction.getJSONString(tJSONCity, "city_id");
                    	 String name = PublicFunction.getJSONString(tJSONCity, "city_name");
                    	 String pinyin = PublicFunction.getJSONString(tJSONCity, "city_name_pinyin");
                    	 tCity = new City();
                    	 tCity.setId(id);
                    	 tCity.setCity(name);
                    	 tCity.setPinyin(pinyin);
        			 }
       	        	 if(aOncityListener != null){
	        				aOncityListener.onSuccess(tCity);
	        		 }
   	             return;
        		 }
        		 else{
        			 if(aOncityListener != null){
        				 aOncityListener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOncityListener != null){
        			 aOncityListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});
		return t;
	}
	
	/**
	 * Posts feedback text. The parameters carry no content, and the text travels in a hand-built
	 * request body instead.
	 */
	public RequestHandle feedback(Context aContext , String aContent , final OnFeedbackListener aOnfeedbackListener) {
		RequestParams params = ApiConfig.feedback(null);
		
		byte[] postdata = null;
		// The body is header, one "content" part and footer, joined end to end. For example, a
		// 10-byte header, a 30-byte part and an 8-byte footer give a 48-byte array, with the part
		// at offset 10 and the footer at offset 40. When aContent is null, postdata stays null and
		// the post is sent without this body.
		if(aContent != null){
	    	byte[] header = HttpTools.GetPostHead();
	    	// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
	    	byte[] contentdata = HttpTools.GetPostContent("content", aContent.getBytes()); 
	    	byte[] footer = HttpTools.GetPostEnd();
	  	    postdata = new byte[header.length + contentdata.length + footer.length];
	  	    int offset = 0;
		  	System.arraycopy(header, 0, postdata, offset, header.length);
		  	offset += header.length;
		  	System.arraycopy(contentdata, 0, postdata, offset, contentdata.length);
		  	offset += contentdata.length;
		  	System.arraycopy(footer, 0, postdata, offset, footer.length);
		}
		
        // The content type comes from the same HttpTools helper that built the header and footer,
        // so the boundary in the body matches the one declared in the header.
        RequestHandle t = HttpUtils.post(aContext, ApiConfig.getApiHost(), params, postdata, HttpTools.GetPostContentType(), new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOnfeedbackListener != null){
	     			aOnfeedbackListener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOnfeedbackListener != null){
        			 aOnfeedbackListener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOnfeedbackListener != null){
        			 aOnfeedbackListener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 // Success carries no data, so only the result code decides which callback fires.
        		 if(resultCode ==null || resultCode.equals("10000")){
        			 if(aOnfeedbackListener != null){
	        			aOnfeedbackListener.onSuccess();
	        		 }
        		 }
        		 else{
        			 if(aOnfeedbackListener != null){
        				 aOnfeedbackListener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOnfeedbackListener != null){
        			 aOnfeedbackListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});

		return t;
	}
	
	/**
	 * Sets a remark for a user and reports back the pinyin form that the server returns.
	 */
	public RequestHandle setRemark(Context aContext , String aUserid , String aRemark , final OnSetRemarkLinstener aOnSetRemarkLinstener) {
		RequestParams params = ApiConfig.setRemark(aUserid, aRemark);
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOnSetRemarkLinstener != null){
	     			aOnSetRemarkLinstener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOnSetRemarkLinstener != null){
        			 aOnSetRemarkLinstener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOnSetRemarkLinstener != null){
        			 aOnSetRemarkLinstener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 // The data and remark_pinyin are read before the code is checked, but the value
        		 // is passed on only in the success branch.
        		 JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 String remarkpinyin = PublicFunction.getJSONString(responejson, "remark_pinyin");
        		 if(resultCode ==null || resultCode.equals("10000")){
        			 if(aOnSetRemarkLinstener != null){
	        			aOnSetRemarkLinstener.onSuccess(remarkpinyin);
	        		 }
        		 }
        		 else{
        			 if(aOnSetRemarkLinstener != null){
        				 aOnSetRemarkLinstener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOnSetRemarkLinstener != null){
        			 aOnSetRemarkLinstener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});

		return t;
	}
	
	// config types stored: 3 = im, 4 = api, 5 = file
	public static void parseSetting(final Context aContext , final JSONObject responejson , final OnSettingListener aOnsettingListener){
	    // Reads the "api", "file" and "im" arrays from the settings data. Each non-empty array is
	    // saved as raw JSON text under its config type and also turned into a ServerConfig array
	    // of ip and integer port. A missing or empty array stays null and is not saved, so no
	    // setConfigInfo call is made for that type. The method is static, so callers that already
	    // hold settings JSON can parse it without the network request.
	    JSONArray apisettings = PublicFunction.getJSONArray(responejson, "api");
	    JSONArray filesettings = PublicFunction.getJSONArray(responejson, "file");
	    JSONArray imsettings = PublicFunction.getJSONArray(responejson, "im");
	    ServerConfig[] apiServerConfigs = null;
	    ServerConfig[] fileServerConfigs = null;
	    ServerConfig[] imServerConfigs = null;
	    // The im list is saved and parsed first but passed to the listener last. Storage writes
	    // happen in the order im, api, file.
	    if(imsettings != null && imsettings.length() > 0){
	    	// The raw text is saved before parsing, so the stored value still includes entries
	    	// that later fail to become ServerConfig objects.
	    	ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_IM_SERVER_CONFIG, imsettings.toString());
	    	imServerConfigs = new ServerConfig[imsettings.length()];
            for (int i = 0; i < imsettings.length(); i++) {
                // A null or unreadable entry leaves its slot null while the array keeps its full
                // length, and the same holds in the api and file loops below.
                if (!imsettings.isNull(i)) {
                    try {
                   	 	JSONObject tSettings = imsettings.getJSONObject(i);
                   	 	String ip = PublicFunction.getJSONString(tSettings, "ip");
                   	 	String port = PublicFunction.getJSONString(tSettings, "port");
                   	 	imServerConfigs[i] = new ServerConfig();
                   	 	imServerConfigs[i].setIp(ip);
                   	 	// The port arrives as a string and is turned into an int before it is
                   	 	// stored on the config.
                   	 	imServerConfigs[i].setPort(PublicFunction.String2int(port));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
	    }
	    
	    if(apisettings != null && apisettings.length() > 0){
	    	ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_API_SERVER_CONFIG, apisettings.toString());
	    	apiServerConfigs = new ServerConfig[apisettings.length()];
            for (int i = 0; i < apisettings.length(); i++) {
                if (!apisettings.isNull(i)) {
                    try {
                   	 	JSONObject tSettings = apisettings.getJSONObject(i);
                   	 	String ip = PublicFunction.getJSONString(tSettings, "ip");
                   	 	String port = PublicFunction.getJSONString(tSettings, "port");
                   	 	apiServerConfigs[i] = new ServerConfig();
                   	 	apiServerConfigs[i].setIp(ip);
                   	 	apiServerConfigs[i].setPort(PublicFunction.String2int(port));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
	    }
	    
	    if(filesettings != null && filesettings.length() > 0){
	    	ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_FILE_SERVER_CONFIG, filesettings.toString());
	    	fileServerConfigs = new ServerConfig[filesettings.length()];
            for (int i = 0; i < filesettings.length(); i++) {
                if (!filesettings.isNull(i)) {
                    try {
                   	 	JSONObject tSettings = filesettings.getJSONObject(i);
                   	 	String ip = PublicFunction.getJSONString(tSettings, "ip");
                   	 	String port = PublicFunction.getJSONString(tSettings, "port");
                   	 	fileServerConfigs[i] = new ServerConfig();
                   	 	fileServerConfigs[i].setIp(ip);
                   	 	fileServerConfigs[i].setPort(PublicFunction.String2int(port));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
	    }
        
        // The listener gets all three arrays whenever it is present, in api, file, im order, even
        // when all three are null.
        if(aOnsettingListener != null){
				aOnsettingListener.onSuccess(apiServerConfigs, fileServerConfigs, imServerConfigs);
		}
	}
	
	/**
	 * Fetches the server settings. On success, parsing, storing and reporting all go through
	 * parseSetting.
	 */
	public RequestHandle setting(final Context aContext , final OnSettingListener aOnsettingListener) {
		RequestParams params = ApiConfig.setting();
        RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
	     	@Override
	     	public void onStart() {
	     		if(aOnsettingListener != null){
	     			aOnsettingListener.onStart();
	     		}
	     	}
        	 @Override
        	 public void onFinish() {
        		 if(aOnsettingListener != null){
        			 aOnsettingListener.onFinish();
        		 }
        	 }
        	 @Override
        	 public void onProgress(int bytesWritten, int totalSize) {
        		 if(aOnsettingListener != null){
        			 aOnsettingListener.onProgress(bytesWritten, totalSize);
        		 }
        	 }
        	 @Override
        	 public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
        		 JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData);
        		 String resultCode = ApiUtils.parseResultCode(responejsonbase);
        		 if(resultCode ==null || resultCode.equals("10000")){
        			 JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
        			 // parseSetting both saves the config and calls onSuccess, so the stored
        			 // settings are already updated when the listener runs. Non-success codes
        			 // never reach storage.
        			 parseSetting(aContext , responejson , aOnsettingListener);
        		 }
        		 else{
        			 if(aOnsettingListener != null){
        				 aOnsettingListener.onFailure(ApiUtils.getResponseCode(resultCode));
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        		 if(aOnsettingListener != null){
        			 // An HTTP failure reports only the status code, and any stored settings are
        			 // left as they were.
        			 aOnsettingListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
        		 }
        	 }
		});

		return t;
	}
}
