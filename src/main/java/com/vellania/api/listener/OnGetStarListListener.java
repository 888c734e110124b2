package com.vellania.api.listener;

import com.vellania.model.StarBase;

/** ApiStore.getStarlist 的回调 */
public interface OnGetStarListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aTotal, StarBase[] aStarBases);

	void onFailure(String aResponseCode);
}
