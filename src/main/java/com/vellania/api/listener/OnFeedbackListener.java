package com.vellania.api.listener;

/** ApiConfigure.feedback 的回调 */
public interface OnFeedbackListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
