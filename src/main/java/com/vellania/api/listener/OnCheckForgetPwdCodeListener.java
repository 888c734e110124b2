package com.vellania.api.listener;

/** ApiUser.checkVerifyCode 的回调 */
public interface OnCheckForgetPwdCodeListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String aSecret);

	void onFailure(String aResponseCode);
}
