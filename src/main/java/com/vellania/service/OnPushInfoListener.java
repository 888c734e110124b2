/*
 * Callback contract for unread-count updates, with one method per notice category, each given its
 * new unread count.
 */
package com.vellania.service;

public interface OnPushInfoListener
{
	public void OnNewFriendRequestCount(int unReadcount);

	public void OnNewVersionNoticeCount(int unReadcount);

	public void OnNewMessageNoticeCount(int unReadcount);

	public void OnNewStoreNoticeCount(int unReadcount);

	public void OnNewMayknowFriendsCount(int unReadcount);

	public void OnNewFriendStoreCount(int unReadcount);

}
