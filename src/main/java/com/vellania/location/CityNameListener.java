/*
 * Receives the city name found by GpsManager.getCityName, or a failure notice.
 */
package com.vellania.location;

/**
 * 城市名称获取返回监听接口
 */
public interface CityNameListener {
	public void onCityName(String aCityName);
	public void onFail();
	
}
