package com.midatra.ui.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 可拖动排序的网格: 长按一格开始拖动, 一个浮动的副本跟随手指, 拖过其他格子时两者换位, 松手结束
 */
public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {

	public interface OnDragGridListener {
		void onStartDrag();

		/** aMoveRect 为浮动副本在窗口中的位置 */
		void onDraging(Rect aMoveRect);

		/** aDragPosition 为被拖标签最后所在的位置 */
		void onStopDrag(int aDragPosition);
	}

	private OnDragGridListener mOnDragGridListener;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private ImageView mDragImageView;
	private int mDragPosition = INVALID_POSITION;
	private int mDownX, mDownY;
	private int mOffsetX, mOffsetY;

	public DragGrid(Context aContext) {
		this(aContext, null);
	}

	public DragGrid(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mWindowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		setOnItemLongClickListener(this);
	}

	public void setOnDragGridListener(OnDragGridListener aListener) {
		mOnDragGridListener = aListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent aEvent) {
		int tX = (int) aEvent.getX();
		int tY = (int) aEvent.getY();
		if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = tX;
			mDownY = tY;
		}
		if (mDragImageView == null) {
			return super.dispatchTouchEvent(aEvent);
		}
		switch (aEvent.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onDrag(tX, tY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			// 列表自己也收尾(取消按下状态), 不产生点击
			MotionEvent tCancel = MotionEvent.obtain(aEvent);
			tCancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(tCancel);
			tCancel.recycle();
			break;
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		if (!(getAdapter() instanceof DragAdapter)) {
			return false;
		}
		aView.setDrawingCacheEnabled(true);
		Bitmap tBitmap = Bitmap.createBitmap(aView.getDrawingCache());
		aView.destroyDrawingCache();
		mOffsetX = mDownX - aView.getLeft();
		mOffsetY = mDownY - aView.getTop();
		mDragPosition = aPosition;

		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(tBitmap);
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.alpha = 0.8f;
		setDragWindowPosition(mDownX, mDownY);
		mWindowManager.addView(mDragImageView, mWindowParams);

		((DragAdapter) getAdapter()).setHidePosition(aPosition);
		if (mOnDragGridListener != null) {
			mOnDragGridListener.onStartDrag();
		}
		return true;
	}

	private void setDragWindowPosition(int aX, int aY) {
		int[] tLocation = new int[2];
		getLocationOnScreen(tLocation);
		mWindowParams.x = tLocation[0] + aX - mOffsetX;
		mWindowParams.y = tLocation[1] + aY - mOffsetY;
	}

	private void onDrag(int aX, int aY) {
		setDragWindowPosition(aX, aY);
		mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
		if (mOnDragGridListener != null) {
			int[] tLocation = new int[2];
			getLocationInWindow(tLocation);
			int tLeft = tLocation[0] + aX - mOffsetX;
			int tTop = tLocation[1] + aY - mOffsetY;
			mOnDragGridListener.onDraging(new Rect(tLeft, tTop, tLeft + mDragImageView.getWidth(),
					tTop + mDragImageView.getHeight()));
		}
		int tPosition = pointToPosition(aX, aY);
		if (tPosition != INVALID_POSITION && tPosition != mDragPosition) {
			((DragAdapter) getAdapter()).exchange(mDragPosition, tPosition);
			mDragPosition = tPosition;
		}
	}

	private void stopDrag() {
		mWindowManager.removeView(mDragImageView);
		mDragImageView = null;
		((DragAdapter) getAdapter()).setHidePosition(INVALID_POSITION);
		if (mOnDragGridListener != null) {
			mOnDragGridListener.onStopDrag(mDragPosition);
		}
		mDragPosition = INVALID_POSITION;
	}
}
