/*
 * Fans profile changes out to registered listeners. A lazily created shared instance holds one
 * list of OnProfileInfoListener objects. addObserver and removeObserver maintain that list. Each
 * OnNew method calls the method of the same name on every listener, in the order they were added,
 * and passes the arguments through unchanged.
 */
package com.vellania.database.account;

import com.vellania.model.Pic;

import java.util.ArrayList;

public class ProfileInfoObservers {
	private static ProfileInfoObservers mInstance = null;

	private ArrayList<OnProfileInfoListener> mListeners = null;

	public ProfileInfoObservers() {
		mListeners = new ArrayList<OnProfileInfoListener>();
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; the
	 * public constructor can still build separate instances, each with its own list.
	 */
	public static ProfileInfoObservers getInstance() {
		if (mInstance == null) {
			mInstance = new ProfileInfoObservers();
		}
		return mInstance;
	}

	/**
	 * Null and an already registered listener are ignored, so a listener receives each event at
	 * most once.
	 */
	public void addObserver(OnProfileInfoListener aOnProfileInfoListener) {
		if (aOnProfileInfoListener != null
				&& !mListeners.contains(aOnProfileInfoListener)) {
			mListeners.add(aOnProfileInfoListener);
		}
	}

	public void removeObserver(OnProfileInfoListener aOnProfileInfoListener) {
		if (aOnProfileInfoListener != null
				&& mListeners.contains(aOnProfileInfoListener)) {
			mListeners.remove(aOnProfileInfoListener);
		}
	}

	/**
	 * Each dispatcher iterates the live list with for-each, so a listener that adds or removes
	 * observers inside a callback makes the iterator throw ConcurrentModificationException.
	 */
	public void OnNewName(String aName) {
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewName(aName);
		}
	}

	public void OnNewSignature(String aSignature) {
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewSignature(aSignature);
		}
	}

	public void OnNewListInfo(int aListTotal, String aListTitle, Pic aListImg) {
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewListInfo(aListTotal, aListTitle, aListImg);
		}
	}

	public void OnNewShareInfo(int aShareTotal, String aShareTitle, Pic aShareImg) {
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewShareInfo(aShareTotal, aShareTitle, aShareImg);
		}
	}

	public void OnNewSex(int aSex) {
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewSex(aSex);
		}
	}

	public void OnNewAvatar(Pic aAvatar) {
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewAvatar(aAvatar);
		}
	}
	
	public void OnNewBirthDay(long aBirthday){
		for (OnProfileInfoListener t : mListeners) {
			t.OnNewBirthDay(aBirthday);
		}
	}
}
