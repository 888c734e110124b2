package com.vellania.api.listener;

/** ApiUser.logout 的回调 */
public interface OnLogoutListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
