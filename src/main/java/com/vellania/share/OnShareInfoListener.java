package com.vellania.share;

import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;

public interface OnShareInfoListener
{
	void OnShareInfoUpdate(ShareBase aShareBase);

	void OnShareDBChanged(ShareDetail aShareDetail);

	void OnNewShareStatus(int aNewAdmireCount, int aNewCommentCount, int aNewReplyCount,
			int aNewPrivateLevel, boolean aIsShareFollow, boolean aChecked);
}
