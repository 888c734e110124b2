package com.midatra.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 视差滚动: 内容上滚时顶部图片以一半速度移动, 并按图片滚出的比例(0~100)回调 OnTranslateListener
 */
public class ParallaxScrollView extends ScrollView {

	public interface OnTranslateListener {
		void onTranslate(int percent);
	}

	public interface OnSwipeListener {
		/** 手指拖动中, deltaY 为本次移动的距离(向下为正) */
		void onSwiping(float deltaY);

		/** 手指抬起 */
		void onSwipeUp();
	}

	private View mParallaxView;
	private OnTranslateListener mOnTranslateListener;
	private OnSwipeListener mOnSwipeListener;
	private float mLastY;

	public ParallaxScrollView(Context aContext) {
		super(aContext);
	}

	public ParallaxScrollView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setParallaxView(View aView) {
		mParallaxView = aView;
	}

	public void setOnTranslateListener(OnTranslateListener aListener) {
		mOnTranslateListener = aListener;
	}

	public void setOnSwipeListener(OnSwipeListener aListener) {
		mOnSwipeListener = aListener;
	}

	/** 顶部图片已滚出的百分比 */
	public int getParallaxPercent() {
		if (mParallaxView == null || mParallaxView.getHeight() == 0) {
			return 0;
		}
		return getScrollY() * 100 / mParallaxView.getHeight();
	}

	@Override
	protected void onScrollChanged(int aLeft, int aTop, int aOldLeft, int aOldTop) {
		super.onScrollChanged(aLeft, aTop, aOldLeft, aOldTop);
		if (mParallaxView != null) {
			mParallaxView.setTranslationY(aTop / 2f);
		}
		if (mOnTranslateListener != null) {
			mOnTranslateListener.onTranslate(getParallaxPercent());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		if (mOnSwipeListener != null) {
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = aEvent.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mOnSwipeListener.onSwiping(aEvent.getY() - mLastY);
				mLastY = aEvent.getY();
				break;
			case MotionEvent.ACTION_UP:
				mOnSwipeListener.onSwipeUp();
				break;
			}
		}
		return super.onTouchEvent(aEvent);
	}
}
