/*
 * Serializable summary of a store on the friends side: the store id, timestamps, a timeout, a user
 * total, the StoreBase, and the user names as one String.
 */
package com.vellania.model;

import java.io.Serializable;

public class FriendStoreBase implements Serializable{
 
    /**
     * A fixed serialVersionUID keeps serialized summaries readable after compatible changes.
     */
    private static final long serialVersionUID = 2582515576798852794L;
    /**
     * storeid is kept beside storebase. The code does not check that the two match.
     */
    private int storeid = 0;
    /**
     * addtime and timeout are ints that default to 0.
     */
    private int addtime = 0;
    private int timeout = 0;
    private int usertotal = 0;
    private StoreBase storebase;
    /**
     * The user names are one String, not an array, and the code does not tie it to usertotal.
     */
    private String usernamelist = null;
    
    public StoreBase getStorebase() {
        return storebase;
    }
    
    public void setStorebase(StoreBase storebase) {
        this.storebase = storebase;
    }
    
    public int getAddtime() {
        return addtime;
    }
    
    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }
    
    public int getTimeout() {
        return timeout;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    public int getUsertotal() {
        return usertotal;
    }
    
    public void setUsertotal(int usertotal) {
        this.usertotal = usertotal;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public String getUsernamelist() {
        return usernamelist;
    }

    public void setUsernamelist(String usernamelist) {
        this.usernamelist = usernamelist;
    }

}
