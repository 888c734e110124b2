/*
 * Serializable comment on a share. It holds ids for the share, the comment and a parent, plus
 * content, add time, author, an optional receiver and picture, a local database id, a reply string
 * and a sent flag. copy takes over the server-side fields of another comment while keeping this
 * object's local state.
 */
package com.vellania.model;

import java.io.Serializable;

public class ShareComment implements Serializable {
    private static final long serialVersionUID = 8771539505552747742L;

    private int share_id;

    private int id = 0;

    private int pid;

    private String content;

    private int addtime;

    private UserBase author;

    private UserBase receiver = null;

    private Pic pic;

    private long dbid;
    
    private String replyComment = null;
    
    /**
     * isSended starts true, id starts at 0, and receiver and replyComment start null.
     */
    private boolean isSended = true;

    public Pic getPic() {
        return pic;
    }

    public void setPic(Pic pic) {
        this.pic = pic;
    }

    public int getShare_id() {
        return share_id;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAddtime() {
        return addtime;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    public UserBase getAuthor() {
        return author;
    }

    public void setAuthor(UserBase author) {
        this.author = author;
    }

    public UserBase getReceiver() {
        return receiver;
    }

    public void setReceiver(UserBase receiver) {
        this.receiver = receiver;
    }
    
    /**
     * Sets id, addtime, author, content, pic, pid, receiver and share_id from the argument. It
     * leaves dbid, replyComment and isSended untouched, so a locally stored comment keeps its
     * database id and send state. Author, receiver and pic are shared by reference, not
     * duplicated, and a null argument throws NullPointerException.
     */
    public void copy(ShareComment aShareComment){
    	this.setId(aShareComment.getId());
    	this.setAddtime(aShareComment.getAddtime());
    	this.setAuthor(aShareComment.getAuthor());
    	this.setContent(aShareComment.getContent());
    	this.setPic(aShareComment.getPic());
    	this.setPid(aShareComment.getPid());
    	this.setReceiver(aShareComment.getReceiver());
    	this.setShare_id(aShareComment.getShare_id());
    }

	public String getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(String replyComment) {
		this.replyComment = replyComment;
	}

	public boolean isSended() {
		return isSended;
	}

	public void setSended(boolean isSended) {
		this.isSended = isSended;
	}

	public long getDbid() {
		return dbid;
	}

	public void setDbid(long dbid) {
		this.dbid = dbid;
	}
    
}
