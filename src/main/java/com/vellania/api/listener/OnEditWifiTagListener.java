package com.vellania.api.listener;

import com.vellania.model.StoreWifiTag;

/** ApiStore.editWifiTag 的回调 */
public interface OnEditWifiTagListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreWifiTag aStoreWifiTag);

	void onFailure(String aResponseCode);
}
