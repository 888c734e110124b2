package com.midatra.ui.dragview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatra.main.R;

import java.util.ArrayList;

/**
 * DragGrid 的适配器: 每格显示一个标签名; 拖动时被拖的格子留空, 换位直接改动传入的列表
 */
public class DragAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LabelItem> mLabelList;
	private int mHidePosition = -1;

	public DragAdapter(Context aContext, ArrayList<LabelItem> aLabelList) {
		mContext = aContext;
		mLabelList = aLabelList;
	}

	@Override
	public int getCount() {
		return mLabelList == null ? 0 : mLabelList.size();
	}

	@Override
	public LabelItem getItem(int aPosition) {
		return mLabelList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		if (aConvertView == null) {
			aConvertView = View.inflate(mContext, R.layout.drag_grid_item, null);
		}
		TextView tName = (TextView) aConvertView.findViewById(R.id.drag_grid_item_text);
		tName.setText(getItem(aPosition).getName());
		aConvertView.setVisibility(aPosition == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		return aConvertView;
	}

	/** 拖动中的格子不显示, -1 表示全部显示 */
	public void setHidePosition(int aPosition) {
		mHidePosition = aPosition;
		notifyDataSetChanged();
	}

	/** 把 aFrom 处的标签移到 aTo 处 */
	public void exchange(int aFrom, int aTo) {
		LabelItem tItem = mLabelList.remove(aFrom);
		mLabelList.add(aTo, tItem);
		mHidePosition = aTo;
		notifyDataSetChanged();
	}
}
