/*
 * A floating hint panel for voice recording that shows one of three panes (loading, recording with
 * a level image, too short) and tracks whether the finger lies over a cancel area. The host
 * forwards its touch events to OnTouch. Down and move events compare raw screen coordinates with
 * the cancel area's on-screen bounds and switch the cancel text and the mRecordCancancel flag. Up
 * reports that flag through OnVoiceCancel. SetStatus(STATUS_LOADING) clears the flag before each
 * new recording.
 */
package com.vellania.chat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.pushsdk.utils.L;

public class VoiceRecordTips extends LinearLayout {

	private LinearLayout mLoadingView = null;

	private LinearLayout mRecordingView = null;
	private LinearLayout mTooshortView = null;

	private ImageView mShowRecordingAnim = null;
	private LinearLayout mVoiceCancelArea = null;

	/**
	 * Status codes for SetStatus; any other value leaves pane visibility as it is.
	 */
	public static int STATUS_LOADING = 1;
	public static int STATUS_RECORDING = 2;
	public static int STATUS_TOOSHORT = 3;

	/**
	 * True only while the last down or move event lay inside the cancel area; this is the value
	 * reported on ACTION_UP.
	 */
	private boolean mRecordCancancel = false;

	private int CANCELAREAVIEWSTATUS_INTOUCH = 1;
	private int CANCELAREAVIEWSTATUS_OUTTOUCH = 2;
	/**
	 * Starts at -1, which matches neither state, so the first SetCancelAreaViewStatus call always
	 * sets the cancel text.
	 */
	private int mCancelAreaViewStatus = -1;

	/**
	 * Called on finger up; true means the finger was released inside the cancel area.
	 */
	public interface OnVoiceCancel {
		public void OnCancel(boolean cancancel);
	}

	private OnVoiceCancel mOnVoiceCancel = null;

	public VoiceRecordTips(Context aContext) {
		super(aContext);
		inflate(aContext, R.layout.chatting_voice_rcd_hint_window, this);
		mLoadingView = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		mRecordingView = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		mTooshortView = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

		mShowRecordingAnim = (ImageView) findViewById(R.id.voice_rcd_hint_anim);

		mVoiceCancelArea = (LinearLayout) findViewById(R.id.voice_rcd_hint_cancel_area);

		mVoiceCancelArea.setOnTouchListener(mCancelTouchListener);
	}

	public void SetOnVoiceCancel(OnVoiceCancel aOnVoiceCancel) {
		mOnVoiceCancel = aOnVoiceCancel;
	}

