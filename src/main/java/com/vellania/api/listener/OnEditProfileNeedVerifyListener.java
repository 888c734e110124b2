package com.vellania.api.listener;

/** ApiUser.editProfileNeedVerify 的回调 */
public interface OnEditProfileNeedVerifyListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aFriendVerify);

	void onFailure(String aResponseCode);
}
