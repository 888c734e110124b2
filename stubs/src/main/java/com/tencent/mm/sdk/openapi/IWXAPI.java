/* Stand-in for the messenger SDK's API handle (made by WXAPIFactory): register the app, send a request, read a returned intent. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String aAppId);

	boolean sendReq(BaseReq aReq);

	boolean handleIntent(Intent aIntent, IWXAPIEventHandler aHandler);
}
