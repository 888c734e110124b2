/*
 * Serializable state of one chat session: its ids, type, title, tip, draft text, time, avatar,
 * send status, notification switch and count. copy overwrites most of these fields from another
 * session.
 */
package com.vellania.model;

import java.io.Serializable;

public class ChatSessionInfo implements Serializable{
    
	/**
	 * A fixed serialVersionUID keeps serialized sessions readable across compatible changes.
	 */
	private static final long serialVersionUID = 8567627149895207588L;
	
	/**
	 * recordid and time are longs that default to 0; sessionid is a String and starts null.
	 */
	private long recordid = 0;
	private String sessionid = null;
	private SESSIONTYPE type = null;
	private String title = null;
	private String tips = null;
	private String drafts = null; 
	private long time = 0;
	private Pic avatarid = null;
	private SESSIONSTATUS status = null;
	/**
	 * Notifications are on unless setNotifyEnable(false) is called.
	 */
	private boolean isNotifyEnable = true;
	private int count = 0;
	
	
	/**
	 * Send state of the session's content; status starts null until one of these is set.
	 */
	public static enum SESSIONSTATUS {
		SUCCESS,DRAFT,FAIL,SENDING
	}
    
    /**
     * SINGLE or MULTI session; type stays null until set.
     */
    public static enum SESSIONTYPE {
        SINGLE,MULTI
    }

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	
	public SESSIONTYPE getType() {
		return type;
	}

	public void setType(SESSIONTYPE type) {
		this.type = type;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Pic getAvatarid() {
		return avatarid;
	}

	public void setAvatarid(Pic avatarid) {
		this.avatarid = avatarid;
	}
	
	public SESSIONSTATUS getStatus() {
		return status;
	}

	public void setStatus(SESSIONSTATUS status) {
		this.status = status;
	}

	public long getRecordid() {
		return recordid;
	}

	public void setRecordid(long recordid) {
		this.recordid = recordid;
	}

	/**
	 * Copies nine fields from the argument but not count or isNotifyEnable, which keep this
	 * object's values. For example, if this session has count 3 and the source has count 0, count
	 * is still 3 after the copy. A null argument throws NullPointerException.
	 */
	public void copy(ChatSessionInfo aChatSessionInfo) {
		setAvatarid(aChatSessionInfo.getAvatarid());
		setRecordid(aChatSessionInfo.getRecordid());
		setSessionid(aChatSessionInfo.getSessionid());
		setStatus(aChatSessionInfo.getStatus());
		setTime(aChatSessionInfo.getTime());
		setTips(aChatSessionInfo.getTips());
		setType(aChatSessionInfo.getType());
		setTitle(aChatSessionInfo.getTitle());
		setDrafts(aChatSessionInfo.getDrafts());
	}

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDrafts() {
        return drafts;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    public boolean isNotifyEnable() {
        return isNotifyEnable;
    }

    public void setNotifyEnable(boolean isNotifyEnable) {
        this.isNotifyEnable = isNotifyEnable;
    }
	
	
}
