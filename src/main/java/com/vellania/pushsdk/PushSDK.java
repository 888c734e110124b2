/*
 * Starts and stops MidaTraIMService; both calls send a startService intent and differ only in the
 * action string, so the service tells them apart by action.
 */
package com.vellania.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.vellania.pushsdk.service.MidaTraIMService;
import com.vellania.pushsdk.utils.L;

public class PushSDK {

    private static PushSDK mInstance = null;

    Context mContext = null;

    public PushSDK(Context aContext) {
        mContext = aContext;
    }

    /**
     * Returns one shared instance; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static PushSDK getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new PushSDK(aContext);
        }
        return mInstance;
    }

    public void setDebugEnable(boolean aEnable) {
        L.setLogEnable(aEnable);
    }

    public void startPushService() {
        Intent intent = new Intent(mContext, MidaTraIMService.class);
        intent.setAction("start");
        mContext.startService(intent);
    }

    public void stopPushService() {
        Intent intent = new Intent(mContext, MidaTraIMService.class);
        intent.setAction("stop");
        mContext.startService(intent);
    }

}
