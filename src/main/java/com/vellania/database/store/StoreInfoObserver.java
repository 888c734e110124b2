/*
 * Keeps one process-wide list of store-change listeners and passes each store event on to all of
 * them. Callers get the single instance through getInstance, register with addObserver and
 * deregister with removeObserver. Each On... method calls the matching callback on every
 * registered listener, in registration order, and passes its arguments through unchanged.
 */
package com.vellania.database.store;

import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StorePhones;

import java.util.ArrayList;

public class StoreInfoObserver {

	
	/**
	 * Created on the first getInstance call and then held in this static field.
	 */
	private static StoreInfoObserver mInstance = null;
	/**
	 * Listeners in the order they were added; addObserver turns away null and duplicates, so each
	 * listener hears each event once.
	 */
	private ArrayList<OnStoreInfoListener> mListeners = new ArrayList<OnStoreInfoListener>();
	
	public static StoreInfoObserver getInstance() {
		if(mInstance == null) {
			mInstance = new StoreInfoObserver();
		}
		return mInstance;
	}
	
	public void addObserver(OnStoreInfoListener aOnStoreInfoListener) {
		// contains compares with equals, so a listener equal to one already registered is ignored.
		if(aOnStoreInfoListener != null && !mListeners.contains(aOnStoreInfoListener)) {
			mListeners.add(aOnStoreInfoListener);
		}
	}
	
	public void removeObserver(OnStoreInfoListener aOnStoreInfoListener) {
		if(aOnStoreInfoListener != null  &&  mListeners.contains(aOnStoreInfoListener)) {
			mListeners.remove(aOnStoreInfoListener);
		}
	}
	
	public void OnStoreDefaultPhoneChanged(int aStoreID, StorePhones[] aPhonenumber, String aBelong2UserID){
		// Dispatch iterates mListeners directly, so a listener must not add or remove observers
		// from inside a callback, because the ArrayList iterator would then throw
		// ConcurrentModificationException.
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreDefaultPhoneChanged(aStoreID, aPhonenumber, aBelong2UserID);
		}
	}
	

	public void OnStoreNameChanged(int aStoreID, String aNewName, String aNewPinyin, String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreNameChanged(aStoreID, aNewName, aNewPinyin, aBelong2UserID);
		}
	}

	
	public void OnStoreUpdate(StoreBase aNewStore, String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreUpdate(aNewStore, aBelong2UserID);
		}
	}
	
	public void OnStoreAdd(StoreBase aNewStore, String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreAdd(aNewStore, aBelong2UserID);
		}
	}
	
	public void OnStoreStayChanged(int aStoreID, boolean isStay, String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreStayChanged(aStoreID, isStay, aBelong2UserID);
		}
	}
	
	public void OnMoreStoreAdd(StoreBase[] aNewStore, String aBelong2UserID){
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnMoreStoreAdd(aNewStore, aBelong2UserID);
		}
	}
	
	public void OnStoreRemove(int aStoreID, String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreRemove(aStoreID, aBelong2UserID);
		}
	}
	
	public void OnStoreAvatarChagend(int aStoreID, Pic aNewPic,String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreAvatarChanged(aStoreID, aNewPic,aBelong2UserID);
		}
	}
	
	public void OnStoreLocationChagend(int aStoreID, GpsLocation aNewLocation,String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreLocationChanged(aStoreID, aNewLocation, aBelong2UserID);
		}
	}
	
	public void OnStoreStarChanged(int aStoreID, int aStars, int aSelfStar, String aBelong2UserID) {
		for(OnStoreInfoListener listener : mListeners) {
			listener.OnStoreStarChanged(aStoreID, aStars, aSelfStar, aBelong2UserID);
		}
	}
}
