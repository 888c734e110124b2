/*
 * Front end of the statistics SDK: a lazily created singleton that configures endpoints, records
 * crash reports and behavior events in local storage, and uploads them through UploadApi
 * callbacks. The expected order is init, which reads the server from assets, then initSystemInfo,
 * which builds the shared URL parameters and then retries one stored crash and sends a
 * first-install event. setCrashInfo assembles a text report from telephony, network, shell
 * commands and Build fields and saves it; setBehavior stores events and flushes them in one upload
 * once MAXBEHAVIORCOUNT is reached. The mBehaviorUploading flag keeps at most one batch upload in
 * flight.
 */
package com.vellania.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vellania.statistics.db.CrashInfo;
import com.vellania.util.PublicFunction;
import com.vellania.statistics.db.StatisticsInfoStorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VellaniaStatisticsSDK {
    /**
     * Singleton holder; getInstance keeps the Context passed on the first call and ignores the
     * Context of later calls.
     */
    static VellaniaStatisticsSDK 	mInstance = null;
    final String 					TAG = "VellaniaStatisticsSDK";
    Context							mContext = null;
    /**
     * Threshold for setBehavior: once the stored count reaches 20, a batch upload is started.
     */
    int								MAXBEHAVIORCOUNT = 20;
    /**
     * Device fields gathered by collectDeviceInfo; the map is reused across reports, so keys are
     * overwritten rather than accumulated.
     */
    private Map<String, String> infos = new HashMap<String, String>();

    /**
     * Message of the last saved crash, used by setCrashInfo to drop an identical repeat.
     */
    String						    mLastErrorInfo = null;
    public VellaniaStatisticsSDK(Context aContext) {
        mContext  = aContext;
    }

    public static VellaniaStatisticsSDK getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new VellaniaStatisticsSDK(aContext);
        }
        return mInstance;
    }

    public void init() {
        try {
            // Any failure, such as a missing asset, bad JSON or a missing key, is logged and
            // leaves the default endpoints in place.
            StatisticsApiConfigs.setServer(new JSONObject(PublicFunction.getFromAssets(mContext, "midatra.config")).getString("statistics_server"));
        } catch (Exception e) {
            L.e("statistics_server: " + e);
        }
    }

    public void setDebugMode(boolean aDebugMode) {
        StatisticsApiConfigs.setDebugMode(aDebugMode);
    }

    public void initSystemInfo(String aUserInfo, String aChannelID, String aAppID) {
        // Must come first: the uploads below build their URLs from the parameters this sets.
        StatisticsApiConfigs.initSystemInfo(mContext, aUserInfo, aChannelID, aAppID);
        // Only the crash returned by getCrashInfo is retried here, even if more are stored; its
        // row is deleted only on success, so network or response errors keep it for the next
        // initSystemInfo.
        final int crashcount = StatisticsInfoStorage.getInstance(mContext).getCrashInfoCount();
        if (crashcount > 0) {
            final CrashInfo crashinfo = StatisticsInfoStorage.getInstance(mContext).getCrashInfo();
            if (crashinfo != null) {
                UploadApi.getInstance().ApiError(crashinfo.aCrashType, crashinfo.aCrashTime, crashinfo.aCrashInfo, new UploadApi.OnApiErrorCallback() {
                    @Override
                    public void OnNetworkError() { }

                    @Override
                    public void OnApiErrorSuccess() {
                        StatisticsInfoStorage.getInstance(mContext).deleteCrashInfo(crashinfo.aDbid);
                    }

                    @Override
                    public void OnApiErrorResponseError(String aErrorCode) {
                    }
                });
            }
        }
        // Happen time is in seconds since the epoch; setInstall sends only while the first flag in
        // the configs preferences is still true.
        setInstall((int) (StatisticsApiConfigs.getCurrentTime() / 1000), "Install", -1, 0, null);
    }
    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo(Context ctx) {
        // Fills infos with versionName and versionCode plus every declared Build field, read
        // reflectively as a static; a field whose read or toString fails is logged and skipped.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // field.get(null) reads the static value; getDeclaredFields returns only fields
                // declared on Build itself, not those of its nested classes.
                infos.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    public void setCrashInfo(String aType, int aHappenTime, String aMsg) {
        if (aMsg == null) return;
        // Null messages and an immediate repeat are skipped; only the last message is remembered,
        // so the sequence A, B, A saves all three.
        if (aMsg.equals(mLastErrorInfo)) return;
        mLastErrorInfo = null;
        mLastErrorInfo = aMsg;
        // The report is plain text sections with headers and ==== separators, built in order:
        // message, network type, phone type, operator, connection type, ip output, MAC, DNS, then
        // device info.
        StringBuffer errorinfo = new StringBuffer();
        errorinfo.append("ErrorInfo>>>>>>\n" + aMsg);
        errorinfo.append("\n========================");

        //获取手机网络类型
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String NETWORKTYPE;
        // Only the listed radio technologies get a name; any other value from getNetworkType is
        // reported as NETWORK_TYPE_UNKNOWN.
        int networktype = tm.getNetworkType();
        if(networktype == tm.NETWORK_TYPE_GPRS){
            NETWORKTYPE = "NETWORK_TYPE_GPRS";
        }else
            if(networktype == tm.NETWORK_TYPE_EDGE){
                NETWORKTYPE = "NETWORK_TYPE_EDGE";
            }else
                if(networktype == tm.NETWORK_TYPE_UMTS){
                    NETWORKTYPE = "NETWORK_TYPE_UMTS";
                }else
                    if(networktype == tm.NETWORK_TYPE_HSDPA){
                        NETWORKTYPE = "NETWORK_TYPE_HSDPA";
                    }else
                        if(networktype == tm.NETWORK_TYPE_HSUPA){
                            NETWORKTYPE = "NETWORK_TYPE_HSUPA";
                        }else
                            if(networktype == tm.NETWORK_TYPE_HSPA){
                                NETWORKTYPE = "NETWORK_TYPE_HSPA";
                            }else
                                if(networktype == tm.NETWORK_TYPE_CDMA){
                                    NETWORKTYPE = "NETWORK_TYPE_CDMA";
                                }else
                                    if(networktype == tm.NETWORK_TYPE_EVDO_0){
                                        NETWORKTYPE = "NETWORK_TYPE_EVDO_0";
                                    }else
                                        if(networktype == tm.NETWORK_TYPE_EVDO_A){
                                            NETWORKTYPE = "NETWORK_TYPE_EVDO_A";
                                        }else
                                            if(networktype == tm.NETWORK_TYPE_1xRTT){
                                                NETWORKTYPE = "NETWORK_TYPE_1xRTT";
                                            }else{
                                                NETWORKTYPE = "NETWORK_TYPE_UNKNOWN";
                                            }
        errorinfo.append("\nNetworkType>>>>>>" + NETWORKTYPE);


        //手机制式
        String PHONETYPE = "NETWORK_TYPE_UNKNOWN";
        int phonetype = tm.getPhoneType();
        if(phonetype == tm.PHONE_TYPE_CDMA){
            PHONETYPE = "PHONE_TYPE_CDMA_Phone radio is CDMA. ";
        }else
            if(phonetype == tm.PHONE_TYPE_GSM){
                PHONETYPE = "PHONE_TYPE_GSM_Phone radio is GSM. ";
            }else
                if(phonetype == tm.PHONE_TYPE_NONE){
                    PHONETYPE = "PHONE_TYPE_NONE_No phone radio. ";
                }else
                    if(phonetype == tm.PHONE_TYPE_SIP){
                        PHONETYPE = "PHONE_TYPE_SIP_Phone is via SIP. ";
                    }
        errorinfo.append("\nPhoneType>>>>>>" + PHONETYPE);


        //运营商
        int SimOK = tm.getSimState();
        // The operator name is read only when the SIM is ready; any other SIM state is reported as
        // no sim card.
        if(SimOK == tm.SIM_STATE_READY){
            // SIM_STATE_READY Constant Value: 5 (0x00000005)
            String OperatorName =  tm.getSimOperatorName();
            errorinfo.append("\nOperatorName>>>>>>" + OperatorName);
        } else{
            errorinfo.append("\nOperatorName>>>>>> no sim card");
        }

        //connectype
        String CONNECTTYPE = getConnectType(mContext);
        errorinfo.append("\nConnectType>>>>>>" + CONNECTTYPE);

        //ip address
        String IPADDRESS = getLocalIpAddress();
        errorinfo.append("\n ip address>>>>>>\n " + IPADDRESS);

        //mac address
        String MAC = getLocalMacAddress(mContext);
        errorinfo.append("\n MAC>>>>>>" + MAC);

        //dns
        String DNSINFO = dnsInfo();
        errorinfo.append("\n getprop net.dns1>>>>>>" +DNSINFO);

        //收集deviceinfo
        collectDeviceInfo(mContext);
        StringBuffer sb = new StringBuffer();
        // Entries are written as key=value lines in HashMap iteration order, which is unspecified.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        errorinfo.append("\n========================");
        errorinfo.append("\n Device Info>>>>>>\n" + sb.toString());



        // The report is only saved locally; it is uploaded later by the retry in initSystemInfo.
        StatisticsInfoStorage.getInstance(mContext).saveCrashInfo(errorinfo.toString(), aHappenTime, aType);
    }

    /**
     * Runs getprop net.dns1 and returns its stdout when the exit code is 0, else its stderr; any
     * exception is returned as its toString, so the caller always gets text. Stdout is read fully
     * before stderr, then waitFor is called.
     */
    private String dnsInfo(){
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop net.dns1");
            StringBuffer infoMsg = new StringBuffer();
            StringBuffer errorMsg = new StringBuffer();
            String line = "";
            BufferedReader info = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while((line = info.readLine()) != null){
                infoMsg.append(line).append("\n");
            }
            BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while((line = error.readLine()) != null){
                errorMsg.append(line).append("\n");
            }
            int result = p.waitFor();
            if(result != 0){
                return errorMsg.toString();

            }else {
                return infoMsg.toString();
            }
        } catch (Exception e) {
            return e.toString();

        } finally {
            closeProcess(p);
        }
    }

    /**
     * Same pattern as dnsInfo with the ip address command; the whole command output is returned,
     * not a single address.
     */
    public String getLocalIpAddress() {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ip address");
            StringBuffer infoMsg = new StringBuffer();
            StringBuffer errorMsg = new StringBuffer();
            String line = "";
            BufferedReader info = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while((line = info.readLine()) != null){
                infoMsg.append(line).append("\n");
            }
            BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while((line = error.readLine()) != null){
                errorMsg.append(line).append("\n");
            }
            int result = p.waitFor();
            if(result != 0){
                return errorMsg.toString();

            }else {
                return infoMsg.toString();
            }
        } catch (Exception e) {
            return e.toString();

        } finally {
            closeProcess(p);
        }

    }

    /**
     * Each stream is closed in its own try so one failure doesn't stop the others, then the
     * process is destroyed; null is ignored for the case where exec threw.
     */
    private void closeProcess(Process p) {
        if (p == null) return;
        try { p.getOutputStream().close(); } catch (Exception e) { }
        try { p.getInputStream().close(); } catch (Exception e) { }
        try { p.getErrorStream().close(); } catch (Exception e) { }
        p.destroy();
    }


    public String getLocalMacAddress(Context aContext) {
        WifiManager  wifi = (WifiManager) aContext.getSystemService(aContext.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * An active network other than mobile or Wi-Fi, such as ethernet, stays CONNECTTYPE_NONE, as
     * does having no active network.
     */
    public static String getConnectType(Context context) {
        String netType = "CONNECTTYPE_NONE";
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = "CONNECTTYPE_MOBILE";
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "CONNECTTYPE_WIFI";
            }
        }
        return netType;
    }

    /**
     * A missing key counts as first install; the flag is cleared only by the success callback in
     * setInstall.
     */
    private boolean isFirstInstall() {
        SharedPreferences settings = mContext.getSharedPreferences("configs", Context.MODE_PRIVATE);
        return settings.getBoolean("first", true);
    }

    public void setInstall(int aHappenTime, String aReferer, int aClickTag, int aStayTime, String aExt) {
        // The install event goes straight to UploadApi rather than storage; a failure leaves the
        // flag set, so the next initSystemInfo sends it again.
        if (this.isFirstInstall()) {
            JSONObject obj = StatisticsApiConfigs.getbehaviorData(aHappenTime, aReferer, aClickTag, aStayTime, aExt);
            if (obj != null) {
                UploadApi.getInstance().ApiBehavior(obj.toString(), new UploadApi.OnApiBehaviorCallback() {
                    @Override
                    public void OnNetworkError() { }

                    @Override
                    public void OnApiBehaviorSuccess() {
                        SharedPreferences settings = mContext.getSharedPreferences("configs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("first", false);
                        editor.commit();
                    }

                    @Override
                    public void OnApiBehaviorResponseError(String aErrorCode) {

                    }
                });
            }
        }
    }

    public void setBehavior(int aHappenTime, String aReferer, int aClickTag, int aStayTime, String aExt) {
        JSONObject obj = StatisticsApiConfigs.getbehaviorData(aHappenTime, aReferer, aClickTag, aStayTime, aExt);
        // Every event is stored first; a stored count at or above MAXBEHAVIORCOUNT triggers
        // uploadAllBehavior, so the 20th stored event starts an upload.
        StatisticsInfoStorage.getInstance(mContext).saveBehavior(obj.toString());
        final int behaviorCount = StatisticsInfoStorage.getInstance(mContext).getbehaviorCount();
        if (behaviorCount >= MAXBEHAVIORCOUNT) {
            uploadAllBehavior();
        }
    }

    /** 行为上传中: 回调之前不再上传 */
    private boolean mBehaviorUploading = false;

    public void uploadAllBehavior() {
        // The flag is set only after storage is read and is cleared in every callback and in the
        // catch, so a failed read or upload lets the next call try again.
        if (mBehaviorUploading) {
            return;
        }
        try {
            // 只删除这次读到的行为, 上传期间新存的留到下次
            final long tLastBehaviorID = StatisticsInfoStorage.getInstance(mContext).getLastBehaviorID();
            String allbehavior = StatisticsInfoStorage.getInstance(mContext).getAllBehavior();
            mBehaviorUploading = true;
            UploadApi.getInstance().ApiBehavior(allbehavior, new UploadApi.OnApiBehaviorCallback() {
                @Override
                public void OnNetworkError() {
                    mBehaviorUploading = false;
                }

                @Override
                public void OnApiBehaviorSuccess() {
                    // Uses the id captured before getAllBehavior, so rows are cleared only up to
                    // what this batch sent.
                    StatisticsInfoStorage.getInstance(mContext).cleareBehavior(tLastBehaviorID);
                    mBehaviorUploading = false;
                }

                @Override
                public void OnApiBehaviorResponseError(String aErrorCode) {
                    mBehaviorUploading = false;
                }
            });
        } catch(Exception e) {
            mBehaviorUploading = false;
            e.printStackTrace();
        }
    }
}
