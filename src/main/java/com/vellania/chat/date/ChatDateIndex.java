/*
 * Runs a press-and-hold search for nearby users. Holding the central button fades out the other
 * controls and starts three staggered expanding rings. After a delay it requests nearby users for
 * the saved sex filter, then reveals up to five of them one at a time at spread-out positions.
 * Releasing the button cancels pending steps and fades the controls back; if any users became
 * visible, they shrink into the button and are handed to the hosting ChatDateActivity. Timing runs
 * through the fragment's message handler, and the mCancleWaveAnim flag tells delayed messages and
 * the network callback whether the press is still held; picked friends open an existing or new
 * single or group chat session.
 */
package com.vellania.chat.date;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.friend.FriendUtils;
import com.midatra.main.R;
import com.midatra.store.StoreChangeNotificationActivity;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiIm;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCreateDialogListener;
import com.vellania.api.listener.OnGetNearByUserListener;
import com.vellania.chat.ChatActivity;
import com.vellania.chat.ChatUtils;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.GpsManager;
import com.vellania.messagecenter.MessageCenterActivity;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FriendBase;
import com.vellania.model.NearByUser;
import com.vellania.service.PushInfoObserver;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChatDateIndex extends BaseFragment implements View.OnClickListener, Animation.AnimationListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the friend picker, matched again in onActivityResult.
	 */
	private static int REQUESTCODE_SELECT_FRIENDS = 1;
	private final String TAG = "ChatDateIndex";
	private View mBackView;
	private ImageView btn;
	private ImageView wave1;
	private ImageView wave2;
	private ImageView wave3;
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;

	private static final int ANIMATIONEACHOFFSET = 600; //每两次动画之间的延时

	private AnimationSet aniSetWaiting;
	private View mFindMoreView1;
	private View mFindMoreView2;
	private Animation mAlphaOut = null;
	private Animation mAlphaIn = null;
	private Button mFilterSpinner = null;
	private PopupWindow mFilterPopupWindow = null;
	private View mPressTipsView;
	private View mTopTipsView;
	private Bitmap mWaveBitmap = null;
	/**
	 * Bubble views for found users, inflated on demand up to MAX_COUNT and reused across searches;
	 * they are removed from the root but stay in this list.
	 */
	private ArrayList<View> mChatUserViewList = new ArrayList<View>();
	/**
	 * Result of the latest nearby-user request, reset to null at the start of each press.
	 */
	private NearByUser[] mNearByUsers = null;
	/**
	 * True while the button is not held. Delayed ring messages and the nearby-user callback act
	 * only when it is false, and the waiting ring starts only when it is true, so work that
	 * arrives after a release or a new press does nothing.
	 */
	private boolean mCancleWaveAnim = true;
	/**
	 * Users whose bubbles were visible at release; the same list object is cleared and refilled on
	 * each release before being passed to the activity.
	 */
	private ArrayList<NearByUser> showNearByUser = null;
	/**
	 * Message code for the reveal chain; the other codes handled in onHandleMessage are the
	 * literals 111, 222, 333 and 444.
	 */
	private int HANDLER_SHOW_ITEM = 1;
	private int MAX_COUNT = 5;
	/**
	 * Left margins for the MAX_COUNT slots, one per bubble index so bubbles sit in separate
	 * columns; built on the first result and reused afterwards.
	 */
	private int[] positionx = null;
	private SpinnerAdapter mSpinnerAdapter = null;
	/**
	 * Index into the filter array, also sent with the nearby-user request; 0 keeps the default
	 * button label.
	 */
	private int mCurrentFilterSex = 0;
	private CharSequence[] mFliterStr = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.chat_date_index, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * Builds the popup list once, bound to mSpinnerAdapter, then toggles it, so a second tap on
	 * the filter button closes it.
	 */
	private void showFliterView() {
		if (mFilterPopupWindow == null) {
			ListView tListView = new ListView(getBaseActivity());
			tListView.setBackgroundColor(getResources().getColor(R.color.white));
			tListView.setAdapter(mSpinnerAdapter);
			mFilterPopupWindow = new PopupWindow(tListView, getResources()
					.getDimensionPixelSize(R.dimen.chat_date_filter_width), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// A background drawable together with outside-touchable lets a touch outside the popup
			// dismiss it.
			mFilterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mFilterPopupWindow.setOutsideTouchable(true);
		}
		if (mFilterPopupWindow.isShowing()) {
			mFilterPopupWindow.dismiss();
		} else {
			mFilterPopupWindow.showAsDropDown(mFilterSpinner);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mFliterStr = getResources().getTextArray(R.array.chat_date_filter);
		// Bubbles inflated for an earlier root view must not be reused under this one, since a
		// view can have only one parent.
		mChatUserViewList.clear();
		mBackView = mRootView.findViewById(R.id.chat_date_back);
		mBackView.setOnClickListener(this);
		btn = (ImageView) mRootView.findViewById(R.id.chat_date_btn);
		mFilterSpinner = (Button) mRootView.findViewById(R.id.chat_date_spinner);
		wave1 = (ImageView) mRootView.findViewById(R.id.chat_date_wave1);
		wave2 = (ImageView) mRootView.findViewById(R.id.chat_date_wave2);
		wave3 = (ImageView) mRootView.findViewById(R.id.chat_date_wave3);
		mFindMoreView1 = mRootView.findViewById(R.id.chat_date_more_1);
		mFindMoreView2 = mRootView.findViewById(R.id.chat_date_more_2);
		mFindMoreView1.setOnClickListener(this);
		mFindMoreView2.setOnClickListener(this);
		mPressTipsView = mRootView.findViewById(R.id.chat_date_btn_tips);
		mTopTipsView = mRootView.findViewById(R.id.chat_date_btn_tips_top);
		// One bitmap is shared by all three rings; if createMask fails it returns null and the
		// rings show nothing.
		mWaveBitmap = createMask(380, 380, 0x44FFFFFF);
		wave1.setImageBitmap(mWaveBitmap);
		wave2.setImageBitmap(mWaveBitmap);
		wave3.setImageBitmap(mWaveBitmap);

		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down starts a search and up or cancel ends it; returning true keeps the
				// gesture's later events coming to this listener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						// Bubbles from the previous search are cleared before the new one starts.
						RelativeLayout tRootView = (RelativeLayout) mRootView;
						for (View tView : mChatUserViewList) {
							tRootView.removeView(tView);
						}
						// wave1 carries both the waiting ring and the first search ring, so the
						// waiting one is stopped first.
						cancalWaitingWaveAnimation();
						showWaveAnimation();
						break;
					case MotionEvent.ACTION_UP :
					case MotionEvent.ACTION_CANCEL :
						cancalWaveAnimation();
						showWaitingWaveAnimation();
						break;
				}
				return true;
			}
		});
		mFilterSpinner.setOnClickListener(this);
		// Index 0 shows the generic label; any other index shows that filter's own text.
		mFilterSpinner.setText(mCurrentFilterSex == 0 ? getString(R.string.date_find_fliter) : mFliterStr[mCurrentFilterSex]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.INDEX_GOTOCHAT);
		hideActionBar();

		// Each ring needs its own set so it can start at its own offset.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();
		aniSetWaiting = getWaitingAnimationSet();
		mAlphaOut = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.push_alpha_out);
		mAlphaIn = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.push_alpha_in);
		mAlphaOut.setAnimationListener(this);
		mAlphaIn.setAnimationListener(this);
		mSpinnerAdapter = new SpinnerAdapter(R.array.chat_date_filter);

		String savedfliter = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_CHAT_DATE_FLITER);
		// Values from String2int outside 0..2 fall back to 0, the default filter.
		int intsavedfliter = PublicFunction.String2int(savedfliter);
		if (intsavedfliter < 0 || intsavedfliter > 2)
			intsavedfliter = 0;
		mCurrentFilterSex = intsavedfliter;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chat_date_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() != R.id.chat_date_filter) {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends 111 after 600 ms, which starts the waiting ring only if the button is not held.
		showWaitingWaveAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops only the ring on wave1, the one the waiting state uses.
		cancalWaitingWaveAnimation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared ring bitmap is recycled once, and the field is nulled so it is not recycled
		// twice.
		if (mWaveBitmap != null && !mWaveBitmap.isRecycled()) {
			mWaveBitmap.recycle();
			mWaveBitmap = null;
		}
		if (btn != null)
			btn.setAnimation(null);
		if (wave1 != null)
			wave1.setAnimation(null);
		if (wave2 != null)
			wave2.setAnimation(null);
		if (wave3 != null)
			wave3.setAnimation(null);
		if (aniSet != null) {
			aniSet.reset();
			aniSet.cancel();
			aniSet = null;
		}
		if (aniSet2 != null) {
			aniSet2.reset();
			aniSet2.cancel();
			aniSet2 = null;
		}
		if (aniSet3 != null) {
			aniSet3.reset();
			aniSet3.cancel();
			aniSet3 = null;
		}
		if (aniSetWaiting != null) {
			aniSetWaiting.reset();
			aniSetWaiting.cancel();
			aniSetWaiting = null;
		}
		if (wave1 != null)
			wave1.setImageBitmap(null);
		if (wave2 != null)
			wave2.setImageBitmap(null);
		if (wave3 != null)
			wave3.setImageBitmap(null);
		if (btn != null)
			btn.setImageBitmap(null);
	}

	/**
	 * Builds a ring for the held state: it grows from 1x to 4x around its center while fading from
	 * opaque to clear over 1800 ms, repeating endlessly; the set's duration drives both children
	 * so they stay in step.
	 */
	private AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1f, 4f, 1f, 4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation ani_alp = new AlphaAnimation(1f, 0f);
		ani_alp.setRepeatCount(Animation.INFINITE);

		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(ani_alp);
		return as;
	}

	/**
	 * Draws a filled oval covering the whole bitmap in the given ARGB color; any exception or
	 * out-of-memory error yields null.
	 */
	private Bitmap createMask(int aWidth, int aHeigth, int Color) {
		Bitmap bitmap = null;
		try {
			int w = aWidth;
			int h = aHeigth;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color);
			paint.setAntiAlias(true);
			RectF rectf = new RectF(0, 0, w, h);
			canvas.drawOval(rectf, paint);

		} catch (Exception | OutOfMemoryError e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Builds the idle ring: the same 1800 ms endless fade as the search ring, but it grows only to
	 * 1.5x.
	 */
	private AnimationSet getWaitingAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation ani_alp = new AlphaAnimation(1f, 0f);
		ani_alp.setRepeatCount(Animation.INFINITE);
		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(ani_alp);
		return as;
	}

	/**
	 * Starts a search. Rings begin at 0, 600 and 1200 ms, each a third of an 1800 ms cycle apart.
	 * The user request fires at 1500 ms, so a press shorter than that never queries, because
	 * release removes message 444.
	 */
	private void showWaveAnimation() {
		mCancleWaveAnim = false;
		mPressTipsView.startAnimation(mAlphaOut);
		mTopTipsView.startAnimation(mAlphaOut);
		mBackView.startAnimation(mAlphaOut);
		mFilterSpinner.startAnimation(mAlphaOut);
		mFindMoreView1.startAnimation(mAlphaOut);
		mFindMoreView2.startAnimation(mAlphaOut);

		wave1.startAnimation(aniSet);
		sendEmptyMessageDelayed(222, ANIMATIONEACHOFFSET);
		sendEmptyMessageDelayed(333, ANIMATIONEACHOFFSET * 2);

		hideActionBar();
		mNearByUsers = null;
		sendEmptyMessageDelayed(444, 1500);
	}

	private void loadNearByUsers() {
		// The location is sent as "longitude,latitude,0", for example 116.4 and 39.9 give
		// "116.4,39.9,0".
		AMapLocation aAMapLocation = GpsManager.getInstance().getCurrentLocation();
		String gps = new StringBuilder(String.valueOf(aAMapLocation.getLongitude())).append(",")
				.append(aAMapLocation.getLatitude()).append(",").append(0).toString();
		// Only one request is kept in flight; a new press or a release cancels the older one.
		if (mCurrentRequestHandle != null)
			mCurrentRequestHandle.cancel(true);
		mCurrentRequestHandle = ApiUser.getInstance().getNearByUser(getBaseActivity(), gps, mCurrentFilterSex,
				new OnGetNearByUserListener() {

					@Override
					public void onSuccess(NearByUser[] aNearByUserList) {
						// A result that arrives after release is dropped.
						if (!mCancleWaveAnim)
							initResult(aNearByUserList);
					}

					@Override
					public void onFailure(String aResponseCode) {
					}
				});
	}

	/**
	 * Places up to MAX_COUNT bubbles for the result in the free band above the button, all hidden,
	 * then starts the reveal chain.
	 */
	private void initResult(NearByUser[] aNearByUsers) {
		mNearByUsers = aNearByUsers;
		int statusbarheight = PublicFunction.getStatusBarHeight(getBaseActivity());// 通知栏高度
		int[] location = new int[2];
		btn.getLocationInWindow(location); // 获取在整个屏幕内的绝对坐标
		// The band's height is the button's top y in the window, less the status bar and the tab
		// bar heights.
		int rangeheight = location[1] - statusbarheight
				- getResources().getDimensionPixelSize(R.dimen.mainview_tab_height);// 下面的tab高度
		int rangewidth = PublicFunction.getScreenWidth() - 50;

		if (positionx == null) {
			positionx = new int[MAX_COUNT]; // 生成范围内的几个点，这样是为了不重叠
			// Example: screen width 1080 gives rangewidth 1030 and perwidth 206, so x = 8, 214,
			// 420, 626, 832.
			int perwidth = (rangewidth / MAX_COUNT);
			for (int i = 0; i < MAX_COUNT; i++) {
				positionx[i] = perwidth * i + 8;
			}
		}

		if (mNearByUsers != null && mNearByUsers.length > 0 && mRootView instanceof RelativeLayout) {
			RelativeLayout tRootView = (RelativeLayout) mRootView;
			for (View tView : mChatUserViewList) {
				tRootView.removeView(tView);
			}
			// The number of bubbles is the smaller of the result size and MAX_COUNT. Existing
			// views keep their layout params; new ones get wrap-content params.
			for (int i = 0; i < mNearByUsers.length && i < MAX_COUNT; i++) {
				View tView = null;
				RelativeLayout.LayoutParams tt = null;
				if (i < mChatUserViewList.size()) {
					tView = mChatUserViewList.get(i);
					tt = (RelativeLayout.LayoutParams) tView.getLayoutParams();
				} else {
					tView = View.inflate(getBaseActivity(), R.layout.chat_date_user_item, null);
					mChatUserViewList.add(tView);
					tt = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				installView(tView, mNearByUsers[i]);

				// measure(0, 0) is an unspecified measure, giving the bubble's natural height so
				// the random top keeps the whole bubble inside the band.
				tView.measure(0, 0);
				int randomx = positionx[i]; // 取位于范围内的一个点
				int randomy = PublicFunction.getRandom(rangeheight - tView.getMeasuredHeight()); // 下面这个坐标是左上角的绝对坐标，所以要用需要全部height减去view的height
				tt.setMargins(randomx, randomy, 0, 0);
				tRootView.addView(tView, tt);
				// Bubbles stay hidden until the reveal chain shows them.
				tView.setVisibility(View.INVISIBLE);
			}
			Message msg = obtainMessage();
			msg.what = HANDLER_SHOW_ITEM;
			// Index 0 exists because the result was checked to be non-empty, and this first bubble
			// is shown without delay.
			msg.obj = mChatUserViewList.get(0);
			sendMessage(msg);
		}
	}

	private void installView(View aView, final NearByUser aNearByUser) {
		// The tag carries the user so the release step can collect users from visible bubbles.
		aView.setTag(aNearByUser);

		ImageView avatarview = (ImageView) aView.findViewById(R.id.chat_date_user_avatar);
		TextView nameview = (TextView) aView.findViewById(R.id.chat_date_user_name);
		String avatarurl = ApiConfig.getIconPicUrl(aNearByUser.getUser().getHead().getPic_url(), aNearByUser.getUser()
				.getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
		nameview.setText(aNearByUser.getUser().getshowName());
		// Sex 1 gets the man icon; any other value gets the woman icon.
		nameview.setCompoundDrawablesWithIntrinsicBounds(aNearByUser.getSex() == 1 ? R.drawable.general_sex_icon_man
				: R.drawable.general_sex_icon_woman, 0, 0, 0);
	}

	/**
	 * Ends a search: it stops pending reveals and the query, fades the controls back, stops the
	 * rings and, if any bubbles were visible, sends their users to the activity.
	 */
	private void cancalWaveAnimation() {
		// Pending 222 and 333 messages are not removed; the flag set next makes them do nothing.
		removeMessages(HANDLER_SHOW_ITEM);
		mCancleWaveAnim = true;
		removeMessages(444);
		if (mCurrentRequestHandle != null)
			mCurrentRequestHandle.cancel(true);
		mPressTipsView.startAnimation(mAlphaIn);
		mTopTipsView.startAnimation(mAlphaIn);
		mBackView.startAnimation(mAlphaIn);
		mFilterSpinner.startAnimation(mAlphaIn);
		mFindMoreView1.startAnimation(mAlphaIn);
		mFindMoreView2.startAnimation(mAlphaIn);
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();

		if (showNearByUser != null)
			showNearByUser.clear();
		// isShown is true only for bubbles already revealed and still attached, so only users the
		// person has seen are passed on.
		for (View tView : mChatUserViewList) {
			if (tView.isShown()) {
				if (showNearByUser == null)
					showNearByUser = new ArrayList<NearByUser>();
				NearByUser tNearByUser = (NearByUser) tView.getTag();
				showNearByUser.add(tNearByUser);
			}
		}

		if (showNearByUser != null && showNearByUser.size() > 0) {
			int[] location = new int[2];
			int width = btn.getWidth(); // 获取宽度
			int height = btn.getHeight();// 获取高度
			btn.getLocationInWindow(location); // 获取在整个屏幕内的绝对坐标
			// Bubbles fly toward the button's center in window coordinates.
			int centerx = location[0] + width / 2;
			int centery = location[1] + height / 2;
			for (View tView : mChatUserViewList) {
				if (tView.isShown()) {
					int[] tmplocation = new int[2];
					tView.getLocationInWindow(tmplocation); // 获取在整个屏幕内的绝对坐标
					int twidth = tView.getWidth(); // 获取宽度
					int theight = tView.getHeight();// 获取高度
					AnimationSet as = new AnimationSet(true);
					ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					sa.setDuration(500);
					AlphaAnimation ani_alp = new AlphaAnimation(1f, 0f);
					as.setDuration(500);
					// The end offset centers the bubble on the button. Example: button center x
					// 600 and a bubble at x 100 that is 120 wide gives 600 - 100 - 60 = 440.
					TranslateAnimation tTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
							Animation.ABSOLUTE, centerx - tmplocation[0] - twidth / 2, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
							centery - tmplocation[1] - theight / 2);
					tTranslateAnimation.setDuration(500);
					as.addAnimation(sa);
					as.addAnimation(ani_alp);
					as.addAnimation(tTranslateAnimation);

					tView.startAnimation(as);
				}
			}
			// Runs at 450 ms, just before the 500 ms shrink ends. It removes every bubble and
			// requires the hosting activity to be a ChatDateActivity.
			btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					RelativeLayout tRootView = (RelativeLayout) mRootView;
					for (View tView : mChatUserViewList) {
						tRootView.removeView(tView);
					}
					((ChatDateActivity) getBaseActivity()).showChatDateList(showNearByUser);
				}
			}, 450);
		}
	}

	private void showWaitingWaveAnimation() {
		sendEmptyMessageDelayed(111, ANIMATIONEACHOFFSET);
	}

	/**
	 * Only wave1 is cleared because the waiting state animates only wave1.
	 */
	private void cancalWaitingWaveAnimation() {
		wave1.clearAnimation();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == 222) {
			if (!mCancleWaveAnim)
				wave2.startAnimation(aniSet2);
		} else if (aMsg.what == 333) {
			if (!mCancleWaveAnim)
				wave3.startAnimation(aniSet3);
		} else if (aMsg.what == 111) {
			// Message 111 is posted on resume and on release, but the idle ring starts only if no
			// press has begun since then.
			if (mCancleWaveAnim) {
				wave1.startAnimation(aniSetWaiting);
			}
		} else if (aMsg.what == 444) {
			// Fires 1500 ms into a press unless a release removed it.
			loadNearByUsers();
		} else if (aMsg.what == HANDLER_SHOW_ITEM) {
			// Hidden bubbles are gathered before this message's bubble is shown, so the list can
			// include it, and the next pick is random among them. Example: with 3 bubbles, up to
			// three 1000 ms steps reveal them, and the chain stops on the first pass that finds
			// none hidden.
			ArrayList<View> notshowView = null;
			for (View tView : mChatUserViewList) {
				if (!tView.isShown()) {
					if (notshowView == null)
						notshowView = new ArrayList<View>();
					notshowView.add(tView);
				}
			}
			if (notshowView != null && notshowView.size() > 0) {
				((View) aMsg.obj).setVisibility(View.VISIBLE);
				Message msg = obtainMessage();
				msg.what = HANDLER_SHOW_ITEM;
				msg.obj = notshowView.get(PublicFunction.getRandom(notshowView.size()));
				sendMessageDelayed(msg, 1000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_date_back) {
			back();
		} else if (v.getId() == R.id.chat_date_more_1) {
			StatiticsUtils.tongji(TAG, StatiticsUtils.INDEX_GOTOCHAT_FRIEND);
			// The picked friends come back through onActivityResult.
			FriendUtils.selectMultiFriend(this, null, REQUESTCODE_SELECT_FRIENDS);
		} else if (v.getId() == R.id.chat_date_more_2) {
			StatiticsUtils.tongji(TAG, StatiticsUtils.INDEX_GOTOCHAT_STORE);
			StoreUtils.selectSingleStore2Date(getBaseActivity());
		} else if (v.getId() == R.id.chat_date_spinner) {
			showFliterView();
		}

	}

	@Override
	public void back() {
		getBaseActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One picked friend opens a single chat; two or more create a group dialog from their user
		// ids.
		if (REQUESTCODE_SELECT_FRIENDS == requestCode) {
			if (!FriendUtils.getSelectFriend().isEmpty()) {
				if (FriendUtils.getSelectFriend().size() == 1) {
					FriendBase t = FriendUtils.getSelectFriend().get(0);
					createSingleSession(t);
				} else if (FriendUtils.getSelectFriend().size() > 1) {
					JSONArray userids = new JSONArray();
					for (FriendBase t : FriendUtils.getSelectFriend()) {
						userids.put(t.getBase().getUser_id());
					}
					createMutilSession(userids);
				}
			}
		}
	}

	/**
	 * Creates a group dialog on the server, stores its detail, and reuses or inserts the local
	 * session record before opening the chat; the progress dialog is closed on both outcomes.
	 */
	private void createMutilSession(JSONArray userids) {
		showLoadingProgressDialog(R.string.waiting);
		ApiIm.getInstance().createDialog(getBaseActivity(), userids, new OnCreateDialogListener() {

			@Override
			public void onSuccess(DialogDetailBase aDialogInfo) {
				long recordid = -1;
				// -1 means no local record exists yet for this dialog id.
				recordid = ChatSessionInfoStorage.getInstance().isSessionExsit(String.valueOf(aDialogInfo.getBase().getId()),
						ChatSessionInfo.SESSIONTYPE.MULTI);
				ChatMultiSessionDetailInfoStorage.getInstance().setDialogDetailBase(aDialogInfo);
				ChatSessionInfo t = new ChatSessionInfo();
				t.setAvatarid(aDialogInfo.getBase().getLogo());
				t.setSessionid(String.valueOf(aDialogInfo.getBase().getId()));
				t.setStatus(ChatSessionInfo.SESSIONSTATUS.SUCCESS);
				t.setTime(PublicFunction.getCurrentTime());
				// An empty or null subject falls back to the remark subject.
				if (aDialogInfo.getBase().getSubject() != null && aDialogInfo.getBase().getSubject().length() > 0) {
					t.setTitle(aDialogInfo.getBase().getSubject());
				} else {
					t.setTitle(aDialogInfo.getBase().getRemarksubject());
				}

				t.setType(ChatSessionInfo.SESSIONTYPE.MULTI);
				// Only a new dialog is inserted; an existing record keeps its id.
				if (recordid == -1) {
					recordid = ChatSessionInfoStorage.getInstance().setChatSessionInfo(t);
				}
				t.setRecordid(recordid);
				dismissProgressDialog();
				gotoChat(t);
			}

			@Override
			public void onFailure(String aResponseCode) {
				com.vellania.util.T.showLong(getBaseActivity(), ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Opens the local single-chat session keyed by the friend's user id, creating and storing it
	 * when none exists.
	 */
	private void createSingleSession(FriendBase aFriendBase) {
		ChatSessionInfo t;
		if (ChatSessionInfoStorage.getInstance().isSessionExsit(aFriendBase.getBase().getUser_id(),
				ChatSessionInfo.SESSIONTYPE.SINGLE) == -1) {
			t = new ChatSessionInfo();
			t.setAvatarid(aFriendBase.getBase().getHead());
			t.setSessionid(aFriendBase.getBase().getUser_id());
			t.setStatus(ChatSessionInfo.SESSIONSTATUS.SUCCESS);
			t.setTime(PublicFunction.getCurrentTime());
			t.setTitle(aFriendBase.getBase().getshowName());
			t.setType(ChatSessionInfo.SESSIONTYPE.SINGLE);
			long recordid = ChatSessionInfoStorage.getInstance().setChatSessionInfo(t);
			t.setRecordid(recordid);
		} else {
			t = ChatSessionInfoStorage.getInstance().getSession(aFriendBase.getBase().getUser_id(),
					ChatSessionInfo.SESSIONTYPE.SINGLE);
		}

		gotoChat(t);
	}

	/**
	 * Two reserved session ids open their own screens instead of the chat screen; any other
	 * session, including one with a null id, opens ChatActivity.
	 */
	private void gotoChat(ChatSessionInfo aChatSessionInfo) {
		if (aChatSessionInfo.getSessionid() != null
				&& aChatSessionInfo.getSessionid().equals(ChatUtils.CHAT_SESSION_MESSAGECENTER)) {
			Intent i = new Intent(getBaseActivity(), MessageCenterActivity.class);
			getBaseActivity().startActivity(i);
		} else if (aChatSessionInfo.getSessionid() != null
				&& aChatSessionInfo.getSessionid().equals(ChatUtils.CHAT_SESSION_STORE_MODIFY)) {
			// The store notice count is cleared before its screen opens.
			PushInfoObserver.getInstance().clearStoreNoticeCount();
			Intent intent = new Intent(getBaseActivity(), StoreChangeNotificationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 0);
			intent.putExtra("data", bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getBaseActivity(), ChatActivity.class);
			intent.putExtra("sessioninfo", aChatSessionInfo);
			startActivity(intent);
		}

	}

	/**
	 * One fade-in instance serves all six controls. Making them visible when it starts lets the
	 * fade be seen.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (mAlphaIn == animation) {
			mPressTipsView.setVisibility(View.VISIBLE);
			mTopTipsView.setVisibility(View.VISIBLE);
			mBackView.setVisibility(View.VISIBLE);
			mFilterSpinner.setVisibility(View.VISIBLE);
			mFindMoreView1.setVisibility(View.VISIBLE);
			mFindMoreView2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hiding the controls when the fade-out ends keeps them gone during the press, and
		// invisible views also take no clicks.
		if (mAlphaOut == animation) {
			mPressTipsView.setVisibility(View.INVISIBLE);
			mTopTipsView.setVisibility(View.INVISIBLE);
			mBackView.setVisibility(View.INVISIBLE);
			mFilterSpinner.setVisibility(View.INVISIBLE);
			mFindMoreView1.setVisibility(View.INVISIBLE);
			mFindMoreView2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Supplies the filter rows from a string array; items and ids are unused, and row clicks go to
	 * mSpinnerClicker through each row's position tag.
	 */
	private class SpinnerAdapter extends BaseAdapter {
		private String[] tArrayListStr = null;

		public SpinnerAdapter(int aArrayListRes) {
			tArrayListStr = getResources().getStringArray(aArrayListRes);
		}

		@Override
		public int getCount() {
			return tArrayListStr != null ? tArrayListStr.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getBaseActivity(), R.layout.chat_date_spinner_dropdown_item, null);
			}
			((TextView) convertView).setText(tArrayListStr[position]);
			// Only rows without params get full-width, 35 dp-high params; recycled rows keep the
			// params they already have.
			if (((TextView) convertView).getLayoutParams() == null) {
				AbsListView.LayoutParams tLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) PublicFunction.dip2px(
						getBaseActivity(), 35));
				((TextView) convertView).setLayoutParams(tLayoutParams);
			}
			((TextView) convertView).setTag(position);
			((TextView) convertView).setOnClickListener(mSpinnerClicker);
			return convertView;
		}

	}

	/**
	 * Follows the same steps as mSpinnerClicker: it saves the index, updates the button label and
	 * closes the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		mCurrentFilterSex = arg2;
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_CHAT_DATE_FLITER, String.valueOf(mCurrentFilterSex));
		if (mFilterSpinner != null) {
			mFilterSpinner.setTextColor(getResources().getColor(R.color.white));
			mFilterSpinner.setText(mCurrentFilterSex == 0 ? getString(R.string.date_find_fliter) : mFliterStr[mCurrentFilterSex]);
		}
		if (mFilterPopupWindow != null) {
			mFilterPopupWindow.dismiss();
		}
	}

	/**
	 * Reads the row index from the tag and saves it as text under the filter config key, where
	 * onCreate reads it back on the next visit.
	 */
	private View.OnClickListener mSpinnerClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentFilterSex = (Integer) v.getTag();
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_CHAT_DATE_FLITER, String.valueOf(mCurrentFilterSex));
			if (mFilterSpinner != null) {
				mFilterSpinner.setTextColor(getResources().getColor(R.color.white));
				mFilterSpinner.setText(mCurrentFilterSex == 0 ? getString(R.string.date_find_fliter)
						: mFliterStr[mCurrentFilterSex]);
			}
			if (mFilterPopupWindow != null) {
				mFilterPopupWindow.dismiss();
			}
		}
	};
}
