/*
 * TextView that renders comments and share texts whose [user_id:…] and [storeid:…] tags become
 * tappable names, and handles those taps itself by opening a store detail or a user profile. It
 * registers itself as the listener of each span built through CommentViewUtils and wraps any
 * outside click listener. A span tap and a plain view click therefore share one 500 ms guard:
 * while mClickOpenView is set, both are ignored.
 */
package com.vellania.sharecommentview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.emoji.LocalLinkMovementMethod;
import com.vellania.model.UserBase;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.PublicFunction;

public class CommentViewTextView extends TextView implements CommentClickListener, View.OnClickListener {

    /**
     * 以下内容是对于默认的setMovementMethod方法的补充
     */
    public boolean linkHit;
    /**
     * When true, onTouchEvent returns linkHit, cleared at the start of each event, in place of the
     * parent's result.
     */
    public boolean dontConsumeNonUrlClicks = false;

    public void setdontConsumeNonUrlClicks(boolean aBol) {
        dontConsumeNonUrlClicks = aBol;
    }

    private OnClickListener mOnClickListener = null;
    private boolean mClickOpenView = false;

    /**
     * Keeps the caller's listener and installs this view as the real one, so onClick(View) can
     * drop clicks that arrive during the span-tap guard.
     */
    @Override
    public void setOnClickListener(OnClickListener aOnClickListener) {
        mOnClickListener = aOnClickListener;
        super.setOnClickListener(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        // 父类消耗了事件，linkHit = true根据这个x,y有没有文字，判断linkHit是不是真
        boolean res = super.onTouchEvent(event);

        //加上这个判断，点任意位置都会产生onClickEvent
        if (dontConsumeNonUrlClicks)
            //如果不是超链接或者url/当前处于非选定状态
            return linkHit;

        return res;
    }

    public CommentViewTextView(Context context) {
        super(context);
    }

    public CommentViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentViewTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * When the receiver has a display name and an id, the text reads name, then the share_reply
     * string, then receiver, ":" and content; otherwise it is just name:content.
     */
    public void setCommentsText(UserBase aUser, UserBase aReciver, String aContent) {
        String name = FoodShareUtils.getAtSbString(aUser);
        String showtxt = null;


        if (aReciver != null && aReciver.getshowName() != null && aReciver.getUser_id() != null) {
            String reciver = FoodShareUtils.getAtSbString(aReciver);
            showtxt = name + getContext().getString(R.string.share_reply) + reciver + ":" + aContent;
        } else {
            showtxt = name + ":" + aContent;
        }

        SpannableStringBuilder stringBuilder = CommentViewUtils.formatStringForComment(getContext(), showtxt, this);
        this.setText(stringBuilder);
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    public void setShareText(String aContent) {
        setText(CommentViewUtils.formatShareString(getContext(), aContent, this));
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    /**
     * Formats with this view as the listener but does not set the link movement method, unlike
     * setShareText.
     */
    public void setShareTextforfriend(String aContent) {
        setText(CommentViewUtils.formatString(getContext(), aContent, this));
    }


    @Override
    public void onClick(Context aContext, String aFriendID) {
        // Ignores null ids and taps within 500 ms of the last accepted one. For example,
        // "storeid:42" loses its prefix and "42" goes through String2int before the store opens.
        // Ids with neither prefix open nothing but still start the guard.
        if(aFriendID != null && !mClickOpenView){
            mClickOpenView = true;
            if (aFriendID.startsWith("storeid:")) {
                String storeid = aFriendID.replace("storeid:", "");
                StoreUtils.showStoreDetailView(getContext(), PublicFunction.String2int(storeid), PublicFunction.getUserId());
            } else if (aFriendID.startsWith("userid:")) {
                UserProfileUtils.showUserProfile(getContext(), aFriendID.replace("userid:", ""));
            }
            //控制点击速度
            this.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mClickOpenView = false;
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        if(!mClickOpenView && mOnClickListener != null){
            mOnClickListener.onClick(v);
        }
    }
}
