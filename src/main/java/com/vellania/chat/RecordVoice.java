/*
 * Records a voice message to a file through an AudioRecorder and reports progress to an
 * OnVoiceRecordListener. StartRecord picks the output path, starts the recorder and launches a
 * thread that reads the recorder's peak amplitude every 250 ms and posts it to mHandler, so
 * listener callbacks and the timing logic run on the handler's thread. The first positive sample
 * fixes the start time. Once more than 50 s have passed, a countdown thread ticks off the
 * remaining seconds and then posts a stop. StopRecord, CancelRecord and the error listener end a
 * session by changing shared flags and the counter, which both threads poll, and destroy releases
 * the recorder and interrupts the threads.
 */
package com.vellania.chat;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.midatra.main.R;
import com.vellania.pushsdk.utils.L;
import com.vellania.util.PublicFunction;

import java.io.File;

public class RecordVoice {
	
	/**
	 * Codes passed to OnRecordError: StartRecord uses the start code, StopRecord and CancelRecord
	 * use the finish code, and the recorder's error listener uses the recorder code.
	 */
	public static int ERRORCODE_STARTERROR = 1;
	public static int ERRORCODE_FINISHERROR = 2;
	public static int ERRORCODE_UNKNOWERROR = 3;
	public static int ERRORCODE_RECORDERERROR = 4;
	public static int ERRORCODE_REACHMAXTIME = 4;
	public static int ERRORCODE_REACHMAXFILESIZE = 5;
	
	private String TAG = "RecordVoice";
	
	/**
	 * With mTagCountdownTime at 50000 ms, a recording is stopped automatically roughly 60 s after
	 * its first sound: 50 s, plus up to one 250 ms sample, plus these 10 one-second ticks.
	 */
	private int COUNTER_START = 10; //倒计时的起始秒数
	private AudioRecorder mAudioRecorder = null;
	private OnVoiceRecordListener mOnVoiceRecordListener = null;
	
	/**
	 * Cleared to end the sampling loop; StartCheckFrequency starts a new thread only while it is
	 * false.
	 */
	private boolean mCheckFrequency = false; //是否轮询频率值
	private String mCurrentRecordFilePath = null; //当前录音文件保存路径
	/**
	 * Stays 0 until the first positive amplitude sample; StopRecord treats 0 as no sound captured
	 * and reports the recording as too short.
	 */
	private long mStartRecordTime = 0; //开始录音的时间,用于判断是否需要开始倒计时
	private long mTagCountdownTime = 50000; //启动倒计时的时间，单位:ms，录音超过这个时长，就启动倒计时
	/**
	 * Set once the threshold is crossed, so CheckRecordTime does not run again and only one
	 * countdown thread starts per recording; StartRecord resets it.
	 */
	private boolean mStartCountDown = false; //是否开始了倒计时
	/**
	 * True only between a successful StartRecord and the next StopRecord, CancelRecord or recorder
	 * error; it guards both stop paths so each session ends once.
	 */
	private boolean mIsRecording = false;
	
	/**
	 * Message what codes handled by mHandler.
	 */
	private int HANDLE_AMPLITUDE = 1;
	private int HANDLE_STARTCOUNTDOWN = 2;
	private int HANDLE_STOPCOUNTDOWN = 3;
	private int HANDLE_DOINGCOUNTDOWN = 4;
	private int HANDLE_HIDECOUNTDOWN = 5;
	
