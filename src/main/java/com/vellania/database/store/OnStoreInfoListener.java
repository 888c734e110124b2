/*
 * Declares callbacks for changes to stored stores. Each method carries the id of the user the
 * store belongs to. Changes to a single field pass only the store id and the new values, while
 * additions and updates pass whole StoreBase objects.
 */
package com.vellania.database.store;

import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StorePhones;

public interface OnStoreInfoListener
{
	void OnStoreAdd(StoreBase aStoreBase, String aBelong2UserID);
	void OnMoreStoreAdd(StoreBase[] aStores, String aBelong2UserID);
	void OnStoreUpdate(StoreBase aStoreBase, String aBelong2UserID);
	void OnStoreRemove(int aID,String aBelong2UserID);
	void OnStoreStayChanged(int aID, boolean isstay,String aBelong2UserID);
	void OnStoreNameChanged(int aID, String aName, String aNamePinyin, String aBelong2UserID);
	void OnStoreAvatarChanged(int aID,Pic aAvatar,String aBelong2UserID);
	/**
	 * Passes the overall star value and the user's own star separately.
	 */
	void OnStoreStarChanged(int aID,int aStars,int aSelfStar,String aBelong2UserID);
	void OnStoreDefaultPhoneChanged(int aID,StorePhones[] aPhones,String aBelong2UserID);
	void OnStoreLocationChanged(int aID,GpsLocation aLocation, String aBelong2UserID);
}
