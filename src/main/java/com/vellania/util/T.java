package com.vellania.util;

import android.content.Context;
import android.widget.Toast;

import com.vellania.foodcardcase.MyApplication;

/**
 * Toast 提示: 同一时间只显示一个, 新的提示替换旧的
 */
public class T {

	private static Toast mToast = null;

	public static void show(CharSequence aText, int aDuration) {
		show(MyApplication.context, aText, aDuration);
	}

	public static void showShort(int aResId) {
		showShort(MyApplication.context, aResId);
	}

	public static void showShort(CharSequence aText) {
		showShort(MyApplication.context, aText);
	}

	public static void showShort(Context aContext, int aResId) {
		showShort(aContext, aContext.getString(aResId));
	}

	public static void showShort(Context aContext, CharSequence aText) {
		show(aContext, aText, Toast.LENGTH_SHORT);
	}

	public static void showLong(int aResId) {
		showLong(MyApplication.context, aResId);
	}

	public static void showLong(CharSequence aText) {
		showLong(MyApplication.context, aText);
	}

	public static void showLong(Context aContext, int aResId) {
		showLong(aContext, aContext.getString(aResId));
	}

	public static void showLong(Context aContext, CharSequence aText) {
		show(aContext, aText, Toast.LENGTH_LONG);
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	private static void show(Context aContext, CharSequence aText, int aDuration) {
		// 页面已关闭时 getActivity() 为 null, 改用应用的 Context
		Context tContext = aContext != null ? aContext.getApplicationContext() : MyApplication.context;
		cancelToast();
		mToast = Toast.makeText(tContext, aText, aDuration);
		mToast.show();
	}
}
