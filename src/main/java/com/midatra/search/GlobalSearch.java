/*
 * Runs the global store search screen. The query field and its clear and search buttons live in
 * the action view of a menu item, so they exist only after onCreateOptionsMenu. Pressing the
 * search button or the keyboard's search key trims the text and, if anything is left, sends it to
 * ApiSearch along with the current GPS position. Results fill a GlobalSearchAdapter, which reports
 * taps back here through GlobalSearchItemListener. Those taps open a store's detail view, a
 * GlobalMoreSearch list for one section, or a StoreSearch scoped to one store.
 */
package com.midatra.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiSearch;
import com.vellania.api.listener.OnGlobalSearchListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.location.GpsManager;
import com.vellania.model.SearchStore;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

/**
 * 全局搜索界面
 *
 */
public class GlobalSearch extends BaseActivity implements TextWatcher,View.OnClickListener,GlobalSearchItemListener, TextView.OnEditorActionListener{

	private final String TAG = "GlobalSearch";
	
	private ListView search;
	private EditText mSearchEditText;
	/**
	 * Created in onCreate with this activity as its listener; the success callback in doSearch
	 * refills it.
	 */
	private GlobalSearchAdapter mGlobalSearchAdapter = null;
	private ImageButton ib_clear_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		//用户点击搜索
		StatiticsUtils.tongji(TAG, StatiticsUtils.STORE_LIST_GLOBSEARCH);
		
		setContentView(R.layout.global_search_layout);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().show();
		
		search =(ListView) findViewById(R.id.global_search_list);		
		mGlobalSearchAdapter = new GlobalSearchAdapter(this); 
		mGlobalSearchAdapter.setGlobalSearchItemListener(this);
		
		search.setAdapter(mGlobalSearchAdapter);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.global_search_menu, menu);
		
		// The search box is the action view of the global_search menu item. The field and its
		// buttons are looked up inside that view, not in the content layout.
		View searchlayout = menu.findItem(R.id.global_search).getActionView();
		
		mSearchEditText = (EditText) searchlayout.findViewById(R.id.global_search_content);
		mSearchEditText.setFocusable(true);
		mSearchEditText.setFocusableInTouchMode(true);
		// Focus is requested right away so the user can start typing as soon as the menu is built.
		mSearchEditText.requestFocus();
		
		ib_clear_text = (ImageButton) searchlayout.findViewById(R.id.global_do_clear);		
		searchlayout.findViewById(R.id.global_do_search).setOnClickListener(this);
		ib_clear_text.setOnClickListener(this);
		// The text watcher drives the clear button's visibility, and the editor listener handles
		// the keyboard's search key.
		mSearchEditText.addTextChangedListener(this);
		mSearchEditText.setOnEditorActionListener(this);

		
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;
        switch (item.getItemId()) {
            case android.R.id.home:                      
            	finish();
            	rc = true;
                break;

            default:                
            	rc = super.onOptionsItemSelected(item);                
                break;
        }
        return rc;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows only while the field holds text. Emptying the field with the
		// clear button fires this watcher again, which hides the button.
		if(s.length() > 0)
		{
			ib_clear_text.setVisibility(View.VISIBLE);
		}else
		{
			ib_clear_text.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.global_do_clear){
			mSearchEditText.setText("");
		}else if(v.getId() == R.id.global_do_search){
			// The text is trimmed so that input made only of whitespace starts no search.
			String searchcontent = mSearchEditText.getText().toString().trim();
			if(searchcontent != null && searchcontent.length() > 0)
			{
				doSearch(searchcontent);
			}			
		}
	}
	
	private void doSearch(String aSearchContent)
	{
		 // The position comes from GpsManager's current location and is sent as
		 // 'longitude,latitude,0'. For example, 116.4 and 39.9 become '116.4,39.9,0'.
		 AMapLocation currentSelectedPosition = GpsManager.getInstance().getCurrentLocation();
		 
		 String gps = new StringBuilder(String.valueOf(currentSelectedPosition.getLongitude())).append(",").append(currentSelectedPosition.getLatitude()).append(",").append("0").toString();
		 // Both callbacks dismiss this dialog, so it closes on success and on failure.
		 showLoadingProgressDialog(R.string.waiting);
		 ApiSearch.getInstance().search(this, aSearchContent, gps, new OnGlobalSearchListener() {
			
			@Override
			public void onSuccess(SearchStore[] aFriendStores, SearchStore[] aNearbyStore, SearchStore[] aUserStore, int aFriendStoreCount, int aNearbyStoreCount) {
				if(mGlobalSearchAdapter != null)
				{
					// setData clears the previous results first, so each search replaces the list
					// rather than adding to it.
					mGlobalSearchAdapter.setData(aFriendStores, aNearbyStore, aUserStore,aFriendStoreCount,aNearbyStoreCount);
				}
				
				dismissProgressDialog();
				
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				// The response code is mapped to a string resource and shown as a short toast.
				T.showShort(GlobalSearch.this, ErrorCode.getErrorStrResId(GlobalSearch.this, aResponseCode));
			}
		});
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
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public void onStoreClick(int aStoreID) {
		StoreUtils.showStoreDetailView(this, aStoreID, PublicFunction.getUserId());
	}

	@Override
	public void onMoreFriendStoreClick() {
		// This reads the field's current text, not the text of the last search, and passes it as
		// the intent action.
		String searchcontent = mSearchEditText.getText().toString().trim();
		//显示相关联系人的更多
		Intent intents = new Intent(this,GlobalMoreSearch.class);
		intents.setAction(searchcontent);
		intents.setType("0");  //好友店铺
		startActivity(intents);
	}

	@Override
	public void onMoreNearbyStoreClick() {
		String searchcontent = mSearchEditText.getText().toString().trim();
		//显示附近店铺的更多
		Intent intents = new Intent(this,GlobalMoreSearch.class);
		intents.setAction(searchcontent);
		intents.setType("1");  //附近店铺
		startActivity(intents);
	}

	@Override
	public void onStoreSearchClick(StoreBase aStoreBase) {
		String searchcontent = mSearchEditText.getText().toString().trim();
		//跳转到个人店铺搜索的界面，需要有个行参
		Intent intents = new Intent(this,StoreSearch.class);
		// The tapped StoreBase and the trimmed query are passed as extras named store and
		// searchcontent.
		intents.putExtra("store", aStoreBase);
		intents.putExtra("searchcontent", searchcontent);
		intents.setType("0");  //个人附近的店铺搜索
		
		startActivity(intents);		
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	      // Returning true consumes the keyboard's search action even when the text is empty and
	      // no search runs. Other actions return false and fall through to default handling.
	      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    	    String searchcontent = mSearchEditText.getText().toString().trim();
				if(searchcontent != null && searchcontent.length() > 0)
				{
					doSearch(searchcontent);
				}		      
		        return true;
		    }

		    return false;
	}
	
}
