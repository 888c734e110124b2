/*
 * Static helpers that build intents to open profile screens. The showUserProfile overloads compare
 * the given user with the signed-in id from PublicFunction.getUserId() and open MyProfileActivity
 * on a match, or UserProfileActivity otherwise, passing the id or the whole search record as an
 * extra. The edit helpers start UserProfileEditActivity for a result from either an Activity or a
 * BaseFragment. They pass "friendid", "data" and "type", and the remark variants also pass
 * "prompt", so the caller gets the edit back through its request code.
 */
package com.midatra.friend.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vellania.fragment.BaseFragment;
import com.vellania.model.SearchUserBase;
import com.vellania.util.PublicFunction;

/**
 * 切换到好友资料详情页面
 *
 */
public class UserProfileUtils {

	/**
	 * 切换到好友资料详情页面
	 * 
	 * @param aContext
	 * @param aUserID
	 */
	public static void showUserProfile(Context aContext, String aUserID) {

		// A null id never matches the current user, so it takes the else branch and opens
		// UserProfileActivity with a null "friendid" extra.
		if (aUserID != null && aUserID.equals(PublicFunction.getUserId())) {
			Intent intent = new Intent(aContext, MyProfileActivity.class);
			aContext.startActivity(intent);
		} else {
			Intent intent = new Intent(aContext, UserProfileActivity.class);
			// The receiving screen reads the friend's id under the key "friendid".
			intent.putExtra("friendid", aUserID);
			aContext.startActivity(intent);
		}
	}
	
	/**
	 * 切换到好友资料详情页面
	 * 
	 * @param aContext
	 * @param aSearchUserBase
	 */
	public static void showUserProfile(Context aContext, SearchUserBase aSearchUserBase) {

		// The checks short-circuit left to right, so a null record or a null userbase goes
		// straight to the else branch without reaching the id comparison.
		if (aSearchUserBase != null && aSearchUserBase.getUserbase() != null && 
				aSearchUserBase.getUserbase().getUser_id().equals(PublicFunction.getUserId())) {
			Intent intent = new Intent(aContext, MyProfileActivity.class);
			aContext.startActivity(intent);
		} else {
			Intent i = new Intent(aContext, UserProfileActivity.class);
			// Passes the whole search record instead of an id; putExtra accepts it only because
			// SearchUserBase is Serializable or Parcelable.
			i.putExtra("searchuserbase", aSearchUserBase);
			aContext.startActivity(i);
		}
	}

	/**
	 * 打开全部好友
	 * @param aContext
	 */
	public static void showAllUserProfile(Context aContext) {
		// Passes no friend id, only the "show_all_friends_store" flag set to true.
		Intent i = new Intent(aContext, UserProfileActivity.class);
		i.putExtra("show_all_friends_store", true);
		aContext.startActivity(i);
	}
	
	/**
	 * 切换到好友资料编辑页面
	 * 
	 * @param aActivity
	 * @param aUserID
	 *            用户id
	 * @param aType
	 *            编辑类型
	 * @param aData
	 * @param aRequsetCode
	 *            请求编号
	 */
	public static void showUserProfileEdit(Activity aActivity, String aUserID,
			int aType, String aData, int aRequsetCode) {

		Intent intent = new Intent(aActivity, UserProfileEditActivity.class);

		intent.putExtra("friendid", aUserID);
		intent.putExtra("data", aData);
		intent.putExtra("type", aType);

		// The edited result comes back to aActivity's onActivityResult under aRequsetCode.
		aActivity.startActivityForResult(intent, aRequsetCode);
	}
	
	/**
	 * 切换到好友资料编辑页面
	 * 
	 * @param aBaseFragment
	 * @param aUserID
	 *            用户id
	 * @param aType
	 *            编辑类型
	 * @param aData
	 * @param aRequsetCode
	 *            请求编号
	 */
	public static void showUserProfileEdit(BaseFragment aBaseFragment, String aUserID,
			int aType, String aData, int aRequsetCode) {

		Intent intent = new Intent(aBaseFragment.getActivity(), UserProfileEditActivity.class);

		intent.putExtra("friendid", aUserID);
		intent.putExtra("data", aData);
		intent.putExtra("type", aType);

		// Starts the screen through the fragment rather than its activity, so the request code
		// belongs to the fragment that asked.
		aBaseFragment.startActivityForResult(intent, aRequsetCode);
	}
	
	/**
	 * 切换到好友资料编辑页面
	 * 
	 * @param aActivity
	 * @param aUserID
	 * @param aType
	 * @param aData
	 * @param aPrompt
	 * @param aRequsetCode
	 */
	public static void showUserProfileEditRemark(Activity aActivity, String aUserID,
			int aType, String aData, String aPrompt, int aRequsetCode) {

		Intent intent = new Intent(aActivity, UserProfileEditActivity.class);

		intent.putExtra("friendid", aUserID);
		intent.putExtra("data", aData);
		intent.putExtra("type", aType);
		// Differs from showUserProfileEdit only by the extra "prompt" string.
		intent.putExtra("prompt", aPrompt);

		aActivity.startActivityForResult(intent, aRequsetCode);
	}
	
	/**
	 * 切换到好友资料编辑页面
	 * 
	 * @param aBaseFragment
	 * @param aUserID
	 * @param aType
	 * @param aData
	 * @param aPrompt
	 * @param aRequsetCode
	 */
	public static void showUserProfileEditRemark(BaseFragment aBaseFragment, String aUserID,
			int aType, String aData, String aPrompt, int aRequsetCode) {

		Intent intent = new Intent(aBaseFragment.getActivity(), UserProfileEditActivity.class);

		intent.putExtra("friendid", aUserID);
		intent.putExtra("data", aData);
		intent.putExtra("type", aType);
		intent.putExtra("prompt", aPrompt);

		aBaseFragment.startActivityForResult(intent, aRequsetCode);
	}
}
