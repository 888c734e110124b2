/*
 * A nearby store paired with its users, a distance, a user total and a check flag. It is not
 * Serializable, unlike most of the other model classes.
 */
package com.vellania.model;

public class FriendStoreNear {
    
    private StoreBase storeBase = null;
    private UserBase[] userBase = null;
    /**
     * The distance is stored as a String, so this class does no numeric formatting or comparison
     * on it.
     */
    private String distance  = null;
    private int usertotal = 0;
    /**
     * A check flag that starts false; its accessors are isIscheck and setIscheck.
     */
    private boolean ischeck = false;
    
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public StoreBase getStoreBase() {
        return storeBase;
    }
    
    public void setStoreBase(StoreBase storeBase) {
        this.storeBase = storeBase;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public int getUsertotal() {
        return usertotal;
    }

    public void setUsertotal(int usertotal) {
        this.usertotal = usertotal;
    }

    public UserBase[] getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase[] userBase) {
        this.userBase = userBase;
    }
}
