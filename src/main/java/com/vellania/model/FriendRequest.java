/*
 * Friend request notification: a request id, a type, the sending user, a message, referer fields,
 * a typeid and a read flag. Every accessor plainly reads or writes its field.
 */
package com.vellania.model;

/**
 * 好友申请（通知）结构
 */
public class FriendRequest {

    /**
     * The notification's id; it defaults to 0 until set.
     */
    private int request_id = 0;
    /**
     * An int type that defaults to 0; typeid below is a separate String.
     */
    private int type = 0;
    /**
     * 好友请求的发送者
     */
    private UserBase user = null;
    private String message = null;
    /**
     * referer is an int code, and referer_desc holds its text. Both are set independently.
     */
    private int referer = 0;
    private String referer_desc = null;
    private String typeid = null;
    /**
     * Starts unread. The getter is isRead and the setter is setIsread.
     */
    private boolean isread = false;

    /**
     * 该ID为通知的唯一ID
     */
    public int getRequest_id() {
        return request_id;
    }


    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }


    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }


    public UserBase getUser() {
        return user;
    }


    public void setUser(UserBase user) {
        this.user = user;
    }


    public String getMessage() {
        return message;
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public int getReferer() {
        return referer;
    }


    public void setReferer(int referer) {
        this.referer = referer;
    }


    public String getReferer_desc() {
        return referer_desc;
    }


    public void setReferer_desc(String referer_desc) {
        this.referer_desc = referer_desc;
    }


    public String getTypeid() {
        return typeid;
    }


    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }


    public boolean isRead() {
        return isread;
    }


    public void setIsread(boolean isread) {
        this.isread = isread;
    }
}
