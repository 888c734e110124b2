package com.vellania.messagecenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.midatra.main.R;
import com.vellania.database.messagecenter.MessageCenterInfo;
import com.vellania.database.messagecenter.MessageCenterInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.service.PushInfoObserver;
import com.vellania.ui.MyViewPager;
import com.vellania.ui.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MessageCenterFragment extends BaseFragment {
	private ContactPagerAdapter mAdapter;
	private PagerSlidingTabStrip mTabs;

	private MyViewPager mViewPager;

	private ArrayList<BaseFragment> mViewList = new ArrayList<BaseFragment>();

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.messge_center);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			back();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.message_center_fragment, null);

		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
		
		MessageCenterInfoStorage.getInstance().setAllMessageIsRead();
		PushInfoObserver.getInstance().OnNewMessageNoticeCount(0);
	}

	public void initView() {
		mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.msg_center_tabs);
		mViewPager = (MyViewPager) mRootView.findViewById(R.id.pager);

		MessageCenterInfo[] info = MessageCenterInfoStorage.getInstance()
				.getMessageCenterInfo();

		MessageCenterView tUnReadView = new MessageCenterView();
		MessageCenterView tReadedView = new MessageCenterView();

		boolean ishavenew = false;
		if (info != null) {
			ArrayList<MessageCenterInfo> tUnread = new ArrayList<MessageCenterInfo>();
			ArrayList<MessageCenterInfo> tReaded = new ArrayList<MessageCenterInfo>();

			for (MessageCenterInfo t : info) {
				if (t != null) {
					if (t.isRead()) {
						tReaded.add(t);
					} else {
						tUnread.add(t);
					}
				}
			}

			if (tUnread.size() > 0 || tReaded.size() == 0) {
				ishavenew = true;
			}

			tUnReadView.setData(tUnread);
			tReadedView.setData(tReaded);
		} else {
			ishavenew = true;
		}

		mViewList.add(tUnReadView);
		mViewList.add(tReadedView);
		mAdapter = new ContactPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);

		if (!ishavenew) {
			mViewPager.setCurrentItem(1, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class ContactPagerAdapter extends FragmentStatePagerAdapter {
		public ContactPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.messge_center_new_msg)
					: position == 1 ? getString(R.string.messge_center_old_msg)
							: null;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			super.destroyItem(container, position, view);
		}

		@Override
		public BaseFragment getItem(int position) {
			return mViewList.get(position);
		}
	}

	@Override
	public void back() {
		getBaseActivity().finish();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}
}
