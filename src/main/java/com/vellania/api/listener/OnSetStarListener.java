package com.vellania.api.listener;

import com.vellania.model.ShareBase;

/** ApiStore.setStar 的回调 */
public interface OnSetStarListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aFlag, int aStar, int aStarTotal, ShareBase aShareBase);

	void onFailure(String aResponseCode);
}
