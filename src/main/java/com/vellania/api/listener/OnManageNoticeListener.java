package com.vellania.api.listener;

/** ApiStore.manageNotice 的回调 */
public interface OnManageNoticeListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
