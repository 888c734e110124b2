/*
 * Shows one store's home page: a parallax header with the store's details, and a list that
 * switches between four tab adapters (friends, message board, friend shares, all shares). onCreate
 * draws from the cached StoreBase in StoreInfoStorage when there is one, and always requests fresh
 * detail from ApiStore; the first successful answer builds the view if the cache was empty. A
 * registered StoreInfoObserver pushes avatar, stay and star changes, which are applied through
 * handler messages. A shared comment bar replies to shares; it keeps drafts on the target object
 * and turns picked store names into tagged markup before sending.
 */
package com.midatra.store.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.parallax.ParallaxScollListView;
import com.midatra.parallax.ParallaxScollListView.OnReBoundListener;
import com.midatra.search.StoreSearch;
import com.midatra.store.EditStoreDetailActivity;
import com.midatra.store.StarImageUtils;
import com.midatra.store.StoreFavoriteDialog;
import com.midatra.store.StoreUtils;
import com.midatra.store.homepage.PagerSlidingTabStrip.OnTabListener;
import com.midatra.store.homepage.StoreBaseAdapter.StoreBaseAdapterListener;
import com.midatra.store.homepage.StoreEvaluateDialog.OnEvalulateListener;
import com.vellania.adapter.SearchSelectDialogAdapter;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.ApiStore.FAVORITE_FROM;
import com.vellania.api.listener.OnDelStoreListener;
import com.vellania.api.listener.OnDelTagListener;
import com.vellania.api.listener.OnStoreIndexListener;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.OnStoreInfoListener;
import com.vellania.database.store.StoreInfoObserver;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.messageboard.StoreTagEditListener;
import com.vellania.model.FriendBase;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareStoreInfo;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.model.UserBase;
import com.vellania.share.OnShareItemInfoListener;
import com.vellania.share.ShareTextActivity;
import com.vellania.share.ShowZanListActivity;
import com.vellania.share.send.SendShareUtils;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.sharecommentview.EditComment;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMainActivity extends BaseActivity implements OnClickListener, OnTabListener,
		OnRefreshListener, StoreBaseAdapterListener, OnItemClickListener,
		StoreTagEditListener, OnShareItemInfoListener, OnReBoundListener,
		OnStoreInfoListener {

	/**
	 * Used as the statistics tag passed to StatiticsUtils.tongji.
	 */
	private static final String TAG = "StoreMainActivity";
	/**
	 * Message codes handled in onHandleMessage; observer callbacks update mStoreBase first and
	 * post one of these so the views are redrawn from the handler.
	 */
	private static final int HANDLE_REFRESH_FOOTERVIEW = 1;
	private static final int HANDLE_LOADING_STOREINFO_TIMEOUT = 2;
	private static final int HANDLE_REFRESH_AVATAR = 3;
	private static final int HANDLE_REFRESH_STARS = 4;
	private static final int HANDLE_REFRESH_STAY = 5;
	/**
	 * Pixel size of R.dimen.header_height, added by getScrollY once the first list row is past
	 * position 0.
	 */
	private int mHeaderHeight;
	private TypedValue mTypedValue = new TypedValue();
	/**
	 * Cached by getActionBarHeight; 0 means not yet resolved.
	 */
	private int mActionBarHeight;
	/**
	 * Action bar background whose alpha getScrollY drives, fading the bar in as the list scrolls.
	 */
	private Drawable mActionBarBackground = null;
	/**
	 * Tab strip inside the list header; its getCurrentIndex is the source of truth for which tab
	 * is active throughout this class.
	 */
	private PagerSlidingTabStrip mPagerSlidingTabStrip = null;
	/**
	 * Pinned copy of the tabs above the list, kept in sync with mPagerSlidingTabStrip and shown by
	 * checkTabsView once the in-list strip scrolls under the action bar.
	 */
	private PagerSlidingTabStrip mActionPagerSlidingTabStrip = null;
	/**
	 * -1 means the intent carried no "storeid"; initStoreView then closes the screen.
	 */
	private int mStoreID = -1;
	private String mBelong2Userid = null;
	private StoreBase mStoreBase = null;
	/**
	 * Own rating and text from the last load or evaluation, used to prefill the evaluate dialog.
	 */
	private int mSelfStar = 0;
	private UserBase mCreater = null;
	private String mSelfContent = null;
	/**
	 * Request codes are distinct so onActivityResult can tell each returning screen apart.
	 */
	private static final int REQUESTCODE_SELECTSTORE = 0;
	private MenuItem mProgressMenu = null;
	private StoreFavoriteDialog mStoreFavFinishDialog = null;
	private static final int REQUESTCODE_OPENCAMERA = 2;
	private static final int REQUESTCODE_SELECTCCODE = 1;
	private static final int REQUESTCODE_EDITSTORE = 3;
	private static final int REQUESTCODE_ADDCOMMENT = 5;
	private static final int REQUESTCODE_EDITCOMMENT = 4;
	private static final int REQUESTCODE_EDITWIFI = 6;
	private static final int REQUESTCODE_FAV_STORE = 7;
	private View mMenuView = null;
	private LinearLayout mMenuItemView = null;
	/**
	 * Both flags are cleared before an animation starts and act as guards in showMenu.
	 */
	private boolean mUpEnterAnimationStart = false;
	private boolean mUpOutAnimationStart = false;
    private ParallaxScollListView mMainListView = null;
    private View mMainHeaderView = null;
	private View mMainHeaderActionView = null;
	private View mFooterView = null;
	private TextView mFooterTipsView = null;
	private View mLoadingFooterView = null;
	private LinearLayout mTabsView = null;
	private View mCommentView = null;
	private EditText mCommentEditText = null;
	/**
	 * Stores inserted into the current comment; parseSendComment wraps each one's display name in
	 * storeid markup before sending.
	 */
	private List<ShareStoreInfo> mReplyStores = new ArrayList<ShareStoreInfo>();
	/**
	 * One LayoutParams object given to mFooterView; refreshStatus and refreshFooterView change its
	 * height to pad or collapse the footer at its next layout.
	 */
	private AbsListView.LayoutParams mAbsListViewLP = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	private SwipeRefreshLayout mSwipeLayout = null;
	private StoreFriendAdapter mStoreFriendAdapter = null;
	private StoreMessageBoardAdapter mStoreMessageBoardAdapter = null;
	private StoreShareAdapter mStoreFriendShareAdapter = null;
	private StoreShareAdapter mStoreAllShareAdapter = null;
	private AnimationSet mButtonClickAnimation;
	private AnimationSet mButtonUnClickAnimation;
	private String mAvatarUrl = null;
	private String mMapUrl = null;
	private ImageView mHeaderPicture;
	private Animation mMenuEnterAnimation, mMenuExitAnimation;

	private AnimationSet mButtonExitTop;

	private AnimationSet mButtonEnterTop;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The parallax list is re-bounded each time the window gains focus, as long as the view
		// has been built.
		if(hasFocus && mMainListView != null) {
			mMainListView.setViewsBounds(2.0);
		}
	}

	private void initStoreView() {
		// Builds the whole page; it must run only after mStoreID is known, and is called once,
		// from onCreate or from the first successful load.
		setContentView(R.layout.store_main_pager);
		mCommentView = findViewById(R.id.comment_share);
		mCommentEditText = (EditText) findViewById(R.id.comment_share_edittext);
		findViewById(R.id.comment_about_store).setOnClickListener(this);
		findViewById(R.id.comment_share_send).setOnClickListener(this);
		// The header, tab header and two footers are inflated separately because they are added to
		// the list below, not found in the content layout.
		mMainHeaderView = View.inflate(this, R.layout.store_main_pager_header,
				null);
		mMainHeaderActionView = View.inflate(this,
				R.layout.store_main_pager_header_action, null);
		mFooterView = View.inflate(this, R.layout.view_main_footer, null);
		mFooterView.setLayoutParams(mAbsListViewLP);
		mFooterTipsView = (TextView) mFooterView
				.findViewById(R.id.store_footer_tips);
		mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer,
				null);
		mMainListView = (ParallaxScollListView) findViewById(R.id.store_main_content_list);
        mMainListView.setOnItemClickListener(this);
		mMainListView.setOnReBoundListener(this);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) mMainHeaderActionView
				.findViewById(R.id.header_action_tabs);
		mActionPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.store_main_header_action_tabs);
		// Tab order fixes the indexes used everywhere: 0 friends, 1 message board, 2 friend
		// shares, 3 all shares.
		String[] TITLE = { this.getString(R.string.friend),
				this.getString(R.string.store_message_board),
				this.getString(R.string.friendshare),
				this.getString(R.string.allshare) };
		mPagerSlidingTabStrip.setTabs(TITLE);
		mActionPagerSlidingTabStrip.setTabs(TITLE);
		mPagerSlidingTabStrip.setOnTabListener(this);
		mActionPagerSlidingTabStrip.setOnTabListener(this);
		mTabsView = (LinearLayout) findViewById(R.id.store_main_content_list_tabs);
        mHeaderPicture = (ImageView) mMainHeaderView.findViewById(R.id.header_picture);
        mMainListView.setParallaxImageView(mHeaderPicture);

        // Headers are added in this order, so the tab header is the second header and
        // getHeaderViewsCount is 2 when onItemClick subtracts it.
        mMainListView.addHeaderView(mMainHeaderView);
		mMainListView.addHeaderView(mMainHeaderActionView);
		mMainListView.addFooterView(mFooterView);
		mMainListView.addFooterView(mLoadingFooterView);
		// The loading footer stays hidden until onListReachBottom shows it for a page load.
		mLoadingFooterView.setVisibility(View.GONE);
		mMainListView.setOnScrollListener(mOnScrollListener);
		mMenuView = findViewById(R.id.store_homepage_menu);
		mMenuItemView = (LinearLayout) findViewById(R.id.store_homepage_menu_item);
		initMenuAnim();
		// Each adapter is created only if absent, so a second call does not replace loaded data;
		// the friend adapter becomes the first visible one.
		if (mStoreID != -1) {
			if (mStoreFriendAdapter == null) {
				mStoreFriendAdapter = new StoreFriendAdapter(this, mStoreID);
				mStoreFriendAdapter.setStoreBaseAdapterListener(this);
				mMainListView.setAdapter(mStoreFriendAdapter);
			}
			if (mStoreMessageBoardAdapter == null) {
				mStoreMessageBoardAdapter = new StoreMessageBoardAdapter(this,
						mStoreID);
				mStoreMessageBoardAdapter.setStoreBaseAdapterListener(this);
				// The message board rows get a minimum height of screen minus two action bars,
				// status bar and tab shadow, e.g. 1920 - 2*168 - 72 - 12 = 1500 px, so the board
				// fills the page below the pinned tabs.
				int statusbarheigth = getStatusBarHeight(this);
				int shadowheigth = getResources().getDrawable(
						R.drawable.cate_shop_tap_bottom_bg).getMinimumHeight();
				int viewheight = PublicFunction.getScreenHeight()
						- getActionBarHeight() * 2 - statusbarheigth
						- shadowheigth;
				mStoreMessageBoardAdapter.setItemMinHeight(viewheight);
			}
			if (mStoreFriendShareAdapter == null) {
				mStoreFriendShareAdapter = new StoreShareAdapter(this,
						mMainListView, mStoreID, true);
				mStoreFriendShareAdapter.setStoreBaseAdapterListener(this);
				mStoreFriendShareAdapter.setOnCommentClickListener(this);
			}
			if (mStoreAllShareAdapter == null) {
				mStoreAllShareAdapter = new StoreShareAdapter(this,
						mMainListView, mStoreID, false);
				mStoreAllShareAdapter.setStoreBaseAdapterListener(this);
				mStoreAllShareAdapter.setOnCommentClickListener(this);
			}
			// The store is read back from storage because the load callback has just written it
			// there; with a cached store this draws the header at once.
			mStoreBase = StoreInfoStorage.getInstance().getStoreBase(mStoreID,
					mBelong2Userid);
			if (mStoreBase != null) {
				setBaseInfo(mStoreBase, mCreater);
			}
		} else {
			T.showLong(R.string.store_parameters_error);
			finish();
		}
		// Starts with no action bar background; checkTabsView sets the faded drawable on the first
		// scroll.
		getSupportActionBar().setBackgroundDrawable(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the page view before anything else.
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_STORE_DETAIL);
		mActionBarBackground = getResources().getDrawable(
				R.drawable.store_main_top_actionbar_bg);
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);

		Intent intent = getIntent();
		// Intent extras: "storeid" (int, -1 if missing), "userid" for the store's owner, and
		// "saved" to open the favorite flow for a store not yet added.
		mStoreID = intent.getIntExtra("storeid", -1);
		mBelong2Userid = intent.getStringExtra("userid");
		boolean isSave = intent.getBooleanExtra("saved", false);
		mStoreBase = StoreInfoStorage.getInstance().getStoreBase(mStoreID,
				mBelong2Userid);
		// With a cached store the page is built at once; otherwise a progress dialog is shown and
		// a 20000 ms timeout message closes the screen if no answer comes.
		if (mStoreBase != null) {
			initStoreView();
			sendEmptyMessage(HANDLE_REFRESH_FOOTERVIEW);
			if (isSave && mStoreBase.getIs_add() == 0) {
				showFavorite(mStoreBase, mBelong2Userid);
			}
		} else {
			sendEmptyMessageDelayed(HANDLE_LOADING_STOREINFO_TIMEOUT, 20000);
			showLoadingProgressDialog(R.string.laoding_store_detail);
		}
		// A fresh load runs in both cases, so a cached page is refreshed in place by setBaseInfo
		// when the answer arrives.
		loadStoreDetailInfo(mStoreID, mBelong2Userid);
		// Registration here is paired with the removal in onDestroy.
		StoreInfoObserver.getInstance().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the two share adapters take resume and pause; the friend and message board adapters
		// have no such calls here.
		if (mStoreAllShareAdapter != null) {
			mStoreAllShareAdapter.resume();
		}
		if (mStoreFriendShareAdapter != null) {
			mStoreFriendShareAdapter.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mStoreAllShareAdapter != null) {
			mStoreAllShareAdapter.pause();
		}
		if (mStoreFriendShareAdapter != null) {
			mStoreFriendShareAdapter.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StoreInfoObserver.getInstance().removeObserver(this);
	}

	/**
	 * Called on each scroll: pins the copy of the tabs once the in-list tab header's top passes
	 * above the action bar height, and fades the action bar in.
	 */
	private void checkTabsView(AbsListView view) {

		if (mMainHeaderActionView.getTop() < getActionBarHeight()) {
			mTabsView.setVisibility(View.VISIBLE);
		} else {
			mTabsView.setVisibility(View.GONE);
		}
		// Alpha follows scroll distance, clamped to 10..255: scrollY 5 gives 10, 120 gives 120,
		// 400 gives 255.
		int scrollY = getScrollY(view);
		if (scrollY < 0) {
			scrollY = 0;
		}
		int alpha = scrollY < 255 ? scrollY : 255;
		if (alpha < 10) {
			alpha = 10;
		}
		mActionBarBackground.setAlpha(alpha);

		getSupportActionBar().setBackgroundDrawable(mActionBarBackground);
	}

	/**
	 * Estimates scroll distance from the first visible child; it assumes rows the height of that
	 * child, so it is approximate once rows differ.
	 */
	private int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		// Past the first row, the header height is added, e.g. position 2, child height 100, top
		// -30: 30 + 200 + mHeaderHeight.
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}

		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	/**
	 * Resolves the theme's actionBarSize once and caches it; API levels above 11 use the platform
	 * attribute, older ones the app's own R.attr.actionBarSize.
	 */
	public int getActionBarHeight() {
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		if (Build.VERSION.SDK_INT > 11) {
			getTheme().resolveAttribute(android.R.attr.actionBarSize,
					mTypedValue, true);
		} else {
			getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
		}

		mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data, getResources().getDisplayMetrics());
		return mActionBarHeight;
	}

	/**
	 * Scroll listener for tabs 0 and 1; tabs 2 and 3 use their adapter as the list's scroll
	 * listener instead (see OnTabClick).
	 */
	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			checkTabsView(view);
		}
	};

	/**
	 * Plays the pressed effect on the menu: the tapped button grows to 1.5x while fading, the
	 * others shrink to nothing while fading, all over 500 ms. Then it toggles the menu.
	 */
	private void scaleButton(View aBtnView) {
		if (mButtonClickAnimation == null) {
			mButtonClickAnimation = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1,
					1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(500);
			mButtonClickAnimation.addAnimation(alphaAnimation);
			mButtonClickAnimation.addAnimation(scaleAnimation);
			// fillAfter false makes each button snap back to its normal look when its animation
			// ends.
			mButtonClickAnimation.setFillAfter(false);
			// Only the tapped button's animation has a listener, so the cleanup in
			// mTopRightMenuAnimationListener runs once per tap.
			mButtonClickAnimation
					.setAnimationListener(mTopRightMenuAnimationListener);
		}
		if (mButtonUnClickAnimation == null) {
			mButtonUnClickAnimation = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(500);
			mButtonUnClickAnimation.addAnimation(alphaAnimation);
			mButtonUnClickAnimation.addAnimation(scaleAnimation);
			mButtonUnClickAnimation.setFillAfter(false);
		}
		for (int i = 0; i < mMenuItemView.getChildCount(); i++) {
			View t = mMenuItemView.getChildAt(i);
			if (aBtnView == t) {
				aBtnView.startAnimation(mButtonClickAnimation);
			} else {
				t.startAnimation(mButtonUnClickAnimation);
			}
		}
		showMenu();
	}

	private Animation.AnimationListener mTopRightMenuAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Animations on all menu buttons are cleared 400 ms after the tapped button's effect
			// ends.
			mMenuItemView.postDelayed(new Runnable() {

				@Override
				public void run() {
					cancelTopRightMenuAnim();
				}
			}, 400);
		}
	};

	private void cancelTopRightMenuAnim() {
		for (int i = 0; i < mMenuItemView.getChildCount(); i++) {
			View t = mMenuItemView.getChildAt(i);
			t.clearAnimation();
		}
	}

	/**
	 * Toggles the drop-down menu: when shown it plays the exit animation and hides it, otherwise
	 * it shows it and plays the enter animation. The item row slides up or down by its own
	 * on-screen y at the same time.
	 */
	private void showMenu() {
		if (mMenuView.isShown()) {
			if (!mUpOutAnimationStart) {
				mUpEnterAnimationStart = false;
				mMenuView.startAnimation(mMenuExitAnimation);

				// The slide offset is taken from the row's screen position at first use and
				// cached, so later toggles reuse that distance.
				if (mButtonExitTop == null) {
					int[] toplocation = new int[2];
					mMenuItemView.getLocationOnScreen(toplocation);
					TranslateAnimation moveAnimation = new TranslateAnimation(
							0.0f, 0.0f, 0.0f, toplocation[1] * -1);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					moveAnimation.setDuration(500);
					alphaAnimation.setDuration(500);
					mButtonExitTop = new AnimationSet(true);
					mButtonExitTop.setFillAfter(false);
					mButtonExitTop.addAnimation(moveAnimation);
					mButtonExitTop.addAnimation(alphaAnimation);
				}
				mMenuItemView.startAnimation(mButtonExitTop);
				// Visibility is set to GONE right after starting the exit animation; the view
				// still plays the exit animation started on it.
				mMenuView.setVisibility(View.GONE);
			}
		} else {
			if (!mUpEnterAnimationStart) {
				mUpOutAnimationStart = false;
				mMenuView.setVisibility(View.VISIBLE);
				mMenuView.startAnimation(mMenuEnterAnimation);

				if (mButtonEnterTop == null) {
					int[] toplocation = new int[2];
					mMenuItemView.getLocationOnScreen(toplocation);
					TranslateAnimation moveAnimation = new TranslateAnimation(
							0.0f, 0.0f, toplocation[1] * -1, 0.0f);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
					moveAnimation.setDuration(500);
					alphaAnimation.setDuration(500);
					mButtonEnterTop = new AnimationSet(true);
					mButtonEnterTop.setFillAfter(false);
					mButtonEnterTop.addAnimation(moveAnimation);
					mButtonEnterTop.addAnimation(alphaAnimation);
				}
				mMenuItemView.startAnimation(mButtonEnterTop);
			}
		}
	}

	/**
	 * Loads the enter and exit animations and hooks both to animStart/animEnd, so menu buttons
	 * cannot be tapped while the menu is moving.
	 */
	private void initMenuAnim() {
		mMenuEnterAnimation = AnimationUtils.loadAnimation(this,
				R.anim.menu_enter);
		mMenuExitAnimation = AnimationUtils.loadAnimation(this,
				R.anim.menu_exit);
		mMenuExitAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animEnd();
			}
		});
		mMenuEnterAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animEnd();
			}
		});
	}

	private void animStart() {
		findViewById(R.id.store_homepage_menu_edit).setClickable(false);
		findViewById(R.id.store_homepage_menu_delete).setClickable(false);
		findViewById(R.id.store_homepage_menu).setClickable(false);
		findViewById(R.id.store_homepage_menu_search).setClickable(false);
	}

	private void animEnd() {
		findViewById(R.id.store_homepage_menu_edit).setClickable(true);
		findViewById(R.id.store_homepage_menu_delete).setClickable(true);
		findViewById(R.id.store_homepage_menu).setClickable(true);
		findViewById(R.id.store_homepage_menu_search).setClickable(true);
	}

	/**
	 * Fills the header from a StoreBase; called on first build and on every later reload, and it
	 * also (re)attaches the click listeners.
	 */
	private void setBaseInfo(StoreBase aStoreBase, UserBase aCreater) {
		getSupportActionBar().setTitle(aStoreBase.getName());
		// The header picture is the original-size logo URL, kept in mAvatarUrl so
		// HANDLE_REFRESH_AVATAR can reload it.
		mAvatarUrl = ApiConfig.getOrginalPicUrl(aStoreBase.getLogo()
				.getPic_url(), aStoreBase.getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(mHeaderPicture, mAvatarUrl);
		mHeaderPicture.setDrawingCacheEnabled(true);

		// The stay marker is shown when the store is not marked stay, and hidden when it is.
		findViewById(R.id.store_homepage_stay).setVisibility(
				aStoreBase.isStay() ? View.GONE : View.VISIBLE);
		GpsLocation t = aStoreBase.getLocation();
		if (t != null && t.getCity() != null) {
			((TextView) findViewById(R.id.store_homepage_where))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.store_homepage_where))
					.setText(getString(R.string.store_at_where) + t.getCity());
		} else {
			((TextView) findViewById(R.id.store_homepage_where))
					.setVisibility(View.GONE);
		}
		if (aCreater != null) {
			((TextView) findViewById(R.id.store_homepage_creater))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.store_homepage_creater))
					.setText(getString(R.string.store_creater)
							+ aCreater.getshowName());
		} else {
			((TextView) findViewById(R.id.store_homepage_creater))
					.setVisibility(View.GONE);
		}
		// A store number of -1 hides the number line.
		if (aStoreBase.getStorenum() != -1) {
			((TextView) findViewById(R.id.store_homepage_number))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.store_homepage_number))
					.setText(getString(R.string.store_number)
							+ aStoreBase.getStorenum());
		} else {
			((TextView) findViewById(R.id.store_homepage_number))
					.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.store_homepage_name))
				.setText(aStoreBase.getName());
		((TextView) findViewById(R.id.store_homepage_star_count)).setText("("
                + aStoreBase.getStarTotal() + ")");
		findViewById(R.id.store_homepage_star_count).setOnClickListener(this);
		findViewById(R.id.store_homepage_star).setOnClickListener(this);

		String phonetips = getString(R.string.callphone) + ":";
		String no_phone = getString(R.string.no_phone);
		String showphonenumber;
		// Only the first phone entry is shown; the line is clickable only when that entry has a
		// non-empty number, otherwise it reads the no-phone text.
		if (aStoreBase.getPhone() != null && aStoreBase.getPhone().length > 0
				&& aStoreBase.getPhone()[0] != null
				&& aStoreBase.getPhone()[0].getPhone() != null
				&& aStoreBase.getPhone()[0].getPhone().length() > 0) {
			showphonenumber = phonetips
					+ PublicFunction.formatPhonenumber(
							null, aStoreBase.getPhone()[0].getPhone()).trim();
			((TextView) findViewById(R.id.store_homepage_phonenumber))
					.setClickable(true);
		} else {
			showphonenumber = phonetips + no_phone;
			((TextView) findViewById(R.id.store_homepage_phonenumber))
					.setClickable(false);
		}
		((TextView) findViewById(R.id.store_homepage_phonenumber))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.store_homepage_phonenumber))
				.setText(showphonenumber);
		findViewById(R.id.store_homepage_tuan_tag).setVisibility(
				aStoreBase.isTuan() ? View.VISIBLE : View.GONE);
		findViewById(R.id.store_homepage_tuan_tag).setOnClickListener(this);
		Bitmap starBit = StarImageUtils.getStarBitmap(this, aStoreBase.getStar());
		((ImageView) findViewById(R.id.store_homepage_star)).setImageBitmap(starBit);
		// Map image, map click and address are set only when the store has a location; the address
		// prefers the remark and falls back to the detail when the remark is empty.
		if (aStoreBase.getLocation() != null) {
		mMapUrl = ApiConfig.getMapUrl(aStoreBase.getLocation().getPic());
		AsyncImageLoader.setAsynLocationImages(
				(ImageView) findViewById(R.id.store_homepage_map), mMapUrl);
		findViewById(R.id.store_homepage_map).setOnClickListener(this);
		findViewById(R.id.store_homepage_map).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
		StoreAddressInfo location = aStoreBase.getLocation().getAddress();
		if (location.getRemark() != null && location.getRemark().length() > 0) {
			((TextView) findViewById(R.id.store_homepage_address))
					.setText(getString(R.string.store_homepage_address)
							+ location.getRemark());
		} else {
			((TextView) findViewById(R.id.store_homepage_address))
					.setText(getString(R.string.store_homepage_address)
							+ location.getDetail());
		}
		}
		// Sets the favorite button and menu item visibility for the current is_add state.
		updateFavStatus(aStoreBase);
		((TextView) findViewById(R.id.store_homepage_fav))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.store_homepage_recommend))
                .setOnClickListener(this);
		findViewById(R.id.store_homepage_evaluate).setOnClickListener(this);
		findViewById(R.id.store_homepage_menu_edit).setOnClickListener(this);
		findViewById(R.id.store_homepage_menu_delete).setOnClickListener(this);
		findViewById(R.id.store_homepage_menu).setOnClickListener(this);
		findViewById(R.id.store_homepage_menu_search).setOnClickListener(this);
        ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_GUIDER2_SHOW);
    }

	/**
	 * is_add == 1 (already added) turns the favorite button into a share button and shows edit and
	 * delete; any other value or a null store shows the collect button and hides them. Search
	 * stays visible in both cases.
	 */
	private void updateFavStatus(StoreBase aStoreBase) {
		if (aStoreBase != null && aStoreBase.getIs_add() == 1) {
			((TextView) findViewById(R.id.store_homepage_fav))
					.setText(R.string.shareactionbar);
			((TextView) findViewById(R.id.store_homepage_fav))
					.setBackgroundResource(R.drawable.cate_shop_share_button);
			findViewById(R.id.store_homepage_menu_edit).setVisibility(
					View.VISIBLE);
			findViewById(R.id.store_homepage_menu_delete).setVisibility(
					View.VISIBLE);
			findViewById(R.id.store_homepage_menu_search).setVisibility(
					View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.store_homepage_fav))
					.setText(R.string.store_homepage_fav);
			((TextView) findViewById(R.id.store_homepage_fav))
					.setBackgroundResource(R.drawable.cate_shop_collect_button);
			findViewById(R.id.store_homepage_menu_edit).setVisibility(
					View.GONE);
			findViewById(R.id.store_homepage_menu_delete).setVisibility(
					View.GONE);
			findViewById(R.id.store_homepage_menu_search).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mProgressMenu is kept so setLoadingState can swap it to a spinner; if a refresh is
		// already running when the menu is built, the spinner is shown at once.
		getMenuInflater().inflate(R.menu.store_main_menu, menu);
		mProgressMenu = menu.findItem(R.id.refresh_loading);
		if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
			setLoadingState(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows an indeterminate progress view in the action bar item while loading and removes it
	 * after; does nothing before the options menu exists.
	 */
	private void setLoadingState(boolean refreshing) {
		if (mProgressMenu != null) {
			if (refreshing) {
				mProgressMenu
						.setActionView(R.layout.actionbar_indeterminate_progress);
				mProgressMenu.setVisible(true);
			} else {
				mProgressMenu.setVisible(false);
				mProgressMenu.setActionView(null);
			}
		}
	}

	/**
	 * Requests the store detail; the handle is kept in mCurrentRequestHandle.
	 */
	private void loadStoreDetailInfo(int storeid, String userid) {
		mCurrentRequestHandle = ApiStore.getInstance().storeIndex(this,
				storeid, userid, new OnStoreIndexListener() {

					@Override
					public void onSuccess(StoreBase aStoreBase, int aStar,
							String aStarContent, UserBase aCreater) {
						// A null mStoreBase means the page was never built (no cache), so this
						// first answer builds it; later answers only refresh the header.
						boolean isfirst = false;
						if (mStoreBase == null) {
							isfirst = true;
						}
						mStoreBase = aStoreBase;
						mSelfContent = aStarContent;
						mSelfStar = aStar;
						mCreater = aCreater;
						// The fresh store is written to storage before initStoreView, which reads
						// it back from there.
						StoreInfoStorage.getInstance().setStoreInfo(
								aStoreBase, mBelong2Userid, true);
						if (isfirst) {
							initStoreView();
							sendEmptyMessage(HANDLE_REFRESH_FOOTERVIEW);
						} else {
							setBaseInfo(mStoreBase, mCreater);
						}
						// The progress dialog is only up on the no-cache path, so the "saved"
						// favorite prompt that onCreate skipped is shown here.
						if (isProgressDialogShowing()) {
							boolean isSave = getIntent().getBooleanExtra(
									"saved", false);
							if (isSave && mStoreBase.getIs_add() == 0) {
								showFavorite(mStoreBase, mBelong2Userid);
							}
						}
						dismissProgressDialog();
						// Cancels the 20 s timeout so it cannot close a page that has loaded.
						removeMessages(HANDLE_LOADING_STOREINFO_TIMEOUT);
					}

					@Override
					public void onFailure(String aResponseCode) {
						// Without any store data the page cannot be shown, so a failed load closes
						// it; with cached data it stays and only reports the error.
						if (mStoreBase == null) {
							finish();
						}
						dismissProgressDialog();
						removeMessages(HANDLE_LOADING_STOREINFO_TIMEOUT);
						T.showShort(StoreMainActivity.this, ErrorCode
								.getErrorStrResId(StoreMainActivity.this,
										aResponseCode));
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns early while canClick() is false, then calls setClick() before acting; the same
		// pattern is in onClick.
		if (!canClick()) {
			return true;
		}
		setClick();
		if (item.getItemId() == android.R.id.home) {
			onKeyBack();
		} else if (item.getItemId() == R.id.store_main_option) {
			showMenu();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Back first closes an open comment bar, keeping its text as a draft, and only finishes the
	 * screen when the bar is hidden.
	 */
	@Override
	protected void onKeyBack() {
		if (mCommentView.getVisibility() == View.VISIBLE) {
			saveUnSendComment();
			mCommentView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * Writes the current text, in markup form, as the draft on whichever ShareComment or
	 * ShareDetail the bar was opened for; reopening the bar restores it through
	 * initSaveSendComment.
	 */
	private void saveUnSendComment() {
		String commentsinfo = parseSendComment();
		Object tObject = mCommentEditText.getTag();
		if (tObject instanceof ShareComment) {
			((ShareComment) tObject).setReplyComment(commentsinfo);
		} else if (tObject instanceof ShareDetail) {
			((ShareDetail) tObject).setReplyComment(commentsinfo);
		}
	}

	/**
	 * Turns the typed text into send form: each inserted store name is wrapped as
	 * [storeid:ID]name[/storeid], e.g. "#Cafe#" with id 12 becomes "[storeid:12]#Cafe#[/storeid]".
	 * String.replace changes every occurrence of that name.
	 */
	private String parseSendComment() {
		ShareStoreInfo tShareStoreInfo = null;
		String commentsinfo = mCommentEditText.getText().toString().trim();
		if (commentsinfo.length() > 0) {
			for (int i = 0; i < mReplyStores.size(); i++) {
				tShareStoreInfo = mReplyStores.get(i);
				if (tShareStoreInfo != null) {
					String users = "[storeid:" + tShareStoreInfo.getStoreid()
							+ "]" + tShareStoreInfo.getStorename()
							+ "[/storeid]";
					commentsinfo = commentsinfo.replace(
							tShareStoreInfo.getStorename(), users);
				}
			}
			return commentsinfo;
		} else {
			return commentsinfo;
		}
	}

	/**
	 * Reverse of parseSendComment for a saved draft: rebuilds mReplyStores from the markup and
	 * strips the tags back to plain names for display. mReplyStores is cleared here, so stores
	 * from a previous comment do not carry over.
	 */
	private String initSaveSendComment(String aCommentsInfo) {
		String ret = aCommentsInfo;
		ArrayList<ShareStoreInfo> t = CommentViewUtils.formatStoreForComment(
				this, aCommentsInfo);
		mReplyStores.clear();
		if (t != null && t.size() > 0) {
			mReplyStores.addAll(t);
			ShareStoreInfo tShareStoreInfo;
			for (int i = 0; i < mReplyStores.size(); i++) {
				tShareStoreInfo = mReplyStores.get(i);
				if (tShareStoreInfo != null) {
					String users = "[storeid:" + tShareStoreInfo.getStoreid()
							+ "]" + tShareStoreInfo.getStorename()
							+ "[/storeid]";
					ret = ret.replace(users, tShareStoreInfo.getStorename());
				}
			}

			return ret;
		} else {
			return ret;
		}
	}

	@Override
	protected void onGestureBack() {
		finish();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		// Loads friend data and sets up footers once the page has been built.
		if (aMsg.what == HANDLE_REFRESH_FOOTERVIEW) {
			if (mStoreFriendAdapter != null) {
				mStoreFriendAdapter.initFriendData();
			}
			refreshStatus();
		} else if (aMsg.what == HANDLE_LOADING_STOREINFO_TIMEOUT) {
			dismissProgressDialog();
			T.showLong(R.string.network_error_timeout);
			finish();
		} else if (aMsg.what == HANDLE_REFRESH_AVATAR) {
			AsyncImageLoader.setAsynStoreLogoImages(mHeaderPicture, mAvatarUrl);
		} else if (aMsg.what == HANDLE_REFRESH_STARS) {
            ((TextView) findViewById(R.id.store_homepage_star_count))
                    .setText("(" + mStoreBase.getStarTotal() + ")");
            Bitmap starBit = StarImageUtils.getStarBitmap(this, mStoreBase.getStar());
            ((ImageView) findViewById(R.id.store_homepage_star)).setImageBitmap(starBit);
		} else if (aMsg.what == HANDLE_REFRESH_STAY) {
			findViewById(R.id.store_homepage_stay).setVisibility(
					mStoreBase.isStay() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Opens the share dialog for the store; when the city is known it fills the '%' in the SMS
	 * prefix text with it.
	 */
	public void gotoRecommend() {
		GpsLocation t = mStoreBase.getLocation();
		if (t != null && t.getCity() != null) {
			String smsprefix = getString(R.string.share_2_out_sms).replace(
					"%", t.getCity());
			SendShareUtils.showShareStoreDialog(StoreMainActivity.this,
					mStoreBase, smsprefix);
		} else {
			SendShareUtils.showShareStoreDialog(StoreMainActivity.this,
					mStoreBase);
		}
	}

	@Override
	public void onClick(View v) {
		if (!canClick()) {
			return;
		}
		setClick();
		// The favorite button does two jobs: for a store not yet added it starts the favorite
		// flow, for an added store it opens the share camera with the store detail.
		if (v.getId() == R.id.store_homepage_fav) {
			if (mStoreBase.getIs_add() == 0) {
				showFavorite(mStoreBase, mBelong2Userid);
			} else {
				PublicFunction.openShareCamera(StoreMainActivity.this, true,
						mStoreBase.getStoreDetail());
			}
		} else if (v.getId() == R.id.store_homepage_tuan_tag) {
			PublicFunction.gotoTuan(this, mStoreID);
		} else if (v.getId() == R.id.comment_about_store) {
			closeKeyboard();
			StoreUtils.selectSingleStore(this, REQUESTCODE_SELECTSTORE);
		} else if (v.getId() == R.id.comment_share_send) {
			// Sends only non-empty text; the reply goes to the adapter of the active share tab,
			// and on tabs 0 or 1 nothing is sent. The target comes from the edit text's tag.
			closeKeyboard();
			String commentsinfo = parseSendComment();
			if (commentsinfo != null && commentsinfo.length() > 0) {
				mCommentView.setVisibility(View.GONE);
				Object tObject = mCommentEditText.getTag();
				int index = mPagerSlidingTabStrip.getCurrentIndex();
				if (index == 2) {
					if (mStoreFriendShareAdapter != null) {
						mStoreFriendShareAdapter.replyComment(tObject, commentsinfo);
					}
				} else if (index == 3) {
					if (mStoreAllShareAdapter != null) {
						mStoreAllShareAdapter.replyComment(tObject, commentsinfo);
					}
				}
			}
		} else if (v.getId() == R.id.store_homepage_recommend) {
			gotoRecommend();
		} else if (v.getId() == R.id.store_homepage_phonenumber) {
			gotoCallStore();
		} else if (v.getId() == R.id.store_homepage_evaluate) {
			evaluateStore();
		} else if (v.getId() == R.id.store_homepage_map) {
			if (mStoreBase != null) {
				PublicFunction.showMapView(this, mStoreBase.getName(),
						mStoreBase.getLocation());
			}
		} else if (v.getId() == R.id.store_homepage_menu_edit) {
			editStore();
			scaleButton(v);
		} else if (v.getId() == R.id.store_homepage_menu_delete) {
			deleteStore(mStoreBase);
			scaleButton(v);
		} else if (v.getId() == R.id.store_homepage_menu_search) {
			gotoSearch();
			scaleButton(v);
		} else if (v.getId() == R.id.store_homepage_menu) {
			showMenu();
		} else if(v.getId() == R.id.store_homepage_star_count || v.getId() == R.id.store_homepage_star) {
			Intent i = new Intent(this,StoreEvaluateActivity.class);
			i.putExtra("storeid", mStoreID);
			startActivity(i);
		}
		// Redraws the list after any click.
		mMainListView.postInvalidate();
	}
	
	private void gotoSearch() {
		Intent intents = new Intent(this, StoreSearch.class);
		intents.putExtra("store", mStoreBase);
		// The type string "1" is passed to StoreSearch along with the store.
		intents.setType("1");
		startActivity(intents);
	}

	private void editStore() {
		// Editing is only allowed for a store the user has added (is_add == 1); the result returns
		// under REQUESTCODE_EDITSTORE.
		if (mStoreBase.getIs_add() == 1) {
			StatiticsUtils.tongji(TAG, StatiticsUtils.MODIFY_STORE);
			Intent i = new Intent(this, EditStoreDetailActivity.class);
			i.putExtra("storeid", mStoreBase.getId());
			startActivityForResult(i, REQUESTCODE_EDITSTORE);
		}
	}

	/**
	 * Lists all store phones in a dialog; picking one dials its dial string when non-empty, else
	 * its plain number. Does nothing when the store has no phones.
	 */
	private void gotoCallStore() {
		if (mStoreBase.getPhone() != null && mStoreBase.getPhone().length > 0) {
			View viewList = View.inflate(this, R.layout.publicdialog, null);
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(viewList);
			ListView listview = (ListView) viewList
					.findViewById(R.id.dialog_list);
			((TextView) viewList.findViewById(R.id.dialog_title))
					.setText(R.string.store_call_phone);
			SearchSelectDialogAdapter mAdapter = new SearchSelectDialogAdapter(
					this, mStoreBase.getPhone());
			listview.setAdapter(mAdapter);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long aRowid) {
					dialog.dismiss();
					if (mStoreBase.getPhone()[position].getDial() != null
							&& mStoreBase.getPhone()[position].getDial()
									.length() > 0) {
						PublicFunction.callphone(StoreMainActivity.this, null,
								mStoreBase.getPhone()[position].getDial());
					} else {
						PublicFunction.callphone(StoreMainActivity.this, null,
								mStoreBase.getPhone()[position].getPhone());
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Sets the favorite source and owner user id as static fields on StoreUtils before starting
	 * the confirm screen; its result returns under REQUESTCODE_FAV_STORE.
	 */
	private void showFavorite(StoreBase aStoreBase, String userid) {
		StoreUtils.mFavoriteFrom = FAVORITE_FROM.STORE_INDEX;
		StoreUtils.mStoreBelongUserID = userid;
		StoreUtils.gotoConfirmStoreInfo(this, aStoreBase, REQUESTCODE_FAV_STORE);
	}

	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent data) {
		if (REQUESTCODE_SELECTCCODE == requestCode) {
			if (data != null) {
				// Expects "selectedcode" as space-separated parts and passes the first two on, so
				// a value with fewer than two parts would fail at selected[1].
				final String[] selected = data.getStringExtra("selectedcode")
						.split(" ");
				if (mStoreFavFinishDialog != null) {
					mStoreFavFinishDialog.updateCountryCode(selected[0],
							selected[1]);
				}
			}
		} else if (REQUESTCODE_FAV_STORE == requestCode) {
			if (data != null) {
				StoreBase tStoreBase = (StoreBase) data
						.getSerializableExtra("savestorebase");
				// A returned store means the favorite was saved: the page switches to added state
				// and tells the caller through setResult with "isadd" true and the store id.
				if (tStoreBase != null) {
					mStoreBase.setIs_add(1);
					updateFavStatus(mStoreBase);
					Intent i = new Intent();
					i.putExtra("isadd", true);
					i.putExtra("storeid", mStoreBase.getId());
					setResult(Activity.RESULT_OK, i);
				}
			}
		} else if (REQUESTCODE_EDITSTORE == requestCode) {
			// Data with "delete" equal to 1 means the store was deleted in the editor, so this
			// page closes; no data means the editor returned without this, so the detail is
			// reloaded.
			if (data != null) {
				int dete = data.getIntExtra("delete", 0);
				if (dete == 1) {
					finish();
				}
			} else {
				loadStoreDetailInfo(mStoreID, mBelong2Userid);
			}
		} else if (requestCode == REQUESTCODE_SELECTSTORE) {
			// Each picked store is appended as "#name#" and recorded in mReplyStores under that
			// same wrapped name, so parseSendComment can find and tag it later. Two stores "A" and
			// "B" append "#A##B#".
			if (!StoreUtils.getSelectStores().isEmpty()) {
				String names = null;
				for (StoreBase t : StoreUtils.getSelectStores()) {
					String name = "#" + t.getName() + "#";
					if (names == null) {
						names = name;
					} else {
						names = names + name;
					}
					ShareStoreInfo tt = new ShareStoreInfo();
					tt.setStoreid(t.getId());
					tt.setStorename(name);
					mReplyStores.add(tt);
				}
				if (names != null) {
					mCommentEditText.setText(mCommentEditText.getText()
							.toString() + names);
					mCommentEditText
							.setSelection(mCommentEditText.getText().length());
					// The keyboard opens 100 ms later, after returning from the picker.
					mCommentEditText.postDelayed(new Runnable() {

						@Override
						public void run() {
							openKeyboard(mCommentEditText);
						}
					}, 100);
				}
			}
		} else if (REQUESTCODE_OPENCAMERA == requestCode) {
			if (data != null) {
				// Passes the photo path, food name and price from the camera result on to the
				// share text screen together with the store detail.
				Intent intent = new Intent(this, ShareTextActivity.class);
				intent.putExtra("store", mStoreBase.getStoreDetail());
				intent.putExtra("cameraSavePath",
						data.getStringExtra("cameraSavePath"));
				intent.putExtra("foodname", data.getStringExtra("foodname"));
				intent.putExtra("price", data.getStringExtra("price"));
				startActivity(intent);
			}
		} else if (REQUESTCODE_ADDCOMMENT == requestCode) {
			if (data != null) {
				// New and edited message board tags come back under the "data" key and go straight
				// into the message board adapter.
				StoreTags storeTags = (StoreTags) data.getExtras()
						.getSerializable("data");
				if (storeTags != null) {
					mStoreMessageBoardAdapter.addStoreTags(storeTags);
				}
			}
		} else if (REQUESTCODE_EDITCOMMENT == requestCode) {
			if (data != null) {
				StoreTags storeTags = (StoreTags) data.getExtras()
						.getSerializable("data");
				if (storeTags != null) {
					mStoreMessageBoardAdapter.updateStoreTags(storeTags);
				}
			}
		} else if (REQUESTCODE_EDITWIFI == requestCode) {
			if (data != null) {
				StoreWifiTag tStoreWifiTag = (StoreWifiTag) data.getExtras()
						.getSerializable("data");
				if (tStoreWifiTag != null) {
					mStoreMessageBoardAdapter
							.updateStoreWifiTag(tStoreWifiTag);
				}
			}
		}

	}

	/**
	 * Rates the store of one share: the dialog opens with that share's store, its current star and
	 * empty text. On success the share's ext becomes JSON such as {"star":"4","ifstar":"1"}, saved
	 * both on the object and in ShareInfoStorage. Then the active share adapter is redrawn.
	 */
	private void evaluateStore(final ShareDetail aShareDetail) {
		final StoreEvaluateDialog tStoreEvaluateDialog = new StoreEvaluateDialog(
				StoreMainActivity.this);
		tStoreEvaluateDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		tStoreEvaluateDialog
				.setOnEvalulateListener(new OnEvalulateListener() {

					@Override
					public void onSuccess(int aStars, String aSelfContent) {
					    try {
							JSONObject ext = new JSONObject();
							ext.put("star", String.valueOf(aStars));
							ext.put("ifstar", "1");
							aShareDetail.getBase().setExt(ext.toString());
							ShareInfoStorage.getInstance().setExt(
									aShareDetail.getBase().getShare_id(),
									ext.toString());
							int index = mPagerSlidingTabStrip.getCurrentIndex();
							if (index == 2) {
								if (mStoreFriendShareAdapter != null) {
									mStoreFriendShareAdapter
											.notifyDataSetChanged();
								}
							} else if (index == 3) {
								if (mStoreAllShareAdapter != null) {
									mStoreAllShareAdapter
											.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail() {
					}
				});
		tStoreEvaluateDialog.showDialog(aShareDetail.getBase().getStorebase(),aShareDetail.getBase().getStorebase().getStar(),"");
	}

	/**
	 * Rates this page's store, prefilled with the user's own last star and text. Success only
	 * records them for next time; the header's star display is redrawn when the dialog is
	 * cancelled.
	 */
	private void evaluateStore() {
		StoreEvaluateDialog tStoreEvaluateDialog = new StoreEvaluateDialog(
				this);
		tStoreEvaluateDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				((TextView) findViewById(R.id.store_homepage_star_count))
                        .setText("(" + mStoreBase.getStarTotal() + ")");
				Bitmap starBit = StarImageUtils.getStarBitmap(StoreMainActivity.this, mStoreBase.getStar());
			    ((ImageView) findViewById(R.id.store_homepage_star)).setImageBitmap(starBit);
			}
		});
		tStoreEvaluateDialog
				.setOnEvalulateListener(new OnEvalulateListener() {

					@Override
					public void onSuccess(int aStars, String aSelfContent) {
						mSelfContent = aSelfContent;
						mSelfStar = aStars;
					}

					@Override
					public void onFail() {
					}
				});
		tStoreEvaluateDialog.showDialog(mStoreBase, mSelfStar, mSelfContent);
	}

	/**
	 * Asks for confirmation ('#' in the message is replaced by the store name), then deletes
	 * through ApiStore. On success it removes the store from local storage for the current user,
	 * switches the page to not-added, and reports "isadd" false to the caller.
	 */
	private void deleteStore(final StoreBase aStoreBase) {
		String msg = getString(R.string.delete_store_confirm).replace("#",
				aStoreBase.getName());
		String title = getString(R.string.prompt);
		showVellaniaDialog(this, title, msg,
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						showLoadingProgressDialog(getResources().getString(
								R.string.delete_store));
						mCurrentRequestHandle = ApiStore.getInstance().del(
								StoreMainActivity.this, aStoreBase.getId(),
								new OnDelStoreListener() {

									@Override
									public void onSuccess() {
										dismissProgressDialog();
										StoreInfoStorage.getInstance()
												.delStore(aStoreBase.getId(),
														PublicFunction.getUserId());
										mStoreBase.setIs_add(0);
										updateFavStatus(mStoreBase);
										Intent i = new Intent();
										i.putExtra("isadd", false);
										i
												.putExtra("storeid",
														mStoreBase.getId());
										setResult(Activity.RESULT_OK, i);
									}

									@Override
									public void onFailure(String aResponseCode) {
										dismissProgressDialog();
										T.showLong(
												StoreMainActivity.this,
												ErrorCode.getErrorStr(
														StoreMainActivity.this,
														aResponseCode));
									}
								});
						// The confirm dialog closes as soon as the request starts; progress is
						// shown by the loading dialog instead.
						aDialog.dismiss();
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
	 * Switching tabs swaps the list adapter while keeping the scroll position, so the header stays
	 * where it was. Clicking the active tab does nothing.
	 */
	@Override
	public void OnTabClick(int position) {
		int index = -1;
		if (mPagerSlidingTabStrip != null) {
			index = mPagerSlidingTabStrip.getCurrentIndex();
		}
		if (position != index) {
			int fromtop = 0;
			// First visible position and its top offset are saved before setAdapter and restored
			// with setSelectionFromTop at the end.
			int showfirstposition = mMainListView.getFirstVisiblePosition();
            if(mMainListView.getChildAt(0)!=null){
                fromtop = mMainListView.getChildAt(0)
                        .getTop();
            }
			if (mPagerSlidingTabStrip != null) {
				mPagerSlidingTabStrip.setIndex(position);
			}
			if (mActionPagerSlidingTabStrip != null) {
				mActionPagerSlidingTabStrip.setIndex(position);
			}
			if (position == 0) {
				mMainListView.setAdapter(mStoreFriendAdapter);
				mMainListView.setOnScrollListener(mOnScrollListener);
			} else if (position == 1) {
				mMainListView.setAdapter(mStoreMessageBoardAdapter);
				mMainListView.setOnScrollListener(mOnScrollListener);
				// Each tab's data loads lazily the first time it is opened.
				if (!mStoreMessageBoardAdapter.isLoadData()) {
					mStoreMessageBoardAdapter.initData();
				}
			} else if (position == 2) {
				mMainListView.setAdapter(mStoreFriendShareAdapter);
				// The share tabs use their adapter as scroll listener, so checkTabsView runs there
				// through this activity's onScroll callback instead of mOnScrollListener.
				mMainListView.setOnScrollListener(mStoreFriendShareAdapter);
    			if (!mStoreFriendShareAdapter.isLoadData()) {
    				mStoreFriendShareAdapter.initNewData();
    			}
			 
			} else if (position == 3) {
				mMainListView.setAdapter(mStoreAllShareAdapter);
				mMainListView.setOnScrollListener(mStoreAllShareAdapter);
				if (!mStoreAllShareAdapter.isLoadData()) {
					mStoreAllShareAdapter.initNewData();
				}
			 }
			refreshStatus();
			mMainListView.setSelectionFromTop(showfirstposition, fromtop);
		}
	}

	/**
	 * Sets the footer hint and padding for the active tab: an empty-result message when there is
	 * nothing, extra padding when there are few rows, and 0 padding otherwise.
	 */
	private void refreshStatus() {
		int position = mPagerSlidingTabStrip.getCurrentIndex();
		if (position == 0) { // 好友
			if (mFooterTipsView != null) {
				if (mStoreFriendAdapter.getCount() == 0) {
					mFooterTipsView.setText(R.string.store_homepage_nofriend);
					mFooterTipsView.setVisibility(View.VISIBLE);
				} else {
					mFooterTipsView.setVisibility(View.INVISIBLE);
				}
			}
			// Fewer than 10 friend rows, or fewer than 2 share rows on tabs 2 and 3, get padding
			// so the list can still scroll the tabs up to the top.
			if (mStoreFriendAdapter.getCount() < 10) {
				refreshFooterView();
			} else {
				mAbsListViewLP.height = 0;
			}
		} else if (position == 1) {// 留言板
			refreshFooterView();
			// The message board always gets padding and never the hint.
			mFooterTipsView.setVisibility(View.INVISIBLE);
		} else if (position == 2) { // 朋友圈晒美食
			if (mStoreFriendShareAdapter.getCount() == 0
					&& mStoreFriendShareAdapter.isLoadData()) {
				mFooterTipsView.setText(R.string.store_homepage_nofriendshare);
				mFooterTipsView.setVisibility(View.VISIBLE);
			} else {
				mFooterTipsView.setVisibility(View.INVISIBLE);
			}
			// Hides the loading footer shown by onListReachBottom; OnFinishLoad reaches here,
			// which allows the next page request.
			mLoadingFooterView.setVisibility(View.GONE);
			if (mStoreFriendShareAdapter.getCount() < 2) {
				refreshFooterView();
			} else {
				mAbsListViewLP.height = 0;
			}
		} else if (position == 3) {// 全部美食
			if (mStoreAllShareAdapter.getCount() == 0
					&& mStoreAllShareAdapter.isLoadData()) {
				mFooterTipsView.setText(R.string.store_homepage_noshare);
				mFooterTipsView.setVisibility(View.VISIBLE);
			} else {
				mFooterTipsView.setVisibility(View.INVISIBLE);
			}
			mLoadingFooterView.setVisibility(View.GONE);
			if (mStoreAllShareAdapter.getCount() < 2) {
				refreshFooterView();
			} else {
				mAbsListViewLP.height = 0;
			}
		}

	}

	/**
	 * Pads the footer so content plus footer equals twice the visible area: with a 1920 px screen,
	 * 168 px action bar and 72 px status bar that area is 1512, so a 1000 px list gets a 2024 px
	 * footer and a 3500 px list gets none.
	 */
	private void refreshFooterView() {
		int listviewheight = getListViewHeight();
		int statusbarheigth = getStatusBarHeight(this);
		int viewheight = PublicFunction.getScreenHeight() - getActionBarHeight()
				* 2 - statusbarheigth;
		if (listviewheight > (viewheight * 2)) {
			mAbsListViewLP.height = 0;
		} else {
			mAbsListViewLP.height = viewheight * 2 - listviewheight;
		}
	}

	/**
	 * Reads the status bar height through reflection on the platform's internal dimen class; any
	 * exception leaves the 50 px default.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 50;
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Sums measured heights of every adapter row by building each one with getView and measuring
	 * with unspecified size, so cost grows with the row count.
	 */
	private int getListViewHeight() {
		int totalHeight = 0;
		ListAdapter listAdapter = mMainListView.getAdapter();
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, mMainListView);
				if (listItem != mFooterView) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			return totalHeight;
		} else {
			return totalHeight;
		}
	}

	/**
	 * Pull-to-refresh and the parallax rebound both reload the active tab through newRefresh.
	 */
	@Override
	public void onRefresh() {
		newRefresh();
	}

	/**
	 * Adapter load callbacks drive the swipe spinner and action bar spinner; finishing also
	 * recomputes footers.
	 */
	@Override
	public void OnStartLoad() {
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(true);
		}
		setLoadingState(true);
	}

	@Override
	public void OnFinishLoad() {
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
		}
		setLoadingState(false);
		refreshStatus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (mPagerSlidingTabStrip != null) {
				// Positions include the two header views, so they are subtracted and taps on the
				// headers are ignored.
				int clickposition = position - mMainListView.getHeaderViewsCount();
				if (clickposition < 0) {
					return;
				}
				int index = mPagerSlidingTabStrip.getCurrentIndex();
				// Only the friend tab opens a profile, from the FriendBase stored as the row's
				// tag; any exception, such as another tag type, is caught and ignored.
				if (index == 0) {
					FriendBase tFriendBase = (FriendBase) view.getTag();
					UserProfileUtils.showUserProfile(this, tFriendBase.getBase()
							.getUser_id());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onEditTag(StoreTags aStoreTags) {
		editTag(aStoreTags);
	}

	@Override
	public void onDelTag(final StoreTags aStoreTags) {
		delTag(aStoreTags);
	}

	@Override
	public void onEditWifiTag(final StoreWifiTag aStoreWifiTag) {
		editWifiTag(aStoreWifiTag);
	}

	/**
	 * Success needs no work; on failure the tag is put back into the message board list and the
	 * error is shown.
	 */
	public void delTag(final StoreTags tag) {
		ApiStore.getInstance().delTag(this, tag.getId() + "",
				new OnDelTagListener() {

					@Override
					public void onSuccess() {

					}

					@Override
					public void onFailure(String aResponseCode) {
						if (mStoreMessageBoardAdapter != null) {
							mStoreMessageBoardAdapter.addStoreTags(tag);
						}
						T.showShort(
								StoreMainActivity.this,
								ErrorCode.getErrorStrResId(
										StoreMainActivity.this, aResponseCode));
					}
				});
	}

	private void editWifiTag(StoreWifiTag aStoreWifiTag) {
		Intent i = new Intent(this, EditComment.class);
		i.putExtra("data", aStoreWifiTag);
		i.putExtra("flag", "edit");
		i.putExtra("storeid", mStoreID);
		i.putExtra("wifi", true);
		startActivityForResult(i, REQUESTCODE_EDITWIFI);
	}

	/**
	 * A null tag opens the editor in add mode (REQUESTCODE_ADDCOMMENT); otherwise it edits the
	 * given tag (REQUESTCODE_EDITCOMMENT). onActivityResult applies either result to the message
	 * board adapter.
	 */
	public void editTag(StoreTags aStoreTags) {
		if (aStoreTags != null) {
			Intent i = new Intent(this, EditComment.class);
			i.putExtra("data", aStoreTags);
			i.putExtra("flag", "edit");
			i.putExtra("storeid", mStoreID);
			i.putExtra("wifi", false);
			startActivityForResult(i, REQUESTCODE_EDITCOMMENT);
		} else {
			Intent i = new Intent(this, EditComment.class);
			i.putExtra("storeid", mStoreID);
			i.putExtra("flag", "add");
			startActivityForResult(i, REQUESTCODE_ADDCOMMENT);
		}
	}

	/**
	 * Opens the comment bar for a share, restoring its saved draft. The tag is set last and names
	 * the object saveUnSendComment and the send button will use.
	 */
	@Override
	public void onCommentClick(ShareDetail aShareDetail) {
		mCommentEditText.setHint(R.string.share_reply_tips);
		String comment = aShareDetail.getReplyComment();
		String showcomment = initSaveSendComment(comment);
		mCommentEditText.setText(showcomment);
		mCommentView.setVisibility(View.VISIBLE);
		mCommentEditText.requestFocus();
		openKeyboard(mCommentEditText);
		mCommentEditText.setTag(aShareDetail);

	}

	@Override
	public void onZanClick(ShareDetail aShareDetail, View v) {
	}

	/**
	 * Same as onCommentClick, but targets a comment and puts the author's name in the hint.
	 */
	@Override
	public void onReplyCommentClick(ShareComment aComment) {
		String name = aComment.getAuthor().getName();
		String comment = aComment.getReplyComment();
		mCommentEditText.setHint(getString(R.string.share_reply) + ":" + name);
		String showcomment = initSaveSendComment(comment);
		mCommentEditText.setText(showcomment);
		mCommentView.setVisibility(View.VISIBLE);
		mCommentEditText.requestFocus();
		openKeyboard(mCommentEditText);
		mCommentEditText.setTag(aComment);
	}

	@Override
	public void onDeleteClick(final ShareDetail aShareDetail) {
		publicDialog(this, new String[] { this.getString(R.string.prompt),
				this.getString(R.string.delete_share),
				this.getString(R.string.cancel),
				this.getString(R.string.confirm) },
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						// Tab 2 deletes through the friend-share adapter; any other tab uses the
						// all-share adapter.
						if (mPagerSlidingTabStrip.getCurrentIndex() == 2) {
							if (mStoreFriendShareAdapter != null) {
								mStoreFriendShareAdapter.deleteShare(aShareDetail
										.getBase());
							}
						} else if (mStoreAllShareAdapter != null) {
							mStoreAllShareAdapter.deleteShare(aShareDetail
									.getBase());
						}
						aDialog.dismiss();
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

	@Override
	public void onStoreClick(int aStoreID, String aUserID) {
	}

	@Override
	public void onUserClick(UserBase aUserBase) {
		UserProfileUtils.showUserProfile(this, aUserBase.getUser_id());
	}

	@Override
	public void onMoreUserClick(ShareDetail aShareDetail) {
		Intent intent = new Intent(this, ShowZanListActivity.class);
		intent.putExtra("share", aShareDetail);
		startActivity(intent);
	}

	/**
	 * Loads the next page when the list hits bottom, but only on share tabs (isHaveMoreData stays
	 * false on tabs 0 and 1) and only when real rows exist.
	 */
	@Override
	public void onListReachBottom() {
		int headercount = mMainListView.getHeaderViewsCount();
		int footercount = mMainListView.getFooterViewsCount();
		int count = mMainListView.getCount() - headercount - footercount;
		if (count > 0) {
			final int index = mPagerSlidingTabStrip.getCurrentIndex();
			boolean isHaveMoreData = false;
			if (index == 2) {
				isHaveMoreData = mStoreFriendShareAdapter.isHaveMoreData();
			} else if (index == 3) {
				isHaveMoreData = mStoreAllShareAdapter.isHaveMoreData();
			}
			// The loading footer doubles as a lock: while it is visible no second request starts,
			// until refreshStatus hides it after loading.
			if (mLoadingFooterView.getVisibility() == View.GONE
					&& isHaveMoreData) {
				mLoadingFooterView.setVisibility(View.VISIBLE);
                // The page request is delayed 200 ms after showing the footer; the tab index is
                // captured so the request goes to the tab that asked for it.
                mLoadingFooterView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (index == 2) {
                            mStoreFriendShareAdapter.loadMoreShare();
                        } else if (index == 3) {
                            mStoreAllShareAdapter.loadMoreShare();
                        }
                    }
                }, 200);

			}
		}

	}

	/**
	 * Any scroll state change while the comment bar is open keeps the text as a draft, hides the
	 * bar and closes the keyboard.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mCommentView.getVisibility() == View.VISIBLE) {
			saveUnSendComment();
			mCommentView.setVisibility(View.GONE);
			closeKeyboard();
		}
	}

	@Override
	public void onDeleteCacheClick(ShareBase aShareBase) {
	}

	@Override
	public void onChongfaCacheClick(ShareBase aShareBase, View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		checkTabsView(view);
	}

	@Override
	public void OnReBound() {
		newRefresh();
	}

	/**
	 * Reloads the active tab: friends and message board reload fully; share tabs do a first load
	 * if none was done yet, else fetch only newer shares.
	 */
	private void newRefresh() {
		if (mPagerSlidingTabStrip != null) {
			int index = mPagerSlidingTabStrip.getCurrentIndex();
			if (index == 0) {
				if (mStoreFriendAdapter != null) {
					mStoreFriendAdapter.initFriendData();
				}
			} else if (index == 1) {
				if (mStoreMessageBoardAdapter != null) {
					mStoreMessageBoardAdapter.initData();
				}
			} else if (index == 2) {
				if (mStoreFriendShareAdapter != null) {
					if (!mStoreFriendShareAdapter.isLoadData()) {
						mStoreFriendShareAdapter.initNewData();
					} else {
						mStoreFriendShareAdapter.loadNewShare();
					}
				}
			} else if (index == 3) {
				if (mStoreAllShareAdapter != null) {
					if (!mStoreAllShareAdapter.isLoadData()) {
						mStoreAllShareAdapter.initNewData();
					} else {
						mStoreAllShareAdapter.loadNewShare();
					}
				}
			}  
			
		}
	}

	@Override
	public void onEvalulationClick(ShareDetail aShareDetail) {
		evaluateStore(aShareDetail);
	}

	@Override
	public void onZhuanFaClick(ShareDetail aShareDetail) {
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHARE_FORWARE);
		SendShareUtils.showShareFriendCircleDialog(this, aShareDetail);
	}

	/**
	 * Store name, add, update, remove, location and phone changes are ignored; only avatar, stay
	 * and star changes are applied.
	 */
	@Override
	public void OnStoreNameChanged(int aStoreID, String aNewName,
			String aNewPinyin, String aBelong2UserID) {
	}

	@Override
	public void OnStoreAdd(StoreBase aNewStore, String aBelong2UserID) {
	}

	@Override
	public void OnStoreUpdate(StoreBase aNewStore, String aBelong2UserID) {
	}

	@Override
	public void OnMoreStoreAdd(StoreBase[] aNewStore, String aBelong2UserID) {
	}

	@Override
	public void OnStoreRemove(int aStoreID, String aBelong2UserID) {
	}

	@Override
	public void OnStoreAvatarChanged(int aStoreID, Pic aNewPic,
			String aBelong2UserID) {
		try {
			// Acts only for this page's store; it updates the logo and URL, and the image is
			// reloaded from onHandleMessage. Exceptions are caught and ignored.
			if (mStoreBase != null && aStoreID == mStoreBase.getId()
					&& aNewPic != null && mHeaderPicture != null) {
				mAvatarUrl = ApiConfig.getOrginalPicUrl(aNewPic.getPic_url(),
						aNewPic.getPic_id());
				mStoreBase.setLogo(aNewPic);
				sendEmptyMessage(HANDLE_REFRESH_AVATAR);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void OnStoreLocationChanged(int aStoreID, GpsLocation aNewLocation,
			String aBelong2UserID) {
	}

	@Override
	public void OnStoreDefaultPhoneChanged(int aStoreID,
			StorePhones[] aPhonenumber, String aBelong2UserID) {
	}

	@Override
	public void OnStoreStayChanged(int aStoreID, boolean isStay,
			String aBelong2UserID) {
		try {
			// Updates the stay flag on the current store and lets HANDLE_REFRESH_STAY redraw the
			// marker; other store ids are ignored.
			if (mStoreBase != null && aStoreID == mStoreBase.getId()) {
				mStoreBase.setStay(isStay);
				sendEmptyMessage(HANDLE_REFRESH_STAY);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void OnStoreStarChanged(int aStoreID, int aStars, int aSelfStar,
			String aBelong2UserID) {
		try {
			// Stores both the overall and the user's own star, then HANDLE_REFRESH_STARS redraws
			// the count and star image.
			if (mStoreBase != null && aStoreID == mStoreBase.getId()) {
				mStoreBase.setStar(aStars);
				mStoreBase.setSelfstar(aSelfStar);
				sendEmptyMessage(HANDLE_REFRESH_STARS);
			}
		} catch (Exception e) {
		}
	}
}
