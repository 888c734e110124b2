/*
 * Marks a run of text as tappable and forwards each tap, with the tapped view's context and a
 * tagged id such as storeid:<id> or userid:<id>, to an optional CommentClickListener; the text is
 * drawn in the given color, or in the paint's link color when the color is -1, and is never
 * underlined.
 */
package com.vellania.sharecommentview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CommentClickableSpan extends ClickableSpan {
    private String mFriendID;
    private int color = -1;
    private CommentClickListener mCommentClickListener = null;

    public CommentClickableSpan(int aColor, String aFriendID) {
        if (aColor != -1) color = aColor;
        mFriendID = aFriendID;
    }

    public CommentClickableSpan(String aFriendID) {
        this(-1, aFriendID);
        mFriendID = aFriendID;
    }


    public void setOnClickListener(CommentClickListener aCommentClickListener) {
        this.mCommentClickListener = aCommentClickListener;
    }


    @Override
    public void onClick(View widget) {
        if (mCommentClickListener != null) mCommentClickListener.onClick(widget.getContext(), mFriendID);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (color == -1) ds.setColor(ds.linkColor);
        else
            ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
