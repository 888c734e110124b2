/*
 * Keeps an in-memory list of stores for a letter-indexed list view, split into a nearby group and
 * first-letter groups. initStoreList clears every cache and loads stores on a worker thread,
 * either from local storage or, while the config flag is not "1", from ApiStore.listAll.
 * refeshNearby then picks the stores within GpsManager.LOCATION_CHANGED_DISTANCE of the current
 * location, and refreshData rebuilds the section list, the section-to-stores map and the start
 * positions. Completion is posted through mHandler, which marks the load complete and calls each
 * registered OnDataLoadComplete. The add, remove and update methods edit the lists in place and
 * some of them rebuild the indexes afterwards; clearCache must have run before refreshData can
 * build anything.
 */
package com.vellania.bussiness;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnListAllListener;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.location.GpsManager;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StorePhones;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.BFLOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsUtil{
	/**
	 * Matches text whose first character is an ASCII letter; refreshData applies it to the
	 * upper-cased first pinyin character, so "z" becomes "Z" and matches, while "#" or a digit
	 * goes to the "#" section.
	 */
	private static final String FORMAT = "^[a-zA-Z].*$";

	private List<StoreBase> mShopList = new ArrayList<StoreBase>(); // 存储联系人数据源
	/**
	 * Stores within range of mCurrentLocation. When added by refeshNearby or addNewStore they are
	 * the same objects held in mShopList, and each appears in the list view twice: once under the
	 * nearby section and once under its letter section.
	 */
	private List<StoreBase> mNearyStore = new ArrayList<StoreBase>();
	/**
	 * When false, refeshNearby does nothing, so mCurrentLocation is never set and the add and
	 * update methods also skip every nearby check.
	 */
	private boolean mIsShowNearyBy = true;

	private Context mContext = null;

	/**
	 * Last fix read by refeshNearby; the add and update methods reuse it without reading a new
	 * one, and skip the distance check while it is null.
	 */
	private AMapLocation mCurrentLocation = null;

	/**
	 * Observers notified by onComplete; addObserver keeps this list free of duplicates.
	 */
	private ArrayList<OnDataLoadComplete> mListeners = new ArrayList<OnDataLoadComplete>();

	// 存储存在标题字母和相应的联系人的Map
	private Map<String, List<StoreBase>> mMap;

	// 存储存在标题字母
	private List<String> mSections;

	// 存储标题字母在listview中出现的位置
	private List<Integer> mPositions;

	// 存储列表中的标题字母和位置的对应关系
	private Map<String, Integer> mIndexer;

	/**
	 * Chooses the grouping in refreshData and the insertion point in addNewStore: A_Z groups
	 * stores by first letter, while TIME and STAR put every store into one section.
	 */
	private FriendsStoreInfoUtils.FriendsStoreInfoOrderBy mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;

	public ContactsUtil(Context aContext) {
		mContext = aContext;
	}
	
	public ContactsUtil(Context aContext,boolean isShowNearyBy) {
		mContext = aContext;
		mIsShowNearyBy = isShowNearyBy;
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
	 * Sets the tuan flag on each loaded store to whether its id appears in aStoreIDs, clearing it
	 * on all others, then posts a completion message so observers redraw. A null or empty array
	 * changes nothing and posts nothing. Indexes are not rebuilt, because section membership does
	 * not depend on this flag.
	 */
	public void refeshTuanInfo(int[] aStoreIDs) {
		if (aStoreIDs != null && aStoreIDs.length > 0) {
			for (StoreBase t : mShopList) {
				t.setTuan(false);
				for (int tt : aStoreIDs) {
					if (t.getId() == tt) {
						t.setTuan(true);
						break;
					}
				}
			}
			mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
		}
	}

	/**
	 * The new order is recorded even when storage returns no stores; the list is reloaded only if
	 * it returns at least one. mNearyStore is not recomputed here.
	 */
	public void setRankType(FriendsStoreInfoUtils.FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy) {
		if (mFriendsStoreInfoOrderBy != aFriendsStoreInfoOrderBy) {
			mFriendsStoreInfoOrderBy = aFriendsStoreInfoOrderBy;
			StoreBase[] stores = StoreInfoStorage.getInstance().getMyStores(
					mFriendsStoreInfoOrderBy);
			if (stores != null && stores.length > 0) {
				mShopList.clear();
				for (int i = 0; i < stores.length; i++) {
					mShopList.add(stores[i]);
				}
				refreshData();
				mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
			}
		}
	}

	/**
	 * Recomputes mNearyStore from scratch using the current GPS fix; with no fix the list stays
	 * empty. It rebuilds and posts only when at least one store is nearby, so callers such as
	 * setnewdata still rebuild and post afterwards to cover the empty case.
	 */
	public void refeshNearby() {
		if(mIsShowNearyBy){
			mCurrentLocation = GpsManager.getInstance().getCurrentLocation();
			mNearyStore.clear();
			if (mShopList != null && mCurrentLocation != null) {
				double startLatitude = mCurrentLocation.getLatitude();
				double startLongitude = mCurrentLocation.getLongitude();
				for (StoreBase t : mShopList) {
					GpsLocation tmp = t.getLocation();
					if (tmp != null && tmp.getGps() != null) {
						// The stored GPS text is longitude first, then latitude: for "116.4,39.9"
						// the end point is latitude 39.9, longitude 116.4.
						String[] gps = tmp.getGps().split(",");
						double endLatitude = Double.parseDouble(gps[1]);
						double endLongitude = Double.parseDouble(gps[0]);
						float[] results = new float[1];
						Location.distanceBetween(startLatitude, startLongitude,
								endLatitude, endLongitude, results);
						// results[0] is the distance from Location.distanceBetween; only a store
						// strictly closer than the threshold counts as nearby.
						if (results[0] < GpsManager.LOCATION_CHANGED_DISTANCE) {
							mNearyStore.add(t);
						}
					}
				}
				if (mNearyStore.size() > 0) {
					BFLOG.e("refeshNearby", "size:" + mNearyStore.size());
					refreshData();
					mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
				}
			}
		}
	}

	/**
	 * Clears every cache on the calling thread, then loads the stores matching aStoreName from
	 * storage on a new thread; the result reaches observers through mHandler.
	 */
	public void initStoreList(final String aStoreName) {
		clearCache();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is reset on the worker thread, so isShopListComplite() can still return
				// the previous true for a short time after this call.
				isShopListComplite = false;
				setnewdata(aStoreName);
			}
		}).start();
	}

	/**
	 * Loads the full list in the current order, from storage or the server. The nearby count is
	 * logged before clearCache empties the list.
	 */
	public void initStoreList() {
		BFLOG.e("initStoreList", "size:"+(mNearyStore!= null?mNearyStore.size():0));
		clearCache();
		new Thread(new Runnable() {
			@Override
			public void run() {
				isShopListComplite = false;
				setnewdata();
			}
		}).start();
	}

	/**
	 * Creates or empties all six collections. refreshData uses the four index collections without
	 * null checks, so this must run before the first rebuild.
	 */
	private void clearCache() {
		if (mShopList == null) {
			mShopList = new ArrayList<StoreBase>();
		} else {
			mShopList.clear();
		}
		if (mNearyStore == null) {
			mNearyStore = new ArrayList<StoreBase>();
		} else {
			mNearyStore.clear();
		}
		if (mSections == null) {
			mSections = new ArrayList<String>();
		} else {
			mSections.clear();
		}
		if (mMap == null) {
			mMap = new HashMap<String, List<StoreBase>>();
		} else {
			mMap.clear();
		}
		if (mPositions == null) {
			mPositions = new ArrayList<Integer>();
		} else {
			mPositions.clear();
		}
		if (mIndexer == null) {
			mIndexer = new HashMap<String, Integer>();
		} else {
			mIndexer.clear();
		}
	}

	/**
	 * When storage returns nothing, mShopList keeps what it held, which is empty after clearCache.
	 * The method posts in every case, so waiting observers are still released.
	 */
	private void setnewdata(String aStoreName) {
		StoreBase[] stores = StoreInfoStorage.getInstance().getMyStores(
				aStoreName);
		if (stores != null && stores.length > 0) {
			mShopList.clear();
			for (int i = 0; i < stores.length; i++) {
				mShopList.add(stores[i]);
			}
		}
		refeshNearby();
		refreshData();
		mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
	}

	private void setnewdata() {
		// config key 2 marks whether the contacts list has been fully loaded once
		String isContactsInitFinish = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_CONTACTS_INIT_FINISH);
		// Only the exact value "1" counts as loaded; null or any other value sends the load to the
		// server instead of local storage.
		if(isContactsInitFinish != null && isContactsInitFinish.equals("1")){
			StoreBase[] stores = StoreInfoStorage.getInstance().getMyStores(
					mFriendsStoreInfoOrderBy);
			if (stores != null && stores.length > 0) {
				mShopList.clear();
				for (int i = 0; i < stores.length; i++) {
					mShopList.add(stores[i]);
				}
				refeshNearby();
				refreshData();
			}
			// Posted even when storage is empty, so observers still complete, with the empty
			// indexes left by clearCache.
			mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
		}else{
			listAllContact(mContext);
		}
	}

	/**
	 * Rebuilds mSections, mMap, mPositions and mIndexer from mShopList and mNearyStore. It is
	 * synchronized so a worker-thread load and a main-thread edit cannot rebuild at the same time;
	 * the getters are not locked. Any exception is caught and ignored, and the method always
	 * returns true.
	 */
	private synchronized boolean refreshData() {
		try {
			mSections.clear();
			mMap.clear();
			mPositions.clear();
			mIndexer.clear();
			// Title of the nearby section, read from resources. It is also a map key, so it must
			// differ from every single letter and from "#", or the two groups would merge.
			String fujin = mContext.getResources().getString(R.string.fujin);
			if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z) {
				for (StoreBase shop : mShopList) {
					// A missing or empty pinyin is set to "#" on the store object itself, which
					// files that store under the "#" section.
					if (shop.getName_pinyin() == null
							|| shop.getName_pinyin().equals(""))
						shop.setName_pinyin("#");
					String firstName = String.valueOf(
							shop.getName_pinyin().charAt(0)).toUpperCase();
					if (firstName.matches(FORMAT)) {
						if (mSections.contains(firstName)) {
							mMap.get(firstName).add(shop);
						} else {
							mSections.add(firstName);
							List<StoreBase> list = new ArrayList<StoreBase>();
							list.add(shop);
							mMap.put(firstName, list);
						}
					} else {
						if (mSections.contains("#")) {
							mMap.get("#").add(shop);
						} else {
							mSections.add("#");
							List<StoreBase> list = new ArrayList<StoreBase>();
							list.add(shop);
							mMap.put("#", list);
						}
					}
				}
				
				if (mNearyStore != null && mNearyStore.size() > 0) {
					for (int i = 0; i < mNearyStore.size(); i++) {
						StoreBase shop = mNearyStore.get(i);
						if (mSections.contains(fujin)) {
							mMap.get(fujin).add(shop);
						} else {
							mSections.add(fujin);
							List<StoreBase> list = new ArrayList<StoreBase>();
							list.add(shop);
							mMap.put(fujin, list);
						}
					}
				}

				// The nearby section is removed before sorting and reinserted at index 0, so it
				// always leads. The rest sort in String order, which puts "#" before "A".
				if (mSections.contains(fujin)) {
					mSections.remove(fujin);
					Collections.sort(mSections);
					mSections.add(0, fujin);
				} else {
					Collections.sort(mSections);
				}

				// Each section's start position is the running total of the section sizes before
				// it. Example: nearby with 2 stores, A with 3 and B with 1 gives positions 0, 2
				// and 5.
				int position = 0;
				for (int i = 0; i < mSections.size(); i++) {
					mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
					mPositions.add(position);// 首字母在listview中位置，存入list中
					position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
				}
			} else
				if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME
						|| mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
					for (StoreBase shop : mShopList) {
						if (shop.getName_pinyin() == null
								|| shop.getName_pinyin().equals(""))
							shop.setName_pinyin("#");
						String firstName = String.valueOf(
								shop.getName_pinyin().charAt(0)).toUpperCase();
						// In TIME and STAR order the computed letter is replaced by "A", so every
						// store lands in a single section in mShopList order; the pinyin default
						// above still runs.
						firstName = "A";
						if (mSections.contains(firstName)) {
							mMap.get(firstName).add(shop);
						} else {
							mSections.add(firstName);
							List<StoreBase> list = new ArrayList<StoreBase>();
							list.add(shop);
							mMap.put(firstName, list);
						}
					}
					if (mNearyStore != null && mNearyStore.size() > 0) {
						for (int i = 0; i < mNearyStore.size(); i++) {
							StoreBase shop = mNearyStore.get(i);
							if (mSections.contains(fujin)) {
								mMap.get(fujin).add(shop);
							} else {
								mSections.add(fujin);
								List<StoreBase> list = new ArrayList<StoreBase>();
								list.add(shop);
								mMap.put(fujin, list);
							}
						}
					}
					// No sort here: the single "A" section simply follows the nearby section.
					if (mSections.contains(fujin)) {
						mSections.remove(fujin);
						mSections.add(0, fujin);
					}
					int position = 0;
					for (int i = 0; i < mSections.size(); i++) {
						mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
						mPositions.add(position);// 首字母在listview中位置，存入list中
						position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
					}
				}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Fetches every store through ApiStore; on success the listener runs the same rebuild and post
	 * steps as the storage path.
	 */
	private void listAllContact(Context aContext) {
		ApiStore.getInstance().listAll(aContext, new OnListAllListener() {

			@Override
			public void onSuccess(StoreBase[] aStoreNearList) {
				// The flag is set on any success, even an empty result, so later loads read local
				// storage.
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_CONTACTS_INIT_FINISH, "1");
				if (aStoreNearList != null && aStoreNearList.length > 0) {
					mShopList.clear();
					for (int i = 0; i < aStoreNearList.length; i++) {
						mShopList.add(aStoreNearList[i]);
					}
				}
				refeshNearby();
				refreshData();
				mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
			}

			@Override
			public void onFailure(String aResponseCode) {
				// A failure posts the same completion message, so observers finish with whatever
				// lists exist, and the config flag stays unset.
				mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
			}

		});

	}

	/**
	 * Removes the first store with this id from each list; breaking right after remove stops the
	 * for-each before it walks the changed list. Indexes are rebuilt only if something was
	 * removed, and nothing is posted, so observers are not notified.
	 */
	public void removeStore(int aStoreID) {
		boolean needrefresh = false;
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				mShopList.remove(t);
				needrefresh = true;
				break;
			}
		}
		for (StoreBase t : mNearyStore) {
			if (t.getId() == aStoreID) {
				mNearyStore.remove(t);
				needrefresh = true;
				break;
			}
		}
		if (needrefresh)
			refreshData();
	}

	/**
	 * This method and the field updates after it change the matching mShopList object in place
	 * without rebuilding indexes; a nearby entry holding the same object sees the change too.
	 */
	public void updateStoreAvatar(int aStoreID, Pic aLogo) {
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				t.setLogo(aLogo);
				break;
			}
		}
	}

	public void updateStoreDefaultPhone(int aStoreID, StorePhones[] aPhonenumber) {
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				t.setStorePhones(aPhonenumber);
				break;
			}
		}
	}

	public void updateStoreStay(int aStoreID, boolean isStay) {
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				t.setStay(isStay);
				break;
			}
		}
	}

	public void updateStoreStars(int aStoreID, int aStars, int aSelfStar) {
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				t.setStar(aStars);
				t.setSelfstar(aSelfStar);
				break;
			}
		}
	}

	public void updateStoreLocation(int aStoreID, GpsLocation aGpsLocation) {
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				t.setLocation(aGpsLocation);
				break;
			}
		}
	}

	public void updateStoreName(int aStoreID, String aName, String aNamePinyin) {
		for (StoreBase t : mShopList) {
			if (t.getId() == aStoreID) {
				t.setName(aName);
				t.setName_pinyin(aNamePinyin);
				// Unlike the other field updates, this one rebuilds the indexes, because the
				// pinyin decides the store's section.
				refreshData();
				break;
			}
		}
	}

	/**
	 * Matches by id only, not by object identity.
	 */
	private boolean isStoreExsit(StoreBase aNewStore) {
		boolean ret = false;
		if (mShopList != null) {
			for (StoreBase t : mShopList) {
				if (t.getId() == aNewStore.getId()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * A known id gets its nearby membership rechecked against the last saved location and its
	 * fields copied into the existing object, then the indexes rebuild. An unknown id is added
	 * only when getIs_add() is 1. Null input is ignored, and nothing is posted.
	 */
	public void updateNewStore(StoreBase aNewStore) {
		if (aNewStore != null) {
			if (isStoreExsit(aNewStore)) {
				if (mCurrentLocation != null && aNewStore.getLocation() != null
						&& aNewStore.getLocation().getGps() != null) {
					double startLatitude = mCurrentLocation.getLatitude();
					double startLongitude = mCurrentLocation.getLongitude();
					GpsLocation tmp = aNewStore.getLocation();
					String[] gps = tmp.getGps().split(",");
					double endLatitude = Double.parseDouble(gps[1]);
					double endLongitude = Double.parseDouble(gps[0]);
					float[] results = new float[1];
					Location.distanceBetween(startLatitude, startLongitude,
							endLatitude, endLongitude, results);
					// In range: refresh the nearby entry, or if there is none, add the mShopList
					// object, so both lists share one object. Out of range: drop it from the
					// nearby list.
					if (results[0] < GpsManager.LOCATION_CHANGED_DISTANCE) {
						boolean found = false;
						for (StoreBase t : mNearyStore) {
							if (t.getId() == aNewStore.getId()) {
								t.copy(aNewStore);
								found = true;
								break;
							}
						}
						if (!found) {
							for (StoreBase t : mShopList) {
								if (t.getId() == aNewStore.getId()) {
									mNearyStore.add(t);
									break;
								}
							}
						}
					} else {
						for (StoreBase t : mNearyStore) {
							if (t.getId() == aNewStore.getId()) {
								mNearyStore.remove(t);
								break;
							}
						}
					}
				}
				for (StoreBase t : mShopList) {
					if (t.getId() == aNewStore.getId()) {
						t.copy(aNewStore);
						break;
					}
				}
				refreshData();
			} else {
				if (aNewStore.getIs_add() == 1) {
					addNewStore(aNewStore);
				}
			}
		}
	}

	/**
	 * Inserts one store into mNearyStore when it is in range and always into mShopList, choosing
	 * the index from the current order, then rebuilds the indexes without posting. The same object
	 * goes into both lists, and duplicate ids are not checked.
	 */
	public void addNewStore(StoreBase aNewStore) {
		if (aNewStore != null) {
			if ( mCurrentLocation != null && aNewStore.getLocation() != null
					&& aNewStore.getLocation().getGps() != null) {
				double startLatitude = mCurrentLocation.getLatitude();
				double startLongitude = mCurrentLocation.getLongitude();
				GpsLocation tmp = aNewStore.getLocation();
				String[] gps = tmp.getGps().split(",");
				double endLatitude = Double.parseDouble(gps[1]);
				double endLongitude = Double.parseDouble(gps[0]);
				float[] results = new float[1];
				Location.distanceBetween(startLatitude, startLongitude,
						endLatitude, endLongitude, results);
				if (results[0] < GpsManager.LOCATION_CHANGED_DISTANCE) {

					// TIME puts the newest store first. STAR keeps descending selfstar order by
					// inserting before the first store whose selfstar is not greater, so [5,3,1]
					// with a new 3 becomes [5,new 3,3,1]. A_Z appends, since refreshData groups by
					// letter.
					if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
						mNearyStore.add(0, aNewStore);
					} else {
						if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
							// default to the end when every existing store has more stars
							int position = mNearyStore.size();
							for (int i = 0; i < mNearyStore.size(); i++) {
								if (mNearyStore.get(i).getSelfstar() <= aNewStore
										.getSelfstar()) {
									position = i;
									break;
								}
							}
							mNearyStore.add(position, aNewStore);
						} else
							mNearyStore.add(aNewStore);
					}
				}
			}

			// The same placement rule as for the nearby list, applied to mShopList whatever the
			// distance.
			if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
				mShopList.add(0, aNewStore);
			} else {
				if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
					int position = mShopList.size();
					for (int i = 0; i < mShopList.size(); i++) {
						if (mShopList.get(i).getSelfstar() <= aNewStore
								.getSelfstar()) {
							position = i;
							break;
						}
					}
					mShopList.add(position, aNewStore);
				} else
					mShopList.add(aNewStore);
			}
			refreshData();
		}
	}

	/**
	 * Batch form of the method above, with a single rebuild at the end. Stores without GPS text
	 * skip the nearby check but still go into mShopList. In TIME order each store goes to the
	 * front in turn, so the batch ends up reversed: [x, y] becomes [y, x, ...].
	 */
	public void addNewStore(StoreBase[] aNewStore) {
		if (aNewStore != null) {
			// With no saved location, no store in the batch joins the nearby list.
			if (mCurrentLocation != null) {
				double startLatitude = mCurrentLocation.getLatitude();
				double startLongitude = mCurrentLocation.getLongitude();
				for (StoreBase t : aNewStore) {
					GpsLocation tmp = t.getLocation();
					if (tmp == null || tmp.getGps() == null)
						continue;
					String[] gps = tmp.getGps().split(",");
					double endLatitude = Double.parseDouble(gps[1]);
					double endLongitude = Double.parseDouble(gps[0]);
					float[] results = new float[1];
					Location.distanceBetween(startLatitude, startLongitude,
							endLatitude, endLongitude, results);
					if (results[0] < GpsManager.LOCATION_CHANGED_DISTANCE) {

						if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
							mNearyStore.add(0, t);
						} else {
							if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
								int position = mNearyStore.size();
								for (int i = 0; i < mNearyStore.size(); i++) {
									if (mNearyStore.get(i).getSelfstar() <= t
											.getSelfstar()) {
										position = i;
										break;
									}
								}
								mNearyStore.add(position, t);
							} else
								mNearyStore.add(t);
						}
					}
				}
			}

			for (StoreBase t : aNewStore) {
				if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
					mShopList.add(0, t);
				} else {
					if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
						int position = mShopList.size();
						for (int i = 0; i < mShopList.size(); i++) {
							if (mShopList.get(i).getSelfstar() <= t
									.getSelfstar()) {
								position = i;
								break;
							}
						}
						mShopList.add(position, t);
					} else
						mShopList.add(t);
				}
			}
			refreshData();

		}
	}

	/**
	 * These getters return the live internal collections, which the next refreshData or clearCache
	 * empties and refills in place, so a caller holding them sees those changes.
	 */
	public List<StoreBase> getShopList() {
		return mShopList;
	}

	public List<String> getSections() {
		return mSections;
	}

	public Map<String, List<StoreBase>> getMap() {
		return mMap;
	}

	public List<Integer> getPositions() {
		return mPositions;
	}

	public Map<String, Integer> getIndexer() {
		return mIndexer;
	}
	
	/**
	 * Set true only when mHandler handles the completion message, and set back to false when a
	 * load thread starts.
	 */
	private boolean isShopListComplite;
	public boolean isShopListComplite(){
		return isShopListComplite;
	}
	
	/**
	 * Calls each observer in registration order; an exception from one is swallowed and skips the
	 * observers after it.
	 */
	private void onComplete(){
		try{
			if(mListeners != null && mListeners.size() > 0){
				for(OnDataLoadComplete handler : mListeners){
					handler.onComplete();
				}
			}
		}catch(Exception e){
		}
	}
	
	private final static int SHOP_LIST_SCUESS = 0;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this object. Worker-thread loads post here so that the flag update and the
	 * observer calls run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOP_LIST_SCUESS:
				isShopListComplite = true;
				onComplete();
				break;

			default:
				break;
			}
		}

	};
}
