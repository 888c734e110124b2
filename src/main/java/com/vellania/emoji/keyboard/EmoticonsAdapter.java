package com.vellania.emoji.keyboard;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情键盘的分页适配器: 每页是一个 EmoticonsPageView
 */
public class EmoticonsAdapter extends PagerAdapter {

	private ArrayList<EmoticonsPageView> mPages;

	public EmoticonsAdapter(ArrayList<EmoticonsPageView> aPages) {
		mPages = aPages;
	}

	@Override
	public int getCount() {
		return mPages == null ? 0 : mPages.size();
	}

	@Override
	public boolean isViewFromObject(View aView, Object aObject) {
		return aView == aObject;
	}

	@Override
	public Object instantiateItem(ViewGroup aContainer, int aPosition) {
		View tPage = mPages.get(aPosition);
		aContainer.addView(tPage);
		return tPage;
	}

	@Override
	public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject) {
		aContainer.removeView((View) aObject);
	}
}
