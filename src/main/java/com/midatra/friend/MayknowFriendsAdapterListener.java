/*
 * Reports taps on a row's add button, passing that row's entry.
 */
package com.midatra.friend;

import com.vellania.model.MayKnowFriend;

public interface MayknowFriendsAdapterListener {
	public void onOptionClick(MayKnowFriend aMayKnowFriend);
}
