package com.vellania.model;

import java.io.Serializable;

/** 手机通讯录好友; type 0 未注册(可邀请), 1 已注册(可添加), 2 已添加 */
public class ContactFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId;
	private int mType;
	private UserBase mBase;
	private int mStoretotal;
	private String mName;
	private String mPinyin;
	private String mPhone;

	public String getId() {
		return mId;
	}

	public void setId(String aId) {
		mId = aId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int aType) {
		mType = aType;
	}

	public UserBase getBase() {
		return mBase;
	}

	public void setBase(UserBase aBase) {
		mBase = aBase;
	}

	public int getStoretotal() {
		return mStoretotal;
	}

	public void setStoretotal(int aStoretotal) {
		mStoretotal = aStoretotal;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getPinyin() {
		return mPinyin;
	}

	public void setPinyin(String aPinyin) {
		mPinyin = aPinyin;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String aPhone) {
		mPhone = aPhone;
	}
}
