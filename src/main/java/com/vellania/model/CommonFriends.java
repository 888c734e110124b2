/*
 * Serializable pair of a user and that user's store total, which defaults to 0.
 */
package com.vellania.model;

import java.io.Serializable;

public class CommonFriends implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized objects readable after compatible changes.
     */
    private static final long serialVersionUID = -2792258217747118496L;
    
    private int storetotal = 0;
    private UserBase userbase;
    
    public UserBase getUserbase() {
        return userbase;
    }
    
    public void setUserbase(UserBase userbase) {
        this.userbase = userbase;
    }
    public int getStoretotal() {
        return storetotal;
    }
    
    public void setStoretotal(int storetotal) {
        this.storetotal = storetotal;
    }
    
    
}
