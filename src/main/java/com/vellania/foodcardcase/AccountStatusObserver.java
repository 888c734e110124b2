/*
 * Keeps one shared, lazily created list of AccountStatusListener objects and calls onVerifySuccess
 * on each one in the order they were added.
 */
package com.vellania.foodcardcase;

import java.util.ArrayList;

public class AccountStatusObserver
{
	private ArrayList<AccountStatusListener> mListeners	=	new ArrayList<AccountStatusListener>() ;
	private static AccountStatusObserver mInstance	= null ;
	public static AccountStatusObserver getInstance()
	{
		if ( null == mInstance )
		{
			mInstance	=	new AccountStatusObserver() ;
		}
		return mInstance ;
	}
	public void addObserver( AccountStatusListener aAccountStatusListener )
	{
		// Null and already registered listeners are ignored, so each listener is called at most
		// once per broadcast.
		if ( ( null != aAccountStatusListener ) && ( false == mListeners.contains( aAccountStatusListener ) ) )
		{
			mListeners.add( aAccountStatusListener ) ;
		}//if
	}
	public void removeObserver( AccountStatusListener aAccountStatusListener )
	{
		if ( ( null != aAccountStatusListener ) && ( true == mListeners.contains( aAccountStatusListener ) ) )
		{
			mListeners.remove( aAccountStatusListener ) ;
		}//if
	}
	public void onVerifySuccess()
	{
		// The loop walks the live list. A listener must not call addObserver or removeObserver
		// from inside its callback, because changing an ArrayList during a for-each loop throws
		// ConcurrentModificationException.
		for( AccountStatusListener item : mListeners )
		{
			item.onVerifySuccess() ;
		}//for
	}
}
