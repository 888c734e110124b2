package com.vellania.api.listener;

import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;

/** ApiStore.favorite_fromrank 的回调 */
public interface OnFavFromListPhoneListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreBase[] aStoreBases, ShareBase[] aShareBases);

	void onFailure(String aResponseCode);
}
