package com.vellania.model;

import java.io.Serializable;

/** 店铺信息变更通知(改名、改位置、改头像、改电话) */
public class StoreNotice implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mNotice_id;
	private int mStore_id;
	private int mTime;
	private StoreChangeType mType;
	private StoreBase mNew;
	private StoreBase mOld;
	private UserBase mAuthor;

	/** 存储与接口中的类型值: 1 名称, 2 位置, 3 头像, 4 电话 (顺序即数值) */
	public static enum StoreChangeType {
		NAME, LOCATION, AVATAR, PHONENUMBER
	}

	public static StoreChangeType getType(int aType) {
		StoreChangeType[] tTypes = StoreChangeType.values();
		return aType > 0 && aType <= tTypes.length ? tTypes[aType - 1] : null;
	}

	public static int getType(StoreChangeType aType) {
		return aType != null ? aType.ordinal() + 1 : 0;
	}

	public int getNotice_id() {
		return mNotice_id;
	}

	public void setNotice_id(int aNoticeid) {
		mNotice_id = aNoticeid;
	}

	public int getStore_id() {
		return mStore_id;
	}

	public void setStore_id(int aStoreid) {
		mStore_id = aStoreid;
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(int aTime) {
		mTime = aTime;
	}

	public StoreChangeType getType() {
		return mType;
	}

	public void setType(StoreChangeType aType) {
		mType = aType;
	}

	public StoreBase get_new() {
		return mNew;
	}

	public void set_new(StoreBase aNew) {
		mNew = aNew;
	}

	public StoreBase get_old() {
		return mOld;
	}

	public void set_old(StoreBase aOld) {
		mOld = aOld;
	}

	public UserBase getAuthor() {
		return mAuthor;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
