/*
 * Builds the grouped data behind the contact-friend list and tells observers when it is ready.
 * initList clears the cached collections on the calling thread, then a new thread copies the
 * friends from ContactFriendsInfoStorage. refreshData groups them into section keys, ascending
 * section starts, a key-to-entries map and a key-to-start index. Completion goes through mHandler,
 * so observers are called back, and isShopListComplite turns true, on the thread that created the
 * manager. updateFilter regroups the current list in place, and the getters return the live
 * collections that each refresh clears and refills.
 */
package com.midatra.friend;

import android.os.Handler;
import android.os.Message;

import com.vellania.database.friend.ContactFriendsInfoStorage;
import com.vellania.model.ContactFriend;
import com.vellania.selectcity.OnDataLoadComplete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemContactFriendsManager {
	
	/**
	 * Matches a string starting with one ASCII letter; refreshData applies it to the single
	 * upper-cased first pinyin character.
	 */
	private static final String FORMAT = "^[a-zA-Z].*$";
	
	private static final int SHOP_LIST_SCUESS = 0;

	/**
	 * False while a load runs; set true on the handler's thread once the completion message is
	 * handled.
	 */
	private boolean isShopListComplite;
    
	private ArrayList<OnDataLoadComplete> mListeners = new ArrayList<OnDataLoadComplete>();
	
	private List<ContactFriend> mContactFriendList;
	private List<String> mSections;
	private Map<String, List<ContactFriend>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	
	/**
	 * An observer already registered is ignored, so each one is called once per completion.
	 */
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
	
    public void initList() {
    	// Runs before the thread starts, so readers see empty collections rather than stale ones
    	// until completion.
    	clearCache();
        new Thread(new Runnable() {
            public void run() {
                isShopListComplite = false;
                setnewdata();
            }
        }).start();
    }
        
    public int getSystemContactCount() {
    	return ContactFriendsInfoStorage.getInstance().getContactFriendCount();
    }
    
    private void clearCache(){
    	if(mContactFriendList == null){
    		mContactFriendList = new ArrayList<ContactFriend>();
    	} else {
    		mContactFriendList.clear();
    	}
    	if(mSections == null){
    		mSections = new ArrayList<String>();
    	} else {
    		mSections.clear();
    	}
    	if(mMap == null){
    		mMap = new HashMap<String, List<ContactFriend>>();
    	} else {
    		mMap.clear();
    	}
    	if(mPositions == null){
    		mPositions = new ArrayList<Integer>();
    	} else {
    		mPositions.clear();
    	}
    	if(mIndexer == null){
    		mIndexer = new HashMap<String, Integer>();
    	} else {
    		mIndexer.clear();
    	}
    }
    
	/**
	 * 
	 * <p/>
	 * Description: 设置数据
	 */
	private void setnewdata() {
		ContactFriend[] tContactFriends = ContactFriendsInfoStorage.getInstance().getContactFriends();
        // With no stored friends the list stays empty from clearCache and refreshData is skipped,
        // yet the completion message is still sent, so observers are notified with empty data.
        if(tContactFriends!=null && tContactFriends.length > 0){
        	mContactFriendList.clear();
        	for (int i = 0; i < tContactFriends.length; i++) {
        		mContactFriendList.add(tContactFriends[i]);
        	}
 
            refreshData();
        }
        mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
	}

	/**
	 * 
	 * <p/>
	 * Description: 更新过滤器
	 */
	public void updateFilter() {
		// Runs on the caller's thread and regroups whatever mContactFriendList holds now, e.g.
		// after entry types were changed.
		refreshData();
        mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
	}
        
    /**
     * Created without a Looper argument, so it binds to the thread constructing the manager, which
     * must have one, and completion is delivered there.
     */
    private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOP_LIST_SCUESS:
				isShopListComplite = true;
				onComplete();
				break;
			}
		};
    };

	// 更新数据并且重新构造返回结果
	private synchronized boolean refreshData() {

		// Synchronized so that two refreshData calls cannot rebuild the shared collections at
		// once.
		mSections.clear();
		mMap.clear();
		mPositions.clear();
		mIndexer.clear();
		for (ContactFriend tContactFriend : mContactFriendList) {

			// Types ADD and HAVE_ADD overwrite the pinyin with "1" or "2", placing those entries
			// in those sections whatever their name; other types keep their pinyin and land under
			// a letter or "#".
			if (tContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_ADD) {
				tContactFriend.setPinyin("1");
			} else if (tContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD) {
				tContactFriend.setPinyin("2");
			}

			String firstName = String.valueOf(tContactFriend.getPinyin()
					.charAt(0)).toUpperCase();
			if (firstName.matches(FORMAT)) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(tContactFriend);

				} else {
					mSections.add(firstName);
					List<ContactFriend> list = new ArrayList<ContactFriend>();
					list.add(tContactFriend);
					mMap.put(firstName, list);
				}
			} else {
				if (tContactFriend.getPinyin().equals("1")) {
					if (mSections.contains("1")) {
						mMap.get("1").add(tContactFriend);

					} else {
						mSections.add("1");
						List<ContactFriend> list = new ArrayList<ContactFriend>();
						list.add(tContactFriend);
						mMap.put("1", list);
					}
				} else if (tContactFriend.getPinyin().equals("2")) {
					if (mSections.contains("2")) {
						mMap.get("2").add(tContactFriend);

					} else {
						mSections.add("2");
						List<ContactFriend> list = new ArrayList<ContactFriend>();
						list.add(tContactFriend);
						mMap.put("2", list);
					}
				} else {
					if (mSections.contains("#")) {
						mMap.get("#").add(tContactFriend);

					} else {
						mSections.add("#");
						List<ContactFriend> list = new ArrayList<ContactFriend>();
						list.add(tContactFriend);
						mMap.put("#", list);
					}
				}
			}
		}
		boolean haveone = false;
		boolean havetwo = false;
		boolean havejing = false;
		if (mSections.contains("1")) {
			haveone = true;
			mSections.remove("1");
		}
		if (mSections.contains("2")) {
			havetwo = true;
			mSections.remove("2");
		}
		if (mSections.contains("#")) {
			havejing = true;
			mSections.remove("#");
		}

		// The final order is "1", "#", sorted letters, then "2": e.g. keys {C, 2, #, A, 1} become
		// [1, #, A, C, 2].
		Collections.sort(mSections);
		if (havejing) {
			mSections.add(0, "#");
		}

		if (haveone) {
			mSections.add(0, "1");
		}

		if (havetwo) {
			mSections.add("2");
		}

		// Starts are running totals of section sizes: sizes 2,1,3,1,4 give positions [0,2,3,6,7],
		// ascending as the adapter's binary search needs.
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置

			mPositions.add(position);// 首字母在listview中位置，存入list中

			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		return true;
	}

	public List<ContactFriend> getContactFriendList() {
		return mContactFriendList;
	}
	
	public List<String> getSections() {
		return mSections;
	}

	public Map<String, List<ContactFriend>> getMap() {
		return mMap;
	}

	public List<Integer> getPositions() {
		return mPositions;
	}

	public Map<String, Integer> getIndexer() {
		return mIndexer;
	}
	
	public boolean isShopListComplite() {
		return isShopListComplite;
	}

	private void onComplete() {
		if (mListeners != null && mListeners.size() > 0) {
			// Iterates a copy so observers may remove themselves during the callback, and one
			// observer's exception does not stop the rest.
			for (OnDataLoadComplete handler : new ArrayList<OnDataLoadComplete>(mListeners)) {
				try {
					handler.onComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
