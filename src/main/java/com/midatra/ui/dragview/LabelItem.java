package com.midatra.ui.dragview;

/** 可拖动排序的标签 */
public class LabelItem {
	private int mId;
	private String mName;
	private int mOrderId;
	private int mSelected;

	public LabelItem(int aId, String aName, int aOrderId, int aSelected) {
		mId = aId;
		mName = aName;
		mOrderId = aOrderId;
		mSelected = aSelected;
	}

	public String getName() {
		return mName;
	}
}
