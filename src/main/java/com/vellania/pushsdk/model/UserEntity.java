package com.vellania.pushsdk.model;

/** IM 消息中的好友名片: userid、name、shopcount、head */
public class UserEntity {
	private long mId;
	private int mType;
	private String mUserid;
	private String mName;
	private String mShopcount;
	private HeadImageEntity mPic;

	public void setId(long aId) {
		mId = aId;
	}

	public void setType(int aType) {
		mType = aType;
	}

	public String getUserid() {
		return mUserid;
	}

	public void setUserid(String aUserid) {
		mUserid = aUserid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getShopcount() {
		return mShopcount;
	}

	public void setShopcount(String aShopcount) {
		mShopcount = aShopcount;
	}

	public HeadImageEntity getPic() {
		return mPic;
	}

	public void setPic(HeadImageEntity aPic) {
		mPic = aPic;
	}
}
