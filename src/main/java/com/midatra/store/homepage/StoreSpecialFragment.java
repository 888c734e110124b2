/*
 * Shows a store's special-price foods in a grid inside StoreNewMainActivity. onCreate takes the
 * store details from the host activity. onViewCreated may swap them for the copy that
 * onSaveInstanceState saved under "storeinfo", then wires up the grid and adapter and calls
 * loadSpecialInfo. That request's callback fills the adapter and shows or hides the empty view.
 * Tapping a cell opens a share for that food, using the same store details, and back restores the
 * store name as the title and pops this fragment.
 */
package com.midatra.store.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.midatra.main.R;
import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnGetSpecialsListListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.SpecialsBase;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.ErrorCode;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

/**
 * 商家特价
 * 
 */

public class StoreSpecialFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private final String TAG=StoreSpecialFragment.class.getSimpleName();
	private StoreHomePageDetailInfo mStoreHomePageDetailInfo=null;
	private GridView mSpecialGridView=null;
	private View mEmptyView=null;
	private StoreSpecialAdapter mStoreSpecialAdapter=null;
	private SpecialsBase[] mSpecialsBases=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.STORE_SHOW_SPECIAL_FOOD);
		// The cast requires the host to be a StoreNewMainActivity; the details read here supply
		// the store id for the request and the store passed to the share.
		mStoreHomePageDetailInfo=((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo();
		setTitle(R.string.store_special_title);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.store_special_fragment,container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After recreation the saved copy replaces the one read in onCreate.
		if(savedInstanceState!=null){
			mStoreHomePageDetailInfo=(StoreHomePageDetailInfo)savedInstanceState.getSerializable("storeinfo");
		}
		// The adapter outlives the view, so it is built once and reattached to each new grid.
		if(mStoreSpecialAdapter==null){
			mStoreSpecialAdapter=new StoreSpecialAdapter(getBaseActivity());
		}
		mSpecialGridView=(GridView)mRootView.findViewById(R.id.store_special_food_view);
		mSpecialGridView.setOnItemClickListener(this);
		mEmptyView=mRootView.findViewById(R.id.store_special_food_empty);
		mSpecialGridView.setAdapter(mStoreSpecialAdapter);
		// The request runs on every view creation, so returning to this view reloads the list.
		loadSpecialInfo();
		// A clickable but disabled root still takes touch events, so taps on empty space do not
		// fall through to views behind it.
		view.setClickable(true);
		view.setEnabled(false);
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mStoreHomePageDetailInfo!=null){
			outState.putSerializable("storeinfo", mStoreHomePageDetailInfo);
		}
	}

	private void loadSpecialInfo(){
		showLoadingProgressDialog(R.string.waiting);
		ApiShare.getInstance().getSpecialsList(getBaseActivity(), mStoreHomePageDetailInfo.getStoreBase().getId(), new OnGetSpecialsListListener() {
					
					@Override
					public void onSuccess(SpecialsBase[] aSpecialsBases) {
						mSpecialsBases=aSpecialsBases;
						// Null and an empty array both show the empty view, yet the adapter still
						// receives the value as given, null included.
						if(mSpecialsBases!=null&&mSpecialsBases.length>0){
							mEmptyView.setVisibility(View.GONE);
						}else{
							mEmptyView.setVisibility(View.VISIBLE);
						}
						mStoreSpecialAdapter.setData(mSpecialsBases);
						dismissProgressDialog();
					}
					
					@Override
					public void onFailure(String aResponseCode) {
						// On failure only the progress dialog is closed; grid contents and
						// empty-view state keep whatever they had.
						T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
						dismissProgressDialog();
					}
				});
	}
	
	@Override
	public void back() {
		if(getBaseActivity()!=null){
			// The title is read again from the host activity rather than from the field restored
			// here.
			setTitle(((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo().getStoreBase().getName());
			getBaseActivity().getSupportFragmentManager().popBackStack();
		}
	}
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the cell's tag and position is not used; a cell with no tag does
		// nothing.
		SpecialsBase tSpecialsBase=(SpecialsBase)view.getTag();
		if(tSpecialsBase!=null){
			FoodShareUtils.showStoreSpacialShare(getBaseActivity(), mStoreHomePageDetailInfo.getStoreBase(), tSpecialsBase.getFoodname());
		}
	}
	
}
