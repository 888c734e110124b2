/* Stand-in for the map SDK's address-of-a-position result: the address found (null if none). */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeAddress aAddress) {
		mAddress = aAddress;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
