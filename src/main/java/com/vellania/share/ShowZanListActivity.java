/*
 * Shows the users who liked one share, in a ListView built in code rather than from a layout.
 * onCreate reads the ShareDetail passed under the "share" extra, attaches a ShowZanAdapter and
 * starts one listZan request. On success the adapter is filled and the result count goes into the
 * action bar title. Tapping a row opens that user's profile, and the back key, back gesture and
 * home button all finish the activity.
 */
package com.vellania.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.adapter.ShowZanAdapter;
import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnZanUserListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class ShowZanListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ShowZanAdapter adapter;
    private ShareDetail share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list=new ListView(this);
		setContentView(list);
		list.setOnItemClickListener(this);
		Intent intent = getIntent();
	    adapter = new ShowZanAdapter(this);
		list.setAdapter(adapter);
		// getZanList reads this value at once, so the starting Intent must carry a ShareDetail
		// under "share".
		share = (ShareDetail)intent.getSerializableExtra("share");
		getZanList();
	}
	
	@Override
	protected void onKeyBack() {
		finish();
	}
	@Override
	protected void onGestureBack() {
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
            break;
        default:
        	result = super.onOptionsItemSelected(item);
        	break;
		}
		return result;
	}
	private void getZanList(){
		this.showProgressDialog("waiting");
		// The returned handle is kept in the inherited mCurrentRequestHandle field. This is the
		// only listZan call here, so the list shows only what this one request returns.
		super.mCurrentRequestHandle = ApiShare.getInstance().listZan(this,share.getBase().getShare_id(), 20, 0, 1, new OnZanUserListener() {
			
			@Override
			public void onSuccess(ShareZan[] aShareZans) {
				ShowZanListActivity.this.dismissProgressDialog();
				// The title is the result count followed by the string resource; with 3 results
				// and resource text "X", it reads "3X".
				ShowZanListActivity.this.getSupportActionBar().setTitle(""+aShareZans.length+ShowZanListActivity.this.getString(R.string.share_zan_count));
				adapter.setData(aShareZans);
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				// On failure the adapter is given no data, so the list stays empty; ErrorCode
				// turns the response code into the message resource shown.
				ShowZanListActivity.this.dismissProgressDialog();
				T.showShort(ShowZanListActivity.this, ErrorCode.getErrorStrResId(ShowZanListActivity.this, aResponseCode));
			}
		});
	}
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as an adapter index; the list has no header views, so row
		// positions match adapter positions.
		if(adapter!=null){
			ShareZan t = adapter.getItem(position);
			UserProfileUtils.showUserProfile(this, t.getAuthor().getUser_id());
		}
	}
}
