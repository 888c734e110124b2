package com.vellania.model;

import java.io.Serializable;

/** 店铺的一条消费记录 */
public class ConsumeBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private int mTotal;
	private String mTotalprice;
	private String mPrice;
	private int mAddtime;
	private UserBase mUserbase;

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int aTotal) {
		mTotal = aTotal;
	}

	public String getTotalprice() {
		return mTotalprice;
	}

	public void setTotalprice(String aTotalprice) {
		mTotalprice = aTotalprice;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String aPrice) {
		mPrice = aPrice;
	}

	public int getAddtime() {
		return mAddtime;
	}

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}

	public UserBase getUserbase() {
		return mUserbase;
	}

	public void setUserbase(UserBase aUserbase) {
		mUserbase = aUserbase;
	}
}