	/**
	 * Seconds remaining. The countdown thread decrements it; stop, cancel and error paths set it
	 * to -1, and destroy sets it to 0, so the thread leaves its loop.
	 */
	private int mCountDownCounter = COUNTER_START;
	/**
	 * First positive amplitude seen in this recording; a nonzero value means the start time has
	 * already been taken.
	 */
	private int mFrequencyStartTag = 0;
	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * RecordVoice, and the callbacks sent from here run on that thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == HANDLE_AMPLITUDE) //检测音量
			{
				// Samples of 0 are ignored so the timer starts at the first real sound, not at
				// recorder start; for example, samples 0, 0, 1200 set the start time on the third
				// sample, about 500 ms in.
				if(mFrequencyStartTag == 0 && msg.arg1 > 0){
					mFrequencyStartTag = msg.arg1;
					mStartRecordTime = PublicFunction.getCurrentTime();
				}
				
				//没有开启倒计时就启动，开启了就不检测
				if(mStartCountDown == false && mStartRecordTime > 0){
					CheckRecordTime();
				}
				
				if(mOnVoiceRecordListener != null){
					mOnVoiceRecordListener.OnRecording(msg.arg1);
					L.log(TAG, "Frequency:" + msg.arg1);
				}
			}
			else if(msg.what == HANDLE_STARTCOUNTDOWN) //启动倒计时，显示倒计时
			{
				StartCountDownThread();
			}
			else if(msg.what == HANDLE_STOPCOUNTDOWN) //触发停止录音（主要是处理倒计时自动停止录音）
			{
				// Runs on the handler thread, so the automatic stop takes the same path as a user
				// stop and ends in OnRecordFinish with the duration.
				StopRecord();
			}
			else if(msg.what == HANDLE_DOINGCOUNTDOWN) //倒计时进行中的回调
			{
				if(mOnVoiceRecordListener != null){
					mOnVoiceRecordListener.OnRecordCountdown(mCountDownCounter);
				}
			}
			else if(msg.what == HANDLE_HIDECOUNTDOWN) //隐藏倒计时
			{
				if(mOnVoiceRecordListener != null){
					mOnVoiceRecordListener.OnRecordCancel();
				}
			}
		}
	};
	
	Thread mCountDownThread = null; //倒计时线程
	Thread mCheckFrequencyThread = null; //检测音量的线程
		
	/**
	 * Returns null when external storage is not mounted; StartRecord treats null as a start
	 * failure.
	 */
	private String CreateRecordFile(){
		String recordfilepath = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			recordfilepath = ChatUtils.getVoicePath();
		}
		
		return recordfilepath; //没有SD卡，直接返回NULL
	}
	
	/**
	 * Removes the current output file if it exists; does nothing when no path is set.
	 */
	private void DeleteRecordFile(){
		if(mCurrentRecordFilePath != null){
			File record_file = ChatUtils.getFile(mCurrentRecordFilePath);
			if(record_file.exists()){
				record_file.delete();
			}
		}
	}
	
	/**
	 * Clears the recording and sampling flags and sets the counter to -1 to end any countdown. It
	 * then stops the recorder when one is passed, and, only when a listener is set, deletes the
	 * partial file and reports ERRORCODE_RECORDERERROR.
	 */
	AudioRecorder.OnAudioRecorderErrorListener mErrorlistener = new AudioRecorder.OnAudioRecorderErrorListener(){
		@Override
		public void onError(AudioRecorder what, int extra) {
			mIsRecording = false;
			mCheckFrequency = false;
			mCountDownCounter = -1;
			if(what != null){
				Clear();
			}
			if(mOnVoiceRecordListener != null){
				DeleteRecordFile();
				mOnVoiceRecordListener.OnRecordError(ERRORCODE_RECORDERERROR, null);
			}
		}
	};
	
	/**
	 * The error listener is registered once here, so every recording made with this instance
	 * reports recorder failures through it.
	 */
	public RecordVoice(){
		mAudioRecorder = new AudioRecorder();
		mAudioRecorder.setOnErrorListener(mErrorlistener);
	}
	
	/**
	 * On any failure the method returns before mIsRecording is set, so a later StopRecord or
	 * CancelRecord does nothing; failures are reported only when a listener is set.
	 */
	public void StartRecord(){
		try {
			mCurrentRecordFilePath = null;
			mCurrentRecordFilePath = CreateRecordFile(); //创建录音文件保存路径
			
			if(mCurrentRecordFilePath == null){ //SD卡不存在，无法录音
				if(mOnVoiceRecordListener != null){
					DeleteRecordFile();
					// Uses the int overload, passing a string resource id rather than formatted
					// text.
					mOnVoiceRecordListener.OnRecordError(ERRORCODE_STARTERROR, R.string.chatting_toast_sdk_fail);
				}
				return;
			
			}
			
			L.log(TAG, "create record file:" + mCurrentRecordFilePath);
			// Stops any earlier recording on the shared recorder before pointing it at the new
			// file.
			Clear();
			
			mAudioRecorder.setOutputFile(mCurrentRecordFilePath);
			mAudioRecorder.start();
			// Per-recording timing state is reset so the countdown and the duration start fresh
			// for this file.
			mStartCountDown = false;
			mCountDownThread = null;
			mCountDownCounter = COUNTER_START;
			mFrequencyStartTag = 0;
			mStartRecordTime = 0;
			
			// Sampling starts only after the timing fields are reset, so the first sample cannot
			// see values left from an earlier recording.
			StartCheckFrequency();
		} 
		catch (Exception e) {
			e.printStackTrace();
			if(mOnVoiceRecordListener != null){
				DeleteRecordFile();
				// Passes null to the String overload; the exception itself is only printed.
				mOnVoiceRecordListener.OnRecordError(ERRORCODE_STARTERROR, null);
			}
			return;
		}
		
		mIsRecording = true;
		
		if(mOnVoiceRecordListener != null){
			mOnVoiceRecordListener.OnRecordStart();
		}
	}
	
	//开始检测音量
	private void StartCheckFrequency(){
		// Allows one sampling thread at a time: while the flag is set, a second call starts
		// nothing.
		if(mCheckFrequency == false){
			mCheckFrequency = true;
			mCheckFrequencyThread = new Thread(){
				public void run(){
					// The identity check lets a newer thread replace this one: once
					// mCheckFrequencyThread points elsewhere, this loop ends even if the flag was
					// set again.
					while(mCheckFrequency && mCheckFrequencyThread == this){
						try {
							if(mAudioRecorder != null){
								int Amplitude = mAudioRecorder.getMaxAmplitude();
								Message msg = mHandler.obtainMessage();
								msg.what = HANDLE_AMPLITUDE;
								msg.arg1 = Amplitude;
								mHandler.sendMessage(msg);
								
								// Gives about four samples per second, which also sets how quickly
								// the 50 s threshold is noticed.
								sleep(250);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			mCheckFrequencyThread.setName("CheckFrequency");
			mCheckFrequencyThread.start();
		}
	}
	
	
	/**
	 * After this call mAudioRecorder is null, so a later StartRecord fails at the recorder call
	 * and reports ERRORCODE_STARTERROR.
	 */
	public void destroy()
	{
		if(mAudioRecorder != null)
		{
			mAudioRecorder.destroy();
			mAudioRecorder = null;
		}
		
		try
		{
			if(mCheckFrequencyThread != null)
			{
				mCheckFrequency = false;
				if (!mCheckFrequencyThread.isInterrupted())
				{
					mCheckFrequencyThread.interrupt();
					mCheckFrequencyThread = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		try
		{
			if(mCountDownThread != null)
			{
				// Zero makes the countdown loop condition fail, and the interrupt wakes the thread
				// from its one-second sleep.
				mCountDownCounter = 0;
				if (!mCountDownThread.isInterrupted())
				{
					mCountDownThread.interrupt();
					mCountDownThread = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//启动倒计时线程,提示时间没有多了
	private void StartCountDownThread(){
		// Each tick decrements first and then sleeps one second. Starting from 10, the thread
		// posts ticks 9 down to 1 and, after the tenth second, a stop. Replacing mCountDownThread
		// or setting the counter negative ends it early.
		mCountDownThread = new Thread(){
			@Override
			public void run() {
				try
				{
					while(mCountDownCounter > 0 && mCountDownThread == this){
						mCountDownCounter --;
						sleep(1000);
						// Checked after sleeping because another countdown may have replaced this
						// one during that second.
						if(mCountDownThread != this){
							break;
						}
						if(mCountDownCounter == 0){
							//触发倒计时停止录音事件
							mHandler.sendEmptyMessage(HANDLE_STOPCOUNTDOWN);
						}
						else {
							if(mCountDownCounter < 0){
								//录音已停止或取消，计数被置为负数
								this.interrupt();
							}
							else{
								mHandler.sendEmptyMessage(HANDLE_DOINGCOUNTDOWN);
							}
						}
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};
		mCountDownThread.setName("Count Down Thread");
		mCountDownThread.start();
	}
	
	//检测录音时长，有没有超过需要开始倒计时的时间
	private void CheckRecordTime(){
		// With mTagCountdownTime at 50000, a start at t and a sample at t+50250 ms start the
		// countdown; a sample at exactly t+50000 does not, since the test is strictly greater.
		long getcurrenttime = PublicFunction.getCurrentTime();
		if((getcurrenttime - mStartRecordTime) > mTagCountdownTime){
			// Set before the message is handled, so the samples that follow skip this check and
			// only one countdown starts.
			mStartCountDown = true;
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLE_STARTCOUNTDOWN;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Stops the recorder but leaves the instance in place for the next StartRecord; it runs before
	 * each new recording and on every stop path.
	 */
	public void Clear(){
		if(mAudioRecorder != null){
			mAudioRecorder.stop();
			System.gc();
		}
	}
	
	/**
	 * Ends the session like StopRecord, but always deletes the file and sends no finish or
	 * too-short callback; it does nothing when no recording is active.
	 */
	public void CancelRecord()
	{
		if (mIsRecording)
		{
			mIsRecording = false;
			try
			{
				mCheckFrequency = false;
				Clear();
				
				// A negative counter makes a running countdown thread exit without posting a stop.
				mCountDownCounter = -1;
				
				DeleteRecordFile();

			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (mOnVoiceRecordListener != null)
				{
					DeleteRecordFile();
					mOnVoiceRecordListener.OnRecordError(ERRORCODE_FINISHERROR, e.toString());
				}
			}
		}
	}
	
	//停止录音
	public void StopRecord(){
		// Duration is measured from the first positive amplitude, not from StartRecord; a
		// recording of 1000 ms or less, or one with no sound, is deleted and reported as too
		// short.
		if(mIsRecording){
			mIsRecording = false;
			try
			{
				// Set to -1 before stopping so an active countdown thread cannot post a second
				// stop for this session.
				mCountDownCounter = -1;
				mCheckFrequency = false;
				Clear();
			
			} 
			catch (Exception e) {
				e.printStackTrace();
				DeleteRecordFile();
				if(mOnVoiceRecordListener != null){
					mOnVoiceRecordListener.OnRecordError(ERRORCODE_FINISHERROR, e.toString());
				}
				return;
				
			}
			
			long voicemilliseconds = PublicFunction.getCurrentTime() - mStartRecordTime;
			if(voicemilliseconds > 1000 && mStartRecordTime > 0){
				// Integer division rounds down, so 1999 ms gives 1 second and 60400 ms gives 60.
				int voiceseconds  = (int) (voicemilliseconds/1000);
				if(voiceseconds == 0){ //至少也有一秒
					voiceseconds = 1;
				}
				
				if(mOnVoiceRecordListener != null){
					mOnVoiceRecordListener.OnRecordFinish(mCurrentRecordFilePath, voiceseconds);
				}
			}
			else{
				DeleteRecordFile();
				if(mOnVoiceRecordListener != null){
					mOnVoiceRecordListener.OnRecordTooShort();
				}
			}
		}
	}
	
	//存放获取录音数据和状态的监听
	public interface OnVoiceRecordListener{
		
	    void OnRecording(int aFrequency);
		void OnRecordFinish(String aRecordPath, int aVoiceSeconds);
		void OnRecordStart();
		/**
		 * Carries a string resource id; only the missing-storage start error uses it.
		 */
		void OnRecordError(int aErrorCode, int aMsgCode);
		
		//录音时间太短
		void OnRecordTooShort();
		
		//倒计时进行中
		void OnRecordCountdown(int counter);
		
		//取消倒计时
		void OnRecordCountdownCancel();
		
		//录音过程信息
		void OnRecordInfo();
		
		//取消录音
		void OnRecordCancel();
		
		/**
		 * Carries exception text from the finish paths, or null from the start and recorder error
		 * paths.
		 */
		void OnRecordError(int aErrorCode, String aFormatErrorMsg);
	}
	
	/**
	 * Without a listener, StartRecord failures go unreported and the error listener leaves the
	 * partial file in place.
	 */
	public void SetOnVoiceRecordListener(OnVoiceRecordListener aOnVoiceRecordListener){
		mOnVoiceRecordListener = aOnVoiceRecordListener;
	}
	
}
