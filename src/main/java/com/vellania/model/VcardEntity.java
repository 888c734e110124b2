package com.vellania.model;

import java.io.Serializable;

/** 聊天中的名片(好友或店铺); type 为消息类型 7-10 */
public class VcardEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long mId;
	private int mType;
	private int mVcardid;
	private String mName;
	private Pic mPic;
	private String mContent;
	private String mShopaddress;
	private String mShopphone;
	private String mShopcount;

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int aType) {
		mType = aType;
	}

	public int getVcardid() {
		return mVcardid;
	}

	public void setVcardid(int aVcardid) {
		mVcardid = aVcardid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public Pic getPic() {
		return mPic;
	}

	public void setPic(Pic aPic) {
		mPic = aPic;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public String getShopaddress() {
		return mShopaddress;
	}

	public void setShopaddress(String aShopaddress) {
		mShopaddress = aShopaddress;
	}

	public String getShopphone() {
		return mShopphone;
	}

	public void setShopphone(String aShopphone) {
		mShopphone = aShopphone;
	}

	public String getShopcount() {
		return mShopcount;
	}

	public void setShopcount(String aShopcount) {
		mShopcount = aShopcount;
	}
}
