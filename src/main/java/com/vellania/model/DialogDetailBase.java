/*
 * Pairs a group's DialogBase with its member array and two group setting flags. Push is on and
 * show-name is off by default.
 */
package com.vellania.model;

public class DialogDetailBase {


    private DialogBase base = null;
    /**
     * Member list as an array; it stays null until set.
     */
    private UserBase[] userbase = null;

    // ---- 群设置 -- //

    private boolean isPushEnable = true;
    /**
     * Off by default, unlike the push flag above it, which is on.
     */
    private boolean isShowNameEnable = false;


    public DialogBase getBase() {
        return base;
    }


    public void setBase(DialogBase base) {
        this.base = base;
    }


    public UserBase[] getUserbase() {
        return userbase;
    }


    public void setUserbase(UserBase[] userbase) {
        this.userbase = userbase;
    }


    public boolean isPushEnable() {
        return isPushEnable;
    }


    public void setPushEnable(boolean isPushEnable) {
        this.isPushEnable = isPushEnable;
    }


    public boolean isShowNameEnable() {
        return isShowNameEnable;
    }


    public void setShowNameEnable(boolean isShowNameEnable) {
        this.isShowNameEnable = isShowNameEnable;
    }
}
