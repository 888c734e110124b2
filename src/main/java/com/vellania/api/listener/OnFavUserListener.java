package com.vellania.api.listener;

import com.vellania.model.FriendBase;

/** ApiStore.getFavoriteStoreFriendlist 的回调 */
public interface OnFavUserListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendBase[] aFriendBases);

	void onFailure(String aResponseCode);
}
