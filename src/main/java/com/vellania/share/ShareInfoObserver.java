/*
 * Keeps one shared registry of OnShareInfoListener objects, created on first use, and passes
 * share-related events on to them. OnNewShareStatus reads six config entries from
 * ConfigInfoStorage in one call, turns them into counts and flags, and hands them to every
 * registered listener. The other two notify methods pass their ShareDetail or ShareBase argument
 * on unchanged. Listeners are called in registration order, on whatever thread calls the notify
 * method.
 */
package com.vellania.share;

import android.content.Context;

import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareInfoObserver {
	
	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static ShareInfoObserver mInstance = null;
	/**
	 * Holds each listener at most once: addObserver skips null and duplicates, so a listener added
	 * twice is notified once, and one removeObserver call drops it.
	 */
	private ArrayList<OnShareInfoListener> mListeners = new ArrayList<OnShareInfoListener>();
	
	public static ShareInfoObserver getInstance(){
		if(mInstance == null){
			mInstance = new ShareInfoObserver();
		}
		return mInstance;
	}
	
	public void addObserver(OnShareInfoListener aOnStoreInfoListener){
		if(aOnStoreInfoListener != null && !mListeners.contains(aOnStoreInfoListener)){
			mListeners.add(aOnStoreInfoListener);
		}
	}
	
	public void removeObserver(OnShareInfoListener aOnStoreInfoListener){
		if(aOnStoreInfoListener != null && mListeners.contains(aOnStoreInfoListener)){
			mListeners.remove(aOnStoreInfoListener);
		}
	}
	
	
	public void OnNewShareStatus(){
		// config types: 7 at-me count, 15 zan count, 8 new share flag, 9 send fail flag, 14 comment count, 16 share count
		String configtypes="7,15,8,9,14,16";
		HashMap<Integer, String> counts = ConfigInfoStorage.getInstance().getConfigInfos(configtypes);
		// A null map leaves all six values null, so every listener then gets zero counts and false
		// flags.
		String atmecount = counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT);
		String aZancount = counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT);
		String aCommentcount = counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_COMMENT_COUNT);
		String aSharecount = counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT);
		String newshare = counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_NEW);
		String sendfail = counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_SEND_FAIL);
		
		int atmecounts = 0;
        int aZanCounts = 0;
        int aCommentCounts = 0;
        int aSharecounts = 0;
        boolean havenewshare = false;
        boolean sendfailbol = false;
        
        // A missing entry keeps the zero default. Integer.valueOf throws NumberFormatException on
        // non-numeric text, which ends the call before any listener runs.
        if(aSharecount!=null){
        	aSharecounts=Integer.valueOf(aSharecount);
        }
        if(atmecount!=null){
        	atmecounts=Integer.valueOf(atmecount);
        }
        if(aZancount!=null){
        	aZanCounts=Integer.valueOf(aZancount);
        }
        if(aCommentcount!=null){
        	aCommentCounts=Integer.valueOf(aCommentcount);
        }
        // Only the exact string "1" sets a flag; any other value, such as "0" or "true", leaves it
        // false.
        if(newshare!=null){
        	havenewshare = newshare.equals("1")?true:false;
        }
        if(sendfail!=null){
        	sendfailbol = sendfail.equals("1")?true:false;
        }
		// Listeners must not call addObserver or removeObserver from inside this callback, because
		// the list is iterated directly and changing it during the loop throws
		// ConcurrentModificationException.
		for(OnShareInfoListener t:mListeners){
			t.OnNewShareStatus(atmecounts,aCommentCounts,aZanCounts,aSharecounts,havenewshare,sendfailbol);
		}
	}
	
	public void OnShareDBChanged(Context aContext,ShareDetail aShareDetail){
		for(OnShareInfoListener t:mListeners){
			t.OnShareDBChanged(aShareDetail);
		}
	}
	
	public void OnShareInfoUpdate(ShareBase aShareBase){
		for(OnShareInfoListener t:mListeners){
			t.OnShareInfoUpdate(aShareBase);
		}
	}
}
