package com.midatra.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * 从上方滑出的抽屉: 最后一个子控件是把手, 其余为内容. 点击或拖动把手打开/关闭内容,
 * 打开时内容带着把手向下滑出(可设插值器, 如 ElasticInterpolator)
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private static final int DURATION = 600;

	private View mHandle;
	private View mContent;
	private boolean mIsOpen = false;
	private Interpolator mInterpolator;
	private OnPanelListener mOnPanelListener;
	private float mDownY;
	private boolean mDragging;

	public Panel(Context aContext) {
		super(aContext);
	}

	public Panel(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(VERTICAL);
		mHandle = getChildAt(getChildCount() - 1);
		mContent = getChildAt(0);
		mContent.setVisibility(View.GONE);
		mHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent aEvent) {
				return onHandleTouch(aEvent);
			}
		});
	}

	public void setInterpolator(Interpolator aInterpolator) {
		mInterpolator = aInterpolator;
	}

	public void setOnPanelListener(OnPanelListener aListener) {
		mOnPanelListener = aListener;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * 打开或关闭抽屉; 状态没变时不做任何事, 返回 false
	 */
	public boolean setOpen(boolean aOpen, boolean aAnimate) {
		if (aOpen == mIsOpen) {
			return false;
		}
		mIsOpen = aOpen;
		if (aOpen) {
			mContent.setVisibility(View.VISIBLE);
			if (aAnimate) {
				// 内容高度在下一次布局后才知道
				post(new Runnable() {
					@Override
					public void run() {
						slideTo(-mContent.getHeight(), 0, true);
					}
				});
			} else {
				onSlideEnd(true);
			}
		} else if (aAnimate && mContent.getVisibility() == View.VISIBLE) {
			slideTo(getTranslationY(), -mContent.getHeight(), true);
		} else {
			onSlideEnd(true);
		}
		return true;
	}

	private void slideTo(float aFrom, float aTo, final boolean aNotify) {
		setTranslationY(aFrom);
		animate().translationY(aTo).setDuration(DURATION).setInterpolator(mInterpolator)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator aAnimation) {
						onSlideEnd(aNotify);
					}
				}).start();
	}

	private void onSlideEnd(boolean aNotify) {
		setTranslationY(0);
		if (!mIsOpen) {
			mContent.setVisibility(View.GONE);
		}
		if (aNotify && mOnPanelListener != null) {
			if (mIsOpen) {
				mOnPanelListener.onPanelOpened(this);
			} else {
				mOnPanelListener.onPanelClosed(this);
			}
		}
	}

	/** 拖动把手时内容跟着手指, 松手按拖过的距离决定打开或关闭; 没拖动视为点击, 切换开关 */
	private boolean onHandleTouch(MotionEvent aEvent) {
		float tY = aEvent.getRawY();
		switch (aEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = tY;
			mDragging = false;
			animate().cancel();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(tY - mDownY) > mHandle.getHeight() / 4) {
				mDragging = true;
				mContent.setVisibility(View.VISIBLE);
			}
			if (mDragging && mContent.getHeight() > 0) {
				float tBase = mIsOpen ? 0 : -mContent.getHeight();
				setTranslationY(Math.max(-mContent.getHeight(), Math.min(0, tBase + tY - mDownY)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				if (aEvent.getAction() == MotionEvent.ACTION_UP) {
					setOpen(!mIsOpen, true);
				}
			} else {
				boolean tOpen = getTranslationY() > -mContent.getHeight() / 2f;
				boolean tChanged = tOpen != mIsOpen;
				mIsOpen = tOpen;
				slideTo(getTranslationY(), tOpen ? 0 : -mContent.getHeight(), tChanged);
			}
			break;
		}
		return true;
	}
}
