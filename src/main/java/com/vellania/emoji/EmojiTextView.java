package com.vellania.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 显示含表情的文字: 表情字符画成表情图片, http 链接可点
 */
public class EmojiTextView extends TextView {

	/** 本次触摸点中了链接, 由 LocalLinkMovementMethod 设置 */
	public boolean linkHit;
	private boolean mDontConsumeNonUrlClicks = false;

	public EmojiTextView(Context aContext) {
		super(aContext);
	}

	public EmojiTextView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	/** 为 true 时只有点中链接才消费触摸, 其余交给父控件(如列表项点击) */
	public void setdontConsumeNonUrlClicks(boolean aBol) {
		mDontConsumeNonUrlClicks = aBol;
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		linkHit = false;
		boolean tResult = super.onTouchEvent(aEvent);
		return mDontConsumeNonUrlClicks ? linkHit : tResult;
	}

	public void setEmojiText(String aText) {
		SpannableStringBuilder tText = null;
		if (aText != null) {
			tText = EmojiWord2Image.getInstance(getContext()).formatString(aText);
		}
		setText(tText != null ? tText : aText);
	}
}
