/*
 * Searches the shares of one store and lists the matches in pages. The store and an optional first
 * query arrive in the launching Intent. onCreate builds a header (an optional store card plus a
 * tip line) and a loading footer. onCreateOptionsMenu wires the action-bar search box and runs the
 * first query. doSearch calls ApiSearch with an offset, and its callback appends the results to
 * StoreSearchAdapter, stores the server total in mAllSearchCount and updates the footer. Scrolling
 * to the end asks for the next page until the adapter holds that total, reusing mSearchContent as
 * the query.
 */
package com.midatra.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiSearch;
import com.vellania.api.listener.OnSearchByStoreListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.SearchStoreShare;
import com.vellania.model.StoreBase;
import com.vellania.share.ShareDetailActivity;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

/**
 * Acts as its own text, click, item-click and scroll listener, so every callback shares the fields
 * below.
 */
public class StoreSearch extends BaseActivity implements TextWatcher,
		OnClickListener, GlobalSearchItemListener, OnItemClickListener,
		OnScrollListener {
	private StoreSearchAdapter mStoreSearchAdapter = null;
	private ListView search;
	private ImageButton ib_clear_text;
	private EditText mSearchEditText;
	private StoreBase mStoreBase = null;
	/**
	 * The current query: set from the Intent and replaced on each non-empty search tap; later
	 * pages are requested with it.
	 */
	private String mSearchContent = null;
	private TextView mTipsView = null;
	private LinearLayout mHeaderView = null;
	/**
	 * Total hit count from the last successful response; it is 0 until then, so paging cannot
	 * start before a first page arrives.
	 */
	private int mAllSearchCount = 0;
	/**
	 * Footer used as a loading indicator while the next page loads, and as a no-more message once
	 * everything is loaded.
	 */
	private View mLoadingFooterView = null;
	/** Footer tip text as inflated, shown again while a next page loads. */
	private CharSequence mFooterLoadingTips = null;
	/** Counts first-page requests so that replies to an earlier query are ignored. */
	private int mSearchGeneration = 0;
	/** True while a next page request is pending. */
	private boolean mIsLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_search_layout);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().show();
		search = (ListView) findViewById(R.id.global_search_list);
		mStoreSearchAdapter = new StoreSearchAdapter(this);
		mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);
		mFooterLoadingTips = ((TextView) mLoadingFooterView
				.findViewById(R.id.food_share_footer_tips)).getText();
		// The footer and header are added before setAdapter, which older ListView versions
		// require.
		search.addFooterView(mLoadingFooterView);
		// Hidden until a search actually starts.
		mLoadingFooterView.setVisibility(View.GONE);
		Intent i = getIntent();
		// Without a launching Intent there is no store to search, so the activity closes.
		if (i != null) {
			// The store extra must be present: updateTipsView and every doSearch call read
			// mStoreBase without checking it for null.
			mStoreBase = (StoreBase) i.getSerializableExtra("store");
			mSearchContent = i.getStringExtra("searchcontent");
			// The Intent's MIME type field carries a mode flag; only "0" adds a tappable store
			// card above the tip line.
			String type = i.getType();
			// 10 dp converted to pixels, used for both the header padding and the tip padding.
			int padding = (int) PublicFunction.dip2px(this, 10);
			mHeaderView = new LinearLayout(this);
			mHeaderView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mHeaderView.setOrientation(LinearLayout.VERTICAL);
			mHeaderView.setPadding(0, padding, 0, padding);
			mTipsView = new TextView(this);
			mTipsView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(
									R.dimen.SmallerTextSize));
			mTipsView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mTipsView.setPadding(padding, padding, padding, 0);
			mTipsView.setTextColor(getResources().getColor(
					R.color.contact_item_number_color));
			updateTipsView(mSearchContent);
			if (type != null && type.equals("0") == true) {
				View storeVcard = StoreUtils.getStoreVcardNoTagView(this,
						mStoreBase, true);
				storeVcard.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StoreUtils.showStoreDetailView(StoreSearch.this,
								mStoreBase.getId(), PublicFunction.getUserId());
					}
				});
				mHeaderView.addView(storeVcard);
				mHeaderView.addView(mTipsView);
			} else {
				mHeaderView.addView(mTipsView);
			}
			search.addHeaderView(mHeaderView);
			// The header only makes sense with a query, so it stays hidden when none was passed
			// in.
			if (mSearchContent != null && mSearchContent.length() > 0) {
				mHeaderView.setVisibility(View.VISIBLE);
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
			search.setAdapter(mStoreSearchAdapter);
			search.setOnItemClickListener(this);
			search.setOnScrollListener(this);
		} else {
			finish();
		}
	}

	/**
	 * Shows the footer with the progress bar hidden and a no-more message once a successful load
	 * leaves the adapter holding as many items as the server total; otherwise the footer is
	 * INVISIBLE and still keeps its height. An empty result (total 0, no items) also takes the
	 * first branch and shows the no-more text.
	 */
	private void updateFooterView(boolean isSuccess) {
		if(isSuccess && mStoreSearchAdapter.getCount() == mAllSearchCount){
			mLoadingFooterView.setVisibility(View.VISIBLE);
			View progressbar = mLoadingFooterView.findViewById(R.id.food_share_footer_progressbar);
			TextView tips = (TextView) mLoadingFooterView.findViewById(R.id.food_share_footer_tips);
			progressbar.setVisibility(View.GONE);
			tips.setText(R.string.search_no_more);
		}else{
			mLoadingFooterView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Wraps the query in a red font tag, which Html.fromHtml renders in updateTipsView.
	 */
	private String setSearchContent(String aContent) {
		return "<font color=\"red\">" + aContent + "</font>";
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global_search_menu, menu);
		View searchlayout = menu.findItem(R.id.global_search)
				.getActionView();
		mSearchEditText = (EditText) searchlayout
				.findViewById(R.id.global_search_content);
		mSearchEditText.setFocusable(true);
		mSearchEditText.setFocusableInTouchMode(true);
		mSearchEditText.requestFocus();
		ib_clear_text = (ImageButton) searchlayout
				.findViewById(R.id.global_do_clear);
		searchlayout.findViewById(R.id.global_do_search)
				.setOnClickListener(this);
		ib_clear_text.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(StoreSearch.this);
		if (mSearchContent != null && mSearchContent.length() > 0) {
			mSearchEditText.setText(mSearchContent);
			// Puts the cursor after the prefilled query.
			mSearchEditText.setSelection(mSearchContent.length());
			// Starts from an empty list at offset 0 with the blocking dialog, then hides the
			// keyboard so the results are visible.
			mStoreSearchAdapter.clear();
			doSearch(mSearchContent, 0, mStoreBase.getId(), true);
			closeKeyboard(mSearchEditText);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action-bar home button simply closes the screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the clear button only while the box holds text.
		if (s.length() > 0) {
			ib_clear_text.setVisibility(View.VISIBLE);
		} else {
			ib_clear_text.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.global_do_clear) {
			// Emptying the box fires afterTextChanged, which then hides the clear button.
			mSearchEditText.setText("");
		} else if (v.getId() == R.id.global_do_search) {
			String searchcontent = mSearchEditText.getText().toString().trim();
			if (searchcontent != null && searchcontent.length() > 0) {
				// remember the query so that paging loads more of the same search
				mSearchContent = searchcontent;
				mHeaderView.setVisibility(View.VISIBLE);
				updateTipsView(searchcontent);
				// Empties the list and footer before requesting offset 0, so results of the new
				// query are not appended to the old ones.
				mStoreSearchAdapter.clear();
				mLoadingFooterView.setVisibility(View.GONE);
				doSearch(searchcontent, 0, mStoreBase.getId(), true);
			} else {
				// A blank or whitespace-only query only hides the header; the current results and
				// mSearchContent stay as they were.
				mHeaderView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the [storename] and [searchcontent] placeholders of the tip string, then parses it as
	 * HTML. For example, the query noodle becomes <font color="red">noodle</font> in the tip.
	 */
	private void updateTipsView(String aSearchContent) {
		if (mTipsView != null) {
			mTipsView.setText(Html.fromHtml(getString(R.string.search_store_tips)
					.replace("[storename]", mStoreBase
							.getName())
					.replace("[searchcontent]",
							setSearchContent(aSearchContent))));
		}
	}

	private void doSearch(String aSearchContent, int aOffset, int aStoreID,
			boolean isShowLoading) {
		// A first page starts a new search, so replies to earlier searches are ignored.
		if (aOffset == 0) {
			mSearchGeneration++;
			mIsLoadingMore = false;
		}
		final int generation = mSearchGeneration;
		// Only first pages show the blocking dialog; next pages rely on the footer as their
		// indicator.
		if (isShowLoading == true) {
			showLoadingProgressDialog(R.string.waiting);
		}
		ApiSearch.getInstance().searchByStore(this, aSearchContent, aOffset,
				aStoreID, new OnSearchByStoreListener() {
					@Override
					public void onSuccess(SearchStoreShare[] aNearbyStore, int aTotal) {
						if (generation != mSearchGeneration) {
							return;
						}
						mIsLoadingMore = false;
						// Overwritten on every page, so the latest server total decides when
						// paging stops.
						mAllSearchCount = aTotal;
						if (mStoreSearchAdapter != null) {
							// Results are always appended; callers clear the adapter first when
							// the query changes.
							mStoreSearchAdapter.addMore(aNearbyStore);
						}
						updateFooterView(true);
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						if (generation != mSearchGeneration) {
							return;
						}
						mIsLoadingMore = false;
						dismissProgressDialog();
						T.showShort(StoreSearch.this,
								ErrorCode.getErrorStrResId(StoreSearch.this,
										aResponseCode));
						// The footer turns INVISIBLE here, so the loading indicator disappears and a
						// later scroll can ask for the page again.
						updateFooterView(false);
					}
				});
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
	public void onStoreClick(int aStoreID) {
		StoreUtils.showStoreDetailView(StoreSearch.this, aStoreID,
				PublicFunction.getUserId());
	}

	@Override
	public void onStoreSearchClick(StoreBase aStoreBase) {
	}

	@Override
	public void onMoreFriendStoreClick() {
		// Reads the live search box, so the menu must already be created; the query travels as the
		// Intent action and "0" as its type.
		String searchcontent = mSearchEditText.getText().toString().trim();
		Intent intents = new Intent(this, GlobalMoreSearch.class);
		intents.setAction(searchcontent);
		intents.setType("0");
		this.startActivity(intents);
	}

	@Override
	public void onMoreNearbyStoreClick() {
		// Same as the friend variant, but with type "1".
		String searchcontent = mSearchEditText.getText().toString().trim();
		Intent intents = new Intent(this, GlobalMoreSearch.class);
		intents.setAction(searchcontent);
		intents.setType("1");
		this.startActivity(intents);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// ListView positions count the header too. With one header, tapping position 3 reads
		// adapter item 2, and tapping the header gives -1, which is ignored. A footer tap is past
		// the list end, so getItem returns null and nothing opens.
		index = index - search.getHeaderViewsCount();
		if (index >= 0) {
			SearchStoreShare tSearchStoreShare = mStoreSearchAdapter.getItem(index);
			if(tSearchStoreShare!=null){
				Intent i = new Intent(this, ShareDetailActivity.class);
				i.putExtra("shareid", tSearchStoreShare.getSharebase().getShare_id());
				i.putExtra("show", true);
				startActivity(i);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this holds when the footer row is on screen
		// at any scroll state change.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if(!mIsLoadingMore && mStoreSearchAdapter.getCount() < mAllSearchCount){
				mIsLoadingMore = true;
				// The next page starts after the server offset of the last loaded item, not after
				// the item count: a last offset of 19 requests 20.
				int offset = mStoreSearchAdapter.getLastOffset() + 1;
				mLoadingFooterView.setVisibility(View.VISIBLE);
				mLoadingFooterView.findViewById(R.id.food_share_footer_progressbar)
						.setVisibility(View.VISIBLE);
				((TextView) mLoadingFooterView.findViewById(R.id.food_share_footer_tips))
						.setText(mFooterLoadingTips);
				// No dialog for next pages; the footer made visible above shows the loading state.
				doSearch(mSearchContent, offset, mStoreBase.getId(), false);
			}
		}
	}
}
