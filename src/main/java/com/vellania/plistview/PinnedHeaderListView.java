package com.vellania.plistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表: 顶部固定显示当前分组的标题, 下一组的标题到达时把它推上去
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * 列表的适配器实现此接口, 告诉列表某一位置的标题状态并填写标题内容
	 */
	public interface PinnedHeaderAdapter {
		/** 0: 不显示, 1: 显示在顶部, 2: 被下一组推上去 */
		int getPinnedHeaderState(int aPosition);

		void configurePinnedHeader(View aHeader, int aPosition, int aAlpha);
	}

	private static final int STATE_VISIBLE = 1;
	private static final int STATE_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context aContext) {
		super(aContext);
	}

	public PinnedHeaderListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setPinnedHeaderView(View aView) {
		mHeaderView = aView;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter aAdapter) {
		super.setAdapter(aAdapter);
		ListAdapter tAdapter = aAdapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) aAdapter).getWrappedAdapter() : aAdapter;
		mAdapter = tAdapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) tAdapter : null;
	}

	/** 由适配器在滚动时调用, 控制固定标题是否显示 */
	public void setHeaderViewVisibility(int aVisibility) {
		if (mHeaderView != null) {
			mHeaderView.setVisibility(aVisibility);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
		super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, aWidthMeasureSpec, aHeightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** 根据第一个可见位置摆放并填写固定标题 */
	public void configureHeaderView(int aPosition) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int tState = mAdapter.getPinnedHeaderState(aPosition);
		if (tState == STATE_VISIBLE) {
			mAdapter.configurePinnedHeader(mHeaderView, aPosition, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
		} else if (tState == STATE_PUSHED_UP && getChildCount() > 0) {
			int tBottom = getChildAt(0).getBottom();
			int tHeight = mHeaderView.getHeight();
			int tY = 0;
			int tAlpha = MAX_ALPHA;
			if (tBottom < tHeight) {
				tY = tBottom - tHeight;
				tAlpha = MAX_ALPHA * (tHeight + tY) / tHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, aPosition, tAlpha);
			if (mHeaderView.getTop() != tY) {
				mHeaderView.layout(0, tY, mHeaderViewWidth, mHeaderViewHeight + tY);
			}
			mHeaderViewVisible = true;
		} else {
			mHeaderViewVisible = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas aCanvas) {
		super.dispatchDraw(aCanvas);
		if (mHeaderViewVisible && mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
			drawChild(aCanvas, mHeaderView, getDrawingTime());
		}
	}
}
