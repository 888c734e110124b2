/*
 * Stand-in for the header2actionbar library's HeaderFragment, built on the app's BaseFragment as
 * its subclasses expect: a header view above the content view in one ScrollView, with an
 * optional overlay view on top. In SCROLL_PARALLAX mode the header moves at half the scroll
 * speed. Each scroll change (and the first layout) tells the OnHeaderScrollChangedListener how far
 * the header is scrolled away (progress 0..1), its height and the scroll position, which the
 * callers use to fade the action bar (see FadingActionBarHelper).
 */
package com.achep.header2actionbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vellania.fragment.BaseFragment;

public abstract class HeaderFragment extends BaseFragment {
	public static final int SCROLL_NORMAL = 0;
	public static final int SCROLL_PARALLAX = 1;

	public interface OnHeaderScrollChangedListener {
		void onHeaderScrollChanged(float aProgress, int aHeaderHeight, int aScrollPosition);
	}

	private int mHeaderScrollMode = SCROLL_NORMAL;
	private OnHeaderScrollChangedListener mOnHeaderScrollChangedListener = null;
	private ScrollView mScrollView = null;
	private FrameLayout mHeaderBox = null;
	private View mHeader = null;

	public abstract View onCreateHeaderView(LayoutInflater aInflater, ViewGroup aContainer);

	public abstract View onCreateContentView(LayoutInflater aInflater, ViewGroup aContainer);

	public abstract View onCreateContentOverlayView(LayoutInflater aInflater, ViewGroup aContainer);

	public void setHeaderBackgroundScrollMode(int aMode) {
		mHeaderScrollMode = aMode;
	}

	public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener aListener) {
		mOnHeaderScrollChangedListener = aListener;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		FrameLayout tRoot = new FrameLayout(getActivity());
		mScrollView = new ScrollView(getActivity()) {
			@Override
			protected void onScrollChanged(int aX, int aY, int aOldX, int aOldY) {
				super.onScrollChanged(aX, aY, aOldX, aOldY);
				headerScrolled();
			}
		};
		LinearLayout tColumn = new LinearLayout(getActivity());
		tColumn.setOrientation(LinearLayout.VERTICAL);
		mHeaderBox = new FrameLayout(getActivity());
		mHeader = onCreateHeaderView(aInflater, mHeaderBox);
		mHeaderBox.addView(mHeader);
		tColumn.addView(mHeaderBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View tContent = onCreateContentView(aInflater, tColumn);
		if (tContent != null) {
			tColumn.addView(tContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mScrollView.addView(tColumn);
		tRoot.addView(mScrollView);
		View tOverlay = onCreateContentOverlayView(aInflater, tRoot);
		if (tOverlay != null) {
			tRoot.addView(tOverlay);
		}
		tRoot.post(new Runnable() {
			@Override
			public void run() {
				headerScrolled();
			}
		});
		mRootView = tRoot;
		return tRoot;
	}

	private void headerScrolled() {
		int tY = mScrollView.getScrollY();
		int tHeight = mHeaderBox.getHeight();
		if (mHeaderScrollMode == SCROLL_PARALLAX) {
			mHeader.setTranslationY(Math.min(tY, tHeight) / 2f);
		}
		if (mOnHeaderScrollChangedListener != null && tHeight > 0 && getActivity() != null) {
			mOnHeaderScrollChangedListener.onHeaderScrollChanged(Math.min(1f, (float) tY / tHeight), tHeight, tY);
		}
	}
}
