package com.vellania.api.listener;

import com.vellania.model.Pic;

/** ApiUser.editProfileAvatarID, ApiUser.editProfileBgImgID 的回调 */
public interface OnEditProfileAvatarListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(Pic aAvatar);

	void onFailure(String aResponseCode);
}
