package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.store.homepage.StoreNewMainActivity;
import com.vellania.findstore.FindStoreActivity;
import com.vellania.findstore.FindStoreSearchActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.FriendStoreNear;

public class FindStoreTest extends AppTestBase {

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
	}
}
