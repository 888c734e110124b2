/*
 * Pairs a store's StoreBase with an array of users. Both start null.
 */
package com.vellania.model;

public class FindStoreInfo {
    private StoreBase storeBase;
    private UserBase[] userbase;
    public StoreBase getStoreBase() {
        return storeBase;
    }
    public void setStoreBase(StoreBase storeBase) {
        this.storeBase = storeBase;
    }
    public UserBase[] getUserbase() {
        return userbase;
    }
    public void setUserbase(UserBase[] userbase) {
        this.userbase = userbase;
    }
}