	/**
	 * aFrequency is used only for STATUS_RECORDING, and aContext only for looking up the level
	 * drawable.
	 */
	public void SetStatus(Context aContext, int aStatus, int aFrequency) {
		if (aStatus == STATUS_LOADING) {
			mRecordCancancel = false;
			mLoadingView.setVisibility(View.VISIBLE);
			mRecordingView.setVisibility(View.GONE);
			mTooshortView.setVisibility(View.GONE);
		} else if (aStatus == STATUS_RECORDING) {
			mLoadingView.setVisibility(View.GONE);
			mRecordingView.setVisibility(View.VISIBLE);
			mTooshortView.setVisibility(View.GONE);
			ShowRecordingAnim(aContext, aFrequency);
		} else if (aStatus == STATUS_TOOSHORT) {
			mLoadingView.setVisibility(View.GONE);
			mRecordingView.setVisibility(View.GONE);
			mTooshortView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the level to one of seven bands, e.g. 3000 is above 2800 and at most 3100, so it gives
	 * 3; any value up to 2600, negatives included, gives 1, and anything above 3800 gives 7.
	 */
	private void ShowRecordingAnim(Context aContext, int aFrequency) {
		L.log("ShowRecordingAnim", "" + aFrequency);
		int tLayerCount = 0;

		if (aFrequency <= 2600) {
			tLayerCount = 1;
		} else if (aFrequency > 2600 && aFrequency <= 2800) {
			tLayerCount = 2;
		} else if (aFrequency > 2800 && aFrequency <= 3100) {
			tLayerCount = 3;
		} else if (aFrequency > 3100 && aFrequency <= 3400) {
			tLayerCount = 4;
		} else if (aFrequency > 3400 && aFrequency <= 3600) {
			tLayerCount = 5;
		} else if (aFrequency > 3600 && aFrequency <= 3800) {
			tLayerCount = 6;
		} else if (aFrequency > 3800) {
			tLayerCount = 7;
		}

		if (tLayerCount > 7) {
			mShowRecordingAnim.setBackgroundResource(R.drawable.amp7);
		} else if (tLayerCount == 0) {
			mShowRecordingAnim.setBackgroundResource(R.drawable.amp1);
		} else {
			// The chain above always yields 1 to 7, so the image is the drawable named amp plus
			// that count, e.g. amp3, looked up in the app's package.
			mShowRecordingAnim.setBackgroundResource(aContext.getResources().getIdentifier("amp" + tLayerCount, "drawable", aContext.getPackageName()));
		}
	}

	/**
	 * Shows either the full cancel area or only the small icon; enabling resets to the
	 * out-of-touch text with the flag false, if the state was not already out-of-touch.
	 */
	public void SetCanCancel(boolean aEnable) {
		mVoiceCancelArea.setVisibility(aEnable ? View.VISIBLE : View.GONE);
		findViewById(R.id.voice_rcd_hint_cancel_icon_small).setVisibility(!aEnable ? View.VISIBLE : View.GONE);
		if (aEnable) {
			SetCancelAreaViewStatus(CANCELAREAVIEWSTATUS_OUTTOUCH);
		}
	}

	/**
	 * Raw coordinates are used because isInAreaView compares them with getLocationOnScreen;
	 * actions other than down, move and up are ignored.
	 */
	public void OnTouch(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int action = event.getAction();
		switch (action){    
			case MotionEvent.ACTION_DOWN:    
			case MotionEvent.ACTION_MOVE:
				if (isInAreaView(x, y)) {
					SetCancelAreaViewStatus(CANCELAREAVIEWSTATUS_INTOUCH);
				} else {
					SetCancelAreaViewStatus(CANCELAREAVIEWSTATUS_OUTTOUCH);
				}
				break;    
			case MotionEvent.ACTION_UP:
				if (mOnVoiceCancel != null) {
					mOnVoiceCancel.OnCancel(mRecordCancancel);
				}
		}        
	}

	/**
	 * The bounds test is strict, so for an area at x 100 with width 200, only x 101 to 299 counts
	 * as inside; it relies on measured sizes, so the area must already be laid out.
	 */
	private boolean isInAreaView(int x, int y) {
		int[] lcoation = new int[2];
		mVoiceCancelArea.getLocationOnScreen(lcoation);
		int mCancelViewX = lcoation[0];
		int mCancelViewY = lcoation[1];
		int mCancelViewWidth = mVoiceCancelArea.getMeasuredWidth();
		int mCancelViewHeight = mVoiceCancelArea.getMeasuredHeight();

		if (x > mCancelViewX && x < mCancelViewX + mCancelViewWidth) {
			if (y > mCancelViewY && y < mCancelViewY + mCancelViewHeight) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Acts only on a change of state, so repeated move events inside or outside the area do not
	 * reset the text each time.
	 */
	private void SetCancelAreaViewStatus(int aStatus) {
		if (mCancelAreaViewStatus != aStatus) {
			mCancelAreaViewStatus = aStatus;
			TextView canceltext = (TextView) mVoiceCancelArea.findViewById(R.id.voice_rcd_hint_cancel_text);
			if (mCancelAreaViewStatus == CANCELAREAVIEWSTATUS_INTOUCH) {
				canceltext.setText(R.string.chatfooter_cancel_rcd_release);
				mRecordCancancel = true;
			} else if (mCancelAreaViewStatus == CANCELAREAVIEWSTATUS_OUTTOUCH) {
				canceltext.setText(R.string.chatfooter_cancel_rcd);
				mRecordCancancel = false;
			}
		}
	}

	/**
	 * Returning false leaves the touch unconsumed; tracking is done through OnTouch instead.
	 */
	OnTouchListener mCancelTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
}
