package com.vellania.model;

import java.io.Serializable;

/** 店铺的基本信息 */
public class StoreBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mName;
	private String mName_pinyin;
	private Pic mLogo;
	private GpsLocation mLocation;
	private StorePhones[] mPhone;
	private int mIs_add;
	private int mStar;
	private int mSelfstar;
	private int mStarTotal;
	private int mStorenum;
	private boolean mStay;
	private boolean mTuan;
	private int mAddtime;
	private String mOrginalData;
	private String mBelongUserid;
	private String mRemark;

	public void setStorePhones(StorePhones[] aPhone) {
		mPhone = aPhone;
	}

	public void copy(StoreBase aStoreBase) {
		mId = aStoreBase.mId;
		mName = aStoreBase.mName;
		mName_pinyin = aStoreBase.mName_pinyin;
		mLogo = aStoreBase.mLogo;
		mLocation = aStoreBase.mLocation;
		mPhone = aStoreBase.mPhone;
		mIs_add = aStoreBase.mIs_add;
		mStar = aStoreBase.mStar;
		mSelfstar = aStoreBase.mSelfstar;
		mStarTotal = aStoreBase.mStarTotal;
		mStorenum = aStoreBase.mStorenum;
		mStay = aStoreBase.mStay;
		mTuan = aStoreBase.mTuan;
		mAddtime = aStoreBase.mAddtime;
		mOrginalData = aStoreBase.mOrginalData;
		mBelongUserid = aStoreBase.mBelongUserid;
		mRemark = aStoreBase.mRemark;
	}

	public StoreDetail getStoreDetail() {
		StoreDetail tDetail = new StoreDetail();
		tDetail.setId(mId);
		StoreNames tName = new StoreNames();
		tName.setName(mName);
		tName.setName_pinyin(mName_pinyin);
		tDetail.setName(tName);
		StoreLogos tLogo = new StoreLogos();
		tLogo.setLogo(mLogo);
		tDetail.setLogo(tLogo);
		tDetail.setLocation(mLocation);
		tDetail.setPhone(mPhone);
		tDetail.setIs_add(mIs_add);
		tDetail.setStar(mStar);
		tDetail.setStay(mStay);
		tDetail.setTuan(mTuan);
		tDetail.setStorenum(mStorenum);
		return tDetail;
	}

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getName_pinyin() {
		return mName_pinyin;
	}

	public void setName_pinyin(String aNamepinyin) {
		mName_pinyin = aNamepinyin;
	}

	public Pic getLogo() {
		return mLogo;
	}

	public void setLogo(Pic aLogo) {
		mLogo = aLogo;
	}

	public GpsLocation getLocation() {
		return mLocation;
	}

	public void setLocation(GpsLocation aLocation) {
		mLocation = aLocation;
	}

	public StorePhones[] getPhone() {
		return mPhone;
	}

	public void setPhone(StorePhones[] aPhone) {
		mPhone = aPhone;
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

	public int getSelfstar() {
		return mSelfstar;
	}

	public void setSelfstar(int aSelfstar) {
		mSelfstar = aSelfstar;
	}

	public int getStarTotal() {
		return mStarTotal;
	}

	public void setStarTotal(int aStarTotal) {
		mStarTotal = aStarTotal;
	}

	public int getStorenum() {
		return mStorenum;
	}

	public void setStorenum(int aStorenum) {
		mStorenum = aStorenum;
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

	public int getAddtime() {
		return mAddtime;
	}

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}

	public String getOrginalData() {
		return mOrginalData;
	}

	public void setOrginalData(String aOrginalData) {
		mOrginalData = aOrginalData;
	}

	public String getBelongUserid() {
		return mBelongUserid;
	}

	public void setBelongUserid(String aBelongUserid) {
		mBelongUserid = aBelongUserid;
	}

	public String getRemark() {
		return mRemark;
	}
}
