/*
 * Pairs a picture with a ShareComment reply, through getters and setters only.
 */
package com.vellania.model;

public class ShareAtCommon {
	private Pic pic;
	private ShareComment reply;
	

	public ShareComment getReply() {
		return reply;
	}
	public void setReply(ShareComment reply) {
		this.reply = reply;
	}
	public Pic getPic() {
		return pic;
	}
	public void setPic(Pic pic) {
		this.pic = pic;
	}
	
}
