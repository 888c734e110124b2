package com.vellania.api.listener;

import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;

/** ApiStore.getStoreTagList 的回调 */
public interface OnGetStoreTagListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreTags[] aStoreTags, StoreWifiTag aStoreWifiTag);

	void onFailure(String aResponseCode);
}
