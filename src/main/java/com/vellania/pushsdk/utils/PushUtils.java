/*
 * Shared constants and helpers for the push connection: packet type bytes, reserved message ids,
 * server response codes, login keys, environment flag and heartbeat interval. It also wraps
 * Android lookups for the stored server address, launch intent, process importance and device id.
 * The fields are public statics read and written across the process without synchronization.
 */
package com.vellania.pushsdk.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.vellania.foodcardcase.MyApplication;

import java.util.List;

public class PushUtils {
	/**
	 * 用于表示通知包类型，该类型通知只接受/连接服务器用
	 */
	public static byte PACKAGETYPE_HEARTBEAT = 0;
	/**
	 * 用于表示登录/实时聊天信息包类型，该类型通知只接受/连接服务器用
	 */
	public static byte PACKAGETYPE_NORMAL = 1;
	/**
	 * 用于表示推送包类型，该类型通知只接受/连接服务器用
	 */
	public static byte PACKAGETYPE_PUSH = 2;
	
	/**
	 * 登录id 长整型，关闭socket时传该值
	 */
	public static final long FRIENDOUSOCKET_MSGID_LOGIN = -1;
	
	/**
	 * 由于多次在其他设备验证登录,需要重新输入密码,可以关闭socket
	 */
	public static final int FRIENDOUSOCKET_RESPONSE_FLAG_SOCKET_CLOSE_RELOGIN = 100003;
	
	/**
	 * 多次验证失败,account验证超过一定次数了,防多次多账户验证
	 */
	public static final int FRIENDOUSOCKET_RESPONSE_FLAG_SOCKET_CLOSE_AUTH_FALSE = 100001;
	
	/**
	 * 设备登录校验错误,可以关闭socket,需要重新校验该设备
	 */
	public static final int FRIENDOUSOCKET_RESPONSE_FLAG_SOCKET_CLOSE = 100002;
	
	/**
	 * 服务器返回的标志 成功
	 */
	public static final int FRIENDOUSOCKET_RESPONSE_FLAG_OK = 0;
	
	/**
	 * 失败
	 */
	public static final int FRIENDOUSOCKET_RESPONSE_FLAG_FALSE = 1;
	
	
	/**
	 * Reserved negative id, next to the login id -1 and the file-server request id -3.
	 */
	public static final long FRIENDOUSOCKET_MSGID_HEARTBEAT = -2;
	
	/**
	 * 不在该chatting中
	 */
	public static final int FRIENDOUSOCKET_RESPONSE_FLAG_NOT_IN_THIS_CHATTING = 100006;
	/**
	 * 请求指定文件服务器ip
	 */
	public static final long FRIENDOUSOCKET_MSGID_REQUESTFILESERVER = -3;
	
	/**检测时间间隔*/
	public static final int PUSH_CHECK_TIME = 8;

	/**
	 * Null until assigned; not final, so any code in the process can overwrite it.
	 */
	public static String mLoginKey = null;
	
	public static String mFpnsLoginKey = null;
	/**
	 * 0：代表线上环境，1：代表测试环境
	 */
	public static int mEnvironment = 0;
	
	/**服务器连接中断后log 标志，用于控制调整连接*/
	public static final int BACKGROUND = 0;
	public static final int FOREGROUND = 1;
	public static final int BACKGROUND_FOREGROUND = 2;
	/**
	 * 心跳间隔时间
	 */
	public static final int mHeartBeastSleepTime = 20 * 1000;

	/**
	 * Stores the IP and, under "port", the port in the private inetaddress preferences. commit()
	 * writes synchronously, and its success result is ignored.
	 */
	public static void setInetAddress(Context aContext,String aIp,int aPort){
		SharedPreferences sp = aContext.getSharedPreferences("inetaddress", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("", aIp);
		editor.putInt("port", aPort);
		editor.commit();
	}
	
	/**
	 * 返回启动界面intent
	 * @return
	 */
	public static Intent getLaunchIntent(Context aContext){
		// Null when the app declares no launcher activity.
		return  aContext.getPackageManager().getLaunchIntentForPackage(aContext.getPackageName());
	}
	
	/**
	 * Same check as Protocol.isBackground: true only for BACKGROUND or SERVICE importance, and
	 * false otherwise or when no process matches.
	 */
	public  static boolean isBackground(Context context) {
		
		ActivityManager activityManager = (ActivityManager) MyApplication.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| appProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/** 
     * 取得设备ID 
     * @return 返回设备ID 
     */   
    public static String getDeviceImei(Context aContext){ 
        // Gets the service from MyApplication.context, not aContext. getDeviceId needs the
        // phone-state permission and throws SecurityException without it.
        TelephonyManager telephonyManager = (TelephonyManager)MyApplication.context.getSystemService(Context.TELEPHONY_SERVICE);  
        return telephonyManager.getDeviceId();  
    } 
}
