package com.vellania.model;

import java.io.Serializable;

/** 店铺的详细信息(名称、头像带修改者) */
public class StoreDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private int mFriends;
	private int mFriend_shares;
	private int mShares;
	private int mIs_add;
	private int mStar;
	private boolean mStay;
	private boolean mTuan;
	private int mStorenum;
	private StorePhones[] mPhone;
	private GpsLocation mLocation;
	private StoreLogos mLogo;
	private StoreNames mName;

	public StorePhones[] getStorePhone() {
		return mPhone;
	}

	public StoreBase getStoreBase() {
		StoreBase tBase = new StoreBase();
		tBase.setId(mId);
		if (mName != null) {
			tBase.setName(mName.getName());
			tBase.setName_pinyin(mName.getName_pinyin());
		}
		if (mLogo != null) {
			tBase.setLogo(mLogo.getLogo());
		}
		tBase.setLocation(mLocation);
		tBase.setPhone(mPhone);
		tBase.setIs_add(mIs_add);
		tBase.setStar(mStar);
		tBase.setStay(mStay);
		tBase.setTuan(mTuan);
		tBase.setStorenum(mStorenum);
		return tBase;
	}

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public void setFriends(int aFriends) {
		mFriends = aFriends;
	}

	public void setFriend_shares(int aFriendshares) {
		mFriend_shares = aFriendshares;
	}

	public void setShares(int aShares) {
		mShares = aShares;
	}

	public int getIs_add() {
		return mIs_add;
	}

	public void setIs_add(int aIsadd) {
		mIs_add = aIsadd;
	}

	public int getStar() {
		return mStar;
	}

	public void setStar(int aStar) {
		mStar = aStar;
	}

	public boolean isStay() {
		return mStay;
	}

	public void setStay(boolean aStay) {
		mStay = aStay;
	}

	public boolean isTuan() {
		return mTuan;
	}

	public void setTuan(boolean aTuan) {
		mTuan = aTuan;
	}

	public int getStorenum() {
		return mStorenum;
	}

	public void setStorenum(int aStorenum) {
		mStorenum = aStorenum;
	}

	public StorePhones[] getPhone() {
		return mPhone;
	}

	public void setPhone(StorePhones[] aPhone) {
		mPhone = aPhone;
	}

	public GpsLocation getLocation() {
		return mLocation;
	}

	public void setLocation(GpsLocation aLocation) {
		mLocation = aLocation;
	}

	public StoreLogos getLogo() {
		return mLogo;
	}

	public void setLogo(StoreLogos aLogo) {
		mLogo = aLogo;
	}

	public StoreNames getName() {
		return mName;
	}

	public void setName(StoreNames aName) {
		mName = aName;
	}
}
