/*
 * Stand-in for the map SDK's search error. The rCode that search listeners get is 0 on success
 * and ERROR_SEARCH when Android's Geocoder failed or is missing.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	public static final int ERROR_SEARCH = 1;

	public AMapException(String aMessage) {
		super(aMessage);
	}
}
