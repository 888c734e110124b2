/*
 * Keeps a single shared MediaPlayer, created on first request with the screen kept on during
 * playback. release stops and frees it and clears the field, so the next getMediaplayer call
 * builds a new one, and isAlived reports whether one exists.
 */
package com.vellania.adapter;

import android.media.MediaPlayer;

public class MediaPlayerManager {
	private MediaPlayer mediaplayer=null;

	private static MediaPlayerManager mInstance = null;

	public static MediaPlayerManager getInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayerManager();
		}
		return mInstance;
	}

	public MediaPlayer getMediaplayer(){
		if(mediaplayer == null){
			mediaplayer = new MediaPlayer();
			mediaplayer.setScreenOnWhilePlaying(true);
		}
		return mediaplayer;
	}

	public void release(){
		if(mediaplayer!=null){
			mediaplayer.stop();
			mediaplayer.release();
			mediaplayer = null;
		}
	}

	public boolean isAlived(){
		return mediaplayer != null;
	}

}
