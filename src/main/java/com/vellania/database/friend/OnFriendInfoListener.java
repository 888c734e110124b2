/*
 * Defines callbacks for changes to friend data. Add and change events pass a FriendBase, removal
 * passes a friend ID, and the count events pass an ID with an int.
 */
package com.vellania.database.friend;

import com.vellania.model.FriendBase;

public interface OnFriendInfoListener
{
    public void OnFriendAdd(FriendBase aFriendBase);
    
    public void OnFriendRemove(String aFriendID);

    public void OnFriendChagend(FriendBase aFriendBase);
    
    public void OnFriendStoreCountChanged(String aFriendID,int aCount);
    
    public void OnFriendShareCountChanged(String aFriendID,int aCount);
    
    public void OnFriendAddStoreInfoChanged(String aFriendTotal,String aFriendStoreTotal,String aNewStoreTotal);
}
