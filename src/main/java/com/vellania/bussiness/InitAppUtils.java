/*
 * Fetches the data the app needs before use, a city list and server configuration, and starts or
 * stops the app's background parts. initAppInfo checks what is already stored. If anything is
 * missing it requests cities, then server settings after the cities arrive, and reports through
 * OnInitAppListener. When both in-memory flags are true, isAllInitFinish stores two "1" flags that
 * isInfoInitFinish later reads; getInstance creates a single shared instance lazily.
 */
package com.vellania.bussiness;

import android.content.Context;
import android.content.Intent;

import com.vellania.api.ApiConfig;
import com.vellania.api.ApiConfigure;
import com.vellania.api.listener.OnCityListener;
import com.vellania.api.listener.OnSettingListener;
import com.vellania.chat.MessageController;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.location.GpsManager;
import com.vellania.model.City;
import com.vellania.model.ServerConfig;
import com.vellania.pushsdk.PushSDK;
import com.vellania.service.MessagePushService;
import com.vellania.statistics.VellaniaStatisticsSDK;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.loopj.android.http.RequestHandle;

/**
 * 初始化应用相关信息，
 */
public class InitAppUtils {
	private static final String TAG = "InitAppUtils";
	private static InitAppUtils mInstance = null;
	private Context mContext = null;
	private boolean initCityFinish= false;
	private boolean initConfigFinish=false;
	/**
	 * Handles of the latest city and settings requests, kept so that a failure in either can
	 * cancel both; null until a request starts.
	 */
	private RequestHandle listAllCity=null;
	private RequestHandle listAllConfig=null;
	public InitAppUtils(){
		mContext = MyApplication.context;
	}
	public static InitAppUtils getInstance() {
		if (mInstance == null) {
			mInstance = new InitAppUtils();
		}
		return mInstance;
	}
	
	public void init() {
	}
	
