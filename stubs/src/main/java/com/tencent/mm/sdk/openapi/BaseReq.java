/* Stand-in for the messenger SDK's request: its transaction id. */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
