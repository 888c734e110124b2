/*
 * Builds the left-hand menu for the home page: six entries in a fixed order, each with a localized
 * label from string resources and title number 1.
 */
package com.vellania.bussiness;

import android.content.Context;

import com.midatra.main.R;
import com.vellania.model.LeftList;

import java.util.ArrayList;
import java.util.List;

public class HomePagebussiness {
	public static List<LeftList> getleft(Context context) {
		List<LeftList> list = new ArrayList<LeftList>();
		new LeftList();
		LeftList left = new LeftList();
		// The label is resolved through the given Context, so it follows that context's locale and
		// resources.
		left.setContext(context.getResources().getString(R.string.store_modify_notify));
		left.setTitleNum(1);
		list.add(left);
		left = new LeftList();
		left.setContext(context.getResources().getString(R.string.store_of_friends));
		left.setTitleNum(1);
		list.add(left);
		left = new LeftList();
		left.setContext(context.getResources().getString(R.string.three));
		left.setTitleNum(1);
		list.add(left);
		left = new LeftList();
		left.setContext(context.getResources().getString(R.string.four));
		left.setTitleNum(1);
		list.add(left);
		left = new LeftList();
		left.setContext(context.getResources().getString(R.string.five));
		left.setTitleNum(1);
		list.add(left);
		left = new LeftList();
		left.setContext(context.getResources().getString(R.string.six));
		left.setTitleNum(1);
		list.add(left);
		return list;
	}

}
