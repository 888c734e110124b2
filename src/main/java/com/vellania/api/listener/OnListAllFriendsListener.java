package com.vellania.api.listener;

import com.vellania.model.FriendBase;

/** ApiFriends.listAllFriends 的回调 */
public interface OnListAllFriendsListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendBase[] aFriendBases);

	void onFailure(String aResponseCode);
}
