/*
 * Sends group-conversation requests to one API host and reports each outcome to a caller-supplied
 * listener. Every public method builds its query through ApiConfig, issues a GET through
 * HttpUtils, and returns the RequestHandle before any response arrives. The anonymous handler
 * forwards the library's start, progress and finish events, then reads the JSON envelope with
 * ApiUtils. Only the result code "10000" counts as success, in which case payload fields are
 * turned into model objects. Any other result code, and any HTTP-level failure, reaches the
 * listener's onFailure as a string code.
 */
package com.vellania.api;

import android.content.Context;

import com.vellania.api.listener.OnCreateDialogListener;
import com.vellania.api.listener.OnDelDialogListener;
import com.vellania.api.listener.OnDialogAddListener;
import com.vellania.api.listener.OnDialogAvatarListener;
import com.vellania.api.listener.OnDialogKickListener;
import com.vellania.api.listener.OnDialogRemindListener;
import com.vellania.api.listener.OnDialogShowNameListener;
import com.vellania.api.listener.OnDialogSubjectListener;
import com.vellania.api.listener.OnGetDialogListListener;
import com.vellania.api.listener.OnGetDialogListener;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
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

/**
 * Holds no per-request state; the only field is the shared instance, so all request context lives
 * in method parameters and the anonymous handlers.
 */
public class ApiIm {
	
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static  ApiIm mInstance=null;
	
	/**
	 * Lazily creates the instance on first use and returns the same one afterwards; since the
	 * class has no other fields, every caller gets identical behaviour.
	 */
	public static ApiIm getInstance()
	{
		if(mInstance==null)
		{
			mInstance=new ApiIm();
		}
		return mInstance;
	}
	
