/*
 * Defines the share kinds and opens RecentDialogActivity with the share info under the "data" key
 * that activity reads.
 */
package com.vellania.chat.ui;

import android.content.Context;
import android.content.Intent;

public class RecentDialogUtils {
	public enum ChatShareType{
		URL, // 分享网页链接
		STOREINFO, // 分享餐厅
		SHAREINFO, // 分享心情

	}
	
	public static void showRecentDialog(Context aContext,ChatShareInfo aChatShareInfo){
		Intent i = new Intent(aContext, RecentDialogActivity.class);
		i.putExtra("data", aChatShareInfo);
		aContext.startActivity(i);
	}

}
