package com.vellania.api.listener;

import com.vellania.model.SearchStore;

/** ApiSearch.search 的回调 */
public interface OnGlobalSearchListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(SearchStore[] aFriendStores, SearchStore[] aNearbyStores, SearchStore[] aUserStores, int aFriendStoreCount, int aNearbyStoreCount);

	void onFailure(String aResponseCode);
}
