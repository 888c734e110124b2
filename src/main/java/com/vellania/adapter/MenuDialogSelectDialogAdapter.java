package com.vellania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatra.main.R;

/**
 * 菜单对话框的选项列表: 每行一个选项文字
 */
public class MenuDialogSelectDialogAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;

	public MenuDialogSelectDialogAdapter(Context aContext, String[] aItems) {
		mContext = aContext;
		mItems = aItems;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public String getItem(int aPosition) {
		return mItems[aPosition];
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		if (aConvertView == null) {
			aConvertView = View.inflate(mContext, R.layout.menu_item, null);
		}
		((TextView) aConvertView.findViewById(R.id.popup_text)).setText(getItem(aPosition));
		return aConvertView;
	}
}
