package com.vellania.api.listener;

import com.vellania.model.NearByUser;

/** ApiUser.getNearByUser 的回调 */
public interface OnGetNearByUserListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(NearByUser[] aNearByUsers);

	void onFailure(String aResponseCode);
}
