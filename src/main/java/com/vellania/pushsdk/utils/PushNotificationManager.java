package com.vellania.pushsdk.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.vellania.foodcardcase.MyApplication;

public class PushNotificationManager {
	private static PushNotificationManager mInstance = null;
	
	private static final int MAX_NOTIFICATION_COUNT = 1;//max notification count on screen
	public static final int NOTIFICATION_ID[] = {20140724, 20140725, 20140726};
	
	private int mShowOffset = 0;//the offset where to set notification
	
	//store the information of notification
	NotificationInfo mNotificationInfo[] = null;
	
	public PushNotificationManager() {
		mNotificationInfo = new NotificationInfo[MAX_NOTIFICATION_COUNT];
	}
	
	/**
	 * get instance of this class. singleton patterns
	 */
	public static PushNotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new PushNotificationManager();
		}
		return mInstance;
	}
	
	/**
	 * set and show notification action
	 */
	public void setShowNotication(Context aContext, NotificationInfo aNotificationInfo) {
		if (mShowOffset == 0) {//only one notification slot is used
			mNotificationInfo[mShowOffset] = aNotificationInfo;
			mNotificationInfo[mShowOffset].setnotificationID(NOTIFICATION_ID[mShowOffset]);
		}
		
		//show notification 
		NotificationManager lNotificationManager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		lNotificationManager.cancel(aNotificationInfo.getnotificationID());
		lNotificationManager.notify(aNotificationInfo.getnotificationID(), aNotificationInfo.getShowNotification());
	}

}
