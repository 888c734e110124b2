package com.midatra.main.wxapi;

/**
 * 微信分享的结果(由 WXEntryActivity 经 WXEntryObserver 转来)
 */
public interface WXEntryListener {
	void onSuccess();

	void onCancel();

	void onDeny();

	void onUnknow();
}
