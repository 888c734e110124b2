/*
 * Keeps MidaTraIMService running by polling for it from a background thread. onCreate builds the
 * handler, starts the polling thread and registers a receiver for STOP_ACTION. Every 60 seconds
 * the thread checks the running-service list and, when the push service is missing, sends an empty
 * message that MyHandler turns into a startService call. The loop ends on interrupt or when the
 * stop broadcast or onDestroy clears the handler or thread field.
 */
package com.vellania.pushsdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

public class DaemonService extends Service{

    /**
     * Class name compared with each running service's component class name.
     */
    private static String PACKAGE_NAME = "com.vellania.pushsdk.service.MidaTraIMService";
    private Thread checkAPNSServiceThread = null;

    private Handler mHandler = null;

    public static String STOP_ACTION = "stopDaemonService";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new MyHandler(this);
        checkAPNSService();

        IntentFilter filter = new IntentFilter();
        filter.addAction(STOP_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Stops the service and interrupts the poller, which leaves its sleep through
            // InterruptedException.
            if ((action != null) && (action.equals(STOP_ACTION)) ) {
                stopSelf();
                if(checkAPNSServiceThread != null) {
                    try {
                        checkAPNSServiceThread.interrupt();
                        checkAPNSServiceThread = null;
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // With mHandler cleared the poller sends no further restarts and exits at its next check.
        mHandler = null;
        if(checkAPNSServiceThread != null) {
            try {
                checkAPNSServiceThread.interrupt();
                checkAPNSServiceThread = null;
            } catch (Exception e) {
            }
        }
    }

    private void checkAPNSService(){
        if (checkAPNSServiceThread == null){
            checkAPNSServiceThread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    while (true) {
                        try {
                            // The check runs before the first sleep, so a missing push service is
                            // restarted right after the daemon starts.
                            if ( !isServiceRunning() && mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }

                            // Either field being null means shutdown, so the loop ends instead of
                            // sleeping another minute.
                            if ((mHandler != null) && (checkAPNSServiceThread != null)){
                                sleep(60*1000);
                            }else{
                                break;
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            };
            checkAPNSServiceThread.setName("check PushService status");
            checkAPNSServiceThread.start();
        }
    }

    private boolean isServiceRunning(){
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);


        boolean isAPNSServiceRunning = false;
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList){
            if(PACKAGE_NAME.equals(serviceInfo.service.getClassName())){
                // Counts the service only when its process name equals this app's package name,
                // that is, the default process; a copy in a differently named process counts as
                // not running.
                if ((serviceInfo.process != null) && (serviceInfo.process.equals(getPackageName())) ){
                    isAPNSServiceRunning = true;
                    break;
                }
            }
        }
        return isAPNSServiceRunning;
    }

    /**
     * Static and holding the service weakly, so queued messages do not keep a destroyed service
     * reachable; once it is collected the message is dropped.
     */
    static class MyHandler extends Handler{

        private WeakReference<DaemonService> mOuter;

        public MyHandler(DaemonService aService){
            mOuter = new WeakReference<DaemonService>(aService);

        }

        @Override
        public void handleMessage(Message msg) {
            DaemonService outer = mOuter.get();
            if (outer != null) {
                // Plain intent with no action, unlike the start and stop intents PushSDK sends.
                Intent i = new Intent(outer, MidaTraIMService.class);
                outer.startService(i);
            }
        }
    }

}
