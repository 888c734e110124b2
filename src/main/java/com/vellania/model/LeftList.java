/*
 * Plain holder for a list row: an integer picture id, a text string and a title number, set and
 * read through getters and setters with no logic or validation.
 */
package com.vellania.model;

public class LeftList {
    
    private int picid ;
    private String context ;
    private int titleNum;
    
    public int getPicid() {
        return picid;
    }
    public void setPicid(int picid) {
        this.picid = picid;
    }
    public String getContext() {
        return context;
    }
    public void setContext(String context) {
        this.context = context;
    }
    public int getTitleNum() {
        return titleNum;
    }
    public void setTitleNum(int titleNum) {
        this.titleNum = titleNum;
    }
    
    
}
