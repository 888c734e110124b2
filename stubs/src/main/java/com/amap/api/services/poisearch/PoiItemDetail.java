/* Stand-in for the map SDK's place details; the stand-in search makes no detail look-ups, so none is produced. */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
