package com.vellania.sharecommentview;

import android.content.Context;

public interface CommentClickListener {
    //aFriendID: storeid:<id> or userid:<id>
    public void onClick(Context aContext, String aFriendID);
}
