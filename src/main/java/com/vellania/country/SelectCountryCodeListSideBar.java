package com.vellania.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;

/**
 * 列表右侧的字母条: 按下或滑过一个字母, 列表跳到对应分组, 并在提示框里显示该字母
 */
public class SelectCountryCodeListSideBar extends View {

	private String[] mChars = new String[0];
	private ListView mListView;
	private SectionIndexer mIndexer;
	private TextView mTextView;
	private int mNormalColor;
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelectCountryCodeListSideBar(Context aContext) {
		super(aContext);
		mNormalColor = getResources().getColor(R.color.black);
	}

	public SelectCountryCodeListSideBar(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mNormalColor = getResources().getColor(R.color.black);
	}

	/** 列表的适配器本身是 SectionIndexer */
	public void setListView(ListView aListView) {
		setListView(aListView, null);
	}

	/** 第 i 个字母对应 aIndexer 的第 i 个分组 */
	public void setListView(ListView aListView, SectionIndexer aIndexer) {
		mListView = aListView;
		mIndexer = aIndexer;
	}

	public void setTextView(TextView aTextView) {
		mTextView = aTextView;
	}

	public void setNormalColor(int aColorResId) {
		mNormalColor = getResources().getColor(aColorResId);
		invalidate();
	}

	public void initQuickBarIndex(String[] aChars) {
		mChars = aChars != null ? aChars : new String[0];
		mChoose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		if (mChars.length == 0) {
			return;
		}
		float tItemHeight = (float) getHeight() / mChars.length;
		mPaint.setTextSize(Math.min(tItemHeight, getWidth()) * 0.7f);
		for (int i = 0; i < mChars.length; i++) {
			if (mChars[i] == null) {
				continue;
			}
			mPaint.setColor(i == mChoose ? getResources().getColor(R.color.theme_text_color) : mNormalColor);
			float tX = (getWidth() - mPaint.measureText(mChars[i])) / 2;
			float tY = tItemHeight * i + (tItemHeight - mPaint.ascent() - mPaint.descent()) / 2;
			aCanvas.drawText(mChars[i], tX, tY, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		if (mChars.length == 0) {
			return false;
		}
		int tIndex = (int) (aEvent.getY() / getHeight() * mChars.length);
		switch (aEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (tIndex != mChoose && tIndex >= 0 && tIndex < mChars.length) {
				mChoose = tIndex;
				selectSection(tIndex);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		}
		return true;
	}

	private void selectSection(int aSection) {
		if (mTextView != null) {
			mTextView.setText(mChars[aSection]);
			mTextView.setVisibility(View.VISIBLE);
		}
		if (mListView == null) {
			return;
		}
		SectionIndexer tIndexer = mIndexer;
		if (tIndexer == null) {
			ListAdapter tAdapter = mListView.getAdapter();
			if (tAdapter instanceof HeaderViewListAdapter) {
				tAdapter = ((HeaderViewListAdapter) tAdapter).getWrappedAdapter();
			}
			if (tAdapter instanceof SectionIndexer) {
				tIndexer = (SectionIndexer) tAdapter;
			}
		}
		if (tIndexer != null) {
			int tPosition = tIndexer.getPositionForSection(aSection);
			if (tPosition >= 0) {
				mListView.setSelection(tPosition + mListView.getHeaderViewsCount());
			}
		}
	}
}
