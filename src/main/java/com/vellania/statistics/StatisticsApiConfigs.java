/*
 * Builds the statistics upload URLs and the shared query-string suffix appended to them. The
 * endpoint fields are computed at class load from debug mode and rebuilt by setDebugMode, which
 * setServer also calls, so a configured server replaces the default host and port. initSystemInfo
 * must run before ApiError(...) or ApiBehavior() give complete URLs, because both concatenate
 * mParameters, which stays null until then. Other helpers gather the device id, version code, time
 * and a random number, and package behavior events as JSON.
 */
package com.vellania.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsApiConfigs {
    private static boolean DEBUG_MODE = false;

    public static void setDebugMode(boolean aEnable) {
        DEBUG_MODE = aEnable;
        host = mServer != null ? mServer : DEBUG_MODE ? "test.metrics.example" : "metrics.example";
        port = DEBUG_MODE && mServer == null ? ":81" : "";
        HOST = "http://" + host + port + "/" + version;
        ApiError = HOST + "/index.php?c=ApiError::upload";
        ApiBehavior = HOST + "/index.php?c=ApiBehavior::upload";
    }

    /** 统计服务器(assets/midatra.config 的 "statistics_server", 如 127.0.0.1:8080), 设置后代替默认地址 */
    private static String mServer = null;

    /**
     * Rebuilds every URL by re-running setDebugMode with the current flag, so the order of
     * setServer and setDebugMode calls doesn't change the final URLs.
     */
    public static void setServer(String aServer) {
        mServer = aServer;
        setDebugMode(DEBUG_MODE);
    }

    public static boolean getDebugMode() {
        return DEBUG_MODE;
    }

    /**
     * These initializers run after DEBUG_MODE is false, so the default URLs use the non-debug host
     * until setDebugMode or setServer is called.
     */
    private static String host = DEBUG_MODE ? "test.metrics.example" : "metrics.example";
    private static String port = DEBUG_MODE ? ":81" : "";
    private static String version = "v2";
    private static String HOST = "http://" + host + port + "/" + version;

    private static String ApiError 	    	= HOST + "/index.php?c=ApiError::upload";
    private static String ApiBehavior       = HOST + "/index.php?c=ApiBehavior::upload";

    private static String mParameters 		= null;

    public static String ERRORTYPE_UNKNOW = "unknow";
    public static String ERRORTYPE_CLIENT = "client";
    public static String ERRORTYPE_SERVER = "server";

    /**
     * Maps the type to the numeric code sent in the URL: client gives 2, server gives 3, and
     * anything else, including unknow, gives 1. aType must not be null, since equals is called on
     * it.
     */
    private static int getErrorType(String aType) {
        int ret = 1;
        if ( aType.equals(ERRORTYPE_CLIENT)) {
            ret = 2;
        } else if (aType.equals(ERRORTYPE_SERVER)) {
            ret = 3;
        }
        return ret;
    }

    public static String ApiError(String aType, int aHappenTime) {
        // For type client at happenTime 1000, the result ends with &type=2&happenTime=1000.
        return ApiError + mParameters + "&type=" + getErrorType(aType) + "&happenTime=" + aHappenTime;
    }

    public static String ApiBehavior() {
        return ApiBehavior + mParameters;
    }

    public static JSONObject getbehaviorData(int aHappenTime, String aReferer, int aClickTag, int aStayTime, String aExt) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("happenTime", aHappenTime);
            ret.put("referer", aReferer);
            ret.put("clickTag", aClickTag);
            ret.put("stayTime", aStayTime);
            ret.put("ext", aExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    static String mImei = null;
    public static String GetPhoneDeviceId(Context aContext) {
        String s = "1234567890123456789";
        try {
            TelephonyManager TM = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
            s = TM.getDeviceId();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * The combined value is cached in static mImei after the first non-empty build, so later calls
     * skip both system service lookups; it is imei: plus the device id followed directly by the
     * Wi-Fi MAC.
     */
    public static String GetImei(Context aContext) {
        if (mImei == null || mImei.length() == 0) {
            String imei = GetPhoneDeviceId(aContext);
            WifiManager wifi = (WifiManager) aContext.getSystemService(aContext.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mImei = "imei:" + imei + info.getMacAddress();
        }
        return mImei;
    }

    public static int getVersionCode(Context aContext) {
        int versionCode = -1;
        try {
            PackageInfo pinfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static long getCurrentTime() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    public static int getRandom() {
        return (int) (Math.random() * 10000);
    }

    public static void changeUserInfo(String aUserInfo) {

    }

    public static void initSystemInfo(Context aContext, String aUserInfo, String aChannelID, String aAppID)
    {
        String imei 		= GetImei(aContext);
        // MD5 of the combined id, the current time in whole seconds and a random 0 to 9999 value,
        // so the key differs on each initSystemInfo call.
        String sessionkey 	= StatisticsHttpUtils.String2Md5(imei + (getCurrentTime() / 1000) + getRandom());

        StringBuffer ret = new StringBuffer();
        ret.append("&fd_deviceOs");
        ret.append("=");
        ret.append("4");
        ret.append("&fd_imei");
        ret.append("=");
        ret.append(StatisticsHttpUtils.URLEncoder(imei));
        ret.append("&fd_deviceModel");
        ret.append("=");
        ret.append(StatisticsHttpUtils.URLEncoder(Build.MODEL));
        ret.append("&fd_deviceOsVersion");
        ret.append("=");
        ret.append(StatisticsHttpUtils.URLEncoder(Build.VERSION.RELEASE));
        ret.append("&fd_appid");
        ret.append("=");
        ret.append(StatisticsHttpUtils.URLEncoder(aAppID));
        ret.append("&fd_appVersion");
        ret.append("=");
        ret.append(getVersionCode(aContext));
        ret.append("&fd_channelId");
        ret.append("=");
        ret.append(StatisticsHttpUtils.URLEncoder(aChannelID));
        ret.append("&fd_userid");
        ret.append("=");
        ret.append(StatisticsHttpUtils.URLEncoder(aUserInfo));
        ret.append("&fd_sessionKey");
        ret.append("=");
        ret.append(sessionkey);

        // The suffix starts with &, so it is appended directly after each endpoint's existing
        // query string.
        mParameters = ret.toString();
    }
}
