/*
 * Keeps one shared, sectioned index of every stored city for a picker, grouping cities by the
 * first character of their pinyin and relabelling the located city and any hot cities so they form
 * their own leading sections. initAllCity runs setnewdata on a new worker thread and then posts a
 * message to mHandler, which marks the data complete and calls each registered OnDataLoadComplete.
 * Observers read the result through the getters, and the singleton holds every listener in
 * mListeners until it is removed.
 */
package com.vellania.selectcity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.midatra.main.R;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.City;
import com.vellania.util.BFLOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allows the locale-less toUpperCase() that picks section letters without a lint warning.
 */
@SuppressLint("DefaultLocale")
public class CityListManager {

    private static final int CITY_LIST_SCUESS = 0;

    // Pinyin markers for the GPS and hot city sections; they sort ahead of the letters
    public static final String GPSCITY = "!";
    public static final String HOTCITY = "\"";

    /**
     * On a one-character string this accepts exactly an ASCII letter; uppercasing first folds a–z
     * into A–Z.
     */
    private static final String FORMAT = "^[a-zA-Z].*$";

    private static CityListManager mInstance = null;

    private List<City> mCityList;
    /**
     * Section keys, sorted; mPositions holds each section's start row at the same index, and
     * mIndexer holds the same rows by key.
     */
    private List<String> mSections;
    private Map<String, List<City>> mMap;
    private List<Integer> mPositions;
    private Map<String, Integer> mIndexer;

    /**
     * False while a rebuild runs on the worker thread; set on the handler thread just before
     * observers are called.
     */
    private boolean isCityListComplite;

    private ArrayList<OnDataLoadComplete> mListeners = new ArrayList<OnDataLoadComplete>();

    public static CityListManager getInstance() {
        if (mInstance == null) {
            mInstance = new CityListManager();
        }
        return mInstance;
    }

    public void addObserver(OnDataLoadComplete aOnDataLoadComplete) {
        if (!mListeners.contains(aOnDataLoadComplete)) {
            mListeners.add(aOnDataLoadComplete);
        }
    }

    public void removeObserver(OnDataLoadComplete aOnDataLoadComplete) {
        if (mListeners.contains(aOnDataLoadComplete)) {
            mListeners.remove(aOnDataLoadComplete);
        }
    }

    /**
     * Iterates over a copy so a listener may unregister inside its callback; one listener's
     * exception is logged and the rest still run.
     */
    private void onComplete() {
        if (mListeners != null && mListeners.size() > 0) {
            for (OnDataLoadComplete handler : new ArrayList<OnDataLoadComplete>(mListeners)) {
                try {
                    handler.onComplete();
                } catch (Exception e) {
                    BFLOG.e("CityListManager", "listener onComplete failed:" + e.toString());
                }
            }
        }
    }

    public void initAllCity(final City[] aHotCitys, String aNowCity) {
        initNewList(aHotCitys, aNowCity);
    }

    /**
     * The message is sent only after setnewdata has published its results, so observers see a
     * finished set.
     */
    private void initNewList(final City[] aHotCitys, final String aGpsCity) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                isCityListComplite = false;
                setnewdata(aHotCitys, aGpsCity);
                mHandler.sendEmptyMessage(CITY_LIST_SCUESS);
            }
        });
        thread.start();
    }

    /**
     * No Looper is given, so it binds to the thread that constructs the manager; completion
     * callbacks run there, not on the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CITY_LIST_SCUESS:
                isCityListComplite = true;
                onComplete();
                break;
            }
        }
    };

    /**
     * Builds into locals that shadow the fields and assigns them only at the end, so the getters
     * keep returning the previous complete set during a rebuild.
     */
    public synchronized boolean setnewdata(City[] aHotCitys, String aGpsCity) {
        int j, i;
        String zimu;
        boolean result = true;

        List<String> mSections = new ArrayList<String>();
        Map<String, List<City>> mMap = new HashMap<String, List<City>>();
        List<Integer> mPositions = new ArrayList<Integer>();
        Map<String, Integer> mIndexer = new HashMap<String, Integer>();
        List<City> mCityList = new ArrayList<City>();

        City[] citys = CityInfoStorage.getInstance().getCity();
        for (i = 0; i < citys.length; i++) {
            mCityList.add(citys[i]);
        }

        // Strips the city-suffix string resource so the located name can match the bare stored
        // name.
        String tGpsCity = aGpsCity.replace(MyApplication.context
                .getResources().getString(R.string.city), "");

        // A city that matches the located city gets GPSCITY and is not checked against hot cities;
        // with no hot cities the loop stops at that first match.
        for (j = 0; j < mCityList.size(); j++) {
            String tCity = mCityList.get(j).getCity();
            if (tCity.equals(tGpsCity)) {
                mCityList.get(j).setPinyin(GPSCITY);
                if (aHotCitys == null || aHotCitys.length == 0) {
                    break;
                }
            } else if (aHotCitys != null && aHotCitys.length > 0) {
                for (City tHot : aHotCitys) {
                    if (tCity.equals(tHot.getCity())) {
                        mCityList.get(j).setPinyin(HOTCITY);
                        break;
                    }
                }
            }
        }

        // A first character that is neither a letter nor a marker falls into the "#" section.
        for (City city : mCityList) {
            zimu = String.valueOf(city.getPinyin().charAt(0)).toUpperCase();
            if (zimu.matches(FORMAT)) {
                if (!mSections.contains(zimu)) {
                    mSections.add(zimu);
                    List<City> list = new ArrayList<City>();
                    mMap.put(zimu, list);
                }
                mMap.get(zimu).add(city);

            } else {
                if (zimu.equals(HOTCITY)) {
                    if (!mSections.contains(HOTCITY)) {
                        mSections.add(HOTCITY);
                        List<City> list = new ArrayList<City>();
                        mMap.put(HOTCITY, list);
                    }
                    mMap.get(HOTCITY).add(city);
                } else if (zimu.equals(GPSCITY)) {
                    if (!mSections.contains(GPSCITY)) {
                        mSections.add(GPSCITY);
                        List<City> list = new ArrayList<City>();
                        mMap.put(GPSCITY, list);
                    }
                    mMap.get(GPSCITY).add(city);
                } else {
                    if (!mSections.contains("#")) {
                        mSections.add("#");
                        List<City> list = new ArrayList<City>();
                        mMap.put("#", list);
                    }
                    mMap.get("#").add(city);
                }
            }
        }

        // Character-code order puts GPSCITY (33), HOTCITY (34) and "#" (35) before A–Z. Example:
        // GPS, hot, A and B sections with 1, 3, 20 and 15 cities start at rows 0, 1, 4 and 24 of
        // the section-by-section listing, not of mCityList.
        Collections.sort(mSections);
        int position = 0;
        for (i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);
            mPositions.add(position);
            List<City> tt = mMap.get(mSections.get(i));
            position += tt != null ? tt.size() : 0;
        }

        this.mCityList = mCityList;
        this.mSections = mSections;
        this.mMap = mMap;
        this.mPositions = mPositions;
        this.mIndexer = mIndexer;

        return result;
    }

    /**
     * Each getter returns the collection from the latest finished rebuild; the next rebuild
     * replaces it with a new object.
     */
    public List<City> getCityList() {
        return mCityList;
    }

    public List<String> getSections() {
        return mSections;
    }

    public Map<String, List<City>> getMap() {
        return mMap;
    }

    public List<Integer> getPositions() {
        return mPositions;
    }

    public Map<String, Integer> getIndexer() {
        return mIndexer;
    }

    public boolean isCityListComplite() {
        return isCityListComplite;
    }

}
