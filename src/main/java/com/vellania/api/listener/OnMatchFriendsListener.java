package com.vellania.api.listener;

import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;

/** ApiUser.matchFriends 的回调 */
public interface OnMatchFriendsListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendBase[] aFriendBases, StoreBase[] aStoreBases);

	void onFailure(String aResponseCode);
}
