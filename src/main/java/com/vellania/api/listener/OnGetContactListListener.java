package com.vellania.api.listener;

import com.vellania.model.ContactFriend;

/** ApiFriends.getContactList 的回调 */
public interface OnGetContactListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ContactFriend[] aContactFriends);

	void onFailure(String aResponseCode);
}
