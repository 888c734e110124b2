/*
 * Callbacks from FriendStoreAdapter rows for the favorite, ask and like actions on a store, and
 * for taps on a friend's avatar.
 */
package com.vellania.adapter;

import com.vellania.model.FriendStore;
import com.vellania.model.UserBase;

public interface FriendStoreAdapterListener {
    void onFav(FriendStore aStore);

    void onAsk(FriendStore aStore);

    void onZan(FriendStore aStore);

    void onFriendAvatarClick(UserBase aUserBase);
}
