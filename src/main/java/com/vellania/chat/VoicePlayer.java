/*
 * Plays one voice message at a time through a single MediaPlayer and switches audio routing with
 * the proximity sensor. Construction registers a proximity listener that puts the AudioManager in
 * call mode when the reading is 0 or 3 and back to normal otherwise. SetOnVoicePlayCallback
 * records the active message id, its list position and the callback, stopping playback first when
 * the id changes. Play then replaces any existing player, and the completion and error listeners
 * release it and report through the callback. destroy restores normal mode, unregisters the sensor
 * and clears the shared instance.
 */
package com.vellania.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.midatra.main.R;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.pushsdk.utils.L;
import com.vellania.util.PublicFunction;

public class VoicePlayer {
	private static VoicePlayer mInstance = null;
	private static String TAG = "VoicePlayer";
	
	private MediaPlayer mp = null;
	private OnVoicePlayCallback mOnVoicePlayCallback = null;
	private SensorManager sm = null;
	private AudioManager audioManager = null;
	/**
	 * A value of -1 means nothing is selected. Both are reset whenever the player is released,
	 * except that Complete keeps mPlayPosition so it can report it.
	 */
	private long mCurrentPlayMsgId = -1; //下面两个变量保存当前播放语音的一些状态信息
	private int mPlayPosition = -1;
	
	public VoicePlayer(){	
		audioManager = (AudioManager) MyApplication.context.getSystemService(Context.AUDIO_SERVICE);
		sm = (SensorManager) MyApplication.context.getSystemService(Context.SENSOR_SERVICE);
		// Registered for the life of the instance; only destroy unregisters it.
		sm.registerListener(mSensorEventListener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
	}
	
	SensorEventListener mSensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
				float distance = -1;
				float[] its = event.values;
				if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY){
					distance = its[0];
					if(audioManager != null){
						// Readings of exactly 0.0 or 3.0 count as near and route audio as a call;
						// any other value restores normal mode.
						if(distance == 3.0f || distance == 0.0f){
							L.log(TAG, "MODE_IN_CALL - " + distance);
							audioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						else{
							L.log(TAG, "MODE_NORMAL - " + distance);
							audioManager.setMode(AudioManager.MODE_NORMAL);
						}
					}
				}
			} catch(Exception e){
				
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	
	
	/**
	 * Lazily creates the shared player; after destroy, the next call builds a fresh instance with
	 * a new sensor registration.
	 */
	public static VoicePlayer getInstance() {
		if(mInstance == null){
			mInstance = new VoicePlayer();
		}
		return mInstance;
	}
	
	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer aMp, int what, int extra) {
			// Releases the failed player and clears the selection before notifying, so the
			// callback sees no active message.
			if(isPlaying()){
				mp.stop();
			}
			mp.release();
			mp = null;
			mCurrentPlayMsgId = -1;
			mPlayPosition = -1;
			if(mOnVoicePlayCallback != null){
				mOnVoicePlayCallback.OnError();
			}
			return false; //返回false调用监听OnCompletionListener,否则不调用
		}
	};
	
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer aMp) {
			// Complete releases the player and reports the saved position, and then a completion
			// sound plays.
			Complete();
			if(MyApplication.context != null){
				PublicFunction.playSound(MyApplication.context, R.raw.im_voice_play_completed);
			}
			L.log(TAG, "OnCompletionListener:"+toString());
		}
	};
	
	public void destroy()
	{
		if (audioManager != null)
		{
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		
		if(sm != null)
		{
			sm.unregisterListener(mSensorEventListener);
		}
		mSensorEventListener = null;
		
		Stop();
		
		mOnCompletionListener = null;
		mOnErrorListener = null;
		
		// Clearing the static reference makes the next getInstance create a new player.
		mInstance = null;
		audioManager = null;
		sm = null;
		mp = null;
		mOnVoicePlayCallback = null;	
		
	}
	
	public void Play(String aVoiceFilePath){
		try {
			// Releases the previous player first because only one is kept; if that fails, the
			// player is still released and dropped.
			if(mp != null){
				if(mp.isPlaying()){
					mp.stop(); //开始新的播放时，需要先停止前一个的播放,因为mp只有一个
				}
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			mp.release();
			mp = null;
		}
		
		try {
			// Listeners and stream type are set before the data source, and a blocking prepare
			// runs before start. Any failure releases the new player, clears the selection and
			// sends OnError.
			mp = new MediaPlayer();
			mp.setOnCompletionListener(mOnCompletionListener);
			mp.setOnErrorListener(mOnErrorListener);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(aVoiceFilePath);
			mp.prepare();
			mp.start();
			if(mOnVoicePlayCallback != null){
				mOnVoicePlayCallback.OnStart();
			}
		} catch (Exception e) {
			mp.release();
			mp = null;
			mCurrentPlayMsgId = -1;
			mPlayPosition = -1;
			if(mOnVoicePlayCallback != null){
				mOnVoicePlayCallback.OnError();
			}
			e.printStackTrace();
		}
	}
	
	public boolean isPlaying(){
		try { //mp可能已被释放，调用isPlaying可能抛出异常
			if(mp != null){
				return mp.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Stops and releases the player and clears the selection, then sends OnStop even when nothing
	 * was playing.
	 */
	public void Stop(){
		if(isPlaying()){
			mp.stop();
		}
		if(mp != null){
			mp.release();
			mp = null;
			mCurrentPlayMsgId = -1;
			mPlayPosition = -1;
		}
		if(mOnVoicePlayCallback != null){
			mOnVoicePlayCallback.OnStop();
		}
	}
	
	/**
	 * Unlike Stop, this keeps mPlayPosition so OnComplete can report which item finished.
	 */
	public void Complete(){
		if(isPlaying()){
			mp.stop();
		}
		if(mp != null){
			mp.release();
			mp = null;
			mCurrentPlayMsgId = -1;
		}
		if(mOnVoicePlayCallback != null){
			mOnVoicePlayCallback.OnComplete(mPlayPosition);
		}
	}
	
	public interface OnVoicePlayCallback{
		void OnStart();
		void OnStop();
		void OnComplete(int aPlayPosition);
		void OnError();
	}
	
	/**
	 * A different message id stops the current playback first, which sends OnStop to the old
	 * callback before it is replaced; the same id keeps playback running and only swaps the
	 * position and callback.
	 */
	public void SetOnVoicePlayCallback(long aMsgId, int aPosition, OnVoicePlayCallback aOnVoicePlayCallback){
		if(mCurrentPlayMsgId != aMsgId){
			Stop(); //切换到另一条语音时，先停止之前正在播放的
		}
		
		mCurrentPlayMsgId = aMsgId;
		mPlayPosition = aPosition;
		mOnVoicePlayCallback = aOnVoicePlayCallback;
		
	}
	
	public long getCurrentPlayMsgId(){
		return mCurrentPlayMsgId;
	}

	public int getCurrentPlayPosition() {
		return mPlayPosition;
	}
	
	public void setCurrentPlayPosition(int aPlayPosition)
	{
		mPlayPosition = aPlayPosition;
	}
}
