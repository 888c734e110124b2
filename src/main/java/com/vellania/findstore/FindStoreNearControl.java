/*
 * Keeps nearby-store arrays in one lazily created instance shared across the process: the full
 * paged list that FindStoreActivity appends to, a second list and search results. Setters keep the
 * reference they are given, and Clear drops all three.
 */
package com.vellania.findstore;

import com.vellania.model.FriendStoreNear;

public class FindStoreNearControl {
	private static FindStoreNearControl instance = null;
	
	private FriendStoreNear[] mFriendStoreNearList;
	
	private FriendStoreNear[] mAllFriendStoreNearList;
	
	private FriendStoreNear[] mSearchResultNearList;
	
	/**
	 * Created on the first call, with no locking.
	 */
	public static FindStoreNearControl getInstance(){
		if (instance == null) {
			instance = new FindStoreNearControl();
		}
		return instance;
	}
	

	public FriendStoreNear[] getmSearchResultNearList() {
		return mSearchResultNearList;
	}


	public void setmSearchResultNearList(FriendStoreNear[] mSearchResultNearList) {
		this.mSearchResultNearList = mSearchResultNearList;
	}


	public void setFriendStoreNear(FriendStoreNear[] aFriendStoreNearList){
		mFriendStoreNearList = aFriendStoreNearList;
	}
	
	public FriendStoreNear[] getFriendStoreNear(){
		return mFriendStoreNearList;
	}
	
	public void setAllFriendStoreNear(FriendStoreNear[] aFriendStoreNearList){
		mAllFriendStoreNearList = aFriendStoreNearList;
	}
	
	public FriendStoreNear[] getAllFriendStoreNear(){
		return mAllFriendStoreNearList;
	}
	
	public void Clear(){
		mFriendStoreNearList = null;
		mAllFriendStoreNearList = null;
		mSearchResultNearList = null;
	}
}
