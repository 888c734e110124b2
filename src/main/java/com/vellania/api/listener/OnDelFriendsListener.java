package com.vellania.api.listener;

/** ApiFriends.del 的回调 */
public interface OnDelFriendsListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
