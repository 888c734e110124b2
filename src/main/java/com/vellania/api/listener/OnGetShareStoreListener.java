package com.vellania.api.listener;

import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;

/** ApiStore.getCustomRank, ApiStore.getShareStore 的回调 */
public interface OnGetShareStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareStoreRecordBase aShareStoreRecordBase, StoreBase[] aStoreBases, String aAuthorID);

	void onFailure(String aResponseCode);
}
