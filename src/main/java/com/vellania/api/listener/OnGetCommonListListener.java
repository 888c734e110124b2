package com.vellania.api.listener;

import com.vellania.model.CommonFriends;

/** ApiFriends.getCommonList 的回调 */
public interface OnGetCommonListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(CommonFriends[] aCommonFriends);

	void onFailure(String aResponseCode);
}
