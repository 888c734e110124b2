/*
 * Forwards share events (send progress, finish and failure, shares added or removed, comments and
 * zans added or cancelled) to every OnShareInfoListener in one list. Callers usually reach it
 * through getInstance and register with addObserver. An event source then calls the matching On
 * method, which hands its arguments unchanged to each listener in the order they were added.
 */
package com.vellania.database.share;

import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareZan;

import java.util.ArrayList;

public class ShareInfoObservers {
	
	/**
	 * Keeps insertion order and holds no duplicates, which addObserver enforces.
	 */
	private ArrayList<OnShareInfoListener> mListeners;
	private static ShareInfoObservers mInstance = null;
	
	public ShareInfoObservers()
	{
		mListeners = new ArrayList<OnShareInfoListener>();
	}
	
	public static ShareInfoObservers getInstance()
	{
		// The first call creates the instance; later calls return that same object.
		if(mInstance == null)
		{
			mInstance = new ShareInfoObservers();
		}
		
		return mInstance;
	}
	
	public void addObserver(OnShareInfoListener aOnShareInfoListener)
	{
		if(aOnShareInfoListener == null)
		{
			return;
		}
		
		// contains compares with equals, so a listener equal to one already registered is not
		// added again.
		if(mListeners.contains(aOnShareInfoListener) == false)
		{
			mListeners.add(aOnShareInfoListener);
		}
	}
	
	public void removeObserver(OnShareInfoListener aOnShareInfoListener)
	{
		if(aOnShareInfoListener == null)
		{
			return;
		}
		
		if(mListeners.contains(aOnShareInfoListener) == true)
		{
			mListeners.remove(aOnShareInfoListener);
		}
	}
	

	public void OnShareSendProgress(long aDBID, int aProgress)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareSendProgress(aDBID, aProgress);
		}		
	}

	public void OnShareSendFinish(long aDBID)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareSendFinish(aDBID);
		}		
	}

	public void OnShareSendFail(long aDBID)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareSendFail(aDBID);
		}		
	}

	public void OnShareAdd(ShareBase aShareBase)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareAdd(aShareBase);
		}		
	}
	
	public void OnShareRemoveByAuthor(String aUserID)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareRemoveByAuthor(aUserID);
		}		
	}
	
	public void OnShareRemove(int aShareId)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareRemove(aShareId);
		}		
	}
	/**
	 * Every listener receives the same array object, so changes one listener makes to it are seen
	 * by the listeners after it.
	 */
	public void OnShareCommentAdd(ShareComment[] aShareComment)
	{
		for(OnShareInfoListener t : mListeners)
		{
			t.OnShareCommentAdd(aShareComment);
		}		
	}
	
   public void OnShareZanAdd(ShareZan[] aShareZan)
   {
	   for(OnShareInfoListener t : mListeners)
		{
			t.OnShareZanAdd(aShareZan);
		}	
   }
   
   public void OnShareZanCancel(ShareZan[] aShareZan)
   {
	   for(OnShareInfoListener t : mListeners)
		{
			t.OnShareZanCancel(aShareZan);
		}
   }
}
