package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.midatra.store.find.FindStoreIndex;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.vellania.findstore.FindFriendStoreActivity;
import com.vellania.findstore.FindStoreActivity;
import com.vellania.findstore.FindStoreSearchActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.location.SelectLocationActivity;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.StoreAddressInfo;
import com.vellania.radar.FriendshipStoreRadar;
import com.vellania.util.PublicFunction;

/** The place picker reads addresses from Android's Geocoder: StoreEditTest's stands in for it. */
@Config(shadows = StoreEditTest.BeijingGeocoder.class)
public class FindStoreTest extends AppTestBase {

	/** A friend (aFriendMobile) who saved stores at the given places (lat, lng pairs), then I sign up as aMe and add him. */
	static int[] friendSaved(String aFriendMobile, String aMe, String[] aNames, double... aPlaces) throws Exception {
		signUp(aFriendMobile, "好友" + aFriendMobile.substring(9));
		String tFriend = PublicFunction.getUserId();
		int[] tIds = new int[aNames.length];
		for (int i = 0; i < aNames.length; i++) {
			tIds[i] = StorePageTest.addStore(aNames[i], "1380018" + (91 + i) + aFriendMobile.substring(9), aPlaces[2 * i], aPlaces[2 * i + 1]);
		}
		signUp(aMe, "我" + aMe.substring(9));
		FriendsTest.addFriend(tFriend);
		return tIds;
	}

