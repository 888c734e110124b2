package com.vellania.api.listener;

import com.vellania.model.ShareDetail;

/** ApiShare.getSpecialShareList, ApiShare.listStoreShare, ApiShare.listCityShare, ApiShare.listUserShare, ApiShare.listAllFriendsShare 的回调 */
public interface OnShareDetailListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareDetail[] aShareDetails);

	void onFailure(String aResponseCode);
}
