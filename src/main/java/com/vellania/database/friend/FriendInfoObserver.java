/*
 * Keeps a process-wide list of friend listeners and forwards each friend event to them. Callers
 * register with addObserver and unregister with removeObserver; every On method then calls the
 * matching listener method on each registered listener, in the order they were added, on the
 * calling thread.
 */
package com.vellania.database.friend;

import com.vellania.model.FriendBase;

import java.util.ArrayList;

public class FriendInfoObserver {
	  private static FriendInfoObserver mInstance = null;

	    /**
	     * Holds no null and no duplicate entry, because addObserver rejects both.
	     */
	    private ArrayList<OnFriendInfoListener> mListeners = new ArrayList<OnFriendInfoListener>();

	    public static FriendInfoObserver getInstance(){
	        if(FriendInfoObserver.mInstance == null)
	            FriendInfoObserver.mInstance = new FriendInfoObserver();

	        return FriendInfoObserver.mInstance;
	    }

	    /**
	     * Adding a listener that is already present does nothing, so each listener gets one call
	     * per event.
	     */
	    public void addObserver(OnFriendInfoListener observer){
	        if(observer == null)
	            return;

	        if(this.mListeners.contains(observer))
	            return;

	        this.mListeners.add(observer);
	    }

	    /**
	     * Removing a null or unregistered listener does nothing.
	     */
	    public void removeObserver(OnFriendInfoListener observer){
	        if(observer == null)
	            return;

	        if(!this.mListeners.contains(observer))
	            return;

	        this.mListeners.remove(observer);
	    }

	    public void OnFriendChanged(FriendBase aFriendBase){
	        for(OnFriendInfoListener t : this.mListeners){
	            t.OnFriendChagend(aFriendBase);
	        }
	    }

	    public void OnFriendShareCountChanged(String aUserId, int aShareCount) {
	        for(OnFriendInfoListener t : this.mListeners){
	            t.OnFriendShareCountChanged(aUserId, aShareCount);
	        }
	    }
	    
	    public void OnFriendStoreCountChanged(String aUserId, int aStoreCount) {
	        for(OnFriendInfoListener t : this.mListeners){
	            t.OnFriendStoreCountChanged(aUserId, aStoreCount);
	        }
	    }
	    
	    public void OnFriendAdd(FriendBase aFriendBase){
	        for(OnFriendInfoListener t : this.mListeners){
	            t.OnFriendAdd(aFriendBase);
	        }
	    }

	    public void OnFriendRemove(String aUserID){
	        for(OnFriendInfoListener t : this.mListeners){
	        	t.OnFriendRemove(aUserID);
	        }
	    }
	    
	    /**
	     * The three totals are passed through to listeners as strings without any parsing.
	     */
	    public void OnFriendAddStoreInfoChanged(String aFriendTotal, String aFriendStoreTotal,  String aNewStoreTotal){
	        for(OnFriendInfoListener t : this.mListeners){
	        	t.OnFriendAddStoreInfoChanged(aFriendTotal, aFriendStoreTotal, aNewStoreTotal);
	        }
	    }
}
