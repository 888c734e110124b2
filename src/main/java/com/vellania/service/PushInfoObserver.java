/*
 * Keeps badge counts for friend requests, may-know friends, store notices and version updates as
 * numeric strings in the config stores, and pushes changes to registered OnPushInfoListener
 * objects. The getters read the stored string and parse it, with a missing entry counting as 0.
 * The clear methods read the current count and, only when it is above 0, write "0" back and
 * broadcast 0 through the matching On... method. Listeners live in one list on a shared instance
 * from getInstance, so add and remove calls must go to that instance for callbacks to reach them.
 */
package com.vellania.service;

import android.content.Context;

import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;

import java.util.ArrayList;

public class PushInfoObserver
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PushInfoObserver mInstance = null;
	/**
	 * Held in registration order; addObserver keeps out null and duplicates.
	 */
	private ArrayList<OnPushInfoListener> mListeners = new ArrayList<OnPushInfoListener>();
	public static PushInfoObserver getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new PushInfoObserver();
		}
		return mInstance;
	}

	public void addObserver(OnPushInfoListener aOnStoreInfoListener)
	{
		if (aOnStoreInfoListener != null && !mListeners.contains(aOnStoreInfoListener))
		{
			mListeners.add(aOnStoreInfoListener);
		}
	}

	public void removeObserver(OnPushInfoListener aOnStoreInfoListener)
	{
		if (aOnStoreInfoListener != null && mListeners.contains(aOnStoreInfoListener))
		{
			mListeners.remove(aOnStoreInfoListener);
		}
	}

	/**
	 * aContext is not read; the count comes only from ConfigInfoStorage.
	 */
	public int getFriendRequestCount(Context aContext)
	{
		String friendrequestcount = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_FRIEND_REQUEST_COUNT);
		int friendrequest = 0;
		if (friendrequestcount != null)
		{
			// The stored value must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException.
			friendrequest = Integer.valueOf(friendrequestcount);
		}
		return friendrequest;
	}

	public int getMayknowFriendCount(Context aContext)
	{
		String mayknowfriendcount = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_MAYKNOW_FRIEND_COUNT);
		int mayknowfriend = 0;
		if (mayknowfriendcount != null)
		{
			mayknowfriend = Integer.valueOf(mayknowfriendcount);
		}
		return mayknowfriend;
	}

	public int getStoreNoticeCount()
	{
		String storenoticecount = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_STORE_NOTICE_COUNT);
		int storenotice = 0;
		if (storenoticecount != null)
		{
			storenotice = Integer.valueOf(storenoticecount);
		}
		return storenotice;
	}

	public int getVersion(Context aContext)
	{
		// This flag lives in ServerConfigInfoStorage, not ConfigInfoStorage, so clearVersionNotice
		// writes it back there as well.
		String version = ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE);
		int need = 0;
		if (version != null)
		{
			need = Integer.valueOf(version);
		}
		return need;
	}

	public int getFriendStoreCount(Context aContext)
	{
		return 0;
	}

	public void clearMayKnowFriendCount(Context aContext)
	{
		int oldcount = getMayknowFriendCount(aContext);
		// The guard skips both the write and the broadcast when the count is already 0 or missing,
		// so listeners hear nothing on a repeated clear.
		if (oldcount > 0)
		{
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_MAYKNOW_FRIEND_COUNT, "0");
			OnNewMayknowFriendsCount(0);
		}
	}

	public void clearFriendRequestCount(Context aContext)
	{
		int oldcount = getFriendRequestCount(aContext);
		if (oldcount > 0)
		{
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIEND_REQUEST_COUNT, "0");
			OnNewFriendRequestCount(0);
		}
	}

	public void clearStoreNoticeCount()
	{
		int oldcount = getStoreNoticeCount();
		if (oldcount > 0)
		{
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_STORE_NOTICE_COUNT, "0");
			OnNewStoreNoticeCount(0);
		}
	}

	public void clearFriendStore(Context aContext)
	{
		int oldcount = getFriendStoreCount(aContext);
		if (oldcount > 0)
		{
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIEND_STORE_COUNT, "0");
			OnNewFriendStoreCount(0);
		}
	}
	public void clearVersionNotice(Context aContext)
	{
		int oldcount = getVersion(aContext);
		if (oldcount > 0)
		{
			ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE, "0");
			OnNewVersionCount(0);
		}
	}

	public void OnNewFriendRequestCount(int aCount)
	{
		// Each listener gets the same count, in the order it was added.
		for (OnPushInfoListener t : mListeners)
		{
			t.OnNewFriendRequestCount(aCount);
		}
	}

	public void OnNewMayknowFriendsCount(int aCount)
	{
		for (OnPushInfoListener t : mListeners)
		{
			t.OnNewMayknowFriendsCount(aCount);
		}
	}

	public void OnNewFriendStoreCount(int aCount)
	{
		for (OnPushInfoListener t : mListeners)
		{
			t.OnNewFriendStoreCount(aCount);
		}
	}

	public void OnNewStoreNoticeCount(int aCount)
	{
		for (OnPushInfoListener t : mListeners)
		{
			t.OnNewStoreNoticeCount(aCount);
		}
	}

	public void OnNewVersionCount(int aCount)
	{
		for (OnPushInfoListener t : mListeners)
		{
			// Forwards to the listener's OnNewVersionNoticeCount, whose name differs from this
			// method's.
			t.OnNewVersionNoticeCount(aCount);
		}
	}

	public void OnNewMessageNoticeCount(int aCount)
	{
		for (OnPushInfoListener t : mListeners)
		{
			t.OnNewMessageNoticeCount(aCount);
		}
	}
}
