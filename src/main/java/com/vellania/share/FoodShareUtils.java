/*
 * Holds integer codes and static helpers that open FoodShareList, or a content preview screen,
 * with Intent extras saying which shares to show. Each list helper sets "sharetype" to a list code
 * plus the extra that kind of list needs, such as a store, a user, a city id or a food name, and
 * starts the screen from the given context. It also builds the user-mention markup that goes into
 * share text.
 */
package com.vellania.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.util.SharePreferenceUtil;

public class FoodShareUtils {

	/**
	 * Share kinds numbered 0 to 5; none of the methods here read them.
	 */
	public static final int SHARE_SERVER_TYPE_NORMAL = 0;
	public static final int SHARE_SERVER_TYPE_CREATE_STORE = 1;
	public static final int SHARE_SERVER_TYPE_EVALULATION = 2;
	public static final int SHARE_SERVER_TYPE_FAVORITE = 3;
	public static final int SHARE_SERVER_TYPE_VIDEO = 4;
	public static final int SHARE_SERVER_TYPE_PRICE = 5;

	/**
	 * List codes 1 to 6, sent as the "sharetype" extra to FoodShareList.
	 */
	public static final int THESAMECITY_TYPE = 1;
	public static final int SHOP_TYPE = 2;
	public static final int FRIEND_TYPE = 3;
	public static final int SHOP_FRIEND_TYPE = 4;
	public static final int ALLFRINED_TYPE = 5;
	public static final int SHOP_SPECIAL_FOOD = 6;

	public FoodShareUtils() {
	}

	public static void showShareContentPreview(Context aContext, String aContent) {
		Intent i = new Intent(aContext, ShareContentPreviewActivtiy.class);
		i.putExtra("content", aContent);
		aContext.startActivity(i);
	}

	public static String getAtSbString(UserBase aUser) {
		// For user id 42 this gives "[user_id:42]" followed by the show name and "[/user_id]";
		// aUser must not be null.
		String name = "[user_id:" + aUser.getUser_id() + "]" + aUser.getshowName() + "[/user_id]";
		return name;
	}

	/**
	 * Builds exactly the same markup as getAtSbString.
	 */
	public static String getReplyAtSbString(UserBase aUser) {
		String name = "[user_id:" + aUser.getUser_id() + "]" + aUser.getshowName() + "[/user_id]";
		return name;
	}

	public static void showAllFriendsShare(Context aContext) {
		Intent i = new Intent(aContext, FoodShareList.class);
		i.putExtra("sharetype", ALLFRINED_TYPE);
		aContext.startActivity(i);

	}

	public static void showStoreSpacialShare(Context aContext, StoreBase aStoreBase, String aFoodName) {
		Intent i = new Intent(aContext, FoodShareList.class);
		i.putExtra("sharetype",SHOP_SPECIAL_FOOD);
		i.putExtra("foodname", aFoodName);
		i.putExtra("belong2store", aStoreBase);
		aContext.startActivity(i);
	}

	public static void showCityShare(Activity aContext,int aRequestCode) {
		// The city id is read from the "city" preferences, and the screen is started for a result,
		// so the caller receives it under aRequestCode.
		SharePreferenceUtil sp = new SharePreferenceUtil("city");
		Intent i = new Intent(aContext, FoodShareList.class);
		i.putExtra("sharetype", THESAMECITY_TYPE);
		i.putExtra("cityid", sp.getCityId());
		aContext.startActivityForResult(i,aRequestCode);
	}

	public static void showStoreShare(Context aContext, boolean aIsFriends, StoreBase aStoreBase) {
		Intent i = new Intent(aContext, FoodShareList.class);
		// true selects SHOP_FRIEND_TYPE (4) and false selects SHOP_TYPE (2).
		i.putExtra("sharetype", aIsFriends ? SHOP_FRIEND_TYPE : SHOP_TYPE);
		i.putExtra("belong2store", aStoreBase);
		aContext.startActivity(i);
	}

	public static void showFriendsShare(Context aContext, UserBase aUserBase) {
		Intent i = new Intent(aContext, FoodShareList.class);
		i.putExtra("sharetype", FRIEND_TYPE);
		i.putExtra("belong2user", aUserBase);
		aContext.startActivity(i);
	}
}
