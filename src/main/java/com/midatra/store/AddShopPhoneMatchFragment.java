/*
 * Shows the stores that already use a phone number the user entered, with a tip naming that number
 * and how many stores matched. The caller hands in the country code, the number and the matches
 * through setData, which must run before the view is created because onViewCreated reads them. An
 * AddShopStoreAdapter drives the list, and tapping a row opens that store's detail screen. When a
 * result comes back under request code 1, the matching store's added flag is updated in place and
 * the list is redrawn.
 */
package com.midatra.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreNear;
import com.vellania.util.PublicFunction;

public class AddShopPhoneMatchFragment extends BaseFragment implements View.OnClickListener,
		AddShopStoreAdapterListener, AdapterView.OnItemClickListener {
	private String mCcode;
	private String mPhone;
	private ListView mMatchListView = null;
	/**
	 * This is the same array the adapter displays, so flag changes made in onActivityResult show
	 * up after notifyDataSetChanged without handing the array over again.
	 */
	private StoreNear[] mStoreList = null;
	private AddShopStoreAdapter mAddShopStoreAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.addshop_create_new);
	}

	public void setData(String countrycode, String phones,
			StoreNear[] aStoreNearList) {
		mStoreList = aStoreNearList;
		mCcode = countrycode;
		mPhone = phones;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept when the view is rebuilt. If it already exists, it is detached
		// from its previous parent first, because Android refuses to add a view that still has a
		// parent.
		if (mRootView == null) {
			mRootView = inflater
					.inflate(R.layout.addshop_phone_match, container, false);
		} else {
			ViewGroup group = (ViewGroup) mRootView.getParent();
			if (group != null) {
				group.removeView(mRootView);
			}
		}
		return mRootView;
	}

	private void installData(StoreNear[] aStoreNearList) {
		// The adapter and its listeners are wired only once; later calls just swap the data.
		if (mAddShopStoreAdapter == null) {
			mAddShopStoreAdapter = new AddShopStoreAdapter();
			mMatchListView.setAdapter(mAddShopStoreAdapter);
			mMatchListView.setOnItemClickListener(this);
			mAddShopStoreAdapter.setAddShopStoreAdapterListener(this);
		}
		mAddShopStoreAdapter.setData(aStoreNearList);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mMatchListView = (ListView) mRootView
				.findViewById(R.id.add_store_phonematch_listview);

		mRootView.findViewById(R.id.add_store_phonematch_add_new)
				.setOnClickListener(this);

		TextView tips = (TextView) mRootView
				.findViewById(R.id.add_store_phonematch_tips);
		// Placeholders are filled literally. With country code "44", phone "5550100" and three
		// matches, "[phone]" becomes "445550100" and "[count]" becomes "3", with no separator
		// between code and number.
		String showtips = getString(R.string.addshop_phone_match_title)
				.replace("[phone]", mCcode + mPhone)
				.replace("[count]", String.valueOf(mStoreList.length));
		tips.setText(showtips);

		installData(mStoreList);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.addshop, menu);
		menu.findItem(R.id.next).setTitle(R.string.skip_verify);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean tRet=true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() == R.id.next) {
			// don't verify
		} else {
			tRet=super.onOptionsItemSelected(item);
		}
		return tRet;
	}

	@Override
	public void back() {
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.add_store_phonematch_add_new:
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's tag is the StoreNear that AddShopStoreAdapter.getView stored on it, so the
		// tag, not the position, picks the store.
		StoreNear tStoreNear=(StoreNear)view.getTag();
		StoreUtils.showStoreDetailView(this, tStoreNear.getStore().getId(), PublicFunction.getUserId(), REQUESTCODE_OPENSTORE);
	}

	private final int REQUESTCODE_OPENSTORE=1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only the first store with the returned id is updated, since the loop returns right after
		// refreshing. A result whose id matches nothing changes nothing.
		if(REQUESTCODE_OPENSTORE==requestCode && data != null){
			Bundle tBundle=data.getExtras();
			boolean isadd=tBundle.getBoolean("isadd");
			int  storeid=tBundle.getInt("storeid");
			for(StoreNear t:mStoreList){
				if(t.getStore().getId()==storeid){
					// The boolean result is stored as 1 or 0, the value the adapter compares
					// against 1 to show a store as already added.
					t.getStore().setIs_add(isadd?1:0);
					mAddShopStoreAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	public void onUseThis(StoreBase aStoreBase) {
	}

}
