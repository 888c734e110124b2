package com.vellania.api.listener;

import com.vellania.model.NetImageBase;

/** ApiStore.getNetImages 的回调 */
public interface OnGetNetImagesListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(NetImageBase[] aNetImageBases);

	void onFailure(String aResponseCode);
}
