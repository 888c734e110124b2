/*
 * Lets the user pick a store's position on a map and saves it, either as a new location for an
 * existing store or as the location of a store being added as a favorite. Each time the camera
 * comes to rest, the centre point is reverse-geocoded into a StoreAddressInfo and a GpsLocation
 * held in mCurrentGpsLocation, and its city id is resolved. The first geocode callback also loads
 * the store's previously used locations, which are shown as a list and as numbered markers; mCheck
 * holds one flag per entry and records which one, if any, is chosen. The finish menu item sends
 * the checked old location, or the geocoded one if none is checked. Choosing an old location sets
 * mActionByUser for 500 ms so the resulting camera move is not geocoded over the choice.
 */
package com.midatra.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midatra.main.R;
import com.midatra.tools.ToolsUtils;
import com.vellania.adapter.OldLocationAdapter;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnEditStoreLocationListener;
import com.vellania.api.listener.OnFavoriteStoreListener;
import com.vellania.api.listener.OnGetCityListener;
import com.vellania.api.listener.OnSendStoreShareListener;
import com.vellania.api.listener.OnShowStoreListener;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.location.GpsManager;
import com.vellania.model.City;
import com.vellania.model.GpsLocation;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StoreTags;
import com.vellania.network.http.HttpTools;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for POI search, camera, reverse-geocode, text-change and
 * list-item callbacks, so all results land in the methods below and share the fields.
 */
