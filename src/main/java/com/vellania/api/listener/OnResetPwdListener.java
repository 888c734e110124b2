package com.vellania.api.listener;

/** ApiUser.resetPwd 的回调 */
public interface OnResetPwdListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
