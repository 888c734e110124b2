/*
 * Opens the place search screen for a result; onActivityResult later gets the chosen PoiItem under
 * "poi" with aRequestCode.
 */
package com.midatra.tools;

import android.app.Activity;
import android.content.Intent;

public class ToolsUtils {
	/**
	 * 
	 * @param aActivity 启动Activity，必须为调用该函数的Activity
	 * @param aRequestCode startActivityForResult检索该值。
	 */
	public static void showSearchLocation(Activity aActivity, int aRequestCode) {
		Intent i = new Intent(aActivity, SearchLocationActivity.class);
		aActivity.startActivityForResult(i, aRequestCode);
	}
}
