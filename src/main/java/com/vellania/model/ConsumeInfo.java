package com.vellania.model;

import java.io.Serializable;

/** 店铺的人均消费汇总 */
public class ConsumeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mMaxprice;
	private int mMinprice;
	private int mTotal;

	public int getMaxprice() {
		return mMaxprice;
	}

	public void setMaxprice(int aMaxprice) {
		mMaxprice = aMaxprice;
	}

	public int getMinprice() {
		return mMinprice;
	}

	public void setMinprice(int aMinprice) {
		mMinprice = aMinprice;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int aTotal) {
		mTotal = aTotal;
	}
}
