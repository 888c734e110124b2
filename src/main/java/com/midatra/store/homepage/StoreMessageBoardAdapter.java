/*
 * Shows a store's message board as one list row. setItemMinHeight inflates that row once and binds
 * its StoreTagBoardView. initData loads the store's tags and wifi tag through ApiStore and passes
 * them to that board. addStoreTags, updateStoreTags and updateStoreWifiTag change the shared tag
 * list or wifi tag and then redraw the board. The board field is set only in setItemMinHeight, so
 * that call must come before a load returns or any update runs.
 */
package com.midatra.store.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetStoreTagListener;
import com.vellania.messageboard.StoreTagBoardView;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;

import java.util.ArrayList;
import java.util.List;

public class StoreMessageBoardAdapter extends StoreBaseAdapter implements
		View.OnClickListener {

	private int mStoreID = -1;
	private StoreMainActivity mContext = null;
	/**
	 * Cleared and refilled on each load; addStoreTags puts new tags at the front.
	 */
	private List<StoreTags> mStoreTags = new ArrayList<StoreTags>();
	private StoreWifiTag mStoreWifiTag;
	private View mItemView = null;
	/**
	 * Becomes true only after a successful load and stays false after a failure.
	 */
	private boolean isLoadData = false;

	private StoreTagBoardView mStoreTagBoardView = null;

	public StoreMessageBoardAdapter(StoreMainActivity context, int aStoreID) {
		mStoreID = aStoreID;
		mContext = context;
	}

	public void initData() {
		getStoreTagList(mStoreID);
	}

	public void addStoreTags(StoreTags aStoreTags) {
		mStoreTags.add(0, aStoreTags);
		mStoreTagBoardView.setData(mStoreTags, mContext, mStoreWifiTag);
		mStoreTagBoardView.postInvalidate();
	}

	public void updateStoreWifiTag(StoreWifiTag aStoreWifiTag) {
		// Copies the fields into the object from the last load, so a successful load must have set
		// mStoreWifiTag first.
		mStoreWifiTag.setWifi(aStoreWifiTag.getWifi());
		mStoreWifiTag.setWifiPwd(aStoreWifiTag.getWifiPwd());

		mStoreTagBoardView.refreshLayout();
		notifyDataSetInvalidated();
	}

	public void updateStoreTags(StoreTags aStoreTags) {
		// Tags are matched by id, and only the first match is replaced. With no match, nothing
		// changes and nothing is redrawn.
		for (int i = 0; i < mStoreTags.size(); i++) {
			if (mStoreTags.get(i).getId() == aStoreTags.getId()) {
				mStoreTags.set(i, aStoreTags);
				mStoreTagBoardView.refreshLayout();
				notifyDataSetInvalidated();
				break;
			}
		}
	}

	public boolean isLoadData() {
		return isLoadData;
	}

	public void setItemMinHeight(int aHeight) {
		if(mItemView == null){
			// The row is inflated on the first call only. Later calls just change its minimum
			// height and rebind the button and board.
			mItemView = View.inflate(mContext, R.layout.store_messageboard_listitem_view, null);
		}

		mItemView.setMinimumHeight(aHeight);
		mItemView.findViewById(R.id.add_more_message_btn).setOnClickListener(this);
		mStoreTagBoardView = (StoreTagBoardView)mItemView.findViewById(R.id.message_board_content);
		mStoreTagBoardView.setOnStoreTagEditListener(mContext);
	}

	private void getStoreTagList(int aStoreID) {
		startLoad();

		ApiStore.getInstance().getStoreTagList(mContext, aStoreID, new OnGetStoreTagListener() {
			@Override
			public void onSuccess(StoreTags[] aStoreTags, StoreWifiTag aWifiTags) {

				mStoreTags.clear();
				// A null array leaves the list empty, but the wifi tag is still stored.
				for (int i = 0; (aStoreTags != null) && (i < aStoreTags.length); i++) {
					mStoreTags.add(aStoreTags[i]);
				}

				mStoreWifiTag = aWifiTags;
				isLoadData    = true;
				mStoreTagBoardView.setData(mStoreTags, mContext, mStoreWifiTag);
				mStoreTagBoardView.postInvalidate();
				finishLoad();
			}

			@Override
			public void onFailure(String aResponseCode) {
				finishLoad();
			}
		});
	}

	@Override
	public int getCount() {
		// Always one row, which holds the whole board.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Ignores convertView and returns the single inflated row for every position.
		return mItemView;
	}

	@Override
	public void onClick(View v) {
		if (R.id.add_more_message_btn == v.getId()) {
			mContext.editTag(null);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
