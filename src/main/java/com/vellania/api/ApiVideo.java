/*
 * Uploads a video file to a file server over a socket, running each upload on a shared pool of up
 * to three threads and reporting progress and outcome to a caller's listener. uploadVideo builds a
 * Handler that turns messages into listener calls. It then queues a task that connects, hashes the
 * file, configures the socket and runs the upload, with up to three attempts. Socket callbacks
 * post messages back to that Handler. Sockets in use are kept in a locked list, so networkError
 * can shut the pool down and cancel them all.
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
import com.vellania.util.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiVideo {
	// 单例,全局唯一访问点
	private static ApiVideo mInstance = null;

	/**
	 * Lazily creates the shared instance on first call; later calls return the same object.
	 */
	public static ApiVideo getInstance() {
		if (mInstance == null) {
			mInstance = new ApiVideo();
		}
		return mInstance;
	}

	/**
	 * Caps concurrent uploads; further tasks wait in the pool's queue until a thread frees up.
	 */
	private final int THREAD_POOL_MAX_SIZE = 3;
	/**
	 * Message codes passed from worker threads to the Handler built in uploadVideo; each maps to
	 * one listener callback.
	 */
	private final int HANDLE_SENDIMAGE_ERROR = 0x000;
	private final int HANDLE_SENDIMAGE_FINISH = 0x001;
	private final int HANDLE_SENDIMAGE_DOING = 0x002;
	private final int HANDLE_SENDIMAGE_ERROR_SERVER_REFUSED = 0x003;
	private final int HANDLE_SENDIMAGE_START = 0x004;
	private final int HANDLE_SENDIMAGE_CANCLE = 0x005;

	public ApiVideo() {
	}

	/**
	 * Created by the first upload and set back to null by networkError, so the next uploadVideo
	 * builds a fresh pool.
	 */
	ExecutorService mFixedThreadPool = null;
	/**
	 * Sockets of uploads in progress, guarded by their own monitor because pool threads add and
	 * remove entries while callers read or clear the list.
	 */
	private final ArrayList<UploadFileSocket> mUploadFileSocketTaskList = new ArrayList<UploadFileSocket>();

	/**
	 * Interrupts the pool threads, then cancels every socket still listed; does nothing when no
	 * pool is running.
	 */
	public void networkError() {
		if ((mFixedThreadPool == null) || mFixedThreadPool.isShutdown()) {
			return;
		} else {
			mFixedThreadPool.shutdownNow();
			ArrayList<UploadFileSocket> tasks;
			synchronized (mUploadFileSocketTaskList) {
				// Copies and clears under the lock, then cancels outside it, so cancel runs
				// without holding the list's lock.
				tasks = new ArrayList<UploadFileSocket>(mUploadFileSocketTaskList);
				mUploadFileSocketTaskList.clear();
			}
			for (UploadFileSocket t : tasks) {
				t.cancel();
			}
			mFixedThreadPool = null;
		}
	}

	public int getTaskCount() {
		synchronized (mUploadFileSocketTaskList) {
			return mUploadFileSocketTaskList.size();
		}
	}

	public void uploadVideo(final Context aContext, final String aVideoPath,
			final UploadFileSocket.UploadFileSocketListener aOnVideoUpload) {
		// Bound to the calling thread's Looper, so listener callbacks run on that thread rather
		// than on a pool thread.
		final Handler msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HANDLE_SENDIMAGE_FINISH) {
					if (aOnVideoUpload != null) {
						// FINISH carries the server's video id in obj; progress carries the
						// percent, truncated to an int, in arg1.
						String videoid = (String) msg.obj;
						aOnVideoUpload.OnFinish(aVideoPath, videoid);
					}
				} else if (msg.what == HANDLE_SENDIMAGE_DOING) {
					if (aOnVideoUpload != null) {
						aOnVideoUpload.OnUploadPercentage(aVideoPath, msg.arg1);
					}
				} else if (msg.what == HANDLE_SENDIMAGE_ERROR) {
					if (aOnVideoUpload != null) {
						aOnVideoUpload.OnError(
								(UploadFileSocket.UPLOADFILECODE) msg.obj, aVideoPath);
					}
				} else if (msg.what == HANDLE_SENDIMAGE_ERROR_SERVER_REFUSED) {
					// Sent when the attempts ran out with no finish, error or cancel callback and
					// no successful upload; reported as ERROR_SYSTEM.
					if (aOnVideoUpload != null) {
						aOnVideoUpload.OnError(UploadFileSocket.UPLOADFILECODE.ERROR_SYSTEM,
								aVideoPath);
					}
				} else if (msg.what == HANDLE_SENDIMAGE_START) {
					if (aOnVideoUpload != null) {
						aOnVideoUpload.OnStart((String) msg.obj);
					}
				} else if (msg.what == HANDLE_SENDIMAGE_CANCLE) {
					if (aOnVideoUpload != null) {
						aOnVideoUpload.OnCancel((String) msg.obj);
					}
				} else {
					super.handleMessage(msg);
				}
			}
		};
		if ((mFixedThreadPool == null) || mFixedThreadPool.isShutdown()) {
			mFixedThreadPool = Executors
					.newFixedThreadPool(THREAD_POOL_MAX_SIZE);
		}
		mFixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Registered before connecting so networkError can cancel it at any point.
				final UploadFileSocket tUploadFileSocket = new UploadFileSocket();
				synchronized (mUploadFileSocketTaskList) {
					mUploadFileSocketTaskList.add(tUploadFileSocket);
				}
				// trytimes 999 is a sentinel that ends the loop and suppresses the refused report.
				// For example, if every connect fails, trytimes goes 1, 2, 3, the loop exits at 3
				// and the refused message is sent.
				while (tUploadFileSocket.trytimes < 3) {
					tUploadFileSocket.trytimes++;
					// Server address is re-read on every attempt.
					ServerConfig tServerConfig = ApiConfig.getFileServerConfig(aContext);
					if (tUploadFileSocket.Connect(tServerConfig.getIp(), tServerConfig.getPort())) {
						String fileHash = MD5Utils.getInstance()
								.getFileHash(aVideoPath)
								.toUpperCase(Locale.getDefault());
						File file = new File(aVideoPath);
						int filesize = (int) file.length();
						// A missing or empty file gives length 0, so this attempt uploads nothing
						// but still counts toward the three.
						if (filesize > 0) {

							// Network code: "3" for mobile, "1" for Wi-Fi, "0" otherwise.
							String networktype = "0";// unknown
							int netType = HttpTools.getAPNType();
							if (netType == HttpTools.APNTYPE_MOBILE) {
								networktype = "3";
							} else if (netType == HttpTools.APNTYPE_WIFI) {
								networktype = "1";
							}
							
							// User id is null when no user info is stored.
							UserInfo t = AccountInfoStorage.getInstance().getUserInfo();
							tUploadFileSocket.setUploadFileConfig(aVideoPath,
									t != null ? t.getUser_id() : null,
									"100579", "1", filesize, fileHash,
									aVideoPath,
									networktype, "video::requestup",
									"video::up");
							// On finish, error or cancel, each callback stops the socket,
							// unregisters it and sets the sentinel so the retry loop ends.
							tUploadFileSocket
									.SetOnUploadCallback(new UploadFileSocket.UploadFileSocketListener() {
										@Override
										public void OnUploadPercentage(
												String aFileName, float aPercent) {
											Message msg = new Message();
											msg.what = HANDLE_SENDIMAGE_DOING;
											msg.obj = aFileName;
											msg.arg1 = (int) aPercent;
											msgHandler.sendMessage(msg);
										}

										@Override
										public void OnFinish(String aFileName,
												String aVideoID) {
											Message msg = new Message();
											msg.what = HANDLE_SENDIMAGE_FINISH;
											msg.obj = aVideoID;
											msgHandler.sendMessage(msg);
											tUploadFileSocket.stop();
											synchronized (mUploadFileSocketTaskList) {
												mUploadFileSocketTaskList
														.remove(tUploadFileSocket);
											}
											tUploadFileSocket.trytimes = 999;
										}

										@Override
										public void OnError(
												UploadFileSocket.UPLOADFILECODE aCode,
												String aFileName) {
											Message msg = new Message();
											msg.what = HANDLE_SENDIMAGE_ERROR;
											msg.obj = aCode;
											msgHandler.sendMessage(msg);
											tUploadFileSocket.stop();
											synchronized (mUploadFileSocketTaskList) {
												mUploadFileSocketTaskList
														.remove(tUploadFileSocket);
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
												mUploadFileSocketTaskList
														.remove(tUploadFileSocket);
											}
											tUploadFileSocket.trytimes = 999;
										}
									});
							// A false result without a final callback leaves trytimes below 999,
							// so the loop retries.
							boolean ret = tUploadFileSocket.doUploadFile();
							if (ret) {
								tUploadFileSocket.trytimes = 999;
							}
						}
					}
				}
				if ((tUploadFileSocket.trytimes >= 3)
						&& (tUploadFileSocket.trytimes != 999)) {
					Message msg = new Message();
					msg.what = HANDLE_SENDIMAGE_ERROR_SERVER_REFUSED;
					msg.obj = aVideoPath;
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
