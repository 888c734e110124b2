package com.vellania.model;

import java.io.Serializable;

/** 店铺主页的数据 */
public class StoreHomePageDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private StoreBase mStoreBase;
	private int mStar;
	private String mStarContent;
	private int mShareTotal;
	private ConsumeInfo mConsumeInfo;
	private SpecialsBase[] mSpecialsBases;
	private int mUserTotal;
	private Pic[] mUserAvatars;
	private UserBase mCreater;

	public StoreBase getStoreBase() {
		return mStoreBase;
	}

	public void setStoreBase(StoreBase aStoreBase) {
		mStoreBase = aStoreBase;
	}

	public void setStar(int aStar) {
		mStar = aStar;
	}

	public String getStarContent() {
		return mStarContent;
	}

	public void setStarContent(String aStarContent) {
		mStarContent = aStarContent;
	}

	public int getShareTotal() {
		return mShareTotal;
	}

	public void setShareTotal(int aShareTotal) {
		mShareTotal = aShareTotal;
	}

	public ConsumeInfo getConsumeInfo() {
		return mConsumeInfo;
	}

	public void setConsumeInfo(ConsumeInfo aConsumeInfo) {
		mConsumeInfo = aConsumeInfo;
	}

	public SpecialsBase[] getSpecialsBases() {
		return mSpecialsBases;
	}

	public void setSpecialsBases(SpecialsBase[] aSpecialsBases) {
		mSpecialsBases = aSpecialsBases;
	}

	public int getUserTotal() {
		return mUserTotal;
	}

	public void setUserTotal(int aUserTotal) {
		mUserTotal = aUserTotal;
	}

	public Pic[] getUserAvatars() {
		return mUserAvatars;
	}

	public void setUserAvatars(Pic[] aUserAvatars) {
		mUserAvatars = aUserAvatars;
	}

	public UserBase getCreater() {
		return mCreater;
	}

	public void setCreater(UserBase aCreater) {
		mCreater = aCreater;
	}
}
