/*
 * Hosts NewRecommendStoresFragment for sending shared content into a chat. onCreate reads the
 * optional "data" ChatShareInfo plus "userid" and "dialogid" from the intent extras and then calls
 * showStoresFragment. That method builds the fragment once, hands it those values, and swaps it
 * into the content frame. The back key, back gesture and handler messages do nothing here.
 */
package com.midatra.store.recommend;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.chat.ui.ChatShareInfo;
import com.vellania.foodcardcase.BaseActivity;

public class NewRecommendStoreActivity extends BaseActivity {

	private NewRecommendStoresFragment mSyncStoresFragment=null;
	private ChatShareInfo mChatShareInfo=null;
	private String userid;
	private String dialogid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_recommend_main);
		Bundle t=getIntent().getExtras();
		// The extras bundle is read without a null check, so the intent must carry extras; "data"
		// alone is optional.
		if(t.containsKey("data")){
			mChatShareInfo=(ChatShareInfo) t.getSerializable("data");
		}
		userid=t.getString("userid");
		dialogid=t.getString("dialogid");
		showStoresFragment();
	}

	public void showStoresFragment(){
		if(mSyncStoresFragment==null){
			mSyncStoresFragment=new NewRecommendStoresFragment();
			mSyncStoresFragment.setData(userid, dialogid, mChatShareInfo);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.store_recommend_content_frame, mSyncStoresFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Allowing state loss keeps the commit from throwing if it runs after the activity has
		// saved its state.
		ft.commitAllowingStateLoss();
	}
	
	
	@Override
	protected void onKeyBack() {
		
	}

	@Override
	protected void onGestureBack() {
		
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
}
