/*
 * Wraps the app's account and profile calls to its HTTP API. Each public method builds
 * RequestParams through ApiConfig, sends a GET to ApiConfig.getApiHost() via HttpUtils, and
 * forwards the async handler's start, progress and finish events to a listener the caller
 * supplies. Each response body is turned by ApiUtils into a JSON object and a result code. Only
 * the code "10000" takes the success branch; any other code, or an HTTP failure, reaches the
 * listener's onFailure through ApiUtils.getResponseCode. The three sign-in paths (logininfo,
 * register, login) hand off to a worker thread, which runs setAccountInfo to write session state
 * into ApiConfig, ConfigInfoStorage, AccountInfoStorage and the per-user database, then runs
 * InitAppUtils, and finally posts the outcome back through an Android Handler. Logout clears the
 * token and user id that setAccountInfo put into ApiConfig.
 */
package com.vellania.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellania.api.listener.OnChangePwdListener;
import com.vellania.api.listener.OnCheckForgetPwdCodeListener;
import com.vellania.api.listener.OnCheckRegisterListener;
import com.vellania.api.listener.OnEditProfileAvatarListener;
import com.vellania.api.listener.OnEditProfileBirthdayListener;
import com.vellania.api.listener.OnEditProfileNameListener;
import com.vellania.api.listener.OnEditProfileNeedVerifyListener;
import com.vellania.api.listener.OnEditProfileSexListener;
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.api.listener.OnGetNearByUserListener;
import com.vellania.api.listener.OnGetXiaomeiDataListener;
import com.vellania.api.listener.OnLoginListener;
import com.vellania.api.listener.OnLogoutListener;
import com.vellania.api.listener.OnMatchFriendsListener;
import com.vellania.api.listener.OnRegisterListener;
import com.vellania.api.listener.OnResetPwdListener;
import com.vellania.api.listener.OnSetIfNearListener;
import com.vellania.api.listener.OnSetSignatureListener;
import com.vellania.api.listener.OnUserDetailListener;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.dbmanager.DBManagerInfo;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.database.friend.FriendProfileInfoStorage;
import com.vellania.model.AccountInfo;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendProfile;
import com.vellania.model.NearByUser;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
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
 * Holds no fields besides the singleton, so all state its methods touch lives in ApiConfig and the
 * storage singletons. Every listener argument may be null, and every callback checks for null
 * before forwarding.
 */
public class ApiUser {
	/**
	 * Created lazily on the first getInstance call and shared from then on.
	 */
	private static ApiUser mInstance = null;
	
	/**
	 * Creates the instance on first use and returns that same instance on every later call.
	 */
	public static ApiUser getInstance(){
		if(mInstance == null){
			mInstance = new ApiUser();
		}
		return mInstance;
	}
	
