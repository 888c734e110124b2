package com.vellania.api.listener;

/** ApiUser.register 的回调 */
public interface OnRegisterListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
