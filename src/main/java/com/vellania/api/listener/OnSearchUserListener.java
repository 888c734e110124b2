package com.vellania.api.listener;

import com.vellania.model.SearchUserBase;

/** ApiFriends.searchUser 的回调 */
public interface OnSearchUserListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(SearchUserBase[] aSearchUserBases);

	void onFailure(String aResponseCode);
}
