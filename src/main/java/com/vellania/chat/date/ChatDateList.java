/*
 * A fragment that lists nearby users handed in by ChatDateActivity, with a blank header so the
 * first row sits below a tab-height gap. Data can arrive before or after the view exists. setData
 * stores the list and passes it to the adapter if the adapter exists, and onCreateView passes the
 * stored list again. Tapping a row opens the profile of the user tagged on that row, and back
 * returns to the index.
 */
package com.vellania.chat.date;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.NearByUser;
import com.vellania.util.StatiticsUtils;

import java.util.ArrayList;

public class ChatDateList extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView mListView = null;
	private ChatDateListAdapter mChatDateListAdapter = null;

	private ArrayList<NearByUser> mShowNearByUser = null;
	
	private String TAG = "ChatDateList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a statistics event, tagged with TAG, each time the fragment is created.
		StatiticsUtils.tongji(TAG, StatiticsUtils.INDEX_GOTOCHAT_NEARBY);
		showActionBar();
		setTitle(R.string.chat_date_list_title);

		// The adapter exists only from onCreate on, so a list given earlier is only stored until
		// onCreateView applies it.
		mChatDateListAdapter = new ChatDateListAdapter();
	}

	public void setData(ArrayList<NearByUser> aShowNearByUser) {
		mShowNearByUser = aShowNearByUser;
		
		// ChatDateActivity calls setData on a new instance before committing it, when the adapter
		// is still null.
		if (mChatDateListAdapter != null) {
			mChatDateListAdapter.setShowNearByUser(aShowNearByUser);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The home arrow in the action bar acts like back.
		if (item.getItemId() == android.R.id.home) {
			back();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(getBaseActivity());
		// The blank header takes list position 0, which shifts adapter rows by one; onItemClick
		// therefore reads the row's tag instead of using the position.
		AbsListView.LayoutParams headerViewAl = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mainview_tab_height));
		View headerView = new View(getBaseActivity());
		headerView.setLayoutParams(headerViewAl);
		mListView.addHeaderView(headerView);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mListView.setAdapter(mChatDateListAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		
		if (mShowNearByUser != null) {
			mChatDateListAdapter.setShowNearByUser(mShowNearByUser);
		}

		return mListView;
	}

	@Override
	public void back() {
		((ChatDateActivity) getBaseActivity()).showChatDateIndex();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aItemView, int aPosition, long aId) {
		// The tag is set in ChatDateListAdapter.getView; the header view has no tag, so tapping it
		// does nothing.
		NearByUser tNearByUser = (NearByUser) aItemView.getTag();
		if (tNearByUser != null) {
			UserProfileUtils.showUserProfile(getBaseActivity(), tNearByUser.getUser().getUser_id());
		}
	}
}
