/* Stand-in for the analytics SDK's agent: takes the app's calls and sends nothing; with LOG_ON it logs them. */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class TCAgent {
	public static boolean LOG_ON = true;

	private TCAgent() {
	}

	private static void log(String aText) {
		if (LOG_ON) {
			Log.d("TCAgent", aText);
		}
	}

	public static void init(Context aContext, String aAppId, String aChannelId) {
		log("init " + aChannelId);
	}

	public static void setReportUncaughtExceptions(boolean aReport) {
		log("setReportUncaughtExceptions " + aReport);
	}

	public static void onResume(Activity aActivity) {
		log("onResume " + aActivity.getClass().getName());
	}

	public static void onPause(Activity aActivity) {
		log("onPause " + aActivity.getClass().getName());
	}

	public static void onPageStart(Context aContext, String aPage) {
		log("onPageStart " + aPage);
	}

	public static void onPageEnd(Context aContext, String aPage) {
		log("onPageEnd " + aPage);
	}

	public static void onEvent(Context aContext, String aEventId) {
		log("onEvent " + aEventId);
	}
}
