/*
 * Shows the mentions held in ShareAtInfoStorage as a list that is read in pages of 20, by offset.
 * On creation it zeroes four share-circle counters and calls ShareInfoObserver, then binds views,
 * loads the first page and wires up item clicks. Stopping at the last row fetches the next page,
 * and tapping a row opens ShareDetailActivity and marks that row read. A long press deletes one
 * row after a confirm, and the top-right menu item clears all rows. mShareAtList and
 * mAtShareListOffset must change together, because the offset decides which storage row the next
 * page starts at.
 */
package com.vellania.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.adapter.AtMeAdapter;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.ShareAt;
import com.vellania.model.ShareComment;
import com.vellania.service.MessagePushUtils;
import com.vellania.util.VellaniaDialog;

import java.util.ArrayList;
import java.util.List;

public class AtMeActivity extends  BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
	/**
	 * Reply panel; while it is visible, back hides it instead of closing the screen.
	 */
	private View mReplyView;
	private View mEmptyView;
	private ListView atlist;
	private AtMeAdapter mAtMeAdapter;
	/**
	 * Stays null until the options menu is inflated, so setTopRightEnable does nothing before
	 * then.
	 */
	private MenuItem mTopRightMenu = null;
	private List<ShareAt> mShareAtList = null;
	/**
	 * Counts rows already taken from storage and is the offset of the next request; after a full
	 * first page it is 20, so the next request starts at row 20.
	 */
	private int mAtShareListOffset = 0;
	private int mAtShareRequestCount = 20;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.atmelayout);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.share_at_me);
		// The counters are written as "0" before the observer is called, so anything it notifies
		// reads the cleared values.
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT, "0");
		
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT, "0");
		
        ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_COMMENT_COUNT, "0");
		
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT, "0");
		ShareInfoObserver.getInstance().OnNewShareStatus();
		
		// initview must run first, because initdata uses atlist and mEmptyView.
		initview();
		initdata();
		initMonitor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.atme_topright_menu, menu);
		mTopRightMenu = menu.findItem(R.id.atme_menu_clear);
		// The menu may be built after initdata has run, so visibility is worked out again here
		// from the list already loaded.
		if (mShareAtList != null && mShareAtList.size() > 0) {
			setTopRightEnable(true);
		} else {
			setTopRightEnable(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean t_ret = true;
		int itemid = item.getItemId();
		if (itemid == android.R.id.home) {
			this.finish();
		} else if (itemid == R.id.atme_menu_clear) {
			clearData();
		} else {
			t_ret = super.onOptionsItemSelected(item);
		}
		return t_ret;
	}

	private void clearData() {

		showVellaniaDialog(this, getString(R.string.prompt), getString(R.string.delete_atme_all),
				new VellaniaDialog.OnVellaniaDialogClick() {
					@Override
					public void OnRightClick(Dialog aDialog) {
						// Storage is cleared first, then the adapter and the in-memory list are
						// emptied, and the empty view is attached so the list shows it.
						ShareAtInfoStorage.getInstance().clearAllData();
						mAtMeAdapter.setShareAt(null);
						if (mShareAtList != null) {
							mShareAtList.clear();
						}
						setTopRightEnable(false);
						atlist.setEmptyView(mEmptyView);
						aDialog.cancel();
					}

					@Override
					public void OnLeftClick(Dialog aDialog) {
						aDialog.cancel();
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						aDialog.cancel();
					}
				});
	}

	private void setTopRightEnable(boolean aEnable) {
		if (mTopRightMenu != null) {
			mTopRightMenu.setVisible(aEnable);
		}
	}

	private void initdata() {
		if (mShareAtList == null) {
			mShareAtList = new ArrayList<ShareAt>();
		} else {
			mShareAtList.clear();
		}
		ShareAt[] tShareAtList = requestShareAtInfo();
		if (tShareAtList != null && tShareAtList.length > 0) {
			// The offset grows by the number of rows actually returned, which may be fewer than
			// 20.
			mAtShareListOffset += tShareAtList.length;
			for (int i = 0; i < tShareAtList.length; i++) {
				mShareAtList.add(tShareAtList[i]);
			}
			// The adapter is created and attached only when the first page has rows; otherwise the
			// empty view is attached instead.
			mAtMeAdapter = new AtMeAdapter(this);
			mAtMeAdapter.setShareAt(mShareAtList);
			atlist.setAdapter(mAtMeAdapter);
			mEmptyView.setVisibility(View.GONE);
			setTopRightEnable(true);
		}else{
			setTopRightEnable(false);
			atlist.setEmptyView(mEmptyView);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, so after leaving, all stored mentions count as read, not just the
		// rows that were opened.
		ShareAtInfoStorage.getInstance().setShareAtAllRead();
	}

	private ShareAt[] requestShareAtInfo() {
		// Asks for up to mAtShareRequestCount rows, starting at mAtShareListOffset.
		return ShareAtInfoStorage.getInstance().getShareAtInfo(mAtShareListOffset, mAtShareRequestCount);
	}

	private void initview() {
		atlist = (ListView) this.findViewById(R.id.atmelist);
		mReplyView = this.findViewById(R.id.comment_atme);
		mEmptyView = this.findViewById(R.id.nodata);
		atlist.setOnItemLongClickListener(this);
		atlist.setOnScrollListener(this);

	}

	private void initMonitor() {
		atlist.setOnItemClickListener(this);

	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		if (mReplyView.getVisibility() == View.VISIBLE) {
			mReplyView.setVisibility(View.GONE);
		} else {
			this.finish();
		}
	}

	@Override
	protected void onGestureBack() {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShareAt tShareAt = (ShareAt) mAtMeAdapter.getItem(position);
		Intent i = new Intent(this, ShareDetailActivity.class);
		i.putExtra("shareid", tShareAt.getShare_id());
		// When the comment id equals MessagePushUtils.SHAREZANTOAT, no comment extra is added;
		// otherwise a ShareComment is built from the mention, with the comment id as its id.
		if (tShareAt.getComment_id() != MessagePushUtils.SHAREZANTOAT) {
			ShareComment s = new ShareComment();
			s.setAddtime(tShareAt.getAddtime());
			s.setAuthor(tShareAt.getAuthor());
			s.setContent(tShareAt.getContent());
			s.setShare_id(tShareAt.getShare_id());
			s.setId(tShareAt.getComment_id());
			i.putExtra("comment", s);
		}
		startActivity(i);
		// The row is marked read in memory and in storage by comment id, and notifyDataSetChanged
		// redraws it.
		tShareAt.setRead(true);
		ShareAtInfoStorage.getInstance().setShareAtRead(tShareAt.getComment_id());
		mAtMeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// load the next page once the list has stopped at its last item
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				ShareAt[] tShareAtList = requestShareAtInfo();
				// A null result leaves the list and offset as they were. For example, with offset
				// 40 and 45 stored rows, 5 come back and the offset becomes 45; the next stop at
				// the bottom returns no rows and adds nothing.
				if (tShareAtList != null) {
					mAtShareListOffset += tShareAtList.length;
					for (int i = 0; i < tShareAtList.length; i++) {
						mShareAtList.add(tShareAtList[i]);
					}
					mAtMeAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Falls through to the fling case; neither one loads anything.
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		publicDialog(this, new String[] { getString(R.string.prompt), getString(R.string.delete_atme),
				getString(R.string.cancel), getString(R.string.confirm) }, new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				// The row is deleted from storage by its table id, then removed from memory at the
				// same position, so position must still index mShareAtList.
				ShareAtInfoStorage.getInstance().delAtme(mShareAtList.get(position).getTable_id());
				mShareAtList.remove(position);
				// With 20 rows loaded, deleting one leaves one fewer stored row before the offset,
				// so 19 is where the next page begins and no row is skipped.
				mAtShareListOffset--;
				mAtMeAdapter.setShareAt(mShareAtList);
				mAtMeAdapter.notifyDataSetChanged();
				if (mShareAtList.size() <= 0) {
					setTopRightEnable(false);
				}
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
		return true;
	}
}
