/*
 * Shows a friend's profile as a list of the friend's liked stores under a header with avatar,
 * name, sex icon, age and a share area, plus an animated menu for editing the remark name. Loading
 * starts only once the options menu exists. A cached profile from FriendProfileInfoStorage is
 * drawn first, then a network request redraws the screen and writes the user info back to
 * FriendInfoStorage. Touches, list clicks and the menu button first try to close an open menu, and
 * only the end of the exit animation actually sets the menu to GONE. A failed request changes the
 * screen only when nothing was cached.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.adapter.FriendProfileAdapter;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnUserDetailListener;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendProfileInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendProfile;
import com.vellania.model.StoreBase;
import com.vellania.share.FoodShareUtils;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.PublicFunction;

/**
 * The activity itself handles list item clicks, view clicks and animation events, so all three
 * listeners share the menu state kept in mMenuView.
 */
public class FriendProfileActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, Animation.AnimationListener {
	private ListView storelist; // 喜欢的店
	private ImageView head; // 头像
	private ImageView seximg; // 性别图片
	private EmojiTextView username; // 名字
	private TextView age; // 年龄
	private CommentViewTextView sharetext; // 个人空间
	private FriendProfileAdapter adapter;
	
	private ImageView friendbg; // 背景图
	private String userid;

	private FriendProfile mFriendProfile;

	private StoreBase[] storearray;

	private View mEmptyStoreView;  

	private View noNetwork = null;

	private RelativeLayout progress_bar;

	/**
	 * The header is as wide as the screen and 0.7 times as tall, so a 1080-pixel-wide screen gives
	 * a 756-pixel-tall header.
	 */
	private float mProfileBgWidth = 0;

	private float mProfileBgHeight = 0;

