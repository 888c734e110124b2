package com.vellania.messageboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.util.TypedValue;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.emoji.ParseMsgUtil;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.util.PublicFunction;

public class StoreTagBoardItemView extends TextView {
	private StoreTags mStoreTags = null;

	private StoreWifiTag mStoreWifiTag = null;

	private int mPaddingSize = 5;

	public StoreTagBoardItemView(Context aContext) {
		super(aContext);
		mPaddingSize = (int) PublicFunction.dip2px(getContext(), 5);
		this.setCompoundDrawablesRelativeWithIntrinsicBounds(
				R.drawable.cate_shop_label_pin, 0, 0, 0);
		this.setCompoundDrawablePadding(mPaddingSize);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	public StoreTags getStoreTags() {
		return mStoreTags;
	}

	public void setStoreTags(StoreTags aStoreTags) {
		this.mStoreTags = aStoreTags;
		init();
	}

	public void setStoreWifiTag(StoreWifiTag aStoreWifiTag) {
		this.mStoreWifiTag = aStoreWifiTag;
		init();
	}

	private void init() {
		String bg = "";
		String text = "";
		if (mStoreTags != null) {
			bg = mStoreTags.getBackground();
			text = mStoreTags.getContent();

			this.setTag(mStoreTags);
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			this.setBackgroundColor(Color.parseColor(bg));
			this.setPadding(mPaddingSize, mPaddingSize, mPaddingSize * 2,
					mPaddingSize);
			this.setText(ParseMsgUtil.convetToHtml(text, getContext()));
			this.setTextColor(getContext().getResources().getColor(
					R.color.white));
		} else if (mStoreWifiTag != null) {
			String wifi = mStoreWifiTag.getWifi();
			String wifipwd = mStoreWifiTag.getWifiPwd();

			if (wifi == null || wifi.trim().length() <= 0) {
				wifi = "";
			}
			if (wifipwd == null || wifipwd.trim().length() <= 0) {
				wifipwd = "";
			}

			text = getContext().getResources().getString(R.string.wificonnent)
					.replace("%", wifi)
					+ wifipwd;

			this.setTag(mStoreWifiTag);
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			this.setBackgroundColor(getContext().getResources().getColor(
					R.color.comment_color_six));
			this.setPadding(mPaddingSize, mPaddingSize, mPaddingSize * 2,
					mPaddingSize);
			this.setText(ParseMsgUtil.convetToHtml(text, getContext()));
			this.setTextColor(getContext().getResources().getColor(
					R.color.white));
		}
	}
}
