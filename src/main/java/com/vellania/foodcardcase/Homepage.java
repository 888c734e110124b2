/*
 * Runs the app's main screen: a five-page pager with a bottom tab bar, tab badges, and an
 * action-bar logo made from the user's avatar with a badge drawn on it. Many singleton observers
 * (share info, chat count, push info, GPS, profile, account status) report changes to this
 * activity. Their callbacks mostly post handler messages, and onHandleMessage then updates the
 * badge views. onCreate registers most observers at once, and HANDLE_INIT_OBSERVER adds the
 * profile and push observers 500 ms later; onDestroy removes them all. The activity owns every
 * badge and avatar bitmap: each one is recycled when it is replaced and again in onDestroy.
 * Results from child screens (city picking, contact sync, profile editing, store saving) come back
 * through onActivityResult, keyed by the REQUESTCODE constants.
 */
package com.vellania.foodcardcase;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.friend.FriendsFragment;
import com.midatra.friend.homepage.MyProfileActivity;
import com.midatra.main.R;
import com.midatra.splash.SplashActivity;
import com.midatra.store.StoreUtils;
import com.midatra.store.find.FindStoreIndex;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnCheckVersionListener;
import com.vellania.api.listener.OnFriendStoreNearCountListener;
import com.vellania.chat.ChatMessageCountObserver;
import com.vellania.chat.ChatSessionFragment;
import com.vellania.chat.MessageController;
import com.vellania.chat.OnChatMessageCountListener;
import com.vellania.chat.date.ChatDateActivity;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.account.OnProfileInfoListener;
import com.vellania.database.account.ProfileInfoObservers;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;
import com.vellania.fragment.BaseFragment;
import com.vellania.fragment.ContactsFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.CityNameListener;
import com.vellania.location.GpsInfoListener;
import com.vellania.location.GpsManager;
import com.vellania.model.City;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;
import com.vellania.model.StoreBase;
import com.vellania.model.UserInfo;
import com.vellania.radar.FriendshipStoreRadar;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.service.OnPushInfoListener;
import com.vellania.service.PushInfoObserver;
import com.vellania.share.FoodShareListFragment;
import com.vellania.share.FoodShareUtils;
import com.vellania.share.OnShareInfoListener;
import com.vellania.share.ShareInfoObserver;
import com.vellania.statistics.VellaniaStatisticsSDK;
import com.vellania.synccontact.SyncContactActivity;
import com.vellania.ui.MyViewPager;
import com.vellania.util.BFLOG;
import com.vellania.util.DownloadingSoftwareDialog;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements every listener interface itself, so this one instance is what each singleton observer
 * holds; every addObserver call made here has a matching removeObserver in onDestroy.
 */