	private View mMenuView;
	private Animation mEnterAnimation=null;
	private Animation mExitAnimation=null;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why setData checks it before touching
	 * the menu item.
	 */
	private Menu mOptionMenu=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frienddetail);
		getSupportActionBar().show();
		// Must be set before initview, because the header's layout params are built from these
		// sizes.
		mProfileBgWidth=getScreenWidth();
		mProfileBgHeight=0.7f*mProfileBgWidth;
		
		mExitAnimation = AnimationUtils.loadAnimation(this,R.anim.hide_share);
		mEnterAnimation = AnimationUtils.loadAnimation(this,R.anim.show_share);
		// Only the exit animation gets the listener, since onAnimationEnd must hide the menu after
		// it plays.
		mExitAnimation.setAnimationListener(this);
		
		initview();
		initMonitor();
	}

	/**
	 * Called from onCreateOptionsMenu rather than onCreate, so mOptionMenu is already set when
	 * setData first runs. The detail request is always sent, even when a cached profile is shown.
	 */
	private void initdata() {
		userid = getIntent().getStringExtra("friendid");
		mFriendProfile = FriendProfileInfoStorage.getInstance(this)
				.getFriendProfile(userid);
		adapter = new FriendProfileAdapter(this);
		storelist.setAdapter(adapter);
		if (mFriendProfile != null) {
			setData(mFriendProfile);
			progress_bar.setVisibility(View.GONE);
		} else {
			progress_bar.setVisibility(View.VISIBLE);
		}
		getData(userid);
	}
	
	/**
	 * Runs up to three times per profile: for the cached copy, for the network result, and again
	 * after the remark name is edited.
	 */
	private void setData(final FriendProfile aFriendProfile){
		username.setEmojiText(aFriendProfile.getUserInfo().getshowName());
		getSupportActionBar().setTitle(aFriendProfile.getUserInfo().getshowName());
		String avatarurl = ApiConfig.getIconPicUrl(aFriendProfile.getUserInfo()
				.getHead().getPic_url(), aFriendProfile.getUserInfo()
				.getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(head, avatarurl);

		// A sex value of 1 shows the man icon, and every other value, including 0, shows the woman
		// icon.
		if (aFriendProfile.getUserInfo().getSex() == 1) {
			seximg.setBackgroundResource(R.drawable.general_sex_icon_man);
		} else {
			seximg.setBackgroundResource(R.drawable.general_sex_icon_woman);
		}

		// Age is only the difference between calendar years, ignoring month and day. With a birth
		// year of 1990 and a current year of 2020 it shows 30, even before the birthday has come.
		age.setText(PublicFunction
				.String2int(
						PublicFunction.getYear(PublicFunction.getCurrentTime()))
				- PublicFunction
						.String2int(PublicFunction
								.getYear(PublicFunction.getBirthdayLong(aFriendProfile.getUserInfo()
										.getBirthday()).longValue())) + "");
		// When storeinfo is null, storearray keeps whatever an earlier call stored, so item clicks
		// can still resolve against it.
		if (aFriendProfile.getStoreinfo() != null) {
			storearray = aFriendProfile.getStoreinfo();
			adapter.setData(storearray);
			mEmptyStoreView.setVisibility(View.GONE);
		} else {
			mEmptyStoreView.setVisibility(View.VISIBLE);
		}
		
		// The top-right menu item is visible only when the profile says this user is a friend.
		if (mOptionMenu!=null){
			MenuItem moribtn=mOptionMenu.findItem(R.id.top_right_menu);
			moribtn.setVisible(aFriendProfile.isIsfriend());
		}

		
	}

	private void initview() {
 
		storelist = (ListView) findViewById(R.id.favoritesstore);
		mEmptyStoreView=findViewById(R.id.nodata);
		 
		noNetwork = findViewById(R.id.no_network);

		mMenuView = findViewById(R.id.edit_menu_view);
		mMenuView.setVisibility(View.GONE);
		mMenuView.findViewById(R.id.remark).setOnClickListener(this);

		// The header is inflated without a parent, so these explicit list layout params are what
		// give it its size.
		View listviewhead = View.inflate(this, R.layout.frienddetailhead, null);
		listviewhead.setLayoutParams(new AbsListView.LayoutParams((int) mProfileBgWidth,
				(int) mProfileBgHeight));
		storelist.setOnItemClickListener(this);
		// Returning hideMenu's result consumes the touch when the menu was open, so that touch
		// only closes the menu and doesn't reach the list.
		storelist.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return hideMenu();
			}
		});
		age = (TextView) listviewhead.findViewById(R.id.age);
		head = (ImageView) listviewhead.findViewById(R.id.profile_head_img);
		friendbg = (ImageView) listviewhead
				.findViewById(R.id.profile_share_img);

		friendbg
				.setAlpha(0.8f);
		friendbg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) mProfileBgWidth, (int) mProfileBgHeight));
		friendbg
				.setBackgroundResource(R.drawable.profile_information_default_bottom_bg);
		seximg = (ImageView) listviewhead.findViewById(R.id.seximg);
		sharetext = (CommentViewTextView) listviewhead.findViewById(R.id.sharetext);

		username = (EmojiTextView) listviewhead.findViewById(R.id.name);

		progress_bar = (RelativeLayout) findViewById(R.id.progress_bar);
		// The header is added here, before initdata later calls setAdapter.
		storelist.addHeaderView(listviewhead);

	}

	private void initMonitor() { 
		
		sharetext.setOnClickListener(this);

	}

	

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	protected void onKeyBack() {
		// Cancels the pending detail request so its callback doesn't update a finishing screen.
		if (mCurrentRequestHandle != null) {
			mCurrentRequestHandle.cancel(true);
		}
		finish();
	}

	private void getData(String aUserID) {
		mCurrentRequestHandle = ApiUser.getInstance().Detail(this, aUserID,
				new OnUserDetailListener() {

					@Override
					public void onSuccess(FriendProfile aFriendProfile) {
						// The fresh profile replaces the cached one, so later clicks and edits use
						// the server copy.
						mFriendProfile=aFriendProfile;
						setData(aFriendProfile);
						progress_bar.setVisibility(View.GONE);
						FriendInfoStorage.getInstance().editFriend(aFriendProfile.getUserInfo().getUser_id(), aFriendProfile.getUserInfo());
					}

					@Override
					public void onFailure(String aResponseCode) {
						// With a cached profile on screen, any failure leaves that view unchanged.
						// The "network_error" code shows the no-network view, and other codes show
						// the empty view. The list is hidden in both cases.
						if (mFriendProfile==null){
							if (aResponseCode != null
									&& aResponseCode.equals("network_error")) {
								noNetwork.setVisibility(View.VISIBLE);
								progress_bar.setVisibility(View.GONE);
								storelist.setVisibility(View.GONE);
								mEmptyStoreView.setVisibility(View.GONE);
							} else {
								progress_bar.setVisibility(View.GONE);
								mEmptyStoreView.setVisibility(View.VISIBLE);
								storelist.setVisibility(View.GONE);
								noNetwork.setVisibility(View.GONE);
							}
						} 
						
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
			long aId) {
		// When the menu was open, the tap only closes it.
		if (!hideMenu()){
			// Positions count the header. With one header, the first store is at position 1 and
			// becomes index 0, while a tap on the header gives -1 and the bounds check rejects it.
			aPosition = aPosition - storelist.getHeaderViewsCount();
			if (storearray != null && aPosition >= 0
					&& aPosition < storearray.length) {
	
				StoreUtils.showStoreDetailView(this, storearray[aPosition].getId(), mFriendProfile.getUserInfo().getUser_id());
	
			}
		}
	}

	@Override
	public void onClick(View aV) {
		if (aV.getId() == R.id.remark) {

			// Request code 3 here must match case 3 in onActivityResult, which applies the
			// returned remark name.
			UserProfileUtils.showUserProfileEdit(this, mFriendProfile.getUserInfo().getUser_id(), 3, mFriendProfile.getUserInfo().getRemark_name(), 3);
			hideMenu();
		} else if (aV.getId() == R.id.sharetext && mFriendProfile != null) {

			FoodShareUtils.showFriendsShare(this,mFriendProfile.getUserInfo().toUserBase());
		} else if (aV.getId() == R.id.rightbtn) {
			showMenu();

		}

	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode,
			Intent aData) {
		switch (aRequestCode) {
		case 3:
			// A result without data leaves the profile unchanged. Otherwise the remark name from
			// the "remarkname" extra is stored and the screen is redrawn.
			if (aData!=null){
			String remarkname=aData.getStringExtra("remarkname");
			mFriendProfile.getUserInfo().setRemark_name(remarkname);
			setData(mFriendProfile);}
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.friend, menu);  
	    mOptionMenu=menu;
	    // Hidden until setData learns whether this user is a friend.
	    mOptionMenu.findItem(R.id.top_right_menu).setVisible(false);
	    // Loading is started here so the menu exists before the first setData call.
	    initdata();
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean ret =true;
		if (item.getItemId()==android.R.id.home){
			finish();
		}else if (item.getItemId()==R.id.top_right_menu){
		  // The item toggles the menu: it closes the menu if open, otherwise it opens it.
		  if (!hideMenu()){
			  showMenu(); 
		  }
		}else{ 
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	private void showMenu(){
		// While the exit animation plays the view is still VISIBLE, so a show request then does
		// nothing.
		if (mMenuView.getVisibility()==View.GONE){
			mMenuView.setVisibility(View.VISIBLE);
			mMenuView.startAnimation(mEnterAnimation);
		}
	}
	
	/**
	 * Returns whether the menu was open. It doesn't set GONE itself; onAnimationEnd does that
	 * after the exit animation.
	 */
	private boolean hideMenu(){
		boolean ret = false;
		if (mMenuView.getVisibility()==View.VISIBLE && mMenuView.getAnimation()!=mExitAnimation){
			mMenuView.startAnimation(mExitAnimation);
			ret=true;
		}	
		return ret;
	}

	@Override
	protected void onGestureBack() {
		// Same cleanup as onKeyBack, for the back gesture.
		if (mCurrentRequestHandle != null) {
			mCurrentRequestHandle.cancel(true);
		}
		finish();
	}

	@Override
	public void onAnimationEnd(Animation aAnimation) {
		// Only the exit animation hides the view, and the enter animation's end is ignored.
		if (mExitAnimation==aAnimation){
			mMenuView.setVisibility(View.GONE);
		} 
	}

	@Override
	public void onAnimationRepeat(Animation aAnimation) {
		
	}

	@Override
	public void onAnimationStart(Animation aAnimation) {
		
	}

}
