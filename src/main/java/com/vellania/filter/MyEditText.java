package com.vellania.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 写在照片上的菜名输入框: 无底框, 白字加阴影, 连同照片一起截图作水印
 */
public class MyEditText extends EditText {

	public MyEditText(Context aContext) {
		this(aContext, null);
	}

	public MyEditText(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setBackgroundColor(Color.TRANSPARENT);
		setTextColor(Color.WHITE);
		setShadowLayer(2f, 1f, 1f, Color.BLACK);
	}
}
