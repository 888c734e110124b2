/*
 * Screen for picking the stores to share, shown inside a ShareStoreActivity, which every cast here
 * assumes is the host. initView wires the adapter, scroll listener and letter side bar, then
 * starts an asynchronous store load through ContactsUtil with this fragment as observer.
 * onComplete copies the loaded lists into the adapter and side bar, or shows the empty view.
 * Checking a store adds it to or removes it from the host's selection list, which the adapter also
 * reads. Both the home button and the confirm button pop the fragment and tell the host that
 * selection is finished.
 */
package com.vellania.share.store;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.homepage.StoreEvaluateDialog;
import com.vellania.bussiness.ContactsUtil;
import com.vellania.country.SelectCountryCodeListSideBar;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreBase;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.PublicFunction;

import java.util.List;
import java.util.Map;

public class SelectShareStoreBaseFragment extends BaseFragment implements OnDataLoadComplete,ShareStoreItemViewHolderInterface {
	
	/**
	 * Shown only when the load returns no stores.
	 */
	private View mEmptyView = null;
	//商铺列表
	private PinnedHeaderListView mStoreListView = null;
	
	//商店adapter
	private SelectShareStoreAdapter mSelectShareStoreAdapter = null; 
	
	/**
	 * These four fields mirror the ContactsUtil results and are passed to the adapter together.
	 */
	private List<StoreBase> mStores;
	
	private List<String> mSections;
	
	private Map<String, List<StoreBase>> mMap;
	
	private List<Integer> mPositions;
	
	//检索字母
	private SelectCountryCodeListSideBar mLetter; 
	
