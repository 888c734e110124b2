/*
 * Opens SelectFriendActivity from an activity or a fragment, in single or multi-select mode. Only
 * the "singlemode" flag travels in the intent; other settings go through static fields of that
 * activity. Every launcher first clears mUnSelectFriends so exclusions from an earlier pick do not
 * carry over, and the multi-select ones then copy in the ids to exclude. The recommend launchers
 * also set mRecommendStore and start without a result. The others use startActivityForResult with
 * the caller's request code, and getSelectFriend reads the picked friends back from the same
 * static state.
 */
package com.midatra.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midatra.main.R;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;

import java.util.List;

public class FriendUtils {
	
	
	public static void selectSingleFriend(Activity aActivity,int aRequestCode)
	{
		Intent i = new Intent(aActivity,SelectFriendActivity.class);
		i.putExtra("singlemode", true);
		SelectFriendActivity.mUnSelectFriends.clear();
		aActivity.startActivityForResult(i, aRequestCode);
	}
	public static void selectMultiFriend(Activity aActivity,List<String> aUnFriends,int aRequestCode)
	{
		Intent i = new Intent(aActivity,SelectFriendActivity.class);
		i.putExtra("singlemode", false);
		SelectFriendActivity.mUnSelectFriends.clear();
		// A null or empty list leaves the exclusion list empty.
		if(aUnFriends!=null&&aUnFriends.size()>0)
		{
			SelectFriendActivity.mUnSelectFriends.addAll(aUnFriends);
		}
		aActivity.startActivityForResult(i, aRequestCode);
	}
	
	public static void selectRecommendFriend(Activity aActivity,StoreBase aStore)
	{
		Intent i = new Intent(aActivity,SelectFriendActivity.class);
		i.putExtra("singlemode", false);
		SelectFriendActivity.mUnSelectFriends.clear();
		SelectFriendActivity.mRecommendStore=aStore;
		aActivity.startActivity(i);
	}

	public static void selectRecommendFriend(BaseFragment aBaseFragment,StoreBase aStore)
	{
		Intent i = new Intent(aBaseFragment.getActivity(),SelectFriendActivity.class);
		i.putExtra("singlemode", false);
		SelectFriendActivity.mUnSelectFriends.clear();
		SelectFriendActivity.mRecommendStore=aStore;
		aBaseFragment.startActivity(i);
	}
	
	

	public static void selectSingleFriend(BaseFragment aBaseFragment, int aRequestCode) {
		Intent i = new Intent(aBaseFragment.getActivity(),SelectFriendActivity.class);
		i.putExtra("singlemode", true);
		SelectFriendActivity.mUnSelectFriends.clear();
		aBaseFragment.startActivityForResult(i, aRequestCode);
	}

	public static void selectMultiFriend(BaseFragment aBaseFragment, List<String> aUnFriends,int aRequestCode) {
		Intent i = new Intent(aBaseFragment.getActivity(),SelectFriendActivity.class);
		i.putExtra("singlemode", false);
		SelectFriendActivity.mUnSelectFriends.clear();
		if(aUnFriends!=null&&aUnFriends.size()>0)
		{
			SelectFriendActivity.mUnSelectFriends.addAll(aUnFriends);
		}
		aBaseFragment.startActivityForResult(i, aRequestCode);
	}
	
	public static List<FriendBase> getSelectFriend()
	{
		// Returns the static list itself, so its contents are whatever SelectFriendActivity last
		// stored there.
		return SelectFriendActivity.mSelectFriends;
	}
	
	public static void inviteContactFriends(Context aContext,String code,String aPhonenumber)
	{
		// Passes code and the number to PublicFunction.sendsms, with the invite_sms text as the
		// message.
		PublicFunction.sendsms(aContext, code, aPhonenumber, aContext.getString(R.string.invite_sms));
	}

}
