package com.vellania.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;

/**
 * 与 ViewPager 绑定的标签条: 每页一个标签(取 getPageTitle), 点击切页, 当前页下方画指示线
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private int mCurrentPosition = 0;
	private float mCurrentOffset = 0f;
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

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener aListener) {
		mDelegatePageListener = aListener;
	}

	public void setViewPager(ViewPager aPager) {
		mPager = aPager;
		mPager.addOnPageChangeListener(this);
		mCurrentPosition = mPager.getCurrentItem();
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter tAdapter = mPager.getAdapter();
		int tCount = tAdapter != null ? tAdapter.getCount() : 0;
		for (int i = 0; i < tCount; i++) {
			final int tPosition = i;
			TextView tTab = new TextView(getContext());
			tTab.setText(tAdapter.getPageTitle(i));
			tTab.setGravity(Gravity.CENTER);
			tTab.setSingleLine();
			tTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View aView) {
					mPager.setCurrentItem(tPosition);
				}
			});
			addView(tTab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tTab = (TextView) getChildAt(i);
			tTab.setTextColor(getResources().getColor(i == mCurrentPosition ? R.color.theme_text_color : R.color.black));
		}
	}

	@Override
	protected void dispatchDraw(Canvas aCanvas) {
		super.dispatchDraw(aCanvas);
		if (getChildCount() == 0) {
			return;
		}
		View tTab = getChildAt(mCurrentPosition);
		float tLeft = tTab.getLeft();
		float tRight = tTab.getRight();
		if (mCurrentOffset > 0f && mCurrentPosition < getChildCount() - 1) {
			View tNext = getChildAt(mCurrentPosition + 1);
			tLeft += (tNext.getLeft() - tLeft) * mCurrentOffset;
			tRight += (tNext.getRight() - tRight) * mCurrentOffset;
		}
		aCanvas.drawRect(tLeft, getHeight() - mIndicatorHeight, tRight, getHeight(), mIndicatorPaint);
	}

	@Override
	public void onPageScrolled(int aPosition, float aOffset, int aOffsetPixels) {
		mCurrentPosition = aPosition;
		mCurrentOffset = aOffset;
		invalidate();
		if (mDelegatePageListener != null) {
			mDelegatePageListener.onPageScrolled(aPosition, aOffset, aOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int aPosition) {
		mCurrentPosition = aPosition;
		mCurrentOffset = 0f;
		updateTabStyles();
		invalidate();
		if (mDelegatePageListener != null) {
			mDelegatePageListener.onPageSelected(aPosition);
		}
	}

	@Override
	public void onPageScrollStateChanged(int aState) {
		if (mDelegatePageListener != null) {
			mDelegatePageListener.onPageScrollStateChanged(aState);
		}
	}
}
