/*
 * Serializable entry for a store in a friends' feed: the store, its author, the friends attached
 * to it, a push time, a database id and three boolean flags.
 */
package com.vellania.model;

import java.io.Serializable;

public class FriendStore implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized entries readable after compatible changes.
     */
    private static final long serialVersionUID = -8913122342013397237L;
    
    /**
     * A long database id that stays -1 until setDbid assigns one.
     */
    private long dbid = -1;
    private StoreBase store = null;
    private UserBase author = null;
    private UserBase[] friends = null;
    /**
     * Push time is held as an int and defaults to 0.
     */
    private int pushtime = 0;
    /**
     * isZan, isFav and isNew all start false. The setters are setZan, setFav and setNew.
     */
    private boolean isZan = false;
    private boolean isFav = false;
    private boolean isNew = false;
    
    public StoreBase getStore() {
        return store;
    }

    public void setStore(StoreBase store) {
        this.store = store;
    }

    public UserBase getAuthor() {
        return author;
    }

    public void setAuthor(UserBase author) {
        this.author = author;
    }

    public UserBase[] getFriends() {
        return friends;
    }

    public void setFriends(UserBase[] friends) {
        this.friends = friends;
    }

    public int getPushtime() {
        return pushtime;
    }

    public void setPushtime(int pushtime) {
        this.pushtime = pushtime;
    }

    public long getDbid() {
        return dbid;
    }

    public void setDbid(long dbid) {
        this.dbid = dbid;
    }

    public boolean isZan() {
        return isZan;
    }

    public void setZan(boolean isZan) {
        this.isZan = isZan;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
