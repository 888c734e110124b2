package com.vellania.pushsdk.model;

/** IM 消息中的店铺名片: shopid、shopname、shopaddress、shopphone、shoplogo */
public class FoodShopEntity {
	private long mId;
	private String mShopid;
	private String mShopname;
	private String mShopaddress;
	private String mShopphone;
	private HeadImageEntity mPic;

	public void setId(long aId) {
		mId = aId;
	}

	public String getShopid() {
		return mShopid;
	}

	public void setShopid(String aShopid) {
		mShopid = aShopid;
	}

	public String getShopname() {
		return mShopname;
	}

	public void setShopname(String aShopname) {
		mShopname = aShopname;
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

	public HeadImageEntity getPic() {
		return mPic;
	}

	public void setPic(HeadImageEntity aPic) {
		mPic = aPic;
	}
}
