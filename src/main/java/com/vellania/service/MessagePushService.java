/*
 * Android service that drives MessagePushLogic from start, stop and check intent actions, reports
 * connectivity changes to it, and turns a logout callback into a return to SplashActivity.
 * Starting the logic also arms PollingUtils to resend the check action to this service at a fixed
 * interval, and check restarts the logic when it has died. onCreate registers the connectivity
 * receiver and this push listener, and onDestroy removes both and stops the polling.
 */
package com.vellania.service;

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

import com.midatra.splash.SplashActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.pushsdk.utils.PollingUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

/**
 * 推送服务，通过不同的action参数（start/stop/check）启动、停止或检查推送逻辑
 */
public class MessagePushService extends Service implements PushCallbackInfoListener
{

	private static final String TAG = "MessagePushService";

	public static final String ACTION_START_SERVICE = "start";
	public static final String ACTION_STOP_SERVICE = "stop";
	public static final String ACTION_CHECK_SERVICE = "check";

	/**
	 * Interval passed to PollingUtils for the check action; its unit is set by PollingUtils.
	 */
	private static final int mPollingFrequency = 5 * 60;

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private BroadcastReceiver mReceiver;

	/**
	 * Last state seen by the receiver, used so that only changes are forwarded to
	 * MessagePushLogic.
	 */
	private boolean isNetworkEnable = false;

	private String mNetworkName = null;

	private static final int HANDLER_LOGOUT = 999999;

	public MessagePushService()
	{
		// Built in the constructor but registered only in onCreate and unregistered in onDestroy.
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable())
					{
						String name = info.getTypeName();
						// Forwards when the network was down, has not been seen yet, or changed
						// its type name, for example from WIFI to MOBILE.
						if (isNetworkEnable == false || mNetworkName == null || mNetworkName.equals(name) == false)
						{
							MessagePushLogic.getInstance().setNetworkEnable(true, info.getType());
						}
						mNetworkName = name;
						isNetworkEnable = true;
					}
					else
					{
						// A loss is forwarded once; further broadcasts without a network change
						// nothing.
						if (isNetworkEnable == true)
						{
							MessagePushLogic.getInstance().setNetworkEnable(false, -1);
						}
						isNetworkEnable = false;
					}
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent comes from a system restart, which the default START_STICKY result of
		// super.onStartCommand allows; it restarts the logic only when startId is above 2.
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (action.equals(ACTION_START_SERVICE))
				{
					startLogic();
				}
				else if (action.equals(ACTION_STOP_SERVICE))
				{
					MessagePushLogic.getInstance().stopLogic();
					BFLOG.e(TAG, "stop MessagePushLogic");
					stopSelf();
				}
				else if (action.equals(ACTION_CHECK_SERVICE))
				{
					boolean isRun = MessagePushLogic.getInstance().isServiceAlive();
					if (isRun == false)
					{
						startLogic();
					}
					else
					{
						// makeHeartBeast is false only when the socket never logged in; startLogic
						// here acts only if isServiceAlive is false.
						boolean status = MessagePushLogic.getInstance().makeHeartBeast();
						if (status == false)
						{
							startLogic();
						}
					}
				}
			}
		}
		else if (startId > 2)
		{
			startLogic();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startLogic()
	{
		// Skips both the new connection and the re-arming of polling while the current client is
		// connecting or running.
		boolean isRun = MessagePushLogic.getInstance().isServiceAlive();
		if (isRun == false)
		{
			MessagePushLogic.getInstance().startLogic();
			PollingUtils.startPollingService(this, mPollingFrequency, MessagePushService.class, ACTION_CHECK_SERVICE);
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		PublicFunction.initAppConfig(this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		BFLOG.e(TAG, "onCreate");

		// Registers for OnLogout and OnSyncContactMatch callbacks from MessagePushUtils.
		MessagePushUtils.getInstance().addlistener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MessagePushUtils.getInstance().removeObserver(this);
		unregisterReceiver(mReceiver);
		BFLOG.e(TAG, "onDestroy");
		PollingUtils.stopPollingService(this, MessagePushService.class, ACTION_CHECK_SERVICE);
	}

	/**
	 * Created with the service on the main thread, so the logout work in OnLogout moves there.
	 */
	private Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			if (msg.what == HANDLER_LOGOUT)
			{

				Intent i = new Intent(MessagePushService.this, SplashActivity.class);
				i.putExtra("flag", 1);
				// The cast matches the boxed long stored in msg.obj by OnLogout.
				i.putExtra("kicktime", (Long) msg.obj);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MessagePushService.this.startActivity(i);

				MessagePushLogic.getInstance().stopLogic();
				BFLOG.e(TAG, "stop MessagePushLogic");
				stopSelf();
			}

		}
	};

	@Override
	public void OnSyncContactMatch(FriendBase[] aUserBaseList, StoreBase[] aStoreBaseList)
	{

	}

	@Override
	public void OnLogout(long aKickTime)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_LOGOUT;
		msg.obj = aKickTime;
		mHandler.sendMessage(msg);
	}
}
