package com.midatra.navi;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.util.PublicFunction;

/**
 * 到店导航：显示 AMapNavi 算好的路线（起点、终点、距离）和导航提示文字，语音由 StoreBaseMap 注册的 TTSController 播报；
 * 由 StoreBaseMap 在算路成功后打开，到达终点或返回时关闭，回到地图页。
 */
public class SimpleNaviActivity extends BaseActivity implements AMapNaviListener {
	private MapView mMapView = null;
	private TextView mNaviInfoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_navi_layout);
		getSupportActionBar().setTitle(R.string.maplocation);
		mMapView = (MapView) findViewById(R.id.simple_navi_map);
		mNaviInfoView = (TextView) findViewById(R.id.simple_navi_info);
		mMapView.onCreate(savedInstanceState);
		AMapNavi tAMapNavi = AMapNavi.getInstance(this);
		tAMapNavi.setAMapNaviListener(this);
		LatLng tStart = tAMapNavi.getRouteStart();
		LatLng tEnd = tAMapNavi.getRouteEnd();
		if (tStart == null || tEnd == null) {
			finish();
			return;
		}
		AMap tAMap = mMapView.getMap();
		tAMap.addMarker(new MarkerOptions().position(tStart).anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_cate_shop_select_map_now_location_icon1)));
		tAMap.addMarker(new MarkerOptions().position(tEnd)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_cate_shop_select_map_search_location)));
		tAMap.moveCamera(CameraUpdateFactory.changeLatLng(tEnd));
		tAMap.moveCamera(CameraUpdateFactory.zoomTo(tAMapNavi.getRouteLength() < 1000 ? 16.0f : 13.0f));
		mNaviInfoView.setText(getString(R.string.store_friend_position_distance)
				+ PublicFunction.formatDistance((int) tAMapNavi.getRouteLength()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onGetNavigationText(int aType, String aText) {
		mNaviInfoView.setText(aText);
	}

	@Override
	public void onArriveDestination() {
		finish();
	}

	@Override
	public void onEndEmulatorNavi() {
		finish();
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int aType) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation aLocation) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int aErrorCode) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int aWayId) {
	}

	@Override
	public void onGpsOpenStatus(boolean aEnabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo aNaviInfo) {
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
}
