package com.vellania.api.listener;

/** ApiUser.logininfo, ApiUser.login 的回调 */
public interface OnLoginListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
