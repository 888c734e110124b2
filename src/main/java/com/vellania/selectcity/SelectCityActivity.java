/*
 * Shows a city picker: a sectioned, letter-indexed list of all cities, plus a search panel that
 * filters the same cities as the user types. onCreate registers with CityListManager and starts a
 * rebuild without hot cities, and each finished rebuild arrives in onComplete, which refreshes the
 * adapter and the index bar. The first completion requests hot cities from the API, and a
 * successful reply starts a second rebuild that adds them. Tapping a city saves it to preferences,
 * returns it as the activity result and closes the picker.
 */
package com.vellania.selectcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.api.ApiConfigure;
import com.vellania.api.listener.OnCityListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.City;
import com.vellania.plistview.BladeView;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.util.BFLOG;
import com.vellania.util.SharePreferenceUtil;

import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseActivity implements TextWatcher,
        OnClickListener, OnDataLoadComplete {
    private EditText mSearchEditText;
    private ImageButton mClearSearchBtn;
    private View mCityContainer, mSearchContainer;
    private PinnedHeaderListView mCityListView;
    private ListView mSearchListView;
    private List<City> mCities;
    private BladeView mLetter;
    private SearchCityAdapter mSearchCityAdapter;
    private CityAdapter mCityAdapter;
    private List<String> mSections;
    private Map<String, List<City>> mMap;
    private List<Integer> mPositions;
    private Map<String, Integer> mIndexer;
    private CityListManager mCityListManager = null;
    private InputMethodManager mInputMethodManager = null;

    /**
     * Set only when the hot-city request succeeds, so later completions do not request again.
     */
    private boolean mIsInitHotCity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.city_select_main_view);
        getSupportActionBar().setTitle(R.string.city_select_title);

        mCityListManager = CityListManager.getInstance();
        // Registered before the rebuild starts and removed in onDestroy, since the singleton
        // manager outlives this activity.
        mCityListManager.addObserver(this);
        mInputMethodManager = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        initView();
        // With null hot cities the first pass marks only the located city; hot cities come from
        // the request made in onComplete.
        mCityListManager.initAllCity(null, getNowCity());
    }

    private void initView() {
        getSupportActionBar().show();

        mSearchEditText = (EditText) findViewById(R.id.search_bar_et);
        mSearchEditText.setHint(R.string.city_search);
        mSearchEditText.addTextChangedListener(this);
        mClearSearchBtn = (ImageButton) findViewById(R.id.search_clear_bt);
        mClearSearchBtn.setOnClickListener(this);
        mCityContainer = findViewById(R.id.city_content_container);
        mSearchContainer = findViewById(R.id.search_content_container);
        mCityListView = (PinnedHeaderListView) findViewById(R.id.citys_list);
        mCityListView.setEmptyView(findViewById(R.id.citys_list_empty));
        mSearchListView = (ListView) findViewById(R.id.search_list);
        mSearchListView.setEmptyView(findViewById(R.id.search_empty));
        // The search panel starts hidden; onTextChanged switches between it and the city list.
        mSearchContainer.setVisibility(View.GONE);
        mSearchListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the results; returning false leaves the event
                // to the list, so scrolling and item clicks still work.
                mInputMethodManager.hideSoftInputFromWindow(
                        mSearchEditText.getWindowToken(), 0);
                return false;
            }
        });
        mCityListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                startActivity(mCityAdapter.getItem(position));
            }
        });

        mSearchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                startActivity(mSearchCityAdapter.getItem(position));
            }
        });

        // The adapter starts empty until onComplete supplies data, and it also receives the list's
        // scroll events.
        mCityAdapter = new CityAdapter(SelectCityActivity.this);
        mCityListView.setAdapter(mCityAdapter);
        mCityListView.setOnScrollListener(mCityAdapter);
        mCityListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.city_select_group_item, mCityListView, false));

        mLetter = (BladeView) findViewById(R.id.citys_bladeview);
        mLetter.setOnCharItemClickListener(new BladeView.OnCharItemClickListener() {

            @Override
            public void onItemClick(String string) {
                // Letters with no section in mIndexer are ignored; otherwise the list jumps to
                // that section's first row as computed in setnewdata.
                if (mIndexer.get(string) != null) {
                    mCityListView.setSelection(mIndexer.get(string));
                }
            }
        });
        mLetter.setVisibility(View.VISIBLE);
    }

    /**
     * Taps on the entry named with the no-GPS-city placeholder do nothing. Otherwise the name and
     * id are saved in the "city" preferences and returned under the extras "city" and "cityid"
     * with RESULT_OK.
     */
    private void startActivity(City city) {
        if (!city.getCity().equals(
                getString(R.string.gps_city_none))) {
            Intent i = new Intent();
            SharePreferenceUtil sp = new SharePreferenceUtil("city");

            sp.setFoodCity(city.getCity());
            sp.setCityId(city.getId());
            i.putExtra("city", city.getCity());
            i.putExtra("cityid", city.getId());
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * Falls back to the placeholder string when nothing is saved, so the manager always receives a
     * non-null name to strip and compare.
     */
    private String getNowCity() {
        String ret;

        SharePreferenceUtil sp = new SharePreferenceUtil("city");
        ret = sp.getCity();
        if (ret == null || ret.length() == 0) {
            ret = getString(R.string.gps_city_none);
        }
        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A fresh adapter over the full city list is built on every change, so each filter starts
        // from all cities rather than from the previous results.
        mSearchCityAdapter = new SearchCityAdapter(SelectCityActivity.this, mCities);
        mSearchListView.setAdapter(mSearchCityAdapter);
        mSearchListView.setTextFilterEnabled(true);
        // The search panel appears only when there is text and at least one city; INVISIBLE rather
        // than GONE keeps the hidden list's layout space.
        if (mCities.size() >= 1 && !TextUtils.isEmpty(s)) {
            mClearSearchBtn.setVisibility(View.VISIBLE);
            mCityContainer.setVisibility(View.INVISIBLE);
            mSearchContainer.setVisibility(View.VISIBLE);
            mSearchCityAdapter.getFilter().filter(s);

        } else {
            mCityContainer.setVisibility(View.VISIBLE);
            mSearchContainer.setVisibility(View.INVISIBLE);
            mClearSearchBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_bt:
                // Setting empty text fires onTextChanged, which swaps back to the full list;
                // nothing happens when the field is already empty.
                if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
                    mSearchEditText.setText("");
                    mInputMethodManager.hideSoftInputFromWindow(
                            mSearchEditText.getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from calling back into this destroyed activity and
        // from keeping a reference to it.
        if (mCityListManager != null) {
            mCityListManager.removeObserver(this);
        }
        mSearchEditText = null;
        mClearSearchBtn = null;
        mCityContainer = null;
        mSearchContainer = null;
        mCityListView = null;
        mSearchListView = null;
        mCities = null;
        mSearchCityAdapter = null;
        mCityAdapter = null;
        mSections = null;
        mMap = null;
        mPositions = null;
        mCityListManager = null;
        mInputMethodManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The action bar home arrow closes the picker without setting a result.
            case android.R.id.home:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * The back key and the back gesture also close the picker without setting a result.
     */
    @Override
    protected void onKeyBack() {
        finish();
    }

    /*
     * Called by CityListManager once the city list has been (re)built.
     */
    @Override
    public void onComplete() {
        // Takes the references from the latest rebuild; the next rebuild replaces them rather than
        // changing them.
        mCities = mCityListManager.getCityList();
        mSections = mCityListManager.getSections();
        mMap = mCityListManager.getMap();
        mPositions = mCityListManager.getPositions();
        mIndexer = mCityListManager.getIndexer();

        // The adapter is recreated only when missing, with the same setup as in initView.
        if (mCityAdapter == null) {
            mCityAdapter = new CityAdapter(SelectCityActivity.this);
            mCityListView.setAdapter(mCityAdapter);
            mCityListView.setOnScrollListener(mCityAdapter);
            mCityListView.setPinnedHeaderView(LayoutInflater
                    .from(SelectCityActivity.this).inflate(
                            R.layout.city_select_group_item, mCityListView,
                            false));
        }
        // The index bar takes an array, copied here in sorted section order so its entries line up
        // with the list sections.
        String[] b = new String[mSections.size()];
        for (int i = 0; i < mSections.size(); i++) {
            b[i] = mSections.get(i);
        }
        mLetter.initQuickBarIndex(b);
        mLetter.setVisibility(View.VISIBLE);

        mCityAdapter.setData(mCities, mMap, mSections, mPositions);
        mCityListView.postInvalidate();

        // Only completions before a successful hot-city reply trigger a request; a failure leaves
        // the flag false, so the next completion tries again.
        if (!mIsInitHotCity) {
            getHotCity();
        }
    }

    private void getHotCity() {
        mCurrentRequestHandle = ApiConfigure.getInstance().city(this,
                "1", new OnCityListener() {
                    @Override
                    public void onSuccess(City[] aCitys) {
                        // Replies that arrive once the activity is finishing are ignored; the
                        // manager check covers the field nulled in onDestroy.
                        if (!isFinishing()) {
                            BFLOG.e("city", "onSuccess");
                            mIsInitHotCity = true;
                            if (mCityListManager != null) {
                                // This rebuild marks the hot cities and ends in another
                                // onComplete, which skips the request because the flag is now set.
                                mCityListManager.initAllCity(aCitys,
                                        getNowCity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        // On failure the list keeps its first-pass contents, with no hot section.
                        BFLOG.e("city", "onFailure:" + aResponseCode);
                    }
                });
    }

    @Override
    protected void onGestureBack() {
        finish();
    }

    @Override
    protected void onHandleMessage(Message aMsg) {
    }
}
