/*
 * Lists shared-store records, either the hot list or the user's own list, depending on the
 * "hotlist" intent extra. onCreate wires up the list, the loading footer and the swipe layout,
 * then loads the first page. Pull to refresh reloads from page 0, and for the user's own list,
 * coming to rest at the bottom loads the next page using the last record's id as a cursor.
 * loadData's callbacks update the adapter, the empty view, the footer and the spinner. A long
 * press opens a share/delete menu, and a confirmed delete calls the API, removes the row and
 * stores the updated share-list info.
 */
package com.midatra.friend.homepage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.adapter.MenuDialogSelectDialogAdapter;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnDelShareStoreListener;
import com.vellania.api.listener.OnShareStoreListListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.Pic;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.share.send.SendShareUtils;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.T;

/**
 * 进入个人感兴趣的店列表
 * 
 */
public class UserShareStoreListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView mStoreEvaluateList;

	private UserShareStoreAdapter mUserShareStoreAdapter;

	private View mEmptyView = null;

	private SwipeRefreshLayout mSwipeLayout = null;

	/**
	 * Page size sent with each request for the user's own list; the hot-list request does not take
	 * a size.
	 */
	private final int REQUEST_STEP_SIZE = 20;
	
	private View mLoadingFooterView = null;
	
	private boolean mHotList = false;

	/**
	 * Set when a bottom-of-list load starts and cleared in updateFooterView, which every load
	 * callback calls, so scrolling cannot start a second page request while one is pending.
	 */
	private boolean mLoadingMore = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sharestorelist_layout);

		mStoreEvaluateList = (ListView) findViewById(R.id.user_sharestorelist);
		mStoreEvaluateList.setOnScrollListener(this);
		mStoreEvaluateList.setOnItemClickListener(this);
		mStoreEvaluateList.setOnItemLongClickListener(this);
		
		mEmptyView = findViewById(R.id.user_sharestorelist_nodata);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.user_sharestorelist_container);
		mSwipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.transparent_white, R.color.holo_blue_bright, R.color.transparent_white);
		
		mUserShareStoreAdapter = new UserShareStoreAdapter(this);
		mStoreEvaluateList.setAdapter(mUserShareStoreAdapter);
		
		// The footer counts as a list item, which the bottom check in onScrollStateChanged depends
		// on; it stays hidden until a page load begins.
		mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);
		mStoreEvaluateList.addFooterView(mLoadingFooterView);
		mLoadingFooterView.setVisibility(View.GONE);
		
		// Shows the spinner for the first load; each load callback turns it off.
		mSwipeLayout.setRefreshing(true);
		// Must be read before loadData, because loadData chooses the hot-list or own-list request
		// from it.
		mHotList = getIntent().getBooleanExtra("hotlist", false);
		mSwipeLayout.setOnRefreshListener(this);
		
		loadData(REQUEST_STEP_SIZE, 0, true);
		
		setTitle(mHotList ? R.string.homepage_index_goto_showhotlist : R.string.profile_center_list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		final int itemId = item.getItemId();

		if (itemId == android.R.id.home) {

			finish();

			ret = true;
		} else {

			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	private void loadData(int aSize, int aPageID, final boolean aNew) {
		
		if (mHotList) {
			ApiStore.getInstance().getHotShareStorelist(this, new OnShareStoreListListener() {
				
				@Override
				public void onSuccess(ShareStoreRecordBase[] aShareStoreRecordBases) {
					
					// The hot list is replaced only when the response has records, so an empty or
					// null response keeps the rows already shown.
					if (aShareStoreRecordBases != null && aShareStoreRecordBases.length > 0) {
						mUserShareStoreAdapter.clear();
						mUserShareStoreAdapter.addMore(aShareStoreRecordBases);
					}
					
					// The footer counts as a successful load only when at least one record came
					// back.
					updateFooterView(aShareStoreRecordBases != null && aShareStoreRecordBases.length > 0);
					
					if (mUserShareStoreAdapter.getCount() > 0) {
						mEmptyView.setVisibility(View.GONE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
					}
					
					mLoadingFooterView.setVisibility(View.GONE);
					mSwipeLayout.setRefreshing(false);
				}
				
				@Override
				public void onFailure(String aResponseCode) {
					
					dismissProgressDialog();
					
					updateFooterView(false);
					
					mSwipeLayout.setRefreshing(false);

					mLoadingFooterView.setVisibility(View.GONE);
					
					T.showShort(UserShareStoreListActivity.this, ErrorCode.getErrorStrResId(UserShareStoreListActivity.this, aResponseCode));
				}
			});
		} else {
			ApiStore.getInstance().getShareStorelist(this, aSize, aPageID, aNew, new OnShareStoreListListener() {
				
				@Override
				public void onSuccess(ShareStoreRecordBase[] aShareStoreRecordBases) {
					
					// A fresh load (aNew) clears old rows only when the new page is non-empty, so
					// a refresh that returns nothing keeps the previous list. Later pages are
					// appended.
					if (aShareStoreRecordBases != null) {
						if (aNew && aShareStoreRecordBases.length > 0) {
							mUserShareStoreAdapter.clear();
						}
						mUserShareStoreAdapter.addMore(aShareStoreRecordBases);
					}
					
					updateFooterView(aShareStoreRecordBases != null && aShareStoreRecordBases.length > 0);
					
					if (mUserShareStoreAdapter.getCount() > 0) {
						mEmptyView.setVisibility(View.GONE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
					}
					
					mLoadingFooterView.setVisibility(View.GONE);
					mSwipeLayout.setRefreshing(false);
				}
				
				@Override
				public void onFailure(String aResponseCode) {
					
					dismissProgressDialog();
					
					updateFooterView(false);
					
					mSwipeLayout.setRefreshing(false);
					
					mLoadingFooterView.setVisibility(View.GONE);
					
					T.showShort(UserShareStoreListActivity.this, ErrorCode.getErrorStrResId(UserShareStoreListActivity.this, aResponseCode));
				}
			});
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// view.getCount() includes the footer, so with 20 records the count is 21, and this fires
		// once position 20, the footer, is visible while scrolling is idle.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1){
			
			// The hot list is loaded in one request and never pages.
			if (!mHotList && !mLoadingMore) {
				mLoadingMore = true;
				mLoadingFooterView.setVisibility(View.VISIBLE);
				
				// The last record's id is the page cursor, and aNew is false, so the results are
				// appended instead of replacing the list.
				loadData(REQUEST_STEP_SIZE, mUserShareStoreAdapter.getLastID(), false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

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
	public void onRefresh() {
		// Pull to refresh restarts at page 0 with aNew true, so a non-empty result replaces the
		// list.
		loadData(REQUEST_STEP_SIZE, 0, true);
	}

	/**
	 * Shows the footer after a successful load and hides it otherwise.
	 * 
	 * @param isSuccess
	 *            is get data success
	 */
	private void updateFooterView(boolean isSuccess) {
		// Cleared first, so both the success and failure paths allow the next page request.
		mLoadingMore = false;
		if (mLoadingFooterView != null) {
			if (isSuccess) {
				mLoadingFooterView.setVisibility(View.VISIBLE);
				return;
			}

			// INVISIBLE keeps the footer's space in the list, while GONE would collapse it.
			mLoadingFooterView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// The record comes from the tag the adapter set on the row; the footer has no such tag, so
		// tapping it yields null and does nothing.
		ShareStoreRecordBase tRankBase = (ShareStoreRecordBase) view.getTag();
		
		if (tRankBase != null) {
			StoreUtils.showStoreRankView(this, tRankBase);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		ShareStoreRecordBase tRankBase = (ShareStoreRecordBase) view.getTag();
		
		if (tRankBase != null) {
			showEditDialog(tRankBase);
		}
		
		// Returning true consumes the long press, so the list does not also report a normal click
		// for it.
		return true;
	}
	
	private void showEditDialog(final ShareStoreRecordBase aShareStoreRecordBase){

		final View viewList = View.inflate(this, R.layout.list_menu_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(viewList);
		ListView listview = (ListView) viewList.findViewById(R.id.dialog_list);
		
		TextView dialog_title = (TextView) viewList.findViewById(R.id.dialog_title);
		dialog_title.setText(getString(R.string.profile_list_title_hint));
		
		String[] menuitemstr = {getString(R.string.profile_list_do_share), getString(R.string.profile_list_del)};
		MenuDialogSelectDialogAdapter mAdapter1 = new MenuDialogSelectDialogAdapter(this,menuitemstr);
		listview.setAdapter(mAdapter1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions follow the order of menuitemstr: 0 shares and 1 deletes.
					if (position == 0){
						shareList(aShareStoreRecordBase);
					} else if (position == 1) {
						deletetStore(aShareStoreRecordBase);
					}
					dialog.dismiss();
				}
			});
		dialog.show();
	}

	private void shareList(ShareStoreRecordBase aShareStoreRecordBase) {
		SendShareUtils.showShareListDialog(this, aShareStoreRecordBase);
	}

	private void deletetStore(final ShareStoreRecordBase aShareStoreRecordBase) {
		// Asks for confirmation first. Only OnRightClick goes on to delete, while the left button
		// and the back key just close the dialog.
		publicDialog(this,
				new String[] {
						getString(R.string.prompt),
						getResources().getString(
								R.string.profile_list_del_now),
						getString(R.string.cancel),
						getString(R.string.confirm) },
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();

						dodelete(aShareStoreRecordBase.getId());
					}

					@Override
					public void OnLeftClick(Dialog aDialog) {
						aDialog.dismiss();
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						aDialog.dismiss();
					}
				});
	}

	private void dodelete(final int aShareID) {
		
		// Both API callbacks dismiss this progress dialog.
		showLoadingProgressDialog(R.string.waiting);
		
		ApiStore.getInstance().delshareStore(this, aShareID, new OnDelShareStoreListener() {
			
			@Override
			public void onSuccess(int aListTotal, String aListTitle, Pic aListImg) {
				
				if (mUserShareStoreAdapter != null) {
					// Removes the row by id from the local list instead of reloading the page.
					mUserShareStoreAdapter.remove(aShareID);
				}
				
				// Saves the list total, title and image the server returns after the delete.
				AccountInfoStorage.getInstance().setShareListInfo(aListTotal, aListTitle, aListImg);
				
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				
				dismissProgressDialog();
				
				T.showShort(UserShareStoreListActivity.this, ErrorCode.getErrorStrResId(UserShareStoreListActivity.this, aResponseCode));
			}
		});
	}
}
