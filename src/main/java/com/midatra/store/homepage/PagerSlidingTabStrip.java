package com.midatra.store.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;

/**
 * 不带 ViewPager 的标签条: 点击标签回调 OnTabListener, 由调用者决定是否 setIndex 切换选中
 */
public class PagerSlidingTabStrip extends LinearLayout {

	public interface OnTabListener {
		void OnTabClick(int position);
	}

	private OnTabListener mOnTabListener;
	private int mCurrentIndex = 0;
	private Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIndicatorHeight;

	public PagerSlidingTabStrip(Context aContext) {
		this(aContext, null);
	}

	public PagerSlidingTabStrip(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setOrientation(HORIZONTAL);
		mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mIndicatorPaint.setColor(getResources().getColor(R.color.theme_text_color));
	}

	public void setOnTabListener(OnTabListener aListener) {
		mOnTabListener = aListener;
	}

	public void setTabs(String[] aTitles) {
		removeAllViews();
		for (int i = 0; i < aTitles.length; i++) {
			final int tIndex = i;
			TextView tTab = new TextView(getContext());
			tTab.setText(aTitles[i]);
			tTab.setGravity(Gravity.CENTER);
			tTab.setSingleLine();
			tTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View aView) {
					if (mOnTabListener != null) {
						mOnTabListener.OnTabClick(tIndex);
					}
				}
			});
			addView(tTab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		if (mCurrentIndex >= aTitles.length) {
			mCurrentIndex = 0;
		}
		updateTabStyles();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setIndex(int aIndex) {
		mCurrentIndex = aIndex;
		updateTabStyles();
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == mCurrentIndex ? R.color.theme_text_color : R.color.black));
		}
	}

	@Override
	protected void dispatchDraw(Canvas aCanvas) {
		super.dispatchDraw(aCanvas);
		View tTab = getChildAt(mCurrentIndex);
		if (tTab != null) {
			aCanvas.drawRect(tTab.getLeft(), getHeight() - mIndicatorHeight, tTab.getRight(), getHeight(), mIndicatorPaint);
		}
	}
}
