/*
 * Serializable record of one like on a share: the share id, the liking user, an integer add time
 * and the like's own id, set and read through plain accessors.
 */
package com.vellania.model;

import java.io.Serializable;

public class ShareZan implements Serializable {
	private static final long serialVersionUID = -1272613610126470859L;

	private int share_id;

	private UserBase author;

	private int addtime;

	private int zan_id;

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public UserBase getAuthor() {
		return author;
	}

	public void setAuthor(UserBase author) {
		this.author = author;
	}

	public int getAddtime() {
		return addtime;
	}

	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}

	public int getZan_id() {
		return zan_id;
	}

	public void setZan_id(int zan_id) {
		this.zan_id = zan_id;
	}

	
}
