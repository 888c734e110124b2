/*
 * Shows a paged list of friends' consumption records for the current store. The first page is
 * requested when the view is created, with cursor 0 and a progress dialog. Later pages are
 * requested when scrolling stops at the bottom, using the id of the last shown record as the
 * cursor and a page size of 20. mLoading blocks a second request while one is in flight, and
 * mConsumeCount stops paging once the adapter holds that many records. Results collect in
 * mConsumeInfos, which the adapter shares.
 */
package com.midatra.store.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetFriendConsumeListListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ConsumeBase;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.util.ErrorCode;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;

public class StoreConsumeFragment extends BaseFragment implements AbsListView.OnScrollListener
{
    private final String TAG = "StoreConsumeFragment";

    private StoreHomePageDetailInfo mStoreHomePageDetailInfo = null;
    private ListView mStoreConsumeListView = null;
    private View mEmptyView = null;
    private StoreConsumeAdapter mStoreConsumeAdapter = null;
    private ArrayList<ConsumeBase> mConsumeInfos = new ArrayList<ConsumeBase>();
    /**
     * Total number of records the server reports for this store, updated on each successful
     * response.
     */
    private int mConsumeCount = 0;
    private View mLoadingFooterView = null;
    /**
     * True from the moment a request is sent until either callback runs.
     */
    private boolean mLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatiticsUtils.tongji(TAG, StatiticsUtils.STORE_SHOW_CONSUME);
        mStoreHomePageDetailInfo = ((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo();

        setTitle(R.string.store_consume_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.store_consume_fragment, container, false);
        mLoadingFooterView = View.inflate(getBaseActivity(), R.layout.food_share_list_footer, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null)
        {
            mStoreHomePageDetailInfo = (StoreHomePageDetailInfo)savedInstanceState.getSerializable("storeinfo");
        }
        // The adapter outlives the view, so a recreated view reuses it rather than building a new
        // one.
        if (mStoreConsumeAdapter == null)
        {
            mStoreConsumeAdapter = new StoreConsumeAdapter();
        }
        mStoreConsumeListView = (ListView)mRootView.findViewById(R.id.store_consume_view);
        mStoreConsumeListView.setOnScrollListener(this);
        mEmptyView = mRootView.findViewById(R.id.store_consume_empty);
        mStoreConsumeListView.setAdapter(mStoreConsumeAdapter);
        // The loading footer is added hidden and is shown only while a later page is being
        // fetched.
        mStoreConsumeListView.addFooterView(mLoadingFooterView);
        mLoadingFooterView.setVisibility(View.GONE);
        loadConsumeInfo(0);

        view.setClickable(true);
        view.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mStoreHomePageDetailInfo != null)
        {
            outState.putSerializable("storeinfo", mStoreHomePageDetailInfo);
        }
    }

    private void loadConsumeInfo(final int aRequestID)
    {
        if (mStoreHomePageDetailInfo != null)
        {
            // Cursor 0 marks a first-page load: only this case shows the progress dialog and, on
            // success, clears earlier records before adding the new ones.
            if (aRequestID == 0)
            {
                showLoadingProgressDialog(R.string.waiting);
            }
            mLoading = true;
            ApiStore.getInstance().getFriendConsumeList(getBaseActivity(), mStoreHomePageDetailInfo.getStoreBase().getId(), 20, aRequestID, false, new OnGetFriendConsumeListListener() {
                @Override
                public void onSuccess(int aTotal, ConsumeBase[] aConsumeBases)
                {
                    mLoading = false;
                    mConsumeCount = aTotal;
                    if (aRequestID == 0)
                    {
                        mConsumeInfos.clear();
                    }

                    if (aConsumeBases != null && aConsumeBases.length > 0)
                    {
                        for (ConsumeBase t : aConsumeBases)
                        {
                            mConsumeInfos.add(t);
                        }
                    }
                    // The empty view follows the total number of collected records, not the size
                    // of this page, so an empty later page does not bring it back.
                    if (mConsumeInfos.size() > 0)
                    {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    mStoreConsumeAdapter.setData(mConsumeInfos);
                    dismissProgressDialog();
                    mLoadingFooterView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(String aResponseCode)
                {
                    mLoading = false;
                    T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
                    dismissProgressDialog();
                    mLoadingFooterView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void back()
    {
        if (getBaseActivity() != null)
        {
            // Restores the title to the store name read from the host before popping this
            // fragment.
            setTitle(((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo().getStoreBase().getName());
            getBaseActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onHandleMessage(Message aMsg)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
        case SCROLL_STATE_IDLE:
            int headercount = mStoreConsumeListView.getHeaderViewsCount();
            int footercount = mStoreConsumeListView.getFooterViewsCount();
            // Counts only adapter rows, leaving out headers and the loading footer.
            int count = view.getCount() - headercount - footercount;
            // The list's count here includes the footer, so the last visible position must be the
            // footer row, which means the user has scrolled to the very end.
            if (count > 0 && view.getLastVisiblePosition() == view.getCount() - 1 && mStoreConsumeAdapter != null)
            {
                // For example, with 45 records on the server, successive pages bring the adapter
                // to 20, 40 and 45 rows. At 45 this check fails and paging stops.
                if (!mLoading && mConsumeCount > mStoreConsumeAdapter.getCount())
                {
                    mLoadingFooterView.setVisibility(View.VISIBLE);
                    loadConsumeInfo(mStoreConsumeAdapter.getLastItemId());
                }
            }
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
}
