/*
 * Static entry points for store recommendations between friends. Each call either picks a friend
 * for a given store through FriendUtils or picks a store for a given friend through StoreUtils.
 * Each flow has an Activity overload and a BaseFragment overload.
 */
package com.midatra.store.recommend;

import android.app.Activity;

import com.midatra.friend.FriendUtils;
import com.midatra.store.StoreUtils;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;

public class RecommendUtils {


    /**
     * 推荐店铺给好友
     */
    public static void recommend2Friends(Activity aContext, StoreBase aStore) {

        FriendUtils.selectRecommendFriend(aContext, aStore);

    }

    /**
     * 推荐店铺给好友
     */
    public static void recommend2Friends(BaseFragment aBaseFragment, StoreBase aStore) {

        FriendUtils.selectRecommendFriend(aBaseFragment, aStore);

    }

    /**
     * 选择店铺推荐给好友
     */
    public static void recommendStore(Activity aContext, FriendBase aFriendBase) {

        StoreUtils.selectRecommendStore(aContext, aFriendBase);

    }

    /**
     * 选择店铺推荐给好友
     */
    public static void recommendStore(BaseFragment aBaseFragment, FriendBase aFriendBase) {

        StoreUtils.selectRecommendStore(aBaseFragment, aFriendBase);

    }

    /**
     * 选择店铺推荐给好友
     */
    public static void recommendStore(Activity aContext, UserBase aUserBase) {

        // The UserBase overloads wrap the user in a new FriendBase that has only its base set, so
        // they go down the same StoreUtils path as the FriendBase overloads.
        FriendBase t = new FriendBase();
        t.setBase(aUserBase);
        StoreUtils.selectRecommendStore(aContext, t);

    }

    /**
     * 选择店铺推荐给好友
     */
    public static void recommendStore(BaseFragment aBaseFragment, UserBase aUserBase) {

        // Same wrapping as the Activity variant, but the selection is started from the fragment.
        FriendBase t = new FriendBase();
        t.setBase(aUserBase);
        StoreUtils.selectRecommendStore(aBaseFragment, t);

    }
}
