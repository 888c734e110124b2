/*
 * Fetches stores recommended for the user's last known position and shows them as swipeable pages
 * with a dot indicator. onViewCreated wires the close and reload buttons and calls
 * loadRecommendStore. That method shows the loading panel and sends the formatted coordinates to
 * ApiStore. On reply it either hides the panel and builds the pages, or shows the failure panel
 * with its reload button. initRecommendStoreData sets the page list, adapter and dot count
 * together so they stay in step, and MyOnPageChangeListener moves the selected dot as pages
 * change.
 */
package com.midatra.store.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetRecommendStoreListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.location.GpsManager;
import com.vellania.model.RecommendStore;
import com.vellania.util.DotView;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

public class RecommendStoresFragment extends BaseFragment implements View.OnClickListener{


	/** 菜馆数据展示 */
	private ViewPager mStorePagers = null;

	/** 翻页指示点 */
	private DotView mStoreDotView = null;

	/** 菜馆数据展示Adapter */
	private MyPagerAdapter mMyPagerAdapter = null;

	private View mLoadingView=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
	}

	/** 菜馆展示数据列表 */
	ArrayList<RecommendStoresView> mStores = new ArrayList<RecommendStoresView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.store_recommend_welcome, null);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStorePagers = (ViewPager) mRootView.findViewById(R.id.recommend_store_pager);
		mStoreDotView = (DotView) mRootView.findViewById(R.id.share_content_image_mode_dot);
		mRootView.findViewById(R.id.recommend_store_pager_close).setOnClickListener(this);
		mLoadingView=mRootView.findViewById(R.id.store_recommend_loading_view);
		mLoadingView.findViewById(R.id.store_recommend_reload).setOnClickListener(this);
		// A page margin separates adjacent store cards while swiping.
		mStorePagers.setPageMargin(getResources().getDimensionPixelSize(R.dimen.friend_store_radar_margin));
		loadRecommendStore();
	}

	/**
	 * showloading, hideloading and showloadingerror each set all three loading views, so only one
	 * state shows: spinner, nothing, or failure with reload.
	 */
	private void showloading(){
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.findViewById(R.id.store_recommend_loading_fail).setVisibility(View.GONE);
		mLoadingView.findViewById(R.id.store_recommend_loading).setVisibility(View.VISIBLE);
	}
	
	private void hideloading(){
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.findViewById(R.id.store_recommend_loading_fail).setVisibility(View.GONE);
		mLoadingView.findViewById(R.id.store_recommend_loading).setVisibility(View.GONE);
	}
	
	private void showloadingerror(){
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.findViewById(R.id.store_recommend_loading_fail).setVisibility(View.VISIBLE);
		mLoadingView.findViewById(R.id.store_recommend_loading).setVisibility(View.GONE);
	}
	
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public void back() {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.recommend_store_pager_close){
			getBaseActivity().finish();
		}else if(v.getId()==R.id.store_recommend_reload){
			loadRecommendStore();
		}
	}

	/**
	 * Pager adapter over a list of ready-made views. Each page's key is the view itself, and
	 * POSITION_NONE from getItemPosition makes every page be rebuilt on notifyDataSetChanged.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<RecommendStoresView> mListViews;

		public MyPagerAdapter(List<RecommendStoresView> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡
		}

		public void setData(List<RecommendStoresView> views) {
			mListViews = views;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews != null ? mListViews.size() : 0;// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Attached only after stores load; the page index matches the dot index because pages and dot
	 * count both come from mStores.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			mStoreDotView.setSelectDot(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static final int REQUESTCODE_FAV_STORE=2;
	private int REQUESTCODE_SELECTCCODE=1;
	private void initRecommendStoreData(RecommendStore[] aRecommendStores) {
		// A null or empty reply leaves the earlier pages and dots in place, and the loading panel
		// is already hidden by then.
		if (aRecommendStores != null && aRecommendStores.length > 0) {
			// Clearing first stops a reload from appending; two successive replies of four stores
			// give four pages, not eight.
			mStores.clear();
			for (RecommendStore t : aRecommendStores) {
				RecommendStoresView tView = new RecommendStoresView(this);
				tView.setData(t);
				mStores.add(tView);
			}
			// Each load sets a new adapter rather than updating the old one.
			mMyPagerAdapter = new MyPagerAdapter(mStores);
			mStorePagers.setAdapter(mMyPagerAdapter);
			mStorePagers.setOnPageChangeListener(new MyOnPageChangeListener());
			mStoreDotView.setDotColorResId(R.color.recommend_dot_selected_color,R.color.white);
			mStoreDotView.setDotCount(mStores.size());
		}
	}
	
	private void loadRecommendStore(){
		showloading();
		AMapLocation tAMapLocation=GpsManager.getInstance().getLastLocation();
		// Longitude goes to formatGps before latitude.
		String gps=PublicFunction.formatGps(tAMapLocation.getLongitude(), tAMapLocation.getLatitude());
		ApiStore.getInstance().getRecommendStore(getBaseActivity(), gps, new OnGetRecommendStoreListener() {
					@Override
					public void onSuccess(RecommendStore[] aRecommendStores) {
						// The panel is hidden before the data is checked, so an empty reply shows
						// neither the spinner nor the error.
						hideloading();
						initRecommendStoreData(aRecommendStores);
					}
					
					@Override
					public void onFailure(String aResponseCode) {
						showloadingerror();
					}
		});
	}


}
