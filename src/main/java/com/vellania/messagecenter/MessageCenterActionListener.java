package com.vellania.messagecenter;

import com.vellania.database.messagecenter.MessageCenterInfo;

public interface MessageCenterActionListener {
	/**
	 * on goto chat activity
	 * 
	 * @param aMessageCenterInfo
	 */
	public void onGotoChat(MessageCenterInfo aMessageCenterInfo);

	/**
	 * goto recommend store
	 * 
	 * @param aMessageCenterInfo
	 */
	public void onGotoRecommend(MessageCenterInfo aMessageCenterInfo);

	/**
	 * goto store detail view
	 * 
	 * @param storeId
	 */
	public void onGotoStore(int storeId);

	/**
	 * on show user profile
	 */
	public void onGotoShowUserProfile(String aId);
}
