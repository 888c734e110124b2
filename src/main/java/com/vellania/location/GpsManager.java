/*
 * Wraps the AMap location proxy as a shared instance that registers itself for fixes and fans each
 * result out to the registered GpsInfoListener observers. start() requests a fix with -1 as the
 * time argument and arms a 30-second timer; if no fix arrives in time, tHandler reports the last
 * known location instead. startMonitor() requests repeated fixes with 20000 as the time argument
 * and no timer. mCurrentLocation and timer are shared by the fix callback and the fallback, and a
 * null mCurrentLocation decides whether the next fix goes to onNewPosition or onPositionChanged.
 * getCityName runs on its own thread, resolving a city name through reverse and then forward
 * geocoding and posting the answer back through a Handler.
 */
package com.vellania.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.BFLOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GpsManager implements AMapLocationListener {
	/**
	 * Created lazily by getInstance() with the application context.
	 */
	private static GpsManager mInstance = null;
	/**
	 * Minimum distance passed to both location requests; a change only applies to the next start()
	 * or startMonitor() call.
	 */
	public static int LOCATION_CHANGED_DISTANCE = 200;
	private Context mContext = null;
	/**
	 * Last accepted fix; null after start() or startMonitor(), so the next real fix goes to
	 * onNewPosition.
	 */
	private AMapLocation mCurrentLocation = null;
    private LocationManagerProxy mLocationManagerProxy = null;
    /**
     * Observers in the order they were added, without duplicates.
     */
    private ArrayList<GpsInfoListener> mListener = new ArrayList<GpsInfoListener>();

	public GpsManager(Context aContext) {
		mContext = aContext;
	}
	
	/**
	 * The passed context is ignored; the shared instance always uses MyApplication.context.
	 */
	@Deprecated
	public static GpsManager getInstance(Context aContext) {
		return getInstance();
	}
	
	public static GpsManager getInstance() {
		if (mInstance == null) {
			mInstance = new GpsManager(MyApplication.context);
		}
		return mInstance;
	}
	   /**
     * 增加一个观察者
     * @param aGpsInfoListener
     */
    public void addObserver(GpsInfoListener aGpsInfoListener) {
        // Null and already registered observers are ignored.
        if (aGpsInfoListener != null 
        		&& !mListener.contains(aGpsInfoListener)) {
            mListener.add(aGpsInfoListener);
        }
    }

    /**
     * 根据位置获取城市名称
     * @param aAMapLocation
     * @param aCityNameListener
     */
    public void getCityName(final AMapLocation aAMapLocation, final CityNameListener aCityNameListener) {
    	  GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
          // Results come back here: what 1 carries the city name in obj, what 0 means failure;
          // with a null listener both are dropped.
          Handler tHandler = new Handler() {
          	public void handleMessage(android.os.Message msg) {
          		if (msg.what == 1) {
          			if (aCityNameListener != null) {
          				aCityNameListener.onCityName((String)msg.obj);
          			}
          		} else if (msg.what == 0) {
          			if (aCityNameListener != null) {
          				aCityNameListener.onFail();
          			}
          		}
          	};
          };
        Thread thread = new Thread() {
        	 public void run() {
                 super.run();
                 try {
                 	// A null location or null geocode result throws here and ends in the catch
                 	// below as a failure message.
                 	LatLonPoint latLonPoint = new LatLonPoint(aAMapLocation.getLatitude(), aAMapLocation.getLongitude());
                 	// Reverse geocode with 200 as the search radius; the call blocks, which is why
                 	// it runs on this worker thread.
                 	RegeocodeQuery queryRegeocodeQuery = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                 	RegeocodeAddress tt = geocoderSearch.getFromLocation(queryRegeocodeQuery);
                 	String cityname = tt.getCity();
                 	// If no city came back, geocode the fix's address filtered by its adcode and
                 	// take the first result with a non-empty city.
                 	if (cityname == null  ||  cityname.length() == 0) {
                 		GeocodeQuery queryGeocodeQuery = new GeocodeQuery(aAMapLocation.getAddress(), aAMapLocation.getAdCode());
                 		List<GeocodeAddress> poiItems = geocoderSearch.getFromLocationName(queryGeocodeQuery);
                 		for (GeocodeAddress poiItem : poiItems) {
                              Log.v("onGeocodeSearched", "city:" + poiItem.getCity());
                              if (poiItem.getCity() != null && poiItem.getCity().length() > 0) {
                                  cityname = poiItem.getCity();
                                  break;
                              }
                         }
                 	}
                 	
             		if (cityname != null  &&  cityname.length() > 0) {
                 		Message msg = tHandler.obtainMessage();
                         msg.what = 1;
                         msg.obj = cityname;
                         tHandler.sendMessage(msg);
                 	} else {
                 		tHandler.sendEmptyMessage(0);
                 	}
                 } catch (Exception e) {
                 	tHandler.sendEmptyMessage(0);
                 }
        	}
        };
        thread.start();
    }
	
	/**
     * 取消一个观察者
     * @param aGpsInfoListener
     */
    public void removeObserver(GpsInfoListener aGpsInfoListener) {
        // Removing an unregistered or null observer does nothing.
        if (aGpsInfoListener != null 
        		&& mListener.contains(aGpsInfoListener)) {
            mListener.remove(aGpsInfoListener);
        }
    }
    
    /**
     * 位置改变返回
     * @param aAMapLocation
     * @param aChangeDistance
     */
    private void onPositionChanged(AMapLocation aAMapLocation,int aChangeDistance) {
        // The list is iterated directly, so observers should not add or remove observers from
        // inside these callbacks.
        for (GpsInfoListener t : mListener) {
            t.onPositionChanged(aAMapLocation, aChangeDistance);
        }
    }
    
    /**
     * 首次获取位置返回
     * @param aAMapLocation
     */
    private void onNewPosition(AMapLocation aAMapLocation) {
        for (GpsInfoListener t : mListener) {
            t.onNewPosition(aAMapLocation);
        }
    }
    
    /**
     * 位置返回失败
     */
    private void onPositionFail() {
        for (GpsInfoListener t : mListener) {
            t.onPositionFail();
        }
    }

    /**
     * 初始化定位代理
     */
    public void init() {
    	// Reuses the proxy until stop() clears it, after which the next start() fetches it again.
    	if (mLocationManagerProxy == null) {
    		mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
    	}
    }
    
	public void start() {
		init();
		// A timer is only created when none is pending, so repeated start() calls keep the first
		// 30-second deadline.
		if (timer == null) {
			timer = new Timer();
			// 30秒内没有定位结果时改用最后已知位置
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer thread, so it only posts to tHandler, which touches the
					// shared state on the handler's thread.
					tHandler.sendEmptyMessage(0);
				}
			};
			timer.schedule(task, 30 * 1000);
		}
		// Clearing the fix makes the next result count as a first fix.
		if (mCurrentLocation != null) {
			mCurrentLocation = null;
		}
        mLocationManagerProxy.requestLocationData("lbs", -1, LOCATION_CHANGED_DISTANCE, this);
        BFLOG.e("GpsManager", "start");
	}
	
	public void startMonitor() {
		if (mCurrentLocation != null) {
			mCurrentLocation = null;
		}
		init();
        mLocationManagerProxy.requestLocationData("lbs", 20000, LOCATION_CHANGED_DISTANCE, this);
        BFLOG.e("GpsManager", "startMonitor");
	}
	
	public void stop() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy = null;
		}
		BFLOG.e("GpsManager", "stop");
	}

	/**
	 * Plain Location callbacks are ignored; fixes are handled by the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location aLocation) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
    /**
     * Fallback for the timeout: cancels the timer and reports the last known location as a change.
     * With no prior fix the distance stays 0, so a first fallback fix arrives as
     * onPositionChanged(loc, 0), not onNewPosition; no last known location means onPositionFail.
     */
    Handler tHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		if (msg.what == 0) {
    			if (timer != null) {
    				timer.cancel();
    				timer = null;
    			}
    			AMapLocation tLocation = getLastLocation();
            	if (tLocation != null) {
            		float tDistance = 0;
            		if (mCurrentLocation != null) {
            			tDistance = tLocation.distanceTo(mCurrentLocation);
            		}
            		mCurrentLocation = tLocation;
            		onPositionChanged(mCurrentLocation, (int)tDistance);
            		BFLOG.e("onPositionChanged", mCurrentLocation.getAddress());
            	} else{
            	    BFLOG.e("onPositionFail", "fail");
            	    onPositionFail();
            	}
    		}
    	};
    };
    /**
     * Non-null only while a 30-second fallback is pending; a real fix or the fallback itself
     * clears it.
     */
    Timer timer = null;
	@Override
	public void onLocationChanged(AMapLocation aAMapLocation) {
		// A real fix arrived, so the pending fallback must not fire as well.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        // A fix at exactly 0,0 is treated as a failure and leaves mCurrentLocation unchanged.
        if (aAMapLocation.getLongitude() == 0 && aAMapLocation.getLatitude() == 0) {
            onPositionFail();
        } else if (mCurrentLocation == null) {
			mCurrentLocation = aAMapLocation;
			onNewPosition(mCurrentLocation);
		} else {
			// Distance from the previous fix, truncated to int: 250.7 becomes 250.
			float tDistance = aAMapLocation.distanceTo(mCurrentLocation);
			mCurrentLocation = aAMapLocation;
			onPositionChanged(mCurrentLocation, (int)tDistance);
		}
        BFLOG.e("onLocationChanged", aAMapLocation.getAddress());
	}

	public AMapLocation getCurrentLocation() {
		// Caching the last known location here means the next real fix is reported as a change
		// rather than a new position.
		if (mCurrentLocation == null) {
			mCurrentLocation = getLastLocation();
		}
		return mCurrentLocation;
	}
	/**
	 * 根据位置信息生成标准字符串
	 * @param aAMapLocation
	 * @return
	 */
	public static String formatGps(AMapLocation aAMapLocation) {
		// A null location gives "0,0,0"; otherwise longitude comes first, then latitude, then a
		// literal 0, e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9,0".
		String ret = "0,0,0";
        if (aAMapLocation != null) {
        	ret = new StringBuilder()
        		.append(aAMapLocation.getLongitude()).append(",")
        		.append(aAMapLocation.getLatitude()).append(",")
        		.append("0").toString();
        }
        return ret;
	}
	public AMapLocation getLastLocation() {
		// Fetches the proxy anew instead of using the field, so this also works after stop(); the
		// result may be null.
		LocationManagerProxy mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
		return mLocationManagerProxy.getLastKnownLocation("lbs");
	}
}
