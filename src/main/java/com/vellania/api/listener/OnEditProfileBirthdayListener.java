package com.vellania.api.listener;

/** ApiUser.editProfileBirthday 的回调 */
public interface OnEditProfileBirthdayListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(long aBirthday);

	void onFailure(String aResponseCode);
}
