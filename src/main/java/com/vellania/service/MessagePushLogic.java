/*
 * Keeps one socket connection to the push server open, logs in over it, and hands pushed data on
 * to MessagePushUtils. startLogic opens a SocketClient; when the client reports the socket
 * available, connect sends a login packet, and the first type-1 reply with result code 10000 sets
 * mSocketHaveLogin and, through mHandler, starts the heartbeat thread. That thread sends a
 * one-byte heartbeat after every nine 20-second sleeps; a failed send, or no type-0 reply within
 * 30 seconds, posts HANDLE_HEARTBEAST_ERROR, which closes and reconnects the same client. Type-2
 * packets are dispatched once per new hash and always answered with a receipt.
 */
package com.vellania.service;

import android.os.Handler;
import android.os.Message;

import com.vellania.api.ApiConfig;
import com.vellania.api.ApiIMFile;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiUtils;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ServerConfig;
import com.vellania.network.http.HttpTools;
import com.vellania.network.socket.SocketClient;
import com.vellania.network.socket.SocketEventListener;
import com.vellania.network.socket.SocketUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushLogic
{
	/**
	 * Used as the SocketClient name and as the prefix of the heartbeat thread name.
	 */
	private String TAG = "MessagePushLogic";

	/**
	 * True while the heartbeat thread should keep looping; cleared by stopHeartBeast or when that
	 * thread is interrupted during a sleep.
	 */
	private boolean mIsRunListener = false;
	private SocketClient mSocketClient = null;
	/**
	 * Set only by the first 10000 reply; nothing in this class sets it back, so it gates both
	 * heartbeat paths for the life of the instance.
	 */
	private boolean mSocketHaveLogin = false;
	private Thread mHeartBeastThread = null;
	/**
	 * True from a heartbeat send until its type-0 reply or its timeout; while true, heartBeasts
	 * sends nothing, so at most one heartbeat is outstanding.
	 */
	private boolean mHeartBeastSended = false;

	private boolean mNetworkEnable = false;
	/**
	 * Last network type passed to setNetworkEnable; -1 stands for no network.
	 */
	private int mNetworkType = -1;

	/**
	 * Checked at the end of every heartbeat loop pass; when true, that pass calls stopLogic.
	 */
	private boolean STOP = false;

	/**
	 * Cleared by stopLogic, so the next getInstance builds a fresh object with all flags reset.
	 */
	private static MessagePushLogic mInstance = null;

	/**
	 * Values of Message.what handled by mHandler.
	 */
	private static final int HANDLE_STOPPUSHSERVICE = 1;
	private static final int HANDLE_DO_NEW_MSG_NOTIFY_SOUND = 2;
	private static final int HANDLE_START_HEARTBEAST = 3;
	private static final int HANDLE_STOP_HEARTBEAST = 4;
	private static final int HANDLE_HEARTBEAST_ERROR = 5;
	private static final int HANDLE_HEARTBEAST_TIMEOUT = 6;

	private static final int PUSH_CHECK_SLEEP_TIME = 20000; // 20S
	/**
	 * With the loop in startHeartBeast this gives a heartbeat after 9 sleeps, i.e. 9 × 20 s = 180
	 * s.
	 */
	private static final int PUSH_CHECK_TIME = 8; // 8次

	public boolean isRunListener()
	{
		return mIsRunListener;
	}

	public static MessagePushLogic getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new MessagePushLogic();
		}
		return mInstance;
	}

	/**
	 * 当前服务是否存活
	 */
	public boolean isServiceAlive()
	{
		// Alive means a client exists and is either still connecting or has a running socket; a
		// closed or never-created client counts as dead.
		boolean response = true;
		if (mSocketClient == null)
		{
			response = false;
		}
		else if (mSocketClient.iSConnecting() == false && mSocketClient.isSocketRun() == false)
		{
			response = false;
		}
		return response;
	}

	public void startLogic()
	{
		if (mSocketClient == null)
		{
			mSocketClient = new SocketClient(TAG);
			// The listener is set before connect so that OnSocketAvaliable can send the login
			// packet as soon as the socket opens.
			mSocketClient.setSocketEventListener(mSocketEventListener);
			ServerConfig tServerConfig = ApiConfig.getPushServerConfig(MyApplication.context);
			mSocketClient.connect(tServerConfig.getIp(), tServerConfig.getPort());
		}
		else
		{
			// 检查是否断开连接后执行
			boolean response = makeHeartBeast();
			// makeHeartBeast returns false only when the socket never logged in, so a client that
			// connected but got no 10000 reply is closed and replaced with a new one.
			if (response == false)
			{
				mSocketClient.closeSocket();
				mSocketClient = new SocketClient(TAG);
				mSocketClient.setSocketEventListener(mSocketEventListener);
				ServerConfig tServerConfig = ApiConfig.getPushServerConfig(MyApplication.context);
				mSocketClient.connect(tServerConfig.getIp(), tServerConfig.getPort());
			}
		}
	}

	/**
	 * Builds the login request from the user id, device id and the common request parameters, and
	 * sends it framed as a type-1 packet.
	 */
	private boolean connect() throws JSONException
	{
		JSONObject loginjson = new JSONObject();
		loginjson.put("c", "ApiPush::connect");
		loginjson.put("user_id", AccountInfoStorage.getInstance().getUserInfo().getUser_id());
		loginjson.put("imei", PublicFunction.getPhoneDeviceId(MyApplication.context));

		Map<String, String> commonParams = ApiConfig.getCommonParameter();
		loginjson.put("g_device_os", commonParams.get("g_device_os"));
		loginjson.put("g_imei", commonParams.get("g_imei"));
		loginjson.put("g_device_model", commonParams.get("g_device_model"));
		loginjson.put("g_device_os_version", commonParams.get("g_device_os_version"));
		loginjson.put("g_version_code", commonParams.get("g_version_code"));
		loginjson.put("g_channel_id", commonParams.get("g_channel_id"));
		loginjson.put("g_session_key", commonParams.get("g_session_key"));
		loginjson.put("g_userid", commonParams.get("g_userid"));
		loginjson.put("g_access_token", commonParams.get("g_access_token"));
		loginjson.put("g_service_vcode", commonParams.get("g_service_vcode"));
		loginjson.put("g_serverversion", "v4");

		// 不记录会话密钥和访问令牌
		BFLOG.e(TAG, "connect");
		// Returns only the send result; OnSocketAvaliable ignores it, and login success is known
		// only from the reply parsed in parseResponseNormalData.
		return mSocketClient.send(SocketUtils.packetData((byte) 1, loginjson.toString().getBytes(), "api.pushhost.example"));
	}

	/**
	 * Acknowledges one push message id, carrying only user id, device id, the id and the server
	 * version.
	 */
	private boolean receipt(String aMsgID) throws JSONException
	{
		JSONObject loginjson = new JSONObject();
		loginjson.put("c", "ApiPush::receipt");
		loginjson.put("user_id", AccountInfoStorage.getInstance().getUserInfo().getUser_id());
		loginjson.put("imei", PublicFunction.getPhoneDeviceId(MyApplication.context));
		loginjson.put("msg_id", aMsgID);

		// 添加服务端版本
		loginjson.put("g_serverversion", "v4");
		BFLOG.e(TAG, "RECEIPT:" + loginjson.toString());
		return mSocketClient.send(SocketUtils.packetData((byte) 1, loginjson.toString().getBytes(), "api.pushhost.example"));
	}

	/**
	 * Sends the raw single byte 3, not a packetData frame. The timeout is armed before the send,
	 * so a reply can never arrive before it exists; if a heartbeat is already pending, nothing is
	 * sent and true is returned.
	 */
	private boolean heartBeasts()
	{
		boolean result = true;
		if (!mHeartBeastSended)
		{
			mHandler.sendEmptyMessageDelayed(HANDLE_HEARTBEAST_TIMEOUT, 30 * 1000);
			mHeartBeastSended = true;
			result = mSocketClient.send(new byte[] {3 });
		}

		return result;
	}

	private void parseResponseNormalData(byte[] dataresponse)
	{
		if (dataresponse != null)
		{
			String strresponse = PublicFunction.bytes2String(dataresponse);
			BFLOG.e(TAG, "SOCKET NORMAL DATA:" + strresponse);
			try
			{
				JSONObject resposnejo = new JSONObject(strresponse);
				String resultcode = ApiUtils.parseResultCode(resposnejo);
				// A repeated 10000 reply after login is ignored, so the heartbeat thread is
				// started at most once per instance.
				if (resultcode != null && resultcode.equals("10000"))
				{
					if (mSocketHaveLogin == false)
					{
						// socketLogin成功
						mSocketHaveLogin = true;
						BFLOG.e(TAG, "socket login success");
						mHandler.sendEmptyMessage(HANDLE_START_HEARTBEAST);
					}
				}
				else if (resultcode != null && resultcode.equals("90001"))
				{
					// 未登录
					// 清除状态
					DBManagerStorage.getInstance().clearUseStatus();
					InitAppUtils.getInstance().stopApp();
					// -1 marks a logout that is not a kick, matching the kick-time rule of
					// PushCallbackInfoListener.
					MessagePushUtils.getInstance().logout(-1);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes a type-2 packet: with a hash it is a push batch, without one it is a control message
	 * checked for the kick type 10004.
	 */
	private void parseResponsePushData(byte[] dataresponse)
	{

		if (dataresponse != null)
		{
			String strresponse = PublicFunction.bytes2String(dataresponse);
			BFLOG.e(TAG, "SOCKET PUSH DATA:" + strresponse);
			JSONObject resposnejo = null;
			try
			{
				resposnejo = new JSONObject(strresponse);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (resposnejo != null)
			{
				// 一般返回
				String hash = ApiUtils.parseSocketHash(resposnejo);
				String servertime = ApiUtils.parseSocketTime(resposnejo);

				String lasthash = PublicFunction.getLastmsgid();
				if (hash != null)
				{
					// Items are dispatched only when a stored hash exists and differs from this
					// one; a repeated hash, or a null stored hash, skips dispatch but still sends
					// the receipt below.
					if (lasthash != null && !lasthash.equals(hash))
					{
						// 处理返回包
						JSONArray datalist = ApiUtils.parseSocketDataList(resposnejo);
						// Each item is parsed in its own try blocks, so one malformed item is
						// skipped without stopping the rest of the batch.
						for (int i = 0; i < datalist.length(); i++)
						{
							String type = null;
							try
							{
								type = ApiUtils.parseSocketType(datalist.getJSONObject(i));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (type != null)
							{
								JSONArray resposnedata = null;
								try
								{
									resposnedata = ApiUtils.parseSocketData(datalist.getJSONObject(i));
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
								// Stays 0 when the packet has no time; a time that is not a number
								// throws inside the same try, so parsePushMsg is skipped for that
								// item.
								long packtime = 0;
								try
								{
									if (servertime != null && servertime.length() > 0)
									{
										packtime = Long.valueOf(servertime);
									}
									MessagePushUtils.getInstance().parsePushMsg(MyApplication.context, type, resposnedata, packtime);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						// 保存lastmsgid
						PublicFunction.setLastmsgid(hash);
					}
					try
					{
						// Sent for every packet that carries a hash, whether or not its items were
						// dispatched.
						receipt(hash);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// 互踢
				else
				{
					String type = PublicFunction.getJSONString(resposnejo, "type");
					if (type.equals("10004"))
					{
						long logouttime = -1;
						try
						{
							// A missing or non-numeric time leaves -1, which then reaches logout
							// as a non-kick value.
							logouttime = Long.valueOf(PublicFunction.getJSONString(resposnejo, "time"));
						}
						catch (Exception e)
						{

						}
						BFLOG.e("===be kick===", "10004");
						DBManagerStorage.getInstance().clearUseStatus();
						InitAppUtils.getInstance().stopApp();
						// The kick time is stored in the server config before listeners are told
						// of the logout.
						ServerConfigInfoStorage.getInstance().setConfigInfo(26, String.valueOf(logouttime));
						MessagePushUtils.getInstance().logout(logouttime);
					}
				}

			}
			else
			{
				// 无法解析时回执空消息ID
				try
				{
					receipt("00000000000000000000000000000000");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private SocketEventListener mSocketEventListener = new SocketEventListener()
	{

		// Stream type 0 is the heartbeat reply, 1 a normal reply, 2 pushed data; other types are
		// only logged.
		@Override
		public void OnStreamComing(byte aStreamType, byte[] aStreamData)
		{
			if (aStreamType == 0)
			{
				BFLOG.e(TAG, "socket HEARTBEAT success");
				// Cancels the pending timeout and clears the flag so the next heartbeat may be
				// sent.
				mHandler.removeMessages(HANDLE_HEARTBEAST_TIMEOUT);
				mHeartBeastSended = false;
			}
			else if (aStreamType == 1)
			{
				parseResponseNormalData(aStreamData);
			}
			else if (aStreamType == 2)
			{
				parseResponsePushData(aStreamData);
			}
			BFLOG.e(TAG, "OnStreamComing");
		}

		@Override
		public void OnSocketPause()
		{
			BFLOG.e(TAG, "OnSocketPause");
		}

		@Override
		public void OnSocketAvaliable()
		{
			BFLOG.e(TAG, "OnSocketAvaliable");
			// 网络连通后调用
			try
			{
				// Runs on every availability event, so each reconnect made by the error handler or
				// setNetworkEnable logs in again.
				connect();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * The flag is cleared first so the loop also exits when the interrupt arrives outside a sleep
	 * and is not seen as an InterruptedException.
	 */
	private void stopHeartBeast()
	{
		mIsRunListener = false;
		try
		{
			if (null != mHeartBeastThread && !mHeartBeastThread.isInterrupted())
			{
				mHeartBeastThread.interrupt();
				mHeartBeastThread = null;
			}
		}
		catch (Exception e)
		{
			BFLOG.e("stopPushService error", e.toString());
		}

	}

	private void startHeartBeast()
	{
		// A missing or interrupted thread resets the flag so a new thread is created; while a live
		// thread exists, another call does nothing.
		if ((null == mHeartBeastThread) || (mHeartBeastThread.isInterrupted()))
		{
			mIsRunListener = false;
		}
		if (!mIsRunListener)
		{
			mIsRunListener = true;
			mHeartBeastThread = new Thread()
			{
				public void run()
				{
					super.run();
					int sleepcount = 0;
					while (true)
					{
						if (mIsRunListener == false || mHeartBeastThread == null || mHeartBeastThread.isInterrupted())
						{
							break;
						}
						if (HttpTools.isNetConnect())
						{
							try
							{
								BFLOG.e(TAG, "check Socket.");
								// Before login the loop only polls every 10 seconds; the heartbeat
								// count starts once mSocketHaveLogin is true.
								if (mSocketHaveLogin)
								{
									sleepcount++;
									sleep(PUSH_CHECK_SLEEP_TIME);
									// sleepcount is raised before each 20-second sleep, so the
									// heartbeat goes out on the ninth pass and the count restarts
									// at 0.
									if (sleepcount > PUSH_CHECK_TIME)
									{

										boolean response = heartBeasts();
										if (response)
										{
											BFLOG.e(TAG, "Socket heartBeast");
										}
										else
										{
											mHandler.sendEmptyMessage(HANDLE_HEARTBEAST_ERROR);
										}
										sleepcount = 0;
									}
								}
								else
								{
									BFLOG.e(TAG, "current socket not login. sleep 10'");
									sleep(10 * 1000);
								}
							}
							catch (Exception e)
							{
								// An interrupt during a sleep ends the loop by clearing the flag
								// and thread field; any other exception is logged and the loop
								// goes on.
								if (e instanceof InterruptedException)
								{
									mIsRunListener = false;
									mHeartBeastThread = null;
									BFLOG.e(TAG, "thread InterruptedException");
								}
								else
								{
									BFLOG.e(TAG, "current socket error. sleep 10' => " + e.toString());
								}
							}

						}
						else
						{
							// network not connect, broadcast to image module
							ApiImage.getInstance().networkError();
							ApiIMFile.getInstance().networkError();
							BFLOG.e(TAG, "current socket not avaliable. sleep 10'");
							try
							{
								// An interrupt here is only printed; the loop ends on its next
								// check only if stopHeartBeast has also cleared the flag or
								// thread.
								sleep(10 * 1000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						if (STOP)
						{
							stopLogic();
						}
					}
				}
			};
			mHeartBeastThread.setName(TAG + "-HeartBeast");
			mHeartBeastThread.start();
		}
	}

	/**
	 * True means a heartbeat attempt was started on a new thread, not that it was sent; a failed
	 * send is reported later through HANDLE_HEARTBEAST_ERROR.
	 */
	public boolean makeHeartBeast()
	{
		boolean result = false;
		if (mSocketHaveLogin)
		{
			Thread heartBeastThread = new Thread()
			{
				public void run()
				{
					super.run();
					try
					{
						boolean response = heartBeasts();
						if (response)
						{
							BFLOG.e(TAG, "Socket heartBeast");
						}
						else
						{
							mHandler.sendEmptyMessage(HANDLE_HEARTBEAST_ERROR);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			heartBeastThread.start();
			result = true;
		}
		return result;
	}

	/**
	 * Message handling runs on the thread whose Looper was current when this instance was built,
	 * so reconnects and heartbeat start and stop happen there rather than on the socket or
	 * heartbeat threads.
	 */
	private Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			if (msg.what == HANDLE_STOPPUSHSERVICE)
			{
				if (null != mInstance)
				{
					// Acts on the current singleton, which may differ from this object after an
					// earlier stopLogic.
					mInstance.stopLogic();
				}
			}
			else if (msg.what == HANDLE_START_HEARTBEAST)
			{
				// 启动定时器
				startHeartBeast();
			}
			else if (msg.what == HANDLE_STOP_HEARTBEAST)
			{
				BFLOG.e(TAG, "stopHeartBeast");
				// 停止定时器
				stopHeartBeast();
			}
			else if (msg.what == HANDLE_HEARTBEAST_ERROR)
			{
				BFLOG.e(TAG, "HeartBeast error reconnect server");
				ServerConfig tServerConfig = null;
				// Reuses the same client; after it reconnects, OnSocketAvaliable sends the login
				// again.
				if (mSocketClient != null)
				{
					mSocketClient.closeSocket();
					tServerConfig = ApiConfig.getPushServerConfig(MyApplication.context);
					mSocketClient.connect(tServerConfig.getIp(), tServerConfig.getPort());
				}
			}
			else if (msg.what == HANDLE_HEARTBEAST_TIMEOUT)
			{
				// Acts only if the heartbeat is still pending; a type-0 reply normally removes
				// this message first.
				if (mHeartBeastSended == true)
				{
					mHeartBeastSended = false;
					mHandler.sendEmptyMessage(HANDLE_HEARTBEAST_ERROR);
				}
			}

		}
	};

	/**
	 * The heartbeat stop is posted and runs later on the handler thread, while the socket is
	 * closed at once; clearing mInstance makes the next getInstance return a new object.
	 */
	public void stopLogic()
	{
		BFLOG.e(TAG, "stopLogic");
		mHandler.sendEmptyMessage(HANDLE_STOP_HEARTBEAST);
		if (mSocketClient != null)
		{
			mSocketClient.closeSocket();
			mSocketClient = null;
		}
		mInstance = null;
	}

	/**
	 * Reconnects only when the network is enabled and its type differs from the last one, and only
	 * if the client is not already connecting. For example (false, -1) then (true, 1) reconnects;
	 * (true, 1) then (false, -1) only logs an error.
	 */
	public void setNetworkEnable(boolean isEnable, int aNetworkType)
	{

		if (mNetworkEnable != isEnable || mNetworkType != aNetworkType)
		{
			mNetworkEnable = isEnable;
			if (mNetworkEnable && mNetworkType != aNetworkType)
			{
				BFLOG.e(TAG, "Network ok reconnect server");

				if (mSocketClient != null)
				{
					if (!mSocketClient.iSConnecting())
					{
						ServerConfig tServerConfig = ApiConfig.getPushServerConfig(MyApplication.context);
						mSocketClient.connect(tServerConfig.getIp(), tServerConfig.getPort());
					}
				}
			}
			else
			{
				BFLOG.e(TAG, "Network Error");
			}

			mNetworkType = aNetworkType;
		}
	}

}
