package com.vellania.api.listener;

/** ApiUser.sendVerifyCode 的回调 */
public interface OnForgetpwdListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
