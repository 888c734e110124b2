package com.vellania.api.listener;

import com.vellania.model.SearchStore;

/** ApiSearch.searchByFriendStore 的回调 */
public interface OnSearchByFriendStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(SearchStore[] aSearchStores, int aTotal);

	void onFailure(String aResponseCode);
}
