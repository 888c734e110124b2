/*
 * Debug-gated logging helpers: each method forwards to android.util.Log only while
 * StatisticsApiConfigs.getDebugMode() is true, otherwise it does nothing. The one-argument
 * overloads use the fixed class tag, and the two-argument overloads use the caller's tag.
 */
package com.vellania.statistics;

import android.os.Build;
import android.util.Log;

public class L {
	private final static String TAG = "jirishouyou";
	
	public static void e(String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.e(getDeviceBrand()+ "-" + TAG, msg);
        }
	}
	public static void d(String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.d(getDeviceBrand()+ "-" + TAG, msg);
        }
	}
	public static void i(String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.i(getDeviceBrand()+ "-" + TAG, msg);
        }
	}
	public static void v(String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.v(getDeviceBrand()+ "-" + TAG, msg);
        }
	}

	public static void i(String tag, String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.i(getDeviceBrand()+ "-" + tag, msg);
        }
	}
	public static void d(String tag, String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.d(getDeviceBrand()+ "-" + tag, msg);
        }
	}
	public static void e(String tag, String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.e(getDeviceBrand()+ "-" + tag, msg);
        }
	}
	public static void v(String tag, String msg){
        if (StatisticsApiConfigs.getDebugMode()) {
            Log.v(getDeviceBrand()+ "-" + tag, msg);
        }
	}

	/**
	 * Build.BRAND is read on every log call and joined as brand + "-" + tag, so brand X with tag T
	 * logs under X-T.
	 */
	public static String getDeviceBrand(){ 
		return Build.BRAND; 
	}
}
