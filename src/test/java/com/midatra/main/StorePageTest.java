package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.MapView;
import com.midatra.friend.ShowFavListActivity;
import com.midatra.store.StoreBaseMap;
import com.midatra.store.homepage.StoreEvaluateActivity;
import com.midatra.store.homepage.StoreMainActivity;
import com.midatra.store.homepage.StoreMainFragment;
import com.midatra.store.homepage.StoreMessageBoardAdapter;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.midatra.store.homepage.StoreShareAdapter;
import com.midatra.store.share.StoreShareActivity;
import com.vellania.api.ApiShare;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.database.store.StoreInfoObserver;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;
import com.vellania.share.FoodShareList;
import com.vellania.share.FoodShareListFragment;
import com.vellania.sharecommentview.EditComment;
import com.vellania.util.PublicFunction;
import com.vellania.util.WebViewActivity;

public class StorePageTest extends AppTestBase {

	/** A GPS fix for the app (the map SDK's location stand-in reads Android's LocationManager). */
	static void gpsFix(double aLat, double aLng) throws Exception {
		Field tProxy = LocationManagerProxy.class.getDeclaredField("mInstance");
		tProxy.setAccessible(true);
		tProxy.set(null, null);
		Location tLocation = new Location(LocationManager.GPS_PROVIDER);
		tLocation.setLatitude(aLat);
		tLocation.setLongitude(aLng);
		tLocation.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) MyApplication.context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, tLocation);
	}

	/** Adds a store as the add-store screens do (ApiStore.add, then kept in my stores); returns its id. */
	static int addStore(String aName, String aPhone, double aLat, double aLng) throws Exception {
		final StoreDetail[] tResult = new StoreDetail[1];
		ApiStore.getInstance().add(MyApplication.context, "86", aPhone, aName, 0, 0, "北京",
				"{\"city\":\"北京\",\"detail\":\"" + aName + "路1号\"}", aLng + "," + aLat + ",0", aName, new OnAddStoreListener() {
					public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags) {
						StoreInfoStorage.getInstance().setStoreInfo(aStoreDetail.getStoreBase(), PublicFunction.getUserId(), true);
						tResult[0] = aStoreDetail;
					}

					public void onFailure(String aResponseCode) {
						throw new AssertionError(aResponseCode);
					}
				});
		waitFor("store added", new Callable<Boolean>() {
			public Boolean call() {
				return tResult[0] != null;
			}
		});
		return tResult[0].getId();
	}

	static Object serverStore(int aId) throws Exception {
		Map<Integer, Object> tStores = field(sServer.getState(), "mStores");
		return tStores.get(aId);
	}

	/** The store page with the extras that StoreUtils.showStoreDetailView gives it (no belonging user: ""). */
	static StoreNewMainActivity openStorePage(int aStoreId) throws Exception {
		Intent tIntent = new Intent(MyApplication.context, StoreNewMainActivity.class).putExtra("storeid", aStoreId).putExtra("userid", "");
		return waitForPage(start(StoreNewMainActivity.class, tIntent));
	}

	static StoreNewMainActivity waitForPage(final StoreNewMainActivity aPage) throws Exception {
		waitFor("store page", new Callable<Boolean>() {
			public Boolean call() {
				Fragment tMain = aPage.getSupportFragmentManager().findFragmentById(R.id.store_new_main_content);
				return tMain instanceof StoreMainFragment && tMain.getView() != null;
			}
		});
		return aPage;
	}

	@Test
	public void rateTheStoreThenReadAllRatings() throws Exception {
		signUp("13800180002", "评分人");
		gpsFix(30.18, 120.18);
		final int tId = addStore("评分小馆", "13800189002", 30.18, 120.18);
		final StoreNewMainActivity tPage = openStorePage(tId);
		tPage.findViewById(R.id.homepage_store_evalulation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tRate = tPage.getSupportFragmentManager().findFragmentById(R.id.store_new_main_sub_content).getView();
		((RatingBar) tRate.findViewById(R.id.store_evaluate_fragment_rating_bar)).setRating(4f);
		final String tRating = tapEmoji(tRate.findViewById(R.id.store_evaluate_fragment_emoji_keyboard),
				tRate.findViewById(R.id.store_evaluate_fragment_emoji_view)) + "面条很好";
		((EditText) tRate.findViewById(R.id.store_evaluate_fragment_content)).append("面条很好");
		shadowOf(tPage).clickMenuItem(R.id.next);
		waitFor("rating sent", new Callable<Boolean>() {
			public Boolean call() {
				return tPage.getSupportFragmentManager().getBackStackEntryCount() == 0;
			}
		});
		assertEquals("好友评分 1", ((TextView) tPage.findViewById(R.id.homepage_store_friend_evalulation_title)).getText().toString());
		Map<String, Object> tStars = field(serverStore(tId), "mStars");
		Object tStar = tStars.values().iterator().next();
		assertEquals(8, (int) (Integer) field(tStar, "mStar"));
		assertEquals(tRating, field(tStar, "mContent"));
		assertEquals(8, StoreInfoStorage.getInstance().getStoreBase(tId, PublicFunction.getUserId()).getSelfstar());

		tPage.findViewById(R.id.homepage_store_friend_evalulation).performClick();
		final StoreEvaluateActivity tAll = next(StoreEvaluateActivity.class);
		final ListView tList = (ListView) tAll.findViewById(R.id.store_evaluate_list);
		waitFor("ratings", new Callable<Boolean>() {
			public Boolean call() {
				return tList.getAdapter().getCount() == 2;
			}
		});
		View tRow = tList.getAdapter().getView(0, null, tList);
		assertEquals("评分人", ((TextView) tRow.findViewById(R.id.store_evaluate_username)).getText().toString());
		assertEquals(tRating, ((TextView) tRow.findViewById(R.id.store_evaluate_content)).getText().toString());
	}

	/** EditComment as StoreMainActivity starts it (for a result): fill it, tap "done", hand the result back. */
	static void finishEditComment(StoreMainActivity aStore, String aText, String aPwd) throws Exception {
		Intent tStarted = shadowOf(aStore).peekNextStartedActivityForResult().intent;
		final EditComment tEdit = next(EditComment.class);
		((EditText) tEdit.findViewById(aPwd == null ? R.id.comment : R.id.wifiname)).setText(aText);
		if (aPwd != null) {
			((EditText) tEdit.findViewById(R.id.wifipwd)).setText(aPwd);
		}
		shadowOf(tEdit).clickMenuItem(R.id.next);
		waitFor("tag saved", new Callable<Boolean>() {
			public Boolean call() {
				return tEdit.isFinishing();
			}
		});
		shadowOf(aStore).receiveResult(tStarted, shadowOf(tEdit).getResultCode(), shadowOf(tEdit).getResultIntent());
	}

	static String boardText(ViewGroup aBoard) {
		StringBuilder tRet = new StringBuilder();
		for (int i = 0; i < aBoard.getChildCount(); i++) {
			tRet.append(((TextView) aBoard.getChildAt(i)).getText()).append('|');
		}
		return tRet.toString();
	}

	@Test
	public void messageBoardTagsAddEditDeleteAndWifi() throws Exception {
		signUp("13800180003", "留言人");
		gpsFix(30.18, 120.18);
		final int tId = addStore("留言小馆", "13800189003", 30.18, 120.18);
		Intent tIntent = new Intent(MyApplication.context, StoreMainActivity.class).putExtra("storeid", tId).putExtra("userid", "");
		ActivityController<StoreMainActivity> tController = Robolectric.buildActivity(StoreMainActivity.class, tIntent).setup();
		final StoreMainActivity tStore = tController.get();
		((ViewGroup) tStore.findViewById(R.id.store_main_header_action_tabs)).getChildAt(1).performClick();
		ListView tList = (ListView) tStore.findViewById(R.id.store_main_content_list);
		final StoreMessageBoardAdapter tAdapter = (StoreMessageBoardAdapter) ((HeaderViewListAdapter) tList.getAdapter()).getWrappedAdapter();
		waitFor("board", new Callable<Boolean>() {
			public Boolean call() {
				return tAdapter.isLoadData();
			}
		});
		View tItem = tAdapter.getView(0, null, tList);
		ViewGroup tBoard = (ViewGroup) tItem.findViewById(R.id.message_board_content);
		tItem.findViewById(R.id.add_more_message_btn).performClick();
		finishEditComment(tStore, "辣得好", null);
		List<Object> tTags = field(serverStore(tId), "mTags");
		assertEquals("辣得好", field(tTags.get(0), "mContent"));
		assertTrue(boardText(tBoard), boardText(tBoard).contains("辣得好|"));
		// laid out as the list lays it out: the tags start inside the board's background padding
		tItem.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tItem.layout(0, 0, 480, tItem.getMeasuredHeight());
		Rect tPadding = new Rect();
		tBoard.getBackground().getPadding(tPadding);
		assertTrue(tPadding.left > 0);
		assertEquals(tPadding.left, tBoard.getChildAt(0).getLeft());

		tBoard.getChildAt(tBoard.getChildCount() - 1).performClick();
		shadowOf((Application) MyApplication.context).getLatestPopupWindow().getContentView().findViewById(R.id.edit).performClick();
		finishEditComment(tStore, "不太辣", null);
		assertEquals("不太辣", field(tTags.get(0), "mContent"));
		assertTrue(boardText(tBoard), boardText(tBoard).contains("不太辣|"));

		tBoard.getChildAt(0).performClick();
		finishEditComment(tStore, "mian", "88888888");
		assertEquals("88888888", field(field(serverStore(tId), "mWifi"), "mPwd"));
		assertTrue(boardText(tBoard), boardText(tBoard).contains("mian"));

		tBoard.getChildAt(tBoard.getChildCount() - 1).performClick();
		shadowOf((Application) MyApplication.context).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		waitFor("tag deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(serverStore(tId), "mTags")).isEmpty();
			}
		});
		assertTrue(boardText(tBoard), !boardText(tBoard).contains("不太辣"));

		// closed, the page no longer listens for store changes
		tController.pause().stop().destroy();
		assertFalse(((List<?>) field(StoreInfoObserver.getInstance(), "mListeners")).contains(tStore));
	}

	/** A reply to one of the store's shares that the server refuses (the share is gone) is taken back. */
	@Test
	public void aRefusedReplyToAStoreShareIsTakenBack() throws Exception {
		signUp("13800180014", "回复人");
		gpsFix(30.18, 120.18);
		int tId = addStore("回复小馆", "13800189014", 30.18, 120.18);
		share(tId, "凉面", "不错");
		Intent tIntent = new Intent(MyApplication.context, StoreMainActivity.class).putExtra("storeid", tId).putExtra("userid", "");
		StoreMainActivity tStore = start(StoreMainActivity.class, tIntent);
		((ViewGroup) tStore.findViewById(R.id.store_main_header_action_tabs)).getChildAt(3).performClick();
		ListView tList = (ListView) tStore.findViewById(R.id.store_main_content_list);
		final StoreShareAdapter tAdapter = (StoreShareAdapter) ((HeaderViewListAdapter) tList.getAdapter()).getWrappedAdapter();
		waitFor("the share", () -> {
			ShareTest.passTime();
			return tAdapter.getCount() > 0;
		});
		ShareDetail tShare = tAdapter.getItem(0);
		ShareTest.shares().remove(tShare.getBase().getShare_id());
		tStore.onCommentClick(tShare);
		((EditText) tStore.findViewById(R.id.comment_share_edittext)).setText("还去吗");
		tStore.findViewById(R.id.comment_share_send).performClick();
		waitFor("refused", () -> ShadowToast.getLatestToast() != null);
		assertEquals(0, tShare.getComments() == null ? 0 : tShare.getComments().length);
	}

	static View subPage(final StoreNewMainActivity aPage) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		return aPage.getSupportFragmentManager().findFragmentById(R.id.store_new_main_sub_content).getView();
	}

	static void waitBackToPage(final StoreNewMainActivity aPage) throws Exception {
		waitFor("back on the store page", new Callable<Boolean>() {
			public Boolean call() {
				return aPage.getSupportFragmentManager().getBackStackEntryCount() == 0;
			}
		});
	}

	@Test
	public void recordSpendingThenReadFriendsSpending() throws Exception {
		signUp("13800180004", "消费人");
		gpsFix(30.18, 120.18);
		final int tId = addStore("消费小馆", "13800189004", 30.18, 120.18);
		final StoreNewMainActivity tPage = openStorePage(tId);
		tPage.findViewById(R.id.homepage_store_show_price).performClick();
		View tEdit = subPage(tPage);
		// the count starts at one person: "+" makes two, "−" goes no lower than one
		EditText tCount = (EditText) tEdit.findViewById(R.id.store_consume_user_count);
		tEdit.findViewById(R.id.store_consume_plus).performClick();
		assertEquals("2", tCount.getText().toString());
		tEdit.findViewById(R.id.store_consume_minus).performClick();
		tEdit.findViewById(R.id.store_consume_minus).performClick();
		assertEquals("1", tCount.getText().toString());
		tEdit.findViewById(R.id.store_consume_plus).performClick();
		shadowOf(tPage).clickMenuItem(R.id.next);
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		((EditText) tEdit.findViewById(R.id.store_consume_price_view)).setText("300");
		shadowOf(tPage).clickMenuItem(R.id.next);
		waitBackToPage(tPage);
		assertEquals("150元", ((TextView) tPage.findViewById(R.id.homepage_store_friend_price_content)).getText().toString());
		List<Object> tConsumes = field(serverStore(tId), "mConsumes");
		assertEquals(300, (int) (Integer) field(tConsumes.get(0), "mTotalprice"));
		assertEquals(1, StoreInfoStorage.getInstance().getStoreDetailInfo(tId, "").getConsumeInfo().getTotal());

		tPage.findViewById(R.id.homepage_store_friend_price).performClick();
		final ListView tList = (ListView) subPage(tPage).findViewById(R.id.store_consume_view);
		waitFor("spending list", new Callable<Boolean>() {
			public Boolean call() {
				return tList.getAdapter().getCount() == 2;
			}
		});
		View tRow = tList.getAdapter().getView(0, null, tList);
		assertEquals("2人消费共300元", ((TextView) tRow.findViewById(R.id.store_main_consume_detail)).getText().toString());
		assertEquals("消费人", ((TextView) tRow.findViewById(R.id.store_main_consume_user_name)).getText().toString());
	}

	@Test
	public void callTheStoreAndShowItOnTheMap() throws Exception {
		signUp("13800180005", "打电话");
		gpsFix(30.18, 120.18);
		int tId = addStore("电话小馆", "13800189005", 30.18, 120.18);
		StoreNewMainActivity tPage = openStorePage(tId);
		tPage.findViewById(R.id.homepage_store_phone).performClick();
		ListView tPhones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		shadowOf(tPhones).performItemClick(0);
		Intent tCall = shadowOf(tPage).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, tCall.getAction());
		assertTrue(tCall.getData().toString(), tCall.getData().toString().endsWith("13800189005"));

		tPage.findViewById(R.id.homepage_store_position).performClick();
		StoreBaseMap tMap = next(StoreBaseMap.class);
		MapView tMapView = (MapView) tMap.findViewById(R.id.map);
		View tInfo = tMapView.getChildAt(tMapView.getChildCount() - 1);
		assertEquals("电话小馆", ((TextView) tInfo.findViewById(R.id.radar_title)).getText().toString());
		tInfo.performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_menu_content_list)).performItemClick(0);
		Intent tGeo = shadowOf(tMap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tGeo.getAction());
		assertEquals("geo:30.18,120.18?q=电话小馆", tGeo.getData().toString());
	}

	/** A share about store aStoreId posted by the signed-in user, as the share screens post it (ApiShare.send). */
	static void share(int aStoreId, String aFood, String aText) throws Exception {
		final ShareBase[] tShare = new ShareBase[1];
		ApiShare.getInstance().send(MyApplication.context, String.valueOf(aStoreId), aFood, "68", null, aText, false, null, null,
				new OnSendShareListener() {
					public void onSuccess(ShareBase aShareBase) {
						tShare[0] = aShareBase;
					}

					public void onFailure(String aResponseCode) {
						throw new AssertionError(aResponseCode);
					}
				});
		waitFor("share posted", new Callable<Boolean>() {
			public Boolean call() {
				return tShare[0] != null;
			}
		});
	}

	@Test
	public void specialsOfTheStoreAndItsShares() throws Exception {
		signUp("13800180006", "特色人");
		gpsFix(30.18, 120.18);
		int tId = addStore("特色小馆", "13800189006", 30.18, 120.18);
		share(tId, "水煮鱼", "好吃");
		StoreNewMainActivity tPage = openStorePage(tId);
		assertEquals(View.VISIBLE, tPage.findViewById(R.id.store_main_food_logo_list).getVisibility());
		tPage.findViewById(R.id.store_main_food_logo_list).performClick();
		final GridView tGrid = (GridView) subPage(tPage).findViewById(R.id.store_special_food_view);
		waitFor("specials", new Callable<Boolean>() {
			public Boolean call() {
				return tGrid.getAdapter().getCount() == 1;
			}
		});
		View tDish = tGrid.getAdapter().getView(0, null, tGrid);
		assertEquals("水煮鱼(1)", ((TextView) tDish.findViewById(R.id.store_main_special_food_name)).getText().toString());
		tGrid.getOnItemClickListener().onItemClick(tGrid, tDish, 0, 0);
		Intent tDishShares = shadowOf(tPage).getNextStartedActivity();
		assertEquals(FoodShareList.class.getName(), tDishShares.getComponent().getClassName());
		assertEquals("水煮鱼", tDishShares.getStringExtra("foodname"));

		shadowOf(tPage).clickMenuItem(android.R.id.home);
		waitBackToPage(tPage);
		tPage.findViewById(R.id.homepage_store_share_info).performClick();
		StoreShareActivity tShares = next(StoreShareActivity.class);
		assertEquals(tId, tShares.getStoreBase().getId());
		assertEquals(2, ((ViewPager) tShares.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void friendsWhoSavedTheStoreThenItsSharesByFriendsAndByAll() throws Exception {
		gpsFix(30.18, 120.18);
		signUp("13800180007", "收藏友");
		String tFriend = PublicFunction.getUserId();
		int tId = addStore("收藏小馆", "13800189007", 30.18, 120.18);
		share(tId, "酸菜鱼", "朋友说好");
		signUp("13800180008", "路人");
		share(tId, "毛血旺", "路人说好");
		signUp("13800180009", "看收藏");
		FriendsTest.addFriend(tFriend);
		StoreEditTest.save(tId, "13800189007");
		StoreNewMainActivity tPage = openStorePage(tId);
		assertEquals("1位好友收藏了这家店", ((TextView) tPage.findViewById(R.id.homepage_store_friend_fav_list_title)).getText().toString());
		// the friend's avatar alone: not mine, though I saved it too
		assertEquals(View.VISIBLE, tPage.findViewById(R.id.homepage_store_friend_avatar_1).getVisibility());
		assertEquals(View.GONE, tPage.findViewById(R.id.homepage_store_friend_avatar_2).getVisibility());
		tPage.findViewById(R.id.homepage_store_friend_fav_list).performClick();
		ShowFavListActivity tSavers = next(ShowFavListActivity.class);
		final ListView tList = (ListView) tSavers.findViewById(R.id.citys_list);
		waitFor("who saved it", new Callable<Boolean>() {
			public Boolean call() {
				return tList.getAdapter().getCount() == 1;
			}
		});
		assertEquals("收藏友", ((TextView) tList.getAdapter().getView(0, null, tList).findViewById(R.id.friend_listitem_name)).getText().toString());

		tPage.findViewById(R.id.homepage_store_share_info).performClick();
		StoreShareActivity tShares = next(StoreShareActivity.class);
		final List<ListView> tTabs = new ArrayList<ListView>();
		for (Fragment tTab : tShares.getSupportFragmentManager().getFragments()) {
			if (tTab instanceof FoodShareListFragment) {
				tTabs.add((ListView) tTab.getView().findViewById(R.id.foodlistheader));
			}
		}
		waitFor("shares of friends and of all", new Callable<Boolean>() {
			public Boolean call() {
				ShareTest.passTime();
				return ShareTest.row(tTabs.get(0), "朋友说好") >= 0 && ShareTest.row(tTabs.get(1), "路人说好") >= 0;
			}
		});
		assertEquals(-1, ShareTest.row(tTabs.get(0), "路人说好"));
		assertTrue(ShareTest.row(tTabs.get(1), "朋友说好") >= 0);
	}

	@Test
	public void groupBuyPageOfTheStore() throws Exception {
		signUp("13800180010", "团购人");
		gpsFix(30.18, 120.18);
		int tId = addStore("团购小馆", "13800189010", 30.18, 120.18);
		// the server's own business data: no request of the app sets it
		Field tGroup = serverStore(tId).getClass().getDeclaredField("mGroup");
		tGroup.setAccessible(true);
		tGroup.setBoolean(serverStore(tId), true);
		final StoreNewMainActivity tPage = openStorePage(tId);
		waitFor("group-buy row", new Callable<Boolean>() {
			public Boolean call() {
				return tPage.findViewById(R.id.homepage_store_tuan_info).getVisibility() == View.VISIBLE;
			}
		});
		tPage.findViewById(R.id.homepage_store_tuan_info).performClick();
		WebViewActivity tWeb = next(WebViewActivity.class);
		assertEquals("http://127.0.0.1:" + sServer.getPort() + "/tuan?store_id=" + tId,
				shadowOf((WebView) tWeb.findViewById(R.id.WV_VellaniaWebView_Content)).getLastLoadedUrl());
	}
}
