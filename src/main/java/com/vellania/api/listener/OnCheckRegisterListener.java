package com.vellania.api.listener;

/** ApiUser.checkRegister 的回调 */
public interface OnCheckRegisterListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
