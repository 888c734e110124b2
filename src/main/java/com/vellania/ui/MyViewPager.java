package com.vellania.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页、消息中心等页面用的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context aContext) {
		super(aContext);
	}

	public MyViewPager(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
