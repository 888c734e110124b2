package com.vellania.model;

import java.io.Serializable;

/** 店铺的特色菜 */
public class SpecialsBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Pic mFoodavatar;
	private String mFoodname;
	private String mPrice;
	private int mTotal;

	public Pic getFoodavatar() {
		return mFoodavatar;
	}

	public void setFoodavatar(Pic aFoodavatar) {
		mFoodavatar = aFoodavatar;
	}

	public String getFoodname() {
		return mFoodname;
	}

	public void setFoodname(String aFoodname) {
		mFoodname = aFoodname;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String aPrice) {
		mPrice = aPrice;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int aTotal) {
		mTotal = aTotal;
	}
}
