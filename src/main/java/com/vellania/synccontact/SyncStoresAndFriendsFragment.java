/*
 * Hosts two tabs in a view pager, stores first and then friends, each an embedded list fragment.
 * Each child has its own action bar handling switched off, so this fragment's title and finish
 * menu are the ones shown. setData must be called before the view is created, because initView
 * passes the arrays to each child's setMatchData and the tab titles read them for their counts.
 * Only the home item is handled here, and it closes the sync view. The page-change and click
 * callbacks do nothing.
 */
package com.vellania.synccontact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.midatra.main.R;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.ui.MyViewPager;
import com.vellania.ui.PagerSlidingTabStrip;
import com.vellania.util.BFLOG;

import java.util.ArrayList;

public class SyncStoresAndFriendsFragment extends BaseFragment implements OnClickListener,OnPageChangeListener{
	private PagerSlidingTabStrip mTabs;
	private MyViewPager mViewPager;
	private ContactPagerAdapter mAdapter;
	private FriendBase[] mUserBaseList;
	private StoreBase[] mStoreBaseList;
	private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.searched_store_friend);
		showActionBar();
	}
	
	/**
	 * Arrays are kept by reference. Null is allowed and gives empty child lists and tab titles
	 * without counts.
	 */
	public void setData(FriendBase[] aUserBaseList,StoreBase[] aStoreBaseList){
		this.mUserBaseList = aUserBaseList;
		this.mStoreBaseList = aStoreBaseList;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.addshop , menu);
		MenuItem nextMenuItem = menu.findItem(R.id.next);
        nextMenuItem.setTitle(R.string.finish);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			((SyncContactActivity)getBaseActivity()).closeSyncContactView();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.sync_stores_friends_fragment , null);
		return mRootView;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	initView();
    }
	
    public void initView(){
		mTabs = (PagerSlidingTabStrip)mRootView.findViewById(R.id.tabs);
		mTabs.setOnPageChangeListener(this);
		mViewPager = (MyViewPager)mRootView.findViewById(R.id.pager);
		// setActionBarEnable has to be called before the child's onCreate runs, which happens only
		// after the pager attaches it.
		SyncFriendsFragment friendsview = new SyncFriendsFragment();
		SyncStoresFragment storeview = new SyncStoresFragment();
		friendsview.setActionBarEnable(false);
		storeview.setActionBarEnable(false);
		friendsview.setMatchData(mUserBaseList);
	    storeview.setMatchData(mStoreBaseList);
		// List order sets tab order: position 0 is stores and position 1 is friends, matching
		// getPageTitle.
		mFragmentList.add(storeview);
		mFragmentList.add(friendsview);
		// The child fragment manager nests the pages inside this fragment's lifecycle.
		mAdapter = new ContactPagerAdapter(getChildFragmentManager());
	    mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	public void back() {
	}
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	public class ContactPagerAdapter extends FragmentStatePagerAdapter {
		public ContactPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			String retp = null;
			if(position == 0 ){
				// With 4 stores the title gets "(4)" appended; with a null or empty array it is
				// the bare title.
				retp = new StringBuilder().append(getString(R.string.searched_store_title)).append((mStoreBaseList != null && mStoreBaseList.length > 0 )?"("+mStoreBaseList.length+")":"").toString();
			}else if(position == 1){
				retp = new StringBuilder().append(getString(R.string.searched_friend)).append((mUserBaseList != null && mUserBaseList.length > 0 )?"("+mUserBaseList.length+")":"").toString();
			}
			// Null for any other position; with the two pages added in initView only 0 and 1
			// occur.
			return retp;
		}
		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged
			// instead of keeping existing ones.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BFLOG.e("instantiateItem",String.valueOf(position));
			return super.instantiateItem(container, position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BFLOG.e("destroyItem",String.valueOf(position));
			super.destroyItem(container, position, object);
		}

		@Override
		public BaseFragment getItem(int position) {
			BFLOG.e("getItem",String.valueOf(position));
			// Returns the prebuilt instance from mFragmentList rather than creating a new
			// fragment.
			return mFragmentList.get(position);
		}

	}	
}
