/*
 * Shows a map of the top third of the screen above a list, and searches for stores by typed
 * keyword near the device position. The position is read from GpsManager when the map is set up
 * and kept as a "longitude,latitude,altitude" string. The search button sends keyword and position
 * to ApiStore. On success, each store gets a numbered marker, and the same numbers go to the list
 * adapter. Tapping a row opens that store's detail view. The map view's lifecycle calls are
 * forwarded from the activity's own lifecycle methods.
 */
package com.midatra.store;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midatra.main.R;
import com.vellania.adapter.SearchStoreAdapter;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnSearchStoreListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.location.GpsManager;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreActivity extends BaseActivity implements LocationSource,AMap.OnMarkerClickListener,AMap.InfoWindowAdapter,AMap.OnMapClickListener,View.OnClickListener,AMap.OnCameraChangeListener,GeocodeSearch.OnGeocodeSearchListener,TextWatcher,AdapterView.OnItemClickListener,LocationSource.OnLocationChangedListener{ 
	private MapView mapView;
	private AMap aMap;
	private Button dingwei;
	private String  keyword;
	private EditText key;
	private ImageButton mClearSearchBtn;
	/**
	 * Built in setCurrentPostion as longitude first, then latitude, then altitude, e.g.
	 * "116.4,39.9,0.0", and stays null if no location was available.
	 */
	private String gps ; //经纬度
	private TextView search;
	private ListView searchlistview;
	private SearchStoreAdapter mSearchStoreAdapter;
	/**
	 * The last non-empty search result, indexed in the same order as the adapter rows, so a row
	 * position can be looked up here directly.
	 */
	private StoreBase[] list;
	private RelativeLayout error;

	private MarkerOptions markerOption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchstore);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.four);
		mapView = (MapView) findViewById(R.id.map);
		initview();
		initMonitor();
        // The MapView must receive onCreate before getMap is called below, so this line has to
        // stay ahead of setUpMap.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
	}
	/**
	 * 初始化
	 */
	private void initview() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapView.getLayoutParams();
		// The map takes a third of the screen height, e.g. 640 pixels on a 1920-pixel screen,
		// leaving the rest for the result list.
		params.height = PublicFunction.getScreenHeight()/3;
		mapView.setLayoutParams(params);
		findViewById(R.id.icon).setVisibility(View.GONE);
		dingwei=(Button) findViewById(R.id.dingwei);
		dingwei.setVisibility(View.GONE);
		mClearSearchBtn = (ImageButton) findViewById(R.id.ib_clear_text);
		searchlistview=(ListView) findViewById(R.id.searchlist);
		key=(EditText) findViewById(R.id.message);
		mClearSearchBtn=(ImageButton) findViewById(R.id.ib_clear_text);
		search=(TextView) findViewById(R.id.search);
		mSearchStoreAdapter = new SearchStoreAdapter(this);
		searchlistview.setAdapter(mSearchStoreAdapter);
		error=(RelativeLayout) findViewById(R.id.error);
		error.setVisibility(View.GONE);
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  boolean flag;
      switch (item.getItemId())
      {
      case android.R.id.home:
          finish();
          flag = true;
          break;
      default:
          flag = super.onOptionsItemSelected(item);
          break;
      }
          return flag;
	}
	/**
	 * 添加控件点击事件
	 */
	private void initMonitor() {
		search.setOnClickListener(this);
		key.addTextChangedListener(this);
		mClearSearchBtn.setOnClickListener(this);
		dingwei.setOnClickListener(this);//点击定位
		searchlistview.setOnItemClickListener(this);//点击
	}
    
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
			// 自定义系统定位小蓝点
			setmylocation();
			aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
			aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
			aMap.setOnCameraChangeListener(this);//滚动地图
			aMap.setOnMapClickListener(this);
			// Zoom 14 is the default for the user's own position; search results later zoom out to
			// 12 so several stores fit on screen.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.getUiSettings().setZoomControlsEnabled(false);
			// Runs last so the camera move to the stored position comes after the zoom and the
			// listeners set above.
			setCurrentPostion();
	}
	/**
	 * 设置当前位置
	 */
	private void setCurrentPostion() {
		// The camera only moves and gps is only set when GpsManager already holds a location;
		// otherwise gps stays null and searches send null as the position.
		AMapLocation aLocation = GpsManager.getInstance().getCurrentLocation();
        if (aLocation != null)
        {
        	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aLocation.getLatitude(),aLocation.getLongitude())));// 移动地图
            //获取经纬度
        	gps = aLocation.getLongitude()+","+aLocation.getLatitude() + "," + aLocation.getAltitude();
        	deactivate();
        }
	}
	
	private MyLocationStyle myLocationStyle;
	/**
	 * 修改当前位置样式
	 */
	private void setmylocation() {
		myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.add_cate_shop_select_map_me_location_icon));
        aMap.setMyLocationStyle(myLocationStyle);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Paired with the map view's onPause; the other lifecycle methods forward to the map view
		// the same way.
		deactivate();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}
	//点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on list matching the adapter order set in the search callback; list is
				// only assigned when a search returned stores.
				StoreUtils.showStoreDetailView(this, list[position].getId(),list[position].getBelongUserid());
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Keeps keyword in step with the field and shows the clear button only while there is
		// text; clearing the field sets keyword to an empty string, not null.
		if (s.length() > 0)
        {
            keyword = s.toString();
            mClearSearchBtn.setVisibility(View.VISIBLE);
        }
        else
        {
        	mClearSearchBtn.setVisibility(View.GONE);
        	keyword = "";
        }
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}
	@Override
	public void onCameraChange(CameraPosition position) {
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.search){
			//搜索
			search(keyword, gps);
			closeKeyboard();
		}else if(v.getId()==R.id.dingwei){
			//定位我
			setCurrentPostion();
		}else if(v.getId()==R.id.ib_clear_text){
			key.setText("");
		}
		
	}
	/**
	 * Remembered so a tap on empty map can hide its info window in onMapClick.
	 */
	private Marker marker2;// 当前显示信息窗口的marker

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling of marker taps.
		return false;
	}
	@Override
	public View getInfoContents(Marker marker) {
		// Both info window callbacks fill their layout through render, so title and snippet are
		// set the same way in either layout.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoContent);
		marker2=marker;
		return infoContent;
	}
	
	/**
	 * Copies the marker's title and snippet into the view, using an empty string for either one
	 * when it is null.
	 */
	public void render(Marker marker, View view) {
	    // Set the title text.
	    String title = marker.getTitle();
	    TextView titleUi = ((TextView) view.findViewById(R.id.title));
	    if (title != null) {
	        titleUi.setText(title);
	    } else {
	    	titleUi.setText("");
	    }

	    // Set up the snippet information.
	    String snippet = marker.getSnippet();
	    TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
	    if (snippet != null) {
	    	snippetUi.setText(snippet);
	    } else {
	    	snippetUi.setText("");
	    }
	}
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoWindow);
		marker2=marker;
		return infoWindow;
	}
	@Override
	public void onMapClick(LatLng latLng) {
		 if (marker2 != null) {
			 marker2.hideInfoWindow();
		 }
	}
	@Override
	public void activate(OnLocationChangedListener listener) {
		
	}
	@Override
	public void deactivate() {
		
	}
	@Override
	protected void onKeyBack() {
		finish();
	}
	@Override
	protected void onGestureBack() {
		
	}
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
	
	private void search(String  key,String gps){ 
		// The request handle is kept in a field of the base activity; the listener runs with the
		// result.
		mCurrentRequestHandle = ApiStore.getInstance().search(SearchStoreActivity.this,key , gps, new OnSearchStoreListener() {
			@Override
			public void onSuccess(StoreBase[] aStoreNearList) {
				// Clearing the map removes the previous search's markers, and the my-location
				// style is set again after the clear.
				aMap.clear();
				setmylocation();
				if (aStoreNearList != null && aStoreNearList.length >0) {
					error.setVisibility(View.GONE);
					searchlistview.setVisibility(View.VISIBLE);
					list=aStoreNearList;
					List<String> count=new ArrayList<String>();
					for (int i = 0; i < aStoreNearList.length; i++) {
						 // A store's gps is split as longitude then latitude, e.g. "116.4,39.9"
						 // gives LatLng(39.9, 116.4).
						 String[] gps1 =aStoreNearList[i].getLocation().getGps().split(",");
						 LatLng latLng = new LatLng(Float.parseFloat(gps1[1]),Float.parseFloat(gps1[0]));
						 markerOption = new MarkerOptions();
						 markerOption.position(latLng);
						 markerOption.title(aStoreNearList[i].getName()).snippet(aStoreNearList[i].getLocation().getAddress().getShowInfo());
						 markerOption.draggable(true);
						 TextView tv=new TextView(SearchStoreActivity.this);
						 tv.setBackgroundResource(R.drawable.add_cate_shop_select_map_search_location);
						 tv.setTextColor(getResources().getColor(R.color.white));
						 // Each marker shows its 1-based rank, e.g. three stores give "1", "2",
						 // "3". The same labels go into count so the list rows match the markers.
						 tv.setText(i + 1 +"");
						 count.add(i + 1 +"");
						 markerOption.icon(BitmapDescriptorFactory.fromView(tv));
						 aMap.addMarker(markerOption);
					}
					aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
					// 定位到第一个定位点
			        String[] gps1 =aStoreNearList[0].getLocation().getGps().split(",");
					LatLng latLng = new LatLng(Float.parseFloat(gps1[1]),Float.parseFloat(gps1[0]));
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));// 移动地图
					//设置数据
					mSearchStoreAdapter.setData(aStoreNearList, count);
				}else{
					T.showLong(R.string.search_store_null);
					// A null or empty result still reaches the adapter, with a null label list, so
					// rows from an earlier search are replaced.
					mSearchStoreAdapter.setData(aStoreNearList, null);
				} 
			}
			@Override
			public void onFailure(String aResponseCode) {
				// On failure the list is hidden behind the error layout; a later successful search
				// shows the list again.
				searchlistview.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		});
	} 
}
