package com.vellania.api.listener;

/** ApiUser.setIfNear 的回调 */
public interface OnSetIfNearListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(boolean aIfNear);

	void onFailure(String aResponseCode);
}