	/**
	 * Loads the grouped store list and calls onComplete on this observer when it is done.
	 */
	private ContactsUtil mListManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.share_store_select_layout, null);
		return mRootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 		// Both buttons only go back, because each check change is already written to the host's
 		// selection list; returning true marks the item as handled.
 		if (item.getItemId() == android.R.id.home) {
			back();
		} else if(item.getItemId() == R.id.share_store_select_menu) {
			back();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_store_select_menu, menu);
		Drawable mMenuItemIcon = getResources().getDrawable(R.drawable.general_title_button_sure);
		menu.findItem(R.id.share_store_select_menu).setIcon(mMenuItemIcon);
		mMenuItemIcon.setAlpha(255);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		setTitle(R.string.store_select_title);
	}
	
	private void initView() {
		mEmptyView = mRootView.findViewById(R.id.share_store_list_empty);
		mEmptyView.setVisibility(View.GONE);
		
		mStoreListView = (PinnedHeaderListView) mRootView.findViewById(R.id.share_store_select_listview);
		
		// The adapter survives a recreated view, so the list is reattached to the same instance
		// and its data.
		if (mSelectShareStoreAdapter == null) {
			mSelectShareStoreAdapter = new SelectShareStoreAdapter(this);
		}
		mStoreListView.setAdapter(mSelectShareStoreAdapter);
		
		// The adapter doubles as scroll listener so the pinned header follows scrolling.
		mStoreListView.setOnScrollListener(mSelectShareStoreAdapter);
		
		mLetter = (SelectCountryCodeListSideBar) mRootView.findViewById(R.id.store_bladeview);
		mLetter.setListView(mStoreListView,mSelectShareStoreAdapter);
		int colorId = R.color.black;
		mLetter.setNormalColor(colorId);

		TextView tSelectCountryCodePrefix = (TextView) mRootView.findViewById(R.id.share_store_select_countrycode_prefix);
		mLetter.setTextView(tSelectCountryCodePrefix);
		// The side bar stays hidden until onComplete has section data.
		mLetter.setVisibility(View.GONE);
		
		// The adapter shares the host's selection list, so rows already chosen appear checked.
		mSelectShareStoreAdapter.setSelectData(((ShareStoreActivity)getBaseActivity()).getSelects());
		
		((ShareStoreActivity)getBaseActivity()).showLoading();
		// The observer is added before initStoreList so a completion signaled by the load reaches
		// onComplete.
		mListManager = new ContactsUtil(getBaseActivity(), false);
		mListManager.addObserver(this);
		mListManager.initStoreList();
		
		mStoreListView.setPinnedHeaderView(LayoutInflater.from(getBaseActivity()).inflate(R.layout.friend_listitem_header, mStoreListView, false));
	}
	
	@Override
	protected void onHandleMessage(Message aMsg) {}
	
	@Override
	public void back() {
		// Skipped when the fragment is detached. The menu is dropped and the fragment popped
		// before the host is notified.
		if (getBaseActivity() !=null) {
			setHasOptionsMenu(false);
			getBaseActivity().getSupportFragmentManager().popBackStack();
			((ShareStoreActivity)getBaseActivity()).selectStoreFinish();
		}
	}
	
	/**
	 * Builds one index label per section: "*" for the section whose key equals the fujin string,
	 * otherwise the key's first character. A null or empty key throws inside the loop; the catch
	 * leaves that entry and all later ones null, and the index is still applied.
	 */
	private void refreshSelectCountryCodeListSideBar() {
		String[] b = new String[mSections.size()];
		try {
			for (int i = 0; i < mSections.size(); i++) {
				if (mSections
						.get(i)
						.equals(getResources().getString(
								R.string.fujin))) {
					b[i] = "*";
				} else {
					b[i] = mSections.get(i).substring(0, 1);
				}
			}
		} catch (Exception e) {
		}

		mLetter.initQuickBarIndex(b);
		mLetter.setVisibility(View.VISIBLE);
	}

	@Override
	public void onComplete()  {
		// If the fragment was detached before the load finished, the result is dropped and the
		// loading indicator is not hidden here.
		if (getBaseActivity() != null ) {
			mStores = mListManager.getShopList();
			mSections = mListManager.getSections();
			mMap = mListManager.getMap();
			mPositions = mListManager.getPositions();
			// On an empty result the adapter is not updated and keeps whatever data it had.
			if (mStores == null || mStores.size() <= 0) {
				mLetter.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				refreshSelectCountryCodeListSideBar();
				mLetter.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mSelectShareStoreAdapter.setData(mStores, mMap, mSections,mPositions);
			}
			
			// The progress dialog is dismissed 500 ms later, on the side bar's message queue.
			mLetter.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissProgressDialog();
				}
			}, 500);
			
			((ShareStoreActivity)getBaseActivity()).hideLoading();
		}
	}

	@Override
	public void onSelected(StoreBase aStoreBase,boolean aSelected) {
		if (aSelected) {
			if (!((ShareStoreActivity)getBaseActivity()).isHaveSelected(aStoreBase.getId())) {
				((ShareStoreActivity)getBaseActivity()).getSelects().add(aStoreBase);
			}
		} else {
			if (((ShareStoreActivity)getBaseActivity()).isHaveSelected(aStoreBase.getId())) {
				((ShareStoreActivity)getBaseActivity()).removeSelectsStoreBase(aStoreBase.getId());
			}
		}
		
	}

	@Override
	public void onEvalulation(StoreBase aStoreBase) {
		evaluateStore(aStoreBase);
	}
	
	private void evaluateStore(final StoreBase aStoreBase) {
		StoreEvaluateDialog tStoreEvaluateDialog = new StoreEvaluateDialog(this);
		tStoreEvaluateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		tStoreEvaluateDialog.setOnEvalulateListener(new StoreEvaluateDialog.OnEvalulateListener() {
			
			@Override
			public void onSuccess(int aStars, String aSelfContent) {
				aStoreBase.setSelfstar(aStars);
				StoreInfoStorage.getInstance().setStoreSelfStar(aStoreBase.getId(), aStars, PublicFunction.getUserId());
				mSelectShareStoreAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail() {
				
			}
		});
		// The dialog opens preset to the store's current stars.
		tStoreEvaluateDialog.showDialog(aStoreBase, aStoreBase.getSelfstar(),null);
	}
}
