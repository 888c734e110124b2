/*
 * Callback for the option action on one friend request.
 */
package com.vellania.adapter;

import com.vellania.model.FriendRequest;

public interface FriendRequestAdapterListener {
    void onOptionClick(FriendRequest aFriend);
}
