/*
 * Serializable holder for a suggested friend: the user's base record, a count of stores both users
 * like, a common-friend string, a type code and a read flag. Fields are only set and read; nothing
 * here computes or checks them.
 */
package com.vellania.model;

import java.io.Serializable;

public class MayKnowFriend implements Serializable {
    private static final long serialVersionUID = -2385547909624499383L;

    private UserBase base;
    private int storetotal = 0;// 共同喜欢的商家总数

    private String commonfriend = null;

    /**
     * type starts at 1 and isread at false until a caller sets them; commonfriend starts null.
     */
    private int type = 1;
    
    private boolean isread = false;

    public UserBase getBase() {
        return base;
    }

    public void setBase(UserBase base) {
        this.base = base;
    }

    public int getStoretotal() {
        return storetotal;
    }

    public void setStoretotal(int storetotal) {
        this.storetotal = storetotal;
    }

    public String getCommonfriend() {
        return commonfriend;
    }

    public void setCommonfriend(String commonfriend) {
        this.commonfriend = commonfriend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }
    
    
}
