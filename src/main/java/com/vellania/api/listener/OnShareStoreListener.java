package com.vellania.api.listener;

import com.vellania.model.ShareStoreRecordBase;

/** ApiStore.shareStore, ApiStore.dinnerStore 的回调 */
public interface OnShareStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareStoreRecordBase aShareStoreRecordBase);

	void onFailure(String aResponseCode);
}
