package com.midatra.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.achep.header2actionbar.FadingActionBarHelper;
import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.ShopDetailFragment;

/**
 * 店铺详情（旧版）：承载 ShopDetailFragment，并提供随头部滚动渐显的 ActionBar
 * 
 * extras：storeid（int）、userid（店铺所属用户）
 */
public class ShopDetailActivity extends BaseActivity {
	private int mStoreID = 0;
	private String mUserID = null;
	private FadingActionBarHelper mFadingActionBarHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent tIntent = getIntent();
		mStoreID = tIntent.getIntExtra("storeid", 0);
		mUserID = tIntent.getStringExtra("userid");
		mFadingActionBarHelper = new FadingActionBarHelper(getSupportActionBar(),
				getResources().getDrawable(R.drawable.store_main_top_actionbar_bg));
		setContentView(R.layout.store_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.details, new ShopDetailFragment()).commit();
		}
	}

	public int getStoreID() {
		return mStoreID;
	}

	public String getUserID() {
		return mUserID;
	}

	public FadingActionBarHelper getFadingActionBarHelper() {
		return mFadingActionBarHelper;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
}
