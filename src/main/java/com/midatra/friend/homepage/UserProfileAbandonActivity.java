/*
 * Shows a user's profile in a single parallax list whose adapter changes with the selected tab.
 * The signed-in user gets profile-editing, shares and shared-store tabs; any other user gets
 * stores and shares tabs plus a friend or stranger action menu. onCreate chooses the mode by
 * comparing the "friendid" extra with the current user id. It seeds mFriendProfile from local
 * storage and, for other users, refreshes it through ApiUser.Detail. OnTabClick swaps adapters and
 * then calls refreshStatus, which resizes a spacer footer so short lists can still scroll the
 * header under the action bar, while checkTabsView fades the action bar as the list scrolls.
 * Avatar and background changes pass through onActivityResult request codes in the order pick or
 * camera, crop, handleImage, upload and profile update.
 */
package com.midatra.friend.homepage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.friend.NeedVerification;
import com.midatra.main.R;
import com.midatra.parallax.ParallaxScollListView;
import com.midatra.store.StoreFavoriteDialog;
import com.midatra.store.StoreUtils;
import com.midatra.store.homepage.PagerSlidingTabStrip;
import com.midatra.store.homepage.StoreBaseAdapter;
import com.midatra.store.homepage.StoreEvaluateDialog;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiFriends;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnDelFriendsListener;
import com.vellania.api.listener.OnEditProfileAvatarListener;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.api.listener.OnUserDetailListener;
import com.vellania.camera.ImageTools;
import com.vellania.chat.ChatUtils;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendProfileInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendProfile;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareStoreInfo;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.network.http.HttpTools;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.share.OnShareItemInfoListener;
import com.vellania.share.ShowZanListActivity;
import com.vellania.share.send.SendShareUtils;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, tab, refresh, adapter, item-click, share-item and rebound
 * listener, so many methods below are entry points registered in onCreate, setBaseInfo or on
 * FriendShareAdapter.
 */
