package com.vellania.util;

import android.content.Context;

import com.vellania.statistics.StatisticsApiConfigs;
import com.vellania.statistics.VellaniaStatisticsSDK;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理: 把异常交给统计 SDK 保存(下次启动时上传), 再交回系统默认处理结束程序
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance = null;
	private Context mContext = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	public static CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context aContext) {
		mContext = aContext;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread aThread, Throwable aThrowable) {
		try {
			StringWriter tWriter = new StringWriter();
			aThrowable.printStackTrace(new PrintWriter(tWriter));
			VellaniaStatisticsSDK.getInstance(mContext).setCrashInfo(StatisticsApiConfigs.ERRORTYPE_CLIENT,
					(int) (StatisticsApiConfigs.getCurrentTime() / 1000), tWriter.toString());
		} catch (Throwable e) {
			BFLOG.e("CrashHandler", "save crash info failed: " + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(aThread, aThrowable);
		}
	}
}
