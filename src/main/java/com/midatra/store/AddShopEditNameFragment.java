/*
 * Collects the name of a new store. When no country code or phone is given, it also searches
 * existing stores by the typed name near the current GPS position and lists them. Each edit shows
 * a create label and restarts a 500 ms delayed message. onHandleMessage then runs the search, and
 * its results fill the adapter. Tapping a result opens the store's details, and the add state
 * returned from there updates that list entry. Next, or tapping the create label, passes code,
 * phone and trimmed name to the host activity's next step, while back clears the input and the
 * results.
 */
package com.midatra.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetStoreListByNameListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.location.GpsManager;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreNear;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class AddShopEditNameFragment extends BaseFragment implements AddShopStoreAdapterListener,
    AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {
  /**
   * Shared instance created lazily by getInstance; onDestroy clears it only when it still points
   * to this object, so a newer instance is not dropped.
   */
  private static AddShopEditNameFragment instance = null;
  private AddShopActivity ma;
  private EditText shopname;
  private TextView mCreateStoreView = null;
  private ListView mMatchListView = null;
  private AddShopStoreAdapter mAddShopNeaybyAdapter = null;
  private final int REQUESTCODE_OPENSTORE = 1;
  private StoreNear[] mStoreNearList = null;
  private String mCcode;
  private String mPhone;
  private String mName;
  /**
   * Position is read once in onCreate, so every search in this fragment's life uses the same GPS
   * string.
   */
  private String mCurrentGps = null;
  private final int HANDLE_SEARCH_FINISH = 1;

  public AddShopEditNameFragment() {}

  public static AddShopEditNameFragment getInstance() {
    if (instance == null) {
      instance = new AddShopEditNameFragment();
    }
    return instance;
  }

	public void setData(String countrycode, String phones, String name)
	{
		mCcode=countrycode;
		mPhone=phones;
		mName=name;

	}

  /**
   * The adapter is created and wired on the first call only; later calls just replace its data,
   * which is null when the search box is empty.
   */
  private void installData(StoreNear[] aStoreNearList) {
    if (null == mAddShopNeaybyAdapter) {
      mAddShopNeaybyAdapter = new AddShopStoreAdapter();
      mMatchListView.setAdapter(mAddShopNeaybyAdapter);
      mAddShopNeaybyAdapter.setAddShopStoreAdapterListener(this);
    }
    mAddShopNeaybyAdapter.setData(aStoreNearList);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ma = (AddShopActivity) getActivity();
    setHasOptionsMenu(true);
    mCurrentGps=PublicFunction.formatGps(GpsManager.getInstance().getCurrentLocation());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.add_shop_edit_name, container, false);
    } else {
      ViewGroup parentview = (ViewGroup) mRootView.getParent();
      if (parentview != null) {
        parentview.removeView(mRootView);
      }
    }
    return mRootView;
  }

  @Override
  public void onResume() {
    super.onResume();
		PublicFunction.setFragmentFlag(1);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (instance == this) {
      instance = null;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
  {
	  // The next item appears only when both country code and phone are non-empty.
	  if(mCcode!=null && mPhone!=null && mCcode.length() >0 && mPhone.length()>0)
	  {
		  inflater.inflate(R.menu.addshop, menu);
	  }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    if (item.getItemId() == android.R.id.home) {
      back();
    } else if (item.getItemId() == R.id.next) {
      donext();
    } else {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  private void donext() {
    // The name is trimmed, so a name of only spaces is rejected like an empty one.
    String storename = shopname.getText().toString().trim();
    if (storename == null || storename.length() == 0) {
      T.showLong(R.string.input_store_name);
    } else {
      closeKeyboard();
      ma.showAddShopThreeFragment(mCcode, mPhone, storename);
    }

  }

  @Override
  public void back() 
  {
    closeKeyboard();
    ma.showAddShopConfirmStoreBaseFragment();
    // Input, create label and result list are cleared so that the reused view starts blank next
    // time.
    shopname.setText(null);
    mCreateStoreView.setVisibility(View.GONE);
    if (mAddShopNeaybyAdapter != null) {
      mAddShopNeaybyAdapter.setData(null);
    }
    mStoreNearList = null;

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The name is taken from the text field at save time, not from the value setData gave.
    mName = shopname.getText().toString().trim();
    outState.putString("ccode", mCcode);
    outState.putString("phonenumber", mPhone);
    outState.putString("name", mName);
  }



  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ma.setTitle(getResources().getString(R.string.input_store_name));
    shopname = (EditText) mRootView.findViewById(R.id.addshop_edit_name);
    mCreateStoreView = (TextView) mRootView.findViewById(R.id.addshop_edit_create);
    mMatchListView = (ListView) mRootView.findViewById(R.id.addshop_name_match_list);
    mCreateStoreView.setOnClickListener(this);
    if(savedInstanceState!= null)
    {
    	 mCcode = savedInstanceState.getString("ccode");
       mPhone = savedInstanceState.getString("phonenumber");
       mName = savedInstanceState.getString("name");
    }
    // Search on typing and tapping results are only wired when code or phone is missing.
    if (mCcode == null || mPhone == null) {
      mMatchListView.setOnItemClickListener(this);
      shopname.addTextChangedListener(this);
    }
    updateKeyboardStatus(shopname);
	}

  @Override
  protected void onHandleMessage(Message aMsg) {
    // Fires once typing pauses: an empty box clears the results instead of searching.
    if (aMsg.what == HANDLE_SEARCH_FINISH) {
      final String searchcontent = shopname.getText().toString().trim();
      if (searchcontent.length() > 0) {
        loadMatchStore(searchcontent, mCurrentGps);
      } else {
        mStoreNearList = null;
        installData(mStoreNearList);
      }
    }
  }

  private void loadMatchStore(String aStoreName, String aGps) {
    ApiStore.getInstance().getStoreListByName(getBaseActivity(), aStoreName, aGps,
        new OnGetStoreListByNameListener() {
          @Override
          public void onSuccess(StoreNear[] aStoreNearList) {
            mStoreNearList = aStoreNearList;
            installData(mStoreNearList);
          }

          @Override
          public void onFailure(String aResponseCode) {
          }
        });
  }

  @Override
  public void onUseThis(StoreBase aStoreBase) {
    closeKeyboard();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Each row view carries its StoreNear as tag; the store id from it opens the detail screen.
    StoreNear tStoreNear = (StoreNear) view.getTag();
    StoreUtils.showStoreDetailView(this, tStoreNear.getStore().getId(), PublicFunction.getUserId(),
        REQUESTCODE_OPENSTORE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results only apply when a list is loaded; the detail screen returns "isadd" and "storeid".
    if (REQUESTCODE_OPENSTORE == requestCode && data != null && mStoreNearList != null) {
        Bundle tBundle = data.getExtras();
        boolean isadd = tBundle.getBoolean("isadd");
        int storeid = tBundle.getInt("storeid");
        // Only the first store with the returned id gets is_add set to 1 or 0, and the list is
        // then redrawn.
        for (StoreNear t : mStoreNearList) {
          if (t.getStore().getId() == storeid) {
            t.getStore().setIs_add(isadd ? 1 : 0);
            mAddShopNeaybyAdapter.notifyDataSetChanged();
            break;
          }
        }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // The label is the create text followed by the input in quotes, so typing Cafe shows the
    // create text and then "Cafe".
    if(s.length() > 0)
    {
      mCreateStoreView.setVisibility(View.VISIBLE);
      mCreateStoreView .setText(new StringBuilder(getResources().getString(R.string.addshop_add_create)).append("\"").append(s.toString()).append("\"").toString());
    }
    else
    {
      mCreateStoreView.setVisibility(View.GONE);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    // restart the delayed search on every edit
    removeMessages(HANDLE_SEARCH_FINISH);
    // Typing three letters 100 ms apart sends a single search 500 ms after the third letter,
    // because each edit removes the pending message.
    sendEmptyMessageDelayed(HANDLE_SEARCH_FINISH, 500);
  }

  @Override
  public void onClick(View v) {
    // Tapping the create label is handled like the next menu item.
    if (v.getId() == R.id.addshop_edit_create) {
      donext();
    }
  }

  
}
