/*
 * Lets the user find a store by name or start adding a new one, showing nearby stores when the
 * input is empty and server-side name matches once typing pauses. Nearby and matched results are
 * cached in two arrays that updateAdapter switches between according to whether the input is
 * empty. Each keystroke queues a delayed message, and onHandleMessage starts a search only if the
 * text has not changed since. Choosing the create row, or using a listed store, records the choice
 * on the hosting AddShopActivity and moves to its phone or confirm step.
 */
package com.midatra.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetNearStoreListListener;
import com.vellania.api.listener.OnGetStoreListByNameListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.location.GpsManager;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreNear;
import com.vellania.util.PublicFunction;

/**
 * Registered as the adapter's AddShopStoreAdapterListener, so it receives onUseThis with a chosen
 * StoreBase.
 */
public class AddShopInputNameFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AddShopStoreAdapterListener {

	private View add_store_name_list_name_line = null;
	private TextView add_store_name_list_name = null;
	private TextView add_store_name_input_create = null;
	private TextView add_store_name_input_tips = null;
	private EditText add_store_name_input = null;
	private ListView add_store_name_list = null;
	private AddShopStoreAdapter mAddShopStoreAdapter = null;
	private View add_store_name_list_loading = null;

	/**
	 * Result of the last nearby-store request. Null until it succeeds, and kept afterwards so
	 * clearing the input reuses it instead of refetching.
	 */
	private StoreNear[] mNearByStore = null;
	/**
	 * Result of the current name search. Reset to null whenever the input empties or a new name is
	 * searched, so null means no usable matches.
	 */
	private StoreNear[] mMatchStore = null;

