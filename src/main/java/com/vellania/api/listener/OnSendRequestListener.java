package com.vellania.api.listener;

import com.vellania.model.FriendBase;

/** ApiFriends.sendRequest 的回调 */
public interface OnSendRequestListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onNeedVerify();

	void onVerifyHaveSend();

	void onAlreadyFriend();

	void onAddSuccess(FriendBase aFriendBase);

	void onFailure(String aResponseCode);
}
