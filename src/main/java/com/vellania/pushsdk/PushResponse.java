/*
 * Plain holder pairing a Notification with a flag for whether to show it immediately; they default
 * to null and false.
 */
package com.vellania.pushsdk;

import android.app.Notification;

public class PushResponse {
	
	private boolean isShowNow = false;
	private Notification showNotification = null;
	
	
	public Notification getShowNotification() {
		return showNotification;
	}
	public void setShowNotification(Notification showNotification) {
		this.showNotification = showNotification;
	}
	public boolean isShowNow() {
		return isShowNow;
	}
	public void setShowNow(boolean isShowNow) {
		this.isShowNow = isShowNow;
	}
	
	
	

}
