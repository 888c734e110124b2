/*
 * Shows the hint while a voice message is being recorded, with loading, recording and too-short
 * panels. For each of the three status values, SetStatus shows one panel and hides the other two.
 * In the recording state, the amplitude picks one of seven level drawables. The host sets through
 * SetCanCancel whether a release should cancel, and forwards touch events to OnTouch, which on
 * finger up passes that flag to the OnVoiceCancel listener.
 */
package com.vellania.chat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;

public class VoiceRecordQuickCancelTips extends LinearLayout {
	
	public static int STATUS_LOADING = 1;
	public static int STATUS_RECORDING = 2;
	public static int STATUS_TOOSHORT = 3;
	
	private LinearLayout mLoadingView = null;
	private LinearLayout mRecordingView = null;
	private TextView mRecordingStatusView = null;
	private LinearLayout mTooshortView = null;
	private ImageView mShowRecordingAnim = null;
	
	/**
	 * Passed to OnCancel on finger up; SetStatus with STATUS_LOADING resets it to false.
	 */
	private boolean mRecordCancancel = false;
	
	private VoiceRecordTips.OnVoiceCancel mOnVoiceCancel = null;
	
	public VoiceRecordQuickCancelTips(Context context) {
		super(context);
		
		inflate(context, R.layout.chatting_voice_rcd_hint_quickcancel_window, this);	
		
		mLoadingView = (LinearLayout)findViewById(R.id.voice_rcd_hint_loading);
		mRecordingView = (LinearLayout)findViewById(R.id.voice_rcd_hint_rcding);
		mRecordingStatusView = (TextView)findViewById(R.id.voice_rcd_hint_cancel_text);
		mTooshortView = (LinearLayout)findViewById(R.id.voice_rcd_hint_tooshort);
		mShowRecordingAnim = (ImageView)findViewById(R.id.voice_rcd_hint_anim);
	}

	public void setRecordingStatusText(int aResID)
	{
		mRecordingStatusView.setText(aResID);
	}

	public void SetOnVoiceCancel(VoiceRecordTips.OnVoiceCancel aOnVoiceCancel){
		mOnVoiceCancel = aOnVoiceCancel;
	}
	
	/**
	 * Values other than the three status constants leave visibility unchanged; aFrequency is used
	 * only for STATUS_RECORDING.
	 */
	public void SetStatus(Context aContext, int aStatus, int aFrequency){
		if(aStatus == STATUS_LOADING){
			mRecordCancancel = false;
			mLoadingView.setVisibility(View.VISIBLE);
			mRecordingView.setVisibility(View.GONE);
			mTooshortView.setVisibility(View.GONE);
		}
		else if(aStatus == STATUS_RECORDING){
			mLoadingView.setVisibility(View.GONE);
			mRecordingView.setVisibility(View.VISIBLE);
			mTooshortView.setVisibility(View.GONE);
			
			ShowRecordingAnim(aContext, aFrequency);
		}
		else if(aStatus == STATUS_TOOSHORT){
			mLoadingView.setVisibility(View.GONE);
			mRecordingView.setVisibility(View.GONE);
			mTooshortView.setVisibility(View.VISIBLE);
		}
	}
	
	private void ShowRecordingAnim(Context aContext, int aFrequency){
		int level = 0;
		// Maps amplitude to a level from 1 to 7: up to 2600 gives 1, each band up to 3800 adds
		// one, and above 3800 gives 7; for example, 3000 falls in the 2800 to 3100 band and gives
		// level 3.
		if(aFrequency<= 2600){
		
			level = 1;
		}
		else if(aFrequency>2600 && aFrequency<=2800){
			
			level = 2;
		}
		else if(aFrequency>2800 && aFrequency<=3100){
			
			level = 3;
		}
		else if(aFrequency>3100 && aFrequency<=3400){
			
			level = 4;
		}
		else if(aFrequency>3400 && aFrequency<=3600){
			
			level = 5;
		}
		else if(aFrequency>3600 && aFrequency<=3800){
			
			level = 6;
		}
		else if (aFrequency>3800){
			
			level = 7;
		}
		
		if (level>7)
		{
			mShowRecordingAnim.setBackgroundResource(R.drawable.amp7);
		}
		else if (level==0)
		{
			mShowRecordingAnim.setBackgroundResource(R.drawable.amp1);
		}
		else
		{
			// The drawable is looked up by the name built from the level in the app's package, so
			// level 3 resolves amp3; getIdentifier returns 0 when no such drawable exists.
			mShowRecordingAnim.setBackgroundResource(aContext.getResources().getIdentifier("amp"+level,"drawable", aContext.getPackageName()));
		}
	}
	
	public void SetCanCancel(boolean aEnable){
		mRecordCancancel = aEnable;
	}
	
	/**
	 * Only ACTION_UP triggers the callback; other actions are ignored.
	 */
	public void OnTouch(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(mOnVoiceCancel != null){
				mOnVoiceCancel.OnCancel(mRecordCancancel);
			}
		}
	}
}
