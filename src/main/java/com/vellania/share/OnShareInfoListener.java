/*
 * Callbacks for share changes: a single share updated, a stored share changed, and new counts plus
 * flags for new shares and a failed send.
 */
package com.vellania.share;

import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;

public interface OnShareInfoListener
{
	void OnShareInfoUpdate(ShareBase aShareBase);

	void OnShareDBChanged(ShareDetail aShareDetail);

	void OnNewShareStatus(int aNewCount, int aCommentCount, int aZanCount,
			int aSharecounts, boolean aHaveNewShare, boolean aSendShareFail);
}