	/** Row of aStoreId in a store list (its footer has no store), -1 while it is not there. */
	static int row(ListView aList, int aStoreId) {
		for (int i = 0; i < aList.getAdapter().getCount(); i++) {
			Object tItem = aList.getAdapter().getItem(i);
			if (tItem instanceof FriendStoreNear && ((FriendStoreNear) tItem).getStoreBase().getId() == aStoreId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void nearbyStoresListThenOpenOne() throws Exception {
		signUp("13800180011", "附近人");
		StorePageTest.gpsFix(30.28, 120.28);
		final int tId = StorePageTest.addStore("附近面馆", "13800189011", 30.28, 120.28);
		final FindStoreActivity tFind = start(FindStoreActivity.class, new Intent(MyApplication.context, FindStoreActivity.class));
		final ListView tList = (ListView) tFind.findViewById(R.id.listview);
		waitFor("store in the nearby list", new Callable<Boolean>() {
			public Boolean call() {
				return row(tList, tId) >= 0;
			}
		});
		assertEquals(0, row(tList, tId));
		assertEquals("附近面馆", ((TextView) tList.getAdapter().getView(0, null, tList).findViewById(R.id.friendstore_near_name)).getText().toString());
		// scrolled to the end: a partial last page is not asked for again, the store is listed once
		tList.setSelection(tList.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tList.getCount() - 1, tList.getLastVisiblePosition());
		tFind.onScrollStateChanged(tList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("no load pending", () -> ((View) field(tFind, "mLoadingFooterView")).getVisibility() == View.GONE);
		int tTimes = 0;
		for (int i = 0; i < tList.getAdapter().getCount(); i++) {
			Object tItem = tList.getAdapter().getItem(i);
			tTimes += tItem instanceof FriendStoreNear && ((FriendStoreNear) tItem).getStoreBase().getId() == tId ? 1 : 0;
		}
		assertEquals(1, tTimes);
		tList.performItemClick(null, row(tList, tId), 0);
		StoreNewMainActivity tPage = StorePageTest.waitForPage(next(StoreNewMainActivity.class));
		assertEquals("附近面馆", tPage.getSupportActionBar().getTitle());
	}

	@Test
	public void keywordSearchOverAllStoresNearby() throws Exception {
		signUp("13800180012", "搜索人");
		StorePageTest.gpsFix(30.38, 120.38);
		final int tId = StorePageTest.addStore("寻味川菜馆", "13800189012", 30.38, 120.38);
		StorePageTest.addStore("粤式茶餐厅", "13800189013", 30.38, 120.38);
		FindStoreActivity tFind = start(FindStoreActivity.class, new Intent(MyApplication.context, FindStoreActivity.class));
		shadowOf(tFind).clickMenuItem(R.id.findstore_search);
		final FindStoreSearchActivity tSearch = next(FindStoreSearchActivity.class);
		final ListView tList = (ListView) tSearch.findViewById(R.id.searchlist);
		((EditText) tSearch.findViewById(R.id.message)).setText("川菜");
		tSearch.findViewById(R.id.search).performClick();
		waitFor("search result", new Callable<Boolean>() {
			public Boolean call() {
				return row(tList, tId) >= 0;
			}
		});
		assertEquals(0, row(tList, tId));
		assertEquals(1, tList.getAdapter().getCount() - tList.getFooterViewsCount());

		((EditText) tSearch.findViewById(R.id.message)).setText("没有这家店");
		tSearch.findViewById(R.id.search).performClick();
		waitFor("no result", new Callable<Boolean>() {
			public Boolean call() {
				return tSearch.findViewById(R.id.error).getVisibility() == View.VISIBLE;
			}
		});

		// opened with no place, as the search hub does without a GPS fix
		final FindStoreSearchActivity tNoPlace = start(FindStoreSearchActivity.class, new Intent(MyApplication.context, FindStoreSearchActivity.class));
		final ListView tNoPlaceList = (ListView) tNoPlace.findViewById(R.id.searchlist);
		((EditText) tNoPlace.findViewById(R.id.message)).setText("川菜");
		tNoPlace.findViewById(R.id.search).performClick();
		waitFor("search result with no place", new Callable<Boolean>() {
			public Boolean call() {
				return row(tNoPlaceList, tId) >= 0;
			}
		});
	}

	@Test
	public void findFoodHubPressForARandomStoreNearbyAndItsLinks() throws Exception {
		ShadowChoreographer.setPaused(true);
		StorePageTest.gpsFix(25.05, 102.70);
		final int tId = friendSaved("13800180021", "13800180022", new String[] { "过桥米线" }, 25.05, 102.70)[0];
		final FindStoreIndex tHub = start(FindStoreIndex.class, new Intent(MyApplication.context, FindStoreIndex.class));
		tHub.findViewById(R.id.findstore_more_1).performClick();
		assertEquals(FindFriendStoreActivity.class.getName(), shadowOf(tHub).getNextStartedActivity().getComponent().getClassName());
		tHub.findViewById(R.id.findstore_more_2).performClick();
		assertEquals(FindStoreActivity.class.getName(), shadowOf(tHub).getNextStartedActivity().getComponent().getClassName());
		tHub.findViewById(R.id.findstore_more_3).performClick();
		Intent tSearch = shadowOf(tHub).getNextStartedActivity();
		assertEquals(FindStoreSearchActivity.class.getName(), tSearch.getComponent().getClassName());
		assertEquals("102.7,25.05,0", ((StoreAddressInfo) tSearch.getSerializableExtra("storeAddress")).getGps());

		View tButton = tHub.findViewById(R.id.findstore_btn);
		tButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitStepping("a random store", new Callable<Boolean>() {
			public Boolean call() {
				return tHub.findViewById(R.id.findstore_result).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("过桥米线", ((TextView) tHub.findViewById(R.id.findstore_store_name)).getText().toString());
		assertEquals("好友21的搜索结果", ((TextView) tHub.findViewById(R.id.findstore_result_tips)).getText().toString());
		tButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitStepping("the store page", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		StoreNewMainActivity tPage = next(StoreNewMainActivity.class);
		assertEquals(tId, tPage.getIntent().getIntExtra("storeid", 0));
		assertEquals(PublicFunction.getUserId(), tPage.getIntent().getStringExtra("userid"));
	}

	@Test
	public void friendsStoresAroundAPlaceThenAroundAPickedPlace() throws Exception {
		StorePageTest.gpsFix(26.57, 106.71);
		int[] tIds = friendSaved("13800180023", "13800180024", new String[] { "花溪牛肉粉", "肠旺面馆" }, 26.57, 106.71, 26.87, 107.01);
		final int tNear = tIds[0], tFar = tIds[1];
		StorePageTest.addStore("自家面馆", "13800189127", 26.57, 106.71);
		final FindFriendStoreActivity tFind = start(FindFriendStoreActivity.class, new Intent(MyApplication.context, FindFriendStoreActivity.class));
		final ListView tList = (ListView) tFind.findViewById(R.id.listview);
		waitFor("friends' stores", new Callable<Boolean>() {
			public Boolean call() {
				return row(tList, tFar) == 1;
			}
		});
		assertEquals(0, row(tList, tNear));
		assertEquals(2, tList.getAdapter().getCount() - tList.getFooterViewsCount());

		tFind.findViewById(R.id.address_location).performClick();
		Intent tStarted = shadowOf(tFind).peekNextStartedActivityForResult().intent;
		final SelectLocationActivity tPick = next(SelectLocationActivity.class);
		final ListView tPlaces = (ListView) tPick.findViewById(R.id.nearby_location_listview);
		// the user drags the map to the other place
		((MapView) tPick.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(26.87, 107.01)));
		waitFor("the picked place", new Callable<Boolean>() {
			public Boolean call() {
				return tPlaces.getCount() > 0 && tPick.findViewById(R.id.nearby_location_listview_loading).getVisibility() == View.GONE
						&& ((PoiItem) tPlaces.getAdapter().getItem(0)).getLatLonPoint().getLatitude() == 26.87;
			}
		});
		shadowOf(tPick).clickMenuItem(R.id.select_location_finish);
		assertTrue(tPick.isFinishing());
		shadowOf(tFind).receiveResult(tStarted, shadowOf(tPick).getResultCode(), shadowOf(tPick).getResultIntent());
		waitFor("stores around the picked place", new Callable<Boolean>() {
			public Boolean call() {
				return row(tList, tFar) == 0;
			}
		});
		assertEquals(1, row(tList, tNear));
		assertEquals("107.01,26.87,0", tFind.getAddress().getGps());
		// a keyword search from here looks at friends' stores only (not at mine)
		shadowOf(tFind).clickMenuItem(R.id.findstore_search);
		FindStoreSearchActivity tSearch = next(FindStoreSearchActivity.class);
		final ListView tFound = (ListView) tSearch.findViewById(R.id.searchlist);
		((EditText) tSearch.findViewById(R.id.message)).setText("面");
		tSearch.findViewById(R.id.search).performClick();
		waitFor("friends' stores found", new Callable<Boolean>() {
			public Boolean call() {
				return row(tFound, tFar) == 0;
			}
		});
		assertEquals(1, tFound.getAdapter().getCount() - tFound.getFooterViewsCount());
	}

	@Test
	public void radarOfFriendsStoresAroundMeThenOpenOne() throws Exception {
		ShadowChoreographer.setPaused(true);
		StorePageTest.gpsFix(28.20, 112.97);
		int[] tIds = friendSaved("13800180025", "13800180026", new String[] { "口味虾", "远处粉店" }, 28.20, 112.97, 28.60, 113.37);
		final FriendshipStoreRadar tRadar = start(FriendshipStoreRadar.class, new Intent(MyApplication.context, FriendshipStoreRadar.class));
		final ListView tList = (ListView) tRadar.findViewById(R.id.radar_store_listview);
		final ViewPager tCards = (ViewPager) tRadar.findViewById(R.id.store_pager);
		waitStepping("friends' stores on the radar", new Callable<Boolean>() {
			public Boolean call() {
				return tList.getAdapter().getCount() == 1 && tCards.getChildCount() == 1;
			}
		});
		assertEquals(View.GONE, tRadar.findViewById(R.id.radar_search_view).getVisibility());
		View tCard = tCards.getChildAt(0);
		assertEquals("1.口味虾", ((TextView) tCard.findViewById(R.id.friendstore_near_name)).getText().toString());
		assertEquals(tIds[0], ((FriendStoreNear) tList.getAdapter().getItem(0)).getStoreBase().getId());
		// the search bar filters the list by name
		EditText tFilter = (EditText) tRadar.findViewById(R.id.search_bar_et);
		tFilter.setText("虾");
		assertEquals(1, tList.getAdapter().getCount());
		tFilter.setText("米粉");
		assertEquals(View.VISIBLE, tRadar.findViewById(R.id.radar_store_listview_empty).getVisibility());
		tFilter.setText("");
		assertEquals(View.GONE, tRadar.findViewById(R.id.radar_store_listview_empty).getVisibility());
		tCard.performClick();
		final StoreNewMainActivity tPage = next(StoreNewMainActivity.class);
		waitStepping("the store page", new Callable<Boolean>() {
			public Boolean call() {
				return "口味虾".equals(tPage.getSupportActionBar().getTitle());
			}
		});
	}
}
