/*
 * Stand-in for the map SDK's map controller, made by MapView. It keeps the camera (centre and
 * zoom), the markers, the my-location source and style, and the app's listeners; camera moves
 * call OnCameraChangeListener.onCameraChange at once and onCameraChangeFinish from the main loop,
 * and MapView calls the click listeners and the InfoWindowAdapter.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Host {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker aMarker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng aLatLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng aLatLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition aPosition);

		void onCameraChangeFinish(CameraPosition aPosition);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker aMarker);

		View getInfoContents(Marker aMarker);
	}

	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	LatLng mTarget = new LatLng(0, 0);
	float mZoom = 10;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	Marker mInfoMarker = null;
	OnMarkerClickListener mOnMarkerClickListener = null;
	OnMapClickListener mOnMapClickListener = null;
	private OnCameraChangeListener mOnCameraChangeListener = null;
	InfoWindowAdapter mInfoWindowAdapter = null;
	private LocationSource mLocationSource = null;
	private boolean mMyLocationEnabled = false;
	MyLocationStyle mMyLocationStyle = null;
	Location mMyLocation = null;
	private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location aLocation) {
			mMyLocation = aLocation;
			mMapView.invalidate();
		}
	};

	AMap(MapView aMapView) {
		mMapView = aMapView;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(mTarget);
	}

	public void moveCamera(CameraUpdate aUpdate) {
		if (aUpdate.mTarget != null) {
			mTarget = aUpdate.mTarget;
		}
		if (!Float.isNaN(aUpdate.mZoom)) {
			mZoom = aUpdate.mZoom;
		}
		cameraChanged();
		cameraFinished();
	}

	void cameraChanged() {
		mZoom = Math.max(3, Math.min(20, mZoom));
		invalidateMap();
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(getCameraPosition());
		}
	}

	void cameraFinished() {
		final CameraPosition tPosition = getCameraPosition();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChangeFinish(tPosition);
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions aOptions) {
		Marker t = new Marker(this, aOptions);
		mMarkers.add(t);
		mMapView.invalidate();
		return t;
	}

	/** Removes the markers and the info window; the my-location dot stays. */
	public void clear() {
		mMarkers.clear();
		showInfoWindow(null);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener aListener) {
		mOnMarkerClickListener = aListener;
	}

	public void setOnMapClickListener(OnMapClickListener aListener) {
		mOnMapClickListener = aListener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener aListener) {
		mOnCameraChangeListener = aListener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter aAdapter) {
		mInfoWindowAdapter = aAdapter;
	}

	public void setLocationSource(LocationSource aSource) {
		mLocationSource = aSource;
	}

	public void setMyLocationStyle(MyLocationStyle aStyle) {
		mMyLocationStyle = aStyle;
		mMapView.invalidate();
	}

	/** Turning it on activates the location source, whose fixes place the my-location dot; off deactivates it. */
	public void setMyLocationEnabled(boolean aEnabled) {
		if (aEnabled != mMyLocationEnabled && mLocationSource != null) {
			if (aEnabled) {
				mLocationSource.activate(mMyLocationListener);
			} else {
				mLocationSource.deactivate();
			}
		}
		mMyLocationEnabled = aEnabled;
		mMapView.invalidate();
	}

	boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	@Override
	public void invalidateMap() {
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	/** Shows aMarker's info window (null hides it). */
	@Override
	public void showInfoWindow(Marker aMarker) {
		mInfoMarker = aMarker;
		mMapView.updateInfoWindow();
	}

	@Override
	public void hideInfoWindow(Marker aMarker) {
		if (mInfoMarker == aMarker) {
			showInfoWindow(null);
		}
	}

	@Override
	public void removeMarker(Marker aMarker) {
		mMarkers.remove(aMarker);
		hideInfoWindow(aMarker);
		invalidateMap();
	}
}