public class Homepage extends BaseActivity implements View.OnClickListener, OnPushInfoListener,
        OnShareInfoListener, GpsInfoListener, OnProfileInfoListener, OnChatMessageCountListener,
        ViewPager.OnPageChangeListener, AccountStatusListener {

    /**
     * Also the key reported to StatiticsUtils when the user leaves with the back key.
     */
    private final String TAG = "Homepage";

    /**
     * Set the first time showCityShare asks the user to switch to the GPS city. After that, a
     * mismatch goes straight to the city share screen without asking again, for the life of this
     * activity instance.
     */
    private boolean isAskChangeCity = false;

    /**
     * Created in initPagerContent. Other methods keep these references so they can call into a
     * specific page, for example updateNearby, updateCityName or closeCommentView.
     */
    private ContactsFragment mContactsFragment = null;
    private FoundIndexFragment mFoundIndexFragment = null;
    private FoodShareListFragment mFoodShareListFragment = null;
    private ChatSessionFragment mChatSessionFragment = null;
    private FriendsFragment mFriendsFragment = null;
    /**
     * Badge images laid over the bottom tabs and looked up in onCreate. The update methods check
     * them for null before use.
     */
    private ImageView mShareStatusView = null;
    private ImageView mChatStatusView = null;
    private ImageView mFriendsStatusView = null;
    private ImageView mFoundStatusView = null;
    private ImageView mContactStatusView = null;

    /**
     * Count bitmaps shown in the tab badges. Each update recycles the previous bitmap before
     * storing a new one, and recycleBitmap frees whatever is left in onDestroy.
     */
    private Bitmap mNewChatCount = null;
    private Bitmap mNewFriendsCount = null;
    private Bitmap mNewRadarInfoCount = null;
    private Bitmap mNewContactsInfoCount = null;
    /**
     * The avatar with its badge, which is the current action-bar logo; only getLogo builds or
     * replaces it.
     */
    private Bitmap mAllCountBitmap = null;
    /**
     * Badge for new nearby friend stores. It is null when there are none, and updateRadarStatus
     * recycles it each time it runs.
     */
    private Bitmap mRadarIcon = null;
    private Bitmap mShareCountBitmap = null;

    private int mRadarAllFriendsCount = 0;

    /**
     * Avatar layers: base is the rounded downloaded avatar, resource is the rounded default
     * drawable (decoded once and cached), and show is a mutable copy that getLogo draws the badge
     * onto.
     */
    private Bitmap mProfileShowAvatar = null;
    private Bitmap mProfileResourceAvatar = null;
    private Bitmap mProfileBaseAvatar = null;

    private View mBottomBar = null;
    private View mBottomBarLine = null;

    /**
     * Custom action-bar view for page 0. It is inflated once, on the first selection of that page.
     */
    private View mCollectView = null;

    /**
     * Single-flight guard for the nearby friend store request. Both callbacks clear it, and so
     * does onKeyBack.
     */
    private boolean isloadNearByFriendStore = false;
    private int mNearbyFriendStoreCount = 0;

    private Bitmap mFriendStoreCountBitmap;

    /**
     * Badge state last drawn into the logo: 1 means a count, 0 means none, -2 means a dot. getLogo
     * never produces -1, so setting -1 forces the next getLogo call to rebuild the bitmap.
     */
    private int mNewInfoCount = -1;

    /**
     * Starts at -1 so the first setSelectedBottom(0, false) runs the full selection path, not the
     * same-tab refresh.
     */
    private int mCurrentSelectedIndex = -1;

    /**
     * Message codes handled by onHandleMessage. Observer callbacks post these instead of changing
     * views directly.
     */
    private static final int HANDLE_FRIENDREQUEST_NEW_MSG = 1;
    private static final int HANDLE_FRIENDSTORE_NEW_MSG = 2;
    private static final int HANDLE_STORENOTICE_NEW_MSG = 3;
    private static final int HANDLE_VERSIONNOTICE_NEW_MSG = 4;
    private static final int HANDLE_UPDATE_TONGCHENG = 6;
    private static final int HANDLE_INIT_OBSERVER = 9;
    private static final int HANDLE_UPDATE_SHARE_STATUS = 10;
    private static final int HANDLE_UPDATE_CHAT_STATUS = 11;
    private static final int HANDLE_EXIT = 12;
    private static final int HANDLE_CHECKVERSION = 13;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    private final int REQUESTCODE_CITYSHARE = 1;
    private final int REQUESTCODE_SYNC_CONTACT = 2;
    private final int REQUESTCODE_SELECT_CITY = 3;
    private final int REQUESTCODE_EDIT_PROFILE = 4;
    private final int REQUESTCODE_SELECT_CITY_FOR_RECOMMEND = 5;
    private final int REQUESTCODE_FAV_STORE = 6;

    /**
     * Cached profile from AccountInfoStorage. The profile observer callbacks write name, sex, head
     * and birthday into it.
     */
    private UserInfo user;

    /**
     * Sets the static StoreUtils fields before opening the confirmation screen, since that screen
     * reads them. Its result returns under REQUESTCODE_FAV_STORE, and the contacts page then
     * refreshes the saved store.
     */
    public void showFavorite(StoreBase aStoreBase) {
        StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.SYNC_CONTACT;
        StoreUtils.mStoreBelongUserID = aStoreBase.getBelongUserid();
        StoreUtils.gotoConfirmStoreInfo(this, aStoreBase, REQUESTCODE_FAV_STORE);
    }

    /**
     * measure(0, 0) passes UNSPECIFIED measure specs, so this returns the bar's wanted height even
     * before the first layout pass. It returns 0 when the bar view was not found.
     */
    public int getBottomBarHeight() {
        int ret = 0;
        if (mBottomBar != null) {
            mBottomBar.measure(0, 0);
            ret = mBottomBar.getMeasuredHeight();
        }
        return ret;
    }

    /**
     * Uses GONE rather than INVISIBLE, which takes the bar and its top line out of layout.
     * updateActionbar reads the bar's shown state to decide whether to close the share page's
     * comment view.
     */
    public void setBottomBarEnable(boolean aEnable) {
        if (mBottomBar != null) {
            mBottomBar.setVisibility(aEnable ? View.VISIBLE : View.GONE);
        }
        if (mBottomBarLine != null) {
            mBottomBarLine.setVisibility(aEnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        // The pager must be looked up before initPagerContent, which sets its adapter and selects
        // page 0.
        super.onCreate(savedInstanceState);
        PublicFunction.initAppConfig(this);
        setContentView(R.layout.homepage);
        mBottomBar = findViewById(R.id.content_bottom);
        mBottomBarLine = findViewById(R.id.content_bottom_top_line);
        mMyViewPager = (MyViewPager) findViewById(R.id.content_frame_pager);
        // Share and chat counts are observed right away; the profile and push observers are added
        // later by HANDLE_INIT_OBSERVER.
        ShareInfoObserver.getInstance().addObserver(this);
        ChatMessageCountObserver.getInstance().addObserver(this);

        mShareStatusView = (ImageView) findViewById(R.id.homepage_share_circle_status);
        mChatStatusView = (ImageView) findViewById(R.id.homepage_chat_status);
        mFriendsStatusView = (ImageView) findViewById(R.id.homepage_friends_status);
        mFoundStatusView = (ImageView) findViewById(R.id.homepage_found_status);
        mContactStatusView = (ImageView) findViewById(R.id.homepage_contact_status);

        // Builds the five pages and selects tab 0, which also styles the tab bar and stores 0 as
        // the default index.
        initPagerContent();
        // Records the running version code; checkVersion sends the same code to the server.
        PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(this));

        // Starts an asynchronous avatar download. The logo set below uses the default avatar until
        // the download finishes and updateLogo replaces it.
        initProfile();

        initBottomAction();

        // The activity stays a GPS observer for its whole life. Monitoring itself starts in
        // onResume and stops in onPause.
        GpsManager.getInstance().init();
        GpsManager.getInstance().addObserver(this);
        AccountStatusObserver.getInstance().addObserver(this);

        // Delay of 500 ms before initObserver registers the profile and push observers.
        sendEmptyMessageDelayed(HANDLE_INIT_OBSERVER, 500);

        // Seeds the share, chat and friends badges from stored counts, so they are correct before
        // any observer callback arrives.
        initShareInfo();
        initMessageInfo();
        initFriendsInfo();
        initActionBarLogo();
        // 注册后进入: 先同步通讯录
        if (savedInstanceState == null && getIntent().getBooleanExtra("fromregister", false)) {
            // The result of this sync screen carries fromregister back, and onActivityResult then
            // starts locationPosition(true). The savedInstanceState check keeps a recreated
            // activity from launching it again.
            gotSyncContact(true);
        }
    }

    /**
     * Runs a pending app action once. The action is a JSON string saved in server config. An
     * "addstore" action with a non-empty storeid and no "id" key opens the auto-save store detail
     * for that store. Any other parsable action hands the whole string to showStoreRankView. For
     * example, {"action":"addstore","storeid":"12"} opens store 12 for the current user. If the
     * JSON has no "action" key, getString throws and nothing is shown.
     */
    private void doscheme() {
        String appaction = ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_STARE_APP_ACTION);
        if (appaction != null && appaction.length() > 0) {
            boolean isdo = false;
            try {
                // Strips backslashes so escaped quotes such as \" become plain quotes before
                // parsing.
                appaction = appaction.replace("\\", "");
                BFLOG.e("dataString", appaction);
                JSONObject appactionjson = new JSONObject(appaction);
                String action = appactionjson.getString("action");
                if (action != null && action.length() > 0) {
                    if (action.equals("addstore") && !appactionjson.has("id")) {
                        // 收藏未是否收藏的门店
                        String storeid = appactionjson.getString("storeid");
                        if (storeid != null && storeid.length() > 0) {
                            StoreUtils.showAutoSaveStoreDetailView(this,
                                    PublicFunction.String2int(storeid), PublicFunction.getUserId());
                            isdo = true;
                        }
                    }
                }
                if (!isdo) {
                    StoreUtils.showStoreRankView(this, appaction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears the saved action whether or not it could be handled, so the next onResume
            // does not repeat it.
            ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_STARE_APP_ACTION, null);
        }
    }

    private void updateLogo() {
        getSupportActionBar().setLogo(getLogo());
    }

    /**
     * Falls back to the rounded default avatar when getLogo returns no drawable.
     */
    private void initActionBarLogo() {
        Drawable logo = getLogo();
        if (logo == null) {
            Bitmap tBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.general_default_avatar);
            Bitmap mProfileAvatar = PublicFunction.makeRoundCorner(tBitmap);
            getSupportActionBar().setLogo(PublicFunction.Bitmap2Drawable(this, mProfileAvatar));
        } else {
            getSupportActionBar().setLogo(logo);
        }
    }

    /**
     * Seeds the chat tab badge from MessageController's stored count.
     */
    public void initMessageInfo() {
        int messagecount = MessageController.getInstance(this).getMessageCount();
        updateChatCount(messagecount);
    }

    /**
     * The friends badge shows friend requests plus "may know" suggestions together.
     * HANDLE_FRIENDREQUEST_NEW_MSG re-runs this method, so both counts are always read fresh from
     * PushInfoObserver instead of taken from the callback argument.
     */
    private void initFriendsInfo() {
        int friendrequestcount = PushInfoObserver.getInstance().getFriendRequestCount(this);
        int friendmayknowcount = PushInfoObserver.getInstance().getMayknowFriendCount(this);
        updateFriendsCount(friendrequestcount + friendmayknowcount);
    }

    /**
     * Reads all share-circle values in one query. Missing entries count as zero or false, and the
     * two flags are true only when the stored text is exactly "1". Stored counts must be decimal
     * integers, because Integer.valueOf throws NumberFormatException on any other text.
     */
    private void initShareInfo() {
        int atmecounts = 0;
        int aZancounts = 0;
        int aCommentcounts = 0;
        int aSharecounts = 0;
        boolean havenewshare = false;
        boolean sendfailbol = false;
        String configtypes = "7,15,8,9,14,16";
        // The list of type numbers goes to getConfigInfos as one string, and the map it returns is
        // then read back with the named ConfigUtils constants.
        HashMap<Integer, String> counts = ConfigInfoStorage.getInstance().getConfigInfos(
                configtypes);
        String atmecount = counts == null ? null : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT);
        String aZancount = counts == null ? null
                : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT);
        String aCommentcount = counts == null ? null
                : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_COMMENT_COUNT);
        String aSharecount = counts == null ? null
                : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT);
        String newshare = counts == null ? null
                : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_NEW);
        String s = counts == null ? null
                : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_SEND_FAIL);

        if (aSharecount != null) {
            aSharecounts = Integer.valueOf(aSharecount);
        }
        if (atmecount != null) {
            atmecounts = Integer.valueOf(atmecount);
        }
        if (aZancount != null) {
            aZancounts = Integer.valueOf(aZancount);
        }
        if (aCommentcount != null) {
            aCommentcounts = Integer.valueOf(aCommentcount);
        }
        if (newshare != null) {
            havenewshare = newshare.equals("1");
        }
        if (s != null) {
            sendfailbol = s.equals("1");
        }
        // The ATCONTENT count is passed as updateShareStatus's share count, in the fourth argument
        // position.
        updateShareStatus(atmecounts, aZancounts, aCommentcounts, aSharecounts, havenewshare,
                sendfailbol);
    }

    /**
     * Called from the HANDLE_INIT_OBSERVER message, not directly from onCreate.
     */
    private void initObserver() {
        ProfileInfoObservers.getInstance().addObserver(this);
        PushInfoObserver.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is tracked only while the screen is in front; onPause stops it.
        GpsManager.getInstance().startMonitor();
        // Runs the version check one second after resume. checkVersion limits itself to one server
        // call per hour after the user picks "later".
        sendEmptyMessageDelayed(HANDLE_CHECKVERSION, 1000);
        // Handles any pending app action every time the screen comes back to the front.
        doscheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GpsManager.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from every singleton so none of them calls back into a destroyed activity.
        // Bitmaps are recycled only after that.
        ChatMessageCountObserver.getInstance().removeObserver(this);
        AccountStatusObserver.getInstance().removeObserver(this);
        PushInfoObserver.getInstance().removeObserver(this);
        GpsManager.getInstance().removeObserver(this);
        ShareInfoObserver.getInstance().removeObserver(this);
        MessageController.getInstance(this).close();
        ProfileInfoObservers.getInstance().removeObserver(this);
        destroyLeftNewInfoObserver();
        MessageController.getInstance(this).close();
        try {
            // Errors from recycling the shared image loader are swallowed so that activity
            // teardown always finishes.
            AsyncImageLoader.recycle();
        } catch (Exception e) {

        }
    }

    /**
     * Works out the badge state. An update notice gives 1, drawn as the number 1 whatever the
     * notice count is. Otherwise an unverified user gives -2, shown as a dot. Otherwise the state
     * is 0. The bitmap is rebuilt only when the state differs from mNewInfoCount. For example,
     * getVersion returning 3 gives showcount 1 and a "1" badge; a later call that still sees an
     * update reuses the same bitmap.
     */
    private Drawable getLogo() {
        Drawable count = null;
        try {
            int needUpdate = PushInfoObserver.getInstance().getVersion(this);

            int showcount = 0;
            if (needUpdate > 0) {
                showcount = 1;
            }

            if (PublicFunction.getIfverify(PublicFunction.getUserId()) != 1 && showcount == 0)
                showcount = -2;

            if (mNewInfoCount != showcount) {
                mNewInfoCount = showcount;
                Bitmap tAllCount = mAllCountBitmap;
                // Builds the canvas from the downloaded avatar if it is still alive, or else from
                // the cached default avatar. The mutable ARGB_8888 copy lets the badge be drawn
                // without touching the cached sources.
                if (mProfileShowAvatar == null || mProfileShowAvatar.isRecycled()) {
                    if (mProfileBaseAvatar != null && !mProfileBaseAvatar.isRecycled()) {
                        mProfileShowAvatar = mProfileBaseAvatar.copy(
                                Bitmap.Config.ARGB_8888, true);
                    } else {
                        if (mProfileResourceAvatar == null) {
                            mProfileResourceAvatar = BitmapFactory.decodeResource(this
                                    .getResources(), R.drawable.general_default_avatar);
                            mProfileResourceAvatar = PublicFunction
                                    .makeRoundCorner(mProfileResourceAvatar);
                        }
                        mProfileShowAvatar = mProfileResourceAvatar
                                .copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
                if (showcount > 0) {
                    mAllCountBitmap = PublicFunction.getIconTopRightCount(this, mProfileShowAvatar,
                            showcount, true);
                } else if (showcount < 0) {
                    mAllCountBitmap = PublicFunction.getIconTopRightDot(this, mProfileShowAvatar);
                } else {
                    mAllCountBitmap = mProfileShowAvatar.copy(
                            Bitmap.Config.ARGB_8888, true);
                }

                // The old logo bitmap is recycled only after its replacement exists, so the logo
                // is never left pointing at a freed bitmap.
                if (tAllCount != null && !tAllCount.isRecycled()) {
                    tAllCount.recycle();
                    tAllCount = null;
                }
            }

            if (mAllCountBitmap != null && !mAllCountBitmap.isRecycled()) {
                count = PublicFunction.Bitmap2Drawable(this, mAllCountBitmap);
            }
        } catch (OutOfMemoryError e) {
            // When memory runs out, this drops the logo and both avatar layers, runs GC and
            // finalization, then calls getLogo again with the state reset. The retry then rebuilds
            // the logo from the cached default avatar.
            for (; count == null;) {
                if (mAllCountBitmap != null && !mAllCountBitmap.isRecycled()) {
                    mAllCountBitmap.recycle();
                    mAllCountBitmap = null;
                }

                if (mProfileShowAvatar != null && !mProfileShowAvatar.isRecycled()) {
                    mProfileShowAvatar.recycle();
                    mProfileShowAvatar = null;
                }

                if (mProfileBaseAvatar != null && !mProfileBaseAvatar.isRecycled()) {
                    mProfileBaseAvatar.recycle();
                    mProfileBaseAvatar = null;
                }
                System.gc();
                System.runFinalization();
                // -1 makes getLogo build the bitmap again
                mNewInfoCount = -1;
                count = getLogo();
            }
        }
        return count;
    }

    /**
     * Returns the bitmap this activity owns. updateRadarStatus recycles it on the next update, so
     * callers should not keep it beyond that.
     */
    public Bitmap getRadarIcon() {
        return mRadarIcon;
    }

    public int getRadarAllFriendsCount() {
        return mRadarAllFriendsCount;
    }

    /**
     * Used only by onDestroy. It frees the radar and friend-store bitmaps, then the tab badge
     * bitmaps through recycleBitmap.
     */
    private void destroyLeftNewInfoObserver() {
        if (mRadarIcon != null && !mRadarIcon.isRecycled()) {
            mRadarIcon.recycle();
            mRadarIcon = null;
        }
        if (mFriendStoreCountBitmap != null && !mFriendStoreCountBitmap.isRecycled()) {
            mFriendStoreCountBitmap.recycle();
            mFriendStoreCountBitmap = null;
        }
        recycleBitmap();
    }

    /**
     * Downloads the small version of the avatar. On success it replaces the base layer with a
     * rounded mutable copy. It then clears the show layer and resets mNewInfoCount, so getLogo
     * rebuilds the logo from the new picture. A failed or cancelled load leaves the current logo
     * as it is.
     */
    private void initProfileAvatar(Pic aAvatar) {
        String avatarsmallurl = ApiConfig.getSmallPicUrl(aAvatar.getPic_url(), aAvatar.getPic_id());

        AsyncImageLoader.getImage(avatarsmallurl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    if (mProfileBaseAvatar != null && !mProfileBaseAvatar.isRecycled()) {
                        mProfileBaseAvatar.recycle();
                        mProfileBaseAvatar = null;
                    }
                    Bitmap showavatar = PublicFunction.makeRoundCorner(loadedImage);
                    mProfileBaseAvatar = showavatar.copy(Bitmap.Config.ARGB_8888,
                            true);
                    mNewInfoCount = -1;
                    mProfileShowAvatar = null;
                    updateLogo();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Downloads an avatar only when the stored head has a positive pic id; otherwise the default
     * avatar stays in the logo.
     */
    private void initProfile() {
        user = AccountInfoStorage.getInstance().getUserInfo();
        if (user != null) {
            if (user.getHead().getPic_id() > 0) {
                initProfileAvatar(user.getHead());
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opening the radar marks its items as seen: the new count becomes 0 while the last known
     * total is kept, which clears the radar icon and the found tab badge.
     */
    public void showFriendsStoreRadar() {
        Intent intent = new Intent(this, FriendshipStoreRadar.class);
        startActivity(intent);
        updateRadarStatus(mNearbyFriendStoreCount, 0);
    }

    /**
     * Routes titles to the support action bar.
     */
    @Override
    @SuppressLint("NewApi")
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * If GPS already has a location, it confirms the city from it and refreshes nearby data at
     * once. Otherwise it shows a progress dialog, adds a one-shot listener and starts GPS. The
     * listener removes itself on its first callback, so a later position change cannot confirm the
     * city a second time.
     */
    private void locationPosition(final boolean aFromRegister) {
        if (!isFinishing()) {
            AMapLocation t = GpsManager.getInstance().getCurrentLocation();
            if (t != null) {
                comfirmCity(t, aFromRegister);
                refreshPosition(t, -1);
            } else {
                showLoadingProgressDialog(R.string.home_load_gps_ing);
                GpsInfoListener tGpsInfoListener = new GpsInfoListener() {

                    @Override
                    public void onPositionFail() {
                        showConfirmCityFail(aFromRegister);
                        GpsManager.getInstance().removeObserver(this);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onPositionChanged(AMapLocation aAMapLocation, int aChangeDistance) {
                        GpsManager.getInstance().removeObserver(this);
                        comfirmCity(aAMapLocation, aFromRegister);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNewPosition(AMapLocation aAMapLocation) {
                        comfirmCity(aAMapLocation, aFromRegister);
                        GpsManager.getInstance().removeObserver(this);
                        dismissProgressDialog();
                    }

                };
                GpsManager.getInstance().addObserver(tGpsInfoListener);
                GpsManager.getInstance().start();
            }
        }
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Asks whether to switch to the detected city. Yes saves the city only if CityInfoStorage
     * knows it, then refreshes the found page. Yes and no both go on to the city share screen; the
     * back key only closes the dialog.
     */
    private void confirmNewCity(String aNewCity) {
        final String cn = aNewCity;
        publicDialog(this, new String[] {
                getString(R.string.prompt),
                getString(R.string.new_city) + aNewCity,
                getString(R.string.prompt_no), getString(R.string.prompt_yes)
        }, new VellaniaDialog.OnVellaniaDialogClick() {

            @Override
            public void OnRightClick(Dialog aDialog) {
                SharePreferenceUtil tSharePreferenceUtil = new SharePreferenceUtil("city");
                City citys = CityInfoStorage.getInstance().getCity(cn);
                if (citys != null) {
                    tSharePreferenceUtil.setCityId(citys.getId());
                    tSharePreferenceUtil.setCity(cn);
                    tSharePreferenceUtil.setFoodCity(cn);
                    updateCity();
                }
                FoodShareUtils.showCityShare(Homepage.this, REQUESTCODE_CITYSHARE);
                aDialog.dismiss();
            }

            @Override
            public void OnLeftClick(Dialog aDialog) {
                FoodShareUtils.showCityShare(Homepage.this, REQUESTCODE_CITYSHARE);
                aDialog.dismiss();
            }

            @Override
            public void OnBackKeyClick(Dialog aDialog) {
                aDialog.dismiss();
            }
        });
    }

    /**
     * With no saved city, it locates the user first. Otherwise it compares the saved food city
     * with the current GPS city, after removing the R.string.city text from the GPS name. A
     * mismatch asks the user once; a match goes straight to city share. If there is no current
     * location, t.getCity() throws and the catch opens city share directly.
     */
    public void showCityShare() {
        SharePreferenceUtil tSharePreferenceUtil = new SharePreferenceUtil("city");
        if (tSharePreferenceUtil.getCity().equals("")) {
            locationPosition(false);
        } else {
            try {
                AMapLocation t = GpsManager.getInstance().getCurrentLocation();
                String oldcity = tSharePreferenceUtil.getFoodCity();
                String tcurrentcity = t.getCity().replace(getString(R.string.city), "");
                if (!oldcity.equals(tcurrentcity)) {
                    if (isAskChangeCity) {
                        FoodShareUtils.showCityShare(Homepage.this, REQUESTCODE_CITYSHARE);
                    } else {
                        isAskChangeCity = true;
                        confirmNewCity(tcurrentcity);
                    }
                } else {
                    FoodShareUtils.showCityShare(Homepage.this, REQUESTCODE_CITYSHARE);
                }
            } catch (Exception e) {
                FoodShareUtils.showCityShare(this, REQUESTCODE_CITYSHARE);
            }
        }
    }

    public void gotofindStore() {
        Intent gotofind = new Intent(this, FindStoreIndex.class);
        this.startActivity(gotofind);
    }

    public void gotoChatDate() {
        Intent gotofind = new Intent(this, ChatDateActivity.class);
        this.startActivity(gotofind);
    }

    /**
     * Hides the share badge only when it is not the count badge tagged "atme". The dot and the
     * send-error icon, both tagged "notatme", are cleared, while an unread count stays visible.
     */
    public void setShareStatusHide() {
        if (mShareStatusView != null && mShareStatusView.getVisibility() == View.VISIBLE) {
            boolean isatme = false;
            Object tag = mShareStatusView.getTag();
            if (tag != null && tag instanceof String) {
                if (tag.equals("atme")) {
                    isatme = true;
                }
            }
            if (!isatme) {
                mShareStatusView.setVisibility(View.GONE);
            }
        }
    }

    public void showFriendsView() {
        setSelectedBottom(1, false);
    }

    /**
     * Maps each tab to its pager index: contacts 0, friends 1, share 2, found 3, chat 4.
     * collect_store_view belongs to the custom action-bar view for page 0.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.collect_store_view) {
            StoreUtils.gotoAddStore(this);
        } else if (view.getId() == R.id.homepage_contact) {
            setSelectedBottom(0, false);
        } else if (view.getId() == R.id.homepage_friends) {
            setSelectedBottom(1, false);
        } else if (view.getId() == R.id.homepage_share_circle) {
            setSelectedBottom(2, false);
        } else if (view.getId() == R.id.homepage_found) {
            setSelectedBottom(3, false);
        } else if (view.getId() == R.id.homepage_chat) {
            setSelectedBottom(4, false);
        }
    }

    /**
     * The profile screen's result can ask for a restart through the splash screen ("finish" = 1)
     * or for a profile reload ("sync" = 1).
     */
    public void gotoMyProfile() {
        Intent intent = new Intent(this, MyProfileActivity.class);
        this.startActivityForResult(intent, REQUESTCODE_EDIT_PROFILE);
    }

    /**
     * The fromregister extra must come back in the result data; only then does onActivityResult
     * start locating the user for the first city.
     */
    public void gotSyncContact(boolean aFromRegister) {
        Intent intent = new Intent(this, SyncContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 0);
        intent.putExtra("data", bundle);
        intent.putExtra("fromregister", aFromRegister);
        this.startActivityForResult(intent, REQUESTCODE_SYNC_CONTACT);
    }

    private void updateCity() {
        if (mFoundIndexFragment != null) {
            mFoundIndexFragment.updateCityName();
        }
    }

    /**
     * resultCode is not checked; each case decides what to do from the request code and whether
     * data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_CITYSHARE:
                updateCity();
                break;
            case REQUESTCODE_SYNC_CONTACT:
                if (data != null && data.getBooleanExtra("fromregister", false)) {
                    locationPosition(true);
                }
                break;
            case REQUESTCODE_SELECT_CITY_FOR_RECOMMEND:
            case REQUESTCODE_SELECT_CITY:
                // The city name returned by SelectCityActivity becomes the saved city, the food
                // city and the city id. The recommend request code means the picker was opened
                // from the register flow.
                if (data != null && data.getStringExtra("city") != null) {
                    String cityname = data.getStringExtra("city");
                    City citys = CityInfoStorage.getInstance().getCity(cityname);
                    SharePreferenceUtil tSharePreferenceUtil = new SharePreferenceUtil("city");
                    tSharePreferenceUtil.setCityId(citys.getId());
                    tSharePreferenceUtil.setCity(cityname);
                    tSharePreferenceUtil.setFoodCity(cityname);

                    if (requestCode == REQUESTCODE_SELECT_CITY_FOR_RECOMMEND) {
                        gotoShowRecommendStores();
                    } else {
                        FoodShareUtils.showCityShare(Homepage.this, REQUESTCODE_CITYSHARE);
                    }
                    updateCity();
                }
                break;
            case REQUESTCODE_EDIT_PROFILE:
                if (data != null) {
                    // "finish" is checked before "sync", so a result carrying both restarts the
                    // app rather than reloading the profile.
                    if (data.getIntExtra("finish", -1) == 1) {
                        Intent intent = new Intent(this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (data.getIntExtra("sync", -1) == 1) {
                        user = AccountInfoStorage.getInstance().getUserInfo();
                        // Forces getLogo to rebuild, because the verification state or avatar may
                        // have changed.
                        mNewInfoCount = -1;
                        updateLogo();
                    }
                }
                
                break;
            case REQUESTCODE_FAV_STORE:
                if (data != null) {
                    StoreBase tStoreBase = (StoreBase) data.getSerializableExtra("savestorebase");
                    // Refreshes the contacts page entry for the store that was just saved.
                    if (mContactsFragment != null && tStoreBase != null) {
                        mContactsFragment.updateNewContactView(tStoreBase.getId());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does not finish the activity. It sends the launcher home intent, so this screen stays in the
     * task. It also records the close event and uploads collected behavior data. Clearing the load
     * flag lets the next position update request nearby stores again.
     */
    @Override
    protected void onKeyBack() {
        isloadNearByFriendStore = false;
        StatiticsUtils.tongji(TAG, StatiticsUtils.CLOSE);
        VellaniaStatisticsSDK.getInstance(this).uploadAllBehavior();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void OnNewFriendRequestCount(int aCount) {
        // Both friend callbacks post the same message, and the handler re-reads both counts.
        sendEmptyMessage(HANDLE_FRIENDREQUEST_NEW_MSG);
    }

    @Override
    public void OnNewMayknowFriendsCount(int aCount) {
        sendEmptyMessage(HANDLE_FRIENDREQUEST_NEW_MSG);
    }

    @Override
    public void OnNewFriendStoreCount(int aCount) {
        // No case in onHandleMessage handles this code, so posting it changes nothing on screen.
        sendEmptyMessage(HANDLE_FRIENDSTORE_NEW_MSG);
    }

    @Override
    public void OnNewStoreNoticeCount(int aCount) {
        sendEmptyMessage(HANDLE_STORENOTICE_NEW_MSG);
    }

    @Override
    public void OnNewVersionNoticeCount(int aCount) {
        // Only a positive count rebuilds the logo; a zero count leaves the current badge.
        if (aCount > 0) {
            sendEmptyMessage(HANDLE_VERSIONNOTICE_NEW_MSG);
        }
    }

    /**
     * Empty on purpose here, so the back gesture does nothing on this screen.
     */
    @Override
    protected void onGestureBack() {
    }

    @Override
    public void onPositionChanged(AMapLocation aAMapLocation, int aChangeDistance) {
        BFLOG.e("onPositionChanged", "aChangeDistance:" + aChangeDistance);
        // When no nearby-store request is pending, -1 makes refreshPosition load immediately.
        // While a request is pending, the real distance is passed, and loadNearByFriendStore skips
        // the load anyway.
        if (isloadNearByFriendStore) {
            refreshPosition(aAMapLocation, aChangeDistance);
        } else {
            refreshPosition(aAMapLocation, -1);
        }
    }

    @Override
    public void onNewPosition(AMapLocation aAMapLocation) {
        refreshPosition(aAMapLocation, -1);
    }

    /**
     * The contacts page's nearby data is refreshed on every fix. Friend stores are reloaded only
     * when the distance is -1 (forced) or larger than GpsManager.LOCATION_CHANGED_DISTANCE.
     */
    private void refreshPosition(AMapLocation aAMapLocation, int aChangeDistance) {
        if (mContactsFragment != null) {
            mContactsFragment.updateNearby();
        }
        if (aChangeDistance > GpsManager.LOCATION_CHANGED_DISTANCE || aChangeDistance == -1) {
            loadNearByFriendStore(aAMapLocation);
        }
    }

    /**
     * Failures seen by the long-lived observer are ignored. The one-shot listener in
     * locationPosition reports its own failure.
     */
    @Override
    public void onPositionFail() {
    }

    /**
     * When a city is saved, selectcity equals it, so the name is always looked up from the
     * coordinates and that looked-up name is confirmed. Only when nothing is saved and the fix
     * carries a non-empty city is that city used directly. A trailing R.string.city suffix is cut
     * at its last occurrence before confirming.
     */
    private void comfirmCity(final AMapLocation aAMapLocation, final boolean aFromRegister) {
        if (!isFinishing()) {
            SharePreferenceUtil tSharePreferenceUtil = new SharePreferenceUtil("city");
            String oldcity = tSharePreferenceUtil.getCity();
            String tcurrentcity = aAMapLocation.getCity();
            String selectcity = null;
            if (oldcity == null || oldcity.length() == 0) {
                if (tcurrentcity == null) {
                    selectcity = null;
                } else {
                    selectcity = tcurrentcity;
                }
            } else {
                selectcity = oldcity;
            }

            if (null == selectcity || oldcity.equals(selectcity)) {
                GpsManager.getInstance().getCityName(aAMapLocation, new CityNameListener() {

                    @Override
                    public void onCityName(String aCityName) {
                        String tmp = aCityName;
                        if (tmp.endsWith(getResources().getString(R.string.city))) {
                            tmp = tmp.substring(0,
                                    tmp.lastIndexOf(getResources().getString(R.string.city)));
                        }
                        showConfirmCity(tmp, aFromRegister);
                    }

                    @Override
                    public void onFail() {
                        showConfirmCityFail(aFromRegister);
                    }

                });
            } else {
                String tmp = selectcity;
                if (tmp.endsWith(getResources().getString(R.string.city))) {
                    tmp = tmp.substring(0,
                            tmp.lastIndexOf(getResources().getString(R.string.city)));
                }
                showConfirmCity(tmp, aFromRegister);
            }
        }
    }

    private void gotoShowRecommendStores() {
        
    }

    /**
     * The name must exist in CityInfoStorage; an unknown name shows the failure dialog instead. On
     * success it saves the city id, city and food city, goes to the register or city-share path,
     * and refreshes the found page.
     */
    private void showConfirmCity(String aCityName, boolean aFromRegister) {
        SharePreferenceUtil tSharePreferenceUtil = new SharePreferenceUtil("city");
        City citys = CityInfoStorage.getInstance().getCity(aCityName);
        if (citys == null) {
            showConfirmCityFail(aFromRegister);
            return;
        }
        tSharePreferenceUtil.setCityId(citys.getId());
        tSharePreferenceUtil.setCity(aCityName);
        tSharePreferenceUtil.setFoodCity(aCityName);

        if (aFromRegister) {
            gotoShowRecommendStores();
        } else {
            FoodShareUtils.showCityShare(Homepage.this, REQUESTCODE_CITYSHARE);
        }

        updateCity();
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Choose-city opens SelectCityActivity preset to the saved city. The request code carries
     * aFromRegister into onActivityResult, so the register flow continues after the pick.
     */
    private void showConfirmCityFail(final boolean aFromRegister) {
        publicDialog(this, new String[] {
                getString(R.string.gps), getString(R.string.new_city_none),
                getString(R.string.cancel), getString(R.string.choose_city)
        }, new VellaniaDialog.OnVellaniaDialogClick() {

            @Override
            public void OnRightClick(Dialog aDialog) {
                aDialog.dismiss();
                SharePreferenceUtil tSharePreferenceUtil = new SharePreferenceUtil("city");
                Intent intent = new Intent(Homepage.this, SelectCityActivity.class);
                intent.putExtra("city", tSharePreferenceUtil.getCity());
                startActivityForResult(intent, aFromRegister ? REQUESTCODE_SELECT_CITY_FOR_RECOMMEND
                        : REQUESTCODE_SELECT_CITY);
            }

            @Override
            public void OnLeftClick(Dialog aDialog) {
                aDialog.dismiss();
            }

            @Override
            public void OnBackKeyClick(Dialog aDialog) {
                aDialog.dismiss();
            }
        });
    }

    /**
     * Sends coordinates as "longitude,latitude,0", longitude first. For example, longitude 116.4
     * and latitude 39.9 give "116.4,39.9,0". The flag is cleared on both success and failure, so a
     * failed request does not block later ones.
     */
    private void loadNearByFriendStore(AMapLocation aAMapLocation) {
        if (!isloadNearByFriendStore) {
            isloadNearByFriendStore = true;
            String gps = aAMapLocation.getLongitude() + "," + aAMapLocation.getLatitude() + ",0";
            ApiStore.getInstance().friendStoreNearCount(this, gps, new OnFriendStoreNearCountListener() {

                @Override
                public void onSuccess(int aTotalCount, int aNewCount) {
                    updateRadarStatus(aTotalCount, aNewCount);
                    mNearbyFriendStoreCount = aTotalCount;
                    isloadNearByFriendStore = false;
                }

                @Override
                public void onFailure(String aResponseCode) {
                    isloadNearByFriendStore = false;
                }

            });
        }
    }

    /**
     * Keeps the total for the found page and creates a count icon only when aNewCount is above
     * zero. Zero or less leaves the icon null and hides the found tab badge.
     */
    private void updateRadarStatus(int aTotalCount, int aNewCount) {
        if (mRadarIcon != null && !mRadarIcon.isRecycled()) {
            mRadarIcon.recycle();
            mRadarIcon = null;
        }
        mRadarAllFriendsCount = aTotalCount;
        if (aNewCount > 0) {
            mRadarIcon = PublicFunction.getMenuCountBitmap(this, aNewCount, true);
        } else {
            mRadarIcon = null;
        }
        updateRadarFoundsCount(aNewCount);

        if (mFoundIndexFragment != null) {
            mFoundIndexFragment.setRadarIcon(getRadarIcon(), aTotalCount);
        }
    }

    /**
     * Applies the queued observer updates on the handler that BaseActivity runs.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == HANDLE_CHECKVERSION) {
            checkVersion();
        } else if (msg.what == HANDLE_FRIENDREQUEST_NEW_MSG) {
            initFriendsInfo();
        } else if (msg.what == HANDLE_VERSIONNOTICE_NEW_MSG) {
            // Resetting to -1 makes getLogo rebuild even when the badge state looks unchanged.
            // onVerifySuccess posts this same message.
            mNewInfoCount = -1;
            updateLogo();
        } else if (msg.what == HANDLE_UPDATE_TONGCHENG) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = 5;
            params.rightMargin = 5;
            
        } else if (msg.what == HANDLE_INIT_OBSERVER) {
            initObserver();
        } else if (msg.what == HANDLE_EXIT) {
            T.cancelToast();
        } else if (msg.what == HANDLE_UPDATE_SHARE_STATUS) {
            // The keys must match those written in OnNewShareStatus. "newcount" holds the
            // callback's first count and becomes updateShareStatus's at-me argument.
            Bundle data = msg.getData();
            if (data != null) {
                int newcount = data.getInt("newcount");
                int aCommentCount = data.getInt("aCommentCount");
                int aZanCount = data.getInt("aZanCount");
                int aSharecount = data.getInt("aSharecount");
                boolean haveNewShare = data.getBoolean("newshare");
                boolean sendsharefail = data.getBoolean("sendsharefail");
                updateShareStatus(newcount, aZanCount, aCommentCount, aSharecount, haveNewShare,
                        sendsharefail);
            }
        } else if (HANDLE_UPDATE_CHAT_STATUS == msg.what) {
            // The count arrives in arg1, as set by OnUpdateMessageCount.
            int count = msg.arg1;
            updateChatCount(count);
        }
    }

    @Override
    public void OnNewMessageNoticeCount(int aCount) {
    }

    @Override
    public void OnNewName(String aName) {
        // Only the cached UserInfo changes here; the logo shows no name, sex or birthday.
        user.setName(aName);
    }

    @Override
    public void OnNewSex(int aSex) {
        user.setSex(aSex);
    }

    @Override
    public void OnNewAvatar(Pic aAvatar) {
        // Stores the new head and downloads it, and the download then rebuilds the logo.
        user.setHead(aAvatar);
        initProfileAvatar(aAvatar);
    }

    @Override
    public void OnNewBirthDay(long aBirthday) {
        user.setBirthday(aBirthday);
    }

    /**
     * Picks one of four badge looks. A positive sum of all four counts shows a count bitmap tagged
     * "atme". Otherwise a send failure shows the error icon. Otherwise a positive at-me plus share
     * count shows that count. Otherwise a new share shows a dot, and with nothing new the badge is
     * hidden. For example, at-me 2, likes 1, comments 0, shares 0 gives a badge of 3. With all
     * counts zero, no failure and a new share, the result is a dot tagged "notatme".
     */
    private void updateShareStatus(int aAtMeCount, int aZanCount, int aCommentCount,
            int aShareCount, boolean aHaveNewShare, boolean aIsSendFail) {
        int shownewcount = aAtMeCount + aZanCount + aCommentCount + aShareCount;
        if (shownewcount > 0) {
            // The new bitmap is created before the old one is recycled, and the view is then
            // pointed at the new one.
            Bitmap tStoreNoticeCountBitmap = PublicFunction.getMsgCountBitmap(this, shownewcount);
            if (mShareCountBitmap != null && !mShareCountBitmap.isRecycled()) {
                mShareCountBitmap.recycle();
                mShareCountBitmap = null;
            }
            mShareCountBitmap = tStoreNoticeCountBitmap;
            mShareStatusView.setImageBitmap(mShareCountBitmap);
            mShareStatusView.setTag("atme");
            mShareStatusView.setVisibility(View.VISIBLE);
        } else {
            if (mShareStatusView != null) {
                shownewcount = aAtMeCount + aShareCount;
                if (aIsSendFail) {
                    mShareStatusView.setImageResource(R.drawable.convo_error);
                    mShareStatusView.setVisibility(View.VISIBLE);
                    mShareStatusView.setTag("notatme");
                } else {
                    if (shownewcount > 0) {
                        if (mShareCountBitmap != null) {
                            // Detaches the bitmap from the view before recycling it, so the view
                            // never draws a freed bitmap.
                            mShareStatusView.setImageBitmap(null);
                            if (!mShareCountBitmap.isRecycled()) {
                                mShareCountBitmap.recycle();
                                mShareCountBitmap = null;
                            }
                        }
                        mShareCountBitmap = PublicFunction.getMsgCountBitmap(this,
                                shownewcount);
                        mShareStatusView.setImageBitmap(mShareCountBitmap);
                        mShareStatusView.setTag("atme");
                        mShareStatusView.setVisibility(View.VISIBLE);
                    } else {
                        if (aHaveNewShare) {
                            mShareStatusView.setImageResource(R.drawable.msg_new_dot_prompt);
                            mShareStatusView.setVisibility(View.VISIBLE);
                            mShareStatusView.setTag("notatme");
                        } else {
                            mShareStatusView.setVisibility(View.GONE);
                            mShareStatusView.setTag("notatme");
                        }
                    }
                }
            }
        }
    }

    /**
     * Each of the five tabs is one fifth of the screen wide, using integer division, and all five
     * share one LayoutParams object. A 1080 px screen gives 216 px per tab; 1081 px also gives
     * 216, leaving 1 px over.
     */
    private void initBottomAction() {
        int width = PublicFunction.getScreenWidth() / 5;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.homepage_friends).setLayoutParams(llp);
        findViewById(R.id.homepage_chat).setLayoutParams(llp);
        findViewById(R.id.homepage_contact).setLayoutParams(llp);
        findViewById(R.id.homepage_share_circle).setLayoutParams(llp);
        findViewById(R.id.homepage_found).setLayoutParams(llp);
        findViewById(R.id.homepage_found).setOnClickListener(this);
        findViewById(R.id.homepage_share_circle).setOnClickListener(this);
        findViewById(R.id.homepage_friends).setOnClickListener(this);
        findViewById(R.id.homepage_chat).setOnClickListener(this);
        findViewById(R.id.homepage_contact).setOnClickListener(this);
    }

    /**
     * Page 0 shows the custom collect-store view and the home logo. Every other page shows its
     * title and hides both. When the change comes from a swipe, page 0's view appears after 800 ms
     * and only if the pager is still on page 0, so swiping quickly past it shows nothing.
     */
    private void updateActionbar(final int aIndex, boolean isScroll) {
        if (aIndex == 0) {
            if (mCollectView == null) {
                mCollectView = View.inflate(this, R.layout.homepage_actionbar_collect_store, null);
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getSupportActionBar().setCustomView(mCollectView, lp);
                mCollectView.findViewById(R.id.collect_store_view).setOnClickListener(this);
            }
            if (isScroll) {
                mCollectView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mMyViewPager != null && mMyViewPager.getCurrentItem() == 0) {
                            getSupportActionBar().setDisplayShowCustomEnabled(true);
                            getSupportActionBar().setDisplayShowHomeEnabled(true);
                        }
                    }
                }, 800);
            } else {
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        } else if (aIndex == 1) {
            getSupportActionBar().setTitle(R.string.homepage_friends);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        } else if (aIndex == 2) {
            getSupportActionBar().setTitle(R.string.homepage_share_circle);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        } else if (aIndex == 3) {
            getSupportActionBar().setTitle(R.string.homepage_found);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        } else if (aIndex == 4) {
            getSupportActionBar().setTitle(R.string.homepage_message);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // Any page change while the bottom bar is not shown closes the share page's comment view.
        if (mBottomBar != null && !mBottomBar.isShown()) {
            if (mFoodShareListFragment != null) {
                mFoodShareListFragment.closeCommentView();
            }
        }
    }

    /**
     * Tapping the already selected tab changes nothing, except on tab 2, where it refreshes the
     * share list. A real change moves the pager, updates the action bar, resets all five tabs to
     * their normal look, highlights the chosen one and stores the index as the default page.
     */
    private void setSelectedBottom(int aIndex, boolean isScroll) {
        if (mCurrentSelectedIndex == aIndex && !isScroll) {
            if (aIndex == 2) {
                if (mFoodShareListFragment != null) {
                    mFoodShareListFragment.refreshContent();
                }
            }
        } else {
            mCurrentSelectedIndex = aIndex;
            if (mMyViewPager != null) {
                // When the change came from a swipe (isScroll), the pager already shows this page,
                // so this call does not move it again.
                mMyViewPager.setCurrentItem(aIndex, isScroll);
            }
            updateActionbar(aIndex, isScroll);
            findViewById(R.id.homepage_friends).setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            findViewById(R.id.homepage_chat).setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            findViewById(R.id.homepage_contact).setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            findViewById(R.id.homepage_share_circle).setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            findViewById(R.id.homepage_found).setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            TextView homepage_index_icon = (TextView) findViewById(R.id.homepage_friends_icon);
            TextView homepage_chat_icon = (TextView) findViewById(R.id.homepage_chat_icon);
            TextView homepage_contact_icon = (TextView) findViewById(R.id.homepage_contact_icon);
            TextView homepage_share_circle_icon = (TextView) findViewById(R.id.homepage_share_circle_icon);
            TextView homepage_found_icon = (TextView) findViewById(R.id.homepage_found_icon);

            homepage_index_icon.setTextColor(getResources()
                    .getColor(R.color.index_bottom_actionbar_normal));
            homepage_chat_icon.setTextColor(getResources()
                    .getColor(R.color.index_bottom_actionbar_normal));
            homepage_contact_icon.setTextColor(getResources()
                    .getColor(R.color.index_bottom_actionbar_normal));
            homepage_share_circle_icon.setTextColor(getResources()
                    .getColor(R.color.index_bottom_actionbar_normal));
            homepage_found_icon.setTextColor(getResources()
                    .getColor(R.color.index_bottom_actionbar_normal));

            homepage_index_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.general_bottom_function_friend_button_normal, 0, 0);
            homepage_contact_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.general_bottom_address_book_button_normal, 0, 0);
            homepage_share_circle_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.general_bottom_function_cate_circle_button_normal, 0, 0);
            homepage_chat_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.general_bottom_function_chat_about_dinner_button_normal, 0, 0);
            homepage_found_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.general_bottom_function_find_button_normal, 0, 0);

            if (aIndex == 0) {
                homepage_contact_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.general_bottom_address_book_button_press, 0, 0);
                homepage_contact_icon
                        .setTextColor(getResources().getColor(R.color.theme_text_color));
            } else if (aIndex == 1) {
                homepage_index_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.general_bottom_function_friend_button_press, 0, 0);
                homepage_index_icon.setTextColor(getResources().getColor(R.color.theme_text_color));
            } else if (aIndex == 2) {
                homepage_share_circle_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.general_bottom_function_cate_circle_button_press, 0, 0);
                homepage_share_circle_icon.setTextColor(getResources().getColor(
                        R.color.theme_text_color));
            } else if (aIndex == 3) {
                homepage_found_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.general_bottom_function_find_button_press, 0, 0);
                homepage_found_icon.setTextColor(getResources().getColor(R.color.theme_text_color));
            } else if (aIndex == 4) {
                homepage_chat_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.general_bottom_function_chat_about_dinner_button_press, 0, 0);
                homepage_chat_icon.setTextColor(getResources().getColor(R.color.theme_text_color));
            }
            
            // Stores the index as text under the default-index config type.
            ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_HOMEPAGE_DEFAULT_INDEX, String.valueOf(aIndex));
        }
    }

    /**
     * Packs the share state into a Bundle for HANDLE_UPDATE_SHARE_STATUS, so the badge view is
     * changed only from onHandleMessage.
     */
    @Override
    public void OnNewShareStatus(int aNewCount, int aCommentCount, int aZanCount, int aShareAtcount,
            boolean aHaveNewShare, boolean aSendShareFail) {
        Message msg = obtainMessage();
        msg.what = HANDLE_UPDATE_SHARE_STATUS;
        Bundle data = new Bundle();
        data.putInt("newcount", aNewCount);
        data.putInt("aSharecount", aShareAtcount);
        data.putInt("aCommentCount", aCommentCount);
        data.putInt("aZanCount", aZanCount);
        data.putBoolean("newshare", aHaveNewShare);
        data.putBoolean("sendsharefail", aSendShareFail);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    public void OnShareDBChanged(ShareDetail aShareDetail) {

    }

    @Override
    public void OnUpdateMessageCount(int count) {
        // The count travels in arg1; no Bundle is needed for a single int.
        Message msg = obtainMessage();
        msg.what = HANDLE_UPDATE_CHAT_STATUS;
        msg.arg1 = count;
        sendMessage(msg);
    }

    /**
     * A positive count replaces the badge bitmap; zero or a negative count hides the badge and
     * keeps the old bitmap until the next update or onDestroy.
     */
    private void updateChatCount(int messagecount) {
        if (mChatStatusView != null) {
            if (messagecount > 0) {
                if (mNewChatCount != null && !mNewChatCount.isRecycled()) {
                    mNewChatCount.recycle();
                    mNewChatCount = null;
                }
                mNewChatCount = PublicFunction.getMenuCountBitmap(this, messagecount, true);

                mChatStatusView.setVisibility(View.VISIBLE);
                mChatStatusView.setImageBitmap(mNewChatCount);
            } else {
                mChatStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern as the chat badge, for the contacts tab.
     */
    public void updateContactsCount(int messagecount) {
        if (mContactStatusView != null) {
            if (messagecount > 0) {
                if (mNewContactsInfoCount != null && !mNewContactsInfoCount.isRecycled()) {
                    mNewContactsInfoCount.recycle();
                    mNewContactsInfoCount = null;
                }
                mNewContactsInfoCount = PublicFunction.getMenuCountBitmap(this, messagecount, true);
                mContactStatusView.setVisibility(View.VISIBLE);
                mContactStatusView.setImageBitmap(mNewContactsInfoCount);
            } else {
                mContactStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the found tab; updateRadarStatus calls it with the new nearby friend store
     * count.
     */
    public void updateRadarFoundsCount(int messagecount) {
        if (mFoundStatusView != null) {
            if (messagecount > 0) {
                if (mNewRadarInfoCount != null && !mNewRadarInfoCount.isRecycled()) {
                    mNewRadarInfoCount.recycle();
                    mNewRadarInfoCount = null;
                }
                mNewRadarInfoCount = PublicFunction.getMenuCountBitmap(this, messagecount, true);
                mFoundStatusView.setVisibility(View.VISIBLE);
                mFoundStatusView.setImageBitmap(mNewRadarInfoCount);
            } else {
                mFoundStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the friends tab; the count passed in is requests plus "may know"
     * suggestions.
     */
    public void updateFriendsCount(int messagecount) {
        if (mFriendsStatusView != null) {
            if (messagecount > 0) {
                if (mNewFriendsCount != null && !mNewFriendsCount.isRecycled()) {
                    mNewFriendsCount.recycle();
                    mNewFriendsCount = null;
                }
                mNewFriendsCount = PublicFunction.getMenuCountBitmap(this, messagecount, true);
                mFriendsStatusView.setVisibility(View.VISIBLE);
                mFriendsStatusView.setImageBitmap(mNewFriendsCount);
            } else {
                mFriendsStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recycles the five tab badge bitmaps; onDestroy reaches it through
     * destroyLeftNewInfoObserver.
     */
    private void recycleBitmap() {
        if (mShareCountBitmap != null && !mShareCountBitmap.isRecycled()) {
            mShareCountBitmap.recycle();
            mShareCountBitmap = null;
        }
        if (mNewChatCount != null && !mNewChatCount.isRecycled()) {
            mNewChatCount.recycle();
            mNewChatCount = null;
        }
        if (mNewFriendsCount != null && !mNewFriendsCount.isRecycled()) {
            mNewFriendsCount.recycle();
            mNewFriendsCount = null;
        }
        if (mNewRadarInfoCount != null && !mNewRadarInfoCount.isRecycled()) {
            mNewRadarInfoCount.recycle();
            mNewRadarInfoCount = null;
        }
        if (mNewContactsInfoCount != null && !mNewContactsInfoCount.isRecycled()) {
            mNewContactsInfoCount.recycle();
            mNewContactsInfoCount = null;
        }
    }

    /**
     * Assigned in onCreate before initPagerContent uses it.
     */
    private MyViewPager mMyViewPager = null;

    private HomePagerAdapter mHomePagerAdapter = null;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedBottom(position, true);
    }

    /**
     * Serves pages from mViewList. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager and reuses them in instantiateItem without calling getItem again. Returning
     * POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged is
     * called.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            super.destroyItem(container, position, view);
        }

        @Override
        public BaseFragment getItem(int position) {
            return mViewList.get(position);
        }

    }

    @Override
    public void OnNewSignature(String aSignature) {
    }

    @Override
    public void OnNewListInfo(int aListTotal, String aListTitle, Pic aListImg) {
    }

    @Override
    public void OnNewShareInfo(int aShareTotal, String aShareTitle, Pic aShareImg) {
    }

    /**
     * List order defines the pager indices used by the tabs and by setSelectedBottom: contacts,
     * friends, share, found, chat.
     */
    private ArrayList<BaseFragment> mViewList = new ArrayList<BaseFragment>();

    /**
     * Fragments are created in a different order from the one they are added in; the add order is
     * what decides their positions. The adapter and page listener must be set before
     * setSelectedBottom(0) moves the pager.
     */
    private void initPagerContent() {
        mContactsFragment = new ContactsFragment();
        mFriendsFragment = new FriendsFragment();
        mFoundIndexFragment = new FoundIndexFragment();
        mFoodShareListFragment = new FoodShareListFragment();
        mChatSessionFragment = new ChatSessionFragment();

        mViewList.add(mContactsFragment);
        mViewList.add(mFriendsFragment);
        mViewList.add(mFoodShareListFragment);
        mViewList.add(mFoundIndexFragment);
        mViewList.add(mChatSessionFragment);

        mHomePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mMyViewPager.setAdapter(mHomePagerAdapter);
        mMyViewPager.setOnPageChangeListener(this);
        
        setSelectedBottom(0, false);
    }

    /**
     * Values of aForceUpdate returned by the version check; any other value shows no dialog.
     */
    private static final int VERSION_COMPULSORY = 1;// 强制更新
    private static final int VERSION_NONCOMPULSORY = 2;// 非强制更新
    /**
     * The update dialog is created once and reused. Its type and outside-touch setting come from
     * the first call that creates it.
     */
    private VellaniaDialog mUpdateDialog = null;
    private DownloadingSoftwareDialog mDownloadingSoftwareDialog = null;

    /**
     * Skipped while the update dialog is showing. A server call happens only when more than one
     * hour has passed since the stored remind time, and a missing remind time counts as 0. For
     * example, a stored time of 1,000,000 ms and a current time of 4,000,000 ms differ by
     * 3,000,000 ms, under 3,600,000, so no call is made.
     */
    private void checkVersion() {
        if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
            // 1个小时才可检查一次
            String remindtime = ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE_REMIND_TIME);
            long l = remindtime != null ? Long.valueOf(remindtime) : 0;
            if (PublicFunction.getCurrentTime() - l > DateUtils.HOUR_IN_MILLIS) {
                ApiConfigure.getInstance().checkVersion(this,
                        String.valueOf(PublicFunction.getVersionCode(this)),
                        new OnCheckVersionListener() {

                            @Override
                            public void onSuccess(int aForceUpdate, int aVersionCode,
                                    String aVersionName, String aDesc, String aDownloadUrl,
                                    String aPackagename) {
                                switch (aForceUpdate) {
                                    case VERSION_COMPULSORY:// 强制更新
                                        // Value 1 opens the dialog with aCompulsory false and
                                        // stores 1 under CONFIG_TYPE_VERSION_UPDATE. Value 2 opens
                                        // it with aCompulsory true and adds the
                                        // version_noncompulsory text after a blank line.
                                        findnew(false,
                                                getResources().getString(R.string.update_version),
                                                aDesc, aDownloadUrl);
                                        ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE,
                                                String.valueOf(VERSION_COMPULSORY));
                                        break;
                                    case VERSION_NONCOMPULSORY:// 非强制更新
                                        findnew(true,
                                                getResources()
                                                        .getString(R.string.update_version),
                                                aDesc
                                                        + "\n\n"
                                                        + getResources().getString(
                                                                R.string.version_noncompulsory),
                                                aDownloadUrl);
                                        break;
                                    default:
                                        break;
                                }

                            }

                            @Override
                            public void onFailure(String aResponseCode) {

                            }
                        });
            }
        }
    }

    /**
     * Shown only when no download is in progress. With aCompulsory true, the left button reads
     * R.string.exit and both it and the back key finish this activity. With it false, the left
     * button reads R.string.yihou, and it or the back key stores the current time as the remind
     * time, which holds off checkVersion for an hour.
     */
    private void findnew(final boolean aCompulsory, String title, String message, final String url) {
        if (mDownloadingSoftwareDialog == null || !mDownloadingSoftwareDialog.isShowing()) {
            String leftbuttontext = getResources().getString(
                    aCompulsory ? R.string.exit : R.string.yihou);
            if (mUpdateDialog == null) {
                mUpdateDialog = new VellaniaDialog(this);
                mUpdateDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
                mUpdateDialog.setCanceledOnTouchOutside(aCompulsory ? false : true);
            }
            mUpdateDialog.setVellaniaDialogTitle(title);
            mUpdateDialog.setVellaniaDialogMessage(message, Gravity.START);
            mUpdateDialog.setLeftString(leftbuttontext);
            mUpdateDialog.setRightString(getString(R.string.down));
            mUpdateDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {

                @Override
                public void OnRightClick(Dialog aDialog) {
                    // The download dialog is created once and cannot be cancelled, so the download
                    // screen stays up until that dialog closes itself.
                    aDialog.dismiss();
                    if (mDownloadingSoftwareDialog == null) {
                        mDownloadingSoftwareDialog = new DownloadingSoftwareDialog(Homepage.this);
                    }
                    mDownloadingSoftwareDialog.setCancelable(false);
                    mDownloadingSoftwareDialog.setDownloadUrl(url);
                    mDownloadingSoftwareDialog.show();
                }

                @Override
                public void OnLeftClick(Dialog aDialog) {
                    aDialog.dismiss();
                    if (aCompulsory) {
                        finish();
                    } else {
                        ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE_REMIND_TIME,
                                String.valueOf(PublicFunction.getCurrentTime()));
                    }
                }

                @Override
                public void OnBackKeyClick(Dialog aDialog) {
                    aDialog.dismiss();
                    if (aCompulsory) {
                        finish();
                    } else {
                        ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE_REMIND_TIME,
                                String.valueOf(PublicFunction.getCurrentTime()));
                    }
                }
            });
            mUpdateDialog.show();
        }
    }

    /**
     * Rebuilds the logo once the account is verified, since the unverified dot (-2) may no longer
     * apply.
     */
    @Override
    public void onVerifySuccess() {
        sendEmptyMessage(HANDLE_VERSIONNOTICE_NEW_MSG);
    }

    @Override
    public void OnShareInfoUpdate(ShareBase aShareBase) {
        
    }
}
