/*
 * Screen listing the ratings of one store, whose id arrives in the intent extra "storeid" (-1 if
 * absent). Pulling down the SwipeRefreshLayout asks for entries newer than the first shown one and
 * puts them at the top. Stopping the scroll at the bottom asks for entries older than the last one
 * and adds them at the end. Both paths go through loadStoreEvaluate with a page size of 20, and
 * the first load on creation uses cursor 0 in the newer direction.
 */
package com.midatra.store.homepage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetStarListListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.StarBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

public class StoreEvaluateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener
{
    private ListView mStoreEvaluateList;
    private StoreEvaluateAdapter mStoreEvaluateAdapter;
    private View mEmptyView = null;
    private List<StarBase> mStarBaseList = new ArrayList<StarBase>();
    private SwipeRefreshLayout mSwipeLayout = null;

    private int mStoreID = -1;

    private final int REQUEST_STEP_SIZE = 20;
    /**
     * Starts true and is cleared once a request for older entries returns fewer than 20.
     */
    private boolean mHaveMoreData = true;
    /**
     * Besides signalling progress, its visibility acts as the in-flight flag for paging: it is
     * shown before a request for older entries and hidden when either callback runs.
     */
    private View mLoadingFooterView = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_evaluate_layout);

        getSupportActionBar().setTitle(R.string.store_evaluate_title);

        mStoreEvaluateList = (ListView)findViewById(R.id.store_evaluate_list);
        mStoreEvaluateList.setOnScrollListener(this);
        mEmptyView = findViewById(R.id.store_evaluate_nodata);
        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.store_evaluate_list_container);
        mSwipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.transparent_white, R.color.holo_blue_bright, R.color.transparent_white);
        mSwipeLayout.setOnRefreshListener(this);
        mStoreEvaluateAdapter = new StoreEvaluateAdapter(this);
        mStoreEvaluateList.setAdapter(mStoreEvaluateAdapter);

        mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);
        mStoreEvaluateList.addFooterView(mLoadingFooterView);

        mLoadingFooterView.setVisibility(View.GONE);

        mStoreID = getIntent().getIntExtra("storeid", -1);

        // Shows the refresh spinner for the initial load; both callbacks turn it off.
        mSwipeLayout.setRefreshing(true);
        loadStoreEvaluate(mStoreID, 0, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean z = true;
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else
        {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    private void loadStoreEvaluate(int aStoreID, int aID, final boolean aIsNew)
    {
        ApiStore.getInstance().getStarlist(this, aStoreID, REQUEST_STEP_SIZE, aID, aIsNew, new OnGetStarListListener()
        {
            @Override
            public void onSuccess(int aTotal, StarBase[] aStarBaseList)
            {
                List<StarBase> tStarBaseList = new ArrayList<StarBase>();
                if (aStarBaseList != null && aStarBaseList.length > 0)
                {
                    for (StarBase t : aStarBaseList)
                    {
                        tStarBaseList.add(t);
                    }

                    // Newer entries go to the front and older ones to the end, keeping their order
                    // within the page.
                    if (aIsNew)
                    {
                        mStarBaseList.addAll(0, tStarBaseList);
                    }
                    else
                    {
                        mStarBaseList.addAll(tStarBaseList);
                    }
                }

                // A short page ends paging only in the older direction. For example, a page of 7
                // entries with aIsNew false clears mHaveMoreData, while the same page from a
                // pull-to-refresh leaves it set.
                if (aStarBaseList == null || tStarBaseList.size() < REQUEST_STEP_SIZE)
                {
                    if (!aIsNew)
                    {
                        mHaveMoreData = false;
                    }
                }

                mStoreEvaluateAdapter.setData(mStarBaseList);

                // The empty view is shown only when the server reports a total of zero.
                if (aTotal == 0)
                {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mStoreEvaluateList.setEmptyView(mEmptyView);
                }
                mLoadingFooterView.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String aResponseCode)
            {
                mLoadingFooterView.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
                T.showLong(StoreEvaluateActivity.this, ErrorCode.getErrorStr(StoreEvaluateActivity.this, aResponseCode));
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Requires the scroll to have stopped with the last row, the footer, in view, more data
        // still expected and no request for older entries already running.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) && mHaveMoreData
                && mLoadingFooterView.getVisibility() != View.VISIBLE)
        {
            mLoadingFooterView.setVisibility(View.VISIBLE);
            // The id of the last entry is the cursor for older entries; an empty list sends 0.
            loadStoreEvaluate(mStoreID, mStarBaseList.size() > 0 ? mStarBaseList.get(mStarBaseList.size() - 1).getId() : 0, false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    protected void onKeyBack()
    {
        finish();
    }

    @Override
    protected void onGestureBack()
    {
        finish();
    }

    @Override
    protected void onHandleMessage(Message aMsg)
    {
    }

    @Override
    public void onRefresh()
    {
        // Uses the id of the first entry as the cursor for newer entries, or 0 when the list is
        // empty; refresh calls the loader directly without looking at the footer.
        loadStoreEvaluate(mStoreID, mStarBaseList.size() > 0 ? mStarBaseList.get(0).getId() : 0, true);
    }
}
