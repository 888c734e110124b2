package com.vellania.api.listener;

import com.vellania.model.SearchStoreShare;

/** ApiSearch.searchByStore 的回调 */
public interface OnSearchByStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(SearchStoreShare[] aSearchStoreShares, int aTotal);

	void onFailure(String aResponseCode);
}
