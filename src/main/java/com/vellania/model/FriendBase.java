/*
 * Serializable friend list entry: the friend's UserBase, a timeout, two text fields and the
 * letters used to sort the friend's name.
 */
package com.vellania.model;

import java.io.Serializable;

/**
 * 好友列表，名字和状态
 */
public class FriendBase implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized entries readable after compatible changes.
     */
    private static final long serialVersionUID = -8075148848613178683L;
    /**
     * An int timeout that defaults to 0.
     */
    private int timeout = 0;
    private UserBase userbase = null;
    private String text = null;
    private String recent = null;
    // 姓名对应的字母
    private String orderpinyin = null;

    /**
     * getBase and setBase read and write the userbase field; the accessor names differ from the
     * field name.
     */
    public UserBase getBase() {
        return userbase;
    }

    public void setBase(UserBase userbase) {
        this.userbase = userbase;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRecent() {
        return recent;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 好友的姓名对应的字母
     */
    public String getOrderpinyin() {
        return orderpinyin;
    }

    public void setOrderpinyin(String orderpinyin) {
        this.orderpinyin = orderpinyin;
    }
}
