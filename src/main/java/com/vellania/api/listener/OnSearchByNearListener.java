package com.vellania.api.listener;

import com.vellania.model.SearchStore;

/** ApiSearch.searchByNear 的回调 */
public interface OnSearchByNearListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(SearchStore[] aSearchStores, int aTotal);

	void onFailure(String aResponseCode);
}
