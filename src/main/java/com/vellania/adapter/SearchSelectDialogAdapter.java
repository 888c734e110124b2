package com.vellania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.model.StorePhones;

/**
 * 拨打店铺电话对话框: 每行一个电话号码
 */
public class SearchSelectDialogAdapter extends BaseAdapter {

	private Context mContext;
	private StorePhones[] mPhones;

	public SearchSelectDialogAdapter(Context aContext, StorePhones[] aPhones) {
		mContext = aContext;
		mPhones = aPhones;
	}

	@Override
	public int getCount() {
		return mPhones == null ? 0 : mPhones.length;
	}

	@Override
	public StorePhones getItem(int aPosition) {
		return mPhones[aPosition];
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
		((TextView) aConvertView.findViewById(R.id.popup_text)).setText(getItem(aPosition).getPhone());
		return aConvertView;
	}
}
