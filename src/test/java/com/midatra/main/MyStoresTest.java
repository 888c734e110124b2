package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.store.homepage.StoreNewMainActivity;
import com.midatra.video.FFmpegRecorderActivity;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.store.FriendsStoreInfoUtils.FriendsStoreInfoOrderBy;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;

@Config(shadows = StoreEditTest.BeijingGeocoder.class)
public class MyStoresTest extends AppTestBase {

	/** Creates a store in 北京, far from the tests' GPS fix, through the app's ApiStore.add as the map screen does; returns its id. */
	static int addStore(String aName, String aPhone) throws Exception {
		return addStore(aName, aPhone, 0, "116.50,39.80").getId();
	}

	static StoreDetail addStore(String aName, String aPhone, int aLogo, String aGps) throws Exception {
		final StoreDetail[] tStore = { null };
		final int[] tId = { 0 };
		ApiStore.getInstance().add(MyApplication.context, "86", aPhone, aName, aLogo, 1, "北京", "{\"city\":\"北京\",\"detail\":\"北京\"}", aGps, aName,
				new OnAddStoreListener() {
					public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags) {
						tId[0] = aStoreDetail.getId();
						tStore[0] = aStoreDetail;
					}

					public void onFailure(String aResponseCode) {
						tId[0] = -1;
					}
				});
		waitFor("add " + aName, new Callable<Boolean>() {
			public Boolean call() {
				return tId[0] != 0;
			}
		});
		assertTrue(tId[0] > 0);
		return tStore[0];
	}

	static ListView storeList(final Homepage aHome, final int aCount) throws Exception {
		final ListView tList = (ListView) aHome.findViewById(R.id.store_main_list);
		waitFor(aCount + " stores", new Callable<Boolean>() {

			public Boolean call() {
				return tList.getCount() - tList.getHeaderViewsCount() - tList.getFooterViewsCount() == aCount;
			}
		});
		return tList;
	}

	static String name(ListView aList, int aRow) {
		return ((StoreBase) aList.getItemAtPosition(aList.getHeaderViewsCount() + aRow)).getName();
	}

	@Test
	public void browseSortOpenAndDeleteMyStores() throws Exception {
		signUp("13800170101", "browse");
		addStore("Cherry", "01062340001");
		final int tBanana = addStore("Banana", "01062340002");
		addStore("Apple", "01062340003", 0, "116.31,39.98");
		Homepage tHome = StoreEditTest.home();
		// the nearby one first, then all by letter
		final ListView tList = storeList(tHome, 4);
		assertEquals("Apple", name(tList, 0));
		assertEquals("Apple", name(tList, 1));
		assertEquals("Cherry", name(tList, 3));
		assertEquals(3, StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z).length);
		// by time: no letter bar
		shadowOf(tHome).clickMenuItem(R.id.store_of_user_rank_time);
		assertEquals(View.INVISIBLE, tHome.findViewById(R.id.store_bladeview).getVisibility());
		assertEquals("2", ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ORDER_BY_TYPE));
		// open one
		tList.performItemClick(null, tList.getHeaderViewsCount() + 2, 0);
		StoreNewMainActivity tPage = next(StoreNewMainActivity.class);
		assertEquals(tBanana, tPage.getIntent().getIntExtra("storeid", 0));
		// post a photo for one: the row's share button opens the camera with the store
		View tRow = tList.getAdapter().getView(tList.getHeaderViewsCount() + 3, null, tList);
		tRow.findViewById(R.id.share).performClick();
		assertEquals(FFmpegRecorderActivity.class.getName(),
				shadowOf((Application) MyApplication.context).getNextStartedActivity().getComponent().getClassName());
		// share one: long press, "share" opens the share dialog
		tList.getOnItemLongClickListener().onItemLongClick(tList, null, tList.getHeaderViewsCount() + 3, 0);
		Dialog tMenuDialog = ShadowDialog.getLatestDialog();
		((ListView) tMenuDialog.findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
		assertFalse(tMenuDialog.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() != tMenuDialog && ShadowDialog.getLatestDialog().isShowing());
		// delete one: long press, "delete", confirm
		tList.getOnItemLongClickListener().onItemLongClick(tList, null, tList.getHeaderViewsCount() + 2, 0);
		ListView tMenu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		tMenu.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		Map<?, ?> tStores = (Map<?, ?>) field(sServer.getState(), "mStores");
		final Map<?, ?> tFavs = (Map<?, ?>) field(tStores.get(tBanana), "mFavs");
		waitFor("deleted on the server", new Callable<Boolean>() {
			public Boolean call() {
				return tFavs.isEmpty();
			}
		});
		waitFor("deleted here", new Callable<Boolean>() {
			public Boolean call() {
				return StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z).length == 2;
			}
		});
		storeList(tHome, 3);
	}
}
