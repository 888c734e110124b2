package com.vellania.model;

import com.vellania.util.BFLOG;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 店铺的一个电话(号码、分机、国家码及添加者) */
public class StorePhones implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mPhone;
	private String mDial;
	private String mCountry_code;
	private String mOphone;
	private int mType;
	private UserBase mAuthor;

	/**
	 * 存储用的 JSON, 键与 ApiUtils.parseStorePhones 相同
	 */
	public JSONObject getPhoneJSONObject() {
		JSONObject tJson = new JSONObject();
		try {
			tJson.put("id", mId);
			tJson.put("phone", mPhone);
			tJson.put("dial", mDial);
			tJson.put("country_code", mCountry_code);
			tJson.put("ophone", mOphone);
			tJson.put("type", mType);
			if (mAuthor != null) {
				tJson.put("author", new JSONObject(mAuthor.getUserBaseString()));
			}
		} catch (JSONException e) {
			BFLOG.e("StorePhones", e.toString());
		}
		return tJson;
	}

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String aPhone) {
		mPhone = aPhone;
	}

	public String getDial() {
		return mDial;
	}

	public void setDial(String aDial) {
		mDial = aDial;
	}

	public String getCountry_code() {
		return mCountry_code;
	}

	public void setCountry_code(String aCountrycode) {
		mCountry_code = aCountrycode;
	}

	public String getOphone() {
		return mOphone;
	}

	public void setOphone(String aOphone) {
		mOphone = aOphone;
	}

	public int getType() {
		return mType;
	}

	public void setType(int aType) {
		mType = aType;
	}

	public UserBase getAuthor() {
		return mAuthor;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
