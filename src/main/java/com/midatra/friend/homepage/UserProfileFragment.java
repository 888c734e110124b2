/*
 * Shows one user's profile in one of two modes: a friend-style profile backed by a FriendProfile,
 * or a search result backed by a SearchUserBase. SHOWALLSTORE is only saved and restored here.
 * onViewCreated takes its data from the saved-state bundle or from the hosting
 * UserProfileActivity. It then runs five init methods that draw the header, the shares summary,
 * common friends, stores and the add-friend or invite row. A top-right option item toggles one of
 * two animated overlay menus, friend or stranger, whose buttons chat, edit the remark, delete, or
 * send a friend request. Delete and request results come back through ApiFriends callbacks that
 * update local storage or redraw sections, and remark edits come back through onActivityResult.
 */
package com.midatra.friend.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.friend.FriendUtils;
import com.midatra.friend.NeedVerification;
import com.midatra.friend.homepage.UserProfileActivity.PROFILETYPE;
import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnDelFriendsListener;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.chat.ChatUtils;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendProfileInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendProfile;
import com.vellania.model.NetImageBase;
import com.vellania.model.Pic;
import com.vellania.model.SearchUserBase;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.network.http.HttpTools;
import com.vellania.share.FoodShareUtils;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

/**
 * Must be hosted by UserProfileActivity, because getBaseActivity() is cast to that type when
 * reading data and when switching to the stores and common-friends screens. The fragment is its
 * own click listener for every tappable view in the layout, and onClick dispatches on the view id.
 */
public class UserProfileFragment extends BaseFragment implements OnClickListener {
	/**
	 * Passed to the remark editor and matched in onActivityResult; it must not collide with
	 * another request code this fragment uses.
	 */
	private static final int REQUESTCODE_EDITREMARK = 3;
	/**
	 * Used as the page key for the statistics call in onCreate.
	 */
	private String TAG = "UserProfileFragment";
	/**
	 * Filled only in FRIENDS mode, from the activity or the saved bundle; in SEARCHUSER mode it
	 * stays null. Code that reads it must therefore run only in FRIENDS mode or check it first, as
	 * the stranger-menu handlers in onClick do.
	 */
	private FriendProfile mFriendProfile = null;
	/**
	 * Filled only in SEARCHUSER mode; initRemark, onCreateOptionsMenu and the invite paths read
	 * it.
	 */
	private SearchUserBase mSearchUserBase = null;
	private TextView mRemarkView = null;
	private TextView mRemarkTipsView = null;
	/**
	 * Assigned in initProfile; initRemark later replaces its text with the remark name when one
	 * exists, so initRemark has to run after the plain name is set.
	 */
	private EmojiTextView mNameView = null;
	/**
	 * Replaced in onViewCreated by either the restored value or the activity's value; the default
	 * only matters before then.
	 */
	private UserProfileActivity.PROFILETYPE mProfileType = UserProfileActivity.PROFILETYPE.FRIENDS;
	/**
	 * True when the shown profile's user id equals the logged-in user's id. It hides the remark
	 * controls, the add-friend row and the option menu. It is computed only in FRIENDS mode and is
	 * not saved in the bundle.
	 */
	private boolean isSelf = false;
	/**
	 * Friend overlay menu; showMenu refuses to open it while the stranger overlay is on screen,
	 * and showStrangerMenu does the same in reverse.
	 */
	private View mMenuView;
	private LinearLayout mMenuItemView;
	private View mStrangerMenuView = null;
	private LinearLayout mStrangerMenuItemView = null;
	
	/**
	 * Loaded once in initMenuAnim and shared by both overlays; their listeners disable the
	 * friend-menu views while either animation runs.
	 */
	private Animation mMenuEnterAnimation;
	private Animation mMenuExitAnimation;
	/**
	 * Built lazily in scaleButton and reused for every later button tap.
	 */
	private AnimationSet mButtonClickAnimation;
	private AnimationSet mButtonUnClickAnimation;
	/**
	 * Built lazily on the first open or close of either overlay from the item panel's screen
	 * position at that moment, then reused by both overlays, so later layout changes do not alter
	 * the offset.
	 */
	private AnimationSet mButtonEnterTop;
	private AnimationSet mButtonExitTop;
	