	/**
	 * Asks for the conversation list with a page size of 100 fixed inside this call; a null
	 * listener still sends the request, but every result is then discarded.
	 */
	public RequestHandle getDialogList(Context aContext,final OnGetDialogListListener aOnGetDialogListListener)
	{
		RequestParams params=ApiConfig.getDialogList(100);
		
		// The request runs asynchronously, so this method returns the handle right away and the
		// listener is called later from the handler below.
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnGetDialogListListener!=null)
				{
					aOnGetDialogListListener.onStart();
				}
            }

            // The library calls this when the request ends, after onSuccess or onFailure, so
            // listeners can rely on it for cleanup such as hiding a progress view.
            @Override
            public void onFinish() {
            	if(aOnGetDialogListListener!=null)
				{
            		aOnGetDialogListListener.onFinish();
				}
            }
            
            // Byte counts are passed through unchanged; totalSize comes from the library and is
            // not checked here.
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnGetDialogListListener!=null)
    			{
    				aOnGetDialogListListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				// Builds the envelope object from the response headers and raw body; the result
				// code and the payload are both read from this one object.
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				// The comparison is on the exact string, so a code such as "10000 " or a
				// numeric-looking variant would take the failure branch.
				if(resultCode.equals("10000"))
				{
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// The "list" array is read from the payload object, not from the outer
					// envelope.
					JSONArray list=PublicFunction.getJSONArray(responejson, "list");
					
					// Left null when "list" is missing or empty, so the listener receives null
					// instead of a zero-length array and must check for it.
					DialogBase[] tDialogBases=null;
					
					if(list!=null && list.length()>0)
					{
						// Sized to the JSON array so positions line up with the server's order;
						// for a list of [object, null, object] the result has length 3 with index
						// 1 left null.
						tDialogBases=new DialogBase[list.length()];
						for(int i=0;i<list.length();i++)
						{
							// JSON null entries are skipped without a parse attempt and keep their
							// null slot.
							if(!list.isNull(i))
							{
								try {
									// A JSONException from one entry leaves that slot null and the
									// loop moves on, so one bad item does not drop the whole list.
									tDialogBases[i]=ApiUtils.parseDialogBase(list.getJSONObject(i));
									
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
							}
						}
					}
					
					if(aOnGetDialogListListener!=null)
					{
						// Delivered even when some slots are null, because a failed item never
						// aborts the success path.
						aOnGetDialogListListener.onSuccess(tDialogBases);
					}
				}
				else 
				{
					if(aOnGetDialogListListener!=null)
						{
						// A server-side failure passes the result code string through unchanged,
						// so it can be any value other than "10000".
						aOnGetDialogListListener.onFailure(resultCode);
						}
				}

				
			}

			 // Transport or HTTP errors end up here; the body and the exception are dropped and
			 // only the status code is kept.
			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnGetDialogListListener!=null)
				{
					 // The numeric status is turned into a string and mapped through
					 // ApiUtils.getResponseCode; a 404, for example, becomes
					 // getResponseCode("404"), so listeners get a string through the same method
					 // as server result codes.
					 aOnGetDialogListListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Sends the chosen user IDs as a JSON array and, on success, returns the new conversation's
	 * details.
	 */
	public RequestHandle createDialog(Context aContext,JSONArray aUserIDs,final OnCreateDialogListener aOnCreateDialogListener)
	{
		RequestParams params=ApiConfig.createDialog(aUserIDs);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnCreateDialogListener!=null)
				{
					aOnCreateDialogListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnCreateDialogListener!=null)
				{
            		aOnCreateDialogListener.onFinish();
				}
            }
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnCreateDialogListener!=null)
    			{
    				aOnCreateDialogListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// Parses the payload object itself as the detail record, unlike getDialogInfo,
					// which first reads the nested "dialoginfo" object.
					DialogDetailBase tBase = ApiUtils.parseDialogDetailBase(responejson);
					
					if(aOnCreateDialogListener!=null)
					{
						aOnCreateDialogListener.onSuccess(tBase);
					}
				}
				else 
				{
					if(aOnCreateDialogListener!=null)
						{
						aOnCreateDialogListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnCreateDialogListener!=null)
				{
					 aOnCreateDialogListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Deletes by numeric conversation ID; success carries no data, so only the result code
	 * matters.
	 */
	public RequestHandle delDialog(Context aContext,int aDialogID,final OnDelDialogListener aOnDelDialogListener)
	{
		RequestParams params=ApiConfig.delDialog(aDialogID);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDelDialogListener!=null)
				{
					aOnDelDialogListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDelDialogListener!=null)
				{
            		aOnDelDialogListener.onFinish();
				}
            }
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDelDialogListener!=null)
    			{
    				aOnDelDialogListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{					
					// No payload is read here; reaching this branch only means the server returned
					// "10000".
					if(aOnDelDialogListener!=null)
					{
						aOnDelDialogListener.onSuccess();
					}
				}
				else 
				{
					if(aOnDelDialogListener!=null)
						{
						aOnDelDialogListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDelDialogListener!=null)
				{
					 aOnDelDialogListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Fetches one conversation's full details by its numeric ID.
	 */
	public RequestHandle getDialogInfo(Context aContext,int aDialogID,final OnGetDialogListener aOnGetDialogListener)
	{
		RequestParams params=ApiConfig.getDialogInfo(aDialogID);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnGetDialogListener!=null)
				{
					aOnGetDialogListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnGetDialogListener!=null)
				{
            		aOnGetDialogListener.onFinish();
				}
            }
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnGetDialogListener!=null)
    			{
    				aOnGetDialogListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{					
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// The details sit under the "dialoginfo" key of the payload, one level deeper
					// than in createDialog's response.
					JSONObject dialoginfo=PublicFunction.getJSONObject(responejson, "dialoginfo");
					// Whatever getJSONObject returns for a missing key is handed straight to the
					// parser; no null check is made here before parsing.
					DialogDetailBase tdetailBase=ApiUtils.parseDialogDetailBase(dialoginfo);
					if(aOnGetDialogListener!=null)
					{
						aOnGetDialogListener.onSuccess(tdetailBase);
					}
				}
				else 
				{
					if(aOnGetDialogListener!=null)
						{
						aOnGetDialogListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnGetDialogListener!=null)
				{
					 aOnGetDialogListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}

	/**
	 * Takes a session ID and one user ID as a string; on success the listener gets the
	 * conversation summary the server sends back.
	 */
	public RequestHandle kick(Context aContext,int aSessionID,String aUserID,final OnDialogKickListener aOnDialogKickListener)
	{
		RequestParams params=ApiConfig.kick(aSessionID, aUserID);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDialogKickListener!=null)
				{
					aOnDialogKickListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDialogKickListener!=null)
				{
            		aOnDialogKickListener.onFinish();
				}
            }
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDialogKickListener!=null)
    			{
    				aOnDialogKickListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{					
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// The summary is read from the "dialog" key of the payload and parsed into a
					// DialogBase.
					JSONObject dialog=PublicFunction.getJSONObject(responejson, "dialog");
					DialogBase tDialogBase =ApiUtils.parseDialogBase(dialog);
					if(aOnDialogKickListener!=null)
					{
						aOnDialogKickListener.onSuccess(tDialogBase);
					}
				}
				else 
				{
					if(aOnDialogKickListener!=null)
						{
						aOnDialogKickListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDialogKickListener!=null)
				{
					 aOnDialogKickListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}

	/**
	 * Adds several users, given as a JSON array, to a session; on success the listener gets both
	 * the updated conversation summary and the member list.
	 */
	public RequestHandle add(Context aContext,int aSessionID,JSONArray aUserIDs,final OnDialogAddListener aOnDialogAddListener)
	{
		RequestParams params=ApiConfig.add(aSessionID, aUserIDs);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDialogAddListener!=null)
				{
					aOnDialogAddListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDialogAddListener!=null)
				{
            		aOnDialogAddListener.onFinish();
				}
            }
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDialogAddListener!=null)
    			{
    				aOnDialogAddListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{	
					
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// The "dialog" and "members" keys are read from the same payload object, so
					// one response fills both values passed to the listener.
					JSONObject dialog=PublicFunction.getJSONObject(responejson, "dialog");
					JSONArray members=PublicFunction.getJSONArray(responejson, "members");
					DialogBase tDialogBase =ApiUtils.parseDialogBase(dialog);
					// Null when "members" is absent or empty, in which case the listener gets a
					// valid dialog with a null member array.
					UserBase[] users=null;
					if(members!=null && members.length()>0)
					{
						// Same slot rules as the list in getDialogList: JSON null or unparsable
						// members leave a null at their index instead of shifting later entries.
						users=new UserBase[members.length()];
						for(int i=0;i<members.length();i++)
						{
							if(!members.isNull(i))
							{
								try {
									JSONObject tjson=members.getJSONObject(i);
									users[i]=ApiUtils.parseUserBase(tjson);
									
								} catch (JSONException e) {
									
									// A member that fails to parse is logged and skipped, and the
									// success callback still fires.
									e.printStackTrace();
								}
							}
						}
					}
					
					
					if(aOnDialogAddListener!=null)
					{
						// Both values are delivered together; the conversation summary is parsed
						// whether or not any members were present.
						aOnDialogAddListener.onSuccess(tDialogBase,users);
					}
				}
				else 
				{
					if(aOnDialogAddListener!=null)
						{
						aOnDialogAddListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDialogAddListener!=null)
				{
					 aOnDialogAddListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Sends the new subject text for a session; on success the listener gets the subject string
	 * from the response.
	 */
	public RequestHandle setDialogSubject(Context aContext,int aSessionID,String aSubject,final OnDialogSubjectListener aOnDialogSubjectListener)
	{
		RequestParams params=ApiConfig.setDialogSubject(aSessionID, aSubject);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDialogSubjectListener!=null)
				{
					aOnDialogSubjectListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDialogSubjectListener!=null)
				{
            		aOnDialogSubjectListener.onFinish();
				}
            }
            
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDialogSubjectListener!=null)
    			{
    				aOnDialogSubjectListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// The listener receives the "subject" value from the response payload, not the
					// aSubject argument that was sent.
					String dialogsubject=PublicFunction.getJSONString(responejson, "subject");
					
					if(aOnDialogSubjectListener!=null)
					{
						aOnDialogSubjectListener.onSuccess(dialogsubject);
					}
				}
				else 
				{
					if(aOnDialogSubjectListener!=null)
						{
						aOnDialogSubjectListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDialogSubjectListener!=null)
				{
					 aOnDialogSubjectListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Turns push reminders for a session on or off; ApiConfig.setDialogRemind turns the boolean
	 * into request parameters.
	 */
	public RequestHandle setDialogRemind(Context aContext,int aSessionID,boolean aRemind,final OnDialogRemindListener aOnDialogRemindListener)
	{
		RequestParams params=ApiConfig.setDialogRemind(aSessionID, aRemind);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDialogRemindListener!=null)
				{
					aOnDialogRemindListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDialogRemindListener!=null)
				{
            		aOnDialogRemindListener.onFinish();
				}
            }
            
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDialogRemindListener!=null)
    			{
    				aOnDialogRemindListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// The server reports the resulting setting as a string under "ifpush" instead
					// of echoing the request flag.
					String ifpush=PublicFunction.getJSONString(responejson, "ifpush");
					
					if(aOnDialogRemindListener!=null)
					{
						// Only the exact string "1" maps to true; a missing value, "0", or
						// anything else maps to false, so an unexpected response reads as
						// reminders off.
						aOnDialogRemindListener.onSuccess(ifpush!=null && ifpush.equals("1"));
					}
				}
				else 
				{
					if(aOnDialogRemindListener!=null)
						{
						aOnDialogRemindListener.onFailure(resultCode);
						}
				}
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDialogRemindListener!=null)
				{
					 aOnDialogRemindListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Sets whether member names are shown in a session and reports the setting the server
	 * confirms.
	 */
	public RequestHandle setShowName(Context aContext,int aSessionID,boolean aIsShowName,final OnDialogShowNameListener aOnDialogShowNameListener)
	{
		RequestParams params=ApiConfig.setShowName(aSessionID, aIsShowName);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDialogShowNameListener!=null)
				{
					aOnDialogShowNameListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDialogShowNameListener!=null)
				{
            		aOnDialogShowNameListener.onFinish();
				}
            }
            
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDialogShowNameListener!=null)
    			{
    				aOnDialogShowNameListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{
					JSONObject responejson=ApiUtils.parseResultData(responejsonbase);
					
					// Read the same way as "ifpush": the confirmed value comes back as a string
					// under "ifname".
					String ifname=PublicFunction.getJSONString(responejson, "ifname");
					
					if(aOnDialogShowNameListener!=null)
					{
						// The null check is done first so a missing "ifname" yields false instead
						// of throwing; "1" gives true and every other value gives false.
						aOnDialogShowNameListener.onSuccess(ifname!=null && ifname.equals("1"));
					}
				}
				else 
				{
					if(aOnDialogShowNameListener!=null)
						{
						aOnDialogShowNameListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDialogShowNameListener!=null)
				{
					 aOnDialogShowNameListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
	
	/**
	 * Sends an avatar ID to set the session's picture; success carries no data.
	 */
	public RequestHandle setDialogHead(Context aContext,int aSessionID,String aAvatarID,final OnDialogAvatarListener aOnDialogAvatarListener)
	{
		RequestParams params=ApiConfig.setDialogHead(aSessionID, aAvatarID);
		
		RequestHandle t=HttpUtils.get(aContext, ApiConfig.getApiHost(), params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onStart() {
				if(aOnDialogAvatarListener!=null)
				{
					aOnDialogAvatarListener.onStart();
				}
            }

            @Override
            public void onFinish() {
            	if(aOnDialogAvatarListener!=null)
				{
            		aOnDialogAvatarListener.onFinish();
				}
            }
            
            @Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			if(aOnDialogAvatarListener!=null)
    			{
    				aOnDialogAvatarListener.onProgress(bytesWritten, totalSize);
    			}
    		}
            
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] aResponseData) {
				
				JSONObject responejsonbase =ApiUtils.getResponseJSON(headers, aResponseData);
				String resultCode=ApiUtils.parseResultCode(responejsonbase);				
				if(resultCode.equals("10000"))
				{	
					if(aOnDialogAvatarListener!=null)
					{
						// Success is signalled with no arguments, so the caller must keep the
						// avatar ID it sent if it needs to update the view.
						aOnDialogAvatarListener.onSuccess();
					}
				}
				else 
				{
					if(aOnDialogAvatarListener!=null)
						{
						aOnDialogAvatarListener.onFailure(resultCode);
						}
				}

				
			}

			 @Override
		       public void onFailure(int statusCode, Header[] headers,
		                             byte[] errorResponse, Throwable e) {
		            
				 if(aOnDialogAvatarListener!=null)
				{
					 aOnDialogAvatarListener.onFailure(ApiUtils.getResponseCode(String.valueOf(statusCode)));
				}
		            
		        }

		});
		return t;
	}
}
