package com.vellania.util;

import android.util.Log;

/**
 * 日志封装: 全部日志都经由这里输出
 */
public class BFLOG {

	public static void e(String aTag, String aMsg) {
		Log.e(aTag, String.valueOf(aMsg));
	}

	public static void d(String aTag, String aMsg) {
		Log.d(aTag, String.valueOf(aMsg));
	}
}
