package com.vellania.emoji;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可含表情的输入框(名字、备注): 输入的表情字符显示为表情图片, 同 EmojiEditText
 */
public class ContainsEmojiEditText extends EmojiEditText {

	public ContainsEmojiEditText(Context aContext) {
		super(aContext);
	}

	public ContainsEmojiEditText(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
