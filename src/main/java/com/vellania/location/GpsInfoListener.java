package com.vellania.location;

import com.amap.api.location.AMapLocation;

/**
 * GPS位置返回监听
 */
public interface GpsInfoListener {
	/**
	 * 第一次获到到位置
	 * @param aLocation
	 */
	public void onNewPosition(AMapLocation aLocation);
	/**
	 * 位置发生变化
	 * @param aLocation
	 * @param aDistance
	 */
	public void onPositionChanged(AMapLocation aLocation, int aDistance);
	/**
	 * 定位失败
	 */
	public void onPositionFail();
}
