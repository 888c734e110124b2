/*
 * Posts locally stored share comments that have not been sent yet to the server on a background
 * thread, one request per comment. The isRun flag is set before the stored list is read and
 * cleared either when nothing is pending or after the loop has issued every request, so a call
 * made while a pass is under way does nothing.
 */
package com.vellania.share;

import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnCommentShareListener;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.model.ShareComment;

public class SendShareCommentQueue {

	public static SendShareCommentQueue mInstance = null;
	
	public static SendShareCommentQueue getInstance() {
		if (mInstance == null) {
			mInstance = new SendShareCommentQueue();
		} 
		return mInstance;
	}
	
	private boolean isRun = false;
	public void checkQueue() {
		if (!isRun) {
			isRun = true;
			final ShareComment[] tUnsendComment = ShareCommentsInfoStorage.getInstance().getUnsendShareCommentsInfo();
			if (tUnsendComment != null && tUnsendComment.length > 0) {
				Thread thread = new Thread() {
					public void run() {
						super.run();
						for (final ShareComment comment : tUnsendComment) {
							
							int shareid = comment.getShare_id();
							int parentid;
							// A comment whose parent id equals its share id is sent as a top-level
							// comment with parent -1; for share 42, pid 42 gives -1 while pid 7 is
							// passed on as 7.
							if(comment.getPid() == comment.getShare_id()){
								parentid = -1;
							}else{
								parentid = comment.getPid();
							}
							// A comment with no receiver is sent with a null receiver id.
							String receiverId = comment.getReceiver() == null?null:comment.getReceiver().getUser_id();
							ApiShare.getInstance().commentSync(shareid, parentid, comment.getContent(), receiverId, new OnCommentShareListener() {
								
								@Override
								public void onSuccess(ShareComment aSuccessShareComment) {
									
									// The stored entry is found by the local dbid and updated with
									// the comment the server returned.
									ShareCommentsInfoStorage.getInstance().updateUnsendShareComments(comment.getDbid(), aSuccessShareComment);
									
								}
								
								// Nothing is written on failure, so the stored entry stays as it
								// was.
								@Override
								public void onFailure(String aResponseCode) {
								}
							});
						}
						
						isRun = false;
					};
				};
				thread.setName("send share comment");
				thread.start();
			} else {
				// Clearing the flag here lets a later call check the storage again.
				isRun = false;
			}

		}
		
	}
}
