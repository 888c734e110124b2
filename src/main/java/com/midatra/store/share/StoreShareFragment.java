/*
 * Shows two tabs of share lists for the host activity's store: shares from friends first, then all
 * shares. initView creates a FoodShareListFragment for each tab and gives each the store from
 * StoreShareActivity. It then puts them in mViewList and connects a pager adapter to the pager and
 * the tab strip. The host must be StoreShareActivity, and back() finishes it.
 */
package com.midatra.store.share;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.midatra.main.R;
import com.vellania.database.messagecenter.MessageCenterInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.service.PushInfoObserver;
import com.vellania.share.FoodShareListFragment;
import com.vellania.ui.MyViewPager;
import com.vellania.ui.PagerSlidingTabStrip;
import com.vellania.util.BFLOG;

import java.util.ArrayList;

public class StoreShareFragment extends BaseFragment {

    private MyViewPager mViewPager;
    private PagerSlidingTabStrip mTabs;

    /**
     * Pages in tab order: index 0 is the friend shares and index 1 is all shares, which matches
     * the titles in getPageTitle.
     */
    private ArrayList<FoodShareListFragment> mViewList = new ArrayList<FoodShareListFragment>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_of_store);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // The home/up button closes the screen through back(); any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                back();
                flag = true;
            }
            break;
            default: {
                flag = super.onOptionsItemSelected(item);
            }
            break;
        }
        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in mRootView, which initView searches for the pager
        // and tab strip.
        mRootView = View.inflate(getBaseActivity(), R.layout.message_center_fragment, null);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }


    public void initView() {
        mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.msg_center_tabs);
        mViewPager = (MyViewPager) mRootView.findViewById(R.id.pager);

        FoodShareListFragment tFriendshare = new FoodShareListFragment();
        FoodShareListFragment tAllshare = new FoodShareListFragment();

        // Casts the host to StoreShareActivity, which throws if the fragment sits in any other
        // activity. The friend tab and the all tab are set up through different setters with the
        // same store.
        tFriendshare.setStoreFriendShareInfo(((StoreShareActivity) getBaseActivity()).getStoreBase());

        tAllshare.setStoreShareInfo(((StoreShareActivity) getBaseActivity()).getStoreBase());
        mViewList.add(tFriendshare);
        mViewList.add(tAllshare);

        // The adapter is given the activity's fragment manager, not this fragment's child manager.
        mAdapter = new ContactPagerAdapter(getBaseActivity().getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
        mTabs.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0, true);

    }

    private ContactPagerAdapter mAdapter;

    /**
     * Serves the fragments already built in mViewList instead of creating new ones, so the page
     * count is the list size.
     */
    public class ContactPagerAdapter extends FragmentStatePagerAdapter {

        public ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String aTitle = null;

            // Only positions 0 and 1 have titles; any other position returns null.
            if (position == 0) {
                aTitle = getString(R.string.friendshare);
            } else if (position == 1) {
                aTitle = getString(R.string.allshare);
            }

            return aTitle;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed after
            // notifyDataSetChanged, so it destroys the pages and asks for them again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Logs the position, then lets the superclass restore or add the fragment.
            BFLOG.e("instantiateItem", String.valueOf(position));
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            BFLOG.e("destroyItem", String.valueOf(position));
            super.destroyItem(container, position, object);
        }

        @Override
        public BaseFragment getItem(int position) {
            BFLOG.e("getItem", String.valueOf(position));
            // Returns the existing list entry; the superclass calls this only when a position has
            // no live fragment.
            return mViewList.get(position);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void back() {
        getBaseActivity().finish();
    }


    @Override
    protected void onHandleMessage(Message aMsg) {

    }
}
