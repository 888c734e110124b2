package com.vellania.api.listener;

/** ApiUser.editProfileName 的回调 */
public interface OnEditProfileNameListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String aName, String aNamePinyin);

	void onFailure(String aResponseCode);
}
