/*
 * Runs the app's HTTP requests along three paths. Asynchronous loopj get and post wrap their
 * handlers with keep so the handlers stay reachable until their finish is handled. Blocking gets
 * go through a new loopj SyncHttpClient, and a blocking POST runs over one shared Apache
 * HttpClient with a retry loop driven by mRetryHandler. Both fetch methods reset the shared
 * ERROR_CODE, so getErrorCode must be read after the call it belongs to and before another starts.
 */
package com.vellania.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellania.util.BFLOG;
import com.vellania.util.ZlibUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static String TAG="HttpUtils";
	/**
	 * Set to -1 only by a failure in GetDataFromUrl and reset to 0 at the start of both fetch
	 * methods. It is shared by all threads.
	 */
	private static int ERROR_CODE=0;
	
	private final static int TRY_MAX_TIMES=5;
    private final static int TRY_SLEEP_TIME=200;
	
	/**
	 * Built with at most 5 attempts and a 200 ms pause. After each failed attempt,
	 * GetDataFromUrlByPostData asks it whether to try again.
	 */
	static RetryHandler mRetryHandler = new RetryHandler(TRY_MAX_TIMES,TRY_SLEEP_TIME);
	
	 static SyncBasicHttpContext httpContext = new SyncBasicHttpContext(
	                new BasicHttpContext());
	 
	 /**
	  * Builds the full URL with params as the query string and blocks on a new SyncHttpClient. The
	  * handler is passed unwrapped because its callbacks run on this thread before the call
	  * returns, and the method lock serializes every getSync call.
	  */
	 public static synchronized RequestHandle getSync(String url,RequestParams params, AsyncHttpResponseHandler responseHandler)
	 {
		 String requesturl=url;
		 if(params!=null)
		 {
			 requesturl=SyncHttpClient.getUrlWithQueryString(true, url, params);
		 }
		 BFLOG.e(TAG+".getSync()", requesturl);
		 SyncHttpClient tSyncHttpClient=new SyncHttpClient();
		 return tSyncHttpClient.get(requesturl, responseHandler);
	 }
	
	 // loopj 1.4.4 reaches a handler from its looper only through a WeakReference, so an anonymous handler
	 // could be collected after its request ended and before its answer was handled: the request holds it
	 // through this proxy, and from its finish on it is kept here until the looper has handled its messages
	 private static final Set<AsyncHttpResponseHandler> mKeptHandlers = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	 /**
	  * Returns a proxy bound to the calling thread's looper. The proxy forwards each call to
	  * aHandler and rethrows the handler's own exception rather than the reflective wrapper. Once
	  * sendFinishMessage returns, the handler is added to mKeptHandlers and its removal is posted
	  * to the same looper. That looper runs messages in posting order, so the removal runs only
	  * after the finish message queued before it, and the strong reference in the set lasts until
	  * then.
	  */
	 private static ResponseHandlerInterface keep(final AsyncHttpResponseHandler aHandler)
	 {
		 final Looper tLooper = Looper.myLooper();
		 if(tLooper == null)
		 {
			 return aHandler; // without a looper loopj calls it on the request thread
		 }
		 return (ResponseHandlerInterface) Proxy.newProxyInstance(HttpUtils.class.getClassLoader(),
				 new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
			 public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) throws Throwable {
				 Object tRet;
				 try {
					 tRet = aMethod.invoke(aHandler, aArgs);
				 } catch (InvocationTargetException e) {
					 throw e.getCause();
				 }
				 if(aMethod.getName().equals("sendFinishMessage"))
				 {
					 mKeptHandlers.add(aHandler);
					 new Handler(tLooper).post(new Runnable() {
						 public void run() {
							 mKeptHandlers.remove(aHandler);
						 }
					 });
				 }
				 return tRet;
			 }
		 });
	 }

	 /**
	  * Created on the first get and then shared by every get, with at most 3 connections at a
	  * time. The method lock guards its creation.
	  */
	 private static AsyncHttpClient mAsyncHttpClient=null;
	 /**
	  * The URL with query string is only logged. The client receives url and params separately and
	  * builds the query itself.
	  */
	 public static synchronized RequestHandle get(Context aContext,String url,RequestParams params, AsyncHttpResponseHandler responseHandler)
	 {
		 String requesturl=url;
		 if(params!=null)
		 {
			 requesturl=AsyncHttpClient.getUrlWithQueryString(true, url, params);
		 }
		 BFLOG.e(TAG+".get()", requesturl);
		 if(mAsyncHttpClient==null)
		 {
			 mAsyncHttpClient=new AsyncHttpClient();
			 mAsyncHttpClient.setMaxConnections(3);
		 }
		 return mAsyncHttpClient.get(aContext,url,params,keep(responseHandler));
	 }
	    
	 /**
	  * Each call uses a new client held in a local variable, not the shared one used by get. It
	  * posts aPostData as the raw body with contentType as given, and params only change the
	  * requested URL.
	  */
	 public static synchronized RequestHandle post(Context aContext,String url,RequestParams params,byte[] aPostData,String contentType, AsyncHttpResponseHandler responseHandler)
	 {
		 String requesturl=url;
		 if(params!=null)
		 {
			 requesturl=AsyncHttpClient.getUrlWithQueryString(true, url, params);
		 }
		 BFLOG.e(TAG+".post()", requesturl);
		 AsyncHttpClient mAsyncHttpClient = null;
		 ByteArrayEntity entity =new ByteArrayEntity(aPostData);
		 if(mAsyncHttpClient==null)
		 {
			 mAsyncHttpClient=new AsyncHttpClient();
		 }
		 return mAsyncHttpClient.post(aContext, requesturl, entity, contentType, keep(responseHandler));
	 }
	 
	    static HttpClient httpClient = null;
	    /**
	     * Builds the client once under the class lock. It allows 10 s to connect and to read, 1 s
	     * to wait for a pooled connection and at most 8 connections in total and per host.
	     * Redirects and the stale-connection check are off, and it speaks HTTP/1.1 with UTF-8.
	     */
	    public static synchronized HttpClient getHttpClient() {
	        if (httpClient == null) {
	        	int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	        	int DEFAULT_MAX_CONNECTIONS = 8;
	        	int DEFAULT_HOST_CONNECTIONS = 8;
	        	int DEFAULT_SOCKET_BUFFER_SIZE = 20480;
	            final HttpParams httpParams = new BasicHttpParams();

	            ConnManagerParams.setTimeout(httpParams, 1000);
	            HttpConnectionParams.setConnectionTimeout(httpParams,DEFAULT_SOCKET_TIMEOUT);
	            HttpConnectionParams.setSoTimeout(httpParams,DEFAULT_SOCKET_TIMEOUT);
	            ConnManagerParams.setMaxConnectionsPerRoute(httpParams,new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
	            ConnManagerParams.setMaxTotalConnections(httpParams,DEFAULT_MAX_CONNECTIONS);
	            HttpProtocolParams.setUseExpectContinue(httpParams, true);
                
                HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
	            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	            HttpProtocolParams.setContentCharset(httpParams,"UTF-8");
                HttpClientParams.setRedirecting(httpParams, false);
                HttpConnectionParams.setTcpNoDelay(httpParams, true);
	            HttpConnectionParams.setSocketBufferSize(httpParams,DEFAULT_SOCKET_BUFFER_SIZE);

	            // 和HttpClient相关
	            final SchemeRegistry schemeRegistry = new SchemeRegistry();
	            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

	            // A thread-safe connection manager is needed because this single client is shared
	            // by every thread calling GetDataFromUrlByPostData.
	            final ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

	            httpClient = new DefaultHttpClient(manager, httpParams);
	        }

	        return httpClient;
	    }
	    
	    /**
	     * Posts aData and returns the response body, decompressed when the entity type is
	     * application/octet-stream. Each failed attempt increments executionCount and asks
	     * mRetryHandler whether to go on, and when the loop ends without a 200 the last exception
	     * is thrown. For example, if mRetryHandler allows it, two 500 responses then a 200 return
	     * the body, while a refused retry after a 500 throws "HTTP status code: 500". A null url
	     * returns null without a request.
	     */
	    public static byte[] GetDataFromUrlByPostData(String httpurl,byte[] aData,String aContentType)
	    		throws Exception
	    {
	    	ERROR_CODE=0;
	    	if(null == httpurl)
	    		return null;

	    	if(null != httpurl)
	    	{
	    		BFLOG.e("GetDataFromUrlByPostData", httpurl);
	    	}

	    	byte[] retstr = null;

	    	boolean needtry = true;
	    	IOException cause = null;
	    	Exception myException = null; //for throw
	    	int executionCount = 0;

	    	// non-200 responses are requested again
	    	while(needtry)
	    	{
	    		try
	    		{
	                HttpClient httpclient = getHttpClient();
	    			HttpPost mCurrentHttpPost = new HttpPost(httpurl);
	    			ByteArrayEntity postentity = new ByteArrayEntity(aData);
	    			mCurrentHttpPost.setEntity(postentity);


	    			if(null != aContentType)
	    				mCurrentHttpPost.setHeader("Content-Type",aContentType);

					HttpResponse response = httpclient.execute(mCurrentHttpPost);

					// Stays -1 when execute returns null, which sends that case down the retry
					// branch.
					int statuscode = -1;
					if(null != response)
					{
						statuscode = response.getStatusLine().getStatusCode();
					}
					if(statuscode == HttpStatus.SC_OK)
					{
						retstr = EntityUtils.toByteArray(response.getEntity());
						if (HttpTools.iSResponseNeedDecompress(response)) {
							retstr = ZlibUtils.decompress(retstr);
						}
						// Cleared so a failure from an earlier attempt is not thrown after this
						// success.
						myException = null;
						break;
					}
					else
					{
						if(null != response && null != response.getEntity())
						{
							// Reading out the body returns the connection to the pool before the
							// next attempt.
							response.getEntity().consumeContent();
						}
						cause = new IOException("HTTP status code: " + statuscode);
						myException = cause;
						executionCount ++;
						needtry = mRetryHandler.retryRequest(cause, executionCount, httpContext);
					}
	    		}
	    		catch(UnknownHostException e){
	    			cause = new IOException("UnknownHostException exception: " + e.getMessage());
	    			myException = cause;
	    			needtry = false;
		    		// An unknown host on the first attempt ends the loop at once. Only after an
		    		// earlier failure does it count as another attempt.
		    		if(executionCount > 0)
		    		{
			    		executionCount ++;
			    		needtry = mRetryHandler.retryRequest(cause, executionCount, httpContext);
		    		}
	    		}
	    		catch(NullPointerException e){
	    			myException = new IOException("NPE in HttpClient: " + e.getMessage());
	    			executionCount ++;
	    			needtry = mRetryHandler.retryRequest(cause, executionCount, httpContext);
	    		}
	    		catch(IOException e){
	    			myException = e;
		    		executionCount ++;
		    		needtry = mRetryHandler.retryRequest(e, executionCount, httpContext);
	    		}
	    	}

	    	if(myException != null)
	    	{
	    		throw myException;
	    	}
	    	return retstr;
	    }
	 
	    /**
	     * Result slot written by the callbacks of GetDataFromUrl; the method lock keeps two calls
	     * from sharing it.
	     */
	    private static byte[] retstr=null;
	    /**
	     * SyncHttpClient runs the callbacks on this thread before get returns, so retstr already
	     * holds the body when it is returned. After a failure it stays null, and ERROR_CODE is set
	     * to -1.
	     */
	    public static synchronized byte[] GetDataFromUrl(String httpurl) throws Exception{
	    	retstr = null;
	    	ERROR_CODE=0;
	    	BFLOG.e("GetDataFromUrl", httpurl);
			SyncHttpClient syncHttpClient=new SyncHttpClient();
			syncHttpClient.get(httpurl, new AsyncHttpResponseHandler() {
				@Override
				public void onRetry() {
					super.onRetry();
					BFLOG.e("SyncHttpClient", "onRetry");
				}
				@Override
				public void onStart() {
					super.onStart();
					BFLOG.e("SyncHttpClient", "onStart");
				}
				@Override
				public void onFinish() {
					super.onFinish();
					BFLOG.e("SyncHttpClient", "onFinish");
				}
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					BFLOG.e("SyncHttpClient", "bytesWritten:"+bytesWritten);
					BFLOG.e("SyncHttpClient", "totalSize:"+totalSize);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					if (HttpTools.iSResponseNeedDecompress(headers)) {
						retstr = ZlibUtils.decompress(binaryData);
					}else{
						retstr=binaryData;
					}
					BFLOG.e("SyncHttpClient", "onSuccess");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					ERROR_CODE=-1;
					BFLOG.e("SyncHttpClient", "onFailure");
				}
			});
			return retstr;
	    }

	    /**
	     * Reports the outcome of the most recent fetch: 0 unless GetDataFromUrl failed.
	     */
	    public static int getErrorCode()
	    {
	    	return ERROR_CODE;
	    }

}
