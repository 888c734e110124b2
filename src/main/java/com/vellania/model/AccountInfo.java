/*
 * Serializable holder for account data: the user info, the access token with its expiry value, and
 * two summaries (share and list). Each summary has a count, a text or title, and an image. Every
 * accessor plainly reads or writes its field, with no checks.
 */
package com.vellania.model;

import java.io.Serializable;

public class AccountInfo implements Serializable{
    /**
     * Keeping this value fixed keeps objects serialized earlier readable after the class changes
     * compatibly.
     */
    private static final long serialVersionUID = -3390529391629712321L;
   
    private UserInfo userinfo = null;
    private String accesstoken = null;
    /**
     * The field and its accessors keep the spelling expries. It defaults to 0 until set.
     */
    private int expries = 0;
    /**
     * sharetotal, sharecontent and shareimg make up the share summary; each is 0 or null until
     * set.
     */
    private int sharetotal = 0;
    private String sharecontent  = null;
    private Pic shareimg = null;
    /**
     * listtotal, listtitle and listimg make up the list summary, built the same way as the share
     * summary.
     */
    private int listtotal = 0;
    private String listtitle = null;
    private Pic listimg = null;
    
    public UserInfo getUserinfo() {
        return userinfo;
    }
    
    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }
    
    public String getAccesstoken() {
        return accesstoken;
    }
    
    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }
    
    public int getExpries() {
        return expries;
    }
    
    public void setExpries(int expries) {
        this.expries = expries;
    }
    
    public int getSharetotal() {
        return sharetotal;
    }
    
    public void setSharetotal(int sharetotal) {
        this.sharetotal = sharetotal;
    }
    
    public String getSharecontent() {
        return sharecontent;
    }
    
    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }
    
    public Pic getShareimg() {
        return shareimg;
    }
    
    public void setShareimg(Pic shareimg) {
        this.shareimg = shareimg;
    }
    
    public int getListtotal() {
        return listtotal;
    }
    
    public void setListtotal(int listtotal) {
        this.listtotal = listtotal;
    }
    
    public String getListtitle() {
        return listtitle;
    }
    
    public void setListtitle(String listtitle) {
        this.listtitle = listtitle;
    }
    
    public Pic getListimg() {
        return listimg;
    }
    
    public void setListimg(Pic listimg) {
        this.listimg = listimg;
    }

}
