package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.midatra.search.GlobalMoreSearch;
import com.midatra.search.GlobalSearch;
import com.midatra.search.StoreSearch;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ShareBase;
import com.vellania.util.PublicFunction;
import com.vellania.search.SearchableActivity;
import com.vellania.share.ShareDetailActivity;

@Config(shadows = StoreEditTest.BeijingGeocoder.class)
public class SearchTest extends AppTestBase {

	@Test
	public void localSearchOfMyStoresOpensTheStore() throws Exception {
		signUp("13800170201", "local");
		MyStoresTest.addStore("测试粥铺", "01062340201");
		final int tNoodles = MyStoresTest.addStore("测试面馆", "01062340202");
		Homepage tHome = StoreEditTest.home();
		MyStoresTest.storeList(tHome, 2);
		shadowOf(tHome).clickMenuItem(R.id.search);
		SearchableActivity tSearch = next(SearchableActivity.class);
		assertEquals(100, tSearch.getIntent().getIntExtra("type", 0));
		EditText tText = (EditText) field(tSearch, "message");
		ListView tList = (ListView) tSearch.findViewById(R.id.search_list);
		tText.setText("不存在");
		assertEquals(View.VISIBLE, tSearch.findViewById(R.id.empty_view).getVisibility());
		tText.setText("面");
		assertEquals(1, tList.getCount());
		tList.performItemClick(null, 0, 0);
		assertEquals(tNoodles, next(StoreNewMainActivity.class).getIntent().getIntExtra("storeid", 0));
		tText.setText("");
		assertEquals(View.GONE, tSearch.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void globalSearchShowsNearbyStoresAndMore() throws Exception {
		signUp("13800170202", "owner");
		int tFirst = MyStoresTest.addStore("测试米线1", "01062340301");
		for (int i = 2; i <= 4; i++) {
			MyStoresTest.addStore("测试米线" + i, "0106234030" + i);
		}
		final boolean[] tShared = { false };
		ApiShare.getInstance().send(MyApplication.context, String.valueOf(tFirst), "米线", "10", null, "测试米线真好吃", false, null,
				null, new OnSendShareListener() {
					public void onSuccess(ShareBase aShareBase) {
						tShared[0] = true;
					}

					public void onFailure(String aResponseCode) {
					}
				});
		waitFor("share", new Callable<Boolean>() {
			public Boolean call() {
				return tShared[0];
			}
		});
		signUp("13800170203", "finder");
		Homepage tHome = StoreEditTest.home();
		tHome.findViewById(R.id.contact_listview_search).performClick();
		final GlobalSearch tSearch = next(GlobalSearch.class);
		((EditText) field(tSearch, "mSearchEditText")).setText("测试米线");
		View tBar = (View) ((EditText) field(tSearch, "mSearchEditText")).getParent();
		tBar.getRootView().findViewById(R.id.global_do_search).performClick();
		final ListView tList = (ListView) tSearch.findViewById(R.id.global_search_list);
		waitFor("results", new Callable<Boolean>() {
			public Boolean call() {
				return tList.getAdapter() != null && tList.getAdapter().getCount() == 3;
			}
		});
		// the store with a matching share offers a search inside its shares
		View tFirstRow = tList.getAdapter().getView(0, null, tList);
		assertEquals(View.VISIBLE, tFirstRow.findViewById(R.id.search_listitem_shareinfo).getVisibility());
		tFirstRow.findViewById(R.id.search_listitem_shareinfo).performClick();
		StoreSearch tInStore = next(StoreSearch.class);
		final ListView tShares = (ListView) tInStore.findViewById(R.id.global_search_list);
		waitFor("the share", new Callable<Boolean>() {
			public Boolean call() {
				return tShares.getCount() - tShares.getHeaderViewsCount() - tShares.getFooterViewsCount() == 1;
			}
		});
		tShares.performItemClick(null, tShares.getHeaderViewsCount(), 0);
		Intent tOpened = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), tOpened.getComponent().getClassName());
		assertTrue(tOpened.getIntExtra("shareid", 0) > 0);
		View tLast = tList.getAdapter().getView(2, null, tList);
		assertEquals(View.VISIBLE, tLast.findViewById(R.id.search_listitem_showmore).getVisibility());
		tLast.findViewById(R.id.search_listitem_showmore).performClick();
		final GlobalMoreSearch tMore = next(GlobalMoreSearch.class);
		assertEquals("测试米线", tMore.getIntent().getAction());
		final ListView tMoreList = (ListView) tMore.findViewById(R.id.global_search_list);
		waitFor("all four", new Callable<Boolean>() {
			public Boolean call() {
				return tMoreList.getCount() - tMoreList.getFooterViewsCount() == 4;
			}
		});
	}
	@Test
	public void globalSearchShowsFriendsStoresAndMore() throws Exception {
		signUp("13800170801", "owner");
		String tOwner = PublicFunction.getUserId();
		for (int i = 1; i <= 4; i++) {
			MyStoresTest.addStore("测试酸辣粉" + i, "0106234080" + i);
		}
		signUp("13800170802", "friend");
		FriendsTest.addFriend(tOwner);
		Homepage tHome = StoreEditTest.home();
		tHome.findViewById(R.id.contact_listview_search).performClick();
		GlobalSearch tSearch = next(GlobalSearch.class);
		EditText tText = (EditText) field(tSearch, "mSearchEditText");
		tText.setText("测试酸辣粉");
		tText.getRootView().findViewById(R.id.global_do_search).performClick();
		final ListView tList = (ListView) tSearch.findViewById(R.id.global_search_list);
		waitFor("three of four", () -> tList.getAdapter() != null && tList.getAdapter().getCount() == 3);
		View tLast = tList.getAdapter().getView(2, null, tList);
		tLast.findViewById(R.id.search_listitem_showmore).performClick();
		GlobalMoreSearch tMore = next(GlobalMoreSearch.class);
		assertEquals("0", tMore.getIntent().getType());
		final ListView tMoreList = (ListView) tMore.findViewById(R.id.global_search_list);
		waitFor("all four", () -> tMoreList.getCount() - tMoreList.getFooterViewsCount() == 4);
	}
}
