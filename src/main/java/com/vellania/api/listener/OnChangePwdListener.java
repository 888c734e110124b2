package com.vellania.api.listener;

/** ApiUser.changePwd 的回调 */
public interface OnChangePwdListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