public class UserProfileAbandonActivity extends BaseActivity implements View.OnClickListener,
		PagerSlidingTabStrip.OnTabListener, SwipeRefreshLayout.OnRefreshListener,StoreBaseAdapter.StoreBaseAdapterListener,
		AdapterView.OnItemClickListener,
		OnShareItemInfoListener,ParallaxScollListView.OnReBoundListener{



	/**
	 * Request codes route results in onActivityResult. The avatar and background flows each have
	 * their own pick, camera and crop codes, so one result handler can tell which image a crop
	 * belongs to.
	 */
	private static final int REQUESTCODE_SELECTCCODE = 1;
	
	/**
	 * Store picking uses 0 and is checked after REQUESTCODE_SELECTCCODE in onActivityResult;
	 * unlike the other codes, this one is an instance field.
	 */
	private int REQUESTCODE_SELECTSTORE = 0;
	private static final int REQUESTCODE_EDITSTORE = 2;
	private static final int REQUESTCODE_EDITREMARK = 3;
	private static final int REQUESTCODE_CROPIMAGE = 4;
	private static final int REQUESTCODE_PICK_IMAGE = 5;
	private static final int REQUESTCODE_CAMERA = 6;
	private static final int REQUESTCODE_CROPIMAGE_BGIMG = 7;
	private static final int REQUESTCODE_PICK_IMAGE_BGIMG = 8;
	private static final int REQUESTCODE_CAMERA_BGIMG = 9;
	private static final int REQUESTCODE_EDIT_PROFILE = 10;


	/**
	 * Passed to StatiticsUtils.tongji in onCreate and onZhuanFaClick, and set to null in
	 * onDestroy.
	 */
	private String TAG = "UserProfileActivity";

	private ImageView mAvatarView = null;
	private String mAvatarUrl;
	
	/**
	 * Locally cropped avatar owned by the activity. The previous bitmap is recycled when a new
	 * avatar is cropped and again in onDestroy, and updateAvtarAndBg shows this bitmap in
	 * preference to mAvatarUrl.
	 */
	private Bitmap mSelectedAvatarBitmap = null;

	/**
	 * Reused scratch value for resolving the action bar size attribute.
	 */
	private TypedValue mTypedValue = new TypedValue();
	/**
	 * Cached action bar height in pixels; 0 means it has not been resolved yet, see
	 * getActionBarHeight.
	 */
	private int mActionBarHeight;
	/**
	 * checkTabsView sets this drawable's alpha from the scroll offset and then reinstalls it as
	 * the action bar background.
	 */
	private Drawable mActionBarBackground = null;

	/**
	 * Profile header height, added by getScrollY once the first row has scrolled off.
	 */
	private int mHeaderHeight;
	
	/**
	 * Both strips show the same titles. One scrolls with the list as a header row; the other is
	 * pinned inside mTabsView and shown once the header row passes under the action bar.
	 * OnTabClick keeps their indexes in step, and the rest of the code reads the index from the
	 * header strip.
	 */
	private PagerSlidingTabStrip mPagerSlidingTabStrip = null;
	private PagerSlidingTabStrip mActionPagerSlidingTabStrip = null;
	/**
	 * Id of the profile owner from the "friendid" extra; comparing it with
	 * PublicFunction.getUserId() sets mIsSelf.
	 */
	private String mUserID = null;
	private boolean mIsSelf = false;

	/**
	 * For the signed-in user this is built from AccountInfoStorage. For others it comes from
	 * FriendProfileInfoStorage and can stay null until loadDetailInfo succeeds.
	 */
	private FriendProfile mFriendProfile = null;

	/**
	 * Holds an indeterminate progress view while loading; it is null until onCreateOptionsMenu
	 * runs, and setLoadingState checks for that.
	 */
	private MenuItem mProgressMenu = null;

	/**
	 * onActivityResult passes a selected country code to this dialog only when it is non-null.
	 */
	private StoreFavoriteDialog mStoreFavFinishDialog = null;
	
	/**
	 * mMenuView is the friend menu, with item rows mMenuItemView and mMenuItemView2, and
	 * mStrangerMenuView is the non-friend menu. Each show method returns early while the other
	 * menu is visible, so at most one of them is open.
	 */
	private View mMenuView = null;
	private View mStrangerMenuView = null;
	private LinearLayout mMenuItemView = null;
	private LinearLayout mStrangerMenuItemView = null;
	private LinearLayout mMenuItemView2 = null;
	/**
	 * Enter and exit animations for a whole menu panel; their listeners make the menu buttons
	 * unclickable while they play.
	 */
	private Animation mMenuEnterAnimation = null;
	private Animation mMenuExitAnimation = null;
	/**
	 * Slide animations for the item rows, built on first use from the row's on-screen position and
	 * then reused. The unnumbered pair is shared by the friend and stranger menus.
	 */
	private AnimationSet mButtonExitTop = null;
	private AnimationSet mButtonEnterTop = null;

	private AnimationSet mButtonExitTop2 = null;
	private AnimationSet mButtonEnterTop2 = null;

	/**
	 * Built once in scaleButton: the tapped button grows and fades while the other buttons shrink
	 * and fade.
	 */
	private AnimationSet mButtonClickAnimation = null;
	private AnimationSet mButtonUnClickAnimation = null;
	/**
	 * A menu toggle branch runs only while its own flag is false, and each branch clears the
	 * opposite flag.
	 */
	private boolean mUpEnterAnimationStart = false;
	private boolean mUpOutAnimationStart = false;
	
	/**
	 * One list hosts every tab: two header rows (profile header, tab row), then the tab's adapter
	 * rows, then two footers (a resizable spacer and a loading indicator).
	 */
	private ParallaxScollListView mMainListView = null;

	private View mMainHeaderView = null;
	private View mMainHeaderActionView = null;
	/**
	 * Spacer footer whose height refreshFooterView sets through mAbsListViewLP; mFooterTipsView
	 * inside it shows each tab's empty-list message.
	 */
	private View mFooterView = null;
	private TextView mFooterTipsView = null;
	private TextView mDinnerBookIDView = null;
	private ImageView mBackGroundView;
	/**
	 * Shown by onListReachBottom while more shares load, and hidden again by refreshStatus.
	 */
	private View mLoadingFooterView = null;


	/**
	 * Container of the pinned tab strip, made visible or gone by checkTabsView.
	 */
	private LinearLayout mTabsView = null;
	/**
	 * Reply box for share comments. The EditText's tag holds the ShareDetail or ShareComment being
	 * answered, and the send and save paths read that tag.
	 */
	private View mCommentView = null;
	private EditText mCommentEditText = null;
	/**
	 * Stores mentioned in the current reply draft. parseSendComment turns their names into tokens,
	 * and initSaveSendComment refills this list from a saved draft.
	 */
	private List<ShareStoreInfo> mReplyStores = new ArrayList<ShareStoreInfo>();
	
	/**
	 * Layout params shared with mFooterView, so changing the height field here resizes the spacer
	 * footer at its next layout.
	 */
	private AbsListView.LayoutParams mAbsListViewLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);


	/**
	 * Checked for null at every use in this class.
	 */
	private SwipeRefreshLayout mSwipeLayout = null;
	/**
	 * One adapter per tab: stores (other users) or profile editing (self) at index 0, shares at 1,
	 * and shared stores at 2 for the signed-in user only.
	 */
	private FriendStoreAdapter mFriendStoreAdapter = null;
	private FriendShareAdapter mFriendShareAdapter = null;
	private EditProfileAdapter mEditProfileAdapter = null;
	private UserShareStoreAdapter mUserShareStoreAdapter = null;

	/**
	 * Sent 200 ms after onCreate so refreshStatus runs after the list has had time to lay out.
	 */
	private final static int HANDLE_REFRESH_FOOTERVIEW = 1;

	/**
	 * Runs on every focus gain, not only the first, so the parallax list receives its bounds
	 * setting again each time.
	 */
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			mMainListView.setViewsBounds(2);
		}

	}

	/**
	 * Builds the list with its headers and footers before choosing a mode, because setAdapter and
	 * setBaseInfo rely on those views. A missing "friendid" shows an error and finishes without
	 * creating any adapter.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG,StatiticsUtils.USER_INDEX);
		mActionBarBackground = getResources().getDrawable(R.drawable.store_main_top_actionbar_bg);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.profile_header_height);
		
		setContentView(R.layout.profile_main_pager);
		
		mCommentView = findViewById(R.id.comment_share);
		mCommentEditText = (EditText) findViewById(R.id.comment_share_edittext);
		findViewById(R.id.comment_share_send).setOnClickListener(this);
		findViewById(R.id.comment_about_store).setOnClickListener(this);
		
		// Header and footer views are inflated without a parent; the list is their only container.
		mMainHeaderView = View.inflate(this, R.layout.profile_main_pager_header, null);
		mMainHeaderActionView = View.inflate(this, R.layout.profile_main_pager_header_action, null);
		mDinnerBookIDView = (TextView) mMainHeaderView.findViewById(R.id.profile_midatra_id_view);
		mFooterView = View.inflate(this, R.layout.view_main_footer,null);
		// Giving the spacer the shared mAbsListViewLP is what lets refreshFooterView resize it
		// just by changing the height field.
		mFooterView.setLayoutParams(mAbsListViewLP);
		mFooterTipsView = (TextView) mFooterView.findViewById(R.id.store_footer_tips);
		mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);

		mMainListView = (ParallaxScollListView) findViewById(R.id.profile_main_content_list);
		
		mMainListView.setOnItemClickListener(this);
		mMainListView.setOnReBoundListener(this);

		mPagerSlidingTabStrip =  (PagerSlidingTabStrip) mMainHeaderActionView.findViewById(R.id.header_action_tabs);
		mActionPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.profile_main_header_action_tabs);
		mPagerSlidingTabStrip.setOnTabListener(this);
		mActionPagerSlidingTabStrip.setOnTabListener(this);

		mTabsView = (LinearLayout) findViewById(R.id.profile_main_content_list_tabs);

		mBackGroundView = (ImageView)mMainHeaderView.findViewById(R.id.profile_background_view);

		// The background image lives inside the profile header and is also registered with the
		// parallax list.
		mMainListView.setParallaxImageView(mBackGroundView);
		// Header order matters: onItemClick subtracts getHeaderViewsCount, and getScrollY treats
		// position 0 as the profile header.
		mMainListView.addHeaderView(mMainHeaderView);
		mMainListView.addHeaderView(mMainHeaderActionView);
		mMainListView.addFooterView(mFooterView);
		mMainListView.addFooterView(mLoadingFooterView);
		// Starts hidden; onListReachBottom shows it only while more shares are being fetched.
		mLoadingFooterView.setVisibility(View.GONE);
		mMainListView.setOnScrollListener(mOnScrollListener);


		mMenuView = findViewById(R.id.profile_main_menu);
		mMenuItemView = (LinearLayout) findViewById(R.id.profile_main_menu_item);
		mMenuItemView2 = (LinearLayout)findViewById(R.id.profile_main_menu_item_2);
		mStrangerMenuView = findViewById(R.id.profile_main_menu_stanger);
		mStrangerMenuItemView = (LinearLayout)findViewById(R.id.profile_main_menu_stanger_item);

		// Panel animations and their listeners must exist before any menu can be toggled.
		initMenuAnim();
		
		mUserID = getIntent().getStringExtra("friendid");
		if(mUserID!=null){
			// On one's own profile the background becomes clickable so it can be replaced, and
			// three tabs are used instead of two.
			if (mUserID.equals(PublicFunction.getUserId())) {
				mBackGroundView.setOnClickListener(this);
				String[] TITLE = {
						getString(R.string.profile_edit_tag_info),
						getString(R.string.share),
						getString(R.string.share_store_list),};
				mPagerSlidingTabStrip.setTabs(TITLE);
				mActionPagerSlidingTabStrip.setTabs(TITLE);
				mIsSelf = true;
				UserInfo user = AccountInfoStorage.getInstance().getUserInfo();


				// The own profile is assembled from AccountInfoStorage rather than the network, so
				// this branch never calls loadDetailInfo.
				mFriendProfile = new FriendProfile();
				mFriendProfile.setUserInfo(user);
				mFriendProfile.setSharetotal(AccountInfoStorage.getInstance().getShareTotal());

				mUserShareStoreAdapter = new UserShareStoreAdapter(this);
				
				mEditProfileAdapter = new EditProfileAdapter(this,user);
				// The minimum row height for the edit list is the screen height minus two action
				// bar heights, the status bar and the tab shadow; for example 1920 − 2 × 168 − 72
				// − 10 = 1502 pixels.
				int statusbarheigth = PublicFunction.getStatusBarHeight(this);
				int shadowheigth = getResources().getDrawable(R.drawable.cate_shop_tap_bottom_bg).getMinimumHeight();
				int viewheight = PublicFunction.getScreenHeight()-getActionBarHeight()*2-statusbarheigth-shadowheigth;
				mEditProfileAdapter.setItemMinHeight(viewheight);
				mMainListView.setAdapter(mEditProfileAdapter);
				setBaseInfo(mFriendProfile);

			} else  {
				String[] TITLE = {
						getString(R.string.searched_store_title),
						getString(R.string.share), };
				mPagerSlidingTabStrip.setTabs(TITLE);
				mActionPagerSlidingTabStrip.setTabs(TITLE);
				// A cached profile lets the page render at once; without one, a progress dialog
				// stays up until loadDetailInfo calls back.
				mFriendProfile = FriendProfileInfoStorage.getInstance(this).getFriendProfile(mUserID);
				mFriendStoreAdapter = new FriendStoreAdapter();
				mMainListView.setAdapter(mFriendStoreAdapter);
				
				if(mFriendProfile!=null){
					setBaseInfo(mFriendProfile);
				}else{
					showLoadingProgressDialog(R.string.waiting);
				}

				// The page is refreshed from the server even when a cached profile was already
				// shown.
				loadDetailInfo(mUserID);
			}
			// The share adapter is created in both modes but is only attached to the list when tab
			// 1 is chosen.
			mFriendShareAdapter = new FriendShareAdapter(this, mMainListView, mUserID);
			mFriendShareAdapter.setStoreBaseAdapterListener(this);
			mFriendShareAdapter.setOnCommentClickListener(this);
			// Delayed so the first refreshStatus can use the measured header heights.
			sendEmptyMessageDelayed(HANDLE_REFRESH_FOOTERVIEW, 200);
		}else{
			T.showLong(R.string.store_parameters_error);
			finish();
		}
		// Clears the action bar background; checkTabsView installs the fading drawable once the
		// list scrolls.
		getSupportActionBar().setBackgroundDrawable(null);
	}


	/**
	 * Scroll listener for tabs 0 and 2; on tab 1 the share adapter is set as the listener instead.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			checkTabsView(view);
		}
	};

	/**
	 * Shows the pinned tab strip once the top of the header tab row rises above the action bar's
	 * height. It also fades in the action bar over the first 255 pixels of scroll.
	 */
	private void checkTabsView(AbsListView view) {
		int alpha;
		if(mMainHeaderActionView.getTop()<getActionBarHeight()){
			mTabsView.setVisibility(View.VISIBLE);
		}else{
			mTabsView.setVisibility(View.GONE);
		}

		int scrollY = getScrollY(view);

		if (scrollY < 0) {
			scrollY = 0;
		}
		// Alpha follows the scroll up to 255 and never goes below 10. A scroll of 4 gives 10, 120
		// gives 120 and 300 gives 255, while a negative overscroll offset first becomes 0 and then
		// 10.
		if (scrollY < 255) {
			alpha = scrollY;
		} else {
			alpha = 255;
		}
		if (alpha < 10) {
			alpha = 10;
		}
		mActionBarBackground.setAlpha(alpha);

		// Setting the drawable again on each scroll makes the new alpha show on the action bar.
		getSupportActionBar().setBackgroundDrawable(mActionBarBackground);
	}

	/**
	 * Estimates the scrolled distance from the first visible row alone, treating every row after
	 * the profile header as the same height as that row. Returns 0 when the list has no children.
	 */
	private int getScrollY(AbsListView view) {
		int scrollY = 0;
		View c = view.getChildAt(0); //getChildAt(0)表示第一个可视的ITEM
		if (c != null) {
			int firstVisiblePosition = view.getFirstVisiblePosition();
			int top = c.getTop();
			// At position 0 with top −40 the result is 40; at position 2 with top −30 and row
			// height 100 it is 30 + mHeaderHeight + 200.
			scrollY = -top + (firstVisiblePosition >= 1 ? mHeaderHeight : 0)+c.getHeight()*firstVisiblePosition;
		}
		return scrollY;
	}

	/**
	 * Resolves the action bar size once and caches it. Above API 11 the platform attribute is
	 * used; otherwise the app's own attribute is used.
	 */
	public int getActionBarHeight() {
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		if (Build.VERSION.SDK_INT > 11) {
			getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
		} else {
			getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
		}
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources()
				.getDisplayMetrics());
		return mActionBarHeight;
	}


	/**
	 * Plays feedback on the menu buttons and then toggles the current menu through doTopRightMenu,
	 * which closes it because one of its buttons was just tapped.
	 */
	private void scaleButton(View aBtnView){
		
		
		if(mButtonClickAnimation==null){
			mButtonClickAnimation = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			// Grows to 1.5× around the button centre while fading out over 500 ms; with fillAfter
			// false the button returns to normal when the animation ends.
			ScaleAnimation scaleAnimation = new ScaleAnimation((float) 1.0, (float) 1.5, (float) 1.0, (float) 1.5, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
			scaleAnimation.setDuration(500);
			mButtonClickAnimation.addAnimation(alphaAnimation);
			mButtonClickAnimation.addAnimation(scaleAnimation);
			mButtonClickAnimation.setFillAfter(false);

			mButtonClickAnimation.setAnimationListener(mTopRightMenuAnimationListener);
		}
		if(mButtonUnClickAnimation==null){
			mButtonUnClickAnimation = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			// Shrinks to nothing around the centre while fading out, also over 500 ms.
			ScaleAnimation scaleAnimation = new ScaleAnimation((float) 1.0, (float) 0.0, (float) 1.0, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
			scaleAnimation.setDuration(500);
			mButtonUnClickAnimation.addAnimation(alphaAnimation);
			mButtonUnClickAnimation.addAnimation(scaleAnimation);
			mButtonUnClickAnimation.setFillAfter(false);
		}

		
		// The identity check decides which animation each button gets, since the tapped view can
		// belong to either row.
		for (int i = 0; i < mMenuItemView.getChildCount(); i++) {
			View t = mMenuItemView.getChildAt(i);
			if(aBtnView==t){
				aBtnView.startAnimation(mButtonClickAnimation);
			}else{
				t.startAnimation(mButtonUnClickAnimation);
			}
		}
		// Only the first child of the second row takes part in this feedback.
		for (int i = 0; i < 1; i++) {
			View t = mMenuItemView2.getChildAt(i);
			if(aBtnView==t){
				aBtnView.startAnimation(mButtonClickAnimation);
			}else{
				t.startAnimation(mButtonUnClickAnimation);
			}
		}
		
		doTopRightMenu();
	}
	
	/**
	 * Attached only to mButtonClickAnimation, so all button animations are cleared 400 ms after
	 * the tapped button's animation ends, once per tap.
	 */
	private Animation.AnimationListener mTopRightMenuAnimationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			mMenuItemView.postDelayed(new Runnable() {
				@Override
				public void run() {
					cancelTopRightMenuAnim();
				}
			}, 400);
			
		}
		
	};
	
	/**
	 * Picks the menu from the friendship state; a null profile counts as not a friend, so the
	 * stranger menu is used.
	 */
	private void doTopRightMenu() {
		if(mFriendProfile!=null&&mFriendProfile.isIsfriend()){
			showMenu();
		}else{
			showStrangerMenu();
		}
	}
	
	/**
	 * Clears animations on every child of both friend-menu rows; the stranger row is not touched
	 * here.
	 */
	private void cancelTopRightMenuAnim(){
		for (int i = 0; i < mMenuItemView.getChildCount(); i++) {
			View t = mMenuItemView.getChildAt(i);
			t.clearAnimation();
		}
		for (int i = 0; i < mMenuItemView2.getChildCount(); i++) {
			View t = mMenuItemView2.getChildAt(i);
			t.clearAnimation();
		}

	}


	/**
	 * Toggles the friend menu. If it is visible, it animates out and is hidden; otherwise it is
	 * shown and animated in. Nothing happens while the stranger menu is visible.
	 */
	private void showMenu(){
		if(!mStrangerMenuView.isShown()){
			if(mMenuView.isShown()){
				if(!mUpOutAnimationStart){
					mUpEnterAnimationStart = false;
					mMenuView.startAnimation(mMenuExitAnimation);
					if(mButtonExitTop==null){
						int[] toplocation = new int[2];
						mMenuItemView.getLocationOnScreen(toplocation);
						// Moves the row up by its own on-screen y, ending at the top edge of the
						// screen, while fading out. The offset is measured the first time only and
						// reused afterwards.
						TranslateAnimation moveAnimation = new TranslateAnimation(0.0f,  0.0f, 0.0f, (float)(toplocation[1]*-1));
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonExitTop = new AnimationSet(true);
						mButtonExitTop.setFillAfter(false); 
						mButtonExitTop.addAnimation(moveAnimation);
						mButtonExitTop.addAnimation(alphaAnimation);
					}
					if(mButtonExitTop2==null){
						int[] toplocation = new int[2];
						mMenuItemView2.getLocationOnScreen(toplocation);
						TranslateAnimation moveAnimation = new TranslateAnimation(0.0f,  0.0f, 0.0f, (float)(toplocation[1]*-1));
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonExitTop2 = new AnimationSet(true);
						mButtonExitTop2.setFillAfter(false); 
						mButtonExitTop2.addAnimation(moveAnimation);
						mButtonExitTop2.addAnimation(alphaAnimation);
					}
					mMenuItemView.startAnimation(mButtonExitTop);
					mMenuItemView2.startAnimation(mButtonExitTop2);
					mMenuView.setVisibility(View.GONE);
				}

			}else{
				if(!mUpEnterAnimationStart){
					mUpOutAnimationStart = false;
					mMenuView.setVisibility(View.VISIBLE);
					mMenuView.startAnimation(mMenuEnterAnimation);
					if(mButtonEnterTop==null){
						int[] toplocation = new int[2];
						mMenuItemView.getLocationOnScreen(toplocation);
						// Entering mirrors exiting: the row starts its own screen y above its
						// place and slides down while fading in.
						TranslateAnimation moveAnimation = new TranslateAnimation(0.0f,  0.0f, (float)(toplocation[1]*-1), 0.0f);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonEnterTop = new AnimationSet(true);
						mButtonEnterTop.setFillAfter(false); 
						mButtonEnterTop.addAnimation(moveAnimation);
						mButtonEnterTop.addAnimation(alphaAnimation);
					}
					if(mButtonEnterTop2==null){
						int[] toplocation = new int[2];
						mMenuItemView2.getLocationOnScreen(toplocation);
						TranslateAnimation moveAnimation = new TranslateAnimation(0.0f,  0.0f, (float)(toplocation[1]*-1), 0.0f);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonEnterTop2 = new AnimationSet(true);
						mButtonEnterTop2.setFillAfter(false); 
						mButtonEnterTop2.addAnimation(moveAnimation);
						mButtonEnterTop2.addAnimation(alphaAnimation);
					}
					mMenuItemView.startAnimation(mButtonEnterTop);
					mMenuItemView2.startAnimation(mButtonEnterTop2);
				}
			}
		}
	}
	/**
	 * The same toggle for the stranger menu, which has a single item row. It reuses mButtonExitTop
	 * and mButtonEnterTop, so whichever menu builds them first fixes the slide distance for both
	 * menus.
	 */
	private void showStrangerMenu(){
		if(!mMenuView.isShown()){
			if(mStrangerMenuView.isShown()){
				if(!mUpOutAnimationStart){
					mUpEnterAnimationStart = false;
					mStrangerMenuView.startAnimation(mMenuExitAnimation);
					if(mButtonExitTop==null){
						int[] toplocation = new int[2];
						mStrangerMenuItemView.getLocationOnScreen(toplocation);
						TranslateAnimation moveAnimation = new TranslateAnimation(0.0f,  0.0f, 0.0f, (float)(toplocation[1]*-1));
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonExitTop = new AnimationSet(true);
						mButtonExitTop.setFillAfter(false); 
						mButtonExitTop.addAnimation(moveAnimation);
						mButtonExitTop.addAnimation(alphaAnimation);
					}
					mStrangerMenuItemView.startAnimation(mButtonExitTop);
					mStrangerMenuView.setVisibility(View.GONE);
				}

			}else{
				if(!mUpEnterAnimationStart){
					mUpOutAnimationStart = false;
					mStrangerMenuView.setVisibility(View.VISIBLE);
					mStrangerMenuView.startAnimation(mMenuEnterAnimation);
					if(mButtonEnterTop==null){
						int[] toplocation = new int[2];
						mStrangerMenuItemView.getLocationOnScreen(toplocation);
						TranslateAnimation moveAnimation = new TranslateAnimation(0.0f,  0.0f, (float)(toplocation[1]*-1), 0.0f);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonEnterTop = new AnimationSet(true);
						mButtonEnterTop.setFillAfter(false); 
						mButtonEnterTop.addAnimation(moveAnimation);
						mButtonEnterTop.addAnimation(alphaAnimation);
					}
					mStrangerMenuItemView.startAnimation(mButtonEnterTop);
				}
			}
		}
	}
	/**
	 * Both panel animations get the same listener logic, so menu buttons are not clickable while
	 * either animation plays.
	 */
	private void initMenuAnim(){

		mMenuEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_enter);
		mMenuExitAnimation = AnimationUtils.loadAnimation(this,R.anim.menu_exit);
		mMenuExitAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animStart();
			}

			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animEnd();
			}
		});

		mMenuEnterAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animStart();
			}

			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animEnd();
			}
		});

	}

	/**
	 * Buttons are looked up by id on each call; the stranger menu's add and remark buttons are not
	 * in this list.
	 */
	private void animStart(){
		findViewById(R.id.profile_main_menu_call).setClickable(false);
		findViewById(R.id.profile_main_menu_del).setClickable(false);
		findViewById(R.id.profile_main_menu_remark).setClickable(false);
		findViewById(R.id.profile_main_menu_sms).setClickable(false);
		findViewById(R.id.profile_main_menu).setClickable(false);
		findViewById(R.id.profile_main_menu_chat).setClickable(false);
	}

	private void animEnd(){
		findViewById(R.id.profile_main_menu_call).setClickable(true);
		findViewById(R.id.profile_main_menu_del).setClickable(true);
		findViewById(R.id.profile_main_menu_remark).setClickable(true);
		findViewById(R.id.profile_main_menu_sms).setClickable(true);
		findViewById(R.id.profile_main_menu).setClickable(true);
		findViewById(R.id.profile_main_menu_chat).setClickable(true);
	}
	/**
	 * A freshly cropped bitmap takes precedence over the URL, so after onResume the avatar keeps
	 * the local crop instead of reloading the remote image. When neither is set, nothing changes.
	 */
	private void updateAvtarAndBg(){

		if (mSelectedAvatarBitmap != null && !mSelectedAvatarBitmap.isRecycled()) {
			mAvatarView.setImageBitmap(mSelectedAvatarBitmap);
		} else if (mAvatarUrl != null && mAvatarUrl.length() > 0) {
			AsyncImageLoader.setAsynAvatarImages(mAvatarView, mAvatarUrl);
		}
	}

	/**
	 * Fills the header from a profile and, for other users, registers the menu click listeners and
	 * passes the store list to the store adapter. For another user it can run twice, once from
	 * cache and once after loading, and the second pass overwrites the first.
	 */
	private void setBaseInfo(FriendProfile aFriendProfile){
		updateTitle(aFriendProfile.getUserInfo().getshowName());

		// Set avatar
		mAvatarUrl = ApiConfig.getOrginalPicUrl(aFriendProfile.getUserInfo().getHead().getPic_url(), aFriendProfile.getUserInfo().getHead().getPic_id());
		// Looked up on every call; it must be set before updateAvtarAndBg uses it.
		mAvatarView = (ImageView) findViewById(R.id.profile_avatar_view);
		updateAvtarAndBg();

		// Set midatra id
		mDinnerBookIDView.setVisibility(View.VISIBLE);
		// Without a user number the id line is INVISIBLE rather than GONE, so it keeps its space
		// in the header.
		if (aFriendProfile.getUserInfo().getUser_num() != null) {
			mDinnerBookIDView.setVisibility(View.VISIBLE);
			mDinnerBookIDView.setText(getString(R.string.dinerbookid)+aFriendProfile.getUserInfo().getUser_num());
		}else{
			mDinnerBookIDView.setVisibility(View.INVISIBLE);
		}

		// Set name
		TextView nameview = (TextView) findViewById(R.id.profile_name_view);
		nameview.setText(aFriendProfile.getUserInfo().getshowName());

		if(mIsSelf){
			mAvatarView.setOnClickListener(this);
			TextView ageview = (TextView) findViewById(R.id.profile_age_view);
			ageview.setVisibility(View.GONE);
			TextView moreview = (TextView) findViewById(R.id.profile_more_view);
			// The self summary fills only the "[sharecout]" placeholder; the other-user text also
			// fills "[storecount]".
			String moreinfo = getString(R.string.profile_more_info_self).replace("[sharecout]", String.valueOf(aFriendProfile.getSharetotal()));
			moreview.setText(moreinfo);

			
		}else{
			// Set age
			TextView ageview = (TextView) findViewById(R.id.profile_age_view);
			// Age is the current year minus the birth year, so month and day do not affect it.
			int age = PublicFunction.String2int(
					PublicFunction.getYear(PublicFunction.getCurrentTime()))
					- PublicFunction.String2int(
							PublicFunction.getYear(PublicFunction.getBirthdayLong(aFriendProfile.getUserInfo().getBirthday())));
			ageview.setText(String.valueOf(age));
			// Set sex
			ageview.setCompoundDrawablesWithIntrinsicBounds(
					aFriendProfile.getUserInfo().getSex() == 1 ? R.drawable.general_sex_icon_man : R.drawable.general_sex_icon_woman,
					0, 0, 0);
			// Set more
			TextView moreview = (TextView) findViewById(R.id.profile_more_view);
			String moreinfo = getString(R.string.profile_more_info).replace("[storecount]", String.valueOf(aFriendProfile.getStoretotal()))
					.replace("[sharecout]", String.valueOf(aFriendProfile.getSharetotal()));
			moreview.setText(moreinfo);

			// These listeners are registered only for other users, so the menus never open on
			// one's own profile.
			findViewById(R.id.profile_main_menu).setOnClickListener(this);
			findViewById(R.id.profile_main_menu_call).setOnClickListener(this);

			findViewById(R.id.profile_main_menu_del).setOnClickListener(this);
			findViewById(R.id.profile_main_menu_remark).setOnClickListener(this);

			findViewById(R.id.profile_main_menu_sms).setOnClickListener(this);
			findViewById(R.id.profile_main_menu_chat).setOnClickListener(this);


			findViewById(R.id.profile_main_menu_stanger).setOnClickListener(this);
			findViewById(R.id.profile_main_menu_stanger_add).setOnClickListener(this);
			findViewById(R.id.profile_main_menu_stanger_remark).setOnClickListener(this);

			mFriendStoreAdapter.setData(aFriendProfile.getStoreinfo());
		}
	}



	/**
	 * Matches the progress item to any refresh already running, and hides the menu toggle on one's
	 * own profile.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.store_main_menu, menu);
		MenuItem mOptionMenu = menu.findItem(R.id.store_main_option);
		mProgressMenu = menu.findItem(R.id.refresh_loading);
		if (mSwipeLayout!=null&&mSwipeLayout.isRefreshing()) {
			setLoadingState(true);
		} else {
			setLoadingState(false);
		}
		mOptionMenu.setVisible(mIsSelf?false:true);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Swaps in the progress action view while loading and removes it afterwards; does nothing
	 * before the options menu exists.
	 */
	private void setLoadingState(boolean refreshing) {
		if (mProgressMenu != null) {
			if (refreshing) {
				mProgressMenu.setActionView(R.layout.actionbar_indeterminate_progress);
				mProgressMenu.setVisible(true);
			} else {
				mProgressMenu.setVisible(false);
				mProgressMenu.setActionView(null);
			}
		}
	}


	/**
	 * Requests the full profile. Results are ignored once the activity is finishing. On success
	 * the profile replaces mFriendProfile, the header is redrawn and the user info is written back
	 * to FriendInfoStorage; both outcomes end loading and close the dialog.
	 */
	private void loadDetailInfo(String mUserid) {
		OnStartLoad();
		// The request handle is kept in the inherited mCurrentRequestHandle field.
		mCurrentRequestHandle = ApiUser.getInstance().Detail(UserProfileAbandonActivity.this, mUserid, new OnUserDetailListener() {

			@Override
			public void onSuccess(FriendProfile aFriendProfile) {
				if (!isFinishing()) {
					mFriendProfile = aFriendProfile;
					setBaseInfo(mFriendProfile);
					// Edit User's info
					FriendInfoStorage.getInstance().editFriend(aFriendProfile.getUserInfo().getUser_id(), aFriendProfile.getUserInfo());
					OnFinishLoad();
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(String aResponseCode) {
				if (!isFinishing()) {
					T.showLong(UserProfileAbandonActivity.this, ErrorCode.getErrorStr(UserProfileAbandonActivity.this, aResponseCode));
					OnFinishLoad();
					dismissProgressDialog();
				}
			}


		});

	}


	/**
	 * Home goes through onKeyBack, so an open comment box is closed before the page itself.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onKeyBack();
		} else if (item.getItemId() == R.id.store_main_option) {
			doTopRightMenu();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Back first closes an open reply box and keeps its draft on the item being answered; only a
	 * later back finishes the activity.
	 */
	@Override
	protected void onKeyBack() {
		if (mCommentView.getVisibility()==View.VISIBLE) {
			saveUnSendComment();
			mCommentView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
	

	/**
	 * Stores the draft in token form on the ShareComment or ShareDetail held in the EditText tag;
	 * any other tag is ignored.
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
	 * Turns each mentioned store name into a markup token. For example, "try #Cafe#" with a store
	 * of id 42 named "#Cafe#" becomes "try [storeid:42]#Cafe#[/storeid]". Every occurrence of the
	 * name is replaced, and blank input comes back as an empty string.
	 */
	private String parseSendComment() {
		String commentsinfo = mCommentEditText.getText().toString().trim();
		if (commentsinfo.length() > 0) {
			for (int i = 0; i < mReplyStores.size(); i++) {
				ShareStoreInfo tShareStoreInfo = mReplyStores.get(i);
				if (tShareStoreInfo != null) {
					String users = "[storeid:" + tShareStoreInfo.getStoreid() + "]"
							+ tShareStoreInfo.getStorename() + "[/storeid]";
					commentsinfo = commentsinfo.replace(tShareStoreInfo.getStorename(), users);
				}
			}
		}
		return commentsinfo;
	}
	
	/**
	 * Reverses parseSendComment for a saved draft: it rebuilds mReplyStores from the tokens found
	 * in the text and shows plain store names. When no stores are found, the list is cleared and
	 * the text is returned unchanged.
	 */
	private String initSaveSendComment(String aCommentsInfo) {
		String ret = aCommentsInfo;
		ArrayList<ShareStoreInfo> t = CommentViewUtils.formatStoreForComment(this,aCommentsInfo);
		mReplyStores.clear();
		if (t != null && t.size() > 0) {
			mReplyStores.addAll(t);
			for (int i = 0; i < mReplyStores.size(); i++) {
				ShareStoreInfo tShareStoreInfo = mReplyStores.get(i);
				if (tShareStoreInfo != null) {
					String users = "[storeid:" + tShareStoreInfo.getStoreid() + "]"
							+ tShareStoreInfo.getStorename() + "[/storeid]";
					ret = ret.replace(users, tShareStoreInfo.getStorename());
				}
			}
		}
		return ret;
	}


	/**
	 * Gesture back finishes directly, skipping the comment-box check that onKeyBack makes.
	 */
	@Override
	protected void onGestureBack() {
		finish();
	}

	/**
	 * Only HANDLE_REFRESH_FOOTERVIEW is acted on; any other message code is ignored.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		switch (aMsg.what) {
		case HANDLE_REFRESH_FOOTERVIEW:
			refreshStatus();
			break;

		default:
			break;
		}
	}

	/**
	 * Offers gallery, camera or network image. aIsAvatar picks both the title and the request
	 * code, so the result later reaches the avatar or background path in onActivityResult. The
	 * network choice goes straight to the crop request code.
	 */
	private void showSelectImageDialog(final boolean aIsAvatar) {
		View viewList = View.inflate(this, R.layout.search_select_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(viewList);
		RelativeLayout cancel = (RelativeLayout) viewList.findViewById(R.id.cancel);
		TextView dialog_title = (TextView) viewList.findViewById(R.id.dialog_title);
		dialog_title.setText(aIsAvatar?R.string.setuserlogo_title:R.string.setuser_profile_bg);
		LinearLayout xiangce = (LinearLayout) viewList.findViewById(R.id.xiangce);
		LinearLayout paizhao = (LinearLayout) viewList.findViewById(R.id.paizhao);
		LinearLayout netimage = (LinearLayout) viewList.findViewById(R.id.netimage);

		View.OnClickListener mSelectImageDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.xiangce) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent,aIsAvatar?REQUESTCODE_PICK_IMAGE:REQUESTCODE_PICK_IMAGE_BGIMG);

				} else if (v.getId() == R.id.paizhao) {
					if (dialog != null) {
						dialog.dismiss();
					}
					PublicFunction.openCamera(UserProfileAbandonActivity.this,aIsAvatar?REQUESTCODE_CAMERA:REQUESTCODE_CAMERA_BGIMG);
				} else if (v.getId() == R.id.netimage) {
					if (dialog != null) {
						dialog.dismiss();
					}
					ImageUtils.selectNetworkActivity(UserProfileAbandonActivity.this, null, aIsAvatar?REQUESTCODE_CROPIMAGE:REQUESTCODE_CROPIMAGE_BGIMG);
				} else if (v.getId() == R.id.cancel) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		};

		xiangce.setOnClickListener(mSelectImageDialog);
		paizhao.setOnClickListener(mSelectImageDialog);
		netimage.setOnClickListener(mSelectImageDialog);
		cancel.setOnClickListener(mSelectImageDialog);
		dialog.show();
	}

	/**
	 * Dispatches by view id, and every click ends with a list redraw.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.comment_share_send){
			closeKeyboard();
			// The box is hidden and the reply sent only when the token text is non-empty; the
			// adapter receives the tagged item together with that text.
			String commentsinfo = parseSendComment();
			if (commentsinfo != null && commentsinfo.length() > 0) {
				mCommentView.setVisibility(View.GONE);
				Object tObject = mCommentEditText.getTag();
				if (mFriendShareAdapter != null) {
					mFriendShareAdapter.replyComment(tObject, commentsinfo);
				}
			}
		}else if(v.getId()==R.id.comment_about_store){
			closeKeyboard();
			// The chosen store comes back under REQUESTCODE_SELECTSTORE and is appended to the
			// draft.
			StoreUtils.selectSingleStore(this, REQUESTCODE_SELECTSTORE);
		}else if(v.getId()==R.id.profile_avatar_view){
			showSelectImageDialog(true);
		}else if(v.getId()==R.id.profile_background_view){
			showSelectImageDialog(false);
		}else if (v.getId()==R.id.profile_main_menu_call) {
			// The call and sms buttons only play the feedback and close the menu.
			scaleButton(v);
		}else if(v.getId()==R.id.profile_main_menu_chat){
			// The chat session is opened before the feedback animation starts.
			ChatUtils.showSingleSession(this, mFriendProfile.getUserInfo().toUserBase(), null);
			scaleButton(v);
		}else if (v.getId()==R.id.profile_main_menu_stanger) {
			doTopRightMenu();
		}else if (v.getId()==R.id.profile_main_menu_stanger_add) {
			addFriend(mFriendProfile.getUserInfo().toUserBase(), null);
			scaleButton(v);
		}else if (v.getId()==R.id.profile_main_menu_stanger_remark) {
			UserProfileUtils.showUserProfileEditRemark(UserProfileAbandonActivity.this,
					mFriendProfile.getUserInfo().getUser_id(), 3, mFriendProfile.getUserInfo().getRemark_name(),
					mFriendProfile.getUserInfo().getContact_name(), REQUESTCODE_EDITREMARK);
			
			scaleButton(v);
		}else if (v.getId()==R.id.profile_main_menu_del) {
			deleteFriend(mFriendProfile.getUserInfo().toUserBase());
			scaleButton(v);
		}else if (v.getId()==R.id.profile_main_menu_remark) {
			UserProfileUtils.showUserProfileEditRemark(
					UserProfileAbandonActivity.this, mFriendProfile.getUserInfo().getUser_id(), 3,
					mFriendProfile.getUserInfo().getRemark_name(),
					mFriendProfile.getUserInfo().getContact_name(),
					REQUESTCODE_EDITREMARK);
			scaleButton(v);
		}else if (v.getId()==R.id.profile_main_menu_sms) {

			scaleButton(v);
		}else if (v.getId() == R.id.profile_main_menu) {
			doTopRightMenu();
		}
		
		mMainListView.postInvalidate();
	}

	/**
	 * Opens the editor for one profile field. Its result comes back with a "type" extra that
	 * onActivityResult handles as 0 for name, 1 for sex and 2 for birthday.
	 */
	public void showEditProfile(int aType,String aData){
		UserProfileUtils.showUserProfileEdit(UserProfileAbandonActivity.this,
				mFriendProfile.getUserInfo().getUser_id(), aType, aData,REQUESTCODE_EDIT_PROFILE);
	}
	/**
	 * Sends a friend request, and each callback closes the progress dialog. The success,
	 * already-friend and added callbacks mark the profile as a friend, so doTopRightMenu picks the
	 * friend menu afterwards. A verification-needed response opens NeedVerification with the same
	 * "friendid" extra.
	 */
	private void addFriend(final UserBase aUser, final String message) {
		showLoadingProgressDialog(R.string.waiting);
		ApiFriends.getInstance().sendRequest(UserProfileAbandonActivity.this, aUser.getUser_id(), message, 1, new OnSendRequestListener() {
			@Override
			public void onSuccess() {
				if (mFriendProfile != null) {
					mFriendProfile.setIsfriend(true);
				}
				T.showShort(UserProfileAbandonActivity.this, getResources().getString(R.string.addsuccess));
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String aResponseCode) {
				T.showShort(UserProfileAbandonActivity.this, ErrorCode.getErrorStr(UserProfileAbandonActivity.this, aResponseCode));
				dismissProgressDialog();
			}

			@Override
			public void onNeedVerify() {
				Intent i = new Intent(UserProfileAbandonActivity.this, NeedVerification.class);
				i.putExtra("friendid", aUser.getUser_id());
				startActivity(i);
				dismissProgressDialog();
			}

			@Override
			public void onVerifyHaveSend() {
				dismissProgressDialog();
			}

			@Override
			public void onAlreadyFriend() {
				T.showShort(UserProfileAbandonActivity.this, getResources().getString(R.string.addsuccess));
				mFriendProfile.setIsfriend(true);
				dismissProgressDialog();
			}

			@Override
			public void onAddSuccess(final FriendBase friendBase) {
				mFriendProfile.setIsfriend(true);
				T.showShort(UserProfileAbandonActivity.this, getResources().getString(R.string.addsuccess));
				FriendInfoStorage.getInstance().setFriendBaseInfo(friendBase,true);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Asks for confirmation, with "%" in the prompt replaced by the user's display name, and
	 * requires a network connection before calling the server.
	 */
	private void deleteFriend(final UserBase aUser) {
		showVellaniaDialog(this, getString(R.string.prompt), getString(R.string.deletefriend).replace("%", aUser.getshowName()), new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				if (HttpTools.isNetConnect()) {
					showLoadingProgressDialog(R.string.waiting);
					mCurrentRequestHandle = ApiFriends.getInstance().del(UserProfileAbandonActivity.this, aUser.getUser_id(), new OnDelFriendsListener() {
						@Override
						public void onSuccess() {
							// Local friend data, requests, circle shares and the cached profile
							// are removed before the page closes.
							FriendInfoStorage.getInstance().delFriend(aUser.getUser_id());
							FriendRequestInfoStorage.getInstance().deleteFriendRequest(aUser.getUser_id());
							ShareInfoStorage.getInstance().delShareCircleByAuthor(aUser.getUser_id());
							FriendProfileInfoStorage.getInstance(UserProfileAbandonActivity.this).delFriendProfile(aUser.getUser_id());
							T.showShort(UserProfileAbandonActivity.this, getString(R.string.del_friend_success));
							dismissProgressDialog();
							finish();
						}

						@Override
						public void onFailure(String aResponseCode) {
							T.showShort(UserProfileAbandonActivity.this, ErrorCode.getErrorStrResId(UserProfileAbandonActivity.this, aResponseCode));
							dismissProgressDialog();
						}
					});
				} else {
					T.showLong(R.string.network_error);
				}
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
	 * One's own profile always uses a fixed title, whatever aTitle is.
	 */
	private void updateTitle(String aTitle) {
		if (mIsSelf) {
			getSupportActionBar().setTitle(R.string.profile_center);
		} else {
			getSupportActionBar().setTitle(aTitle);
		}
	}


	/**
	 * Routes on the request code alone; branches that read extras check data for null first.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent data) {
		if (REQUESTCODE_SELECTCCODE == requestCode) {
			if (data != null) {
				String aSelectedCode = data.getStringExtra("selectedcode");

				// Expects at least two space-separated parts in "selectedcode"; the first two are
				// passed to the dialog.
				String[] selected = aSelectedCode.split(" ");

				if (mStoreFavFinishDialog != null) {
					mStoreFavFinishDialog.updateCountryCode(selected[0], selected[1]);
				}
			}
		} else if(requestCode==REQUESTCODE_SELECTSTORE){
			if (!StoreUtils.getSelectStores().isEmpty()) {
				String names = null;
				for (StoreBase t : StoreUtils.getSelectStores()) {
					// Each chosen store is wrapped in '#', so "Cafe" becomes "#Cafe#". It is
					// recorded in mReplyStores under that wrapped name so parseSendComment can
					// find it in the draft later.
					String name = "#"+t.getName()+"#";
					if (names == null) {
						names = name;
					} else {
						names += name;
					}
					ShareStoreInfo tt = new ShareStoreInfo();
					tt.setStoreid(t.getId());
					tt.setStorename(name);
					mReplyStores.add(tt);
				}
				if (names != null) {
					mCommentEditText.setText(mCommentEditText.getText().toString()+names);
					mCommentEditText.setSelection(mCommentEditText.getText().length());
					// Opening the keyboard waits 100 ms after the text and cursor are set.
					mCommentEditText.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							openKeyboard(mCommentEditText);
						}
					}, 100);
				}
				// Returns after handling a selection; with no stores selected, control falls
				// through to the end of the method.
				return;
			}
		} else if(REQUESTCODE_EDITSTORE==requestCode){
			if(data!=null){
				int delete = data.getIntExtra("delete", 0);
				// A "delete" extra of 1 closes this page.
				if(delete==1){
					finish();
				}
			}
			
		} else if(REQUESTCODE_EDITREMARK==requestCode){
			if(data!=null){
				String remarkname = data.getStringExtra("remarkname");
				// The remark changes the display name, so both the name view and the title are
				// refreshed.
				mFriendProfile.getUserInfo().setRemark_name(remarkname);
				((TextView) findViewById(R.id.profile_name_view)).setText(mFriendProfile.getUserInfo().getshowName());
				updateTitle(mFriendProfile.getUserInfo().getshowName());
			}
		}else if(REQUESTCODE_EDIT_PROFILE==requestCode){
			if(data!=null){
				// The default of -1 matches no branch, so a result without a type is ignored.
				int type = data.getIntExtra("type", -1);
				if(type==0){
					String name = data.getStringExtra("name");
					String pinyin = data.getStringExtra("pinyin");
					mFriendProfile.getUserInfo().setName(name);
					mFriendProfile.getUserInfo().setName_pinyin(pinyin);
					if(mEditProfileAdapter!=null){
						mEditProfileAdapter.setName(name);
					}
					((TextView) findViewById(R.id.profile_name_view)).setText(mFriendProfile.getUserInfo().getshowName());
					updateTitle(mFriendProfile.getUserInfo().getshowName());
				}else if(type==1){
					String sex = data.getStringExtra("sex");
					mFriendProfile.getUserInfo().setSex(PublicFunction.String2int(sex));
					if(mEditProfileAdapter!=null){
						mEditProfileAdapter.setSex(PublicFunction.String2int(sex));
					}

				}else if(type==2){
					String birthday = data.getStringExtra("birthday");
					mFriendProfile.getUserInfo().setBirthday(PublicFunction.String2int(birthday));
					if(mEditProfileAdapter!=null){
						mEditProfileAdapter.setBirthday(PublicFunction.String2int(birthday));
					}

				}
			}
		}else if (REQUESTCODE_CROPIMAGE == requestCode||REQUESTCODE_CROPIMAGE_BGIMG == requestCode) {
			if (data != null) {
				// The crop result carries a file path; whether it is a background is derived from
				// which crop code returned.
				String path = data.getExtras().getString("cropimagepath");
				if (path != null) {
					handleImage(path, REQUESTCODE_CROPIMAGE_BGIMG==requestCode);
				}
			}
		} else if (REQUESTCODE_PICK_IMAGE == requestCode||REQUESTCODE_PICK_IMAGE_BGIMG == requestCode) {
			if (data != null) {
				// Gallery and camera images both go through a 500 × 500 crop whose request code
				// keeps the avatar or background target.
				String imagepath = PublicFunction.getPath(data.getData(), this);
				ImageUtils.StartCropImage(this, imagepath, 500, 500,REQUESTCODE_PICK_IMAGE==requestCode?REQUESTCODE_CROPIMAGE:REQUESTCODE_CROPIMAGE_BGIMG);
			}
		}else if (REQUESTCODE_CAMERA == requestCode||REQUESTCODE_CAMERA_BGIMG == requestCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String pathStr = bundle.getString("cameraSavePath");
				ImageUtils.StartCropImage(this, pathStr, 500, 500,REQUESTCODE_CAMERA==requestCode?REQUESTCODE_CROPIMAGE:REQUESTCODE_CROPIMAGE_BGIMG);
			}
		}
	}

	/**
	 * Decodes the cropped file at reduced size, shows it at once, then uploads the file itself.
	 * Any exception shows an error and skips the upload.
	 */
	private void handleImage(final String imagepath, final boolean isBgImage) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so the sample size can be chosen before
			// any pixels are decoded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagepath, opts);
			opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 150 * 150);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath, opts);
			Matrix matrix = new Matrix();
			// Halves both sides: a 300 × 300 sampled bitmap becomes 150 × 150.
			matrix.postScale(0.5f, 0.5f);
			Bitmap tSelectedRotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
			// createBitmap can return the source itself; the source is recycled only when it is a
			// different object, so the displayed bitmap stays valid.
			if (tSelectedRotaBitmap != bitmap) {
				bitmap.recycle();
			}
			if(isBgImage){
				if(mBackGroundView!=null){
					mBackGroundView.setImageBitmap(tSelectedRotaBitmap);
				}
			}else{

				// The previous avatar bitmap is recycled before replacement; background bitmaps
				// are not kept in a field.
				if (mSelectedAvatarBitmap != null && !mSelectedAvatarBitmap.isRecycled()) {
					mSelectedAvatarBitmap.recycle();
					mSelectedAvatarBitmap = null;
				}
				mSelectedAvatarBitmap = tSelectedRotaBitmap;
				mAvatarView.setImageBitmap(tSelectedRotaBitmap);
			}
			// The upload uses the file on disk, not the scaled bitmap.
			sendimg(imagepath,isBgImage);
		} catch (Exception e) {
			T.showLong(R.string.crop_getimage_fail);
		}
	}

	/**
	 * The progress dialog stays up through the upload and the profile update. The edit callbacks
	 * close it after a finished upload, and the error and cancel callbacks close it here.
	 */
	private void sendimg(String imagepath, final boolean isBgImage) {
		showLoadingProgressDialog(R.string.uploaddata);
		ApiImage.getInstance().uploadImage(this, imagepath, new UploadFileSocket.UploadFileSocketListener() {

			@Override
			public void OnUploadPercentage(String aFileName, float aPercent) {}

			@Override
			public void OnStart(String aFileName) {}

			@Override
			public void OnFinish(String aFileName, String aImageID) {
				
				if(!isBgImage){
					editProfileAvatarID(aImageID);
				}else{
					editProfileBgImgID(aImageID);
				}
			}

			@Override
			public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
				BFLOG.e("OnError", "UPLOADFILECODE:" + aCode);
				dismissProgressDialog();
			}

			@Override
			public void OnCancel(String aFileName) {
				dismissProgressDialog();
			}

		});
	}

	/**
	 * Sends the uploaded image id as the new background; the returned Pic is not stored locally.
	 */
	private void editProfileBgImgID(String imageid) {
		mCurrentRequestHandle = ApiUser.getInstance().editProfileBgImgID(this, imageid, new OnEditProfileAvatarListener() {

			@Override
			public void onSuccess(Pic aPic) {
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * On success the new head picture is stored in both the profile and AccountInfoStorage;
	 * failure only closes the dialog.
	 */
	private void editProfileAvatarID(String imageid) {
		mCurrentRequestHandle = ApiUser.getInstance().editProfileAvatarID(this, imageid, new OnEditProfileAvatarListener() {

			@Override
			public void onSuccess(Pic aPic) {
				dismissProgressDialog();
				if (aPic != null) {
					mFriendProfile.getUserInfo().setHead(aPic);
					AccountInfoStorage.getInstance().editAvatar(aPic);
				}
			}

			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
			}
		});
	}



	/**
	 * Clicking the current tab does nothing. Otherwise the first visible position and its offset
	 * are recorded first, because setAdapter resets the scroll, and they are restored at the end
	 * so the header stays where it was.
	 */
	@Override
	public void OnTabClick(int position) {
		if (mPagerSlidingTabStrip != null) {
			int index = mPagerSlidingTabStrip.getCurrentIndex();
			if (position != index) {
				int showfirstposition = mMainListView.getFirstVisiblePosition();
				int fromtop;
				if(mMainListView.getChildAt(0)!=null){
				 fromtop = mMainListView.getChildAt(0).getTop();
				}else{
					fromtop = 0;
				}
				if (mPagerSlidingTabStrip != null) {
					mPagerSlidingTabStrip.setIndex(position);
				}
				if (mActionPagerSlidingTabStrip != null) {
					mActionPagerSlidingTabStrip.setIndex(position);
				}

				if (position == 0) {
					if (mIsSelf) {
						mMainListView.setAdapter(mEditProfileAdapter);
						mMainListView.setOnScrollListener(mOnScrollListener);
					} else {
						mMainListView.setAdapter(mFriendStoreAdapter);
						mMainListView.setOnScrollListener(mOnScrollListener);
					}
				} else if (position == 1) {
					// On the share tab the adapter also becomes the scroll listener, and shares
					// are loaded only on the first visit.
					mMainListView.setAdapter(mFriendShareAdapter);
					mMainListView.setOnScrollListener(mFriendShareAdapter);
					if (!mFriendShareAdapter.isLoadData()) {
						mFriendShareAdapter.initNewData();
					}
				} else if (position == 2) {
					mMainListView.setAdapter(mUserShareStoreAdapter);
					mMainListView.setOnScrollListener(mOnScrollListener);
				} 
				// The footer is resized for the new content before the scroll position is
				// restored.
				refreshStatus();
				 mMainListView.setSelectionFromTop(showfirstposition, fromtop);
			}

		}

	}

	/**
	 * Recycles the bitmaps this activity owns and drops its references; errors while removing the
	 * avatar from the image cache are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();


		try {
			if(mAvatarUrl!=null){
				AsyncImageLoader.deleteMemoryCache_Recycle(mAvatarUrl);
			}
		} catch (Exception e) {}

		if(mFriendShareAdapter!=null){
			mFriendShareAdapter.destroy();
			mFriendShareAdapter.clearBitmap();
		}
		if (mSelectedAvatarBitmap != null && !mSelectedAvatarBitmap.isRecycled()) {
			mSelectedAvatarBitmap.recycle();
			mSelectedAvatarBitmap = null;
		}
		TAG = null;
		mBackGroundView = null;
		mAvatarView = null;
		mTypedValue = null;
		mActionBarBackground = null;
		mPagerSlidingTabStrip = null;
		mActionPagerSlidingTabStrip = null;
		mUserID = null;
		mFriendProfile = null;
		mProgressMenu = null;
		mStoreFavFinishDialog = null;
		mMenuView = null;
		mStrangerMenuView = null;
		mMenuItemView = null;
		mStrangerMenuItemView = null;
		mMenuItemView2 = null;
		mMenuEnterAnimation = null;
		mMenuExitAnimation = null;
		mButtonExitTop = null;
		mButtonEnterTop = null;
		mButtonExitTop2 = null;
		mButtonEnterTop2 = null;
		mButtonClickAnimation = null;
		mButtonUnClickAnimation = null;
		mMainListView = null;
		mMainHeaderView = null;
		mMainHeaderActionView = null;
		mFooterView = null;
		mFooterTipsView = null;
		mDinnerBookIDView = null;
		mLoadingFooterView = null;
		mTabsView = null;
		mCommentView = null;
		mCommentEditText = null;
		if(mReplyStores!=null){
			mReplyStores.clear();
			mReplyStores = null;
		}
		mAbsListViewLP = null;
		mSwipeLayout = null;
		mFriendStoreAdapter = null;
		mFriendShareAdapter = null;
		mEditProfileAdapter = null;
		mUserShareStoreAdapter = null;
	}

	/**
	 * Reapplies the avatar and resumes the share adapter, which onPause pauses again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateAvtarAndBg();
		if(mFriendShareAdapter!=null){
			mFriendShareAdapter.resume();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		if(mFriendShareAdapter!=null){
			mFriendShareAdapter.pause();
		}
	}

	/**
	 * 刷新
	 */
	private void refreshStatus() {
		// Hides the tips first, so only the active tab's empty message is shown, then sets the
		// spacer height for the current tab's content.
		int position = mPagerSlidingTabStrip.getCurrentIndex();
		
		if(mFooterTipsView!=null){
			mFooterTipsView.setVisibility(View.INVISIBLE);
		}
		
		if (position == 0) {
			mLoadingFooterView.setVisibility(View.GONE);
			if(mIsSelf){
				refreshFooterView();
			}else{
				if(mFooterTipsView!=null&&mFriendProfile!=null){
					if(mFriendStoreAdapter.getCount()==0){
						mFooterTipsView.setText((mFriendProfile.getUserInfo().getSex() == 1?R.string.profile_store_null_boy:R.string.profile_store_null_girl));
						mFooterTipsView.setVisibility(View.VISIBLE);
					}else{
						mFooterTipsView.setVisibility(View.INVISIBLE);
					}
				}
				
				// With fewer than 5 stores the spacer is recalculated; longer lists need no
				// spacer, so its height is set to 0.
				if(mFriendStoreAdapter.getCount()<5){
					refreshFooterView();
				}else{
					mAbsListViewLP.height = 0;
				}
			}
		} else if (position == 1) {
			if(mFriendShareAdapter.getCount()==0&&mFriendShareAdapter.isLoadData()){
				// The empty-share message appears only once loading has happened, so nothing shows
				// while the first request is pending. A sex value of 1 selects the first wording.
				mFooterTipsView.setText((mFriendProfile.getUserInfo().getSex() == 1?R.string.profile_store_null_share_boy:R.string.profile_store_null_share_girl));
				mFooterTipsView.setVisibility(View.VISIBLE);
			}else{
				mFooterTipsView.setVisibility(View.INVISIBLE);
			}
			mLoadingFooterView.setVisibility(View.GONE);
			
			// The share tab recalculates the spacer below 2 rows rather than 5.
			if(mFriendShareAdapter.getCount()<2){
				refreshFooterView();
			}else{
				mAbsListViewLP.height = 0;
			}
			
		} else if (position == 2) {
			if(mFooterTipsView!=null){
				if(mUserShareStoreAdapter.getCount()==0){
					mFooterTipsView.setText(R.string.share_store_list_null);
					mFooterTipsView.setVisibility(View.VISIBLE);
				}else{
					mFooterTipsView.setVisibility(View.INVISIBLE);
				}
			}

			if(mUserShareStoreAdapter.getCount()<5){
				refreshFooterView();
			}else{
				mAbsListViewLP.height = 0;
			}
		}
	}

	/**
	 * Sizes the spacer by comparing the total row height with the visible area, which is the
	 * screen minus two action bars and the status bar. When the rows are taller than that area,
	 * the spacer becomes header + tab row + shadow − two action bars − loading footer. Otherwise
	 * the spacer fills up to twice the visible area; for example, a visible area of 1500 with rows
	 * of 900 gives 2100.
	 */
	private void refreshFooterView() {
		int listviewheight = getListViewHeight();
		int statusbarheight = PublicFunction.getStatusBarHeight(this);
		int viewheight = PublicFunction.getScreenHeight()-getActionBarHeight()*2-statusbarheight;
		
		if(listviewheight>viewheight&&mMainHeaderView!=null){
			int shadowheigth = getResources().getDrawable(R.drawable.cate_shop_tap_bottom_bg).getMinimumHeight();
			mAbsListViewLP.height = (mMainHeaderView.getMeasuredHeight()+mMainHeaderActionView.getMeasuredHeight()+shadowheigth-getActionBarHeight()*2)-mLoadingFooterView.getMeasuredHeight();
		}else if(listviewheight>viewheight*2){
			mAbsListViewLP.height = 0;
		}else{
			mAbsListViewLP.height = (viewheight*2)-listviewheight;
		}
	}
	
	

	/**
	 * ListView的高度
	 * @return
	 */
	private int getListViewHeight() {
		// After headers and footers are added, the list returns a wrapping adapter, so header and
		// footer rows are counted too. The spacer footer is skipped so its own height does not
		// feed into itself, and each row is built fresh and measured with unspecified size.
		int totalHeight = 0;
		ListAdapter listAdapter = mMainListView.getAdapter();
		if(listAdapter != null){
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, mMainListView);
				if (listItem != mFooterView) {
					if (listItem != null) {
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}
				}
			}
		}
		return totalHeight;
	}

	/**
	 * Tab 0 only ends the loading state, tab 1 reloads shares, and tab 2 does nothing.
	 */
	@Override
	public void onRefresh() {
		if(mPagerSlidingTabStrip!=null){
			int index = mPagerSlidingTabStrip.getCurrentIndex();
			if (index == 0) {
				OnFinishLoad();
			} else if (index == 1) {
				if (mFriendShareAdapter != null) {
					mFriendShareAdapter.initNewData();
				}
			}
		}
	}

	@Override
	public void OnStartLoad() {
		if(mSwipeLayout!=null){
			mSwipeLayout.setRefreshing(true);
		}
		setLoadingState(true);
	}

	/**
	 * Also runs refreshStatus so the footer matches the new data; it is skipped while finishing,
	 * and any exception is swallowed.
	 */
	@Override
	public void OnFinishLoad() {
		try {
			if(!isFinishing()){
				if(mSwipeLayout!=null){
					mSwipeLayout.setRefreshing(false);
				}
				setLoadingState(false);
				refreshStatus();
			}
		} catch (Exception e) {}
	}

	/**
	 * Positions are shifted by the header count, and header clicks (negative results) are ignored.
	 * Tab 0 on another user's profile opens the store held in the row tag, and tab 2 opens the
	 * rank view from a ShareStoreRecordBase tag.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mPagerSlidingTabStrip!=null){
			int clickposition = position - mMainListView.getHeaderViewsCount();
			if (clickposition >= 0) {
				int index = mPagerSlidingTabStrip.getCurrentIndex();
				if (index==0&&!mIsSelf) {
					StoreBase tStoreBase = (StoreBase) view.getTag();
					if (tStoreBase != null) {
						StoreUtils.showStoreDetailView(this, tStoreBase.getId(), mFriendProfile.getUserInfo().getUser_id());
					}
				} else if(index==2){
					ShareStoreRecordBase tRankBase = (ShareStoreRecordBase) view.getTag();
					StoreUtils.showStoreRankView(this, tRankBase);
				}
			}
		}

	}

	/**
	 * Opens the reply box for a share and restores its saved draft with tokens turned back into
	 * names. It tags the EditText with the share, so send and save know the target.
	 */
	@Override
	public void onCommentClick(ShareDetail aShareDetail) {
		mCommentEditText.setHint(getString(R.string.share_reply_tips));
		String comment = aShareDetail.getReplyComment();
		String showcomment = initSaveSendComment(comment);
		mCommentEditText.setText(showcomment);
		mCommentView.setVisibility(View.VISIBLE);
		mCommentEditText.requestFocus();
		openKeyboard(mCommentEditText);
		mCommentEditText.setTag(aShareDetail);
	}


	@Override
	public void onZanClick(ShareDetail aShareDetail, View v) {}


	/**
	 * Same as onCommentClick, but for answering a comment: the hint includes the comment author's
	 * name.
	 */
	@Override
	public void onReplyCommentClick(ShareComment aComment) {
		String name = aComment.getAuthor().getName();
		String comment = aComment.getReplyComment();
		mCommentEditText.setHint(getString(R.string.share_reply)+name);
		String showcomment = initSaveSendComment(comment);
		mCommentEditText.setText(showcomment);
		mCommentView.setVisibility(View.VISIBLE);
		mCommentEditText.requestFocus();
		openKeyboard(mCommentEditText);
		mCommentEditText.setTag(aComment);
	}


	/**
	 * The share is deleted by the adapter only after the right dialog button confirms.
	 */
	@Override
	public void onDeleteClick(
			final ShareDetail aShareDetail) {
		publicDialog(this, new String[] { getString(R.string.prompt),
				getString(R.string.delete_share),
				getString(R.string.cancel), getString(R.string.confirm) },
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						
						if (mFriendShareAdapter!=null) {
							mFriendShareAdapter.deleteShare(aShareDetail.getBase());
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
		StoreUtils.showStoreDetailView(this, aStoreID, aUserID);
	}

	/**
	 * Opens another instance of this screen for a different user; a click on the user already
	 * shown is ignored.
	 */
	@Override
	public void onUserClick(UserBase aUserBase) {
		if(!aUserBase.getUser_id().equals(mUserID)){
			Intent intent = new Intent(this,UserProfileAbandonActivity.class);
			intent.putExtra("friendid", aUserBase.getUser_id());
			startActivity(intent);
		} 
	}

	@Override
	public void onMoreUserClick(ShareDetail aShareDetail) {
		Intent intent = new Intent(this,ShowZanListActivity.class);
		intent.putExtra("share", aShareDetail);
		startActivity(intent);
	}

	/**
	 * Loads more shares only when content rows exist, the loading footer is still hidden and the
	 * adapter reports more data. The 200 ms delay lets the loading footer appear before the
	 * request starts.
	 */
	@Override
	public void onListReachBottom() {
		int headercount = mMainListView.getHeaderViewsCount();
		int footercount = mMainListView.getFooterViewsCount();
		int count = mMainListView.getCount()-headercount-footercount;
		if(count>0){
			boolean isHaveMoreData = mFriendShareAdapter.isHaveMoreData();
			if(mLoadingFooterView.getVisibility()==View.GONE&&isHaveMoreData){
				mLoadingFooterView.setVisibility(View.VISIBLE);
				mLoadingFooterView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mFriendShareAdapter != null) {
							mFriendShareAdapter.loadMoreShare();
						}
					}
				}, 200);
			}
		}
	}

	

	/**
	 * Any scroll state change hides an open reply box, saving its draft and closing the keyboard.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mCommentView.getVisibility()==View.VISIBLE){
			saveUnSendComment();
			mCommentView.setVisibility(View.GONE);
			closeKeyboard();
		}
	}

	@Override
	public void onDeleteCacheClick(ShareBase aShareBase) {}


	@Override
	public void onChongfaCacheClick(ShareBase aShareBase, View v) {}


	/**
	 * Same handling as mOnScrollListener, reached through the adapter listener interface.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		checkTabsView(view);
	}


	/**
	 * Same per-tab handling as onRefresh.
	 */
	@Override
	public void OnReBound() {
		if(mPagerSlidingTabStrip!=null){
			int index = mPagerSlidingTabStrip.getCurrentIndex();
			if (index == 0) {
				OnFinishLoad();
			} else if (index == 1) {
				if (mFriendShareAdapter != null) {
					mFriendShareAdapter.initNewData();
				}
			}
		}
	}



	@Override
	public void onEvalulationClick(ShareDetail aShareDetail) {
		evaluateStore(aShareDetail);
	}
	
	/**
	 * After a rating, writes the ext JSON to the share and to ShareInfoStorage, then redraws the
	 * list; for example, 4 stars gives {"star":"4","ifstar":"1"}. Cancel and failure leave the
	 * share unchanged.
	 */
	private void evaluateStore(final ShareDetail aShareDetail){
		StoreEvaluateDialog tStoreEvaluateDialog = new StoreEvaluateDialog(this);
		tStoreEvaluateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {}
		});
		 tStoreEvaluateDialog.setOnEvalulateListener(new StoreEvaluateDialog.OnEvalulateListener() {

			@Override
			public void onSuccess(int aStars, String aSelfContent) {
				try {
					JSONObject ext = new JSONObject();
					ext.put("star", String.valueOf(aStars));
					ext.put("ifstar", "1");
					aShareDetail.getBase().setExt(ext.toString());
					ShareInfoStorage.getInstance().setExt(aShareDetail.getBase().getShare_id(), ext.toString());
					mFriendShareAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {}
		});
		 tStoreEvaluateDialog.showDialog(aShareDetail.getBase().getStorebase(), aShareDetail.getBase().getStorebase().getStar(), "");
	}

	@Override
	public void onZhuanFaClick(ShareDetail sc) {
		// Records the statistics event before opening the forward dialog.
		StatiticsUtils.tongji(TAG,StatiticsUtils.SHARE_FORWARE);
		SendShareUtils.showShareFriendCircleDialog(this, sc);
	}

}
