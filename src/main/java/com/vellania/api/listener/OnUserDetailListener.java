package com.vellania.api.listener;

import com.vellania.model.FriendProfile;

/** ApiUser.Detail 的回调 */
public interface OnUserDetailListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendProfile aFriendProfile);

	void onFailure(String aResponseCode);
}
