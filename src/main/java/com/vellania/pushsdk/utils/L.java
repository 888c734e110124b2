package com.vellania.pushsdk.utils;

import android.util.Log;

/**
 * 调试信息日志
 *
 */
public class L{

	//true : 打印日志, false : 不打印日志
	private static boolean log = false;
	
	//设置调试日志记录状态
	public static void setLogEnable(boolean aEnable){
		log = aEnable;
	}
	/**
	 * 
	 * @param aTag 标签
	 * @param aLogInfo 日志信息
	 */
	public static void log(String aTag, String aLogInfo){
		if(!log)return;
		if(aTag != null && aLogInfo != null && aTag.length() > 0 && aLogInfo.length() > 0){
			Log.e(aTag,aLogInfo);
		}
	}
	
	/**
	 * 
	 * @param aLogInfo 日志信息
	 */
	public static void log(String aLogInfo){
		if(!log)return;
		if(aLogInfo != null && aLogInfo.length() > 0){
			Log.e("undefine",aLogInfo);
		}
	}
}