	/**
	 * Set when loadNearbyStore finds both caches filled. It makes onHandleMessage skip exactly one
	 * pending search message and then clears itself.
	 */
	private boolean mNotNeedReload = false;
	private int HANDLER_SEND_SEARCH_CONTENT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setTitle(R.string.collect_store);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.addshop_input_store_name,
				container, false);
		return mRootView;
	}

	/**
	 * Views must be bound before listeners are attached, and both before loadNearbyStore touches
	 * them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initview();
		initMonitor();
		loadNearbyStore();
	}

	private void initview() {
		add_store_name_list_name_line = mRootView
				.findViewById(R.id.add_store_name_list_name_line);
		add_store_name_list_name = (TextView) mRootView
				.findViewById(R.id.add_store_name_list_name);
		add_store_name_input_create = (TextView) mRootView
				.findViewById(R.id.add_store_name_input_create);
		add_store_name_input_tips = (TextView) mRootView
				.findViewById(R.id.add_store_name_input_tips);
		add_store_name_input = (EditText) mRootView
				.findViewById(R.id.add_store_name_input);
		add_store_name_list = (ListView) mRootView
				.findViewById(R.id.add_store_name_list);
		add_store_name_list_loading = mRootView
				.findViewById(R.id.add_store_name_list_loading);
	}

	private void initMonitor() {
		add_store_name_input_create.setOnClickListener(this);
		add_store_name_input
				.addTextChangedListener(mStoreNameTextWatcher);
		// Keeps an existing adapter across view recreation, so its data survives until
		// updateAdapter replaces it.
		if (mAddShopStoreAdapter == null) {
			mAddShopStoreAdapter = new AddShopStoreAdapter();
		}
		mAddShopStoreAdapter.setAddShopStoreAdapterListener(this);
		add_store_name_list.setAdapter(mAddShopStoreAdapter);
		add_store_name_list.setOnItemClickListener(this);
	}

	/**
	 * The create row passes the trimmed typed text as the new store's name with confirm type
	 * FROMADDSTORE, then switches to the phone step.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_store_name_input_create) {
			closeKeyboard();
			((AddShopActivity) getBaseActivity())
					.setStoreConfirmType(AddShopActivity.STORECONFIRMTYPE.FROMADDSTORE);
			((AddShopActivity) getBaseActivity()).setEditName(add_store_name_input.getText().toString().trim());
			((AddShopActivity) getBaseActivity()).showAddShopInputPhoneFragment();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Picks the list source from the input: non-empty text shows mMatchStore with the create row,
	 * and empty text shows mNearByStore with the tips. The header row is shown only when the
	 * chosen array has at least one entry.
	 */
	private void updateAdapter(){
		if (add_store_name_input != null) {
			if (add_store_name_input.getText().length() > 0) {
				if (mAddShopStoreAdapter != null) {
					mAddShopStoreAdapter.setData(mMatchStore);
				}
				if (mMatchStore != null && mMatchStore.length > 0) {
					add_store_name_list_name_line.setVisibility(View.VISIBLE);
					add_store_name_list_name.setVisibility(View.VISIBLE);
					add_store_name_list_name.setText(R.string.searchedsotre);
				} else {
					add_store_name_list_name_line.setVisibility(View.GONE);
					add_store_name_list_name.setVisibility(View.GONE);
				}
				add_store_name_input_create.setVisibility(View.VISIBLE);
				add_store_name_input_tips.setVisibility(View.GONE);
			} else if (add_store_name_input.getText().length() == 0) {
				// Dropping stale matches here means the next non-empty search cannot hit
				// loadMatchStore's cached early return.
				mMatchStore = null;
				if (mAddShopStoreAdapter != null) {
					mAddShopStoreAdapter.setData(mNearByStore);
				}
				if (mNearByStore != null && mNearByStore.length > 0) {
					add_store_name_list_name_line.setVisibility(View.VISIBLE);
					add_store_name_list_name.setVisibility(View.VISIBLE);
					add_store_name_list_name
							.setText(R.string.search_nearby_contacts);
				} else {
					add_store_name_list_name_line.setVisibility(View.GONE);
					add_store_name_list_name.setVisibility(View.GONE);
				}
				add_store_name_input_create.setVisibility(View.GONE);
				add_store_name_input_tips.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * With nearby data cached, redraws from the caches and does no network call. Otherwise it
	 * shows the spinner and requests stores near the current location. A failed request only hides
	 * the spinner, so the next empty input tries again.
	 */
	private void loadNearbyStore() {
		if (mNearByStore != null && mNearByStore.length > 0) {
			if (mMatchStore != null && mMatchStore.length > 0) {
				add_store_name_list_name_line.setVisibility(View.VISIBLE);
				add_store_name_list_name.setVisibility(View.VISIBLE);
				add_store_name_list_name.setText(R.string.searchedsotre);
				add_store_name_input_create.setVisibility(View.VISIBLE);
				add_store_name_input_tips.setVisibility(View.VISIBLE);
				mNotNeedReload = true;
				if (mAddShopStoreAdapter != null) {
					mAddShopStoreAdapter.setData(mMatchStore);
				}
			} else {
				if (mAddShopStoreAdapter != null) {
					mAddShopStoreAdapter.setData(mNearByStore);
				}
				add_store_name_list_name_line.setVisibility(View.VISIBLE);
				add_store_name_list_name.setVisibility(View.VISIBLE);
				add_store_name_list_name.setText(R.string.search_nearby_contacts);
				add_store_name_input_create.setVisibility(View.GONE);
				add_store_name_input_tips.setVisibility(View.VISIBLE);
			}
			if (add_store_name_list_loading != null) {
				add_store_name_list_loading.setVisibility(View.GONE);
			}
		} else {
			if (add_store_name_list_loading != null) {
				add_store_name_list_loading.setVisibility(View.VISIBLE);
			}
			AMapLocation currentSelectedPosition = GpsManager.getInstance()
					.getCurrentLocation();
			// Sends position as "longitude,latitude,0"; for example longitude 116.4 and latitude
			// 39.9 give "116.4,39.9,0".
			String gps = currentSelectedPosition.getLongitude() + ","
					+ currentSelectedPosition.getLatitude() + ",0";
			ApiStore.getInstance().getNearStoreList(getBaseActivity(),
					gps, new OnGetNearStoreListListener() {
						@Override
						public void onSuccess(StoreNear[] aStoreBaseList) {
							mNearByStore = aStoreBaseList;
							if (add_store_name_list_loading != null) {
								add_store_name_list_loading.setVisibility(View.GONE);
							}
							// Redraws through updateAdapter instead of setting the data directly,
							// so text typed while loading keeps its match view.
							updateAdapter();
						}

						@Override
						public void onFailure(String aResponseCode) {
							if (add_store_name_list_loading != null) {
								add_store_name_list_loading.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	private String mSearchStore = null;

	/**
	 * Skips the request when the same name was already searched and its result is still held. A
	 * failed search leaves mMatchStore null, so repeating the name retries.
	 */
	private void loadMatchStore(final String aStoreName) {
		if (mSearchStore != null && mSearchStore.equals(aStoreName)
				&& mMatchStore != null) {
			return;
		} else {
			mSearchStore = aStoreName;
			// Clears the old matches and redraws before the request, so results for a previous
			// name are not shown while loading.
			mMatchStore = null;
			updateAdapter();
			if (add_store_name_list_loading != null) {
				add_store_name_list_loading.setVisibility(View.VISIBLE);
			}
			AMapLocation currentSelectedPosition = GpsManager.getInstance()
					.getCurrentLocation();
			String gps = currentSelectedPosition.getLongitude() + ","
					+ currentSelectedPosition.getLatitude() + ",0";
			ApiStore.getInstance().getStoreListByName(getBaseActivity(),
					aStoreName, gps, new OnGetStoreListByNameListener() {
						@Override
						public void onSuccess(StoreNear[] aStoreNearList) {
							// Replies are dropped when a newer name has been searched since. For
							// example, a late reply for "ab" is ignored once "abc" is in
							// mSearchStore.
							if (!aStoreName.equals(mSearchStore)) {
								return;
							}
							mMatchStore = aStoreNearList;
							if (add_store_name_list_loading != null) {
								add_store_name_list_loading.setVisibility(View.GONE);
							}
							updateAdapter();
						}

						@Override
						public void onFailure(String aResponseCode) {
							if (add_store_name_list_loading != null) {
								add_store_name_list_loading.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	@Override
	public void back() {
		closeKeyboard();
		getBaseActivity().finish();
	}

	private TextWatcher mStoreNameTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text returns to the nearby view at once. Any other text is searched only
			// through the delayed message.
			if (s.length() == 0) {
				mMatchStore = null;
				loadNearbyStore();
			} else {
				Message msg = obtainMessage();
				msg.what = HANDLER_SEND_SEARCH_CONTENT;
				msg.obj = s.toString();
				// Debounce: typing "a" then "ab" within a second queues two messages, but only
				// "ab" still equals the input when its message arrives.
				sendMessageDelayed(msg, 1000);
			}

			if (s.length() > 0) {
				add_store_name_input_create.setVisibility(View.VISIBLE);
				add_store_name_input_tips.setVisibility(View.GONE);
				// The create row's label is built from a string resource by putting the typed text
				// in place of "[storename]".
				add_store_name_input_create.setText(getString(
						R.string.addshop_name_input_tips2).replace(
						"[storename]", s));
			} else if (s.length() == 0) {
				add_store_name_input_create.setVisibility(View.GONE);
				add_store_name_input_tips.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Runs a search only for non-empty text that still matches the input exactly, unless
	 * mNotNeedReload swallows this one message.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == HANDLER_SEND_SEARCH_CONTENT) {
			if (mNotNeedReload) {
				mNotNeedReload = false;
			} else {
				String searchcontent = (String) aMsg.obj;
				if (searchcontent != null && searchcontent.length() > 0
						&& add_store_name_input != null
						&& searchcontent.equals(add_store_name_input.getText().toString())) {
					loadMatchStore(searchcontent);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row view carries its StoreNear as its tag, which supplies the store id for the
		// detail screen.
		StoreNear tStoreNear = (StoreNear) view.getTag();
		StoreUtils.showStoreDetailView(this, tStoreNear.getStore().getId(),
				PublicFunction.getUserId(), REQUESTCODE_OPENSTORE);
	}

	private final int REQUESTCODE_OPENSTORE = 1;

	/**
	 * The detail screen returns "isadd" and "storeid". The matching store's is_add flag becomes 1
	 * or 0 in both caches, since the same store can be in both lists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUESTCODE_OPENSTORE == requestCode) {
			if (data != null) {
				Bundle tBundle = data.getExtras();
				boolean isadd = tBundle.getBoolean("isadd");
				int storeid = tBundle.getInt("storeid");
				if (mMatchStore != null) {
					for (StoreNear t : mMatchStore) {
						if (t.getStore().getId() == storeid) {
							t.getStore().setIs_add(isadd ? 1 : 0);
							mAddShopStoreAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				if (mNearByStore != null) {
					for (StoreNear t : mNearByStore) {
						if (t.getStore().getId() == storeid) {
							t.getStore().setIs_add(isadd ? 1 : 0);
							mAddShopStoreAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Using a listed store clears any typed name and hands that StoreBase to the confirm step with
	 * type FROMADDSTORE_CONFIRM.
	 */
	@Override
	public void onUseThis(StoreBase aStoreBase) {
		closeKeyboard();
		((AddShopActivity) getBaseActivity()).setEditName(null);
		((AddShopActivity) getBaseActivity())
				.setStoreConfirmType(AddShopActivity.STORECONFIRMTYPE.FROMADDSTORE_CONFIRM);
		((AddShopActivity) getBaseActivity()).setEditStoreBase(aStoreBase);
		((AddShopActivity) getBaseActivity())
				.showAddShopConfirmStoreBaseFragment();
	}
}
