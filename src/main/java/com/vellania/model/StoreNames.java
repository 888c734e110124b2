package com.vellania.model;

import java.io.Serializable;

/** 店铺的一个名称(及修改者) */
public class StoreNames implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mName;
	private String mName_pinyin;
	private int mAddtime;
	private UserBase mAuthor;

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

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}

	public UserBase getAuthor() {
		return mAuthor;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
