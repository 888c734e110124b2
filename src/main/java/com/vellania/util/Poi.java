package com.vellania.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一组 POI: 创建时在地图上标出, 可以移除标记, 也可以把地图移到能看到全部 POI 的位置
 */
public class Poi {

	private AMap mAMap = null;
	private List<PoiItem> mPoiItems = null;
	private ArrayList<Marker> mMarkers = new ArrayList<Marker>();

	public Poi(AMap aAMap, List<PoiItem> aPoiItems) {
		mAMap = aAMap;
		mPoiItems = aPoiItems;
		for (PoiItem t : aPoiItems) {
			LatLonPoint tPoint = t.getLatLonPoint();
			mMarkers.add(aAMap.addMarker(new MarkerOptions().position(new LatLng(tPoint.getLatitude(), tPoint.getLongitude()))
					.title(t.getTitle()).snippet(t.getSnippet())));
		}
	}

	public void removeFromMap() {
		for (Marker t : mMarkers) {
			t.remove();
		}
		mMarkers.clear();
	}

	public void zoomToSpan() {
		if (mPoiItems.isEmpty()) {
			return;
		}
		double tMinLat = 90, tMaxLat = -90, tMinLng = 180, tMaxLng = -180;
		for (PoiItem t : mPoiItems) {
			LatLonPoint tPoint = t.getLatLonPoint();
			tMinLat = Math.min(tMinLat, tPoint.getLatitude());
			tMaxLat = Math.max(tMaxLat, tPoint.getLatitude());
			tMinLng = Math.min(tMinLng, tPoint.getLongitude());
			tMaxLng = Math.max(tMaxLng, tPoint.getLongitude());
		}
		mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((tMinLat + tMaxLat) / 2, (tMinLng + tMaxLng) / 2)));
		// 每放大一级比例尺翻倍(256 像素一块瓦片): 让跨度占屏幕宽度的 3/4; 只有一个点时用街道级别
		double tSpan = Math.max(tMaxLat - tMinLat, tMaxLng - tMinLng);
		float tZoom = tSpan > 0 ? (float) (Math.log(360.0 * PublicFunction.getScreenWidth() * 3 / 4 / 256 / tSpan) / Math.log(2)) : 17;
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(tZoom));
	}
}