	/**
	 * 是否已完成了必要信息的初始化
	 * @return
	 */
	private boolean isAllInitFinish() {

		// Besides answering, this stores both completion flags whenever both are true, so a true
		// result always leaves storage marked.
		boolean aIsAllInitFinish = initCityFinish&&initConfigFinish;

		if (aIsAllInitFinish) {
			ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_CITY_INIT_FINISH, "1");
			ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_SYSTEM_CONFIG_INIT_FINISH, "1");
		}
		return aIsAllInitFinish;
	}
	public void startApp(boolean aIsFromRegister) {
		// 开启服务接收
		Intent i = new Intent(mContext, MessagePushService.class);
		i.setAction("start");
		mContext.startService(i);
		// 启动定位
		GpsManager.getInstance().init();
		// 开启消息监听
		MessageController.getInstance(mContext).init();
		//默认不开启调试模式，上线运营发布时必须为false
		VellaniaStatisticsSDK.getInstance(mContext).setDebugMode(
				false);
		// 开启统计
		VellaniaStatisticsSDK.getInstance(mContext).initSystemInfo(
				PublicFunction.getUserId(), ApiConfig.CHANNEL_ID,
				"YOUR_STATISTICS_APP_ID");
		Intent intent = new Intent(mContext,
				Homepage.class);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity;
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Homepage.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fromregister", aIsFromRegister);
		mContext.startActivity(intent);
	

		// 开启推送服务
		PushSDK.getInstance(mContext).startPushService();

	}

	public void stopApp() {
		// 关闭服务接收
		Intent i = new Intent(mContext, MessagePushService.class);
		i.setAction("stop");
		// Stopping also goes through startService; the service tells the two cases apart by the
		// "stop" or "start" action.
		mContext.startService(i);

		// 停止推送服务
		PushSDK.getInstance(mContext).stopPushService();

	}
	
	/**
	 * 必须的信息是否已获取
	 * @return
	 */
	public  boolean isInfoInitFinish(){
		String isCityInitFinish = ServerConfigInfoStorage.getInstance()
				.getConfigInfo(ServerConfigUtils.CONFIG_TYPE_CITY_INIT_FINISH);
		String isSystemConfigInitFinish = ServerConfigInfoStorage.getInstance()
				.getConfigInfo(ServerConfigUtils.CONFIG_TYPE_SYSTEM_CONFIG_INIT_FINISH);
		return (isCityInitFinish != null && isCityInitFinish.equals("1")
				&& isSystemConfigInitFinish != null && isSystemConfigInitFinish
					.equals("1"));
		
	}
	private void cancelInitAppInfo(){
		if (listAllCity!=null) {
			// Passing true allows a request already running to be interrupted.
			listAllCity.cancel(true);
		}
		if (listAllConfig!=null) {
			listAllConfig.cancel(true);
		}
	}
	private void listAllCity(final OnInitAppListener aOnInitAppListener){
		BFLOG.e(TAG, "listAllCity");
		listAllCity=ApiConfigure.getInstance().city(mContext, "0", new OnCityListener() {
			
			@Override
			public void onSuccess(City[] aCitys) {
				CityInfoStorage.getInstance().setCity_Infos(aCitys);
				initCityFinish = true;
				// The requests run one after another: settings are requested only after cities
				// succeed while settings are still missing.
				if (isAllInitFinish()) {
					if (aOnInitAppListener!=null) {
						aOnInitAppListener.onFinish();
					}
				}else{
					listAllConfig(aOnInitAppListener);
				}
			}

			@Override
			public void onFailure(String aResponseCode) {
				initCityFinish = false;
				// The first failure clears its own flag, cancels both requests and reports onFail;
				// the other step's flag is left as it was.
				cancelInitAppInfo();
				if (aOnInitAppListener!=null) {
					aOnInitAppListener.onFail();
				}
			}
		});
	}
	private void listAllConfig(final OnInitAppListener aOnInitAppListener) {
		BFLOG.e(TAG, "listAllConfig");
		listAllConfig = ApiConfigure.getInstance().setting(mContext,
				new OnSettingListener() {

					@Override
					public void onSuccess(ServerConfig[] aApiSocketConfig,
							ServerConfig[] aFileSocketConfig,
							ServerConfig[] aIMSocketConfig) {
						initConfigFinish = true;
						// When reached through listAllCity the cities are already marked done, so
						// this success finishes initialization.
						if (isAllInitFinish()) {
							if (aOnInitAppListener != null) {
								aOnInitAppListener.onFinish();
							}
						}

					}

					@Override
					public void onFailure(String aResponseCode) {
						initConfigFinish = false;
						cancelInitAppInfo();
						if (aOnInitAppListener!=null) {
							aOnInitAppListener.onFail();
						}
					}
				});
	}

	/**
	 * 初始化应用信息
	 * @param aOnInitAppListener
	 */
	public void initAppInfo(final OnInitAppListener aOnInitAppListener) {
		
		int citycount = CityInfoStorage.getInstance().getCityCount();
		String configstr1 = ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_IM_SERVER_CONFIG);
		String configstr2 = ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_API_SERVER_CONFIG);
		String configstr3 = ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_FILE_SERVER_CONFIG);
		// Example: with 12 stored cities but no IM config, initCityFinish is true and
		// initConfigFinish false. Because the chain always starts at listAllCity, cities are
		// fetched again before settings.
		initConfigFinish = (configstr1 != null && configstr2 != null && configstr3 != null);
		initCityFinish = citycount > 0;
		if (isAllInitFinish()) {
			// A start that finds everything stored is recorded as OPEN, otherwise as INSTALL.
			StatiticsUtils.tongji(TAG, StatiticsUtils.OPEN);
			if (aOnInitAppListener!=null) {
				aOnInitAppListener.onFinish();
			}
		}else{
			StatiticsUtils.tongji(TAG, StatiticsUtils.INSTALL);

			// 未得到信息从服务器上获取信息
			listAllCity(aOnInitAppListener);
		}
	

	}
	/**
	 * 初始化APP信息回调接口
	 */
	public interface OnInitAppListener{
		public void onFinish();
		public void onFail();
	}
	
	
	

}
