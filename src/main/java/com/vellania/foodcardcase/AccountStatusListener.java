/*
 * Callback with one method, which AccountStatusObserver calls on each registered listener.
 */
package com.vellania.foodcardcase;

public interface AccountStatusListener
{
	void onVerifySuccess() ;
}
