package com.vellania.api.listener;

import com.vellania.model.ShareStoreRecordBase;

/** ApiStore.getHotShareStorelist, ApiStore.getShareStorelist 的回调 */
public interface OnShareStoreListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareStoreRecordBase[] aShareStoreRecordBases);

	void onFailure(String aResponseCode);
}
