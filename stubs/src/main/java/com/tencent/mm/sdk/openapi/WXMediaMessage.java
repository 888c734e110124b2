/* Stand-in for the messenger SDK's message: its content object, title, description and thumbnail bytes. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public final WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject aMediaObject) {
		mediaObject = aMediaObject;
	}
}
