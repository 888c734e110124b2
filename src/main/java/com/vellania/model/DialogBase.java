/*
 * Holds a group's base fields and can fill part of them from a push SDK DialogEntity through
 * setDialogEntity.
 */
package com.vellania.model;

import com.vellania.pushsdk.model.DialogEntity;

/**
 * 讨论组的基础信息，不含详细用户列表信息
 */
public class DialogBase {

    /**
     * -1 until setId or setDialogEntity assigns an id.
     */
    private int id = -1;
    private String creatorid = null; 
    private String subject = null;
    private String remarksubject = null; 
    private Pic logo = null;
    /**
     * Member count defaults to 0 and setDialogEntity does not change it.
     */
    private int membercount = 0;


    /**
     * 群ID
     */
    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    /**
     * 创建者的ID
     */
    public String getCreatorid() {
        return creatorid;
    }


    public void setCreatorid(String creatorid) {
        this.creatorid = creatorid;
    }


    /**
     * 群主题
     */
    public String getSubject() {
        return subject;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }


    /**
     * 群备注主题
     */
    public String getRemarksubject() {
        return remarksubject;
    }


    public void setRemarksubject(String remarksubject) {
        this.remarksubject = remarksubject;
    }


    /**
     * Logo 图标
     */
    public Pic getLogo() {
        return logo;
    }


    public void setLogo(Pic logo) {
        this.logo = logo;
    }


    /**
     * 群成员个数
     */
    public int getMembercount() {
        return membercount;
    }


    public void setMembercount(int membercount) {
        this.membercount = membercount;
    }

    
    /**
     * Sets only the id, logo and subject; creatorid, remarksubject and membercount keep their
     * values. The ids go through Integer.valueOf, which throws NumberFormatException for text that
     * is not a decimal integer, and a null head throws NullPointerException.
     */
    public void setDialogEntity(DialogEntity aDialogEntity) {
        
        setId(Integer.valueOf(aDialogEntity.getId()));

        // A new Pic is built on each call, so the old logo object is replaced rather than changed.
        Pic avatar = new Pic();
        avatar.setPic_id(Integer.valueOf(aDialogEntity.getHead().getId()));
        avatar.setPic_url(aDialogEntity.getHead().getUrl());

        setLogo(avatar);
        setSubject(aDialogEntity.getName());        
    }
}
