/*
 * Serializable bundle of a share's base record with its array of comments, its array of likes and
 * a reply string. It has only getters and setters, and the arrays are stored and returned as the
 * same references.
 */
package com.vellania.model;

import java.io.Serializable;

public class ShareDetail implements Serializable{
    private static final long serialVersionUID = -2284513173580241373L;

    private ShareBase base;
    
    private ShareComment comments[];
    
    private ShareZan zans[];
    
    private String replyComment = null;

    public ShareBase getBase() {
        return base;
    }

    public void setBase(ShareBase base) {
        this.base = base;
    }

    public ShareComment [] getComments() {
        return comments;
    }

    public void setComments(ShareComment comments[]) {
        this.comments = comments;
    }

    public ShareZan[] getZans() {
        return zans;
    }

    public void setZans(ShareZan[] zans) {
        this.zans = zans;
    }

	public String getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(String replyComment) {
		this.replyComment = replyComment;
	}
    
    
}
