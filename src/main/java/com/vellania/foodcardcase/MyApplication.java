/*
 * Runs process-wide startup. It publishes the application Context in a static field, resolves the
 * channel ID, then initializes the TCAgent analytics agent, ApiConfig, the IWXAPI handle and
 * several singletons, installs the crash handler and records the screen size. initChannelID must
 * run before TCAgent.init because the channel is passed to it. Other code reads context and
 * mIWXAPI statically, and both are null until onCreate has run.
 */
package com.vellania.foodcardcase;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.vellania.api.ApiConfig;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.GpsManager;
import com.vellania.statistics.VellaniaStatisticsSDK;
import com.vellania.util.BFLOG;
import com.vellania.util.CrashHandler;
import com.vellania.util.PublicFunction;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Application
 */
public class MyApplication extends Application {
	public static Context context = null;
	
	public static IWXAPI  mIWXAPI;
	
	@Override
	public void onCreate() {
		context = this;
		initChannelID();
		TCAgent.LOG_ON = false;
		TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", ApiConfig.CHANNEL_ID);
		// Uncaught exceptions are reported to TCAgent only when ApiConfig.TESTMODE equals 3.
		if (ApiConfig.TESTMODE == 3) {
			TCAgent.setReportUncaughtExceptions(true);
		}
		ApiConfig.initCommonParameters(context);
		
		/** 注册微信 */
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
		
		/** 初始化GPS信息 */
		GpsManager.getInstance().init();
		InitAppUtils.getInstance().init();
		/** 初始化统计信息*/
		VellaniaStatisticsSDK.getInstance(this).init();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
		
		initScreenSize();
	}
	
	private void initChannelID() {
		// Cleared first so that a missing or unparsable config file falls through to the
		// package-name default below.
		ApiConfig.CHANNEL_ID = null;
		String fileName = "midatra.config";
		String content = PublicFunction.getFromAssets(this, fileName);
		if (content != null && content.length() > 0) {
			try {
				JSONObject json = new JSONObject(content);
				// getString throws JSONException when "channel_id" is absent; the catch leaves
				// CHANNEL_ID null, which triggers the fallback.
				ApiConfig.CHANNEL_ID = json.getString("channel_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (ApiConfig.CHANNEL_ID == null) {
			String pkName = getPackageName();
			// The package com.midatra.cn.test gets channel "2"; every other package gets "1".
			if (pkName != null && pkName.equals("com.midatra.cn.test")) {
				ApiConfig.CHANNEL_ID = "2";
			} else {
				ApiConfig.CHANNEL_ID = "1";
			}
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BFLOG.e("midatra", "availMem:" + PublicFunction.getmem_UNUSED(context) + "kb");
		try {
			// Any failure while recycling image memory is swallowed, so the callback always
			// reaches the second log line.
			AsyncImageLoader.recycle();
		} catch (Exception e) {
			
		}
		BFLOG.e("midatra", "low memory");
	}
	
	private void initScreenSize() {
		WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Width is stored as the shorter side and height as the longer one, so both stay
		// portrait-oriented in any rotation. For example, a 1920x1080 landscape reading stores
		// width 1080 and height 1920.
		PublicFunction.setScreenWidth(dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels);
		PublicFunction.setScreenHeight(dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels);
	}
}