public class EditStoreLocationActivity extends BaseActivity implements View.OnClickListener,PoiSearch.OnPoiSearchListener,
AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,TextWatcher,AdapterView.OnItemClickListener {
		private String TAG = "EditStoreLocationActivity";
	    /**
	     * Zoom level applied when the map is set up and again after each old-location marker is
	     * added.
	     */
	    private static final int DEFAULT_ZOOM = 16;
	    private MapView mapView;
	    private AMap mAMap = null;
	    private ArrayAdapter<String> mAutoCompleteTextViewAdapter = null;
		/**
		 * Always reset to 0 in doSearchQuery, so only the first page of results is ever requested.
		 */
		private int currentPage = 0;  
		/**
		 * Kept so onPoiSearched can drop results that belong to an earlier query.
		 */
		private PoiSearch.Query query;
		private PoiSearch poiSearch;
		private PoiResult poiResult; 
		private TextView search;//搜索
		private ImageView dingwei;
		private MyLocationStyle myLocationStyle;
		private GeocodeSearch geocoderSearch;
		private StoreDetail store ;
		private GpsLocation mCurrentGpsLocation = null;
		/**
		 * Previously used locations loaded from the server. Its indexes match mCheck and the rows
		 * of mOldLocationAdapter.
		 */
		private ArrayList<GpsLocation> mGpsLocationList = new ArrayList<GpsLocation>();
		private OldLocationAdapter mOldLocationAdapter = null;
		private ListView oldlocation;
		/**
		 * One flag per entry of mGpsLocationList, with at most one set to true. When every flag is
		 * false, the geocoded position in mCurrentGpsLocation is the one that will be sent.
		 */
		private List<Boolean> mCheck = new ArrayList<Boolean>();
		private ImageView checkimg;
		private AutoCompleteTextView mAutoCompleteTextView;
		/**
		 * City from the GPS fix. It limits input tips, and shareStore falls back to the xiamen
		 * string resource when it is null.
		 */
		private String mCurrentCity = null;
		/***编辑模式 / 添加商户模式****/
		public static final int MODE_EDIT = 0;
		public static final int MODE_EDIT_FOR_ADDSTORE = 1;
		/**
		 * Read from the "mode" extra. It decides which extras onCreate reads and which save
		 * request donext sends.
		 */
		private int mMode = MODE_EDIT;
		private String mCountryCode = null;
		private String mPhonenumber = null;
		private String mStoreName = null;
		/**
		 * Stays -1 when the caller gives no "logoid" extra.
		 */
		private int mLogoID = -1;
		private int mStoreID = -1;
		/**
		 * Its saved location is compared with the old locations so the matching entry is checked
		 * first.
		 */
		private StoreBase mStoreBase = null;
		/**
		 * Its tag holds the StoreAddressInfo that donext sends. updateRemarkView sets both the
		 * text and the tag.
		 */
		private TextView mRemarkAddressView = null;
		/**
		 * True for 500 ms after clickByUser. While it is set, onCameraChangeFinish does not
		 * geocode.
		 */
		private boolean mActionByUser = false;
		/**
		 * Message id that clears mActionByUser in onHandleMessage.
		 */
		private  int HANDLER_CANCEL_ACTION = 1;
		/**
		 * Set only after the add-store save succeeds. Every exit of the finish dialog returns it
		 * as the "savestorebase" extra.
		 */
		private StoreBase mSavedStoreBase = null;
		private TextView locationtext;
		private TextView shoplocation;
	    /**
	     * 自动完成列表点击监听
	     */
	    private AdapterView.OnItemClickListener mAutoCompleteListener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            String keyword = mAutoCompleteTextViewAdapter.getItem(arg2);
	            closeKeyboard();
	            doSearchQuery(keyword);
	        }
	    };
	    
		/**
		 * In MODE_EDIT the "store" extra must be present, because getStoreBase is called on it at
		 * once. mapView.onCreate receives the saved bundle, as the AMap MapView lifecycle expects.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.locationsource_activity);
			getSupportActionBar().show();
			getSupportActionBar().setTitle(R.string.location);
			mapView = (MapView) findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);
			Intent i = getIntent();
			mMode = i.getIntExtra("mode", MODE_EDIT);
			if (mMode == MODE_EDIT){
				store = (StoreDetail) i.getSerializableExtra("store");
				mStoreBase = store.getStoreBase();
			}else if (mMode == MODE_EDIT_FOR_ADDSTORE){
				mCountryCode = i.getStringExtra("ccode");
				mPhonenumber = i.getStringExtra("phonenumber");
				mStoreName = i.getStringExtra("storename");
				mLogoID = i.getIntExtra("logoid", -1);
				// In add-store mode this is the default position; mStoreID is taken from it, or -1
				// when it is absent.
				mStoreBase = (StoreBase) i.getSerializableExtra("storebase");//默认位置
				mStoreID = mStoreBase != null ? mStoreBase.getId() : -1;
			}
			initview();
			// With no network only a toast is shown. Otherwise a waiting dialog stays up until a
			// later geocode or location-list callback dismisses it.
			if(!HttpTools.isNetConnect()){
				T.showLong(R.string.network_error);
			}else{
				showLoadingProgressDialog(R.string.waiting);
			}
		}

		/**
		 * 开始进行poi搜索
		 */
		protected void doSearchQuery(String str) {
			// Builds a fresh query for page 0 with at most 10 items, limited to the xiamen string
			// resource as the area. The search runs asynchronously and its result arrives in
			// onPoiSearched.
			currentPage = 0;
			query = new PoiSearch.Query(str, "",getString(R.string.xiamen));//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			query.setPageSize(10);// 设置每页最多返回多少条poiitem 
			query.setPageNum(currentPage);//设置查询页码
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
		/**
		 * Finds and wires the views, sets up the map, labels the screen with the store name for
		 * the current mode, and finally centres the map on the GPS fix.
		 */
		private void initview() {
			locationtext = (TextView) findViewById(R.id.loactext);
			findViewById(R.id.dingwei_position).setOnClickListener(this);
			search = (TextView) findViewById(R.id.search);
			mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.editname);
			oldlocation = (ListView)findViewById(R.id.oldlocationlist);
		    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mapView
		                .getLayoutParams();
			checkimg = (ImageView) findViewById(R.id.check_img);
			// The map takes a third of the screen height; for example, a 1920 px screen gives 640
			// px.
			params2.height = PublicFunction.getScreenHeight() / 3;
			mapView.setLayoutParams(params2);
			geocoderSearch = new GeocodeSearch(this);
			dingwei = (ImageView) findViewById(R.id.dingwei);
			geocoderSearch.setOnGeocodeSearchListener(this);
			shoplocation = (TextView) findViewById(R.id.shoplocation);
			mRemarkAddressView = (TextView) findViewById(R.id.shoplocation_remark);
			findViewById(R.id.shoplocation_remark_edit).setOnClickListener(this);
			mOldLocationAdapter = new OldLocationAdapter(this);
			mAutoCompleteTextView.setOnItemClickListener(mAutoCompleteListener);
			oldlocation.setOnItemClickListener(this);
			search.setOnClickListener(this);
			mAutoCompleteTextView.addTextChangedListener(this);
			dingwei.setOnClickListener(this);
	        if (mAMap == null) {
	            mAMap = mapView.getMap();
	            setUpMap();
	        }
	        if (mMode == MODE_EDIT){//编辑模式
				shoplocation.setText("\""+store.getName().getName()+"\" "+getString(R.string.addshop_address));
	        }else if (mMode == MODE_EDIT_FOR_ADDSTORE){//添加商家模式
	        	shoplocation.setText("\""+mStoreName+"\" "+getString(R.string.addshop_address));
	        }
	        // Runs after setUpMap has registered the camera listener, so the move it makes can
	        // reach onCameraChangeFinish.
	        setGpsDingweiPosition();
		}
		/**
		 * Does nothing when GpsManager has no current fix. Otherwise it records the fix's city and
		 * centres the camera there, keeping the zoom.
		 */
		private void setGpsDingweiPosition() {
			AMapLocation t = GpsManager.getInstance().getCurrentLocation();
			if (t != null){
				if (mAMap != null){
					mCurrentCity = t.getCity();
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(t.getLatitude(),t.getLongitude())));
				}
			}
		}
		/**
		 * 更新当前选中的位置信息，并获取对应的城市ID
		 * @param city
		 * @param add
		 * @param gps
		 */
		private void updateSelectedLocation(String city,StoreAddressInfo add,String gps){
			// Replaces mCurrentGpsLocation with a new object. The city id comes from
			// CityInfoStorage by the address's city name. On a cache miss the id is marked "0",
			// and it is fetched from the server asynchronously, cached, and written into the
			// object when it arrives; until then city_id keeps its default. A cached city whose id
			// is null sets no city_id at all.
			mCurrentGpsLocation = null;
			mCurrentGpsLocation = new GpsLocation();
			mCurrentGpsLocation.setCity(city);
			String cityname = add.getCity();
			City tCityInfo = CityInfoStorage.getInstance().getCity(cityname);
			String cityid;
			if (tCityInfo != null){
				cityid = tCityInfo.getId();
			}else{
				cityid = "0";
			}
			mCurrentGpsLocation.setGps(gps);
			mCurrentGpsLocation.setAddress(add);
			if (cityid != null){
				if (cityid.equals("0")){
					final GpsLocation tRequestGpsLocation = mCurrentGpsLocation;
					showLoadingProgressDialog(R.string.waiting);
					ApiConfigure.getInstance().getcity(this, cityname, new OnGetCityListener() {
				    	@Override
						public void onSuccess(City aCity) {
							BFLOG.e("cityname", aCity.getCity()+"=>"+aCity.getId());
							CityInfoStorage.getInstance().setCity_Info(aCity);
							tRequestGpsLocation.setCity_id(Integer.parseInt(aCity.getId()));
							dismissProgressDialog();
						}

						@Override
						public void onFailure(String aResponseCode) {
							T.showLong(ErrorCode.getErrorStr(EditStoreLocationActivity.this,aResponseCode));
							dismissProgressDialog();
						}
				    });
				}else {
					BFLOG.e("cityname", cityname+"=>"+cityid);
					mCurrentGpsLocation.setCity_id(Integer.parseInt(cityid));
				}
			}
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.edit_location_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}
		/**
		 * Taps are ignored while canClick is false; setClick then marks this one. The search item
		 * opens location search with request code 1, which onActivityResult handles.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean retValue = true;
			if (!canClick()) {
				return true;
			}
			setClick();
			if (item.getItemId() == android.R.id.home) {
				finish();
			}else if (item.getItemId() == R.id.edit_location_search){//搜索
				ToolsUtils.showSearchLocation(this, 1);
			}else if (item.getItemId() == R.id.edit_location_finish){//完成
				donext();
			}else{
				retValue = super.onOptionsItemSelected(item);
			}
			return retValue;
		}
		/**
		 * Only request code 1 with data is handled, and it must carry a "poi" PoiItem. All
		 * old-location checks are cleared, and the camera moves without clickByUser, so the new
		 * point is geocoded and becomes the current location.
		 */
		@Override
		protected void onActivityResult(int arg0, int arg1, Intent arg2) {
			super.onActivityResult(arg0, arg1, arg2);
			if (arg0 == 1 && arg2 != null){
				for (int i = 0;i < mCheck.size();i++){
					mCheck.set(i, false);
				}
				checkimg.setVisibility(View.VISIBLE);
				mOldLocationAdapter.setCheck(mCheck);
                PoiItem poi = arg2.getParcelableExtra("poi");
                if (mAMap != null){
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(poi.getLatLonPoint().getLatitude(),poi.getLatLonPoint().getLongitude())));
                }
			}
		}
		/**
		 * The first checked old location wins. For example, mCheck [false, true, false] sends
		 * mGpsLocationList.get(1); with no check, the geocoded mCurrentGpsLocation is sent. The
		 * author id is the location's author if it has one, otherwise the current user.
		 */
		private void donext(){
			int selctedindex = -1;
			for (int i=0;i<mCheck.size();i++){
				if (mCheck.get(i)){
					selctedindex = i;
					break;
				}
			}
			GpsLocation sendGPS;
			if (selctedindex != -1){//使用选择过的门店
				sendGPS = mGpsLocationList.get(selctedindex);
			}else{//使用自己找寻到的门店
				sendGPS = mCurrentGpsLocation;
			}
			if (sendGPS != null){
				String authorid;
				if (sendGPS.getAuthor() != null){
					authorid = sendGPS.getAuthor().getUser_id();
				}else{
					authorid = PublicFunction.getUserId();
				}
				// The address comes from the remark view's tag rather than the chosen location, so
				// any remark typed in showEditAddressDialog is included.
				StoreAddressInfo location = (StoreAddressInfo) mRemarkAddressView.getTag();
				sendGPS.setAddress(location);
				if (mMode == MODE_EDIT){//编辑模式
					sendGPS.setLocation_store_name(store.getName().getName());
					sendData(store.getId(),sendGPS.getCity_id()+"",sendGPS.getCity(),authorid,sendGPS.getAddress().getLocationDetailString(),sendGPS.getGps(),sendGPS.getLocation_store_name());//发送数据
				}else if (mMode == MODE_EDIT_FOR_ADDSTORE){//添加商家模式
					showLoadingProgressDialog(R.string.waiting);
					sendGPS.setLocation_store_name(mStoreName);
					// Add-store mode saves through favorite_edit, passing the current user id in
					// several argument positions and the city id and name from the chosen
					// location.
					ApiStore.getInstance().favorite_edit(this,
							mStoreID, 
							PublicFunction.getUserId(), 
							mCountryCode, 
							mPhonenumber, 
							mStoreName, 
							PublicFunction.getUserId(), 
							mLogoID, 
							PublicFunction.getUserId(), 
							sendGPS.getCity_id(), 	
							sendGPS.getCity(), 
							PublicFunction.getUserId(), 
							location.getLocationDetailString(), 
							sendGPS.getGps(), 
							sendGPS.getLocation_store_name(), 
							StoreUtils.mFavoriteFrom, 
							new OnFavoriteStoreListener() {

								@Override
								public void onSuccess(StoreBase aStore) {
									dismissProgressDialog();
									mSavedStoreBase = aStore;
									StoreInfoStorage.getInstance().setStoreInfo(aStore, PublicFunction.getUserId(),true);
									StatiticsUtils.tongji(TAG, StatiticsUtils.ADD_STORE);
									// The save callback can arrive after the activity has started
									// finishing; the finish dialog is shown only if it has not.
									if (!EditStoreLocationActivity.this.isFinishing()){
										gotoFinishView(aStore.getId());
									}
								}

								@Override
								public void onFailure(String aResponseCode) {
									try{
									dismissProgressDialog();
									T.showShort(EditStoreLocationActivity.this, ErrorCode.getErrorStrResId(EditStoreLocationActivity.this,aResponseCode));
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
			}else{
				if (mCurrentGpsLocation == null){
					T.showLong(R.string.location_error);
				}else{
					T.showLong(R.string.addshop_add_location_null);
				}
			}
		}
		/****
		 * 显示完成对话框，可选择分享商家
		 */
		private void gotoFinishView(final int aStoreID){
			// Shown after an add-store save. The right button shares with the typed text and the
			// left button shares with empty text; both go through shareStore, which finishes the
			// activity. Back finishes without sharing. Every path returns RESULT_OK with
			// mSavedStoreBase when it is set.
			final VellaniaDialog aVellaniaDialog = new VellaniaDialog(this);
			View v = View.inflate(this, R.layout.addshop_finish_dialog_view, null);
			aVellaniaDialog.setVellaniaDialogView(v);
            final EditText sayView = (EditText) v.findViewById(R.id.addshop_finish_say);
            // Swallows Enter key events, so no line break can be entered in the share text.
            sayView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    			@Override
    			public boolean onEditorAction(TextView v, int actionId,
    					KeyEvent event) {
    				/*屏蔽回车键*/
    				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
    					return true;
    				}
    				return false;
    			}
    		});
			aVellaniaDialog.setCanceledOnTouchOutside(false);
			aVellaniaDialog.setVellaniaDialogTitle("");//取消标题
			aVellaniaDialog.setLeftString(R.string.reject_sendshare);
			aVellaniaDialog.setRightString(R.string.finish);
			aVellaniaDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
				
				@Override
				public void OnRightClick(Dialog aDialog) {
					String sendcontent = sayView.getText().toString().trim();
					shareStore(sendcontent,aStoreID,aDialog);
				}
				
				@Override
				public void OnLeftClick(Dialog aDialog) {
					shareStore("",aStoreID,aDialog);
					aDialog.dismiss();
				}
				
				@Override
				public void OnBackKeyClick(Dialog aDialog) {
					Intent i = new Intent();
					if (mSavedStoreBase != null){
						i.putExtra("savestorebase", mSavedStoreBase);
					}
					setResult(RESULT_OK, i);
					finish();
					aDialog.dismiss();
				}
			});
			aVellaniaDialog.show();
		}
		/**
		 * The share is sent under the id cached for mCurrentCity, or for the xiamen string
		 * resource when no city is known. Success and failure both finish with RESULT_OK and
		 * "savestorebase", so the outcome of the share does not change what the caller receives.
		 */
		private void shareStore(String aContent,int aStoreID,final Dialog aDialog){
			showLoadingProgressDialog(R.string.waiting);
			mCurrentCity = mCurrentCity != null ? mCurrentCity : getString(R.string.xiamen);
            City tCity = CityInfoStorage.getInstance().getCity(mCurrentCity);
            String city_id;
            if (tCity != null){
            	city_id = tCity.getId();
            }else{
            	city_id = "0";
            }
        	ApiStore.getInstance().sendStoreShare(this, 
					aStoreID, 
					mStoreName, 
					Integer.valueOf(city_id), 
					mLogoID, 
					aContent, 
					0, 
					StoreUtils.mStoreBelongUserID != null ? StoreUtils.mStoreBelongUserID : "0", 
					StoreUtils.mFavoriteFrom, 
					new OnSendStoreShareListener() {
						
						@Override
						public void onSuccess(ShareBase aShareBase) {
			    			StatiticsUtils.tongji(TAG, StatiticsUtils.SEND_SHARE);
			    			if (aShareBase != null){
			    				// A successful share is stored locally under type 5 for the
			    				// current user.
			    				ShareInfoStorage.getInstance().setShareInfo(5, aShareBase, PublicFunction.getUserId());
			    			}
							Intent i = new Intent();
							if (mSavedStoreBase != null){
								i.putExtra("savestorebase", mSavedStoreBase);
							}
							setResult(RESULT_OK, i);
							finish();
							aDialog.dismiss();
			    			dismissProgressDialog();
						}
						
						@Override
						public void onFailure(String aResponseCode) {
							Intent i = new Intent();
							if (mSavedStoreBase != null){
								i.putExtra("savestorebase", mSavedStoreBase);
							}
							setResult(RESULT_OK, i);
							finish();
							aDialog.dismiss();
			    			dismissProgressDialog();
						}
					});
		}
		/**
		 * 设置地图
		 */
	    private void setUpMap() {
			// The custom location icon is set first, then the camera listener is registered, the
			// zoom is set to DEFAULT_ZOOM, and the map's own location button, location layer and
			// zoom buttons are turned off.
			setmylocation();//设置地图自定义样式
	        if (mAMap != null) {
	            mAMap.setOnCameraChangeListener(this);
	            mAMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM)); 
	            mAMap.getUiSettings().setMyLocationButtonEnabled(false);//地图自带定位功能
	            mAMap.setMyLocationEnabled(false);
	            mAMap.getUiSettings().setZoomControlsEnabled(false);//隐藏地图上的放大和缩小按钮
	        }
		}
		/**
		 * MapView must receive the activity's resume, pause, save and destroy calls, which these
		 * overrides forward.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			mAutoCompleteTextView.clearFocus();
			mapView.onResume();
		}
		@Override
		protected void onPause() {
			super.onPause();
			mapView.onPause();	
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);		
			mapView.onSaveInstanceState(outState);
		}
		/**
		 * The map is destroyed once and mapView is nulled so the branch does not repeat. The
		 * input-tips callback checks mAutoCompleteTextView for null because this method nulls it.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (mapView != null){
				mapView.onDestroy();
				mapView = null;
			}
			TAG = null;
			mAMap = null;
			oldlocation = null;
			mAutoCompleteTextView = null;
	        mAutoCompleteTextViewAdapter = null;
			poiResult = null;
			query = null;
			poiSearch = null;
			search = null;
			myLocationStyle = null;
			geocoderSearch = null;
			store = null;
			mCurrentGpsLocation = null;
			mGpsLocationList = null;
			mOldLocationAdapter = null;
			dingwei = null;
			mCheck = null;
			checkimg = null;
			mCurrentCity = null;
			mCountryCode = null;
			mPhonenumber = null;
			mStoreName = null;
			locationtext = null;
			shoplocation = null;
			mRemarkAddressView = null;
		}
		/***设置默认定位小蓝点图标***/
		private void setmylocation() {
			myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.add_cate_shop_select_map_me_location_icon));
			if (mAMap != null){
				mAMap.setMyLocationStyle(myLocationStyle);
			}
		}
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			
		}
		/**
		 * rCode 0 means success. Only the result of the latest query is used, and the camera moves
		 * to its first POI; city suggestions are read but not acted on.
		 */
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					if (result.getQuery().equals(query)) { // 是否是同一条
						poiResult = result;
						List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从0开始
						List<SuggestionCity> suggestionCities = poiResult
								.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索城市的建议，
						if (poiItems != null && poiItems.size() > 0) {
							if (mAMap != null){
								mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude())));
							}
						} else if (suggestionCities != null) {
							suggestionCities.size();
						}
					}
				}
			}
		}
		/**
		 * 移动到当前选中的位置
		 */
		private void updateSelectedPosition(){
			// Returns to the geocoded position by clearing every old-location check and showing
			// checkimg. With no geocoded location it falls back to the GPS fix and reports a
			// location error.
			if (mCurrentGpsLocation != null){
				for (int i = 0;i < mCheck.size();i++){
					mCheck.set(i, false);
				}
				checkimg.setVisibility(View.VISIBLE);
				mOldLocationAdapter.setCheck(mCheck);
				if (mAMap != null){
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentGpsLocation.getLatitude(),mCurrentGpsLocation.getLongitude())));
				}
			}else{
				setGpsDingweiPosition();
				T.showLong(R.string.location_error);
			}
		}
		/**
		 * The pending reset is removed before a new one is queued, so repeated calls restart the
		 * full 500 ms window instead of ending at the first one.
		 */
		private void clickByUser(){
			mActionByUser = true;
			removeMessages(HANDLER_CANCEL_ACTION);
			sendEmptyMessageDelayed(HANDLER_CANCEL_ACTION, 500);
		}
		@Override
		public void onCameraChange(CameraPosition arg0) {
		}
		/**
		 * Reverse-geocodes the camera target only when the move was not started by choosing an old
		 * location.
		 */
		@Override
		public void onCameraChangeFinish(CameraPosition arg0) {
			if (!mActionByUser){
				LatLonPoint latLonPoint = new LatLonPoint(arg0.target.latitude, arg0.target.longitude);
				getAddress(latLonPoint);	
			}
		}
		/**
		 * 根据经纬度找地址
		 */
		public void getAddress(final LatLonPoint latLonPoint) {
			// Searches within 500 m of the point in the AMap coordinate system; the result arrives
			// in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 发起异步逆地理编码请求
	    }
		@Override
		public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		}
		/**
		 * The tag and mCurrentGpsLocation share the same StoreAddressInfo, so a remark set on one
		 * shows in the other and reaches donext.
		 */
		private void updateRemarkView(){
			if (mCurrentGpsLocation != null){
				StoreAddressInfo location = mCurrentGpsLocation.getAddress();
				String showStr = location.getShowDetailInfo();
				mRemarkAddressView.setText(showStr);
				mRemarkAddressView.setTag(location);
			}
		}
		/**
		 * Any exception in the body is caught and printed, which skips that update. The list of
		 * old locations is requested after every callback while mGpsLocationList is empty, so this
		 * keeps retrying when the server returns none.
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				try {
				if (rCode == 0) {
					if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
						String addressName = result.getRegeocodeAddress().getCity();//获取城市
						if (addressName.endsWith(getResources().getString(R.string.city))){
							// Strips the trailing city suffix resource from the city name and
							// appends "."; the first road name is added to it later.
							String newstrString = addressName.substring(0, addressName.lastIndexOf(getResources().getString(R.string.city)));
							addressName = newstrString + ".";
						}else{
							addressName = addressName + ".";
						}
						String city = result.getRegeocodeAddress().getCity();//城市名称会和cityid绑定
						if (city.endsWith(getResources().getString(R.string.city))){
							// city and addressName share the same prefix, so this takes the city
							// without its suffix. For example, a city of "Foo" plus the suffix
							// gives "Foo." in addressName, and the substring up to index 3 gives
							// "Foo".
							city = addressName.substring(0, city.lastIndexOf(getResources().getString(R.string.city)));
						}
						if (city == null || city.length() < 1){
							city = result.getRegeocodeAddress().getProvince();//如果城市为空，使用省名当做城市名称
						}
						StoreAddressInfo tStoreAddress = new StoreAddressInfo();
						tStoreAddress.setCity(city);
						tStoreAddress.setDetail(result.getRegeocodeAddress().getFormatAddress());
						// The StoreAddressInfo district gets the province, and subcity gets the
						// geocoder's district.
						tStoreAddress.setDistrict(result.getRegeocodeAddress().getProvince());
						tStoreAddress.setSubcity(result.getRegeocodeAddress().getDistrict());
						if (result.getRegeocodeAddress().getRoads().size() > 0)
							tStoreAddress.setRoad(result.getRegeocodeAddress().getRoads().get(0).getName());
						tStoreAddress.setSubroad(result.getRegeocodeAddress().getStreetNumber().getNumber());
						tStoreAddress.setRemark("");
						tStoreAddress.setSubdistrict("");
						
						for (int i = 0; i < result.getRegeocodeAddress().getRoads().size(); i++) {
							if (i == 0){
								addressName = addressName + result.getRegeocodeAddress().getRoads().get(i).getName();
							}
						}
						// The gps string comes from the camera target, not the query point. On
						// success the geocoded place becomes the current location and every
						// old-location check is cleared.
						if (mAMap != null){
							String gps = PublicFunction.formatGps(mAMap.getCameraPosition().target.longitude, mAMap.getCameraPosition().target.latitude);
							updateSelectedLocation(city,tStoreAddress,gps);
							
							locationtext.setText(tStoreAddress.getShowDetailInfo());
							for (int i = 0; i < mCheck.size(); i++){
								mCheck.set(i, false);
							}
							checkimg.setVisibility(View.VISIBLE);
							mOldLocationAdapter.setCheck(mCheck);
							updateRemarkView();
						}
					}
				} else {
					locationtext.setText(R.string.home_load_gps_fail);
					T.showLong(R.string.cannotfindmylocation);
					dismissProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mGpsLocationList != null && mGpsLocationList.size() == 0){
					initUsedLocation();
				}
			}
		protected void onKeyBack() {
			finish();
		}
		protected BitmapDescriptor getBitmapDescriptor(int point) {
			return null;
		}
		/**
		 * 处理页面点击事件
		 */
		public void onClick(View v) {
			// Taps are throttled by canClick and setClick. The search button needs a non-empty
			// trimmed keyword, but it closes the keyboard either way.
			if (!canClick()) {
				return;
			}
			setClick();
	        if (v.getId() == R.id.ib_clear_text)
	        {
	            mAutoCompleteTextView.setText("");
	        }else if (v.getId() == R.id.dingwei){
	        	setGpsDingweiPosition();
	        }else if (v.getId() == R.id.dingwei_position){
	        	updateSelectedPosition();
	        }else if (v.getId() == R.id.shoplocation_remark_edit){
	        	showEditAddressDialog();
	        }else if (v.getId() == R.id.search){
				String keyword = mAutoCompleteTextView.getText().toString().trim();
				if (keyword != null && keyword.length() > 0){
					doSearchQuery(keyword);
				}
				closeKeyboard();
			}
		}
		/**
		 * Overridden as empty, so the base class's gesture handling does not run on this screen.
		 */
		@Override
		protected void onGestureBack() {
		}
		/**
		 * Needs a location to be selected first, because the remark view's tag is read at once.
		 * The title shows the fixed prefix and the field shows the editable part. Confirming
		 * stores the text as the remark of mCurrentGpsLocation's address and redraws the remark
		 * view.
		 */
		private void showEditAddressDialog(){
			VellaniaDialog dialog = new VellaniaDialog(this);
            View v = View.inflate(this, R.layout.addshop_edit_location_dialog_view, null);
            dialog.setVellaniaDialogView(v);
            dialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
            final EditText sendcontent = (EditText) v.findViewById(R.id.edit_location_remark_txt);
            StoreAddressInfo location = (StoreAddressInfo) mRemarkAddressView.getTag();
            sendcontent.setText(location.getShowDetailInfoEditPart());
            String showStr = location.getShowDetailInfoPrefix();
            dialog.setShowVellaniaDialogTitle(showStr);
            dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
				
				@Override
				public void OnRightClick(Dialog aDialog) {
					closeKeyboard(sendcontent);
					StoreAddressInfo location = mCurrentGpsLocation.getAddress();
					location.setRemark(sendcontent.getText().toString());
					updateRemarkView();
					aDialog.dismiss();
				}
				
				@Override
				public void OnLeftClick(Dialog aDialog) {
					closeKeyboard(sendcontent);
					aDialog.dismiss();
				}
				
				@Override
				public void OnBackKeyClick(Dialog aDialog) {
					closeKeyboard(sendcontent);
					aDialog.dismiss();
				}
			});
            dialog.show();
		}
		@Override
		public void afterTextChanged(Editable arg0) {
		
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		/**
		 * 根据输入内容提供搜索提示
		 */
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Every text change sends an input-tips request limited to mCurrentCity. Results are
			// ignored after the activity finishes or is destroyed. The adapter is created on the
			// first result and refilled on later ones.
			String keyword = s.toString().trim();
	        Inputtips inputTips = new Inputtips(EditStoreLocationActivity.this, new Inputtips.InputtipsListener() {
	            @Override
	            public void onGetInputtips(List<Tip> tipList, int rCode) {
	                if (rCode == 0 && mAutoCompleteTextView != null && !EditStoreLocationActivity.this.isFinishing())
	                {
	                    List<String> listString = new ArrayList<String>();
	                    for (int i = 0; i < tipList.size(); i++)
	                    {
	                        listString.add(tipList.get(i).getName());
	                    }
	                    if (mAutoCompleteTextViewAdapter == null){
	                    	mAutoCompleteTextViewAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, listString);
	                        mAutoCompleteTextView.setAdapter(mAutoCompleteTextViewAdapter);
	                        mAutoCompleteTextViewAdapter.notifyDataSetChanged();
	                    }else{
	                    	mAutoCompleteTextViewAdapter.clear();
	                    	mAutoCompleteTextViewAdapter.addAll(listString);
	                    }
	                }
	            }
	        });
	        try{
				inputTips.requestInputtips(keyword,mCurrentCity);
			}catch (AMapException e){
				e.printStackTrace();
			}
		}
		/**
		 * Checks only the tapped row and hides checkimg, so the old location replaces the geocoded
		 * one. clickByUser runs before moveCamera so the camera's resulting stop is not geocoded.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for (int i = 0; i < mCheck.size(); i++){
				if (i == position){
					mCheck.set(i, true);
				}else{
					mCheck.set(i, false);
				}
			}
			checkimg.setVisibility(View.GONE);
			mOldLocationAdapter.setCheck(mCheck);
			mCurrentGpsLocation = mGpsLocationList.get(position);
			clickByUser();
			if (mAMap != null){
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentGpsLocation.getLatitude(), mCurrentGpsLocation.getLongitude())));
			}
			GpsLocation tGpsLocation = mOldLocationAdapter.getSelectedItem();
			locationtext.setText(tGpsLocation.getAddress().getShowDetailInfo());
			updateRemarkView();
		}
		/**
		 * Rebuilds mCheck with one false per location so it stays aligned with the list. Each gps
		 * string is "longitude,latitude", so "118.1,24.5" becomes LatLng(24.5, 118.1), parsed as
		 * float. Markers are labelled from 1.
		 */
		private void setLocationMarker(GpsLocation[] aStoreNearList){
	    	if (aStoreNearList != null){
	    		mCheck.clear();
	    		for (int i = 0; i < aStoreNearList.length; i++) {
					String[] gps = aStoreNearList[i].getGps().split(",");
					LatLng latLng = new LatLng(Float.parseFloat(gps[1]), Float.parseFloat(gps[0]));
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(latLng);//添加坐标 
					markerOption.snippet(aStoreNearList[i].getAddress().getShowInfo());  
					markerOption.draggable(true);//设置可拖拽  
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.add_cate_shop_select_map_search_location);
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(i+1+"");
					tv.setTextColor(getResources().getColor(R.color.radar_tag_orange));//radar_tag_orange
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
					tv.setGravity(Gravity.CENTER);
					mCheck.add(false);
					markerOption.icon(BitmapDescriptorFactory.fromView(tv));//设置自定义背景图  
					if (mAMap != null){
						mAMap.addMarker(markerOption);//在地图上添加marker  
						mAMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM)); 
					}
				}
	    		// An entry is checked only when its coordinates exactly equal mStoreBase's saved
	    		// location. Any exception, such as a store with no location, is swallowed and
	    		// leaves the checks unset.
	    		if (mStoreBase != null){
	    			try {
	    				GpsLocation selectedGps = mStoreBase.getLocation();
	    				GpsLocation showGps = null;
	        			for (int i = 0; i < mCheck.size(); i++){
	        				if (mGpsLocationList.get(i).getLatitude() == selectedGps.getLatitude() && mGpsLocationList.get(i).getLongitude() == selectedGps.getLongitude()){
	        					showGps = mGpsLocationList.get(i);
	        					mCheck.set(i, true);
	        				}else{
	        					mCheck.set(i, false);
	        				}
	        			}
	        			if (showGps != null){
	        				mCurrentGpsLocation = showGps;
	        				updateRemarkView();
	        				checkimg.setVisibility(View.GONE);
	        			}
	        			mOldLocationAdapter.setCheck(mCheck);
					} catch (Exception e) {
					}
	    		}else{
	    			mOldLocationAdapter.setCheck(mCheck);
	    		}
	    	}
	    }
		/**
	     * 初始化已经使用过的位置列表
	     */
		private void initUsedLocation(){
			// The store id comes from store in edit mode and from mStoreID in add-store mode. The
			// request handle is kept in mCurrentRequestHandle.
			int tStoreID = -1;
			if (mMode == MODE_EDIT){
				tStoreID = store.getId();
			}else if (mMode == MODE_EDIT_FOR_ADDSTORE){
				tStoreID = mStoreID;
			}
			showLoadingProgressDialog(R.string.waiting);
			mCurrentRequestHandle = ApiStore.getInstance().getLocations(this, tStoreID, new OnShowStoreListener() {

				@Override
				public void onSuccess(StoreBase aStoreNearInfo,
						StoreDetail aStoreDetail, StoreNames[] aStoreNames,
						StoreLogos[] aStoreLogos, GpsLocation[] aLocation,
						StoreTags[] aStoreTags) {
					// Replaces the list, attaches the adapter, draws the markers, and then
					// re-selects the entry whose coordinates match mStoreBase.
					mGpsLocationList.clear();
					for (GpsLocation t:aLocation){
						mGpsLocationList.add(t);
					}
					oldlocation.setAdapter(mOldLocationAdapter);
					mOldLocationAdapter.setData(mGpsLocationList);
					setLocationMarker(aLocation);
	    			if (mGpsLocationList.size() > 0){
	    				try {
		    				for (int i = 0;i < mCheck.size();i++){
		    					mCheck.set(i, false);
		    				}
		    				for (int i = 0; i<mGpsLocationList.size();i++){
		    					if (mGpsLocationList.get(i).getLatitude() == mStoreBase.getLocation().getLatitude()
		    							&& mGpsLocationList.get(i).getLongitude() == mStoreBase.getLocation().getLongitude()){
		    						mCheck.set(i, true);
		    						mCurrentGpsLocation = mGpsLocationList.get(i);
		    						break;	
		    					}
		    				}
		    				checkimg.setVisibility(mCheck.contains(true) ? View.GONE : View.VISIBLE);
		    				mOldLocationAdapter.setCheck(mCheck);
		        			// If no entry matched, mCurrentGpsLocation keeps the geocoded value
		        			// and the camera recentres on it. clickByUser stops that move from
		        			// being geocoded again. Exceptions are swallowed, which skips the
		        			// selection.
		        			clickByUser();
		        			if (mAMap != null){
		        				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentGpsLocation.getLatitude(), mCurrentGpsLocation.getLongitude())));
		        			}
		        			GpsLocation tGpsLocation = mOldLocationAdapter.getSelectedItem();
		        			if (tGpsLocation != null){
		        				locationtext.setText(tGpsLocation.getAddress().getShowDetailInfo());
		        			}
		        			updateRemarkView();
						} catch (Exception e) {
						}
	    			}
	    			dismissProgressDialog();
				}

				@Override
				public void onFailure(String aResponseCode) {
					BFLOG.e("show", "onFailure:"+aResponseCode);
					dismissProgressDialog();
				}
	    });
		}
	    
		/**
		 * 点击按钮发送数据，更改地址信息
		 * @param storeid
		 * @param cityid
		 * @param city
		 * @param userid
		 * @param address
		 * @param gps
		 * @param location_store_name
		 */
		private void sendData(int storeid, String cityid, String city,String userid,String address, String gps,String location_store_name) {
			// Edit-mode save. On success the new location is written to local storage and to
			// store, and the updated store is returned as the "store" extra with RESULT_OK. On
			// failure an error toast is shown and the screen stays open.
			showLoadingProgressDialog(R.string.now_edit_location);
			mCurrentRequestHandle = ApiStore.getInstance().editStoreLocation(this,storeid,cityid,city,userid,address,gps,location_store_name,new OnEditStoreLocationListener() {

				/**
				 * 修改店铺位置成功
				 */
				@Override
                public void onSuccess(GpsLocation aNewLocation) {
					StoreInfoStorage.getInstance().editStoreLocation(store.getId(), aNewLocation, PublicFunction.getUserId());
                	store.setLocation(aNewLocation);
                	Bundle extras = new Bundle();
        			extras.putSerializable("store", store);
        			setResult(RESULT_OK,
        					new Intent().putExtras(extras));
                	finish();
					dismissProgressDialog();
				}
				/**
				 * 修改店铺位置失败
				 */
				@Override
				public void onFailure(String aResponseCode) {
					dismissProgressDialog();
					T.showShort(EditStoreLocationActivity.this, ErrorCode.getErrorStrResId(EditStoreLocationActivity.this,aResponseCode));
				}
			});
		}
		/**
		 * Handles the delayed message queued by clickByUser, ending the window in which camera
		 * stops are not geocoded.
		 */
		@Override
		protected void onHandleMessage(Message aMsg) {
			if (aMsg.what == HANDLER_CANCEL_ACTION){
				mActionByUser = false;
			}
		}
	}
