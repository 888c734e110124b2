/*
 * Callback contract for share changes: a share added, removed by id, or removed by author; arrays
 * of ShareZan records added or cancelled; arrays of ShareComment records added; and send progress,
 * failure and finish, each send keyed by a long local id.
 */
package com.vellania.database.share;

import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareZan;

public interface OnShareInfoListener {
	public void OnShareAdd(ShareBase aShareInfo);
	public void OnShareRemove(int aShareId);	
	public void OnShareRemoveByAuthor(String aUserId);	
	public void OnShareZanCancel(ShareZan[] aShareZan);
	public void OnShareZanAdd(ShareZan[] aShareZan);
	public void OnShareCommentAdd(ShareComment[] aShareComment);
	public void OnShareSendProgress(long aLocalId,int progress);
	public void OnShareSendFail(long aLocalid);
	public void OnShareSendFinish(long aLocalid);
}
