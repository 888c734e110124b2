/*
 * Shows the signed-in user's saved stores as a sectioned list with a pinned header and a letter
 * side bar, plus a sliding drawer that lists newly synced contacts. ContactsUtil loads the data
 * and reports back through onComplete, which copies its store list, section map, section titles
 * and positions into fields that feed ContactsAdapter. Store change events from StoreInfoObserver
 * update ContactsUtil, then post handler messages; handling a message redraws the adapter or
 * rebuilds the drawer. The sort order is read from config in onCreate, applied when the menu is
 * built, and changed and saved when a sort item is picked. onCreateView creates the views and the
 * data source that most later callbacks depend on, and onDestroy unregisters both observers.
 */
package com.vellania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.search.GlobalSearch;
import com.midatra.store.StoreUtils;
import com.midatra.widget.EasingType;
import com.midatra.widget.ElasticInterpolator;
import com.midatra.widget.Panel;
import com.vellania.adapter.ContactsAdapter;
import com.vellania.adapter.ContactsAdapterListener;
import com.vellania.adapter.MenuDialogSelectDialogAdapter;
import com.vellania.adapter.NewContactsAdapter;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnDelStoreListener;
import com.vellania.api.listener.OnGetGroupStoreIdListener;
import com.vellania.bussiness.ContactsUtil;
import com.vellania.country.SelectCountryCodeListSideBar;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.database.store.OnStoreInfoListener;
import com.vellania.database.store.StoreInfoObserver;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StorePhones;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.search.SearchableActivity;
import com.vellania.search.SearchableUtils;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.share.send.SendShareUtils;
import com.vellania.statistics.VellaniaStatisticsSDK;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

import java.util.List;
import java.util.Map;

