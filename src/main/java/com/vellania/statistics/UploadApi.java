/*
 * Sends statistics to a server in the background and reports the outcome to a caller-supplied
 * callback on the caller's thread. Each public call builds a Handler on the calling thread, then
 * starts a new Thread. That thread joins a header, one named content part and a footer from
 * StatisticsHttpUtils into a POST body, sends it, and parses the JSON reply. The thread then posts
 * one `what` code to the Handler: 1 when responsecode is "10000", 2 with any other code in `obj`,
 * 0 for a generic failure, and -1 when StatisticsHttpUtils.getErrorCode() returns 1. The Handler
 * turns that code into a callback method.
 */
package com.vellania.statistics;

import android.os.Handler;
import android.os.Message;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class UploadApi {
	
	String TAG = "UploadApi";
	
	/**
	 * Receives the result of an ApiError call. A finished request is routed to one of these
	 * methods, on the thread that called ApiError.
	 */
	public interface OnApiErrorCallback{
		public void OnApiErrorSuccess();
		public void OnApiErrorResponseError(String aResponseError);
		public void OnNetworkError();
	}
	static UploadApi mInstance = null;
	
	public static UploadApi getInstance(){
		if(mInstance == null) mInstance = new UploadApi();
		return mInstance;
	}
	
	/**
	 * Returns at once; the upload runs on its own thread. aType and aHappenTime only go into the
	 * request URL, and aMsg is the whole body part. The Handler is created here, so the calling
	 * thread must have a Looper, or the Handler constructor throws.
	 */
	public void ApiError(final String aType, final int aHappenTime , final String aMsg,final OnApiErrorCallback aOnApiErrorCallback){
		final Handler msgHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Maps the worker's codes to callbacks: 1 means success, 0 gives the literal "-1",
				// 2 passes on the server's responsecode from obj, and -1 means a network error. A
				// null callback drops the result.
				if(msg.what == 1){
					if(aOnApiErrorCallback != null) aOnApiErrorCallback.OnApiErrorSuccess();
				}else if(msg.what == 0){
					if(aOnApiErrorCallback != null) aOnApiErrorCallback.OnApiErrorResponseError("-1");
				}else if(msg.what == 2){
					if(aOnApiErrorCallback != null) aOnApiErrorCallback.OnApiErrorResponseError((String)msg.obj);
				}else if(msg.what == -1){
					if(aOnApiErrorCallback != null) aOnApiErrorCallback.OnNetworkError();
				}else{
					// Codes other than 1, 0, 2 and -1 are not sent by the worker below; they fall
					// through to the default Handler.
					super.handleMessage(msg);
				}
			};
		};
		
		// Each call gets a fresh thread, so concurrent calls run independently, with no ordering
		// between their callbacks.
		Thread thread = new Thread(){
			public void run() {
				super.run();
				try{
					byte[] postheader = StatisticsHttpUtils.GetPostHead();
					byte[] postfooter = StatisticsHttpUtils.GetPostEnd();
					// getBytes uses the platform default charset.
					byte[] postcontent = StatisticsHttpUtils.GetPostContent("msg", null, aMsg.toString().getBytes());
					
					// The capacity is the summed length of the three pieces, which are appended in
					// header, content, footer order.
					ByteArrayBuffer postdata = new ByteArrayBuffer(postheader.length + postfooter.length + postcontent.length);
					postdata.append(postheader, 0, postheader.length);
					postdata.append(postcontent, 0, postcontent.length);
					postdata.append(postfooter, 0, postfooter.length);
					
					String requesturl = StatisticsApiConfigs.ApiError(aType,aHappenTime);
					L.e(TAG,"request:"+requesturl);
					byte[] respose = StatisticsHttpUtils.GetDataFromUrlByPostData(requesturl, postdata.toByteArray(), StatisticsHttpUtils.GetPostContentType());
					
					// An empty or null reply is not parsed. If getErrorCode() returns 1, it is
					// reported as a network error; otherwise it is a generic failure.
					if(respose == null || respose.length <= 0){
						if(1 == StatisticsHttpUtils.getErrorCode()){
							msgHandler.sendEmptyMessage(-1);
						}else{
							msgHandler.sendEmptyMessage(0);
						}
						return;
					}
					
					String strresponse = new String(respose);
					
					// A reply that is not a JSON object throws JSONException here and ends in the
					// catch below.
					JSONObject joresponse = new JSONObject(strresponse);
					// A missing responsecode key, or a JSON null value, becomes null and so takes
					// the generic-failure path.
					String responseCode = joresponse.isNull("responsecode") ? null : joresponse.getString("responsecode");
					L.e(TAG,"response:"+strresponse);
					if(responseCode != null){
						// The match is an exact string match: a reply of {"responsecode":"10001"}
						// sends what=2 with obj "10001" rather than success.
						if(responseCode.equals("10000")){
							msgHandler.sendEmptyMessage(1);
						}else{
							Message msg = msgHandler.obtainMessage();
							msg.what = 2;
							msg.obj = responseCode;
							msgHandler.sendMessage(msg);
						}
					}else{
						msgHandler.sendEmptyMessage(0);
					}
				}catch(Exception e){
					if(1 == StatisticsHttpUtils.getErrorCode()){
						msgHandler.sendEmptyMessage(-1);
					}else{
						msgHandler.sendEmptyMessage(0);
					}
				}
			};
		};
		
		thread.start();
	}
	
	/**
	 * Receives the result of an ApiBehavior call, with the same routing as OnApiErrorCallback.
	 */
	public interface OnApiBehaviorCallback{
		public void OnApiBehaviorSuccess();
		public void OnApiBehaviorResponseError(String aResponseError);
		public void OnNetworkError();
	}
	
	/**
	 * Follows the same flow and result codes as ApiError, but the body part is named
	 * "behaviorData" and the URL takes no parameters. The full payload is logged before it is
	 * sent.
	 */
	public void ApiBehavior(final String aBehaviorData, final OnApiBehaviorCallback aOnApiBehaviorCallback){
		final Handler msgHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 1){
					if(aOnApiBehaviorCallback != null) aOnApiBehaviorCallback.OnApiBehaviorSuccess();
				}else if(msg.what == 0){
					if(aOnApiBehaviorCallback != null) aOnApiBehaviorCallback.OnApiBehaviorResponseError("-1");
				}else if(msg.what == 2){
					if(aOnApiBehaviorCallback != null) aOnApiBehaviorCallback.OnApiBehaviorResponseError((String)msg.obj);
				}else if(msg.what == -1){
					if(aOnApiBehaviorCallback != null) aOnApiBehaviorCallback.OnNetworkError();
				}else{
					super.handleMessage(msg);
				}
			};
		};
		
		Thread thread = new Thread(){
			
			public void run() {
				super.run();
				try{
					byte[] postheader = StatisticsHttpUtils.GetPostHead();
					byte[] postfooter = StatisticsHttpUtils.GetPostEnd();
					
					L.e(TAG+"-behaviorData", aBehaviorData);
					byte[] postcontent = StatisticsHttpUtils.GetPostContent("behaviorData", null, aBehaviorData.getBytes());
					
					ByteArrayBuffer postdata = new ByteArrayBuffer(postheader.length + postfooter.length + postcontent.length);
					postdata.append(postheader, 0, postheader.length);
					postdata.append(postcontent, 0, postcontent.length);
					postdata.append(postfooter, 0, postfooter.length);
					
					String requesturl = StatisticsApiConfigs.ApiBehavior();
					L.e(TAG,"request:"+requesturl);
					byte[] respose = StatisticsHttpUtils.GetDataFromUrlByPostData(requesturl, postdata.toByteArray(), StatisticsHttpUtils.GetPostContentType());
					
					if(respose == null || respose.length <= 0){
						if(1 == StatisticsHttpUtils.getErrorCode()){
							msgHandler.sendEmptyMessage(-1);
						}else{
							msgHandler.sendEmptyMessage(0);
						}
						return;
					}
					
					String strresponse = new String(respose);
					
					JSONObject joresponse = new JSONObject(strresponse);
					String responseCode = joresponse.isNull("responsecode") ? null : joresponse.getString("responsecode");
					L.e(TAG,"response:"+strresponse);
					if(responseCode != null){
						if(responseCode.equals("10000")){
							msgHandler.sendEmptyMessage(1);
						}else{
							Message msg = msgHandler.obtainMessage();
							msg.what = 2;
							msg.obj = responseCode;
							msgHandler.sendMessage(msg);
						}
					}else{
						msgHandler.sendEmptyMessage(0);
					}
				}catch(Exception e){
					if(1 == StatisticsHttpUtils.getErrorCode()){
						msgHandler.sendEmptyMessage(-1);
					}else{
						msgHandler.sendEmptyMessage(0);
					}
				}
			};
		};
		
		thread.start();
		
	}
	
	
}
