/* Stand-in for the messenger SDK's web page content of a message: its URL. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
