package com.midatra.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.vellania.util.BFLOG;

import java.util.Locale;

/**
 * 导航语音播报：注册为 AMapNavi 的监听者，用系统 TextToSpeech 朗读导航给出的提示文字
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {
	private static final String TAG = "TTSController";
	private static TTSController mInstance = null;
	private final Context mContext;
	private TextToSpeech mTextToSpeech = null;
	private boolean mIsReady = false;
	private boolean mIsSpeaking = false;

	private TTSController(Context aContext) {
		mContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
	}

	public static synchronized TTSController getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new TTSController(aContext);
		}
		return mInstance;
	}

	public void init() {
		if (mTextToSpeech == null) {
			mTextToSpeech = new TextToSpeech(mContext, this);
		}
	}

	@Override
	public void onInit(int aStatus) {
		if (aStatus == TextToSpeech.SUCCESS) {
			mTextToSpeech.setLanguage(Locale.CHINA);
			mIsReady = true;
		} else {
			BFLOG.e(TAG, "init fail:" + aStatus);
		}
	}

	public void startSpeaking() {
		mIsSpeaking = true;
	}

	private void playText(String aText) {
		if (mIsReady && mIsSpeaking && aText != null && aText.length() > 0) {
			mTextToSpeech.speak(aText, TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	@Override
	public void onGetNavigationText(int aType, String aText) {
		playText(aText);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int aType) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation aLocation) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int aErrorCode) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int aWayId) {
	}

	@Override
	public void onGpsOpenStatus(boolean aEnabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo aNaviInfo) {
	}
}
