/*
 * Shows a store's home page inside a host activity that must be a StoreNewMainActivity, since
 * every call back to it casts to that type. onViewCreated takes the store detail from the saved
 * state or from the host, binds the fixed views, wires the parallax scroll, then runs
 * initStoreInfo to fill each section from that one shared model. The host pushes later changes
 * through updateStoreInfo and updateStoreLogo. The logo reload fetches the bitmap on a worker
 * thread and hands it to onHandleMessage through a delayed message. onClick routes each section's
 * tap to a host method or a new activity.
 */
package com.midatra.store.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.friend.ShowFavListActivity;
import com.midatra.main.R;
import com.midatra.parallax.ParallaxScrollView;
import com.midatra.store.StarImageUtils;
import com.midatra.store.share.StoreShareActivity;
import com.vellania.api.ApiConfig;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.GpsManager;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.SpecialsBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.util.PublicFunction;

public class StoreMainFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Title bar whose background alpha follows the parallax scroll percent; assigned in
	 * initBaseInfo.
	 */
	private LinearLayout titleLayout;

	/**
	 * Large logo image at the top of the page, which is also the parallax view of the scroll view.
	 */
	private ImageView backgroundView;

	private ParallaxScrollView parallaxScrollView;

	/**
	 * Outer container of the special-food strip; it is hidden when the store has no specials.
	 */
	private LinearLayout mSpecialFoodView = null;
	/**
	 * Row that receives one inflated item per special; it is cleared before each refill.
	 */
	private LinearLayout mSpecialFoodContentView = null;

	/**
	 * Single model every section reads from; null means sections leave their views as they are or
	 * hide them.
	 */
	private StoreHomePageDetailInfo mStoreHomePageDetailInfo = null;

	/**
	 * Message code the logo worker thread sends and onHandleMessage checks; its value only needs
	 * to differ from other codes this fragment handles.
	 */
	private int HANDLE_LOGO_LOADINGFINISH = 1;

	/**
	 * Written by the worker thread in resetLogo and read on the message path in onHandleMessage;
	 * null means no bitmap has been fetched yet.
	 */
	private Bitmap mStoreLogoBitmap = null;

	/**
	 * Only inflates the layout into mRootView; the views are looked up later in onViewCreated,
	 * once the root exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater
				.inflate(R.layout.store_main_fragment, container, false);

		return mRootView;
	}

	/**
	 * After a restore, the model comes back from the bundle under "storeinfo", the key
	 * onSaveInstanceState writes. Otherwise it is read from the host activity. initBaseInfo must
	 * run first, because addListener uses parallaxScrollView and initLogo uses backgroundView, and
	 * both fields are set only there.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			mStoreHomePageDetailInfo = (StoreHomePageDetailInfo) savedInstanceState
					.getSerializable("storeinfo");
		} else {
			mStoreHomePageDetailInfo = ((StoreNewMainActivity) getBaseActivity())
					.getStoreHomePageDetailInfo();
		}

		initBaseInfo();
		addListener();

		initStoreInfo();

	}

	/**
	 * Called by the host after its model changes; it re-reads the model, updates the title with
	 * the store name and rebuilds every section. When the fragment is detached, getBaseActivity is
	 * null and nothing happens.
	 */
	public void updateStoreInfo() {
		if (getBaseActivity() != null) {
			mStoreHomePageDetailInfo = ((StoreNewMainActivity) getBaseActivity())
					.getStoreHomePageDetailInfo();
			
			setTitle(mStoreHomePageDetailInfo.getStoreBase().getName());
			initStoreInfo();
		}
	}

	/**
	 * Refreshes only the logo. The model is re-read first so that resetLogo builds the URL from
	 * the current logo picture.
	 */
	public void updateStoreLogo() {
		if (getBaseActivity() != null) {
			mStoreHomePageDetailInfo = ((StoreNewMainActivity) getBaseActivity())
					.getStoreHomePageDetailInfo();
			resetLogo();
		}
	}

	/**
	 * Each init method looks up its own views from mRootView, so this can be called again to
	 * redraw the page. The order only matters where methods touch the same view; initAction sets
	 * the label of the action button after the other sections are filled.
	 */
	private void initStoreInfo() {
		initLogo();
		initSpecialFood();
		initFavFriends();
		initFriendsEvalulation();
		initStorePhonenumber();
		initStoreLocation();
		initStoreTuanInfo();
		initStoreAuthor();
		initFriendsShare();
		initFriendsPrice();
		initAction();
	}

	/**
	 * The model is stored only when present; a restore with no entry leaves
	 * mStoreHomePageDetailInfo null, so the sections keep their layout defaults.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mStoreHomePageDetailInfo != null) {
			outState.putSerializable("storeinfo", mStoreHomePageDetailInfo);
		}
	}

	/**
	 * Shows the default background at once, then loads the original-size logo synchronously on a
	 * new thread so the UI thread is not blocked. The result goes into mStoreLogoBitmap, and a
	 * message is queued 500 ms later, which onHandleMessage uses to apply the bitmap. Without a
	 * backgroundView nothing is started.
	 */
	private void resetLogo() {
		if (backgroundView != null) {
			backgroundView
					.setImageResource(R.drawable.profile_information_default_bottom_bg);

			Thread logoThread = new Thread() {

				@Override
				public void run() {

					super.run();

					String tAvatarUrl = ApiConfig.getOrginalPicUrl(
							mStoreHomePageDetailInfo.getStoreBase().getLogo()
									.getPic_url(), mStoreHomePageDetailInfo
									.getStoreBase().getLogo().getPic_id());
					// Blocking load; it is safe here only because this runs off the UI thread.
					mStoreLogoBitmap = AsyncImageLoader
							.getImageSync(tAvatarUrl);
					sendEmptyMessageDelayed(HANDLE_LOGO_LOADINGFINISH, 500);

				}
			};
			logoThread.start();
		}
	}

	/**
	 * Fills the logo on the first pass through the asynchronous loader, using the original-size
	 * picture URL, with the default background showing until it arrives.
	 */
	private void initLogo() {
		if (backgroundView != null && mStoreHomePageDetailInfo != null) {
			backgroundView
					.setImageResource(R.drawable.profile_information_default_bottom_bg);
			String tAvatarUrl = ApiConfig.getOrginalPicUrl(mStoreHomePageDetailInfo.getStoreBase().getLogo()
					.getPic_url(), mStoreHomePageDetailInfo.getStoreBase()
					.getLogo().getPic_id());
			AsyncImageLoader.setAsynStoreLogoImages(backgroundView, tAvatarUrl);
		}
	}

	/**
	 * Builds the special-food strip: one item per special, each with a 60 dp icon and a name. Each
	 * item sits in a 70 x 80 dp slot with 5 dp margins left and right. The click listeners are
	 * attached even when there is no model, so tapping still opens the specials page.
	 */
	private void initSpecialFood() {

		mSpecialFoodView = (LinearLayout) mRootView
				.findViewById(R.id.store_main_food_logo_list);
		mSpecialFoodView.setOnClickListener(this);

		mSpecialFoodContentView = (LinearLayout) mRootView
				.findViewById(R.id.store_main_food_logo_list_content);
		mSpecialFoodContentView.setOnClickListener(this);

		View moreview = mRootView
				.findViewById(R.id.store_main_food_logo_list_more);

		if (mStoreHomePageDetailInfo != null) {

			SpecialsBase[] tSpecialsBase = mStoreHomePageDetailInfo
					.getSpecialsBases();

			// dip2px converts density-independent units to pixels. For example, 70 dp becomes 140
			// px at a density of 2.0.
			int width = (int) PublicFunction.dip2px(getBaseActivity(), 70);
			int height = (int) PublicFunction.dip2px(getBaseActivity(), 80);
			int margin = (int) PublicFunction.dip2px(getBaseActivity(), 5);

			int logosize = (int) PublicFunction.dip2px(getBaseActivity(), 60);

			// One LayoutParams instance is passed to every item added below.
			LinearLayout.LayoutParams tLL = new LinearLayout.LayoutParams(
					width, height);
			tLL.setMargins(margin, 0, margin, 0);

			if (tSpecialsBase != null && tSpecialsBase.length > 0) {
				
				// Clearing first keeps a second call from updateStoreInfo from appending duplicate
				// items.
				mSpecialFoodContentView.removeAllViews();

				moreview.setVisibility(View.VISIBLE);
				mSpecialFoodView.setVisibility(View.VISIBLE);
				for (SpecialsBase t : tSpecialsBase) {
					Pic foodavatar = t.getFoodavatar();
					String foodname = t.getFoodname();

					View specialfooditem = View
							.inflate(
									getBaseActivity(),
									R.layout.store_main_special_food_item,
									null);
					ImageView tView = (ImageView) specialfooditem
							.findViewById(R.id.store_main_special_food_icon);

					// The icon size is forced on the inflated item's own params, whatever size the
					// item layout declares.
					tView.getLayoutParams().height = logosize;
					tView.getLayoutParams().width = logosize;

					// Specials use the icon-size picture URL, while the header logo uses the
					// original-size one.
					String tAvatarUrl = ApiConfig.getIconPicUrl(
							foodavatar.getPic_url(), foodavatar.getPic_id());
					AsyncImageLoader.setAsynStoreLogoImages(tView, tAvatarUrl);

					TextView foodnameview = (TextView) specialfooditem
							.findViewById(R.id.store_main_special_food_name);
					foodnameview.setText(foodname);

					mSpecialFoodContentView.addView(specialfooditem, tLL);
				}
			} else {
				moreview.setVisibility(View.GONE);
				mSpecialFoodView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the friend-favourite row: a title made from the total count, up to five avatar slots,
	 * and a "more" marker. With no model, or with no avatars, the whole row is hidden.
	 */
	private void initFavFriends() {

		View homepage_store_friend_fav_list = mRootView
				.findViewById(R.id.homepage_store_friend_fav_list);
		homepage_store_friend_fav_list.setOnClickListener(this);

		TextView homepage_store_friend_fav_list_title = (TextView) mRootView
				.findViewById(R.id.homepage_store_friend_fav_list_title);

		ImageView homepage_store_friend_avatar_1 = (ImageView) mRootView
				.findViewById(R.id.homepage_store_friend_avatar_1);
		ImageView homepage_store_friend_avatar_2 = (ImageView) mRootView
				.findViewById(R.id.homepage_store_friend_avatar_2);
		ImageView homepage_store_friend_avatar_3 = (ImageView) mRootView
				.findViewById(R.id.homepage_store_friend_avatar_3);
		ImageView homepage_store_friend_avatar_4 = (ImageView) mRootView
				.findViewById(R.id.homepage_store_friend_avatar_4);
		ImageView homepage_store_friend_avatar_5 = (ImageView) mRootView
				.findViewById(R.id.homepage_store_friend_avatar_5);

		View homepage_store_friend_fav_list_more = mRootView
				.findViewById(R.id.homepage_store_friend_fav_list_more);

		if (mStoreHomePageDetailInfo != null) {

			int totaluser = mStoreHomePageDetailInfo.getUserTotal();
			Pic[] tPic = mStoreHomePageDetailInfo.getUserAvatars();

			if (tPic != null && tPic.length > 0) {
				homepage_store_friend_fav_list.setVisibility(View.VISIBLE);

				String title = totaluser
						+ getString(R.string.store_friend_fav_list_title);
				homepage_store_friend_fav_list_title.setText(title);

				// All five slots are hidden first, so slots filled on an earlier call do not stay
				// visible when the new list is shorter.
				homepage_store_friend_avatar_1.setVisibility(View.GONE);
				homepage_store_friend_avatar_2.setVisibility(View.GONE);
				homepage_store_friend_avatar_3.setVisibility(View.GONE);
				homepage_store_friend_avatar_4.setVisibility(View.GONE);
				homepage_store_friend_avatar_5.setVisibility(View.GONE);

				// Avatar i fills slot i+1; entries after the fifth match no branch and are
				// skipped.
				for (int i = 0; i < tPic.length; i++) {
					String avatarurl = ApiConfig.getIconPicUrl(
							tPic[i].getPic_url(), tPic[i].getPic_id());

					if (i == 0) {
						homepage_store_friend_avatar_1
								.setVisibility(View.VISIBLE);
						AsyncImageLoader.setAsynAvatarImages(
								homepage_store_friend_avatar_1, avatarurl);
					} else if (i == 1) {
						homepage_store_friend_avatar_2
								.setVisibility(View.VISIBLE);
						AsyncImageLoader.setAsynAvatarImages(
								homepage_store_friend_avatar_2, avatarurl);
					} else if (i == 2) {
						homepage_store_friend_avatar_3
								.setVisibility(View.VISIBLE);
						AsyncImageLoader.setAsynAvatarImages(
								homepage_store_friend_avatar_3, avatarurl);
					} else if (i == 3) {
						homepage_store_friend_avatar_4
								.setVisibility(View.VISIBLE);
						AsyncImageLoader.setAsynAvatarImages(
								homepage_store_friend_avatar_4, avatarurl);
					} else if (i == 4) {
						homepage_store_friend_avatar_5
								.setVisibility(View.VISIBLE);
						AsyncImageLoader.setAsynAvatarImages(
								homepage_store_friend_avatar_5, avatarurl);
					}
				}
				// The marker follows the reported total, not the number of avatars shown. For
				// example, a total of 8 with 3 avatars shows three slots plus the marker.
				if (totaluser > 5) {
					homepage_store_friend_fav_list_more
							.setVisibility(View.VISIBLE);
				} else {
					homepage_store_friend_fav_list_more
							.setVisibility(View.GONE);
				}

			} else {
				homepage_store_friend_fav_list.setVisibility(View.GONE);
			}
		} else {
			homepage_store_friend_fav_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the friends' rating count and star image. With no ratings, the title shows a count of
	 * 0, a "none" text replaces the stars, and this branch attaches no click listener.
	 */
	private void initFriendsEvalulation() {
		View homepage_store_friend_evalulation = mRootView
				.findViewById(R.id.homepage_store_friend_evalulation);
		TextView homepage_store_friend_evalulation_title = (TextView) mRootView
				.findViewById(R.id.homepage_store_friend_evalulation_title);
		ImageView store_homepage_star = (ImageView) mRootView
				.findViewById(R.id.store_homepage_star);
		TextView homepage_store_friend_evalulation_none = (TextView) mRootView
				.findViewById(R.id.homepage_store_friend_evalulation_none);

		if (mStoreHomePageDetailInfo != null) {

			int stars = mStoreHomePageDetailInfo.getStoreBase()
					.getStarTotal();

			String store_friend_evalulation_title;

			if (stars > 0) {

				homepage_store_friend_evalulation.setOnClickListener(this);

				// The resource string carries a "[count]" placeholder that is replaced with the
				// number; for example, 12 ratings puts "12" in its place.
				store_friend_evalulation_title = getString(R.string.store_friend_evalulation_title)
						.replace("[count]", String.valueOf(stars));

				// The star graphic is drawn from the store's star value, while the count above
				// comes from getStarTotal.
				Bitmap starBit = StarImageUtils.getBigStarBitmap(
						getBaseActivity(), mStoreHomePageDetailInfo
								.getStoreBase().getStar());
				store_homepage_star.setImageBitmap(starBit);
				store_homepage_star.setVisibility(View.VISIBLE);
				homepage_store_friend_evalulation_none
						.setVisibility(View.GONE);

			} else {
				store_friend_evalulation_title = getString(R.string.store_friend_evalulation_title)
						.replace("[count]", String.valueOf("0"));

				homepage_store_friend_evalulation_none
						.setVisibility(View.VISIBLE);
				store_homepage_star.setVisibility(View.GONE);
			}

			homepage_store_friend_evalulation_title
					.setText(store_friend_evalulation_title);
		}
	}

	/**
	 * Shows only the first phone number, after the "call" label and a colon. The row is clickable
	 * only when that first entry exists and is non-empty; otherwise the label is followed by the
	 * no-phone text and clicks are turned off.
	 */
	private void initStorePhonenumber() {
		TextView homepage_store_phone_content = (TextView) mRootView
				.findViewById(R.id.homepage_store_phone_content);
		LinearLayout homepage_store_phone = (LinearLayout) mRootView
				.findViewById(R.id.homepage_store_phone);

		if (mStoreHomePageDetailInfo != null) {
			StoreBase aStoreBase = mStoreHomePageDetailInfo.getStoreBase();

			String phonetips = getString(R.string.callphone) + ":";
			String no_phone = getString(R.string.no_phone);
			String showphonenumber;

			if (aStoreBase.getPhone() != null && aStoreBase.getPhone().length > 0) {

				if (aStoreBase.getPhone()[0] != null
						&& aStoreBase.getPhone()[0].getPhone() != null
						&& aStoreBase.getPhone()[0].getPhone().length() > 0) {
					// formatPhonenumber gets null as its first argument and the raw number as its
					// second; the result is trimmed before it is appended.
					showphonenumber = phonetips
							+ PublicFunction.formatPhonenumber(null,
									aStoreBase.getPhone()[0].getPhone()).trim();
					homepage_store_phone.setClickable(true);
					homepage_store_phone.setOnClickListener(this);
				} else {
					showphonenumber = phonetips + no_phone;
					homepage_store_phone.setClickable(false);
				}
			} else {
				showphonenumber = phonetips + no_phone;
				homepage_store_phone.setClickable(false);
			}
			homepage_store_phone_content.setText(showphonenumber);
		}

	}

	/**
	 * Fills the location row with a 200 x 150 map image, an address line and the distance from the
	 * device. The row's click listener is attached before the model check, so the row reacts even
	 * without data, although onClick ignores the tap when the model is null.
	 */
	private void initStoreLocation() {
		View homepage_store_position = mRootView
				.findViewById(R.id.homepage_store_position);
		TextView store_friend_position_content = (TextView) mRootView
				.findViewById(R.id.store_friend_position_content);
		TextView store_friend_position_distance = (TextView) mRootView
				.findViewById(R.id.store_friend_position_distance);

		ImageView homepage_store_position_map = (ImageView) mRootView
				.findViewById(R.id.homepage_store_position_map);

		homepage_store_position.setOnClickListener(this);

		if (mStoreHomePageDetailInfo != null) {

			String tMapUrl = ApiConfig.getMapUrl(mStoreHomePageDetailInfo.getStoreBase().getLocation()
					.getPic(), 200, 150);
			AsyncImageLoader.setAsynLocationImages(
					homepage_store_position_map, tMapUrl);

			StoreAddressInfo location = mStoreHomePageDetailInfo.getStoreBase().getLocation().getAddress();

			// A non-empty remark is shown instead of the detailed address.
			if (location.getRemark() != null && location.getRemark().length() > 0) {
				store_friend_position_content
						.setText(getString(R.string.store_homepage_address)
								+ location.getRemark());
			} else {
				store_friend_position_content
						.setText(getString(R.string.store_homepage_address)
								+ location.getDetail());
			}

			String distancestr = getString(R.string.store_friend_position_distance);
			GpsLocation tGpsLocation = mStoreHomePageDetailInfo.getStoreBase()
					.getLocation();
			AMapLocation tAMapLocation = GpsManager.getInstance()
					.getCurrentLocation();

			// Location.distanceBetween-style call; results[0] receives the distance in metres
			// between the store and the current fix.
			float[] results = new float[3];
			AMapLocation.distanceBetween(tGpsLocation.getLatitude(),
					tGpsLocation.getLongitude(),
					tAMapLocation.getLatitude(),
					tAMapLocation.getLongitude(), results);
			float distancefloat = results[0];
			// The distance is rounded up to whole metres before formatting. For example, 1234.2 m
			// becomes 1235.
			store_friend_position_distance.setText(distancestr
					+ PublicFunction.formatDistance((int) Math
							.ceil(distancefloat)));
		}
	}

	/**
	 * The group-buy row is shown only when the store reports isTuan; its listener is attached in
	 * both cases.
	 */
	private void initStoreTuanInfo() {

		View homepage_store_tuan_info = mRootView
				.findViewById(R.id.homepage_store_tuan_info);

		if (mStoreHomePageDetailInfo != null) {
			homepage_store_tuan_info
					.setVisibility(mStoreHomePageDetailInfo.getStoreBase()
							.isTuan() == true ? View.VISIBLE : View.GONE);
			homepage_store_tuan_info.setOnClickListener(this);
		}
	}

	/**
	 * Shows who created the store entry by putting the creator's display name in place of
	 * "[author]". With no creator the row is made INVISIBLE rather than GONE, so it still takes up
	 * its space in the layout.
	 */
	private void initStoreAuthor() {

		TextView homepage_store_author_info_content = (TextView) mRootView
				.findViewById(R.id.homepage_store_author_info_content);
		View homepage_store_author_info = mRootView
				.findViewById(R.id.homepage_store_author_info);

		if (mStoreHomePageDetailInfo != null
				&& mStoreHomePageDetailInfo.getCreater() != null) {
			homepage_store_author_info.setVisibility(View.VISIBLE);

			String store_friend_author_info = getString(R.string.store_friend_author_info)
					.replace(
							"[author]",
							mStoreHomePageDetailInfo.getCreater()
							.getshowName());
			homepage_store_author_info_content
					.setText(store_friend_author_info);
		} else {
			homepage_store_author_info.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the price range reported by friends when at least one consume record exists; otherwise
	 * the "none" text is shown and no click listener is attached.
	 */
	private void initFriendsPrice() {
		View homepage_store_friend_price = mRootView
				.findViewById(R.id.homepage_store_friend_price);
		TextView homepage_store_friend_price_content = (TextView) mRootView
				.findViewById(R.id.homepage_store_friend_price_content);
		TextView homepage_store_friend_price_content_null = (TextView) mRootView
				.findViewById(R.id.homepage_store_friend_price_content_null);
		if (mStoreHomePageDetailInfo != null && mStoreHomePageDetailInfo.getConsumeInfo() != null
				&& mStoreHomePageDetailInfo.getConsumeInfo().getTotal() > 0) {
			
			homepage_store_friend_price.setOnClickListener(this);
			
			homepage_store_friend_price_content.setVisibility(View.VISIBLE);
			homepage_store_friend_price_content_null
					.setVisibility(View.GONE);

			// Equal minimum and maximum prices give a single value; otherwise the text is "min
			// unit~max unit". For example, 30 and 80 give "30" + unit + "~80" + unit.
			if (mStoreHomePageDetailInfo.getConsumeInfo()
					.getMinprice() == mStoreHomePageDetailInfo.getConsumeInfo()
					.getMaxprice()) {
				homepage_store_friend_price_content
						.setText(mStoreHomePageDetailInfo.getConsumeInfo().getMinprice()
								+ getString(R.string.price_unit));
			} else {
				homepage_store_friend_price_content
						.setText(mStoreHomePageDetailInfo.getConsumeInfo()
								.getMinprice()
								+ getString(R.string.price_unit)
								+ "~"
								+ mStoreHomePageDetailInfo.getConsumeInfo()
								.getMaxprice()
								+ getString(R.string.price_unit));
			}

		} else {
			homepage_store_friend_price_content.setVisibility(View.GONE);
			homepage_store_friend_price_content_null
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Wires the three action buttons only when a model exists, then sets the label of the action
	 * button. An is_add of 1 gives the share form; any other value gives the favourite form.
	 */
	private void initAction() {

		View homepage_store_evalulation = mRootView
				.findViewById(R.id.homepage_store_evalulation);
		View homepage_store_action = mRootView
				.findViewById(R.id.homepage_store_action);

		View homepage_store_show_price = mRootView
				.findViewById(R.id.homepage_store_show_price);

		if (mStoreHomePageDetailInfo != null) {

			homepage_store_evalulation.setOnClickListener(this);
			homepage_store_action.setOnClickListener(this);
			homepage_store_show_price.setOnClickListener(this);

			updateFavStatus(mStoreHomePageDetailInfo.getStoreBase().getIs_add() == 1 ? true : false);
		}
	}

	/**
	 * Sets the share-count text by replacing "[count]" with the share total; the listener is
	 * attached even without a model.
	 */
	private void initFriendsShare() {
		TextView homepage_store_share_info = (TextView) mRootView
				.findViewById(R.id.homepage_store_share_info);

		homepage_store_share_info.setOnClickListener(this);

		if (mStoreHomePageDetailInfo != null) {

			int sharetotal = mStoreHomePageDetailInfo.getShareTotal();
			String store_share_info = getString(R.string.store_share_info)
					.replace("[count]", String.valueOf(sharetotal));
			homepage_store_share_info.setText(store_share_info);
		}
	}

	/**
	 * Fades the title bar in as the parallax header is scrolled away: the reported percent is
	 * clamped to 0..100 and mapped onto an alpha value. The swipe callbacks are left empty.
	 */
	private void addListener() {
		parallaxScrollView
				.setOnTranslateListener(new ParallaxScrollView.OnTranslateListener() {

					@Override
					public void onTranslate(int percent) {

						if (percent < 0) {
							percent = 0;
						}
						if (percent > 100) {
							percent = 100;
						}

						ColorDrawable drawable = new ColorDrawable(
								getResources().getColor(
										R.color.theme_text_color));
						// For example, a percent of 40 gives 255 * 0.4 = 102.
						int alpha = (int) (255 * ((float) percent / 100f));
						drawable.setAlpha(alpha);

						// A new ColorDrawable is built on each callback, so the alpha set on one
						// call does not carry over to the drawable used by the next.
						titleLayout.setBackgroundDrawable(null);
						titleLayout.setBackgroundDrawable(drawable);
					}
				});

		parallaxScrollView.setOnSwipeListener(new ParallaxScrollView.OnSwipeListener() {

			@Override
			public void onSwiping(float deltaY) {
			}

			@Override
			public void onSwipeUp() {
			}

		});
	}

	/**
	 * Gives the same title colour that the translate listener would set for the current scroll
	 * position, so a caller can match the bar's colour without waiting for a scroll event. It uses
	 * the same clamping and the same alpha formula.
	 */
	public Drawable getTransLateColor() {
		int percent = parallaxScrollView.getParallaxPercent();

		if (percent < 0) {
			percent = 0;
		}
		if (percent > 100) {
			percent = 100;
		}

		ColorDrawable drawable = new ColorDrawable(getResources().getColor(
				R.color.theme_text_color));
		int alpha = (int) (255 * ((float) percent / 100f));
		drawable.setAlpha(alpha);

		return drawable;
	}

	/**
	 * Binds the title bar, scroll view and logo view that later steps rely on, and makes the logo
	 * view the parallax target. requestChildFocus(null, null) is called on the scroll view after
	 * the scroll bar, fading edge and overscroll are turned off.
	 */
	private void initBaseInfo() {

		titleLayout = (LinearLayout) mRootView.findViewById(R.id.home_title);

		parallaxScrollView = (ParallaxScrollView) mRootView
				.findViewById(R.id.store_main_scrollview);
		backgroundView = (ImageView) mRootView
				.findViewById(R.id.store_main_logo_view);

		parallaxScrollView.setVerticalScrollBarEnabled(false);
		parallaxScrollView.setVerticalFadingEdgeEnabled(false);
		parallaxScrollView.setOverScrollMode(ParallaxScrollView.OVER_SCROLL_NEVER);
		parallaxScrollView.setParallaxView(backgroundView);
		parallaxScrollView.requestChildFocus(null, null);
	}

	/**
	 * Back navigation closes the whole host activity rather than popping this fragment.
	 */
	@Override
	public void back() {

		getBaseActivity().finish();
	}

	/**
	 * Runs when the delayed logo message arrives. It replaces the default background with the
	 * fetched bitmap only when both the view and the bitmap exist; a failed fetch leaves the
	 * default image in place. Any exception thrown while setting the image is caught and ignored.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == HANDLE_LOGO_LOADINGFINISH) {

			try {
				if (backgroundView != null && mStoreLogoBitmap != null) {
					backgroundView.setImageBitmap(mStoreLogoBitmap);
					backgroundView.postInvalidate();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Routes taps by view id. Specials, friend prices, the price editor, evaluations and calling
	 * are handled by the host activity. The favourite list, rating list and share screen open new
	 * activities that receive the store id or the store base. Location and group-buy go through
	 * PublicFunction helpers.
	 */
	@Override
	public void onClick(View v) {
		
		// Both the strip and its inner row open the specials page, because both got this listener
		// in initSpecialFood.
		if (v.getId() == R.id.store_main_food_logo_list || v.getId() == R.id.store_main_food_logo_list_content) {
			((StoreNewMainActivity) getBaseActivity()).showStoreSpecialFragment();
		} else if (v.getId() == R.id.homepage_store_friend_price) {
			((StoreNewMainActivity) getBaseActivity()).showStoreConsumeListFragment();
		} else if (v.getId() == R.id.homepage_store_show_price) {
			((StoreNewMainActivity) getBaseActivity()).showStoreConsumeEditFragment();
		} else if (v.getId() == R.id.homepage_store_friend_fav_list) {

			if (mStoreHomePageDetailInfo != null) {
				Intent intent = new Intent(v.getContext(),
						ShowFavListActivity.class);
				intent.putExtra("storeid", mStoreHomePageDetailInfo
						.getStoreBase().getId());

				startActivity(intent);
			}

		} else if (v.getId() == R.id.homepage_store_friend_evalulation) {

			if (mStoreHomePageDetailInfo != null) {
				Intent i = new Intent(v.getContext(),
						StoreEvaluateActivity.class);
				i.putExtra("storeid", mStoreHomePageDetailInfo.getStoreBase()
						.getId());
				startActivity(i);
			}
		} else if (v.getId() == R.id.homepage_store_phone) {

			if (mStoreHomePageDetailInfo != null) {

				((StoreNewMainActivity) getBaseActivity()).gotoCallStore();
			}
		} else if (v.getId() == R.id.homepage_store_position) {

			if (mStoreHomePageDetailInfo != null) {
				PublicFunction.showMapView(getBaseActivity(),
						mStoreHomePageDetailInfo.getStoreBase().getName(),
						mStoreHomePageDetailInfo.getStoreBase().getLocation());
			}

		} else if (v.getId() == R.id.homepage_store_tuan_info) {

			if (mStoreHomePageDetailInfo != null) {
				PublicFunction.gotoTuan(getBaseActivity(),
						mStoreHomePageDetailInfo.getStoreBase().getId());
			}
		} else if (v.getId() == R.id.homepage_store_share_info) {

			if (mStoreHomePageDetailInfo != null) {

				Intent i = new Intent(getBaseActivity(),
						StoreShareActivity.class);
				i.putExtra("storeinfo",
						mStoreHomePageDetailInfo.getStoreBase());
				startActivity(i);
			}

		} else if (v.getId() == R.id.homepage_store_evalulation) {
			if (mStoreHomePageDetailInfo != null) {
				((StoreNewMainActivity) getBaseActivity()).showStoreEvaluateFragment();
			}
		} else if (v.getId() == R.id.homepage_store_action) {
			// The action depends on is_add: 0 asks the host to add the store to favourites, and
			// any other value opens the share camera with the store's details. This matches the
			// label chosen in updateFavStatus.
			if (mStoreHomePageDetailInfo != null) {
				if (mStoreHomePageDetailInfo.getStoreBase().getIs_add() == 0) {
					((StoreNewMainActivity) getBaseActivity()).showFavorite(mStoreHomePageDetailInfo
							.getStoreBase());
				} else {
					
					PublicFunction.openShareCamera(getBaseActivity(), true, mStoreHomePageDetailInfo.getStoreBase()
							.getStoreDetail());
					
				}
			}
		}
	}

	/**
	 * Switches the action button between its favourite form and its share form. The icon goes in
	 * the top slot of the relative compound drawables (start, top, end, bottom), at its intrinsic
	 * size.
	 */
	private void updateFavStatus(boolean isFav) {
		TextView homepage_store_action = (TextView) mRootView
				.findViewById(R.id.homepage_store_action);
		if (isFav) {
			homepage_store_action.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
					R.drawable.cate_shop_homepage_share_cate_button, 0, 0);

			homepage_store_action.setText(R.string.store_do_share);
		} else {
			homepage_store_action.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
					R.drawable.cate_shop_homepage_collection_button, 0, 0);
			homepage_store_action.setText(R.string.recommend_store_fav);
		}
	}
}
