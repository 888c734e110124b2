/*
 * Holds the data for one status-bar entry: an int id, 0 by default, and the Notification to show,
 * null until set. It is a plain mutable holder with no checks.
 */
package com.vellania.pushsdk.utils;

import android.app.Notification;

/**
 * 用于存放创建通知栏条目所需要的信息
 *
 */
public class NotificationInfo {
	
	private int notificationID = 0; //唯一编号
	
	private Notification notifcationinfo = null; //通知栏显示数据
	
	public NotificationInfo(){
		
	}

	public Notification getShowNotification() {
		return notifcationinfo;
	}

	public void setShowNotification(Notification notifcationinfo) {
		this.notifcationinfo = notifcationinfo;
	}

	public int getnotificationID() {
		return notificationID;
	}

	public void setnotificationID(int notificationID) {
		this.notificationID = notificationID;
	}	
}
