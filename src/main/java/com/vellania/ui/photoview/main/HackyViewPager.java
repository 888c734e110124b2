package com.vellania.ui.photoview.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的 ViewPager: 图片双指缩放时, ViewPager 拦截触摸会因手指序号失效抛出
 * IllegalArgumentException, 这里吞掉该异常, 不拦截这次事件
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context aContext) {
		super(aContext);
	}

	public HackyViewPager(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEvent) {
		try {
			return super.onInterceptTouchEvent(aEvent);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
