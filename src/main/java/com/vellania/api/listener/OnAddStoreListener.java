package com.vellania.api.listener;

import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;

/** ApiStore.addNoPhoneStore, ApiStore.add 的回调 */
public interface OnAddStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags);

	void onFailure(String aResponseCode);
}
