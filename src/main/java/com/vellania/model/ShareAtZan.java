/*
 * Serializable pairing of a picture with a ShareZan record, set and read through getters and
 * setters.
 */
package com.vellania.model;

import java.io.Serializable;

public class ShareAtZan implements Serializable {
	private static final long serialVersionUID = -212933683456011059L;

	private Pic pic;
	private ShareZan zan;
	
	public ShareZan getZan() {
		return zan;
	}
	public void setZan(ShareZan zan) {
		this.zan = zan;
	}
	public Pic getPic() {
		return pic;
	}
	public void setPic(Pic pic) {
		this.pic = pic;
	}
	
	

}