/**
 * Implements the click, load-completion, store-change and adapter callback interfaces itself, so
 * every list, menu and data event is routed back into this one fragment instance.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener,
		OnDataLoadComplete, AdapterView.OnItemClickListener, OnStoreInfoListener,
		ContactsAdapterListener, AdapterView.OnItemLongClickListener {

	/**
	 * Used as the log tag and as the page name passed to the statistics call in onClick.
	 */
	private static final String TAG = "ContactsFragment";
	/** 联系人数据变化，刷新列表 */
	private static int HANDLER_STORE_REFRESH_CHANGED = 1;
	/** 新同步的联系人变化，刷新最新收藏抽屉 */
	private static int HANDLER_STORE_REFRESH_NEW_CONTACTS = 2;

	/**
	 * Count label inside the list header; it is assigned in initView only after the first
	 * updataContactFooter(0) call, which works because the zero branch touches only mHeaderView.
	 */
	private TextView mBottomContactCountView = null;
	/**
	 * Inflated list header that holds the search entry and the contact count row; it is added to
	 * the list as its only header view.
	 */
	private View mHeaderView = null;

	/** 首页正文 ListView */
	private PinnedHeaderListView mShopListView;
	/** ListView 适配器 */
	private ContactsAdapter mContactsAdapter;

	/** 数据源 */
	private ContactsUtil mShopListManager;
	/** 菜单中的排序按钮 */
	private MenuItem mMenuItem = null;
	/** 首页显示数据的方式 */
	private FriendsStoreInfoUtils.FriendsStoreInfoOrderBy mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
	/** 来自数据库的数据集合 */
	private List<StoreBase> mStore;
	/** 来自数据库的数据集合 */
	private Map<String, List<StoreBase>> mMap;
	/** 来自数据库的数据集合 */
	private List<String> mSections;
	/** 来自数据库的数据集合 */
	private List<Integer> mPositions;
	/** 联系人 更新侧边栏 */
	private SelectCountryCodeListSideBar mLetter;

	/**
	 * Android re-creates fragments through a public no-argument constructor, so any state must
	 * come from lifecycle callbacks rather than constructor arguments.
	 */
	public ContactsFragment() {
	}

	/**
	 * 恢复保存的排序方式
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before the observer is added so the fragment is fully attached to its
		// lifecycle.
		super.onCreate(savedInstanceState);
		// Registers for store change callbacks such as OnStoreAdd and OnStoreRemove; onDestroy
		// removes this registration again.
		StoreInfoObserver.getInstance().addObserver(this);
		// The saved sort order is a code string: "0" maps to A_Z, "1" to STAR and "2" to TIME,
		// matching what onOptionsItemSelected writes.
		String type = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ORDER_BY_TYPE);
		if (type != null) {
			// Any other non-null value matches no branch and leaves the field at its A_Z
			// initializer.
			if (type.equals("0")) {
				mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
			} else if (type.equals("1")) {
				mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR;
			} else if (type.equals("2")) {
				mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME;
			}
		} else {
			// Null means no order was ever saved, so the list starts sorted A to Z.
			mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
		}
	}

	/** 联系人界面最新收藏消息抽屉 */
	private Panel mSlidingDrawer = null;
	/** 联系人界面最新收藏抽屉背景 */
	private View mSlidingDrawerBg = null;
	/** 联系人界面最新收藏 list */
	private ListView mSlidingDrawerListView = null;
	/** 联系人界面最新收藏抽屉数量 */
	private ImageView mNewStoreCount = null;
	/** 联系人界面抽屉状态 */
	private ImageView store_new_list_handle_icon_status = null;
	/** 抽屉 打开状态 --动画 */
	private RotateAnimation mRotateEnterAnimation;
	/** 抽屉 打开状态 --背景色动画 */
	private AlphaAnimation mAlphaEnterAnimation;
	/** 抽屉 关闭状态 --动画 */
	private RotateAnimation mRotateExitAnimation = null;
	/** 抽屉 关闭状态 --背景色动画 */
	private AlphaAnimation mAlphaExitAnimation = null;
	/** 联系人界面最新收藏 ListView 适配器 */
	private NewContactsAdapter mNewContactsAdapter = null;

	/**
	 * 初始化 “最新收藏” 抽屉
	 */
	private void initSlidingDrawer() {
		// initSlidingDrawer runs many times (on creation, after the close icon, after
		// updateNewContactView and on each new-contacts message), so every one-time object is
		// guarded by a null check.
		if (mRotateEnterAnimation == null) {

			// Turns the handle icon 180 degrees about its own centre, since both pivots are 0.5
			// relative to the icon's size.
			mRotateEnterAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotateEnterAnimation.setDuration(300);
			// setFillAfter keeps the final angle after the 300 ms run, so the icon stays flipped
			// while the drawer is open.
			mRotateEnterAnimation.setFillAfter(true);
		}
		if (mAlphaEnterAnimation == null) {
			// Fades the dimmed background in over 500 ms when the drawer opens.
			mAlphaEnterAnimation = new AlphaAnimation(0f, 1f);
			mAlphaEnterAnimation.setDuration(500);
		}

		if (mRotateExitAnimation == null) {
			// Mirror of the enter rotation, turning the icon from 180 back to 0 degrees when the
			// drawer closes.
			mRotateExitAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotateExitAnimation.setDuration(300);
			mRotateExitAnimation.setFillAfter(true);
		}
		if (mAlphaExitAnimation == null) {
			// Background fade-out; its listener below hides the background once it finishes.
			mAlphaExitAnimation = new AlphaAnimation(1f, 0f);
			mAlphaExitAnimation.setDuration(500);
		}

		// Views and listeners are set up only on the first call; later calls skip straight to the
		// data section at the end.
		if (mSlidingDrawer == null) {
			// 1、 初始化 view
			mSlidingDrawer = (Panel) mRootView
					.findViewById(R.id.store_new_list_sliding);
			// Gives the drawer an elastic ease-out when it slides open or shut.
			mSlidingDrawer.setInterpolator(new ElasticInterpolator(
					EasingType.Type.OUT, 1.0f, 0.3f));
			mSlidingDrawerBg = mRootView
					.findViewById(R.id.store_new_list_sliding_bg);
			mSlidingDrawerListView = (ListView) mRootView
					.findViewById(R.id.store_new_list);
			mNewStoreCount = (ImageView) mRootView
					.findViewById(R.id.store_new_list_count);
			// The close icon clears every store saved under the "new_sync_contact" key, closes the
			// drawer, then reruns this method so it reads the now-empty set and hides the drawer.
			mRootView.findViewById(R.id.store_new_list_handle_icon_close)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StoreInfoStorage.getInstance().delStore(
									"new_sync_contact");
							mSlidingDrawer.setOpen(false, true);
							initSlidingDrawer();
						}
					});
			store_new_list_handle_icon_status = (ImageView) mRootView
					.findViewById(R.id.store_new_list_handle_icon_status);
			// The status icon toggles the drawer, with animation, whatever state it is in.
			store_new_list_handle_icon_status
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSlidingDrawer.setOpen(!mSlidingDrawer.isOpen(),
									true);
						}
					});

			// 抽屉打开关闭事件处理
			mSlidingDrawer
					.setOnPanelListener(new Panel.OnPanelListener() {
						// The background is made visible before its fade starts, because a
						// previous close leaves it GONE.
						public void onPanelOpened(Panel panel) {
							mSlidingDrawerBg.setVisibility(View.VISIBLE);
							mSlidingDrawerBg.startAnimation(mAlphaEnterAnimation);
							store_new_list_handle_icon_status.startAnimation(mRotateEnterAnimation);
						}
						public void onPanelClosed(Panel panel) {
							// Only starts the fades; the background is hidden by the exit
							// animation's end callback.
							mSlidingDrawerBg.startAnimation(mAlphaExitAnimation);
							store_new_list_handle_icon_status.startAnimation(mRotateExitAnimation);
						}
					});
			// 透明过度动画，结束后把view隐藏
			mAlphaExitAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the background only after the 500 ms fade lets the fade be seen, and
					// once GONE the background no longer takes clicks.
					mSlidingDrawerBg.setVisibility(View.GONE);
				}
			});

			// Tapping the dimmed area closes the drawer and hides the background at once, without
			// waiting for the fade.
			mSlidingDrawerBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSlidingDrawer.setOpen(false, true);
					mSlidingDrawerBg.setVisibility(View.GONE);
				}
			});

			// 3、适配器设置
			if (mNewContactsAdapter == null) {
				// Created once and kept across calls; the share callback casts the host to
				// Homepage, so this fragment assumes a Homepage host activity.
				mNewContactsAdapter = new NewContactsAdapter(getBaseActivity());
				mNewContactsAdapter
						.setOnContactsAdapterListener(new ContactsAdapterListener() {
							@Override
							public void onItemShareClick(StoreBase aStoreBase) {
								((Homepage) getBaseActivity())
										.showFavorite(aStoreBase);
							}
						});
			}
			// The drawer list has no header views, so item positions index the adapter directly.
			mSlidingDrawerListView.setAdapter(mNewContactsAdapter);
			// 添加点击事件
			mSlidingDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int tPosition, long id) {
								// Opens the detail page using the tapped store's id and the user
								// id that store belongs to.
								StoreUtils.showStoreDetailView(getBaseActivity(), mNewContactsAdapter.getItem(tPosition).getId(),mNewContactsAdapter.getItem(tPosition).getBelongUserid());
						}
					});

		}

		// 2、数据设置
		StoreBase[] tStoreBase = StoreInfoStorage.getInstance().getStoreBase(
				"new_sync_contact");
		// The data section runs on every call, so the drawer always matches what storage holds
		// under the "new_sync_contact" key.
		if (tStoreBase != null && tStoreBase.length > 0) {
			if (mNewContactsAdapter != null) {
				mNewContactsAdapter.setData(tStoreBase);
			}
				((Homepage) getBaseActivity()).updateContactsCount(tStoreBase.length);
				// The count badge is a bitmap built for the number of new contacts, for example 3
				// entries produce a badge for 3.
				mNewStoreCount
						.setImageBitmap(PublicFunction.getNewContactCountBitmap(
								getBaseActivity(), tStoreBase.length));
				// The drawer is shown only while at least one new contact exists.
				mSlidingDrawer.setVisibility(View.VISIBLE);
		} else {
			if (mNewContactsAdapter != null) {
				mNewContactsAdapter.setData(null);
			}
				((Homepage) getBaseActivity()).updateContactsCount(0);
				// Closes without animation (second argument false) before hiding, so the drawer is
				// shut the next time it appears.
				mSlidingDrawer.setOpen(false, false);
				mSlidingDrawer.setVisibility(View.GONE);
				mSlidingDrawerBg.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新新增页面的view
	 *
	 * @param aStoreID
	 */
	public void updateNewContactView(int aStoreID) {
        // Removes one store from the adapter and then from storage; initSlidingDrawer rereads
        // storage, so the storage delete must come before it for the count and visibility to
        // update.
        if(mNewContactsAdapter!=null){
        	mNewContactsAdapter.removeStore(aStoreID);
        }
        StoreInfoStorage.getInstance().delStore(aStoreID,
                "new_sync_contact");
        initSlidingDrawer();
	}

	/**
	 * 初始化 联系人界面，右上角，排序菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Builds the top-right menu and syncs its sort icon, the data source order and the side
		// bar with the saved sort order.
		inflater.inflate(R.menu.stores_of_user_menu, menu);
		mMenuItem = menu.findItem(R.id.store_of_user_rank);
		// This can run before onCreateView has created the views and data source, hence the null
		// checks on every field used.
		try {
			// A to Z order is pushed to the data source and shows the side bar only when the list
			// already has rows; star and time order apply whenever the data source exists.
			if (this.mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z) {
				mMenuItem
						.setIcon(R.drawable.general_title_button_cate_shop_letters_rank);
				if (mShopListManager != null && mContactsAdapter != null && mContactsAdapter.getCount() > 0) {
					mShopListManager.setRankType(this.mFriendsStoreInfoOrderBy);
				}
				if (mLetter != null && mContactsAdapter != null && mContactsAdapter.getCount() > 0) {
					mLetter.setVisibility(View.VISIBLE);
				}
			} else if (this.mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
				mMenuItem
						.setIcon(R.drawable.general_title_button_cate_shop_star_rank);
				if (mShopListManager != null) {
					mShopListManager.setRankType(this.mFriendsStoreInfoOrderBy);
				}
				if (mLetter != null) {
					mLetter.setVisibility(View.INVISIBLE);
				}
			} else if (this.mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
				mMenuItem
						.setIcon(R.drawable.general_title_button_cate_shop_time_rank);
				if (mShopListManager != null) {
					mShopListManager.setRankType(this.mFriendsStoreInfoOrderBy);
				}
				if (mLetter != null) {
					mLetter.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 处理 联系人界面右上角，菜单点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item handled here so the host does not process it again.
		boolean tReturn = false;
		if (item.getItemId() == android.R.id.home) {
			((Homepage) getActivity()).gotoMyProfile();
			tReturn = true;
		} else if (item.getItemId() == R.id.action_add_new_store) {
			StoreUtils.gotoAddStore(getActivity());
			tReturn = true;
		}else if (item.getItemId() == R.id.store_of_user_rank_a_z) {

			// Each sort item is ignored when already active, but still counts as handled; on a
			// change it updates the icon, resorts the data source and saves the code that onCreate
			// reads back.
			if (this.mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z) {
				this.mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
				mMenuItem
						.setIcon(R.drawable.general_title_button_cate_shop_letters_rank);
				if (mShopListManager != null) {
					mShopListManager.setRankType(this.mFriendsStoreInfoOrderBy);
				}
				// mLetter is used without a null check, so this path expects initView to have run
				// already.
				mLetter.setVisibility(View.VISIBLE);
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ORDER_BY_TYPE, "0");
			}
			tReturn = true;
		} else if (item.getItemId() == R.id.store_of_user_rank_star) {
			if (this.mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
				this.mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR;
				mMenuItem
						.setIcon(R.drawable.general_title_button_cate_shop_star_rank);
				if (mShopListManager != null) {
					mShopListManager.setRankType(this.mFriendsStoreInfoOrderBy);
				}
				// Letter jumps only make sense for A to Z order, so star and time order hide the
				// side bar.
				mLetter.setVisibility(View.INVISIBLE);
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ORDER_BY_TYPE, "1");
			}
			tReturn = true;
		} else if (item.getItemId() == R.id.store_of_user_rank_time) {
			if (this.mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
				this.mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME;
				mMenuItem
						.setIcon(R.drawable.general_title_button_cate_shop_time_rank);
				if (mShopListManager != null) {
					mShopListManager.setRankType(this.mFriendsStoreInfoOrderBy);
				}
				mLetter.setVisibility(View.INVISIBLE);
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_ORDER_BY_TYPE, "2");
			}
			tReturn = true;
		} else if (item.getItemId() == R.id.search) {
			// The "type" extra tells the search screen to search both stores and friends.
			Intent intents=new Intent(getActivity(), SearchableActivity.class);
			intents.putExtra("type", SearchableUtils.SEARCHSTOREANDFRIEND);
			startActivity(intents);
			tReturn = true;
		} else {
			// Items not listed here fall back to the default handling.
			tReturn = super.onOptionsItemSelected(item);
		}
		return tReturn;
	}

	/**
	 * 初始化 联系人 view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 1、 初始化 联系人view
		if (mRootView == null) {
			// The root view is inflated once and kept in mRootView, so the list, adapter and
			// drawer survive when the fragment's view is re-created.
			mRootView = inflater.inflate(R.layout.content, container, false);
			initView();
			initSlidingDrawer();
		} else {
			// A view may have only one parent, so a cached root view is detached from its old
			// container before it is returned again.
			ViewGroup tGroup = (ViewGroup) mRootView.getParent();
			if (tGroup != null) {
				tGroup.removeView(mRootView);
			}
		}
		// When the cached view is reused, the side bar is hidden again if the current order is not
		// A to Z.
		if (mLetter != null && mLetter.getVisibility() == View.VISIBLE
				&& mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z) {
			mLetter.setVisibility(View.INVISIBLE);
		}
		// 2、 初始化联系人数据源
		if (mShopListManager == null) {
			// The data source is created only once; the fragment registers as its observer before
			// initStoreList starts loading, so onComplete can be delivered back to it.
			mShopListManager = new ContactsUtil(getActivity());
			mShopListManager.addObserver(this);
			mShopListManager.initStoreList();
		}
		return mRootView;
	}

	/**
	 * 初始化团购信息，距上次获取不足 12 小时则跳过
	 */
	private void initTuanInfo() {
		// Group-buy ids are fetched at most once every 12 hours: 43200000 ms equals 12 x 60 x 60 x
		// 1000.
		boolean isready = true;
		String getTuanTime = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_GET_TUAN_TIME);
		if (getTuanTime != null) {
			long lasttime = Long.valueOf(getTuanTime);
			// Example: fetched at time T and checked again at T plus 5 hours gives an elapsed
			// 18000000 ms, below the limit, so no request is sent.
			if ((PublicFunction.getCurrentTime() - lasttime) < 43200000L) {
				isready = false;
			}
		}
		if (isready) {
			ApiStore.getInstance().getGroupStoreId(getBaseActivity(),
					new OnGetGroupStoreIdListener() {

						@Override
						public void onSuccess(int[] aStoreIDs) {
							// The timestamp is saved only on success, so a failed request is
							// retried the next time onComplete calls this.
							ConfigInfoStorage
									.getInstance()
									.setConfigInfo(
											ConfigUtils.CONFIG_TYPE_GET_TUAN_TIME,
											String.valueOf(PublicFunction
													.getCurrentTime()));
							// The ids are cached in storage, then passed to the data source to
							// mark the matching stores.
							StoreInfoStorage.getInstance().setStoreTuanInfo(
									aStoreIDs);
							updateTuan(aStoreIDs);
						}

						@Override
						public void onFailure(String aResponseCode) {

						}

					});
		}
	}

	/** 联系人 界面加载进度条 */
	private View mLoadingView = null;
	/** 联系人 没有联系人时候，显示空白提示页面 */
	private View mEmptyView = null;

	/**
	 * 初始化联系人界面
	 */
	private void initView() {
		// Builds the main list: header, footer spacer, adapter, click handlers, side bar and
		// pinned header view.
		mShopListView = (PinnedHeaderListView) mRootView
				.findViewById(R.id.store_main_list);
		// 没有联系人的时候，在空白页面点击 “去看看”
		mRootView.findViewById(R.id.homepage_no_cate_shop_go_and_see)
				.setOnClickListener(this);

		// 添加 ListView Header
		mHeaderView = View.inflate(getBaseActivity(),
				R.layout.contact_listview_header_view, null);
		// Tapping the search entry in the header opens the global search screen through onClick.
		mHeaderView.findViewById(R.id.contact_listview_search)
				.setOnClickListener(this);

		// Headers and footers are added before setAdapter, because older platform versions reject
		// addHeaderView once an adapter is set.
		mShopListView.addHeaderView(mHeaderView);

		// A blank 10 dp footer leaves space below the last row.
		View footerview = new View(getBaseActivity());
		footerview.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) PublicFunction
						.dip2px(getBaseActivity(), 10)));
		mShopListView.addFooterView(footerview);

		// 统计联系人 “人脉” 数量
		updataContactFooter(0);

		mBottomContactCountView = (TextView) mHeaderView
				.findViewById(R.id.contact_listview_count_view);
		// 初始化 ListView 适配器
		if (mContactsAdapter == null) {
			// The adapter starts with whatever the data fields hold, which is null until
			// onComplete fills them.
			mContactsAdapter = new ContactsAdapter(getActivity());
			mContactsAdapter.setData(this.mStore, this.mMap, this.mSections,
					this.mPositions, this.mFriendsStoreInfoOrderBy);
		}

		mLoadingView = mRootView
				.findViewById(R.id.contact_list_loading);
		mEmptyView = mRootView.findViewById(R.id.store_list_empty);
		mShopListView.setAdapter(mContactsAdapter);
		// The adapter is also the scroll listener, letting it react to scrolling for the pinned
		// section header.
		mShopListView.setOnScrollListener(mContactsAdapter);
		mContactsAdapter.setOnContactsAdapterListener(this);
		// FOCUS_BLOCK_DESCENDANTS stops focusable views inside a row from taking the row's item
		// clicks.
		mShopListView
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mShopListView.setOnItemClickListener(this);
		mShopListView.setOnItemLongClickListener(this);

		//快速排序条设置
		mLetter = (SelectCountryCodeListSideBar) mRootView
				.findViewById(R.id.store_bladeview);
		// Links the side bar to the list and adapter so picking a letter can move the list to that
		// section.
		mLetter.setListView(mShopListView, mContactsAdapter);
		mLetter.setNormalColor(R.color.black);

		TextView tSelectCountryCodePrefix = (TextView) mRootView.findViewById(R.id.show_countrycode_prefix);
		// The text view passed here is the overlay that shows the letter being picked.
		mLetter.setTextView(tSelectCountryCodePrefix);
		// Hidden until data arrives; refreshViewStatus decides when to show it.
		mLetter.setVisibility(View.INVISIBLE);
		mShopListView.setPinnedHeaderView(LayoutInflater.from(getActivity())
				.inflate(R.layout.homepage_contacts_listitem_header,
						mShopListView, false));

	}

	/**
	 * 处理添加、推荐、去看看和搜索的点击
	 */
	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; ids this method does not know are ignored.
		int tClickID = v.getId();
		if (tClickID == R.id.goto_add_store) {
			StoreUtils.gotoAddStore(getBaseActivity());
		} else if (tClickID == R.id.goto_recommend_store) {
			StatiticsUtils.tongji(TAG, StatiticsUtils.RECOMMEND_STORE_BUTTON);
			// Records a statistics event for the recommend button before opening the recommend
			// picker.
			StoreUtils.selectRecommendStore(this, -1);
		} else if (tClickID == R.id.homepage_no_cate_shop_go_and_see) {
			((Homepage) getBaseActivity()).showFriendsView();
		}else if (tClickID == R.id.contact_listview_search) {
			Intent intents=new Intent(getActivity(), GlobalSearch.class);
			startActivity(intents);
		}
	}

	/**
	 * 注销 联系人观察者
	 */
	@Override
	public void onDestroy() {
		// Clears the data source and its observer link so later calls to updateNearby, updateTuan
		// or onComplete skip their work through their null checks.
		super.onDestroy();
		BFLOG.e(TAG, "onDestroy");
		if (mShopListManager != null) {
			mShopListManager.removeObserver(this);
			mShopListManager = null;
		}
		StoreInfoObserver.getInstance().removeObserver(this);
	}

	/**
	 * Syncs the side bar, count row and empty page with the current data and sort order.
	 */
	private void refreshViewStatus() {
		try {
			//初始化侧边快速搜索栏
			String[] quickBarIndex = new String[mSections.size()];
			for (int i = 0; i < mSections.size(); i++) {
				if (mSections.get(i).equals(getResources().getString(R.string.fujin))) {
					quickBarIndex[i] = "*";
				} else {
					quickBarIndex[i] = mSections.get(i).substring(0, 1);
				}
		    }
		   mLetter.initQuickBarIndex(quickBarIndex);
		   // The side bar is shown first, then the checks below may hide it again; the last write
		   // wins.
		   mLetter.setVisibility(View.VISIBLE);
			// 更新联系人信息
			updataContactFooter(mStore.size());
			// A zero row count hides the side bar even if the section list is not empty.
			int datacount = 0;
			if (mContactsAdapter != null) {
				datacount = mContactsAdapter.getCount();
			}
			// 如果当前联系人没有数据，隐藏侧边栏
			if (datacount == 0) {
				if (mLetter != null) {
					mLetter.setVisibility(View.INVISIBLE);
				}
			} else {
				if (mLetter != null) {
					mLetter.setVisibility(View.VISIBLE);
				}
			}

			// Orders other than A to Z never show the side bar, whatever the row count.
			if (mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z
					&& mLetter != null) {
				mLetter.setVisibility(View.INVISIBLE);
			}
			// The empty page is shown when there are no stores at all, including when mStore is
			// still null.
			if (mStore == null || mStore.size() == 0) {
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called by the data source when loading finishes, and directly from the add and update
	 * callbacks when the list was empty, to rebuild the whole view state.
	 */
	@Override
	public void onComplete() {
		// Skips everything when the fragment is detached or already destroyed.
		if (getBaseActivity() != null && mShopListManager != null) {
			mStore = mShopListManager.getShopList();
		    // With data, all four data fields are copied together, because the adapter needs the
		    // list, map, section titles and positions to agree.
		    if (mStore != null && mStore.size() > 0) {
				mSections = mShopListManager.getSections();
				mMap = mShopListManager.getMap();
				mPositions = mShopListManager.getPositions();
				mContactsAdapter.setData(this.mStore, this.mMap, this.mSections,
						this.mPositions, this.mFriendsStoreInfoOrderBy);
				if (mStore.size() == 0) {
					mLetter.setVisibility(View.INVISIBLE);
				} else {
					refreshViewStatus();
				}
				if (mLetter.getVisibility() == View.VISIBLE
						&& mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z) {
					mLetter.setVisibility(View.INVISIBLE);
				}
				// The redraw is posted as a message rather than done directly, then group-buy info
				// is checked with its 12 hour limit.
				sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
				initTuanInfo();
			} else {
				// Without data the side bar is hidden, and refreshViewStatus shows the empty page.
				mSections = mShopListManager.getSections();
				mMap = mShopListManager.getMap();
				mPositions = mShopListManager.getPositions();
				mLetter.setVisibility(View.INVISIBLE);
				refreshViewStatus();
		    }
			// The loading view is hidden once any result, empty or not, has arrived.
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 联系人列表点击，跳转到联系人详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List positions include the header, so the header count is subtracted to get the
			// adapter index; with one header, position 3 is adapter row 2 and a header tap gives a
			// negative index that is ignored.
			int tPosition = (position - mShopListView.getHeaderViewsCount());
			if (tPosition >= 0) {
					// Rows in this list belong to the signed-in user, so the current user id is
					// passed as the owner.
					StoreUtils.showStoreDetailView(getBaseActivity(), mContactsAdapter.getItem(tPosition).getId(),PublicFunction.getUserId());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 长按 显示更多操作菜单
	 *
	 * @param aPosition
	 */
	private void showEditStoreDialog(int aPosition) {
		// Shows a two-item menu for the pressed store: item 0 shares it, item 1 asks to delete it,
		// and the dialog closes after either choice.
		final StoreBase tStoreBase = this.mContactsAdapter.getItem(aPosition);
		if (tStoreBase != null) {
			View viewList = View.inflate(getBaseActivity(), R.layout.list_menu_dialog, null);
			final Dialog dialog = new Dialog(getBaseActivity(), R.style.dialog);
			dialog.setContentView(viewList);
			ListView listview = (ListView) viewList.findViewById(R.id.dialog_list);
			TextView dialog_title = (TextView) viewList
					.findViewById(R.id.dialog_title);

			dialog_title.setText(tStoreBase.getName());
			String[] menuitemstr = { getString(R.string.store_homepage_share),
					getString(R.string.store_homepage_del) };
			MenuDialogSelectDialogAdapter tAdapter = new MenuDialogSelectDialogAdapter(
					getBaseActivity(), menuitemstr);
			listview.setAdapter(tAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The indexes follow the order of menuitemstr above, so reordering that array
					// changes which action each row runs.
					if (position == 0) {
						SendShareUtils.showShareStoreDialog(getBaseActivity(),
								tStoreBase, true);
					} else if (position == 1) {
						deletetStore(tStoreBase);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 联系人列表长按事件，弹出更多操作
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same header offset as onItemClick; returning true consumes the long press even on the
		// header.
		int tPosition = (position - mShopListView.getHeaderViewsCount());
		if (tPosition >= 0) {
			showEditStoreDialog(tPosition);
		}
		return true;
	}

	/*************************************** 联系人 观察者实现 ********************************************/

	@Override
	public void OnStoreNameChanged(int aStoreID, String aNewName,
			String aNewPinyin, String aBelong2UserID) {
		// Each store event is filtered to stores owned by the current user; events for other
		// owners are ignored.
		if ((aBelong2UserID != null && aBelong2UserID
				.equals(PublicFunction.getUserId()))) {
			if (mShopListManager != null) {
				mShopListManager.updateStoreName(aStoreID, aNewName, aNewPinyin);
				// A name change queues a redraw only when the data source exists, unlike the other
				// change callbacks, which queue it whenever the owner matches.
				sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
			}
		}

	}

	@Override
	public void OnStoreAvatarChanged(int aStoreID, Pic aNewPic,
			String aBelong2UserID) {
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				mShopListManager.updateStoreAvatar(aStoreID, aNewPic);
			}
			sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
		}
	}

	@Override
	public void OnStoreLocationChanged(int aStoreID, GpsLocation aNewLocation,
			String aBelong2UserID) {
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				mShopListManager.updateStoreLocation(aStoreID, aNewLocation);
			}
			sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
		}
	}

	/**
	 * 更新联系人界面人脉数量
	 *
	 * @param aContactCount
	 */
	private void updataContactFooter(int aContactCount) {
		// Every "%" in the contact_counts string is replaced by the count, for example 25 puts
		// "25" in its place; a count of zero or less hides the count row instead.
		if (aContactCount > 0) {
			String countstr = this.getString(R.string.contact_counts).replace(
					"%", String.valueOf(aContactCount));
			mBottomContactCountView.setText(countstr);
			mHeaderView.findViewById(R.id.contact_listview_count).setVisibility(
					View.VISIBLE);
		} else {
			mHeaderView.findViewById(R.id.contact_listview_count).setVisibility(
					View.INVISIBLE);
		}
	}

	/**
	 * 删除操作 API
	 *
	 * @param storeid
	 */
	private void delete(final int storeid) {
		// Shows a progress dialog and keeps the request handle in mCurrentRequestHandle while the
		// delete call runs.
		showLoadingProgressDialog(this.getResources().getString(
				R.string.delete_store));
		mCurrentRequestHandle = ApiStore.getInstance().del(getActivity(),
				storeid, new OnDelStoreListener() {

					@Override
					public void onSuccess() {
						BFLOG.e("del", "onSuccess");
						dismissProgressDialog();
						// The local copy is removed only after the server reports success.
						StoreInfoStorage.getInstance().delStore(storeid,
								PublicFunction.getUserId());
					}

					@Override
					public void onFailure(String aResponseCode) {
						// A failure whose code equals "40002" also removes the local copy; every
						// failure closes the dialog and shows the message for its code.
						if (aResponseCode != null
								&& aResponseCode
										.equals("40002")) {
							StoreInfoStorage.getInstance().delStore(storeid,
									PublicFunction.getUserId());
						}
						dismissProgressDialog();
						com.vellania.util.T.showShort(getActivity(),
								ErrorCode.getErrorStrResId(getActivity(),
										aResponseCode));
					}
				});
	}

	/**
	 * 刷新附近信息
	 */
	public void updateNearby() {
		// Asks the data source to recalculate nearby stores; does nothing when detached or
		// destroyed.
		if (getBaseActivity() != null && mShopListManager != null) {
			mShopListManager.refeshNearby();
		}
	}

	/**
	 * 刷新团购信息
	 */
	public void updateTuan(int[] aStoreIDs) {
		// Passes group-buy store ids to the data source; does nothing when detached or destroyed.
		if (getBaseActivity() != null && mShopListManager != null) {
			mShopListManager.refeshTuanInfo(aStoreIDs);
		}
	}

	/**
	 * 当前界面，点击手机返回按钮
	 */
	@Override
	public void back() {
		// Uploads recorded statistics before closing the host activity on back.
		VellaniaStatisticsSDK.getInstance(getBaseActivity())
				.uploadAllBehavior();
		getBaseActivity().finish();
	}

	/**
	 * 删除确认弹框
	 *
	 * @param aStoreBase
	 */
	private void deletetStore(final StoreBase aStoreBase) {
		// Asks for confirmation, with "%" in the prompt replaced by the store name; only the right
		// button sends the delete, while the left button or back just closes the dialog.
		publicDialog(getActivity(), new String[] {
				getActivity().getResources().getString(R.string.prompt),
				getResources().getString(R.string.delete_store_now).replace(
						"%", aStoreBase.getName()),
				getActivity().getResources().getString(R.string.cancel),
				getActivity().getResources().getString(R.string.confirm) },
				new VellaniaDialog.OnVellaniaDialogClick() {
					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();
						delete(aStoreBase.getId());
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
	public void onItemShareClick(StoreBase aStoreBase) {
		// Called from a list row's share action; opens the share camera with that store's details.
		PublicFunction.openShareCamera(this.getBaseActivity(), true,
				aStoreBase.getStoreDetail());

	}

	@Override
	public void OnMoreStoreAdd(StoreBase[] aNewStore, String aBelong2UserID) {
		// An empty or null batch is ignored before the owner is checked.
		if (aNewStore == null || aNewStore.length <= 0) {
			return;
		}
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				mShopListManager.addNewStore(aNewStore);
			}
			// When the list was empty, onComplete rebuilds everything from the data source;
			// otherwise only the side bar, counts and rows are refreshed.
			if (mContactsAdapter.getCount() == 0) {
				onComplete();
			} else {
				refreshViewStatus();
				sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
			}
		} else if (aBelong2UserID != null
				&& aBelong2UserID.equals("new_sync_contact")) {
			// Batches saved under the "new_sync_contact" key rebuild the new-contacts drawer on
			// the message queue.
			sendEmptyMessage(HANDLER_STORE_REFRESH_NEW_CONTACTS);
		}
	}

	@Override
	public void OnStoreAdd(StoreBase aNewStore, String aBelong2UserID) {
		if ((aNewStore != null || !aBelong2UserID.equals(PublicFunction
				.getUserId()))) {
			if (aBelong2UserID != null
					&& aBelong2UserID.equals(PublicFunction.getUserId())) {
				// Only stores whose is_add flag equals 1 are added to the list; others are
				// ignored.
				if (aNewStore.getIs_add() == 1) {
					if (mShopListManager != null) {
						mShopListManager.addNewStore(aNewStore);
					}
					if (mContactsAdapter != null
							&& mContactsAdapter.getCount() == 0) {
						onComplete();
					} else {
						refreshViewStatus();
						sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
					}
				}
			}
		}
	}

	@Override
	public void OnStoreUpdate(StoreBase aNewStore, String aBelong2UserID) {
		if ((aNewStore != null || !aBelong2UserID.equals(PublicFunction
				.getUserId()))) {
			if (aBelong2UserID != null
					&& aBelong2UserID.equals(PublicFunction.getUserId())) {
				// Same rule as OnStoreAdd: only stores with is_add equal to 1 are updated in the
				// list.
				if (aNewStore.getIs_add() == 1) {
					if (mShopListManager != null) {
						mShopListManager.updateNewStore(aNewStore);
					}
					if (mContactsAdapter != null
							&& mContactsAdapter.getCount() == 0) {
						onComplete();
					} else {
						refreshViewStatus();
						sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
					}
				}
			}
		}
	}

	@Override
	public void OnStoreRemove(int aStoreID, String aBelong2UserID) {
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				mShopListManager.removeStore(aStoreID);
			}
			// refreshViewStatus runs after removal so the count, side bar and empty page reflect
			// the smaller list.
			refreshViewStatus();
			sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
		}
	}

	@Override
	public void OnStoreDefaultPhoneChanged(int aStoreID, StorePhones[] aPhonenumber, String aBelong2UserID) {
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				// Replaces the store's default phone numbers in the data source, then queues a
				// redraw.
				mShopListManager.updateStoreDefaultPhone(aStoreID, aPhonenumber);
			}
			sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
		}

	}

	@Override
	public void OnStoreStayChanged(int aStoreID, boolean isStay,
			String aBelong2UserID) {
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				// Updates the store's stay flag in the data source, then queues a redraw.
				mShopListManager.updateStoreStay(aStoreID, isStay);
			}
			sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
		}
	}

	@Override
	public void OnStoreStarChanged(int aStoreID, int aStars, int aSelfStar,
			String aBelong2UserID) {
		if (aBelong2UserID != null
				&& aBelong2UserID.equals(PublicFunction.getUserId())) {
			if (mShopListManager != null) {
				// Stores both star values in the data source, then queues a redraw, which can
				// matter when sorting by stars.
				mShopListManager.updateStoreStars(aStoreID, aStars, aSelfStar);
			}
			sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Observer callbacks post these messages instead of redrawing directly; handling one
		// redraws the main list or rebuilds the drawer from storage.
		if (msg.what == HANDLER_STORE_REFRESH_CHANGED) {
			mContactsAdapter.notifyDataSetChanged();
		} else if (msg.what == HANDLER_STORE_REFRESH_NEW_CONTACTS) {
			initSlidingDrawer();
		}
	}
}
