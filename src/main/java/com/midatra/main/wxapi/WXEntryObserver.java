package com.midatra.main.wxapi;

import java.util.ArrayList;

/**
 * 把 WXEntryActivity 收到的微信分享结果转给正在分享的界面
 */
public class WXEntryObserver {
	private ArrayList<WXEntryListener> mListeners = new ArrayList<WXEntryListener>();
	private static WXEntryObserver mInstance = null;

	public static WXEntryObserver getInstance() {
		if (mInstance == null) {
			mInstance = new WXEntryObserver();
		}
		return mInstance;
	}

	public void addObserver(WXEntryListener aListener) {
		if (aListener != null && !mListeners.contains(aListener)) {
			mListeners.add(aListener);
		}
	}

	public void removeObserver(WXEntryListener aListener) {
		mListeners.remove(aListener);
	}

	public void onSuccess() {
		for (WXEntryListener t : new ArrayList<WXEntryListener>(mListeners)) {
			t.onSuccess();
		}
	}

	public void onCancel() {
		for (WXEntryListener t : new ArrayList<WXEntryListener>(mListeners)) {
			t.onCancel();
		}
	}

	public void onDeny() {
		for (WXEntryListener t : new ArrayList<WXEntryListener>(mListeners)) {
			t.onDeny();
		}
	}

	public void onUnknow() {
		for (WXEntryListener t : new ArrayList<WXEntryListener>(mListeners)) {
			t.onUnknow();
		}
	}
}
