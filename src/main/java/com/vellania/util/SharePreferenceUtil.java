package com.vellania.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellania.foodcardcase.MyApplication;

/**
 * 城市偏好: GPS 定位到的城市, 美食圈所选城市及其 id
 */
public class SharePreferenceUtil {

	private static final String KEY_CITY = "city";
	private static final String KEY_FOOD_CITY = "foodcity";
	private static final String KEY_CITY_ID = "cityid";

	private SharedPreferences mSharedPreferences = null;

	public SharePreferenceUtil(String aFileName) {
		mSharedPreferences = MyApplication.context.getSharedPreferences(aFileName, Context.MODE_PRIVATE);
	}

	public String getCity() {
		return mSharedPreferences.getString(KEY_CITY, "");
	}

	public void setCity(String aCity) {
		mSharedPreferences.edit().putString(KEY_CITY, aCity).commit();
	}

	public String getFoodCity() {
		return mSharedPreferences.getString(KEY_FOOD_CITY, "");
	}

	public void setFoodCity(String aCity) {
		mSharedPreferences.edit().putString(KEY_FOOD_CITY, aCity).commit();
	}

	public String getCityId() {
		return mSharedPreferences.getString(KEY_CITY_ID, null);
	}

	public void setCityId(String aCityId) {
		mSharedPreferences.edit().putString(KEY_CITY_ID, aCityId).commit();
	}
}
