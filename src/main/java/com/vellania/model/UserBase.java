package com.vellania.model;

import com.vellania.api.ApiUtils;
import com.vellania.util.BFLOG;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户的基本信息(名称、备注名、通讯录名与头像) */
public class UserBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mUser_id;
	private String mName;
	private String mPinyin;
	private String mUsernumber;
	private String mContact_name;
	private String mContact_pinyin;
	private String mRemark_name;
	private String mRemark_pinyin;
	private Pic mHead;

	/**
	 * 自动展示对应的昵称
	 */
	public String getshowName() {
		String tRet = mName;
		if (mRemark_name != null && mRemark_name.length() > 0) {
			tRet = mRemark_name;
		} else if (mContact_name != null && mContact_name.length() > 0 && !mContact_name.equals(mName)) {
			tRet = mName + "(" + mContact_name + ")";
		}
		return tRet;
	}

	/**
	 * 自动展示对应的拼音
	 */
	public String getshowPinyin() {
		String tRet = mPinyin;
		if (mRemark_name != null && mRemark_name.length() > 0) {
			tRet = mRemark_pinyin;
		} else if (mContact_name != null && mContact_name.length() > 0 && !mContact_name.equals(mName)) {
			tRet = mPinyin + "(" + mContact_pinyin + ")";
		}
		return tRet;
	}

	public void copy(UserBase aUserBase) {
		mUser_id = aUserBase.getUser_id();
		mName = aUserBase.getName();
		mPinyin = aUserBase.getPinyin();
		mUsernumber = aUserBase.getUsernumber();
		mContact_name = aUserBase.getContact_name();
		mContact_pinyin = aUserBase.getContact_pinyin();
		mRemark_name = aUserBase.getRemark_name();
		mRemark_pinyin = aUserBase.getRemark_pinyin();
		mHead = aUserBase.getHead();
	}

	/**
	 * 存储用的 JSON 串, 键与 ApiUtils.parseUserBase 相同
	 */
	public String getUserBaseString() {
		String tRet = null;
		try {
			JSONObject tJson = new JSONObject();
			tJson.put("user_id", mUser_id);
			tJson.put("name", mName);
			tJson.put("pinyin", mPinyin);
			tJson.put("user_num", mUsernumber);
			tJson.put("contact_name", mContact_name);
			tJson.put("contact_pinyin", mContact_pinyin);
			tJson.put("remark_name", mRemark_name);
			tJson.put("remark_pinyin", mRemark_pinyin);
			if (mHead != null) {
				tJson.put("head", new JSONObject().put("pic_id", mHead.getPic_id()).put("pic_url", mHead.getPic_url()));
			}
			tRet = tJson.toString();
		} catch (JSONException e) {
			BFLOG.e("UserBase", e.toString());
		}
		return tRet;
	}

	public void setUserBaseString(String aString) {
		try {
			copy(ApiUtils.parseUserBase(new JSONObject(aString)));
		} catch (JSONException e) {
			BFLOG.e("UserBase", e.toString());
		}
	}

	public String getUser_id() {
		return mUser_id;
	}

	public void setUser_id(String aUserid) {
		mUser_id = aUserid;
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

	public String getUsernumber() {
		return mUsernumber;
	}

	public void setUsernumber(String aUsernumber) {
		mUsernumber = aUsernumber;
	}

	public String getContact_name() {
		return mContact_name;
	}

	public void setContact_name(String aContactname) {
		mContact_name = aContactname;
	}

	public String getContact_pinyin() {
		return mContact_pinyin;
	}

	public void setContact_pinyin(String aContactpinyin) {
		mContact_pinyin = aContactpinyin;
	}

	public String getRemark_name() {
		return mRemark_name;
	}

	public void setRemark_name(String aRemarkname) {
		mRemark_name = aRemarkname;
	}

	public String getRemark_pinyin() {
		return mRemark_pinyin;
	}

	public void setRemark_pinyin(String aRemarkpinyin) {
		mRemark_pinyin = aRemarkpinyin;
	}

	public Pic getHead() {
		return mHead;
	}

	public void setHead(Pic aHead) {
		mHead = aHead;
	}
}
