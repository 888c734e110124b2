package com.vellania.api.listener;

/** ApiContacts.doUploadContact 的回调 */
public interface OnContactsUploadListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
