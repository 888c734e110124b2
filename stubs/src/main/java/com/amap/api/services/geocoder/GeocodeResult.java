/* Stand-in for the map SDK's asynchronous places-of-a-name result; the app only searches names synchronously, so none is produced. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
