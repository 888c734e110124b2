package com.midatra.parallax;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 顶部带图片的列表: 在顶部继续下拉时图片被拉高(最多 setViewsBounds 给的倍数), 松手后弹回,
 * 拉到最大高度的一半以上松手时回调 OnReBoundListener(刷新)
 */
public class ParallaxScollListView extends ListView {

	public interface OnReBoundListener {
		void OnReBound();
	}

	private ImageView mImageView;
	private int mImageViewHeight = -1;
	private int mDrawableMaxHeight = -1;
	private OnReBoundListener mOnReBoundListener;

	public ParallaxScollListView(Context aContext) {
		super(aContext);
	}

	public ParallaxScollListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setOnReBoundListener(OnReBoundListener aListener) {
		mOnReBoundListener = aListener;
	}

	public void setParallaxImageView(ImageView aImageView) {
		mImageView = aImageView;
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/** 图片可被拉到原高度的 aZoomRatio 倍; 须在图片已布局后调用 */
	public void setViewsBounds(double aZoomRatio) {
		if (mImageView != null && mImageViewHeight == -1 && mImageView.getHeight() > 0) {
			mImageViewHeight = mImageView.getHeight();
			mDrawableMaxHeight = (int) (mImageViewHeight * aZoomRatio);
		}
	}

	@Override
	protected boolean overScrollBy(int aDeltaX, int aDeltaY, int aScrollX, int aScrollY, int aScrollRangeX,
			int aScrollRangeY, int aMaxOverScrollX, int aMaxOverScrollY, boolean aIsTouchEvent) {
		if (mImageView != null && mImageViewHeight > 0 && aIsTouchEvent && aDeltaY < 0) {
			int tHeight = mImageView.getHeight() - aDeltaY / 2;
			if (tHeight >= mImageViewHeight) {
				setImageHeight(Math.min(tHeight, mDrawableMaxHeight));
				return true;
			}
		}
		return super.overScrollBy(aDeltaX, aDeltaY, aScrollX, aScrollY, aScrollRangeX, aScrollRangeY,
				aMaxOverScrollX, aMaxOverScrollY, aIsTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		int tAction = aEvent.getAction();
		if ((tAction == MotionEvent.ACTION_UP || tAction == MotionEvent.ACTION_CANCEL)
				&& mImageView != null && mImageViewHeight > 0 && mImageView.getHeight() > mImageViewHeight) {
			if (mOnReBoundListener != null
					&& mImageView.getHeight() - mImageViewHeight >= (mDrawableMaxHeight - mImageViewHeight) / 2) {
				mOnReBoundListener.OnReBound();
			}
			ValueAnimator tAnimator = ValueAnimator.ofInt(mImageView.getHeight(), mImageViewHeight);
			tAnimator.setDuration(300);
			tAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator aAnimation) {
					setImageHeight((Integer) aAnimation.getAnimatedValue());
				}
			});
			tAnimator.start();
		}
		return super.onTouchEvent(aEvent);
	}

	private void setImageHeight(int aHeight) {
		ViewGroup.LayoutParams tParams = mImageView.getLayoutParams();
		tParams.height = aHeight;
		mImageView.setLayoutParams(tParams);
	}
}
