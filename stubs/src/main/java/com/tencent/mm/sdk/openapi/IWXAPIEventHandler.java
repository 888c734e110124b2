/* Stand-in for the messenger SDK's receiver of the requests and responses that IWXAPI.handleIntent reads from an intent. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq aReq);

	void onResp(BaseResp aResp);
}
