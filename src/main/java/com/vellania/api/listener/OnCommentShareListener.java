package com.vellania.api.listener;

import com.vellania.model.ShareComment;

/** ApiShare.commentSync, ApiShare.comment 的回调 */
public interface OnCommentShareListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareComment aShareComment);

	void onFailure(String aResponseCode);
}
