package com.vellania.api.listener;

import com.vellania.model.RecommendStore;

/** ApiStore.getRecommendStore 的回调 */
public interface OnGetRecommendStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(RecommendStore[] aRecommendStores);

	void onFailure(String aResponseCode);
}
