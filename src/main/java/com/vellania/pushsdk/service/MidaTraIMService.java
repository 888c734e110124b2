/*
 * Keeps a long-lived socket link to the IM server alive from an Android service, logs in over it,
 * passes pushed chat messages to MessageController and sends outgoing ones. Start requests arrive
 * through onStart. startService builds the SocketClient, registers a connectivity and stop
 * receiver, joins SendMessageObserver, asks PollingUtils for "check" starts, and launches a
 * heartbeat thread plus a thread that relaunches DaemonService. Login is a two-step exchange
 * driven by MyHandler: a socket-available event sends ApiCommon::init, its success reply triggers
 * ApiConfig::connect, and that reply sets isLogin. Only once isLogin is true are incoming frames
 * read as message queues or send acks, and only then does OnMessageAdd send anything. The socket,
 * handler and flags are volatile fields shared by the main thread, socket callbacks and worker
 * threads, and stop() clears them so the threads wind down.
 */
package com.vellania.pushsdk.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.vellania.api.ApiConfig;
import com.vellania.chat.ChatMessageObserver;
import com.vellania.chat.MessageController;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.model.ServerConfig;
import com.vellania.model.UserInfo;
import com.vellania.network.socket.SocketClient;
import com.vellania.network.socket.SocketEventListener;
import com.vellania.pushsdk.control.OnMessageListener;
import com.vellania.pushsdk.control.SendMessageObserver;
import com.vellania.pushsdk.utils.PollingUtils;
import com.vellania.pushsdk.utils.Protocol;
import com.vellania.pushsdk.utils.PushUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidaTraIMService extends Service implements OnMessageListener{
	/**
	 * Message codes for MyHandler; each one selects the step handleMessage runs.
	 */
	private final static int HANDLER_STARTDAEMONSERVICE = 3,
			HANDLER_START_LOGIN = 1,
			HANDLER_START_CONNECT = 5;
	public static final String SERVICERAPNSNAME = "com.vellania.pushsdk.service.MidaTraIMService";
	/**
	 * Holds the fully qualified class name of DaemonService, which isServiceRunning matches
	 * against running services.
	 */
	private static final String PACKAGE_NAME = "com.vellania.pushsdk.service.DaemonService";
	private String TAG = "MidaTraIMService";
	/**
	 * Created in onCreate and set to null by stop(); the daemon-check thread and socket callbacks
	 * test it for null before posting work.
	 */
	private volatile Handler mHandler = null;
	private volatile SocketClient mSocketClient = null;
	/**
	 * Set by the connectivity receiver and cleared by the heartbeat thread once it has
	 * reconnected.
	 */
	private volatile boolean isNetworkReset = false;
	/**
	 * Last seen ConnectivityManager network type, compared with each connectivity broadcast to
	 * detect a switch.
	 */
	private int mCurrentNetworkType = 0;
	/**
	 * Keeps the heartbeat loop running; start() sets it, while stop() or an interrupt clears it.
	 */
	private volatile boolean mIsRunListener = false;
	private Thread mHeartBeastThread = null;
	private volatile Thread mCheckDaemonThread = null;
	/**
	 * True only after the server answers the ApiConfig::connect step; cleared on socket pause and
	 * in stop(). It gates both reply parsing and OnMessageAdd.
	 */
	private volatile boolean isLogin = false;
	/** One sender thread: chat messages leave in the order they were added. */
	private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Dispatches on the intent action: "start" always tries startService, "stop" shuts everything
	 * down, and "check" starts only when no SocketClient exists.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
            String action = intent.getAction();
            if(action != null) {
            	if (action.equals("start")) {
                    startService();
                } else if (action.equals("stop")) {
                	stopPushServicebyServer();
                } else if (action.equals("check")) {
                	if (!isServiceAlive())
                		startService();
                }
            }
        } else {
        	// With a null intent, a restart happens only when startId is above 2; startId 1 or 2
        	// does nothing here.
        	if (startId > 2) {
        		startService();
        	}
        }
	}
	
	/**
	 * Counts the service as alive whenever a SocketClient object exists, connected or not.
	 */
	private boolean isServiceAlive(){
		return !(mSocketClient == null);
	}
	
	/**
	 * Does nothing while a client is connecting or running; otherwise it closes any old client and
	 * builds a new one.
	 */
	private void startService() {
		if (mSocketClient == null || (!mSocketClient.iSConnecting() && !mSocketClient.isSocketRun())) {
	        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	        if (activeNetInfo != null){
	        	mCurrentNetworkType = activeNetInfo.getType();
	        	BFLOG.e(TAG, "当前网路类型："+mCurrentNetworkType);
	        }
	        // An existing client means the receiver is already registered, so only the old socket
	        // is closed; a null client (first start or after stop()) registers the receiver again,
	        // pairing with the unregisterReceiver in stop().
	        if (mSocketClient != null) {
	        	mSocketClient.closeSocket();
	        } else {
	        	registerBoradcastReceiver();
	        	SendMessageObserver.getInstance().addObserver(this);
	        }
	        // The listener must be set before connect so the first socket-available event reaches
	        // the login path.
	        mSocketClient = new SocketClient(TAG);
	        mSocketClient.setSocketEventListener(mSocketEventListener);
			ServerConfig tServerConfig = ApiConfig.getIMServerConfig(this);
	        mSocketClient.connect(tServerConfig.getIp(), tServerConfig.getPort());
	        // Requests "check" starts for this service at an interval of 60; each one reruns
	        // startService when no client exists.
	        PollingUtils.startPollingService(this, 60 , MidaTraIMService.class, "check");	
	        // start() and checkDaemonService() each refuse to start a second thread, so repeated
	        // startService calls add no threads.
	        start();
			checkDaemonService();
	        MessageController.getInstance(MidaTraIMService.this).start();
	}
	}
	
	private void registerBoradcastReceiver(){		
	    IntentFilter myIntentFilter = new IntentFilter();  
	    myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    myIntentFilter.addAction(DaemonService.STOP_ACTION);
	    //注册广播        
	    registerReceiver(mReceiver, myIntentFilter);
	}
	
	/**
	 * Cancels the "check" polling before tearing down, then shuts the send executor; tasks already
	 * queued still run, but SendMessage finds mSocketClient null and returns false.
	 */
	@Override
	public void onDestroy() {
		BFLOG.e(TAG, "成功关闭Service！");
		PollingUtils.stopPollingService(this,MidaTraIMService.class, "check");
		stop();
		super.onDestroy();
		SendMessageObserver.getInstance().removeObserver(this);
		mSendExecutor.shutdown();
	}
	
	/**
	 * Used for the "stop" action and the daemon's stop broadcast: tears down links, then stops
	 * DaemonService and this service.
	 */
	public void stopPushServicebyServer(){
		stop();
		Intent i = new Intent(this, DaemonService.class);
		stopService(i);								
		stopSelf();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		PublicFunction.initAppConfig(this);
		// The no-argument Handler binds to the thread running onCreate, the main thread, so
		// handleMessage runs there.
		mHandler = new MyHandler(this);
	}

	/**
	 * Clears isLogin and mIsRunListener first so the reply parser and heartbeat loop stop acting,
	 * then drops the handler, socket and heartbeat thread.
	 */
	private void stop() {
		try {	
			isLogin = false;
			mIsRunListener = false;
			unregisterReceiver(mReceiver);//取消广播监听网路状态
			// With mHandler null, the daemon-check loop breaks on its next pass and socket
			// callbacks post no new login.
			mHandler = null;
			if (mSocketClient != null) {
				mSocketClient.closeSocket();
				mSocketClient = null;
			}
			if (mHeartBeastThread != null) {
				// The interrupt ends a sleeping heartbeat thread through its InterruptedException
				// branch.
				mHeartBeastThread.interrupt();
				mHeartBeastThread = null;
			}		
		} catch (Exception e) {
			BFLOG.e(TAG, "PushService - Close error : " + e.toString());
		}
		
		
		try {                                                               //停DaemonService线程
			// An interrupt during the 60-second sleep is caught inside the loop, which then sees
			// the null field and breaks.
			if (mCheckDaemonThread != null && !mCheckDaemonThread.isInterrupted()) {
				mCheckDaemonThread.interrupt();
				mCheckDaemonThread = null;
				BFLOG.e(TAG, "打开DaemonService服务的线程关闭！");
			}
		} catch (Exception e) {
			BFLOG.e(TAG," PushService - Close error" + e.toString());
		}
		
	}
	
	/**
	 * Starts at most one checker thread; every 60 seconds it posts HANDLER_STARTDAEMONSERVICE
	 * while isServiceRunning is false.
	 */
	private void checkDaemonService(){
		if (mCheckDaemonThread == null) {
			mCheckDaemonThread = new Thread(){
				@Override
				public void run() {
					super.run();	
					while(true) {
						try {
							if (!isServiceRunning()) {
								if (mHandler != null) {
									mHandler.sendEmptyMessage(HANDLER_STARTDAEMONSERVICE);
								}
							}	
							if(mHandler == null || mCheckDaemonThread == null){
								break;
							}	
							Thread.sleep(1000*60);
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			};
			mCheckDaemonThread.setName("checkDaemonService Thread");
			mCheckDaemonThread.start();
			BFLOG.e(TAG,"，线程mCheckDaemonThread为null，现在开启，打开守护服务！");
		}
	}
	
	
	/**
	 * True only when the DaemonService class runs in the process named
	 * "com.vellania.funchat:remote"; the same class in any other process counts as not running.
	 */
	private boolean isServiceRunning() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (PACKAGE_NAME.equals(info.service.getClassName())){
            	if(info.process != null
            			&& info.process.equals("com.vellania.funchat:remote")){
            		return true;
            	}
            }
        }
        return false;
	}
	
	class NotificationData {
		String msgid;
		String title;
		String text;
		String icon;
		String voice;
		String data;
		String aOrginalData;
		
		public NotificationData() {
			msgid = null;
			title = null;
			text = null;
			icon = null;
			voice = null;
			data = null;
			aOrginalData = null;
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				int networktype = 0;
				boolean isAvailable = false;
		        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		        if (activeNetInfo != null)
		        	networktype = activeNetInfo.getType();
		        if (activeNetInfo != null)
		        	isAvailable = activeNetInfo.isAvailable();

				// Only a change to an available network of a different type flags a reconnect.
				// Wi-Fi (type 1) to mobile (type 0) sets isNetworkReset, while dropping the
				// network and returning on Wi-Fi leaves the stored type at 1 and flags nothing.
				if(networktype != mCurrentNetworkType && isAvailable){
					mCurrentNetworkType = networktype;
					isNetworkReset = true;
				}
		    }else if(action.equals(DaemonService.STOP_ACTION)){
		    	stopPushServicebyServer();
		    }
		}	    
	};
	
	/**
	 * Reads the volatile field once into a local, so a concurrent stop() cannot null it between
	 * the check and the send; returns false when there is no client or send throws.
	 */
	public boolean SendMessage(long aMsgId, byte[] aSendByte) {
		boolean ret = false;
		try {
			SocketClient tSocketClient = mSocketClient;
			if(tSocketClient != null)
			ret = tSocketClient.send(aSendByte);
		}catch (Exception e) {
			BFLOG.e(TAG, "PushService - SendMessage error:" + e.toString());
		}
		
		return ret;
	}
	
	private SocketEventListener mSocketEventListener = new SocketEventListener() {
		
		@Override
		public void OnStreamComing(byte aStreamType, byte[] aStreamData) {
			try {
				BFLOG.e(TAG, "有数据传来：" + aStreamData.toString());
				parseResponseData(aStreamData);
				BFLOG.e(TAG, "下行数据长度："+aStreamData.length);
			} catch (Exception e) {
				BFLOG.e(TAG, " PushService - OnStreamComing error:" + e.toString());
			} 
		}
		
		@Override
		public void OnSocketPause() {
			// Clearing isLogin makes the next available event start login again, and makes
			// OnMessageAdd fail new messages meanwhile.
			isLogin = false;
		}
		
		@Override
		public void OnSocketAvaliable() {
			try {
				if (isLogin == false && mHandler != null) {
					mHandler.sendEmptyMessage(HANDLER_START_LOGIN);
				}
			} catch (Exception e) {
				BFLOG.e(TAG, "PushService - OnSocketAvaliable error:" + e.toString());
			}
		}
	};
	
	
	/**
	 * Frames are read in two phases: handshake replies before login, then queues and acks after
	 * it.
	 */
	private void parseResponseData(byte[] resposne) {
		boolean isLoginError = false;
		if (resposne != null) {
			
			String strresponse = Protocol.bytes2String(resposne);
			if (strresponse != null && strresponse.length() > 0) {
				BFLOG.e(TAG, "返回的数据长度："+strresponse.length() + ",返回的json数据："+strresponse);
				// Before login, a successful init reply posts the connect step and a successful
				// connect reply sets isLogin; any other flag counts as a login error.
				if (isLogin == false) {
					try {
						JSONObject jo = new JSONObject(strresponse);
						String flag = Protocol.getJSONString(jo, "flag");
						if (flag != null && flag.equals("success")) {
							JSONObject resObj = Protocol.getJSONObject(jo, "upvar");
							if (resObj != null) {
								String c = Protocol.getJSONString(resObj, "c");
								if (c != null && c.equals("ApiCommon::init")) {
									mHandler.sendEmptyMessage(HANDLER_START_CONNECT);
								}else if(c != null && c.equals("ApiConfig::connect")){
									isLogin = true;
								}
							}
						} else {
							isLoginError = true;
							BFLOG.e(TAG, "登录失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					JSONObject jo = null;
					try {
						jo = new JSONObject(strresponse);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jo != null) {
						String type = Protocol.getJSONString(jo, "type");
						// Each message in a queue frame is handed on, then the frame's hash goes
						// back as the receipt; an empty hash sends none.
						if (type != null && type.equals("queue")) {
							String hash = parseQueueData(jo);
							if (hash != null && hash.length() > 0) {
								receipt(hash);
							}
						}else {
							JSONObject resObj = Protocol.getJSONObject(jo, "data");
							if (resObj != null) {
								String msgid = Protocol.getJSONString(resObj, "msgid");
								String mid = Protocol.getJSONString(resObj, "mid");
								// A msgid in data is the server's ack for one of our messages and
								// is passed on with servertime; a mid alone acks our queue
								// receipt.
								if (msgid != null && msgid.length() > 0) {
									BFLOG.e(TAG, "消息发送成功回执");
									String serverTime = Protocol.getJSONString(jo, "servertime");
									MessageController.getInstance(MidaTraIMService.this).OnMessageSendSuccess(msgid, serverTime);
								}else if (mid != null && mid.length() > 0) {
									BFLOG.e(TAG, "队列回执成功");
								}
							}
						}
					}else {
						receipt("00000000000000000000000000000000");//数据无法解析时发送空回执
					}
				}
			} else {
				BFLOG.e(TAG, "返回的数据长度为空");
			}
		}
		// While not logged in, the thread that delivered this frame waits 5000 ms and reposts
		// login unless a non-success flag was seen. This also follows an init reply, and
		// handleMessage drops the login request if the connect reply set isLogin meanwhile.
		if (isLogin == false) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mHandler != null && isLoginError == false) {
				mHandler.sendEmptyMessage(HANDLER_START_LOGIN);
			}
		}
	}
	
	/**
	 * Returns the frame's hash for the receipt after feeding every list item to MessageController.
	 */
	private String parseQueueData(JSONObject jo){
		String hash = Protocol.getJSONString(jo, "hash");
		try {
			JSONArray array = Protocol.getJSONArray(jo, "list");
			int count = array.length();
			for(int i=0;i< count; i++){
				JSONObject item = (JSONObject)(array.opt(i));
				String res = Protocol.getJSONString(item, "msg");
				String time = Protocol.getJSONString(item, "time");
				String mid  = Protocol.getJSONString(item, "mid");
				// Items with an empty msg are skipped; one item's bad JSON or handler failure is
				// logged, the rest still run, and the hash is still returned.
				if (res != null && res.length() > 0) {
					try {
						JSONObject jObj = new JSONObject(res);
						MessageController.getInstance(MidaTraIMService.this).OnMessageReceive(jObj, time, mid);
						BFLOG.e("OnMessageReceive", jObj.toString());
					} catch (Exception e) {
						BFLOG.e("parseQueueData=>Item", e.toString());
					}
				}
			}
		} catch (Exception e) {
			BFLOG.e("parseQueueData", e.toString());
			// A failure reading the list itself returns "", so parseResponseData sends no receipt.
			hash = "";
		}
		return hash;
	}
	
	/**
	 * Sends {"c":"ApiConfig::messageCallback","mid":aMsgID} through the same packet path as other
	 * requests; a null id sends nothing.
	 */
	private void receipt(String aMsgID){
		if (aMsgID == null) {
			BFLOG.e("receipt", "aMsgID空");
			return;
		}
		JSONObject sendjson = new JSONObject();
		try {
			sendjson.put("c", "ApiConfig::messageCallback");
			sendjson.put("mid", aMsgID);
			BFLOG.e("receipt", "回执的json:" + sendjson.toString());
		} catch (JSONException e) {
			BFLOG.e("receipt", "json数据异常:" + e.toString());
		}		
		BFLOG.e("receipt", "发送json数据为：" + sendjson.toString());
		byte[] sendbyte = Protocol.PacketData(PushUtils.PACKAGETYPE_NORMAL, sendjson.toString().getBytes());
		if (SendMessage(-1, sendbyte)) {
			BFLOG.e("receipt", "回执成功");
		}
	}

	/**
	 * mIsRunListener ensures only one heartbeat thread exists until stop() or an interrupt clears
	 * the flag.
	 */
	public void start() {
		if (false == mIsRunListener) {
			mIsRunListener = true;
			mHeartBeastThread = new Thread() {
				@Override
				public void run() {
					super.run();	
					int sleepcount = 0;
					while(mIsRunListener == true) {	
						if(Protocol.isNetConnect()){
							try {
								// Before all else, a missing client is rebuilt and connected.
								if (mSocketClient == null) {
									BFLOG.e(TAG, "Socket create.");
									mSocketClient = new SocketClient(TAG);
									mSocketClient.setSocketEventListener(mSocketEventListener);
									doConnect();
									sleep(200);
								} else if(isNetworkReset == true) {
									BFLOG.e(TAG, "network is reset");
									doConnect();
									isNetworkReset = false;
								} else if(mSocketClient.isSocketRun()) {
									sleepcount ++;
									sleep(PushUtils.mHeartBeastSleepTime);
									if (sleepcount > PushUtils.PUSH_CHECK_TIME) {
										if (!mSocketClient.send(new byte[1])) {
											doConnect();
										}
										sleepcount = 0;
									} else {
										BFLOG.e(TAG, "check Socket ---->sleepcount:" + sleepcount);
									}
								} else if(!mSocketClient.iSConnecting()) {
									doConnect();
									sleep(1000*10);
								} else {
									sleep(1000*10);
								}
							} catch (Exception e) {
								// An interrupt ends the loop; any other error triggers a reconnect
								// if a client exists.
								if (e instanceof InterruptedException) {
									mIsRunListener = false;
									mHeartBeastThread = null;
									BFLOG.e(TAG, "thread InterruptedException");
								} else if (mSocketClient != null) {
									doConnect();
								}
							}	
						} else {
							try {
								// The offline branch checks the network again, so a link that came
								// back since the outer test is used at once; otherwise it waits 10
								// s.
								if(Protocol.isNetConnect()){
									if (mSocketClient == null) {
										BFLOG.e(TAG, "Socket create.");
										mSocketClient = new SocketClient(TAG);
										mSocketClient.setSocketEventListener(mSocketEventListener);
										doConnect();
									} else  if(!mSocketClient.iSConnecting()) {
										doConnect();
										sleep(1000*10);
									} else {
										sleep(1000*10);
									}
								}else{
									BFLOG.e(TAG, "current network not avaliable. sleep 10'");
									sleep(1000*10);
								}
							}catch (Exception e) {
								BFLOG.e(TAG, " - mHeartBeastThread error" + e.toString());
							}
						}
					}
				}				
			};
			mHeartBeastThread.setName(TAG + "-HeartBeast");
			mHeartBeastThread.start();
		}
	}
	
	/**
	 * Reads the server config on each call; mSocketClient must be non-null.
	 */
	private void doConnect() {
		ServerConfig tServerConfig = ApiConfig.getIMServerConfig(MidaTraIMService.this);
		mSocketClient.connect(tServerConfig.getIp(), tServerConfig.getPort());
	}

	
	 /**
	  * First handshake step (ApiCommon::init). It returns without sending when no stored user info
	  * exists, and nothing here schedules a retry.
	  */
	 private void login(){
	    	
	        	JSONObject sendjson = new JSONObject();
	    		try {
	    			sendjson.put("c", "ApiCommon::init");
	    			sendjson.put("fc_serverversion", "z1");
	    			sendjson.put("fc_appid", "YOUR_APP_ID");
	    			sendjson.put("fc_token", "YOUR_APP_TOKEN");
	    			sendjson.put("fc_usertoken", ApiConfig.getToken());
	    			sendjson.put("fc_imei", PushUtils.getDeviceImei(this));
	    			sendjson.put("fc_platform", "4");
	    			sendjson.put("fc_channel", "");
	    			UserInfo tUserInfo = AccountInfoStorage.getInstance().getUserInfo();
	    			if (tUserInfo == null) return;
	    			sendjson.put("fc_userid", tUserInfo.getUser_id());
	    			sendjson.put("fc_name", tUserInfo.getName());
	    		} catch (JSONException e) {
	    			BFLOG.e(TAG, "登陆 - Login error:" + e.toString());
	    		}		
	    		BFLOG.e(TAG, "APNS开始登录,发送数据：" + sendjson.optString("c"));
	    		byte[] sendbyte = Protocol.PacketData(PushUtils.PACKAGETYPE_NORMAL, sendjson.toString().getBytes());
	    		if (SendMessage(-1, sendbyte)) {
	    			BFLOG.e(TAG, "发送登陆json成功");
	    		}
			}
	
	/**
	 * The weak reference is used only to start DaemonService. Login and connect run on new
	 * threads, keeping socket writes off the main thread, and each one checks isLogin again when
	 * the message is handled.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		
		private WeakReference<MidaTraIMService> mOuter;
		
		public MyHandler(MidaTraIMService aService){
			mOuter = new WeakReference<MidaTraIMService>(aService);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_STARTDAEMONSERVICE) {
				MidaTraIMService outer = mOuter.get();
				if (outer != null) {
					BFLOG.e(TAG, "——————开启守护服务DaemomService——————");
					Intent i = new Intent(outer, DaemonService.class);
					outer.startService(i);								
				}
			}else if(msg.what == HANDLER_START_LOGIN){
				if (isLogin == false) {	
					Thread loginthread = new Thread(){
						@Override
						public void run() {
							login();
						}
					};
					loginthread.start();
				}
			}else if(msg.what == HANDLER_START_CONNECT){
				if (isLogin == false) {
					Thread thread = new Thread(){
						@Override
						public void run() {
							connect();
						}
					};
					thread.start();
				}
			}
		}
	}
	
/**
 * Second handshake step, posted after a successful init reply; its success reply is what sets
 * isLogin.
 */
private void connect(){
		JSONObject sendjson = new JSONObject();
		try {
			sendjson.put("c", "ApiConfig::connect");
			sendjson.put("fc_serverversion", "z1");
			sendjson.put("fc_appid", "YOUR_APP_ID");
			sendjson.put("fc_token", "YOUR_APP_TOKEN");
			sendjson.put("fc_usertoken", ApiConfig.getToken());
			sendjson.put("fc_imei", PushUtils.getDeviceImei(this));
			sendjson.put("fc_platform", "4");
			sendjson.put("fc_channel", "");
			sendjson.put("fc_userid", PublicFunction.getUserId());
			sendjson.put("fc_name", "abc");
		} catch (JSONException e) {
			BFLOG.e(TAG, "登陆 - connect error:" + e.toString());
		}		
		BFLOG.e(TAG, "APNS开始connect,发送数据：" + sendjson.optString("c"));
		byte[] sendbyte = Protocol.PacketData(PushUtils.PACKAGETYPE_NORMAL, sendjson.toString().getBytes());
		if (SendMessage(-1, sendbyte)) {
			BFLOG.e(TAG, "发送connect json成功");
		}
	}

	/**
	 * When logged in, the message is queued on the single sender thread; otherwise its msgid is
	 * reported as failed at once and nothing is sent.
	 */
	@Override
	public void OnMessageAdd(final JSONObject json) {
		if(isLogin){
			mSendExecutor.execute(new Runnable(){
				@Override
				public void run() {
					byte[] sendbyte = Protocol.PacketData(PushUtils.PACKAGETYPE_NORMAL, json.toString().getBytes());
					SendMessage(-1, sendbyte);
				}
			});
		}else{
			ChatMessageObserver.getInstance().OnMessageSendFail(PublicFunction.getJSONString(json, "msgid"));
		}
		
	}
}
