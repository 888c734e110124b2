/*
 * Shared registry of OnMessageListener callbacks: addObserver skips null and already registered
 * listeners, and OnMessageAdd hands each item to every listener in registration order.
 */
package com.vellania.pushsdk.control;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendMessageObserver {

    private static SendMessageObserver mInstance = null;
    private  ArrayList<OnMessageListener> mListeners;

    public SendMessageObserver(){
        mListeners = new ArrayList<OnMessageListener>();
    }

    public static SendMessageObserver getInstance(){
        if(mInstance == null){
            mInstance = new SendMessageObserver();
        }
        return mInstance;
    }

    public void addObserver(OnMessageListener aOnFriendInfoListener){
        if((null != aOnFriendInfoListener) && (!mListeners.contains(aOnFriendInfoListener))){
            mListeners.add(aOnFriendInfoListener);
        }
    }

    public void removeObserver(OnMessageListener aOnFriendInfoListener) {
        if ((null != aOnFriendInfoListener) && (mListeners.contains(aOnFriendInfoListener))) {
            mListeners.remove(aOnFriendInfoListener);
        }
    }

    public void OnMessageAdd(JSONObject aMsgItem) {
        // Listeners must not add or remove observers from their callback, since changing the
        // ArrayList during this for-each loop throws ConcurrentModificationException.
        for (OnMessageListener listener : mListeners) {
            listener.OnMessageAdd(aMsgItem);
        }
    }
}
