package com.vellania.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页指示圆点: 一排居中的圆点, 当前页的圆点用选中颜色
 */
public class DotView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDotCount = 0;
	private int mSelectDot = 0;
	private int mSelectedColor = Color.DKGRAY;
	private int mNormalColor = Color.LTGRAY;

	public DotView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setDotColorResId(int aSelectedColorResId, int aNormalColorResId) {
		mSelectedColor = getResources().getColor(aSelectedColorResId);
		mNormalColor = getResources().getColor(aNormalColorResId);
		invalidate();
	}

	public void setDotCount(int aCount) {
		mDotCount = aCount;
		invalidate();
	}

	public void setSelectDot(int aIndex) {
		mSelectDot = aIndex;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		// 圆点直径取高度的 1/3, 圆点间距等于直径
		float tRadius = getHeight() / 6f;
		float tStep = tRadius * 4;
		float tX = (getWidth() - tStep * (mDotCount - 1)) / 2;
		for (int i = 0; i < mDotCount; i++) {
			mPaint.setColor(i == mSelectDot ? mSelectedColor : mNormalColor);
			aCanvas.drawCircle(tX + i * tStep, getHeight() / 2f, tRadius, mPaint);
		}
	}
}
