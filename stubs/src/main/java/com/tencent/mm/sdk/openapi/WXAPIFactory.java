/*
 * Stand-in for the messenger SDK's API factory. The messenger app is not part of this build: the
 * handle keeps the registered app id, logs each request it is given and answers false (not
 * delivered), and handleIntent hands a request or response carried in an intent's extras
 * (EXTRA_REQ_TRANSACTION, EXTRA_RESP_ERR_CODE) to the IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class WXAPIFactory {
	public static final String EXTRA_REQ_TRANSACTION = "wxapi_req_transaction";
	public static final String EXTRA_RESP_ERR_CODE = "wxapi_resp_err_code";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context aContext, final String aAppId, boolean aCheckSignature) {
		return new IWXAPI() {
			private String mAppId = aAppId;

			@Override
			public boolean registerApp(String aId) {
				mAppId = aId;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq aReq) {
				Log.i("IWXAPI", "app " + mAppId + ": no messenger app to take request " + aReq.transaction);
				return false;
			}

			@Override
			public boolean handleIntent(Intent aIntent, IWXAPIEventHandler aHandler) {
				if (aIntent == null) {
					return false;
				}
				if (aIntent.hasExtra(EXTRA_RESP_ERR_CODE)) {
					BaseResp tResp = new BaseResp();
					tResp.errCode = aIntent.getIntExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_OK);
					aHandler.onResp(tResp);
					return true;
				}
				if (aIntent.hasExtra(EXTRA_REQ_TRANSACTION)) {
					BaseReq tReq = new BaseReq();
					tReq.transaction = aIntent.getStringExtra(EXTRA_REQ_TRANSACTION);
					aHandler.onReq(tReq);
					return true;
				}
				return false;
			}
		};
	}
}
