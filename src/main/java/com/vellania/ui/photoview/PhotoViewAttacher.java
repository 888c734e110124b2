package com.vellania.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.vellania.ui.photoview.gestures.GestureDetector;
import com.vellania.ui.photoview.gestures.OnGestureListener;

/**
 * 给 ImageView 加上手势: 双指缩放、拖动、惯性滑动、双击放大/还原、单击回调和旋转.
 * 图片移到边缘时把触摸交还给父控件(ViewPager 可以翻页)
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	/** 单击图片 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;
	private OnViewTapListener mViewTapListener;
	private FlingRunnable mFlingRunnable;

	public PhotoViewAttacher(ImageView aImageView) {
		mImageView = aImageView;
		mImageView.setOnTouchListener(this);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDragDetector = new ScaleDragDetector(aImageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(aImageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent aEvent) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, aEvent.getX(), aEvent.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent aEvent) {
						float tScale = getScale();
						float tTarget = tScale < MID_SCALE ? MID_SCALE : MIN_SCALE;
						mSuppMatrix.postScale(tTarget / tScale, tTarget / tScale, aEvent.getX(), aEvent.getY());
						checkAndDisplayMatrix();
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener aListener) {
		mViewTapListener = aListener;
	}

	public void setRotationTo(float aDegrees) {
		mSuppMatrix.setRotate(aDegrees % 360, getViewWidth() / 2f, getViewHeight() / 2f);
		checkAndDisplayMatrix();
	}

	public void setRotationBy(float aDegrees) {
		mSuppMatrix.postRotate(aDegrees % 360, getViewWidth() / 2f, getViewHeight() / 2f);
		checkAndDisplayMatrix();
	}

	/** 图片或控件大小改变后重新计算初始位置 */
	public void update() {
		Drawable tDrawable = mImageView.getDrawable();
		int tViewWidth = getViewWidth();
		int tViewHeight = getViewHeight();
		mBaseMatrix.reset();
		if (tDrawable != null && tViewWidth > 0 && tViewHeight > 0) {
			RectF tSrc = new RectF(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
			RectF tDst = new RectF(0, 0, tViewWidth, tViewHeight);
			mBaseMatrix.setRectToRect(tSrc, tDst, Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	@Override
	public boolean onTouch(View aView, MotionEvent aEvent) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent tParent = aView.getParent();
		switch (aEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (tParent != null) {
				tParent.requestDisallowInterceptTouchEvent(true);
			}
			if (mFlingRunnable != null) {
				mFlingRunnable.cancel();
				mFlingRunnable = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float tScale = getScale();
			if (tScale < MIN_SCALE) {
				RectF tRect = getDisplayRect();
				if (tRect != null) {
					mSuppMatrix.postScale(MIN_SCALE / tScale, MIN_SCALE / tScale, tRect.centerX(), tRect.centerY());
					checkAndDisplayMatrix();
				}
			}
			break;
		}
		mTapDetector.onTouchEvent(aEvent);
		mScaleDragDetector.onTouchEvent(aEvent);
		return true;
	}

	@Override
	public void onDrag(float aDx, float aDy) {
		mSuppMatrix.postTranslate(aDx, aDy);
		checkAndDisplayMatrix();
		// 图片已到左右边缘时, 让 ViewPager 接手滑动
		RectF tRect = getDisplayRect();
		ViewParent tParent = mImageView.getParent();
		if (tParent != null && tRect != null && !mScaleDragDetector.isScaling()) {
			if (tRect.width() <= getViewWidth() + 1 || (tRect.left >= 0 && aDx >= 1f)
					|| (tRect.right <= getViewWidth() && aDx <= -1f)) {
				tParent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float aStartX, float aStartY, float aVelocityX, float aVelocityY) {
		mFlingRunnable = new FlingRunnable(mImageView.getContext());
		mFlingRunnable.fling((int) -aVelocityX, (int) -aVelocityY);
		mImageView.post(mFlingRunnable);
	}

	@Override
	public void onScale(float aScaleFactor, float aFocusX, float aFocusY) {
		float tScale = getScale();
		if (tScale * aScaleFactor > MAX_SCALE) {
			aScaleFactor = MAX_SCALE / tScale;
		}
		mSuppMatrix.postScale(aScaleFactor, aScaleFactor, aFocusX, aFocusY);
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
				+ mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
	}

	private int getViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable tDrawable = mImageView.getDrawable();
		if (tDrawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** 小于控件时居中, 大于控件时不留空边, 然后应用矩阵 */
	private void checkAndDisplayMatrix() {
		RectF tRect = getDisplayRect();
		if (tRect != null) {
			float tDx = 0, tDy = 0;
			int tViewWidth = getViewWidth();
			int tViewHeight = getViewHeight();
			if (tRect.height() <= tViewHeight) {
				tDy = (tViewHeight - tRect.height()) / 2 - tRect.top;
			} else if (tRect.top > 0) {
				tDy = -tRect.top;
			} else if (tRect.bottom < tViewHeight) {
				tDy = tViewHeight - tRect.bottom;
			}
			if (tRect.width() <= tViewWidth) {
				tDx = (tViewWidth - tRect.width()) / 2 - tRect.left;
			} else if (tRect.left > 0) {
				tDx = -tRect.left;
			} else if (tRect.right < tViewWidth) {
				tDx = tViewWidth - tRect.right;
			}
			mSuppMatrix.postTranslate(tDx, tDy);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** 松手后的惯性滑动 */
	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller;
		private int mCurrentX, mCurrentY;

		FlingRunnable(Context aContext) {
			mScroller = new OverScroller(aContext);
		}

		void cancel() {
			mScroller.forceFinished(true);
		}

		void fling(int aVelocityX, int aVelocityY) {
			RectF tRect = getDisplayRect();
			if (tRect == null) {
				return;
			}
			int tStartX = Math.round(-tRect.left);
			int tStartY = Math.round(-tRect.top);
			int tMinX = tStartX, tMaxX = tStartX, tMinY = tStartY, tMaxY = tStartY;
			if (tRect.width() > getViewWidth()) {
				tMinX = 0;
				tMaxX = Math.round(tRect.width() - getViewWidth());
			}
			if (tRect.height() > getViewHeight()) {
				tMinY = 0;
				tMaxY = Math.round(tRect.height() - getViewHeight());
			}
			mCurrentX = tStartX;
			mCurrentY = tStartY;
			mScroller.fling(tStartX, tStartY, aVelocityX, aVelocityY, tMinX, tMaxX, tMinY, tMaxY, 0, 0);
		}

		@Override
		public void run() {
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			int tNewX = mScroller.getCurrX();
			int tNewY = mScroller.getCurrY();
			mSuppMatrix.postTranslate(mCurrentX - tNewX, mCurrentY - tNewY);
			checkAndDisplayMatrix();
			mCurrentX = tNewX;
			mCurrentY = tNewY;
			mImageView.postOnAnimation(this);
		}
	}

	/** 把触摸事件转成拖动、惯性滑动和缩放, 多指时以各指的中点为准 */
	private static class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {
		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private float mLastX, mLastY;
		private boolean mIsDragging;

		ScaleDragDetector(Context aContext) {
			mScaleDetector = new ScaleGestureDetector(aContext, this);
			ViewConfiguration tConfig = ViewConfiguration.get(aContext);
			mTouchSlop = tConfig.getScaledTouchSlop();
			mMinimumVelocity = tConfig.getScaledMinimumFlingVelocity();
		}

		@Override
		public void setOnGestureListener(OnGestureListener aListener) {
			mListener = aListener;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent aEvent) {
			mScaleDetector.onTouchEvent(aEvent);
			int tAction = aEvent.getActionMasked();
			int tSkip = tAction == MotionEvent.ACTION_POINTER_UP ? aEvent.getActionIndex() : -1;
			float tSumX = 0, tSumY = 0;
			int tCount = 0;
			for (int i = 0; i < aEvent.getPointerCount(); i++) {
				if (i != tSkip) {
					tSumX += aEvent.getX(i);
					tSumY += aEvent.getY(i);
					tCount++;
				}
			}
			float tX = tCount > 0 ? tSumX / tCount : mLastX;
			float tY = tCount > 0 ? tSumY / tCount : mLastY;
			switch (tAction) {
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(aEvent);
				mIsDragging = false;
				mLastX = tX;
				mLastY = tY;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				mLastX = tX;
				mLastY = tY;
				break;
			case MotionEvent.ACTION_MOVE:
				float tDx = tX - mLastX;
				float tDy = tY - mLastY;
				if (!mIsDragging) {
					mIsDragging = Math.sqrt(tDx * tDx + tDy * tDy) >= mTouchSlop;
				}
				if (mIsDragging) {
					mListener.onDrag(tDx, tDy);
					mLastX = tX;
					mLastY = tY;
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(aEvent);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					mVelocityTracker.addMovement(aEvent);
					mVelocityTracker.computeCurrentVelocity(1000);
					float tVx = mVelocityTracker.getXVelocity();
					float tVy = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(tVx), Math.abs(tVy)) >= mMinimumVelocity) {
						mListener.onFling(mLastX, mLastY, tVx, tVy);
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector aDetector) {
			float tFactor = aDetector.getScaleFactor();
			if (Float.isNaN(tFactor) || Float.isInfinite(tFactor)) {
				return false;
			}
			mListener.onScale(tFactor, aDetector.getFocusX(), aDetector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector aDetector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector aDetector) {
		}
	}
}