	/**
	 * Saves both models when present and encodes the mode as 0, 1 or 2. onViewCreated decodes the
	 * same numbering, so the two mappings must stay in step. A missing "ProfileType" key reads
	 * back as 0, which means FRIENDS.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mFriendProfile != null) {
			outState.putSerializable("FriendProfile", mFriendProfile);
		}
		if(mSearchUserBase != null) {
			outState.putSerializable("SearchUserBase", mSearchUserBase);
		}
		if(mProfileType == PROFILETYPE.FRIENDS) {
			outState.putInt("ProfileType", 0);
		} else if(mProfileType == PROFILETYPE.SEARCHUSER) {
			outState.putInt("ProfileType", 1);
		}
		else if(mProfileType == PROFILETYPE.SHOWALLSTORE) {
			outState.putInt("ProfileType", 2);
		}
	}

	/**
	 * Records a statistics event keyed by TAG and sets the screen title once per fragment
	 * instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.USER_INDEX);
		setTitle(R.string.profile_user_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params do not apply to the root;
		// the inherited mRootView is what the init methods and animStart/animEnd search later.
		mRootView = inflater.inflate(R.layout.profile_user_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The overlay views must be found before initMenu, which wires their buttons even before
		// the profile data is known.
		mMenuView = view.findViewById(R.id.profile_main_menu);
		this.mMenuItemView = (LinearLayout)view.findViewById(R.id.profile_main_menu_item);
		mStrangerMenuView = view.findViewById(R.id.profile_main_menu_stanger);
		this.mStrangerMenuItemView = (LinearLayout)view.findViewById(R.id.profile_main_menu_stanger_item);
		initMenu(view);
		mRemarkView = (TextView)view.findViewById(R.id.profile_user_remark);
		mRemarkView.setOnClickListener(this);
		mRemarkTipsView = (TextView)view.findViewById(R.id.profile_user_remark_tips);
		
		// After recreation the models come from the bundle, not the activity. isSelf was not
		// saved, so it is recomputed here, and only for mode 0 (FRIENDS).
		if(savedInstanceState != null) {
			mFriendProfile = (FriendProfile)savedInstanceState.getSerializable("FriendProfile");
			mSearchUserBase = (SearchUserBase)savedInstanceState.getSerializable("SearchUserBase");
			int tProfileType = savedInstanceState.getInt("ProfileType");
			if(tProfileType == 0) {
				mProfileType = PROFILETYPE.FRIENDS;
				// Null-checked because the bundle may lack a FriendProfile, in which case isSelf
				// stays false.
				isSelf = mFriendProfile != null && mFriendProfile.getUserInfo().getUser_id().equals(PublicFunction.getUserId());
			} else if(tProfileType == 1) {
				mProfileType = PROFILETYPE.SEARCHUSER;
			}else if(tProfileType == 2) {
				mProfileType = PROFILETYPE.SHOWALLSTORE;
			}
		} else {
			// First creation: the mode and the matching model are read from the host activity.
			mProfileType = ((UserProfileActivity)getBaseActivity()).getProfileType();
			if(mProfileType == PROFILETYPE.FRIENDS) {
				mFriendProfile = ((UserProfileActivity)getBaseActivity()).getFriendProfile();
				// Unlike the restore branch, this assumes the activity supplies a non-null
				// FriendProfile in FRIENDS mode.
				isSelf = mFriendProfile.getUserInfo().getUser_id().equals(PublicFunction.getUserId());
			} else if(mProfileType == PROFILETYPE.SEARCHUSER) {
				mSearchUserBase = ((UserProfileActivity)getBaseActivity()).getSearchUserBase();
			}
			
		}
		
		// initProfile must come first because it sets the name that initRemark may override. The
		// other four sections each draw or hide themselves by mode, so their order does not
		// matter.
		initProfile(mRootView);
		initShare(mRootView);
		initCommonFriends(mRootView);
		initStore(mRootView);
		initStrangerStatus(mRootView);
	}

	/**
	 * Re-reads the FriendProfile from the activity and redraws every section. The mode and isSelf
	 * keep their onViewCreated values, and mRootView must already exist.
	 */
	public  void updateView() {
		mFriendProfile = ((UserProfileActivity)getBaseActivity()).getFriendProfile();
		initProfile(mRootView);
		initShare(mRootView);
		initCommonFriends(mRootView);
		initStore(mRootView);
		initStrangerStatus(mRootView);
	}
	
	/**
	 * Routes the taps of both overlays and their buttons to onClick. A tap on an overlay's
	 * background goes through doTopRightMenu, which closes that overlay again.
	 */
	private void initMenu(View aView) {
		initMenuAnim();
		
		aView.findViewById(R.id.profile_main_menu).setOnClickListener(this);
		aView.findViewById(R.id.profile_main_menu_del).setOnClickListener(this);
		
		aView.findViewById(R.id.profile_main_menu_remark).setOnClickListener(this);
		aView.findViewById(R.id.profile_main_menu_chat).setOnClickListener(this);
		aView.findViewById(R.id.profile_main_menu_stanger).setOnClickListener(this);
		aView.findViewById(R.id.profile_main_menu_stanger_add).setOnClickListener(this);
		aView.findViewById(R.id.profile_main_menu_stanger_remark).setOnClickListener(this);
	}
	
