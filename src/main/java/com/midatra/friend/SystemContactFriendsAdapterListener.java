package com.midatra.friend;

import com.vellania.model.ContactFriend;

/**
 * 
 * <p>
 * Description: 通讯录好友Adapter事件
 */
public interface SystemContactFriendsAdapterListener {
	
	/**
	 * <p>
	 * Description: 操作点击了
	 */
	public void onOptionClick(ContactFriend aContactFriend);
	
}
