/*
 * Serializable profile of another user as seen by the viewer: the user info, an isfriend flag,
 * stores, common friends and a share summary. Counts default to 0 and references default to null.
 */
package com.vellania.model;

import java.io.Serializable;

public class FriendProfile implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized profiles readable after compatible changes.
     */
    private static final long serialVersionUID = -3824060175306120896L;
    
    private UserInfo userInfo = null;
    private boolean isfriend = false;
    private int storetotal = 0;
    /**
     * The stores come as an array, and storetotal is held separately. The code does not keep the
     * two in step.
     */
    private StoreBase[] storeinfo = null;
    private int commontotal = 0;
    /**
     * The common friends are stored as one String. Its accessors are getCommonfriend and
     * setCommonfriend, not names based on the field.
     */
    private String commonfriendinfo = null;
    /**
     * sharetotal, sharecontent and shareimg form the share summary, the same as in AccountInfo.
     */
    private int sharetotal = 0;
    private String sharecontent  = null;
    private Pic shareimg = null;
    
    
    public UserInfo getUserInfo() {
        return userInfo;
    }
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
    public int getStoretotal() {
        return storetotal;
    }
    public void setStoretotal(int storetotal) {
        this.storetotal = storetotal;
    }
    public int getSharetotal() {
        return sharetotal;
    }
    public void setSharetotal(int sharetotal) {
        this.sharetotal = sharetotal;
    }
    public boolean isIsfriend() {
        return isfriend;
    }
    public void setIsfriend(boolean isfriend) {
        this.isfriend = isfriend;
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
    public StoreBase[] getStoreinfo() {
        return storeinfo;
    }
    public void setStoreinfo(StoreBase[] storeinfo) {
        this.storeinfo = storeinfo;
    }
    public int getCommontotal() {
        return commontotal;
    }
    public void setCommontotal(int commontotal) {
        this.commontotal = commontotal;
    }
    public String getCommonfriend() {
        return commonfriendinfo;
    }
    public void setCommonfriend(String commonfriendinfo) {
        this.commonfriendinfo = commonfriendinfo;
    }
    

}
