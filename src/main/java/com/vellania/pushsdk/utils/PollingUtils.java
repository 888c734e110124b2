package com.vellania.pushsdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 定时检查: 用 AlarmManager 每隔 aSeconds 秒向服务 aCls 发送 aAction
 */
public class PollingUtils {

	public static void startPollingService(Context aContext, int aSeconds, Class<?> aCls, String aAction) {
		AlarmManager tManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		long tInterval = aSeconds * 1000L;
		tManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + tInterval, tInterval,
				getPendingIntent(aContext, aCls, aAction));
	}

	public static void stopPollingService(Context aContext, Class<?> aCls, String aAction) {
		AlarmManager tManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		tManager.cancel(getPendingIntent(aContext, aCls, aAction));
	}

	private static PendingIntent getPendingIntent(Context aContext, Class<?> aCls, String aAction) {
		Intent tIntent = new Intent(aContext, aCls);
		tIntent.setAction(aAction);
		int tFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		return PendingIntent.getService(aContext, 0, tIntent, tFlags);
	}
}
