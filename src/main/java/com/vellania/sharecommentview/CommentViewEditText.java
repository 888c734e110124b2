/*
 * EditText that shows comment or share text after CommentViewUtils has converted its emoji and
 * tagged names, and that always reports having no focusable content.
 */
package com.vellania.sharecommentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.vellania.emoji.LocalLinkMovementMethod;
import com.vellania.model.UserBase;
import com.vellania.share.FoodShareUtils;

public class CommentViewEditText extends EditText {

    /** 以下内容是对于默认的setMovementMethod方法的补充 */
    boolean linkHit;
    /**
     * When true, onTouchEvent reports a touch as handled through linkHit, cleared at the start of
     * each event, instead of through the parent's result.
     */
    boolean dontConsumeNonUrlClicks = false;
    public void setdontConsumeNonUrlClicks(boolean aBol) {
        dontConsumeNonUrlClicks = aBol;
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

    public CommentViewEditText(Context context) {
        super(context);
    }

    public CommentViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentViewEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * Builds "name : content" from the user's display form and formats it with no listener, so
     * tagged-name spans draw as links but forward no taps.
     */
    public void setCommentsText(UserBase aUser, String aContent) {
        String name = FoodShareUtils.getAtSbString(aUser);
        setText(CommentViewUtils.formatString(getContext(), name + " : " + aContent, null));
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    /**
     * Unlike setCommentsText, this leaves the movement method unchanged.
     */
    public void setShareText(String aContent) {
        setText(CommentViewUtils.formatString(getContext(), aContent, null));
    }

}
