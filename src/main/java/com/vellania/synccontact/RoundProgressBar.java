package com.vellania.synccontact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.midatra.main.R;

/**
 * 圆环进度条: 灰色底环上按进度画一段弧, 百分比写在环中央或写到 setShowStepView 给的文字控件里
 */
public class RoundProgressBar extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress = 0;
	private boolean mTextIsDisplayable = true;
	private TextView mShowStepView;
	private float mRoundWidth;

	public RoundProgressBar(Context aContext) {
		this(aContext, null);
	}

	public RoundProgressBar(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mRoundWidth = 6 * getResources().getDisplayMetrics().density;
	}

	public void setMax(int aMax) {
		mMax = aMax;
	}

	public void setShowStepView(TextView aView) {
		mShowStepView = aView;
	}

	public void settextIsDisplayable(boolean aDisplayable) {
		mTextIsDisplayable = aDisplayable;
		invalidate();
	}

	public void setProgress(int aProgress) {
		mProgress = Math.max(0, Math.min(aProgress, mMax));
		if (mShowStepView != null) {
			mShowStepView.setText(getPercent() + "%");
		}
		invalidate();
	}

	private int getPercent() {
		return mMax > 0 ? mProgress * 100 / mMax : 0;
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		float tCenterX = getWidth() / 2f;
		float tCenterY = getHeight() / 2f;
		float tRadius = Math.min(tCenterX, tCenterY) - mRoundWidth / 2;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(0xffdddddd);
		aCanvas.drawCircle(tCenterX, tCenterY, tRadius, mPaint);

		mPaint.setColor(getResources().getColor(R.color.theme_text_color));
		mOval.set(tCenterX - tRadius, tCenterY - tRadius, tCenterX + tRadius, tCenterY + tRadius);
		aCanvas.drawArc(mOval, -90, 360f * getPercent() / 100, false, mPaint);

		if (mTextIsDisplayable) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setTextSize(tRadius / 2);
			String tText = getPercent() + "%";
			aCanvas.drawText(tText, tCenterX - mPaint.measureText(tText) / 2,
					tCenterY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}
}
