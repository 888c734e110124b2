package com.vellania.api.listener;

import com.vellania.model.FriendBase;

/** ApiFriends.manageRequest 的回调 */
public interface OnManageRequestListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendBase aFriendBase);

	void onIsHaveAdd();

	void onRequestExpired();

	void onRequestNotExist();

	void onFailure(String aResponseCode);
}
