package com.vellania.api.listener;

import com.vellania.model.FriendBase;

/** ApiFriends.searchFriends 的回调 */
public interface OnSearchFriendsListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendBase[] aFriendBases);

	void onFailure(String aResponseCode);
}
