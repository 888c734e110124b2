package com.vellania.api.listener;

import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;

/** ApiStore.detail 的回调 */
public interface OnStoreDetailListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags, StoreWifiTag aStoreWifiTag);

	void onFailure(String aResponseCode);
}
