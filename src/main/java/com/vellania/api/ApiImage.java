/*
 * Uploads image files to a file server over a socket, running each upload as a task on a shared
 * pool of at most three worker threads. uploadImage queues a task that connects, configures an
 * UploadFileSocket with the file's hash, size, user id and network type, then uploads, trying up
 * to three times. Socket callbacks fire on worker threads and are turned into Messages on a
 * Handler, so the caller's listener runs on the thread that called uploadImage. Sockets in
 * progress are kept in a shared list that every access locks; networkError cancels them all and
 * drops the pool, and the next uploadImage builds a fresh one.
 */
package com.vellania.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellania.database.account.AccountInfoStorage;
import com.vellania.model.ServerConfig;
import com.vellania.model.UserInfo;
import com.vellania.network.http.HttpTools;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.network.socket.UploadFileSocket.UPLOADFILECODE;
import com.vellania.network.socket.UploadFileSocket.UploadFileSocketListener;
import com.vellania.util.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiImage {
	/**
	 * Caps how many uploads run at once; further tasks wait in the pool's queue until a worker is
	 * free.
	 */
	private final int THREAD_POOL_MAX_SIZE = 3;
	
	/**
	 * Message codes passed from worker threads to the per-upload Handler; each one maps to a
	 * single listener callback.
	 */
	private final int HANDLE_SENDIMAGE_ERROR 				= 0;
	private final int HANDLE_SENDIMAGE_FINISH 				= 1;
	private final int HANDLE_SENDIMAGE_DOING 				= 2;
	private final int HANDLE_SENDIMAGE_ERROR_SERVER_REFUSED = 3;
	private final int HANDLE_SENDIMAGE_START 				= 4; 
	private final int HANDLE_SENDIMAGE_CANCLE 				= 5; 
	
	private ExecutorService 				mFixedThreadPool 			= null;
	/**
	 * Sockets whose upload is under way: added when a task starts and removed on finish, error,
	 * cancel or used-up retries.
	 */
	private ArrayList<UploadFileSocket> 	mUploadFileSocketTaskList 	= null;
	private static ApiImage 				mInstance 					= null;

	public static ApiImage getInstance() {
		if (mInstance == null) {
			mInstance = new ApiImage();
		}
		
		return mInstance;
	}

	public ApiImage() {
		mUploadFileSocketTaskList = new ArrayList<UploadFileSocket>();
	}
	
	public void networkError() {
		// Nothing to stop if no upload has started since the last shutdown.
		if (mFixedThreadPool == null || mFixedThreadPool.isShutdown()) {
			return;
		}
		
		// shutdownNow interrupts running workers and drops queued uploads that have not started,
		// so those never report to their listeners.
		mFixedThreadPool.shutdownNow();
		
		
		ArrayList<UploadFileSocket> tTasks;
		// Cancelling from a snapshot keeps the loop apart from the shared list, which a task's
		// callbacks change under the same lock.
		synchronized (mUploadFileSocketTaskList) {
			tTasks = new ArrayList<UploadFileSocket>(mUploadFileSocketTaskList);
		}
		for (UploadFileSocket task : tTasks) {
			task.cancel();
		}
				
		synchronized (mUploadFileSocketTaskList) {
			mUploadFileSocketTaskList.clear();
		}
		
		// Clearing the field lets the next uploadImage create a new pool.
		mFixedThreadPool = null;
	}
	
	public int getTaskCount() {
		synchronized (mUploadFileSocketTaskList) {
			return mUploadFileSocketTaskList.size();
		}
	}
	
	public void uploadImage(final Context aContext, final String aImagePath, final UploadFileSocketListener aOnImageUpload) {
		// new Handler() binds to the calling thread's Looper, so uploadImage must be called from a
		// thread that has one, and every listener call lands on that thread.
		final Handler msgHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		
        		if (msg.what == HANDLE_SENDIMAGE_FINISH) {
                 	if (aOnImageUpload != null) {
                 		String imageid = (String) msg.obj;
                 		aOnImageUpload.OnFinish(aImagePath, imageid);
 					}
				}else if (msg.what == HANDLE_SENDIMAGE_DOING) {
					if (aOnImageUpload != null) {
						aOnImageUpload.OnUploadPercentage(aImagePath, msg.arg1);
					}
				}else if (msg.what == HANDLE_SENDIMAGE_ERROR) {
					if (aOnImageUpload != null) {
						aOnImageUpload.OnError((UPLOADFILECODE) msg.obj, aImagePath);
					}
				}else if (msg.what == HANDLE_SENDIMAGE_ERROR_SERVER_REFUSED) {
					if (aOnImageUpload != null) {
						// Used-up retries carry no code of their own and reach the listener as
						// ERROR_SYSTEM.
						aOnImageUpload.OnError(UPLOADFILECODE.ERROR_SYSTEM, aImagePath);
					}
				}else if (msg.what == HANDLE_SENDIMAGE_START) {
					if (aOnImageUpload != null) {
						aOnImageUpload.OnStart((String) msg.obj);
					}
				}else if (msg.what == HANDLE_SENDIMAGE_CANCLE) {
					if (aOnImageUpload != null) {
						aOnImageUpload.OnCancel((String) msg.obj);
					}
				}else {
					super.handleMessage(msg);
				}
        	}
        };
        
        if (mFixedThreadPool == null || mFixedThreadPool.isShutdown()) {
    		mFixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_MAX_SIZE);
		}

        mFixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Each task owns its socket; the callbacks below capture it to stop it and take it
				// off the shared list.
				final UploadFileSocket tUploadFileSocket = new UploadFileSocket();
				synchronized (mUploadFileSocketTaskList) {
					mUploadFileSocketTaskList.add(tUploadFileSocket);
				}
				
				// trytimes is set to 999 once the upload has ended, which stops the retries
				while (tUploadFileSocket.trytimes < 3) {
					// Counting before connecting means a failed connect or an empty file still
					// uses up one of the attempts.
					tUploadFileSocket.trytimes++;
					
					// The server address is read again on every attempt, not once per upload.
					ServerConfig tServerConfig = ApiConfig.getFileServerConfig(aContext);
					boolean connectok = tUploadFileSocket.Connect(tServerConfig.getIp(), tServerConfig.getPort());
					if (!connectok) {
						continue;
					}

					String fileHash = MD5Utils.getInstance().getFileHash(aImagePath).toUpperCase(Locale.getDefault());
					File file = new File(aImagePath);
					// File.length() returns 0 for a missing file, so such a path skips the upload
					// and spends an attempt.
					int filesize = (int)file.length();
					if (filesize <= 0) {
						continue;
					}
					String userid = null;
					
					// Network type sent to the server: "3" on mobile, "1" on Wi-Fi, "0" for
					// anything else.
					String networktype = "0";
					int netType = HttpTools.getAPNType();
					if (netType == HttpTools.APNTYPE_MOBILE) {
						networktype = "3";
					} else if (netType == HttpTools.APNTYPE_WIFI) {
						networktype = "1";
					}
					
					// Without a stored user the upload goes out with a null user id.
					UserInfo userInfo = AccountInfoStorage.getInstance().getUserInfo();
					if (userInfo != null) {
						userid = userInfo.getUser_id();
					}
					
					tUploadFileSocket.setUploadFileConfig(aImagePath, userid, "100579", "1", filesize, fileHash, aImagePath, networktype, "image::requestup", "image::up");
					tUploadFileSocket.SetOnUploadCallback(new UploadFileSocketListener() {
						
						@Override
						public void OnUploadPercentage(String aFileName, float aPercent) {
							Message msg = new Message();
							msg.what = HANDLE_SENDIMAGE_DOING;
							msg.obj = aFileName;
							// The float percentage is truncated for the Message's int slot, e.g.
							// 42.7 arrives as 42.
							msg.arg1 = (int)aPercent;
							msgHandler.sendMessage(msg);
						}
						
						@Override
						public void OnFinish(String aFileName, String aImageID) {
							Message msg = new Message();
							msg.what = HANDLE_SENDIMAGE_FINISH;
							msg.obj = aImageID;
							msgHandler.sendMessage(msg);
							
							tUploadFileSocket.stop();
							synchronized (mUploadFileSocketTaskList) {
								mUploadFileSocketTaskList.remove(tUploadFileSocket);
							}
							tUploadFileSocket.trytimes = 999;
						}
						
						@Override
						public void OnError(UPLOADFILECODE aCode, String aFileName) {
							Message msg = new Message();
							msg.what = HANDLE_SENDIMAGE_ERROR;
							msg.obj = aCode;
							msgHandler.sendMessage(msg);
							tUploadFileSocket.stop();
							synchronized (mUploadFileSocketTaskList) {
								mUploadFileSocketTaskList.remove(tUploadFileSocket);
							}
							tUploadFileSocket.trytimes = 999;
						}
						
						@Override
						public void OnStart(String aFileName) {
							Message msg = new Message();
							msg.what = HANDLE_SENDIMAGE_START;
							msg.obj = aFileName;
							msgHandler.sendMessage(msg);
						}

						@Override
						public void OnCancel(String aFileName) {
							Message msg = new Message();
							msg.what = HANDLE_SENDIMAGE_CANCLE;
							msg.obj = aFileName;
							msgHandler.sendMessage(msg);
							
							tUploadFileSocket.stop();
							synchronized (mUploadFileSocketTaskList) {
								mUploadFileSocketTaskList.remove(tUploadFileSocket);
							}
							tUploadFileSocket.trytimes = 999;
						}
					});
					
					// A false return leaves trytimes below 999 unless a callback already set it,
					// so the loop tries again while attempts remain.
					boolean ret = tUploadFileSocket.doUploadFile();
					if (ret == true) {
						tUploadFileSocket.trytimes = 999;
						break;
					}
				}
				
				
				// Only a loop that ran out of attempts gets here with trytimes at 3; success or
				// any finish, error or cancel callback sets 999 and skips this. E.g. three failed
				// connects leave trytimes at 3 and the listener receives ERROR_SYSTEM.
				if (tUploadFileSocket.trytimes >= 3 && tUploadFileSocket.trytimes != 999) {
					Message msg = new Message();
					msg.what = HANDLE_SENDIMAGE_ERROR_SERVER_REFUSED;
					msg.obj = aImagePath;
					msgHandler.sendMessage(msg);
					tUploadFileSocket.stop();
					synchronized (mUploadFileSocketTaskList) {
						mUploadFileSocketTaskList.remove(tUploadFileSocket);
					}
				}
			}
		});
	}
}
