/*
 * Loads the stores that belong to one user, or to all friends, and groups them into sections for
 * an indexed list, then tells registered observers that loading finished. initStoreList empties
 * the cached collections and starts a worker thread. That thread first reads the local store
 * database through setRankType, then asks the server for changes in listAllContact. Server results
 * are written to the database and read back through setRankType, and refreshData rebuilds the
 * sections, map, positions and indexer from mShopList. Completion is signalled by posting
 * SHOP_LIST_SCUESS to mHandler, which sets the complete flag and calls each observer; clearCache
 * must have run first, because the later steps call clear on the collections without null checks.
 */
package com.midatra.friend.homepage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetFriendStoreListListener;
import com.vellania.api.listener.OnGetUserStoreListListener;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.store.FriendsStoreInfoStorage;
import com.vellania.database.store.FriendsStoreInfoUtils.FriendsStoreInfoOrderBy;
import com.vellania.model.FriendStoreBase;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoresOfUserManager {

    /**好友或附近商户列表排序操作成功*/
    private static final int SHOP_LIST_SCUESS = 0;
    /**
     * Matches a string whose first character is an ASCII letter; refreshData applies it to the
     * upper-cased first pinyin character to choose a letter section or the "#" section.
     */
    private static final String FORMAT = "^[a-zA-Z].*$";

    /**商户列表*/
    private List<FriendStoreBase> mShopList;
    /**本轮新增的商户列表*/
    private List<FriendStoreBase> mNewAddStore = null;
    /**返回分类信息list<String>*/
    private List<String> mSections;
    /**根据字母类型将对应品牌Bean显示到对应位置Map<String,List<FriendStoreBase>>*/
    private Map<String, List<FriendStoreBase>> mMap;
    /**字母类型对应List<Integer>*/
    private List<Integer> mPositions;
    /**获取字母对应的Map<String,Integer>*/
    private Map<String, Integer> mIndexer;

    /** 商户列表查询完毕 */
    private boolean isShopListComplite;

    private Context mContext = null;

    /**
     * Key for every database read and write in this class; the literal value "all_friends" makes
     * listAllContact use the incremental friend-store sync instead of the per-user list.
     */
    private String mBelong2UserID = null;

    /**
     * Used both as the sort order of the database query in setRankType and to pick the grouping
     * branch in refreshData.
     */
    private FriendsStoreInfoOrderBy mFriendsStoreInfoOrderBy = FriendsStoreInfoOrderBy.A_Z;

    /**
     * Called from onComplete, which runs in mHandler's handleMessage, so observers run on the
     * thread whose looper mHandler uses rather than on the worker thread.
     */
    private ArrayList<OnDataLoadComplete> mListeners = new ArrayList<OnDataLoadComplete>();

    public StoresOfUserManager(Context aContext, String aBelong2UserID) {
        mContext = aContext;
        mBelong2UserID = aBelong2UserID;
    }

    /**
     * Duplicates are ignored, so each observer is called once per completion message.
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
    /**
     * 根据团购优惠信息更新对应商铺的团购优惠状态
     * 
     * @param aStoreIDs 有团购优惠的商铺ID
     */
    public void refeshTuanInfo(int[] aStoreIDs) {
        // A null or empty array changes no flags and sends no message. Otherwise every store is
        // first reset to false and then set true if its id is in the array; with ids {5, 9}, store
        // 9 becomes true and store 3 false. mShopList must already exist, so initStoreList has to
        // have been called.
        if (aStoreIDs != null && aStoreIDs.length > 0) {
            // 检查当前用户下的所有商铺，如果数据表中存在对应的数据需要更新
            for (FriendStoreBase t : mShopList) {
                t.getStorebase().setTuan(false);
                for (int tt : aStoreIDs) {
                    if (t.getStorebase().getId() == tt) {
                        t.getStorebase().setTuan(true);
                        break;
                    }
                }
            }
            mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
        }
    }

    /**
     * 初始化改用户下的商铺列表
     * 
     * @param aFriendsStoreInfoOrderBy 指定排列方式
     * */
    public void initStoreList(FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy) {
        // Stored before the thread starts so that initStoreData queries with the new order.
        mFriendsStoreInfoOrderBy = aFriendsStoreInfoOrderBy;
        // Runs on the caller's thread before the worker starts, so the collections exist before
        // setRankType clears them.
        clearCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset on the worker thread; only the SHOP_LIST_SCUESS handler sets it true
                // again.
                isShopListComplite = false;
                initStoreData();
            }
        }).start();
    }

    /**
     * Each of the six collections is created on first use and otherwise cleared in place, so a
     * reference returned earlier by a getter stays the live object and sees the emptied contents.
     */
    private void clearCache() {
        if (mShopList == null) {
            mShopList = new ArrayList<FriendStoreBase>();
        } else {
            mShopList.clear();
        }
        if (mNewAddStore == null) {
            mNewAddStore = new ArrayList<FriendStoreBase>();
        } else {
            mNewAddStore.clear();
        }
        if (mSections == null) {
            mSections = new ArrayList<String>();
        } else {
            mSections.clear();
        }
        if (mMap == null) {
            mMap = new HashMap<String, List<FriendStoreBase>>();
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
     * 拉取本地缓存的商户信息进行排序
     * 
     * @param aFriendsStoreInfoOrderBy
     * */
    public void setRankType(FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy) {
        // There are three cases. If the database returns rows, they replace mShopList in the
        // database's order. If it returns none but the list had items, the list is emptied. In
        // either case refreshData runs and a completion message is posted. If both are empty,
        // nothing changes and no message is sent.
        mFriendsStoreInfoOrderBy = aFriendsStoreInfoOrderBy;
        FriendStoreBase[] list2 = FriendsStoreInfoStorage.getInstance().getStoreBase(mBelong2UserID,
                mFriendsStoreInfoOrderBy);

        if (list2 != null && list2.length > 0) {
            mShopList.clear();
            for (int i = 0; i < list2.length; i++) {
                mShopList.add(list2[i]);
            }
            refreshData();
            mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
        } else if (!mShopList.isEmpty()) {
            mShopList.clear();
            refreshData();
            mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
        }
    }

    private void initStoreData() {
        // The local data is loaded and announced before the network request, so cached stores can
        // be shown while the server answers.
        setRankType(mFriendsStoreInfoOrderBy);
        listAllContact(mContext);
    }

    // 查询新品牌
    private void initNewStore() {
        try {
            // Only the first store whose pinyin equals this resource text and that has a remark
            // gets the remark as its pinyin; the break stops after that one.
            String fujin = mContext.getResources().getString(R.string.fujin);
            // 更新周边品牌名称
            if (mShopList != null) {
                for (FriendStoreBase t : mShopList) {
                    String pinyin = t.getStorebase().getName_pinyin();
                    if (pinyin != null && pinyin.equals(fujin)
                            && t.getStorebase().getRemark() != null) {
                        t.getStorebase().setName_pinyin(
                                t.getStorebase().getRemark());
                        break;
                    }
                }

                mNewAddStore.clear();
                // 未过期的品牌视为新品牌
                int currenttime = (int) (PublicFunction.getCurrentTime() / 1000);
                for (int i = 0; i < mShopList.size(); i++) {
                    int timeouttime = mShopList.get(i).getTimeout();
                    if (timeouttime != 0) {
                        if (timeouttime - currenttime > 0) {
                            mNewAddStore.add(mShopList.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan quietly, leaving mNewAddStore with whatever was added so
            // far.
            return;
        }
    }

    /**
     * Returns 0 before clearCache has created the list.
     */
    public int getNewAddCount() {
        int ret = 0;
        if (mNewAddStore != null) {
            ret = mNewAddStore.size();
        }
        return ret;
    }

    /**
     * Clears the four derived collections and recomputes the new stores before regrouping. It is
     * called from setRankType on the worker thread and from server callbacks. It returns true on
     * every path, including an order value that matches neither branch, which leaves the
     * collections empty.
     */
    private synchronized boolean refreshData() {
        mSections.clear();// 分类
        mMap.clear();
        mPositions.clear();
        mIndexer.clear();
        initNewStore();
        String fujin = mContext.getResources().getString(R.string.fujin);
        if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.A_Z) {
            // 第一步排序分类
            for (FriendStoreBase shop : mShopList) {
                // 没有商铺信息则跳过
                if (shop.getStorebase() == null) {
                    continue;
                }
                // Null or empty pinyin is replaced with "#" so that charAt(0) cannot fail and the
                // store lands in the "#" section.
                if (shop.getStorebase().getName_pinyin() == null
                        || shop.getStorebase().getName_pinyin().equals("")) {
                    shop.getStorebase().setName_pinyin("#");
                }
                // For example, pinyin "mai" gives "M" and a letter section, while "3jia" gives
                // "3", which fails FORMAT and goes to "#".
                String firstName = String.valueOf(shop.getStorebase().getName_pinyin().charAt(0)).toUpperCase();

                if (firstName.matches(FORMAT)) {
                    // 符合字母开头
                    if (mSections.contains(firstName)) {
                        // The mSections check guarantees that a map entry exists here, because a
                        // section name is always added together with its list.
                        mMap.get(firstName).add(shop);
                    }
                    else {
                        mSections.add(firstName);
                        List<FriendStoreBase> list = new ArrayList<FriendStoreBase>();
                        list.add(shop);
                        mMap.put(firstName, list);
                    }
                }
                else {
                    if (mSections.contains("#")) {
                        mMap.get("#").add(shop);
                    }
                    else {
                        mSections.add("#");
                        List<FriendStoreBase> list = new ArrayList<FriendStoreBase>();
                        list.add(shop);
                        mMap.put("#", list);
                    }
                }
            }

            // 把新品牌放到fujin分组里面
            if (mNewAddStore != null && mNewAddStore.size() > 0) {
                // New stores are appended to the section named by the resource text as well, while
                // staying in their letter sections, so they appear twice in mMap and are counted
                // twice in the positions below.
                for (int i = 0; i < mNewAddStore.size(); i++) {
                    FriendStoreBase shop = mNewAddStore.get(i);
                    if (mSections.contains(fujin)) {
                        mMap.get(fujin).add(shop);
                    }
                    else {
                        mSections.add(fujin);
                        List<FriendStoreBase> list = new ArrayList<FriendStoreBase>();
                        list.add(shop);
                        mMap.put(fujin, list);
                    }
                }
            }
            // That section is taken out, the rest are sorted in natural String order, where "#"
            // comes before letters, and it is put back at index 0. For example, [M, #, new, A]
            // becomes [new, #, A, M].
            if (mSections.contains(fujin)) {
                mSections.remove(fujin);
                Collections.sort(mSections);
                mSections.add(0, fujin);
            }
            else {
                Collections.sort(mSections);
            }
            // 第二步位置分类
            int position = 0;
            // Each section's start is the running total of the sizes of the sections before it.
            // With sizes new=2, #=1, A=3, the indexer gets new→0, #→2, A→3 and mPositions gets [0,
            // 2, 3].
            for (int i = 0; i < mSections.size(); i++) {
                mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
                mPositions.add(position);// 首字母在listview中位置，存入list中
                position += mMap.get(mSections.get(i)).size();// 累加该分组的商户数
            }
            return true;
        }
        else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.TIME
                || mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.STAR) {
            // For time or star order, all stores go into one "A" section in the database's order,
            // and no sorting happens. The new-store section is then moved to the front.
            for (FriendStoreBase shop : mShopList) {
                if (shop.getStorebase().getName_pinyin() == null
                        || shop.getStorebase().getName_pinyin().equals("")) {
                    shop.getStorebase().setName_pinyin("#");
                }
                String firstName = "A";
                if (mSections.contains(firstName)) {
                    mMap.get(firstName).add(shop);
                }
                else {
                    mSections.add(firstName);
                    List<FriendStoreBase> list = new ArrayList<FriendStoreBase>();
                    list.add(shop);
                    mMap.put(firstName, list);
                }
            }

            // 把新品牌放到fujin分组里面
            if (mNewAddStore != null && mNewAddStore.size() > 0) {
                for (int i = 0; i < mNewAddStore.size(); i++) {
                    FriendStoreBase shop = mNewAddStore.get(i);
                    if (mSections.contains(fujin)) {
                        mMap.get(fujin).add(shop);
                    }
                    else {
                        mSections.add(fujin);
                        List<FriendStoreBase> list = new ArrayList<FriendStoreBase>();
                        list.add(shop);
                        mMap.put(fujin, list);
                    }
                }
            }
            if (mSections.contains(fujin)) {
                mSections.remove(fujin);
                mSections.add(0, fujin);
            }
            // 第二步位置分类
            int position = 0;
            for (int i = 0; i < mSections.size(); i++) {
                mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
                mPositions.add(position);// 首字母在listview中位置，存入list中
                position += mMap.get(mSections.get(i)).size();// 累加该分组的商户数
            }
            return true;
        }
        return true;
    }

    // 从服务器拉取门店列表信息并更新本地缓存
    private void listAllContact(Context aContext) {
        // With a null user id no request is made, so no completion message comes from this step.
        if (mBelong2UserID != null) {
            if (mBelong2UserID.equals("all_friends")) {
                // The stored count id is sent to the server to ask for changes; it is 0 when
                // nothing has been stored yet.
                String countidstr = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ALLFRIEND_COUNTID);
                int countid = 0;
                if (countidstr != null) {
                    countid = PublicFunction.String2int(countidstr);
                }
                ApiStore.getInstance().getFriendStoreList(aContext, countid, new OnGetFriendStoreListListener() {

                    @Override
                    public void onSuccess(FriendStoreBase[] aAddlist, FriendStoreBase[] aUpdatelist, int[] aDelList,
                            int aCountID) {
                        // 有数据有改变
                        boolean changed = false;

                        if (aAddlist != null && aAddlist.length > 0) {
                            changed = true;
                            // 写入本地数据库
                            FriendsStoreInfoStorage.getInstance().setStoreInfo(aAddlist, mBelong2UserID);
                        }
                        if (aUpdatelist != null && aUpdatelist.length > 0) {
                            changed = true;
                            // 写入本地数据库
                            FriendsStoreInfoStorage.getInstance().setStoreInfo(aUpdatelist, mBelong2UserID);
                        }

                        if (aDelList != null && aDelList.length > 0) {
                            changed = true;
                            // 写入本地数据库
                            FriendsStoreInfoStorage.getInstance().delStoreInfo(aDelList, mBelong2UserID);
                        }
                        // The returned count id is saved even when nothing changed, so the next
                        // sync starts from it.
                        ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ALLFRIEND_COUNTID, String.valueOf(aCountID));
                        // When rows changed, setRankType reads them back and posts the message
                        // itself; otherwise the message is posted directly so observers are still
                        // told.
                        if (changed) {
                            setRankType(mFriendsStoreInfoOrderBy);
                        }
                        else {
                            mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
                        }
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        // A failure still signals completion, so observers stop waiting and keep
                        // the locally loaded list.
                        mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
                    }
                });
            }
            else {

                ApiStore.getInstance().getUserStoreList(mContext, mBelong2UserID, new OnGetUserStoreListListener() {

                    @Override
                    public void onSuccess(FriendStoreBase[] aFriendStoreBases) {
                        // An empty response writes and deletes nothing; existing local rows stay
                        // and only the completion message is sent.
                        if (aFriendStoreBases != null && aFriendStoreBases.length > 0) {
                            FriendsStoreInfoStorage.getInstance().setStoreInfo(aFriendStoreBases, mBelong2UserID);
                            setRankType(mFriendsStoreInfoOrderBy);
                        }
                        else {
                            mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
                        }

                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);

                    }
                });
            }

        }
    }

    public List<FriendStoreBase> getShopList() {
        return mShopList;
    }

    public List<String> getSections() {
        return mSections;
    }

    public Map<String, List<FriendStoreBase>> getMap() {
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

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created this manager. That is how posts from the worker thread and the API callbacks
     * reach observers there.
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

    private void onComplete() {
        // An exception thrown by one observer ends the loop, and the remaining observers are not
        // called for that message.
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (OnDataLoadComplete handler : mListeners) {
                    handler.onComplete();
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }

}
