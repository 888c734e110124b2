package com.vellania.api.listener;

/** ApiUser.editProfileSex 的回调 */
public interface OnEditProfileSexListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aSex);

	void onFailure(String aResponseCode);
}
