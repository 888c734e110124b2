/*
 * Builds a friends list for an index-style view. Friends come from local storage, or from the
 * server first when the stored "init finish" flag is not "1". They are copied into mFirendList and
 * grouped by the upper-cased first letter of each friend's order pinyin, and calculationList turns
 * those groups into sorted section letters with start offsets. Completion is signalled by a
 * message to mHandler, which sets the flag and notifies observers; the getters return these
 * containers directly, null until a prepare method runs.
 */
package com.vellania.bussiness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnListAllFriendsListener;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.FriendBase;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.BFLOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsUtil {
	/**
	 * Matches text starting with an ASCII letter; on one upper-cased character only A to Z pass,
	 * and anything else goes to the "#" section.
	 */
	private static final String FORMAT = "^[a-zA-Z].*$";
	private static final int SHOP_LIST_SCUESS = 0;
	private Context mContext = null;
	private List<FriendBase> mFirendList;
	private List<String> mSections;
	private Map<String, List<FriendBase>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private boolean isFriendListComplite;
	private ArrayList<OnDataLoadComplete> mListeners = new ArrayList<OnDataLoadComplete>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOP_LIST_SCUESS:
				isFriendListComplite = true;
				onComplete();
				break;
			default:
				break;
			}
		}
	};

	public FriendsUtil() {
		mContext = MyApplication.context;
	}

	/**
	 * 添加异步处理完成事件监听器 ，用来监听异步处理执行流程；
	 */
	public void addObserver(OnDataLoadComplete aOnDataLoadComplete) {
		// Duplicates are skipped, so an observer registered twice is notified once per load.
		if (!mListeners.contains(aOnDataLoadComplete))
			mListeners.add(aOnDataLoadComplete);

	}

	/**
	 * 将异步处理完成事件监听器移除；
	 */
	public void removeObserver(OnDataLoadComplete aOnDataLoadComplete) {
		if (mListeners.contains(aOnDataLoadComplete))
			mListeners.remove(aOnDataLoadComplete);
	}

	private void initFriendsList() {
		isFriendListComplite = false;
		loadFriendList();
	}

	private void initCommon_FriendsList(int storeId) {
		isFriendListComplite = false;
		prepareCommon_FriendList(storeId);
		// The data is already built synchronously, but completion still goes through the handler
		// so observers are called later, as on the network path.
		mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
	}

	private void listAllFriends(Context aContext) {
		ApiFriends.getInstance().listAllFriends(aContext,
				new OnListAllFriendsListener() {

					@Override
					public void onSuccess(FriendBase[] aFriendBaseList) {

						// Storing "1" makes later loads read storage directly instead of calling
						// the API.
						ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH, "1");

						prepareFriendList();
						mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
					}

					@Override
					public void onFailure(String aResponseCode) {
						// Failure also reports completion; the list keeps its previous contents
						// and the next load calls the API again.
						mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
					}
				});
	}

	private void loadFriendList() {
		// 从数据库中读取好友信息
		// 判断是否已经获得了好友信息
		String isFriendsInitFinish = ConfigInfoStorage.getInstance()
				.getConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH);
		if (isFriendsInitFinish != null && isFriendsInitFinish.equals("1")) {
			// 已经初始化好友信息
			prepareFriendList();
			mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
		} else {
			// 没有初始化好友信息
			listAllFriends(mContext);
		}
	}

	/*
	 * 展现对应的排序后的好友列表
	 */
	private boolean prepareFriendList() {
		FriendBase[] friendBases = FriendInfoStorage.getInstance()
				.getFriendBaseList();
		if (mFirendList == null)
			mFirendList = new ArrayList<FriendBase>();
		else
			mFirendList.clear();

		if (friendBases != null && friendBases.length > 0) {
			for (int i = 0; i < friendBases.length; i++) {
				mFirendList.add(friendBases[i]);
			}
		}
		calculationList();
		return true;
	}

	private boolean prepareCommon_FriendList(int storeId) {
		FriendBase[] friendBases = FriendInfoStorage.getInstance()
				.getCommon_FriendBaseList(storeId);
		if (mFirendList == null)
			mFirendList = new ArrayList<FriendBase>();
		else
			mFirendList.clear();

		if (friendBases != null && friendBases.length > 0) {
			for (int i = 0; i < friendBases.length; i++) {
				mFirendList.add(friendBases[i]);
			}
		} else {
			calculationList();
			return true;
		}
		calculationList();
		return true;
	}

	private void calculationList() {
		if (mSections == null) {
			mSections = new ArrayList<String>();
		} else {
			mSections.clear();
		}

		if (mMap == null) {
			mMap = new HashMap<String, List<FriendBase>>();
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

		if (mFirendList != null && mFirendList.size() > 0) {
			// Example: pinyins "li", "an", "zhang", "3x" and null give sections L, A, Z and #,
			// with "3x" and null both in "#".
			for (FriendBase shop : mFirendList) {
				String firstName = "#";
				if (shop.getOrderpinyin() != null
						&& shop.getOrderpinyin().length() > 0) {
					firstName = String
							.valueOf(shop.getOrderpinyin().charAt(0))
							.toUpperCase(Locale.ENGLISH);
				}

				if (firstName.matches(FORMAT)) {// 如果以字母开头
					if (mSections.contains(firstName)) {
						mMap.get(firstName).add(shop);
					} else {
						// 出现新的拼音
						mSections.add(firstName);
						List<FriendBase> list = new ArrayList<FriendBase>();
						list.add(shop);
						mMap.put(firstName, list);
					}
				} else {
					if (mSections.contains("#")) {
						mMap.get("#").add(shop);
					} else {
						mSections.add("#");
						List<FriendBase> list = new ArrayList<FriendBase>();
						list.add(shop);
						mMap.put("#", list);
					}
				}
			}

			// "#" sorts first because its character code is below 'A', so the example becomes #,
			// A, L, Z.
			Collections.sort(mSections);
			// Each start offset is the running total of earlier section sizes: # holds 2, so A
			// starts at 2, L at 3, Z at 4, giving positions [0, 2, 3, 4] and the same values in
			// mIndexer.
			for (int i = 0, position = 0; i < mSections.size(); i++) {
				mIndexer.put(mSections.get(i), position);
				mPositions.add(position);
				position += mMap.get(mSections.get(i)).size();
			}
		} else {
			// With no friends the four containers are left empty but not null.
			return;
		}
	}

	public void getNewData() {
		initFriendsList();
	}
	
	public void getCommon_Friend(int storeId) {
		initCommon_FriendsList(storeId);
	}

	public List<FriendBase> getFriendList() {
		return mFirendList;
	}

	public List<String> getSections() {
		return mSections;
	}

	public Map<String, List<FriendBase>> getMap() {
		return mMap;
	}

	public List<Integer> getPositions() {
		return mPositions;
	}

	public Map<String, Integer> getIndexer() {
		return mIndexer;
	}

	public boolean isFriendListComplite() {
		return isFriendListComplite;
	}

	private void onComplete() {
		if (mListeners == null || mListeners.size() <= 0) {
			return;
		}
		// Iterates over a copy so an observer may add or remove observers during its callback; a
		// throwing observer is logged and the rest still run.
		for (OnDataLoadComplete hander : new ArrayList<OnDataLoadComplete>(mListeners)) {
			try {
				hander.onComplete();
			} catch (Exception ee) {
				BFLOG.e("FriendsUtil", "onComplete listener failed: " + ee);
			}
		}
	}

	/**
	 * Filters through storage by searchTxt and rebuilds the sections synchronously; it posts no
	 * completion message and leaves the flag alone, so callers read the getters right after it
	 * returns.
	 */
	public boolean prepareFriendList(String searchTxt) {
		FriendBase[] friendBases = FriendInfoStorage.getInstance()
				.getFriendBaseList(searchTxt);
		if (mFirendList == null) {
			mFirendList = new ArrayList<FriendBase>();
		} else {
			mFirendList.clear();
		}

		if (friendBases != null && friendBases.length > 0) {
			for (int i = 0; i < friendBases.length; i++) {
				mFirendList.add(friendBases[i]);
			}
		}

		calculationList();
		return true;
	}
}
