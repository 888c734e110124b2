/* Stand-in for the map SDK's position during a navigation; the stand-in AMapNavi doesn't guide along its route, so none is produced. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
