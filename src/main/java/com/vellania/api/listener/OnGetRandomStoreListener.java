package com.vellania.api.listener;

import com.vellania.model.FindStoreInfo;

/** ApiStore.getRandomStore 的回调 */
public interface OnGetRandomStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FindStoreInfo[] aFindStoreInfos);

	void onFailure(String aResponseCode);
}
