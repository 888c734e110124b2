/* Stand-in for the map SDK's navigation listener: the events a navigation reports. The stand-in AMapNavi reports only route calculation. */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

public interface AMapNaviListener {
	void onInitNaviFailure();

	void onInitNaviSuccess();

	void onStartNavi(int aType);

	void onTrafficStatusUpdate();

	void onLocationChange(AMapNaviLocation aLocation);

	void onGetNavigationText(int aType, String aText);

	void onEndEmulatorNavi();

	void onArriveDestination();

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int aErrorCode);

	void onReCalculateRouteForYaw();

	void onReCalculateRouteForTrafficJam();

	void onArrivedWayPoint(int aWayId);

	void onGpsOpenStatus(boolean aEnabled);

	void onNaviInfoUpdated(AMapNaviInfo aNaviInfo);
}
