package com.midatra.friend;

import android.widget.AbsListView;

/**
 * 列表/网格滚动停下时: 到了底部回调 firstreach(加载下一页), 回到顶部回调 secondreach
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

	public interface AutoLoadCallBack {
		void firstreach();

		void secondreach();
	}

	private AutoLoadCallBack mCallBack;

	public AutoLoadListener(AutoLoadCallBack aCallBack) {
		mCallBack = aCallBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView aView, int aScrollState) {
		if (aScrollState != SCROLL_STATE_IDLE || mCallBack == null || aView.getCount() == 0) {
			return;
		}
		if (aView.getLastVisiblePosition() == aView.getCount() - 1) {
			mCallBack.firstreach();
		} else if (aView.getFirstVisiblePosition() == 0) {
			mCallBack.secondreach();
		}
	}

	@Override
	public void onScroll(AbsListView aView, int aFirstVisibleItem, int aVisibleItemCount, int aTotalItemCount) {
	}
}
