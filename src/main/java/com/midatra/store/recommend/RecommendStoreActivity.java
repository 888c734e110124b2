/*
 * Hosts RecommendStoresFragment. onCreate records a statistics event through StatiticsUtils, sets
 * the layout and swaps the fragment in. The back key finishes the activity, while the back gesture
 * and handler messages do nothing here.
 */
package com.midatra.store.recommend;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.util.StatiticsUtils;

public class RecommendStoreActivity extends BaseActivity {

	private static final String TAG=RecommendStoreActivity.class.getSimpleName();
	private RecommendStoresFragment mSyncStoresFragment=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.RECOMMEND_STORE_FRIENDS);
		setContentView(R.layout.store_recommend_main);
		showStoresFragment();
	}

	public void showStoresFragment(){
		// The fragment is created once and the same instance is reused if showStoresFragment runs
		// again.
		if(mSyncStoresFragment==null){
			mSyncStoresFragment=new RecommendStoresFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.store_recommend_content_frame, mSyncStoresFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}
	
	
	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
		
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
}
