package com.vellania.api.listener;

/** ApiStore.editStoreName 的回调 */
public interface OnEditStoreNameListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String aName, String aNamePinyin, String aNameAuthorID);

	void onFailure(String aResponseCode);
}