	/**
	 * The enter and exit animations use identical listeners, so buttons are locked from animation
	 * start to end whichever direction plays.
	 */
	private void initMenuAnim() {
		mMenuEnterAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.menu_enter);
		mMenuExitAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.menu_exit);
		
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
	
	/**
	 * Makes only the friend overlay and its three buttons unclickable during an overlay animation,
	 * so a tap cannot start another toggle mid-animation; the stranger-menu views are not touched.
	 */
	private void animStart() {
		mRootView.findViewById(R.id.profile_main_menu_del).setClickable(false);
		mRootView.findViewById(R.id.profile_main_menu_remark).setClickable(false);
		mRootView.findViewById(R.id.profile_main_menu).setClickable(false);
		mRootView.findViewById(R.id.profile_main_menu_chat).setClickable(false);
	}
	
	/**
	 * Restores clickability of the same four views that animStart disabled.
	 */
	private void animEnd() {
		mRootView.findViewById(R.id.profile_main_menu_del).setClickable(true);
		mRootView.findViewById(R.id.profile_main_menu_remark).setClickable(true);
		mRootView.findViewById(R.id.profile_main_menu).setClickable(true);
		mRootView.findViewById(R.id.profile_main_menu_chat).setClickable(true);
	}
	
	/**
	 * The home button calls back(), which finishes the host activity. The store_main_option item,
	 * present only when onCreateOptionsMenu inflated it, toggles the top-right overlay. Other
	 * items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} 
		
		else if(item.getItemId() == R.id.store_main_option) {
			doTopRightMenu();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Opens or closes the friend overlay only when a FriendProfile exists and is marked as a
	 * friend. Search results (null profile) and non-friends get the stranger overlay. For example,
	 * once an add-friend callback sets isfriend to true, the next toggle uses the friend overlay.
	 */
	private void doTopRightMenu() {
		if(mFriendProfile != null && mFriendProfile.isIsfriend()) {
			showMenu();
		} else {
			showStrangerMenu();
		}
	}
	
	
	/**
	 * Does nothing while the friend overlay is visible. If the stranger overlay is showing, it
	 * plays the exit animations and hides the overlay. Otherwise it makes the overlay visible
	 * first, so it can be drawn, and then plays the enter animations.
	 */
	private void showStrangerMenu() {
		if(!mMenuView.isShown()) {
			if(mStrangerMenuView.isShown()) {
				
				if(!this.mUpOutAnimationStart) {
					this.mUpEnterAnimationStart = false;
					
					mStrangerMenuView.startAnimation(mMenuExitAnimation);
					if(this.mButtonExitTop == null) {
						int[] toplocation = new int[2];
						this.mStrangerMenuItemView.getLocationOnScreen(toplocation);
						// Slides the item panel up by its own screen top while fading from 1 to 0
						// over 500 ms. A panel whose top is at 300 px moves from 0 to -300 px,
						// ending at the screen's top edge. With fillAfter false the panel returns
						// to its layout position when the set ends.
						TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, toplocation[1] * -1);
						
						
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						
						mButtonExitTop = new AnimationSet(true);
						mButtonExitTop.setFillAfter(false);
						mButtonExitTop.addAnimation(moveAnimation);
						mButtonExitTop.addAnimation(alphaAnimation);
						
					}
					this.mStrangerMenuItemView.startAnimation(this.mButtonExitTop);
					mStrangerMenuView.setVisibility(View.GONE);
				}
			} else {
				if(!this.mUpEnterAnimationStart) {
					this.mUpOutAnimationStart = false;
					mStrangerMenuView.setVisibility(View.VISIBLE);
					mStrangerMenuView.startAnimation(mMenuEnterAnimation);
					if(this.mButtonEnterTop == null) {
						int[] toplocation = new int[2];
						this.mStrangerMenuItemView.getLocationOnScreen(toplocation);
						// Mirror of the exit slide: for a panel top at 300 px it starts 300 px
						// higher and moves down to 0 while fading from 0 to 1.
						TranslateAnimation moveAnimation  = new TranslateAnimation(0, 0, toplocation[1] * -1, 0);
						
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonEnterTop = new AnimationSet(true);
						mButtonEnterTop.setFillAfter(false);
						mButtonEnterTop.addAnimation(moveAnimation);
						mButtonEnterTop.addAnimation(alphaAnimation);
						
					}
					this.mStrangerMenuItemView.startAnimation(this.mButtonEnterTop);
				}
			}
		}
	}
	
	private boolean mUpEnterAnimationStart = false;
	private boolean mUpOutAnimationStart = false;
	
	/**
	 * Same toggle as showStrangerMenu, applied to the friend overlay and its item panel. It shares
	 * the cached mButtonEnterTop/mButtonExitTop sets, so whichever overlay opens or closes first
	 * fixes the slide distance for both.
	 */
	private void  showMenu() {
		if(!mStrangerMenuView.isShown()) {
			if(mMenuView.isShown()) {
				
				if(!this.mUpOutAnimationStart) {
					this.mUpEnterAnimationStart = false;
					
					mMenuView.startAnimation(mMenuExitAnimation);
					if(this.mButtonExitTop == null) {
						int[] toplocation = new int[2];
						this.mMenuItemView.getLocationOnScreen(toplocation);
						TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, toplocation[1] * -1);
						
						
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						
						mButtonExitTop = new AnimationSet(true);
						mButtonExitTop.setFillAfter(false);
						mButtonExitTop.addAnimation(moveAnimation);
						mButtonExitTop.addAnimation(alphaAnimation);
						
					}
					this.mMenuItemView.startAnimation(this.mButtonExitTop);
					mMenuView.setVisibility(View.GONE);
				}
			} else {
				if(!this.mUpEnterAnimationStart) {
					this.mUpOutAnimationStart = false;
					mMenuView.setVisibility(View.VISIBLE);
					mMenuView.startAnimation(mMenuEnterAnimation);
					if(this.mButtonEnterTop == null) {
						int[] toplocation = new int[2];
						this.mMenuItemView.getLocationOnScreen(toplocation);
						TranslateAnimation moveAnimation  = new TranslateAnimation(0, 0, toplocation[1] * -1, 0);
						
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						moveAnimation.setDuration(500);
						alphaAnimation.setDuration(500);
						mButtonEnterTop = new AnimationSet(true);
						mButtonEnterTop.setFillAfter(false);
						mButtonEnterTop.addAnimation(moveAnimation);
						mButtonEnterTop.addAnimation(alphaAnimation);
						
					}
					this.mMenuItemView.startAnimation(this.mButtonEnterTop);
				}
			}
		}	
	}
	
	/**
	 * Clears the click-feedback animations from every friend-menu button so they draw normally the
	 * next time the overlay opens; stranger-menu buttons are not cleared here.
	 */
	private void cancelTopRightMenuAnim() {
		for(int i = 0 ; i < mMenuItemView.getChildCount(); i++) {
			View t = mMenuItemView.getChildAt(i);
			t.clearAnimation();
		}
	}
	
	/**
	 * Tap feedback for an overlay button. The tapped button grows to 1.5x about its centre while
	 * fading out; every other button shrinks to zero about its centre while fading; both run 500
	 * ms. Afterwards doTopRightMenu closes the open overlay. Both sets are created on first use
	 * and kept.
	 */
	private void scaleButton(View aBtnView) {
		if(this.mButtonClickAnimation == null) {
			mButtonClickAnimation = new AnimationSet(true);
			AlphaAnimation t = new AlphaAnimation(1f,0);
			t.setDuration(500);
			ScaleAnimation ta = new ScaleAnimation(1,1.5f,1,1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ta.setDuration(500);
			mButtonClickAnimation.addAnimation(t);
			mButtonClickAnimation.addAnimation(ta);
			mButtonClickAnimation.setFillAfter(false);
			// Only the tapped-button set has this listener, so the delayed cleanup runs once per
			// tap rather than once per button.
			mButtonClickAnimation.setAnimationListener(mTopRightMenuAnimationListener);
		}
		
		
		if(mButtonUnClickAnimation == null) {
			mButtonUnClickAnimation = new AnimationSet(true);
			AlphaAnimation t = new AlphaAnimation(1f,0);
			t.setDuration(500);
			ScaleAnimation ta = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ta.setDuration(500);
			mButtonUnClickAnimation.addAnimation(t);
			mButtonUnClickAnimation.addAnimation(ta);
			mButtonUnClickAnimation.setFillAfter(false);
		}
		
		// Always walks the friend panel. For a stranger-menu button no child matches, so every
		// friend button gets the shrink animation even though that panel is hidden.
		for(int i = 0 ; i < mMenuItemView.getChildCount(); i++) {
			View t = mMenuItemView.getChildAt(i);
			if(aBtnView == t) {
				aBtnView.startAnimation(mButtonClickAnimation);
			} else {
				t.startAnimation(mButtonUnClickAnimation);
			}
		}
		// The stranger panel is animated only when the tapped button lives in it.
		if(aBtnView.getParent() == mStrangerMenuItemView) {
			for(int i = 0 ; i < mStrangerMenuItemView.getChildCount(); i++) {
				View t = mStrangerMenuItemView.getChildAt(i);
				if(aBtnView == t) {
					aBtnView.startAnimation(mButtonClickAnimation);
				} else {
					t.startAnimation(mButtonUnClickAnimation);
				}
			}
		}
		
		doTopRightMenu();
	}
	

	
	/**
	 * Waits 400 ms after the grow-and-fade ends before clearing the friend buttons' animations.
	 */
	private Animation.AnimationListener mTopRightMenuAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation arg0) {
			mMenuItemView.postDelayed(new Runnable() {
              
				@Override
				public void run() {
					cancelTopRightMenuAnim();
				}
			}, 400);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
	};
	
	
	
	/**
	 * Ignores every message; this fragment does its work through view callbacks and API listeners.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	/**
	 * Single dispatcher for all tappable views. The overlay buttons (chat, stranger add, stranger
	 * remark, delete, remark) run their action and then scaleButton, which also closes the
	 * overlay. The avatar preview and the add-friend row depend on the mode, and the stores
	 * entries, shares row and common-friends row open their own screens.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.profile_user_avatar) {
			if(mProfileType == PROFILETYPE.FRIENDS) {
				NetImageBase tNetImageBase = new NetImageBase();
				// The original-size and icon URLs come from the same pic url and id; the preview
				// receives the icon as the small image and the original as the large one.
				String avatarurl = ApiConfig.getOrginalPicUrl(mFriendProfile.getUserInfo().getHead().getPic_url(), mFriendProfile.getUserInfo().getHead().getPic_id());
				String smallurl = ApiConfig.getIconPicUrl(mFriendProfile.getUserInfo().getHead().getPic_url(), mFriendProfile.getUserInfo().getHead().getPic_id());
				tNetImageBase.setSmall(smallurl);
				tNetImageBase.setLarge(avatarurl);
				
				ImageUtils.showPreviewImage(this, tNetImageBase,-1);
			}
		} else
			if(v.getId() == R.id.profile_user_stores_icon) {
			showUserStores();
		} else if(v.getId() == R.id.profile_user_stores) {
			showUserStores();
		} else if(v.getId() == R.id.profile_user_foodlist) {
			showUserShares();
		} else if(v.getId() == R.id.profile_user_common_friend_list) {
			showCommentUser();
		} else if(v.getId() == R.id.profile_user_add_friends) {
			if(mProfileType == PROFILETYPE.FRIENDS) {
				// Sends the request with no message text.
				addFriend(mFriendProfile.getUserInfo().toUserBase(), null);
			}else if(mProfileType == PROFILETYPE.SEARCHUSER) {
				if(mSearchUserBase != null) {
					// Search results have no user id here, so the invite goes to the stored number
					// instead.
					FriendUtils.inviteContactFriends(getBaseActivity(), null, mSearchUserBase.getNumber());
				}
			}
		} else if(v.getId() == R.id.profile_user_remark) {
			gotoEditRemark();
		}  else if(v.getId() == R.id.profile_main_menu_chat) {
			ChatUtils.showSingleSession(getBaseActivity(), mFriendProfile.getUserInfo().toUserBase(), null);
			scaleButton(v);
		} else if(v.getId() == R.id.profile_main_menu_stanger) {
			doTopRightMenu();
		} else if(v.getId() == R.id.profile_main_menu_stanger_add) {
			// Handles both modes from one button: a friend request when a FriendProfile exists,
			// otherwise an invite by number.
			if(mFriendProfile != null) {
				addFriend(mFriendProfile.getUserInfo().toUserBase(), null);
			} else if(mSearchUserBase != null) {
				FriendUtils.inviteContactFriends(getBaseActivity(), null, mSearchUserBase.getNumber());
			}
			scaleButton(v);
		} else if(v.getId() == R.id.profile_main_menu_stanger_remark) {
			// With only a search result there is no remark to edit, so the tap just plays the
			// feedback and closes the overlay.
			if(mFriendProfile != null) {
				gotoEditRemark();
			}
			scaleButton(v);
		} else if(v.getId() == R.id.profile_main_menu_del) {
			deleteFriend(mFriendProfile.getUserInfo().toUserBase());
			scaleButton(v);
		} else if(v.getId() == R.id.profile_main_menu_remark) {
			gotoEditRemark();
			scaleButton(v);
		} else if(v.getId() == R.id.profile_main_menu) {
			doTopRightMenu();
		}
	}

	/**
	 * Prefills the editor with the current remark, falling back to the display name when the
	 * remark is null or empty. For example, an empty remark and the name "Alex" open the editor
	 * with "Alex". The contact name is passed along, and the result returns under
	 * REQUESTCODE_EDITREMARK.
	 */
	private void gotoEditRemark() {
		String editname = mFriendProfile.getUserInfo().getRemark_name();
		if(editname == null || editname.length() == 0) {
			editname = mFriendProfile.getUserInfo().getName();
		}
		UserProfileUtils.showUserProfileEditRemark(this, mFriendProfile.getUserInfo().getUser_id(), 
				3, editname, mFriendProfile.getUserInfo().getContact_name(),REQUESTCODE_EDITREMARK);
	}
	
	/**
	 * Asks for confirmation; the dialog text is the deletefriend string with "%" replaced by the
	 * user's display name. Only the right button deletes; the left button and the back key just
	 * dismiss.
	 */
	private void deleteFriend(final UserBase aUser) {
		this.showVellaniaDialog(getBaseActivity(), 
        		getString(R.string.prompt), 
        		getString(R.string.deletefriend).replace("%", aUser.getshowName()),
        				new VellaniaDialog.OnVellaniaDialogClick(){

			// Dismisses the dialog first, then checks connectivity before showing the progress
			// dialog. The request handle is kept in the inherited mCurrentRequestHandle.
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				if(HttpTools.isNetConnect()) {
					showLoadingProgressDialog(R.string.waiting);
					mCurrentRequestHandle = ApiFriends.getInstance().del(
							getBaseActivity(), aUser.getUser_id(), new OnDelFriendsListener(){

								// Removes the user from four local stores (friends, friend
								// requests, cached profile and that author's share-circle posts)
								// before finishing the activity, so the cleanup happens while the
								// fragment still has its activity.
								@Override
								public void onSuccess() {
									//更新朋友数据库
									FriendInfoStorage.getInstance().delFriend(aUser.getUser_id());
									//更新添加请求
									FriendRequestInfoStorage.getInstance().deleteFriendRequest(aUser.getUser_id());
									//更新好友详情数据库
									FriendProfileInfoStorage.getInstance(getBaseActivity()).delFriendProfile(aUser.getUser_id());
									ShareInfoStorage.getInstance().delShareCircleByAuthor(aUser.getUser_id());
									T.showShort(getBaseActivity(),
											getString(R.string.del_friend_success));
									dismissProgressDialog();
									getBaseActivity().finish();
								}

								// On failure the error text is looked up from the response code
								// and the profile screen stays open.
								@Override
								public void onFailure(
										String aResponseCode) {
									T.showShort(getBaseActivity(), ErrorCode.getErrorStrResId(
											getBaseActivity(), aResponseCode));
									dismissProgressDialog();
								}
								
							});
					
				} else {
					// Offline: no request is sent and no progress dialog is shown.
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
			}});
	}
	
	/**
	 * Shows a progress dialog and sends the request; every callback branch dismisses the dialog.
	 * Only onAlreadyFriend and onAddSuccess redraw the sections through change2Friends. Plain
	 * onSuccess sets the friend flag without redrawing, and onVerifyHaveSend only dismisses.
	 */
	private void addFriend(final UserBase aUser, String message) {
		showLoadingProgressDialog(R.string.waiting);
		ApiFriends.getInstance().sendRequest(getBaseActivity(), aUser.getUser_id(), message,
				1, new OnSendRequestListener(){

					@Override
					public void onSuccess() {
						// The flag change affects the next doTopRightMenu choice, but the visible
						// sections stay as drawn until a redraw.
						mFriendProfile.setIsfriend(true);
						T.showShort(getBaseActivity(), getResources().getString(R.string.addsuccess));
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showShort(getBaseActivity(), ErrorCode.getErrorStr(
								getBaseActivity(), aResponseCode));
						dismissProgressDialog();
					}

					// Opens the verification screen with the target user's id under "friendid".
					@Override
					public void onNeedVerify() {
						Intent i = new Intent(getBaseActivity(),
								NeedVerification.class);
						i.putExtra("friendid", aUser.getUser_id());
						startActivity(i);
						dismissProgressDialog();
					}

					@Override
					public void onVerifyHaveSend() {
						dismissProgressDialog();
					}

					// Already friends: reports success and redraws with no FriendBase to store.
					@Override
					public void onAlreadyFriend() {
						T.showShort(getBaseActivity(), getResources().getString(R.string.addsuccess));
						change2Friends(null);
						dismissProgressDialog();
					}

					@Override
					public void onAddSuccess(FriendBase friendBase) {
						T.showShort(getBaseActivity(), getResources().getString(R.string.addsuccess));
						change2Friends(friendBase);
						dismissProgressDialog();
					}});
	}
	
	/**
	 * Marks the profile as a friend and saves the returned FriendBase locally when present; it is
	 * null in the already-friend case. It then redraws the four sections whose visibility depends
	 * on friendship. The header and remark are not redrawn.
	 */
	private void change2Friends(FriendBase friendBase) {
		mFriendProfile.setIsfriend(true);
		if(friendBase != null) {
			FriendInfoStorage.getInstance().setFriendBaseInfo(friendBase, true);
		}
		initShare(mRootView);
		initStore(mRootView);
		initStrangerStatus(mRootView);
		initCommonFriends(mRootView);
	}
	
	
	
	/**
	 * Handles only the remark editor's result. Null data, for example after a cancel, leaves the
	 * remark unchanged. A missing "remarkname" extra stores null, which initRemark treats as no
	 * remark, so the plain name is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUESTCODE_EDITREMARK == requestCode) {
			if(data != null) {
				String remarkname = data.getStringExtra("remarkname");
				mFriendProfile.getUserInfo().setRemark_name(remarkname);
				initRemark();
			}
		}
	}

	/**
	 * The top-right item is added only for someone else's friend-style profile, or for a search
	 * result whose type is 1. In every other case there is no item, so the overlays cannot be
	 * opened from the action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mProfileType == PROFILETYPE.FRIENDS) {
			if(!isSelf) {
				inflater.inflate(R.menu.store_main_menu, menu);
			}
		}else if(mProfileType == PROFILETYPE.SEARCHUSER){
			if(mSearchUserBase.getType() == 1) {
				inflater.inflate(R.menu.store_main_menu, menu);
			}
		}
	}
	
	/**
	 * FRIENDS mode with user info fills the avatar, age, sex icon, name, user number and
	 * signature, then calls initRemark. SEARCHUSER mode hides age, number and signature and shows
	 * the searched name. A missing FriendProfile or SearchUserBase leaves the layout's defaults in
	 * place.
	 */
	private void initProfile(View aView) {
		TextView age = (TextView)aView.findViewById(R.id.profile_user_age);
		TextView dinnerbookid = (TextView)aView.findViewById(R.id.profile_user_midatra_id);
		ImageView head_img = (ImageView)aView.findViewById(R.id.profile_user_avatar);
		
		mNameView = (EmojiTextView)aView.findViewById(R.id.profile_user_name);
		head_img.setOnClickListener(this);
		EmojiTextView signatureview = (EmojiTextView)aView.findViewById(R.id.profile_user_signature_info);
		View profile_user_signature_info_view = aView.findViewById(R.id.profile_user_signature_info_view);
		if(mProfileType == PROFILETYPE.FRIENDS) {
			if(mFriendProfile != null && mFriendProfile.getUserInfo() != null) {
				// A pic id of 0 or less skips loading, leaving whatever image the layout shows.
				if (mFriendProfile.getUserInfo().getHead().getPic_id() > 0) {
					String avatarurl = ApiConfig.getIconPicUrl(mFriendProfile.getUserInfo().getHead().getPic_url(), mFriendProfile.getUserInfo().getHead().getPic_id());
					AsyncImageLoader.setAsynAvatarImages(head_img,
							avatarurl);
				} 
				int currentyear = PublicFunction.String2int(PublicFunction.getYear(PublicFunction.getCurrentTime()));
				int birthday_year = PublicFunction.String2int(PublicFunction.getYear(PublicFunction.getBirthdayLong(mFriendProfile.getUserInfo().getBirthday())));
				// Age is the difference of the two year numbers only, ignoring month and day. A
				// birth year 30 below the current year shows "30" followed by the sui string, even
				// if the birthday has not yet occurred this year.
				age.setText(new StringBuilder(String.valueOf(currentyear - birthday_year)).append(getString(R.string.sui)).toString());
				// Sex 1 picks the man icon; any other value picks the woman icon. The same rule
				// chooses he or she in the section titles below.
				age.setCompoundDrawablesRelativeWithIntrinsicBounds(mFriendProfile.getUserInfo().getSex() == 1 ? R.drawable.general_sex_icon_man : R.drawable.general_sex_icon_woman, 0, 0, 0);
				mNameView.setEmojiText(mFriendProfile.getUserInfo().getName());
				dinnerbookid.setText(new StringBuilder(String.valueOf(getString(R.string.dinerbookid))).append(mFriendProfile.getUserInfo().getUser_num()).toString());
				if(mFriendProfile.getUserInfo().getSignature() != null && mFriendProfile.getUserInfo().getSignature().length() > 0) {
					signatureview.setEmojiText(mFriendProfile.getUserInfo().getSignature());
				} else {
					signatureview.setText(R.string.profile_edit_sinature_null);
				}
				
				initRemark();
			} 
		} else if(mProfileType == PROFILETYPE.SEARCHUSER){
			age.setVisibility(View.GONE);
			dinnerbookid.setVisibility(View.GONE);
			profile_user_signature_info_view.setVisibility(View.GONE);
			if(mSearchUserBase != null) {
				mNameView.setText(mSearchUserBase.getName());
				initRemark();
			} 
		}
	}
	
	/**
	 * FRIENDS: on one's own profile both remark views are hidden. With a remark, the name shows
	 * the remark and the tip line shows the real name. Without one, the name shows the real name
	 * and the set-remark view is visible. INVISIBLE keeps each view's space, so the layout does
	 * not shift between the cases. SEARCHUSER: the tip line shows how the user was found.
	 */
	private void initRemark() {
		if(mProfileType == PROFILETYPE.FRIENDS) {
			if(isSelf) {
				mRemarkView.setVisibility(View.GONE);
				mRemarkTipsView.setVisibility(View.GONE);
			} else if(mFriendProfile != null){
				String strreamrkname = mFriendProfile.getUserInfo().getRemark_name();
				if(strreamrkname != null && strreamrkname.length() > 0) {
					mNameView.setEmojiText(strreamrkname);
					mRemarkTipsView.setText(new StringBuilder(String.valueOf(
							getString(R.string.profile_user_remark_tips))).append(mFriendProfile.getUserInfo().getName()).toString());
					mRemarkTipsView.setVisibility(View.VISIBLE);
					mRemarkView.setVisibility(View.INVISIBLE);
				} else {
					mNameView.setEmojiText(mFriendProfile.getUserInfo().getName());
					mRemarkView.setVisibility(View.VISIBLE);
					mRemarkTipsView.setVisibility(View.INVISIBLE);
				}
			}
		} else if(mProfileType == PROFILETYPE.SEARCHUSER){
			String content = null;
			// Keytype 1 labels the number with the user-number string and keytype 2 with the
			// phone-number string. The number is wrapped in a red font tag that Html.fromHtml
			// renders as coloured text.
			if(mSearchUserBase.getKeytype() == 1) {
				content = new StringBuilder(String.valueOf(
						getString(R.string.dinerbookid))).append("<font color=\"red\">").append(mSearchUserBase.getNumber()).append("</font>").toString();
			} else if(mSearchUserBase.getKeytype() == 2) {
				content = new StringBuilder(String.valueOf(
						getString(R.string.phonenumberid))).append("<font color=\"red\">").append(mSearchUserBase.getNumber()).append("</font>").toString();
			}
			mRemarkTipsView.setText(Html.fromHtml(content));
			mRemarkTipsView.setVisibility(View.VISIBLE);
			mRemarkView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Both the store icons and the stores row end here, handing over to the host activity.
	 */
	private void showUserStores() {
		((UserProfileActivity)getBaseActivity()).showStoresOfUserFragment();
	}
	
	private void showCommentUser() {
		((UserProfileActivity)getBaseActivity()).showCommonFriendsFragment();
	}
	
	/**
	 * Opens the shares of the shown user; reached only from the shares row, which initShare makes
	 * tappable only in FRIENDS mode when there are shares.
	 */
	private void showUserShares() {
		FoodShareUtils.showFriendsShare(getBaseActivity(), mFriendProfile.getUserInfo().toUserBase());
	}
	
	/**
	 * The section shows only for friends or one's own profile. The title replaces "[TA]" with he
	 * or she and appends the store total, for example "(7)". Up to four slots are filled, limited
	 * by the array length and the number of child slots. The "more" view shows only when the total
	 * exceeds 4: a total of 7 fills four slots and shows "more", while 3 fills three and hides it.
	 */
	private void initStore(View aView) {
		if(mProfileType == PROFILETYPE.FRIENDS) {
			if(mFriendProfile != null && (mFriendProfile.isIsfriend() || isSelf)) {
				aView.findViewById(R.id.profile_user_stores).setVisibility(View.VISIBLE);
				TextView sharetitle = (TextView)aView.findViewById(R.id.profile_user_stores_title);
				TextView tips = (TextView)aView.findViewById(R.id.profile_user_stores_tips);
				LinearLayout contentview = (LinearLayout)aView.findViewById(R.id.profile_user_store_layout_container);
				View contentmoreview = aView.findViewById(R.id.profile_user_stores_gridview_more);
				
				View profile_user_store_layout_container_parent =  aView.findViewById(R.id.profile_user_store_layout_container_parent);
				
				StoreBase[] tStoreBases = mFriendProfile.getStoreinfo();
				
				if(tStoreBases != null &&  tStoreBases.length > 0) {
					profile_user_store_layout_container_parent.setVisibility(View.VISIBLE);
					aView.findViewById(R.id.profile_user_stores).setOnClickListener(this);
					profile_user_store_layout_container_parent.setOnClickListener(this);
					sharetitle.setText(new StringBuilder(String.valueOf(getString(R.string.profile_user_store_title).replace("[TA]",getString(mFriendProfile.getUserInfo().getSex() == 1 ? 
							R.string.he : R.string.she)))).append("(").append(mFriendProfile.getStoretotal()).append(")").toString());
					tips.setVisibility(View.GONE);
					contentmoreview.setVisibility(View.VISIBLE);
					// Hides every slot first, because a redraw may follow an earlier draw that
					// filled more slots.
					for(int i = 0; i < contentview.getChildCount(); i++) {
						contentview.getChildAt(i).setVisibility(View.GONE);
					}
					for(int i = 0; i < tStoreBases.length && i < contentview.getChildCount() && i < 4; i++) {
						
						View childview = contentview.getChildAt(i);
						childview.setVisibility(View.VISIBLE);
						ImageView iconview = (ImageView)childview.findViewById(R.id.profile_user_stores_icon);
						TextView nameview = (TextView)childview.findViewById(R.id.profile_user_stores_name);
						
						StoreBase item = tStoreBases[i];
						String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(), item.getLogo().getPic_id());
						AsyncImageLoader.setAsynStoreLogoImages(iconview, avatarurl);
						nameview.setText(item.getName());
						iconview.setOnClickListener(this);
					}
					contentmoreview.setVisibility(mFriendProfile.getStoretotal() > 4  ? View.VISIBLE : View.GONE);
				} else {
					profile_user_store_layout_container_parent.setVisibility(View.GONE);
					sharetitle.setText(getString(R.string.profile_user_store_title).replace("[TA]",getString(mFriendProfile.getUserInfo().getSex() == 1 ? R.string.he : R.string.she)));
					tips.setVisibility(View.VISIBLE);
					contentmoreview.setVisibility(View.GONE);
					contentmoreview.setVisibility(View.GONE);
				}
			} else {
				aView.findViewById(R.id.profile_user_stores).setVisibility(View.GONE);
			}
		} else if(mProfileType == PROFILETYPE.SEARCHUSER){
			aView.findViewById(R.id.profile_user_stores).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown only for friends or one's own profile. A positive share total gives a titled row with
	 * the count, the latest content and a thumbnail when the pic id is positive. Otherwise the
	 * thumbnail is INVISIBLE, keeping its space. The row is tappable only when shares exist.
	 */
	private void initShare(View aView) {
		if(mProfileType == PROFILETYPE.FRIENDS) {
			if(mFriendProfile != null && (mFriendProfile.isIsfriend() || isSelf)) {
				aView.findViewById(R.id.profile_user_foodlist).setVisibility(View.VISIBLE);
				TextView sharetitle = (TextView)aView.findViewById(R.id.profile_user_foodlist_title);
				CommentViewTextView sharetips = (CommentViewTextView)aView.findViewById(R.id.profile_user_foodlist_tips);
				ImageView shareicon = (ImageView)aView.findViewById(R.id.profile_user_foodlist_icon);
				int sharetotal = mFriendProfile.getSharetotal();
				
				if(sharetotal > 0) {
					String content = mFriendProfile.getSharecontent();
					aView.findViewById(R.id.profile_user_foodlist).setOnClickListener(this);
					sharetitle.setText(new StringBuilder(String.valueOf(getString(R.string.profile_user_share_title).replace("[TA]", getString(mFriendProfile.getUserInfo().getSex() == 1 ? 
							R.string.he : R.string.she)))).append("(").append(sharetotal).append(")").toString());
					sharetips.setShareTextforfriend(content);
					
					Pic iconpic = mFriendProfile.getShareimg();
					if(iconpic != null && iconpic.getPic_id() > 0) {
						shareicon.setVisibility(View.VISIBLE);
						String avatarurl = ApiConfig.getIconPicUrl(iconpic.getPic_url(), iconpic.getPic_id());
						AsyncImageLoader.setAsynShareImages(shareicon, avatarurl);
					} else {
						shareicon.setVisibility(View.INVISIBLE);
					}
				} else {
					shareicon.setVisibility(View.INVISIBLE);
					sharetitle.setText(getString(R.string.profile_user_share_title).replace("[TA]", getString(mFriendProfile.getUserInfo().getSex() == 1 ? 
							R.string.he : R.string.she)));
					sharetips.setText(R.string.profile_user_share_tips);
				}
			} else {
				aView.findViewById(R.id.profile_user_foodlist).setVisibility(View.GONE);
			}
		} else if(mProfileType == PROFILETYPE.SEARCHUSER){
			aView.findViewById(R.id.profile_user_foodlist).setVisibility(View.GONE);
		}
	}
	
	/**
	 * In FRIENDS mode this runs whether or not the users are friends: the section is shown with
	 * its count and text when the total is positive, and hidden at zero. Search results always
	 * hide it.
	 */
	private void initCommonFriends(View aView) {
		if(mProfileType == PROFILETYPE.FRIENDS) {
			View containerview = aView.findViewById(R.id.profile_user_common_friend_list);
			TextView title = (TextView)aView.findViewById(R.id.profile_user_common_friend_list_title);
			TextView tips = (TextView)aView.findViewById(R.id.profile_user_common_friend_list_tips);
			
			int total = mFriendProfile.getCommontotal();
			if(total > 0) {
				containerview.setVisibility(View.VISIBLE);
				containerview.setOnClickListener(this);
				title.setText(new StringBuilder(String.valueOf(getString(R.string.profile_user_common_friends_title))).append("(").append(total).append(")").toString());
				String tipsStr = mFriendProfile.getCommonfriend();
				tips.setText(tipsStr);
			} else {
				containerview.setVisibility(View.GONE);
			}
		} else if(mProfileType == PROFILETYPE.SEARCHUSER){
			aView.findViewById(R.id.profile_user_common_friend_list).setVisibility(View.GONE);
		}
	}
	
	/**
	 * In FRIENDS mode the add-friend row is hidden on one's own profile or for an existing friend,
	 * and otherwise shows a tip with he or she. In SEARCHUSER mode the same row is cast to
	 * TextView and relabelled as an invite, which onClick turns into an invite by number.
	 */
	private void initStrangerStatus(View aView) {
		if(mProfileType == PROFILETYPE.FRIENDS) {
			View containerview = aView.findViewById(R.id.profile_user_add_friends);
			TextView containertipsview = (TextView)aView.findViewById(R.id.profile_user_add_friends_tips);
			if(isSelf) {
				containerview.setVisibility(View.GONE);
				containertipsview.setVisibility(View.GONE);
			} else if(mFriendProfile.isIsfriend()) {
				containerview.setVisibility(View.GONE);
				containertipsview.setVisibility(View.GONE);
			} else {
				containerview.setOnClickListener(this);
				containerview.setVisibility(View.VISIBLE);
				containertipsview.setVisibility(View.VISIBLE);
				containertipsview.setText(getString(R.string.profile_user_add_friends_tips).replace("[TA]",getString(mFriendProfile.getUserInfo().getSex() == 1 ? R.string.he : R.string.she)));
			}
		} else if(mProfileType == PROFILETYPE.SEARCHUSER){
			TextView containerview = (TextView)aView.findViewById(R.id.profile_user_add_friends);
			TextView containertipsview = (TextView)aView.findViewById(R.id.profile_user_add_friends_tips);
			containerview.setOnClickListener(this);
			containerview.setVisibility(View.VISIBLE);
			containertipsview.setVisibility(View.VISIBLE);
			containertipsview.setText(R.string.profile_user_invite_friends_tips);
			containerview.setText(R.string.profile_user_invite_friends);
		}
	}

	/**
	 * Finishes the host activity, closing the whole profile screen rather than popping this
	 * fragment.
	 */
	@Override
	public void back() {
		getBaseActivity().finish();
	}

}