	/**
	 * Signs in using only what ApiConfig.logininfo() puts in the request, with no credentials from
	 * the caller. Because it passes null country code and mobile to setAccountInfo, the database
	 * record takes those two values from config saved by an earlier login or register.
	 */
	public RequestHandle logininfo(Context aContext,final OnLoginListener aOnLoginListener){
		RequestParams params = ApiConfig.logininfo();
		// Created on the calling thread, so it binds to that thread's Looper, and the caller must
		// have one, such as the main thread. It lets the worker thread hand the outcome back to
		// the caller's thread: what 0 means success, what 1 means failure with the result code
		// string in obj.
		final Handler tHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Failure maps the code carried in obj through getResponseCode; success carries no
				// data, because the account is already stored by the time this runs.
				if(msg.what == 1){
					if(aOnLoginListener != null)
					aOnLoginListener.onFailure(ApiUtils.getResponseCode((String)msg.obj));
				}else if(msg.what == 0){
					if(aOnLoginListener != null)
					aOnLoginListener.onSuccess();
				}
			}
		};
		// The returned RequestHandle refers to the HTTP request only; the worker thread started in
		// onSuccess is a separate thread.
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			// Start, finish and progress events are forwarded to the listener unchanged; every
			// request method below repeats this pattern.
			@Override
			public void onStart() {
				if(aOnLoginListener != null)
					aOnLoginListener.onStart();
			}
			
			// Fires when the HTTP exchange ends, which can be before the worker thread posts its
			// result. The listener may therefore see onFinish ahead of onSuccess or onFailure.
			@Override
			public void onFinish() {
				if(aOnLoginListener != null)
					aOnLoginListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnLoginListener != null)
					aOnLoginListener.onProgress(bytesWritten, totalSize);
			}
			
			// Runs when the HTTP exchange itself succeeds; the server's result code still decides
			// between the success and failure paths.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				// Parsed here on the response callback; the worker thread below then reads the
				// same JSON object.
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				final String resultCode = ApiUtils.parseResultCode(responejsonbase);
				
				// Account setup and app initialization run off the callback thread. setAccountInfo
				// writes several storages, and InitAppUtils reports back through its own listener.
				Thread a = new Thread(){
					public void run() {
						super.run();
						if(resultCode != null && resultCode.equals("10000")){
							// setAccountInfo runs first, so the token, user id and selected
							// database file are already set when initAppInfo starts.
							final String userid = setAccountInfo(aContext, null,null, responejsonbase);
							InitAppUtils.getInstance().initAppInfo(new InitAppUtils.OnInitAppListener() {
								
								@Override
								public void onFinish() {
									// The user id reaches PublicFunction only after initialization
									// finishes, just before the success message is posted.
									PublicFunction.setUserId(userid);
									tHandler.sendEmptyMessage(0);
								}
								
								@Override
								public void onFail() {
									// On initialization failure the message carries the result
									// code that was received, so onFailure gets getResponseCode of
									// that same code.
									Message msg = tHandler.obtainMessage();
									msg.what = 1;
									msg.obj = resultCode;
									tHandler.sendMessage(msg);
								}
							});
						}else{
							// Any result code other than "10000", including null, takes this path
							// and writes nothing to storage.
							Message msg = tHandler.obtainMessage();
							msg.what = 1;
							msg.obj = resultCode;
							tHandler.sendMessage(msg);
						}
					}
				};
				a.start();

			}
			
			// The HTTP status code is converted to a string and mapped through the same
			// getResponseCode used for server result codes, so the listener sees both kinds of
			// failure in one form.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnLoginListener != null){
					aOnLoginListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
		
	}
	
	/**
	 * Sends the GPS string through ApiConfig.getData. The reply's "user" object, parsed by
	 * ApiUtils.parseUserBase, goes to onSuccess.
	 */
	public RequestHandle getXiaoMeiData(Context aContext,String aGpsInfo,final OnGetXiaomeiDataListener aOnGetXiaomeiDataListener){
		RequestParams params = ApiConfig.getData(aGpsInfo);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if(aOnGetXiaomeiDataListener != null)
					aOnGetXiaomeiDataListener.onStart();
			}
			
			@Override
			public void onFinish() {
				if(aOnGetXiaomeiDataListener != null)
					aOnGetXiaomeiDataListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnGetXiaomeiDataListener != null)
					aOnGetXiaomeiDataListener.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				
				// No worker thread here: parsing and the listener call both happen inside the
				// response callback.
				if(resultCode != null && resultCode.equals("10000")){
					
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					
					JSONObject user = PublicFunction.getJSONObject(responejson, "user");
					
					UserBase tUserBase = ApiUtils.parseUserBase(user);
					if(aOnGetXiaomeiDataListener != null)
						aOnGetXiaomeiDataListener.onSuccess(tUserBase);
				}else{
					if(aOnGetXiaomeiDataListener != null)
						aOnGetXiaomeiDataListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnGetXiaomeiDataListener != null){
					aOnGetXiaomeiDataListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * Sends the GPS string and the sex filter through ApiConfig.getNearByUser; the parsed users go
	 * to onSuccess as an array.
	 */
	public RequestHandle getNearByUser(Context aContext,String aGpsInfo,int aSex,final OnGetNearByUserListener aOnGetNearByUserListener){
		RequestParams params = ApiConfig.getNearByUser(aGpsInfo,aSex);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if(aOnGetNearByUserListener != null)
					aOnGetNearByUserListener.onStart();
			}
			
			@Override
			public void onFinish() {
				if(aOnGetNearByUserListener != null)
					aOnGetNearByUserListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnGetNearByUserListener != null)
					aOnGetNearByUserListener.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				
				if(resultCode != null && resultCode.equals("10000")){
					
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					
					JSONArray list = PublicFunction.getJSONArray(responejson, "list");
					// Stays null when "list" is missing or empty, so the listener then receives
					// null rather than an empty array.
					NearByUser[] tNearByUserList = null;
					if(list != null && list.length() > 0){
						tNearByUserList = new NearByUser[list.length()];
						// The array keeps the server's positions. A null entry, or one whose read
						// throws JSONException, leaves its slot null. With three entries where the
						// second is null, the result is {user0, null, user2}.
						for(int i = 0; i < list.length(); i++){
							// This if has no braces and governs the whole try block that follows.
							if(!list.isNull(i))
							try {
								tNearByUserList[i] = ApiUtils.parseNearByUser(list.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if(aOnGetNearByUserListener != null)
						aOnGetNearByUserListener.onSuccess(tNearByUserList);
				}else{
					if(aOnGetNearByUserListener != null)
						aOnGetNearByUserListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnGetNearByUserListener != null){
					aOnGetNearByUserListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * Registers with the given fields plus vCodekey. On a "10000" result it then signs in the new
	 * account the same way login does, using the caller's country code and mobile.
	 */
	public RequestHandle register(final Context aContext,final String aCountryCode,final String aMobile,
			String aPassword,String aName,
			String aSex,String aBirthday,String aAvatarID,String vCodekey,
			final OnRegisterListener aOnregisterListener){
		// The name, sex, birthday and avatar id are passed as strings to ApiConfig.register
		// unchanged.
		RequestParams params = ApiConfig.register(aCountryCode,aMobile, aPassword, aName, aSex, aBirthday, aAvatarID,vCodekey);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if(aOnregisterListener != null)
					aOnregisterListener.onStart();
			}
			
			@Override
			public void onFinish() {
				if(aOnregisterListener != null)
					aOnregisterListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnregisterListener != null)
					aOnregisterListener.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				final String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// Unlike the one in login, this Handler is created inside onSuccess, so it binds
				// to the Looper of the thread running that callback. Its failure branch reads
				// resultCode from the enclosing scope rather than from msg.obj.
				final Handler tHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what == 1){
							if(aOnregisterListener != null)
							aOnregisterListener.onFailure(ApiUtils.getResponseCode(resultCode));
						}else if(msg.what == 0){
							if(aOnregisterListener != null)
							aOnregisterListener.onSuccess();
							// Writes country code and mobile to config again, on the Handler's
							// thread and after the listener's onSuccess. setAccountInfo has
							// already stored them if they were non-empty.
							ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_COUNTRYCODE, aCountryCode);
							ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_PHONENUMBER, aMobile);
						}
					}
				};
				Thread a = new Thread(){
					public void run() {
						super.run();
						
						if(resultCode != null && resultCode.equals("10000")){
							// Passing the caller's country code and mobile makes setAccountInfo
							// use them instead of the values stored in config.
							final String userid = setAccountInfo(aContext,aCountryCode,aMobile, responejsonbase);
							InitAppUtils.getInstance().initAppInfo(new InitAppUtils.OnInitAppListener() {
								
								@Override
								public void onFinish() {
									PublicFunction.setUserId(userid);
									tHandler.sendEmptyMessage(0);
								}
								
								@Override
								public void onFail() {
									// Initialization failure is reported with the received result
									// code, which on this path is "10000".
									tHandler.sendEmptyMessage(1);
								}
							});
						}else{
							// A non-"10000" code skips all account setup and is reported directly.
							tHandler.sendEmptyMessage(1);
						}
					}
				};
				a.start();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnregisterListener != null){
					aOnregisterListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * Runs on the worker thread of the sign-in paths and returns the user id from the parsed
	 * "user" object. It copies the result data into an AccountInfo, selects the per-user database
	 * through initDBName, and saves the account info and several counters to storage. Last, it
	 * loads the expiry, token and user id into ApiConfig for later requests.
	 */
	private String setAccountInfo(Context aContext,String aCountryCode,String aMobile,JSONObject aResponejsonbase){
		JSONObject responejson = ApiUtils.parseResultData(aResponejsonbase);
		JSONObject user = PublicFunction.getJSONObject(responejson, "user");
		// Numeric fields arrive as strings; the ones placed in AccountInfo or initDBName are
		// converted with PublicFunction.String2int.
		String access_token = PublicFunction.getJSONString(responejson, "access_token");
		String expries = PublicFunction.getJSONString(responejson, "expries");
		String sharetotal = PublicFunction.getJSONString(responejson, "sharetotal");
		String sharecontent = PublicFunction.getJSONString(responejson, "sharecontent");
		JSONObject shareimgjson = PublicFunction.getJSONObject(responejson, "shareimg");
		String listtotal = PublicFunction.getJSONString(responejson, "listtotal");
		String listtitle = PublicFunction.getJSONString(responejson, "listtitle");
		JSONObject listimgjson = PublicFunction.getJSONObject(responejson, "listimg");
		String friendtotal = PublicFunction.getJSONString(responejson, "friendtotal");
		String friendstoretotal = PublicFunction.getJSONString(responejson, "friendstoretotal");
		String newstoretotal = PublicFunction.getJSONString(responejson, "newstoretotal");
		
		UserInfo t = ApiUtils.parseUserInfo(user);
		// Records the verify flag under the parsed user's id before any of the storage writes
		// below.
		PublicFunction.setIfverify(t.getUser_id(), t.getIfverify());
		AccountInfo tAccountInfo = new AccountInfo();
		tAccountInfo.setAccesstoken(access_token);
		tAccountInfo.setExpries(PublicFunction.String2int(expries));
		
		
		Pic listimg = ApiUtils.parsePic(listimgjson);
		Pic shareimg = ApiUtils.parsePic(shareimgjson);
		tAccountInfo.setListimg(listimg);
		tAccountInfo.setListtitle(listtitle);
		tAccountInfo.setListtotal(PublicFunction.String2int(listtotal));
		tAccountInfo.setSharecontent(sharecontent);
		tAccountInfo.setShareimg(shareimg);
		tAccountInfo.setSharetotal(PublicFunction.String2int(sharetotal));
		tAccountInfo.setUserinfo(t);
		// A null argument means "use what config already holds"; logininfo always passes null for
		// both. An empty string is not null, so it is passed on as it is.
		String tCountryCode = aCountryCode;
		String tMobile = aMobile;
		if(aCountryCode == null) tCountryCode = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_COUNTRYCODE);
		if(aMobile == null) tMobile = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_PHONENUMBER);
		// Runs before the account info is saved, so the per-user database file is selected first.
		initDBName(t,PublicFunction.String2int(expries),tCountryCode,tMobile);
		AccountInfoStorage.getInstance().setAccountInfo(tAccountInfo);
		// Only non-empty values overwrite config, so a null or "" argument leaves the stored value
		// in place.
		if(aCountryCode != null && aCountryCode.length() > 0){
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_COUNTRYCODE, aCountryCode);
		}
		if(aMobile != null && aMobile.length() > 0){
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_PHONENUMBER, aMobile);
		}
		// The three friend totals are stored as the raw strings from the response, without
		// String2int.
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_COUNT, friendtotal);
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_STORE_COUNT, friendstoretotal);
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_NEW_STORE_COUNT, newstoretotal);
		
		// These three setters form the session state that later requests share. Logout later
		// resets the token and user id to null but leaves the expiry.
		ApiConfig.setExpries(expries);
		ApiConfig.setToken(access_token);
		ApiConfig.setUserID(tAccountInfo.getUserinfo().getUser_id());
		// This is the same id that initDBName used for the database file name and that ApiConfig
		// now holds.
		return t.getUser_id();
	}
	
	/**
	 * Checks a country code and mobile pair. Success carries no data, and any code other than
	 * "10000" goes to onFailure.
	 */
	public RequestHandle checkRegister(Context aContext,String aCountryCode,String aMobile,
			final OnCheckRegisterListener aOncheckRegisterListener){
		RequestParams params = ApiConfig.checkRegister(aCountryCode, aMobile);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if(aOncheckRegisterListener != null)
					aOncheckRegisterListener.onStart();
			}
			
			@Override
			public void onFinish() {
				if(aOncheckRegisterListener != null)
					aOncheckRegisterListener.onFinish();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOncheckRegisterListener != null)
					aOncheckRegisterListener.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				
				if(resultCode != null && resultCode.equals("10000")){
					if(aOncheckRegisterListener != null)
						aOncheckRegisterListener.onSuccess();
				}else{
					if(aOncheckRegisterListener != null)
						aOncheckRegisterListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOncheckRegisterListener != null){
					aOncheckRegisterListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * 修改用户名
	 * @param aContext 上下文
	 * @param aName 用户名
	 * @param aOnEditProfileNameListener 修改用户名监听
	 * @return RequestHandle
	 */
	public RequestHandle editProfileName(Context aContext,String aName,final OnEditProfileNameListener aOnEditProfileNameListener){
		// Uses the shared ApiConfig.profile builder with null or -1 in every slot except the name.
		// The same builder serves the sex, birthday, avatar and friend-verify edits below, each
		// filling only its own slot.
		RequestParams params = ApiConfig.profile(aName, -1, -1, null,-1);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnEditProfileNameListener != null)
					aOnEditProfileNameListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnEditProfileNameListener != null)
					aOnEditProfileNameListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnEditProfileNameListener != null)
					aOnEditProfileNameListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The listener gets the name and name_pinyin values from the reply, not the
					// aName argument.
					String name = PublicFunction.getJSONString(responejson, "name");
					String namepinyin = PublicFunction.getJSONString(responejson, "name_pinyin");
					if(aOnEditProfileNameListener != null)
						aOnEditProfileNameListener.onSuccess(name,namepinyin);
				}else{
					if(aOnEditProfileNameListener != null)
						aOnEditProfileNameListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnEditProfileNameListener != null){
					aOnEditProfileNameListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * 修改性别
	 * @param aContext 上下文
	 * @param aSex 性别
	 * @param aOnEditProfileSexListener 修改性别监听
	 * @return RequestHandle
	 */
	public RequestHandle editProfileSex(Context aContext,int aSex,final OnEditProfileSexListener aOnEditProfileSexListener){
		// Only the sex slot is filled. The reported value is the reply's "sex" string after
		// String2int.
		RequestParams params = ApiConfig.profile(null, aSex, -1, null,-1);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnEditProfileSexListener != null)
					aOnEditProfileSexListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnEditProfileSexListener != null)
					aOnEditProfileSexListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnEditProfileSexListener != null)
					aOnEditProfileSexListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					String sex = PublicFunction.getJSONString(responejson, "sex");
					if(aOnEditProfileSexListener != null)
						aOnEditProfileSexListener.onSuccess(PublicFunction.String2int(sex));
				}else{
					if(aOnEditProfileSexListener != null)
						aOnEditProfileSexListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnEditProfileSexListener != null){
					aOnEditProfileSexListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * 设置生日
	 * @param aContext 上下文
	 * @param aBirthday 生日
	 * @param aOnEditprofileListener 修改生日监听
	 * @return RequestHandle
	 */
	public RequestHandle editProfileBirthday(Context aContext,long aBirthday,final OnEditProfileBirthdayListener aOnEditprofileListener){
		// Only the birthday slot is filled. The reply's "birthday" string is converted back with
		// String2long, so the listener gets the server's value.
		RequestParams params = ApiConfig.profile(null, -1, aBirthday, null,-1);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnEditprofileListener != null)
					aOnEditprofileListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnEditprofileListener != null)
					aOnEditprofileListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnEditprofileListener != null)
					aOnEditprofileListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);

					String birthday = PublicFunction.getJSONString(responejson, "birthday");
					if(aOnEditprofileListener != null)
						aOnEditprofileListener.onSuccess(PublicFunction.String2long(birthday));
				}else{
					if(aOnEditprofileListener != null)
						aOnEditprofileListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnEditprofileListener != null){
					aOnEditprofileListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * 设置头像
	 * @param aContext 上下文
	 * @param aAvatarID 头像ID
	 * @param aOnEditProfileAvatarListener 修改用户头像监听
	 * @return RequestHandle
	 */
	public RequestHandle editProfileAvatarID(Context aContext,String aAvatarID,final OnEditProfileAvatarListener aOnEditProfileAvatarListener){
		// Only the avatar slot is filled. The reply's "head" object is parsed into the Pic passed
		// to onSuccess.
		RequestParams params = ApiConfig.profile(null, -1, -1, aAvatarID,-1);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnEditProfileAvatarListener != null)
					aOnEditProfileAvatarListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnEditProfileAvatarListener != null)
					aOnEditProfileAvatarListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnEditProfileAvatarListener != null)
					aOnEditProfileAvatarListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject pic = PublicFunction.getJSONObject(responejson, "head");
					Pic t = ApiUtils.parsePic(pic);
					
					if(aOnEditProfileAvatarListener != null)
						aOnEditProfileAvatarListener.onSuccess(t);
				}else{
					if(aOnEditProfileAvatarListener != null)
						aOnEditProfileAvatarListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnEditProfileAvatarListener != null){
					aOnEditProfileAvatarListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 设置背景
	 * @param aContext 上下文
	 * @param aPicID 图片ID
	 * @param aOnEditProfileAvatarListener 修改用户头像监听
	 * @return RequestHandle
	 */
	public RequestHandle editProfileBgImgID(Context aContext,String aPicID,final OnEditProfileAvatarListener aOnEditProfileAvatarListener){
		// Uses its own builder, setBgImage, rather than profile, but reports through the avatar
		// listener type. The reply's "bgimg" object becomes the Pic.
		RequestParams params = ApiConfig.setBgImage(aPicID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnEditProfileAvatarListener != null)
					aOnEditProfileAvatarListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnEditProfileAvatarListener != null)
					aOnEditProfileAvatarListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnEditProfileAvatarListener != null)
					aOnEditProfileAvatarListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONObject pic = PublicFunction.getJSONObject(responejson, "bgimg");
					Pic t = ApiUtils.parsePic(pic);
					
					if(aOnEditProfileAvatarListener != null)
						aOnEditProfileAvatarListener.onSuccess(t);
				}else{
					if(aOnEditProfileAvatarListener != null)
						aOnEditProfileAvatarListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnEditProfileAvatarListener != null){
					aOnEditProfileAvatarListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * 是否开启陌生人中可见
	 * @param aContext 上下文
	 * @param aEnable 是否可见
	 * @param aOnSetIfNearListener 设置可见监听
	 * @return RequestHandle
	 */
	public RequestHandle setIfNear(Context aContext,boolean aEnable,final OnSetIfNearListener aOnSetIfNearListener){
		// The boolean goes to ApiConfig.setIfNear; the state the server reports back decides what
		// the listener receives.
		RequestParams params = ApiConfig.setIfNear(aEnable);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnSetIfNearListener != null)
					aOnSetIfNearListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnSetIfNearListener != null)
					aOnSetIfNearListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnSetIfNearListener != null)
					aOnSetIfNearListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// Only the string "1" maps to true; "0", any other text or a null value gives
					// false.
					String ifnear = PublicFunction.getJSONString(responejson, "ifnear");
					
					if(aOnSetIfNearListener != null)
						aOnSetIfNearListener.onSuccess(ifnear != null && ifnear.equals("1"));
				}else{
					if(aOnSetIfNearListener != null)
						aOnSetIfNearListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnSetIfNearListener != null){
					aOnSetIfNearListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	/**
	 * 设置加好友是否需要验证
	 * @param aContext 上下文
	 * @param isNeedVerify 是否需要验证
	 * @param aOnEditProfileNeedVerifyListener 设置是否需要验证监听
	 * @return RequestHandle
	 */
	public RequestHandle editProfileNeedVerify(Context aContext,int isNeedVerify,final OnEditProfileNeedVerifyListener aOnEditProfileNeedVerifyListener){
		// The int goes straight into the last profile slot. The reply's "friend_verify" string
		// comes back to the listener through String2int.
		RequestParams params = ApiConfig.profile(null, -1, -1, null,isNeedVerify);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnEditProfileNeedVerifyListener != null)
					aOnEditProfileNeedVerifyListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnEditProfileNeedVerifyListener != null)
					aOnEditProfileNeedVerifyListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnEditProfileNeedVerifyListener != null)
					aOnEditProfileNeedVerifyListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					String friend_verify = PublicFunction.getJSONString(responejson, "friend_verify");
					
					if(aOnEditProfileNeedVerifyListener != null)
						aOnEditProfileNeedVerifyListener.onSuccess(PublicFunction.String2int(friend_verify));
				}else{
					if(aOnEditProfileNeedVerifyListener != null)
						aOnEditProfileNeedVerifyListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				if(aOnEditProfileNeedVerifyListener != null){
					aOnEditProfileNeedVerifyListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * Builds the database file name from the user id, so user id 42 gives "midatra_42.db", and
	 * points FoodSQLiteDB at that file. It then stores a DBManagerInfo with that name, the expiry,
	 * country code, mobile and user id, marked in use.
	 */
	private void initDBName(UserInfo aUserInfo,int aExpries,String aCcode,String aPhonenumber){
		String dbfilename = "midatra_" + aUserInfo.getUser_id() + ".db";
		FoodSQLiteDB.getInstance().setDBFile(dbfilename);
		DBManagerInfo tDBManagerInfo = new DBManagerInfo();
		tDBManagerInfo.setCountryCode(aCcode);
		tDBManagerInfo.setDBFileName(dbfilename);
		tDBManagerInfo.setExpries(aExpries);
		tDBManagerInfo.setIsuse(true);
		tDBManagerInfo.setMobile(aPhonenumber);
		tDBManagerInfo.setUserID(aUserInfo.getUser_id());
		// clearUseStatus runs before the new record is saved, so the record marked in use here is
		// written last.
		DBManagerStorage.getInstance().clearUseStatus();
		DBManagerStorage.getInstance().setDBManagerInfo(tDBManagerInfo);
	}
	
	/**
	 * Signs in with country code, mobile and password. After a "10000" reply the flow matches
	 * logininfo, except that the caller's country code and mobile are passed to setAccountInfo.
	 */
	public RequestHandle login(Context aContext,final String aCountryCode,final String aMobile,String aPassword,final OnLoginListener aOnLoginListener){
		RequestParams params = ApiConfig.login(aCountryCode, aMobile, aPassword);
		// Built on the calling thread like the one in logininfo: what 0 means success, what 1
		// means failure with the result code in obj.
		final Handler tHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					if(aOnLoginListener != null)
					aOnLoginListener.onFailure(ApiUtils.getResponseCode((String)msg.obj));
				}else if(msg.what == 0){
					if(aOnLoginListener != null)
					aOnLoginListener.onSuccess();
				}
			}
		};
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnLoginListener != null)
					aOnLoginListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnLoginListener != null)
					aOnLoginListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnLoginListener != null)
					aOnLoginListener.onProgress(bytesWritten, totalSize);
			}

			// As in logininfo, onFinish may reach the listener before the worker thread posts
			// success or failure.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				final String resultCode = ApiUtils.parseResultCode(responejsonbase);
				// Runs setAccountInfo and initialization off the response callback thread, then
				// reports through tHandler.
				Thread a = new Thread(){
					public void run() {
						super.run();
						if(resultCode != null && resultCode.equals("10000")){

							// Storing the account before initAppInfo means initialization starts
							// with the new session already in ApiConfig.
							final String userid = setAccountInfo(aContext,aCountryCode,aMobile, responejsonbase);
							InitAppUtils.getInstance().initAppInfo(new InitAppUtils.OnInitAppListener() {
								
								@Override
								public void onFinish() {
									PublicFunction.setUserId(userid);
									tHandler.sendEmptyMessage(0);
								}
								
								@Override
								public void onFail() {
									Message msg = tHandler.obtainMessage();
									msg.what = 1;
									msg.obj = resultCode;
									tHandler.sendMessage(msg);
								}
							});
						}else{
							// A non-"10000" or null code is posted as failure, and nothing is
							// stored.
							Message msg = tHandler.obtainMessage();
							msg.what = 1;
							msg.obj = resultCode;
							tHandler.sendMessage(msg);
						}
					}
				};
				a.start();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnLoginListener != null){
					aOnLoginListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 退出
	 * @param aContext 上下文
	 * @param aOnLogoutListener 退出监听
	 * @return RequestHandle
	 */
	public RequestHandle logout(Context aContext,final OnLogoutListener aOnLogoutListener){
		// Sends the logout request built by ApiConfig.logout; the session is cleared locally only
		// after the server replies "10000".
		RequestParams params = ApiConfig.logout();
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnLogoutListener != null)
					aOnLogoutListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnLogoutListener != null)
					aOnLogoutListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnLogoutListener != null)
					aOnLogoutListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){
					// On any failure the token and user id stay in ApiConfig. Account storage,
					// config and the selected database are not touched here in either case.
					ApiConfig.setToken(null);
					ApiConfig.setUserID(null);
					if(aOnLogoutListener != null)
						aOnLogoutListener.onSuccess();
				}else{
					if(aOnLogoutListener != null)
						aOnLogoutListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnLogoutListener != null){
					aOnLogoutListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 修改密码
	 * @param aContext 上下文
	 * @param aOldPassword 旧密码
	 * @param aNewPassword 新密码
	 * @param aOnChangePwdListener 修改密码监听
	 * @return RequestHandle
	 */
	public RequestHandle changePwd(Context aContext,String aOldPassword,String aNewPassword,final OnChangePwdListener aOnChangePwdListener){
		// Sends the old and new passwords. A "10000" reply gives an onSuccess with no data, and
		// nothing local changes.
		RequestParams params = ApiConfig.changePwd(aOldPassword, aNewPassword);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnChangePwdListener != null)
					aOnChangePwdListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnChangePwdListener != null)
					aOnChangePwdListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnChangePwdListener != null)
					aOnChangePwdListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){
					if(aOnChangePwdListener != null)
						aOnChangePwdListener.onSuccess();
				}else{
					if(aOnChangePwdListener != null)
						aOnChangePwdListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnChangePwdListener != null){
					aOnChangePwdListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 发送验证码
	 * @param aContext 上下文
	 * @param aCountryCode 国际区号
	 * @param aMobile 手机号
	 * @param aType 验证码类型
	 * @param aOnForgetpwdListener 忘记密码监听
	 * @return RequestHandle
	 */
	public RequestHandle sendVerifyCode(Context aContext,String aCountryCode,String aMobile,int aType,final OnForgetpwdListener aOnForgetpwdListener){
		// aType goes to ApiConfig.sendVerifyCode unchanged. The reply's data is not read; only its
		// result code decides the callback.
		RequestParams params = ApiConfig.sendVerifyCode(aCountryCode, aMobile,aType);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnForgetpwdListener != null)
					aOnForgetpwdListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnForgetpwdListener != null)
					aOnForgetpwdListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnForgetpwdListener != null)
					aOnForgetpwdListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){
					if(aOnForgetpwdListener != null)
						aOnForgetpwdListener.onSuccess();
				}else{
					if(aOnForgetpwdListener != null)
						aOnForgetpwdListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnForgetpwdListener != null){
					aOnForgetpwdListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 校验验证码
	 * @param aContext 上下文
	 * @param aCountryCode 国际区号
	 * @param aMobile 手机
	 * @param aCode 验证码
	 * @param aType 验证码类型
	 * @param aOnCheckForgetPwdCodeListener 校验忘记密码的验证码
	 * @return RequestHandle
	 */
	public RequestHandle checkVerifyCode(Context aContext,String aCountryCode,String aMobile,String aCode,int aType,final OnCheckForgetPwdCodeListener aOnCheckForgetPwdCodeListener){
		// Sends country code, mobile, code and type unchanged to ApiConfig.checkVerifyCode.
		RequestParams params = ApiConfig.checkVerifyCode(aCountryCode, aMobile, aCode,aType);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnCheckForgetPwdCodeListener != null)
					aOnCheckForgetPwdCodeListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnCheckForgetPwdCodeListener != null)
					aOnCheckForgetPwdCodeListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnCheckForgetPwdCodeListener != null)
					aOnCheckForgetPwdCodeListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					// The reply's "secret_key" string is handed to onSuccess as it is. resetPwd
					// takes a secret together with the same country code and mobile.
					String secretkey = PublicFunction.getJSONString(responejson, "secret_key");
					if(aOnCheckForgetPwdCodeListener != null)
						aOnCheckForgetPwdCodeListener.onSuccess(secretkey);
				}else{
					if(aOnCheckForgetPwdCodeListener != null)
						aOnCheckForgetPwdCodeListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnCheckForgetPwdCodeListener != null){
					aOnCheckForgetPwdCodeListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 设置新密码
	 * @param aContext 上下文
	 * @param aCountryCode 国际区号
	 * @param aMobile 手机号
	 * @param aSecret 校验密钥
	 * @param aPassword 新密码
	 * @param aOnResetPwdListener 设置密码监听
	 * @return RequestHandle
	 */
	public RequestHandle resetPwd(Context aContext,String aCountryCode,String aMobile,String aSecret,String aPassword,final OnResetPwdListener aOnResetPwdListener){
		// aSecret and the new password go to ApiConfig.resetPwd; nothing is stored locally on
		// success.
		RequestParams params = ApiConfig.resetPwd(aCountryCode, aMobile, aSecret, aPassword);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnResetPwdListener != null)
					aOnResetPwdListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnResetPwdListener != null)
					aOnResetPwdListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnResetPwdListener != null)
					aOnResetPwdListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){

					if(aOnResetPwdListener != null)
						aOnResetPwdListener.onSuccess();
				}else{
					if(aOnResetPwdListener != null)
						aOnResetPwdListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnResetPwdListener != null){
					aOnResetPwdListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 获取用户的个人详细资料
	 * @param aContext 上下文
	 * @param aUserID 用户ID
	 * @param aOnUserDetailListener 获取用户信息的监听
	 * @return RequestHandle
	 */
	public RequestHandle Detail(final Context aContext,String aUserID,final OnUserDetailListener aOnUserDetailListener){
		// Fetches the profile of aUserID and builds a FriendProfile from it on a worker thread. It
		// caches the profile in FriendProfileInfoStorage and then delivers it to onSuccess through
		// a Handler. Server and HTTP failures are reported straight from the response callback.
		RequestParams params = ApiConfig.Detail(aUserID);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnUserDetailListener != null)
					aOnUserDetailListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnUserDetailListener != null)
					aOnUserDetailListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnUserDetailListener != null)
					aOnUserDetailListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);

				if(resultCode != null && resultCode.equals("10000")){
					// Created inside onSuccess, so it binds to the Looper of that callback's
					// thread. The worker's message carries the FriendProfile in obj, and what is
					// not checked.
					final Handler t = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(aOnUserDetailListener != null)
							aOnUserDetailListener.onSuccess((FriendProfile)msg.obj);
						}
					};
					// Parsing, the cache write and the message all happen off the callback thread,
					// so onFinish can reach the listener before onSuccess.
					Thread a = new Thread(){
						@Override
						public void run() {
							JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
							JSONObject userbase = PublicFunction.getJSONObject(responejson, "base");
							String iffriend = PublicFunction.getJSONString(responejson, "iffriend");
							String sharetotal = PublicFunction.getJSONString(responejson, "sharetotal");
							String sharecontent = PublicFunction.getJSONString(responejson, "sharecontent");
							JSONObject shareimg = PublicFunction.getJSONObject(responejson, "shareimg");
							String storetotal = PublicFunction.getJSONString(responejson, "storetotal");
							JSONArray storeinfo = PublicFunction.getJSONArray(responejson, "storeinfo");
							String commontotal = PublicFunction.getJSONString(responejson, "commontotal");
							JSONArray commonfriend = PublicFunction.getJSONArray(responejson, "commonfriend");
							
							
							UserInfo userInfo = ApiUtils.parseUserInfo(userbase);
							
							// commontotal is the server's count of common friends, which may
							// exceed the number of entries listed in "commonfriend".
							int intcommontotal = PublicFunction.String2int( commontotal);
							
							// A missing "storeinfo" array counts as zero entries, which leaves
							// tStoreBases null.
							int count = storeinfo != null ? storeinfo.length() : 0;
							StoreBase[] tStoreBases = null;
							if(count > 0){
								tStoreBases = new StoreBase[count];
								for(int i = 0; i < count; i++){
									// Null or unreadable entries leave their slots null; the array
									// keeps the server's positions.
									if(!storeinfo.isNull(i))
									try {
										JSONObject storejson = storeinfo.getJSONObject(i);
										tStoreBases[i] = ApiUtils.parseStoreBase(storejson);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							
							int commonfriendcount = commonfriend != null ? commonfriend.length() : 0;
							// Stays null when "commonfriend" is missing or empty, and in that case
							// no common friend text is set.
							UserBase[] tUserBases = null;
							if(commonfriendcount > 0){
								tUserBases = new UserBase[commonfriendcount];
								for(int i = 0; i < commonfriendcount; i++){
									if(!commonfriend.isNull(i))
									try {
										JSONObject userjson = commonfriend.getJSONObject(i);
										tUserBases[i] = ApiUtils.parseUserBase(userjson);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							
							FriendProfile tFriendProfile = new FriendProfile();
							tFriendProfile.setSharecontent(sharecontent);
							// The share image is parsed only when the reply contains one;
							// otherwise the profile's image is left unset.
							if(shareimg != null){
								tFriendProfile.setShareimg(ApiUtils.parsePic(shareimg));
							}
							
							
							// Joins the shown names of the parsed common friends with commas and
							// skips null slots. Two entries named "A" and "B" give "A,B".
							if(tUserBases != null && tUserBases.length > 0){
								String tipsStr = null;
								// Inside this loop t is the UserBase element and shadows the
								// Handler t. Code after the loop uses the Handler t again.
								for(UserBase t : tUserBases){
									if(tipsStr == null && t != null){
										tipsStr = t.getshowName();
									}else if(t != null){
										tipsStr = tipsStr + "," + t.getshowName() ;
									}
								}
								// An ellipsis marks that the server counted more common friends
								// than it listed: with commontotal 5 and two entries the text
								// becomes "A,B...". With commontotal 2 it stays "A,B".
								if(intcommontotal > tUserBases.length){
									tFriendProfile.setCommonfriend(tipsStr+"...");
								}else{
									tFriendProfile.setCommonfriend(tipsStr);
								}
							}
							
							tFriendProfile.setCommontotal(intcommontotal);
							tFriendProfile.setStoreinfo(tStoreBases);
							tFriendProfile.setUserInfo(userInfo);
							// Only the string "1" marks the user as a friend; anything else, or
							// null, gives false.
							tFriendProfile.setIsfriend(iffriend != null && iffriend.equals("1"));
							int intsharetotal = PublicFunction.String2int(sharetotal);
							int intstoretotal = PublicFunction.String2int(storetotal);
							// A negative parsed total is stored as 0, so with sharetotal "-1" the
							// profile holds 0.
							tFriendProfile.setSharetotal(intsharetotal < 0? 0 : intsharetotal);
							tFriendProfile.setStoretotal(intstoretotal < 0 ? 0 : intstoretotal);
							
							// The profile is cached before it is sent to the listener, so the
							// cache already holds it when onSuccess runs.
							FriendProfileInfoStorage.getInstance(aContext).setFriendProfileInfo(tFriendProfile);
							Message s = t.obtainMessage();
							s.obj = tFriendProfile;
							t.sendMessage(s);
						}
					};
					a.start();
				}else{
					if(aOnUserDetailListener != null)
						aOnUserDetailListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnUserDetailListener != null){
					aOnUserDetailListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
	
	/**
	 * 获取匹配到的好友和新店
	 * @param aContext 上下文
	 * @param aType 匹配类型
	 * @param aOnMatchFriendsListener 匹配到的好友和新店
	 * @return RequestHandle
	 */
	public RequestHandle matchFriends(Context aContext,int aType,final OnMatchFriendsListener aOnMatchFriendsListener){
		// Requests matches of type aType. The reply's "friends" and "stores" arrays become
		// FriendBase and StoreBase arrays, passed to onSuccess in that order and parsed on the
		// callback thread.
		RequestParams params = ApiConfig.matchFriends(aType);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnMatchFriendsListener != null)
					aOnMatchFriendsListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnMatchFriendsListener != null)
					aOnMatchFriendsListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnMatchFriendsListener != null)
					aOnMatchFriendsListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					JSONArray stores = PublicFunction.getJSONArray(responejson, "stores");
					JSONArray friends = PublicFunction.getJSONArray(responejson, "friends");
					
					// A missing or empty "stores" array leaves tStoreBases null. Otherwise the
					// array keeps the server's positions, with null slots for null or unreadable
					// entries.
					int count = stores != null ? stores.length() : 0;
					StoreBase[] tStoreBases = null;
					if(count > 0){
						tStoreBases = new StoreBase[count];
						for(int i = 0; i < count; i++){
							if(!stores.isNull(i))
							try {
								JSONObject storejson = stores.getJSONObject(i);
								tStoreBases[i] = ApiUtils.parseStoreBase(storejson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					// The "friends" array follows the same rules: null when missing or empty,
					// positions kept, and null slots where entries fail.
					int friendscount = friends != null ? friends.length() : 0;
					FriendBase[] tUserBase = null;
					if(friendscount > 0){
						tUserBase = new FriendBase[friendscount];
						for(int i = 0; i < friendscount; i++){
							if(!friends.isNull(i))
							try {
								JSONObject userjson = friends.getJSONObject(i);
								tUserBase[i] = ApiUtils.parseFriendBase(userjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					if(aOnMatchFriendsListener != null){
						aOnMatchFriendsListener.onSuccess(tUserBase, tStoreBases);
					}
				}else{
					if(aOnMatchFriendsListener != null)
						aOnMatchFriendsListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnMatchFriendsListener != null){
					aOnMatchFriendsListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}

	
	/**
	 * Sends the signature text. On success the listener gets the reply's "signature" value rather
	 * than the argument.
	 */
	public RequestHandle setSignature(Context aContext,String aSignature,final  OnSetSignatureListener aOnSetSignatureListener){
		RequestParams params = ApiConfig.setSignature(aSignature);
		RequestHandle t = HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(aOnSetSignatureListener != null)
					aOnSetSignatureListener.onStart();
			}

			@Override
			public void onFinish() {
				if(aOnSetSignatureListener != null)
					aOnSetSignatureListener.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(aOnSetSignatureListener != null)
					aOnSetSignatureListener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				JSONObject responejsonbase = ApiUtils.getResponseJSON(headers, aResponseData); 
				String resultCode = ApiUtils.parseResultCode(responejsonbase);
				if(resultCode != null && resultCode.equals("10000")){
					JSONObject responejson = ApiUtils.parseResultData(responejsonbase);
					String signature = PublicFunction.getJSONString(responejson, "signature");

					if(aOnSetSignatureListener != null){
						aOnSetSignatureListener.onSuccess(signature);
					}
				}else{
					if(aOnSetSignatureListener != null)
						aOnSetSignatureListener.onFailure(ApiUtils.getResponseCode(resultCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if(aOnSetSignatureListener != null){
					aOnSetSignatureListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
			}
		});
		return t;
	}
}
