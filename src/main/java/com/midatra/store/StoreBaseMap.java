/*
 * Shows a store's position on an AMap map from the "location" and "name" intent extras, and closes
 * at once if the location is missing or its gps string does not split into three parts. onCreate
 * sets the zoom from the distance to the device, registers navi listeners, then calls setLocation,
 * which places the store marker, sets up the orientation sensor and adds a device marker.
 * Orientation events then rotate that device marker. Tapping the store's info window offers to
 * open the coordinates in another map app. A successful route calculation opens
 * SimpleNaviActivity. MapView lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.midatra.store;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.midatra.main.R;
import com.midatra.navi.SimpleNaviActivity;
import com.midatra.navi.TTSController;
import com.midatra.ui.menudialog.MenuDialog;
import com.midatra.ui.menudialog.MenuDialogItem;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.location.GpsManager;
import com.vellania.model.GpsLocation;
import com.vellania.util.BFLOG;
import com.vellania.util.T;

public class StoreBaseMap extends BaseActivity implements
		AMap.OnMarkerClickListener, View.OnClickListener, AMap.InfoWindowAdapter,
		SensorEventListener, AMapNaviListener {

	private AMap aMap;
	private MapView mapView;
	private MarkerOptions markerOption;
	private String mPositionName = null;
	private ImageView dingwei;
	private GpsLocation mLocation;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Marker mGPSMarker;
	/**
	 * Last accepted heading in degrees, kept in the range -180 to 180 by onSensorChanged.
	 */
	private float mAngle;
	/**
	 * Time in milliseconds of the last accepted heading change; onSensorChanged drops events that
	 * arrive less than TIME_SENSOR (100 ms) after it.
	 */
	private long lastTime = 0;
	private final int TIME_SENSOR = 100;

	private TTSController ttsManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicmap_activity);
		getSupportActionBar().setTitle(R.string.maplocation);
		mapView = (MapView) findViewById(R.id.map);
		dingwei = (ImageView) findViewById(R.id.dingwei);
		// The MapView must receive onCreate before getMap is used and before the later lifecycle
		// calls are forwarded to it.
		mapView.onCreate(savedInstanceState);
		
		Intent it = getIntent();
		dingwei.setOnClickListener(this);
		aMap = mapView.getMap();
		mLocation = (GpsLocation) it.getSerializableExtra("location");
		mPositionName = it.getStringExtra("name");
		if (mLocation != null) {
			setUpMap();
			
			ttsManager = TTSController.getInstance(this);
			ttsManager.init();
			// The TTS controller is set as a navi listener first and this activity right after;
			// onDestroy removes both.
			AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
            TTSController.getInstance(this).startSpeaking();
			
            AMapNavi.getInstance(this).setAMapNaviListener(this);
			
			setLocation(mPositionName, mLocation);
			registerSensorListener();
		} else {
			// Without a store location there is nothing to show, so the user is told and the
			// activity closes.
			T.showLong(R.string.store_no_gps);
			finish();
		}
	}

	private void registerSensorListener() {
		// The sensor manager is only set up once a valid store position was shown
		if (mSensorManager == null) {
			return;
		}
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void unRegisterSensorListener() {
		if (mSensorManager == null) {
			return;
		}
		mSensorManager.unregisterListener(this, mSensor);
	}

	private void setUpMap() {
		AMapLocation location = GpsManager.getInstance().getCurrentLocation();
		float distancefloat = 0.0f;
		// A distance is measured only when both the device fix and the store position have
		// non-zero coordinates; otherwise it stays 0 and the closest zoom is used.
		if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0 && mLocation != null && mLocation.getLatitude() != 0.0 && mLocation.getLongitude() != 0.0) {
			float[] resultfloat = new float[3];
			AMapLocation.distanceBetween(location.getLatitude(), location.getLongitude(), mLocation.getLatitude(), mLocation.getLongitude(), resultfloat);
			distancefloat = resultfloat[0];
		}
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		BFLOG.e("distancefloat", String.valueOf(distancefloat));
		// Zoom steps by distance in metres: 0 gives 18, 3,500 m gives 14, 250 km gives 10, and
		// 6,000 km gives 4.
		if (distancefloat == 0) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
		} else if (distancefloat < 1000) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
		} else if (distancefloat < 10000) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
		} else if (distancefloat < 100000) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(12.0f));
		} else if (distancefloat < 500000) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(10.0f));
		} else if (distancefloat < 1000000) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(8.0f));
		} else if (distancefloat < 5000000) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(6.0f));
		} else {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(4.0f));
		}
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// The map's own location layer is shown but its button is hidden; the dingwei view
		// recentres on the device instead.
		aMap.setMyLocationEnabled(true);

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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sensor listener and both navi listeners are released here so nothing calls back into
		// the finished activity.
		mapView.onDestroy();
		unRegisterSensorListener();
		
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		if(ttsManager != null){
			AMapNavi.getInstance(this).removeAMapNaviListener(ttsManager);
		}
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns false, so the marker click is not consumed here and the map does its default
		// handling.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onKeyBack();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View info = View.inflate(this, R.layout.friend_radar_marker_contents,null);
		render(marker, info);
		return info;
	}

	private void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.radar_title));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}

		TextView snippetUi = ((TextView) view.findViewById(R.id.radar_snippet));
		// The snippet always shows this fixed prompt; the address snippet set on the store marker
		// is not displayed.
		snippetUi.setText(R.string.store_goto_by_gps);
		view.setOnClickListener(mMarkerOnClickListener);
	}

	/**
	 * A tap on the info window opens the dialog only when a device marker exists, meaning a
	 * current fix was available when setLocation ran.
	 */
	View.OnClickListener mMarkerOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mGPSMarker != null) {
				showGpsDialog();
			} else {
				T.showLong(R.string.cannotfindmylocation);
			}
		}
	};

	private void showGpsDialog() {
		MenuDialogItem[] items = new MenuDialogItem[1];
		items[0] = new MenuDialogItem();
		items[0].setContent(getString(R.string.navi_menu_open_other));
		items[0].setColorResid(R.color.black);
		MenuDialog tVellaniaMenuDialog = new MenuDialog(this);
		tVellaniaMenuDialog.setItems(items, true);
		tVellaniaMenuDialog
				.setOnVellaniaMenuDialogClick(new MenuDialog.OnVellaniaMenuDialogClick() {
					@Override
					public void OnClick(Dialog aDialog, int aPosition) {
						gotoOtherGps(mLocation.getLatitude(),
								mLocation.getLongitude(),
								mLocation.getLocation_store_name());
						aDialog.cancel();
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						aDialog.cancel();
					}
				});
		tVellaniaMenuDialog.show();
	}

	private void gotoOtherGps(double aLatitude, double aLongitude,
			String aStoreName) {
		try {
			// Builds a geo URI, e.g. latitude 31.2, longitude 121.5 and name "A&B Shop" give
			// "geo:31.2,121.5?q=A%26B%20Shop".
			String uriString = "geo:" + aLatitude + "," + aLongitude;

			if (aStoreName != null && aStoreName.length() > 0) {
				// "%" is escaped first so the percent signs added by the later replacements are
				// not escaped again.
				uriString += "?q=" + aStoreName.replace("%", "%25").replace(" ", "%20")
						.replace("&", "%26").replace("#", "%23").replace("+", "%2B");
			}
			Uri mUri = Uri.parse(uriString);
			Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
			startActivity(mIntent);
		} catch (Exception e) {
			if (e instanceof ActivityNotFoundException) {
				T.showLong(R.string.navi_open_other_not_exsit);
			}
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View info = View.inflate(this, R.layout.friend_radar_marker_contents,
				null);
		render(marker, info);
		return info;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dingwei) {
			setCurrentPosition();
		}
	}

	private void setCurrentPosition() {
		AMapLocation location = GpsManager.getInstance().getCurrentLocation();
		if (location != null && aMap != null) {
			// changeLatLng recentres the map without changing its zoom.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		}
	}
	
	private void setLocation(String name, GpsLocation aLocation) {
		// The gps string is read as longitude, latitude and a third field, e.g. "121.47,31.23,0"
		// becomes LatLng(31.23, 121.47); the third field is not used.
		String[] gps = aLocation.getGps().split(",");
		if (gps != null && gps.length == 3) {
			LatLng latLng = new LatLng(Float.parseFloat(gps[1]),
					Float.parseFloat(gps[0]));
			markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.snippet(aLocation.getAddress().getShowInfo());
			markerOption.title(name);
			markerOption.draggable(true);
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource(R.drawable.add_cate_shop_select_map_search_location);
			markerOption.icon(icon);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			Marker tMarker = aMap.addMarker(markerOption);
			// The sensor manager is created here, after the store marker exists, so
			// registerSensorListener does nothing before this point.
			mSensorManager = (SensorManager) MyApplication.context
					.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			tMarker.showInfoWindow();

			registerSensorListener();
			// Adds the device marker only if a current fix is available; otherwise mGPSMarker
			// stays null.
			initCurrentPosition();
		} else {
			T.showLong(R.string.store_no_gps);
			finish();
		}
	}

	/**
	 * Returns true only when a device marker was added at the current fix.
	 */
	private boolean initCurrentPosition() {
		boolean ret = false;
		AMapLocation location = GpsManager.getInstance().getCurrentLocation();
		if (location != null) {
			LatLng mCurrentSelectedPosition = new LatLng(location.getLatitude(), location.getLongitude());
			MarkerOptions mGPSMarkerOptions = new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.add_cate_shop_select_map_now_location_icon1)))
					.anchor(0.5f, 0.5f);
			mGPSMarker = aMap.addMarker(mGPSMarkerOptions);
			mGPSMarker.setPosition(mCurrentSelectedPosition);
			ret = true;
		}
		return ret;

	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Rate limit: lastTime is updated only when a change is accepted, so events are dropped
		// for 100 ms after each accepted change.
		if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
			return;
		}
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION: {
			float x = event.values[SensorManager.DATA_X];
			// Adds the screen rotation to the azimuth and wraps the sum into -180..180, e.g. 300 +
			// 90 = 390 % 360 = 30, and 350 + 0 = 350 becomes -10.
			x = (x + getScreenRotationOnPhone(this)) % 360;
			if (x > 180.0f) {
				x -= 360.0f;
			} else if (x < -180.0f) {
				x += 360.0f;
			}
			// Changes smaller than 3 degrees are ignored to avoid jitter and do not reset the rate
			// limit.
			if (Math.abs(mAngle - x) < 3f) {
				return;
			}
			mAngle = x;
			if (mGPSMarker != null) {
				// The marker is rotated by the negated heading.
				mGPSMarker.setRotateAngle(-mAngle);
			}
			lastTime = System.currentTimeMillis();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private int getScreenRotationOnPhone(Context context) {
		final Display display = ((WindowManager) MyApplication.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;

		case Surface.ROTATION_90:
			return 90;

		case Surface.ROTATION_180:
			return 180;

		case Surface.ROTATION_270:
			// Returns -90 rather than 270; the modulo and wrapping in onSensorChanged give the
			// same heading either way.
			return -90;
		}
		return 0;
	}


	/**
	 * Apart from the two route-calculation callbacks, the navi callbacks here only log their name.
	 */
	@Override
	public void onArriveDestination() {
		BFLOG.e("StoreBaseMap", "onArriveDestination");
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
		BFLOG.e("StoreBaseMap", "onArrivedWayPoint");
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		// Closes the progress dialog that the base activity shows while a route is being
		// calculated.
		dismissProgressDialog();
		BFLOG.e("StoreBaseMap", "onCalculateRouteFailure");
	}

	@Override
	public void onCalculateRouteSuccess() {
		dismissProgressDialog();
		Intent intent = new Intent(this,SimpleNaviActivity.class);
        // REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead of starting a
        // second one; the extras ask for real navigation rather than the emulator.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        bundle.putInt("activityindex", 2);
        bundle.putBoolean("isemulator", false);
        intent.putExtras(bundle);
        startActivity(intent);
		BFLOG.e("StoreBaseMap", "onCalculateRouteSuccess");
	}

	@Override
	public void onEndEmulatorNavi() {
		BFLOG.e("StoreBaseMap", "onEndEmulatorNavi");
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		BFLOG.e("StoreBaseMap", "onGetNavigationText");
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
		BFLOG.e("StoreBaseMap", "onGpsOpenStatus");
	}

	@Override
	public void onInitNaviFailure() {
		BFLOG.e("StoreBaseMap", "onInitNaviFailure");
	}

	@Override
	public void onInitNaviSuccess() {
		BFLOG.e("StoreBaseMap", "onInitNaviSuccess");
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		BFLOG.e("StoreBaseMap", "onLocationChange");
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
		BFLOG.e("StoreBaseMap", "onNaviInfoUpdated");
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		BFLOG.e("StoreBaseMap", "onReCalculateRouteForTrafficJam");
	}

	@Override
	public void onReCalculateRouteForYaw() {
		BFLOG.e("StoreBaseMap", "onReCalculateRouteForYaw");
	}

	@Override
	public void onStartNavi(int arg0) {
		BFLOG.e("StoreBaseMap", "onStartNavi");
	}

	@Override
	public void onTrafficStatusUpdate() {
		BFLOG.e("StoreBaseMap", "onTrafficStatusUpdate");
	}

}
