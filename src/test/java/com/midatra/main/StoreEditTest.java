package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpClient;
import com.midatra.splash.SplashActivity;
import com.midatra.store.AddShopActivity;
import com.midatra.store.AddShopConfirmStoreBaseFragment;
import com.midatra.store.AddShopInputPhoneFragment;
import com.midatra.store.AddStorePhoneFragment;
import com.midatra.store.EditStoreActivity;
import com.midatra.store.EditStoreDetailActivity;
import com.midatra.store.EditStoreLocationActivity;
import com.midatra.store.EditStoreLogoFragment;
import com.midatra.store.EditStoreNameFragment;
import com.midatra.store.StoreChangeNotificationActivity;
import com.midatra.store.StoreUtils;
import com.midatra.tools.SearchLocationActivity;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFavoriteStoreListener;
import com.vellania.api.listener.OnSettingListener;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.database.city.CityInfoTable;
import com.vellania.database.dbmanager.DBManagerSQLiteDB;
import com.vellania.database.store.FriendsStoreInfoUtils.FriendsStoreInfoOrderBy;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.database.store.StoreNoticeInfoStorage;
import com.vellania.findstore.FindStoreActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.location.GpsManager;
import com.vellania.location.LocationUtils;
import com.vellania.location.SelectLocationActivity;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.ServerConfig;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreNear;
import com.vellania.network.http.HttpUtils;
import com.vellania.service.MessagePushService;
import com.vellania.util.PublicFunction;

@Config(shadows = StoreEditTest.BeijingGeocoder.class)
public class StoreEditTest extends AppTestBase {

	/** Starts the program as a user does and returns the home screen. */
	static Homepage home() throws Exception {
		// the map SDK's location proxy is a singleton outside the app's packages, which the application took from
		// the test before: drop it
		GpsManager.getInstance().stop();
		Field tProxy = LocationManagerProxy.class.getDeclaredField("mInstance");
		tProxy.setAccessible(true);
		tProxy.set(null, null);
		ShadowLocationManager tGps = shadowOf((LocationManager) MyApplication.context.getSystemService(Context.LOCATION_SERVICE));
		tGps.setLocationEnabled(true);
		tGps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		start(SplashActivity.class, null);
		// the first start in a JVM loads and instruments most of the program: up to a minute on a busy machine
		for (int i = 0; shadowOf((Application) MyApplication.context).peekNextStartedActivity() == null; i++) {
			try {
				waitFor("home", new Callable<Boolean>() {
					public Boolean call() {
						return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
					}
				});
			} catch (AssertionError e) {
				if (i == 2) {
					throw e;
				}
			}
		}
		Homepage tHome = next(Homepage.class);
		Location tFix = new Location(LocationManager.GPS_PROVIDER);
		tFix.setLatitude(39.98);
		tFix.setLongitude(116.31);
		tFix.setTime(System.currentTimeMillis());
		tGps.simulateLocation(tFix);
		waitFor("gps fix", new Callable<Boolean>() {
			public Boolean call() {
				return GpsManager.getInstance().getCurrentLocation() != null && GpsManager.getInstance().getCurrentLocation().getCity() != null;
			}
		});
		return tHome;
	}

	/** Android's Geocoder on this test device: every point and every name lies at 北京 海淀区 中关村大街 1. */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double aLat, double aLng, int aMax) {
			Address tAddress = new Address(Locale.CHINA);
			tAddress.setAdminArea("北京");
			tAddress.setLocality("北京");
			tAddress.setSubLocality("海淀区");
			tAddress.setThoroughfare("中关村大街");
			tAddress.setSubThoroughfare("1");
			tAddress.setAddressLine(0, "北京海淀区中关村大街1");
			tAddress.setLatitude(aLat);
			tAddress.setLongitude(aLng);
			return Arrays.asList(tAddress);
		}

		@Implementation
		protected List<Address> getFromLocationName(String aName, int aMax) {
			return getFromLocation(39.98, 116.31, aMax);
		}

		@Implementation
		protected List<Address> getFromLocationName(String aName, int aMax, double aLat0, double aLng0, double aLat1, double aLng1) {
			return getFromLocation(39.98, 116.31, aMax);
		}
	}

	/** The shown dialog with this message, once it is there. */
	static Dialog dialog(final String aMessage) throws Exception {
		final Dialog[] tFound = { null };
		waitFor(aMessage, new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog tDialog : ShadowDialog.getShownDialogs()) {
					TextView tText = (TextView) tDialog.findViewById(R.id.vellania_dialog_message);
					if (tDialog.isShowing() && tText != null && tText.getText().toString().equals(aMessage)) {
						tFound[0] = tDialog;
					}
				}
				return tFound[0] != null;
			}
		});
		return tFound[0];
	}

	static <T extends Fragment> T shown(final Activity aActivity, final Class<T> aClass) throws Exception {
		waitFor(aClass.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return aClass.isInstance(((android.support.v4.app.FragmentActivity) aActivity).getSupportFragmentManager()
						.findFragmentById(R.id.details));
			}
		});
		return aClass.cast(((android.support.v4.app.FragmentActivity) aActivity).getSupportFragmentManager().findFragmentById(R.id.details));
	}

	/** A photo as the crop screen leaves it. */
	static File photo() throws Exception {
		File tPhoto = new File(MyApplication.context.getCacheDir(), "logo.jpg");
		FileOutputStream tOut = new FileOutputStream(tPhoto);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, tOut);
		tOut.close();
		return tPhoto;
	}

	@Test
	public void addStoreStepByStep() throws Exception {
		signUp("13800170001", "adder");
		Homepage tHome = home();
		// the action bar's title is white on the dark bar
		TextView tTitle = (TextView) tHome.getSupportActionBar().getCustomView().findViewById(R.id.collect_store_view);
		assertEquals(Color.WHITE, tTitle.getCurrentTextColor());
		tTitle.performClick();
		AddShopActivity tAdd = next(AddShopActivity.class);
		((EditText) tAdd.findViewById(R.id.add_store_name_input)).setText("老王面馆");
		tAdd.findViewById(R.id.add_store_name_input_create).performClick();
		shown(tAdd, AddShopInputPhoneFragment.class);
		((EditText) tAdd.findViewById(R.id.phoneno)).setText("01062345678");
		shadowOf(tAdd).clickMenuItem(R.id.next);
		final AddShopConfirmStoreBaseFragment tConfirm = shown(tAdd, AddShopConfirmStoreBaseFragment.class);
		assertEquals("老王面馆", ((TextView) tAdd.findViewById(R.id.edit_shop_name)).getText().toString());
		// the logo: a cropped photo comes back from the crop screen and is uploaded
		tAdd.findViewById(R.id.edit_shop_logo).performClick();
		EditStoreLogoFragment tLogo = shown(tAdd, EditStoreLogoFragment.class);
		tLogo.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("cropimagepath", photo().getPath()));
		shadowOf(tAdd).clickMenuItem(R.id.next);
		shown(tAdd, AddShopConfirmStoreBaseFragment.class);
		assertTrue((Integer) field(tConfirm, "mEditStoreLogoID") > 0);
		shadowOf(tAdd).clickMenuItem(R.id.next);
		final SelectLocationActivity tMap = next(SelectLocationActivity.class);
		waitFor("current point", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((android.widget.ListView) tMap.findViewById(R.id.nearby_location_listview)).getCount() > 0;
			}
		});
		shadowOf(tMap).clickMenuItem(R.id.select_location_finish);
		waitFor("store saved", new Callable<Boolean>() {
			public Boolean call() {
				return StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z) != null;
			}
		});
		assertEquals("老王面馆", StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z)[0].getName());
		// the offer to share it: its left button says that it shares with no words, then the map screen returns the saved store
		TextView tShareBare = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_left);
		assertEquals("直接分享", tShareBare.getText().toString());
		tShareBare.performClick();
		waitFor("map screen closed", new Callable<Boolean>() {
			public Boolean call() {
				return tMap.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(tMap).getResultCode());
		Object tStore = ((Map<?, ?>) field(sServer.getState(), "mStores")).get(
				StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z)[0].getId());
		assertEquals("老王面馆", field(((List<?>) field(tStore, "mNames")).get(0), "mName"));
		assertEquals(1, ((List<?>) field(tStore, "mPhones")).size());
	}

	@Test
	public void editStoreNamePhonesAndLogo() throws Exception {
		signUp("13800170002", "editor");
		final int tId = MyStoresTest.addStore("测试旧名", "01062340011");
		final EditStoreDetailActivity tDetail = start(EditStoreDetailActivity.class, new Intent().putExtra("storeid", tId));
		waitFor("detail", new Callable<Boolean>() {
			public Boolean call() {
				return "测试旧名".equals(((TextView) tDetail.findViewById(R.id.store_name)).getText().toString());
			}
		});
		// the name
		tDetail.findViewById(R.id.store_name_do).performClick();
		final EditStoreActivity tName = next(EditStoreActivity.class);
		shown(tName, EditStoreNameFragment.class);
		((EditText) tName.findViewById(R.id.shopnameedit)).setText("测试新名");
		shadowOf(tName).clickMenuItem(R.id.next);
		waitFor("name saved", new Callable<Boolean>() {
			public Boolean call() {
				return tName.isFinishing();
			}
		});
		shadowOf(tDetail).receiveResult(shadowOf(tDetail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(tName).getResultIntent());
		assertEquals("测试新名", ((TextView) tDetail.findViewById(R.id.store_name)).getText().toString());
		Object tStore = ((Map<?, ?>) field(sServer.getState(), "mStores")).get(tId);
		assertEquals(2, ((List<?>) field(tStore, "mNames")).size());
		// a second phone
		tDetail.findViewById(R.id.add_phone).performClick();
		final EditStoreActivity tPhone = next(EditStoreActivity.class);
		shown(tPhone, AddStorePhoneFragment.class);
		((EditText) tPhone.findViewById(R.id.phoneno)).setText("01062340012");
		shadowOf(tPhone).clickMenuItem(R.id.next);
		waitFor("phone saved", new Callable<Boolean>() {
			public Boolean call() {
				return tPhone.isFinishing();
			}
		});
		assertEquals(2, ((List<?>) field(tStore, "mPhones")).size());
		shadowOf(tDetail).receiveResult(shadowOf(tDetail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(tPhone).getResultIntent());
		final LinearLayout tRows = (LinearLayout) tDetail.findViewById(R.id.phonelayout);
		assertEquals("01062340012", ((TextView) tRows.getChildAt(1).findViewById(R.id.store_phonenumber)).getText().toString());
		// the first phone, changed: the store's other numbers are offered, a new one is typed
		tRows.getChildAt(0).findViewById(R.id.store_edit_phone_do).performClick();
		final EditStoreActivity tEdit = next(EditStoreActivity.class);
		shown(tEdit, AddStorePhoneFragment.class);
		assertEquals(2, ((ListView) tEdit.findViewById(R.id.phonenolist)).getCount());
		((EditText) tEdit.findViewById(R.id.phoneno)).setText("01062340013");
		shadowOf(tEdit).clickMenuItem(R.id.next);
		waitFor("phone changed", new Callable<Boolean>() {
			public Boolean call() {
				return tEdit.isFinishing();
			}
		});
		shadowOf(tDetail).receiveResult(shadowOf(tDetail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(tEdit).getResultIntent());
		assertEquals("01062340013", ((TextView) tRows.getChildAt(0).findViewById(R.id.store_phonenumber)).getText().toString());
		// the second phone, deleted
		tRows.getChildAt(1).findViewById(R.id.store_delete_phone_do).performClick();
		dialog(tDetail.getString(R.string.queren_delete).replace("#", "01062340012")).findViewById(R.id.vellania_dialog_left).performClick();
		waitFor("phone deleted", new Callable<Boolean>() {
			public Boolean call() {
				return tRows.getChildAt(1).getVisibility() == View.GONE;
			}
		});
		StoreBase tMine = StoreInfoStorage.getInstance().getStoreBase(tId, PublicFunction.getUserId());
		assertEquals(1, tMine.getPhone().length);
		assertEquals("01062340013", tMine.getPhone()[0].getPhone());
		List<String> tLeft = new java.util.ArrayList<String>();
		for (Object tNumber : (List<?>) field(tStore, "mPhones")) {
			if (!(Boolean) field(tNumber, "mDel")) {
				tLeft.add((String) field(tNumber, "mOphone"));
			}
		}
		assertEquals(Arrays.asList("01062340013"), tLeft);
		// the logo: a cropped photo, uploaded and set
		tDetail.findViewById(R.id.store_logo_do).performClick();
		final EditStoreActivity tLogo = next(EditStoreActivity.class);
		shown(tLogo, EditStoreLogoFragment.class).onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra("cropimagepath", photo().getPath()));
		shadowOf(tLogo).clickMenuItem(R.id.next);
		waitFor("logo set", new Callable<Boolean>() {
			public Boolean call() {
				return tLogo.isFinishing();
			}
		});
		shadowOf(tDetail).receiveResult(shadowOf(tDetail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(tLogo).getResultIntent());
		int tPic = (Integer) field(tStore, "mLogo");
		assertTrue(tPic > 2);
		assertEquals(tPic, StoreInfoStorage.getInstance().getStoreBase(tId, PublicFunction.getUserId()).getLogo().getPic_id());
		assertEquals(tPic, ((Pic) shadowOf(tDetail).getResultIntent().getSerializableExtra("newlogo")).getPic_id());
	}

	@Test
	public void saveAStoreOfAnother() throws Exception {
		signUp("13800170003", "owner");
		StoreDetail tOwn = MyStoresTest.addStore("测试老店", "01062340021", 7, "116.50,39.80");
		signUp("13800170004", "saver");
		Homepage tHome = home();
		StoreUtils.gotoConfirmStoreInfo(tHome, tOwn.getStoreBase(), 1);
		AddShopActivity tAdd = next(AddShopActivity.class);
		shown(tAdd, AddShopConfirmStoreBaseFragment.class);
		assertEquals("测试老店", ((TextView) tAdd.findViewById(R.id.edit_shop_name)).getText().toString());
		assertEquals("01062340021", ((TextView) tAdd.findViewById(R.id.edit_shop_number)).getText().toString());
		// the logo: the store's photos are offered, the user takes one
		tAdd.findViewById(R.id.edit_shop_logo).performClick();
		shown(tAdd, EditStoreLogoFragment.class);
		GridView tLogos = (GridView) tAdd.findViewById(R.id.grid);
		assertEquals(1, tLogos.getCount());
		tLogos.performItemClick(null, 0, 0);
		shown(tAdd, AddShopConfirmStoreBaseFragment.class);
		// the phone: the store's numbers are offered, the user types another
		tAdd.findViewById(R.id.edit_shop_number).performClick();
		shown(tAdd, AddStorePhoneFragment.class);
		assertEquals(1, ((ListView) tAdd.findViewById(R.id.phonenolist)).getCount());
		((EditText) tAdd.findViewById(R.id.phoneno)).setText("01062340022");
		shadowOf(tAdd).clickMenuItem(R.id.next);
		shown(tAdd, AddShopConfirmStoreBaseFragment.class);
		assertEquals("01062340022", ((TextView) tAdd.findViewById(R.id.edit_shop_number)).getText().toString());
		shadowOf(tAdd).clickMenuItem(R.id.next);
		final EditStoreLocationActivity tMap = next(EditStoreLocationActivity.class);
		waitFor("address", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) tMap.findViewById(R.id.shoplocation_remark)).getText().length() > 0;
			}
		});
		shadowOf(tMap).clickMenuItem(R.id.edit_location_finish);
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z) != null;
			}
		});
		Object tStore = ((Map<?, ?>) field(sServer.getState(), "mStores")).get(tOwn.getId());
		assertEquals(2, ((Map<?, ?>) field(tStore, "mFavs")).size());
		assertEquals(2, ((List<?>) field(tStore, "mPhones")).size());
		assertEquals("01062340022", StoreInfoStorage.getInstance().getStoreBase(tOwn.getId(), PublicFunction.getUserId()).getPhone()[0].getPhone());
		// the offer to share it, the current city no longer in the phone's city list: "直接分享" shares it all the same
		DBManagerSQLiteDB.getInstance().delete(CityInfoTable.getTableName(), CityInfoTable.CITYNAME + "=?", new String[] { "北京" });
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_left).performClick();
		waitFor("map screen closed", () -> tMap.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tMap).getResultCode());
		boolean tShared = false;
		for (Object tShare : ((Map<?, ?>) field(sServer.getState(), "mShares")).values()) {
			tShared |= field(tShare, "mStore").equals(tOwn.getId()) && field(tShare, "mAuthor").equals(PublicFunction.getUserId());
		}
		assertTrue(tShared);
	}

	@Test
	public void addStoreChecksPhoneAndLogo() throws Exception {
		signUp("13800170005", "checker");
		final int tSaved = MyStoresTest.addStore("测试已存", "01062340031");
		final int tNear = MyStoresTest.addStore("测试邻店", "01062340034", 0, "116.31,39.98").getId();
		home().getSupportActionBar().getCustomView().findViewById(R.id.collect_store_view).performClick();
		AddShopActivity tAdd = next(AddShopActivity.class);
		final ListView tMatches = (ListView) tAdd.findViewById(R.id.add_store_name_list);
		// with no name yet, the stores nearby
		Callable<Boolean> tNearShown = () -> {
			for (int i = 0; i < tMatches.getCount(); i++) {
				if (((StoreNear) tMatches.getAdapter().getItem(i)).getStore().getId() == tNear) {
					return true;
				}
			}
			return false;
		};
		waitFor("the stores nearby", tNearShown);
		// a name like a store's: a second after the typing stops, the stores so named, mine marked as saved
		((EditText) tAdd.findViewById(R.id.add_store_name_input)).setText("测试已存");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the store so named", new Callable<Boolean>() {
			public Boolean call() {
				return tMatches.getCount() == 1 && ((StoreNear) tMatches.getAdapter().getItem(0)).getStore().getId() == tSaved;
			}
		});
		assertFalse(tMatches.getAdapter().getView(0, null, tMatches).findViewById(R.id.store_use_this).isEnabled());
		// the name cleared: the stores nearby again; the next name is searched, no store so named
		((EditText) tAdd.findViewById(R.id.add_store_name_input)).setText("");
		waitFor("the stores nearby again", tNearShown);
		((EditText) tAdd.findViewById(R.id.add_store_name_input)).setText("测试新店");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("no store so named", () -> tMatches.getCount() == 0);
		tAdd.findViewById(R.id.add_store_name_input_create).performClick();
		shown(tAdd, AddShopInputPhoneFragment.class);
		shadowOf(tAdd).clickMenuItem(R.id.next);
		assertEquals("店铺电话不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) tAdd.findViewById(R.id.phoneno)).setText("123");
		shadowOf(tAdd).clickMenuItem(R.id.next);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// a phone of a store I saved already
		((EditText) tAdd.findViewById(R.id.phoneno)).setText("01062340031");
		shadowOf(tAdd).clickMenuItem(R.id.next);
		dialog("电话01062340031已属于店铺“测试已存”").findViewById(R.id.vellania_dialog_left).performClick();
		((EditText) tAdd.findViewById(R.id.phoneno)).setText("01062340032");
		shadowOf(tAdd).clickMenuItem(R.id.next);
		shown(tAdd, AddShopConfirmStoreBaseFragment.class);
		// no logo yet
		shadowOf(tAdd).clickMenuItem(R.id.next);
		dialog("请确认“测试新店”的店铺照片").findViewById(R.id.vellania_dialog_single).performClick();
		shown(tAdd, EditStoreLogoFragment.class);
	}

	@Test
	public void editStorePositionWithPlaceSearch() throws Exception {
		signUp("13800170006", "mover");
		final int tId = MyStoresTest.addStore("测试搬家", "01062340041");
		home();
		// a city list on the phone that lacks the store's city: the map screen asks the server for it
		DBManagerSQLiteDB.getInstance().delete(CityInfoTable.getTableName(), CityInfoTable.CITYNAME + "=?", new String[] { "北京" });
		final EditStoreDetailActivity tDetail = start(EditStoreDetailActivity.class, new Intent().putExtra("storeid", tId));
		waitFor("detail", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) tDetail.findViewById(R.id.store_name)).getText().length() > 0;
			}
		});
		tDetail.findViewById(R.id.mapimg_do).performClick();
		final EditStoreLocationActivity tMap = next(EditStoreLocationActivity.class);
		// both first camera stops are geocoded and each asks for the places used before: each answer selects the
		// store's place again and restarts the 500 ms window, so wait until no request is left before the clock moves
		final Field tClient = HttpUtils.class.getDeclaredField("mAsyncHttpClient");
		final Field tPool = AsyncHttpClient.class.getDeclaredField("threadPool");
		tClient.setAccessible(true);
		tPool.setAccessible(true);
		waitFor("the places used before", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ListView tUsed = (ListView) tMap.findViewById(R.id.oldlocationlist);
				ThreadPoolExecutor tRequests = (ThreadPoolExecutor) tPool.get(tClient.get(null));
				return tUsed.getAdapter() != null && tUsed.getAdapter().getCount() == 1
						&& tRequests.getCompletedTaskCount() == tRequests.getTaskCount();
			}
		});
		// a user looks at the map for a moment: the 500 ms in which moves are taken as his own pass
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(tMap).clickMenuItem(R.id.edit_location_search);
		final SearchLocationActivity tSearch = next(SearchLocationActivity.class);
		((EditText) field(tSearch, "mSearchEditText")).setText("中关村");
		final ListView tTips = (ListView) tSearch.findViewById(R.id.search_location_listview);
		waitFor("tips", new Callable<Boolean>() {
			public Boolean call() {
				return tTips.getCount() > 0;
			}
		});
		tTips.performItemClick(null, 0, 0);
		waitFor("place chosen", new Callable<Boolean>() {
			public Boolean call() {
				return tSearch.isFinishing();
			}
		});
		shadowOf(tMap).receiveResult(shadowOf(tMap).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(tSearch).getResultIntent());
		waitFor("the found place", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				GpsLocation tNow = (GpsLocation) field(tMap, "mCurrentGpsLocation");
				return tNow != null && tNow.getGps().startsWith("116.31");
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms count once
		shadowOf(tMap).clickMenuItem(R.id.edit_location_finish);
		waitFor("moved", new Callable<Boolean>() {
			public Boolean call() {
				return tMap.isFinishing();
			}
		});
		Object tStore = ((Map<?, ?>) field(sServer.getState(), "mStores")).get(tId);
		assertEquals(2, ((List<?>) field(tStore, "mLocs")).size());
		assertEquals("1", CityInfoStorage.getInstance().getCity("北京").getId());
	}

	/** The nearby-stores screen's place picker (SELECT mode) moves the search to a place near its point. */
	@Test
	public void pickAnotherPointForTheNearbyStores() throws Exception {
		signUp("13800170009", "picker");
		StorePageTest.gpsFix(39.90, 116.40);
		final int tId = StorePageTest.addStore("测试中关村店", "01062340061", 39.98, 116.31);
		final FindStoreActivity tFind = start(FindStoreActivity.class, new Intent(MyApplication.context, FindStoreActivity.class));
		tFind.findViewById(R.id.address_location).performClick();
		Intent tAsked = shadowOf(tFind).peekNextStartedActivityForResult().intent;
		final SelectLocationActivity tMap = next(SelectLocationActivity.class);
		assertEquals(LocationUtils.SELECTLOCATIONMODE.SELECT, tMap.getIntent().getSerializableExtra("mode"));
		final ListView tNear = (ListView) tMap.findViewById(R.id.nearby_location_listview);
		waitFor("the point and a place near it", new Callable<Boolean>() {
			public Boolean call() {
				return tNear.getAdapter().getCount() == 2;
			}
		});
		tNear.performItemClick(null, 1, 1);
		shadowOf(tMap).clickMenuItem(R.id.select_location_finish);
		assertTrue(tMap.isFinishing());
		StoreAddressInfo tPicked = (StoreAddressInfo) shadowOf(tMap).getResultIntent().getSerializableExtra("location");
		assertTrue(tPicked.getGps(), tPicked.getGps().startsWith("116.31"));
		shadowOf(tFind).receiveResult(tAsked, shadowOf(tMap).getResultCode(), shadowOf(tMap).getResultIntent());
		assertEquals(tPicked.getDetail(), ((TextView) tFind.findViewById(R.id.tv_address)).getText().toString());
		final ListView tList = (ListView) tFind.findViewById(R.id.listview);
		waitFor("the store near the picked place", new Callable<Boolean>() {
			public Boolean call() {
				return FindStoreTest.row(tList, tId) >= 0;
			}
		});
	}

	/** Saves another's store aStoreId with its phone aPhone through the app's ApiStore.favorite, as its page does. */
	static void save(int aStoreId, String aPhone) throws Exception {
		final boolean[] tSaved = { false };
		ApiStore.getInstance().favorite(MyApplication.context, aStoreId, "0", "86", aPhone, ApiStore.FAVORITE_FROM.STORE_INDEX,
				new OnFavoriteStoreListener() {
					public void onSuccess(StoreBase aStoreBase) {
						StoreInfoStorage.getInstance().setStoreInfo(aStoreBase, PublicFunction.getUserId(), true);
						tSaved[0] = true;
					}

					public void onFailure(String aResponseCode) {
					}
				});
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return tSaved[0];
			}
		});
	}

	@Test
	public void acceptAStoreChangeNotice() throws Exception {
		signUp("13800170007", "changer");
		final int tId = MyStoresTest.addStore("测试旧招牌", "01062340051");
		String tChanger = PublicFunction.getUserId();
		Object tUser = ((Map<?, ?>) field(sServer.getState(), "mUsers")).get(tChanger);
		signUp("13800170008", "keeper");
		save(tId, "01062340051");
		// the push service of the app's start; then the other user renames the store on his phone
		final boolean[] tSet = { false };
		ApiConfigure.getInstance().setting(MyApplication.context, new OnSettingListener() {
			public void onSuccess(ServerConfig[] aApi, ServerConfig[] aFile, ServerConfig[] aIm) {
				tSet[0] = true;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("settings", new Callable<Boolean>() {
			public Boolean call() {
				return tSet[0];
			}
		});
		Robolectric.buildService(MessagePushService.class, new Intent(MessagePushService.ACTION_START_SERVICE)).create().startCommand(0, 1);
		Thread.sleep(500);
		HttpURLConnection tCall = (HttpURLConnection) new URL("http://127.0.0.1:" + sServer.getPort()
				+ "/index.php?c=ApiStore::editStoreName&store_id=" + tId + "&name=" + URLEncoder.encode("测试新招牌", "UTF-8")
				+ "&g_userid=" + tChanger + "&g_access_token=" + field(tUser, "mToken")).openConnection();
		assertEquals(200, tCall.getResponseCode());
		waitFor("notice", new Callable<Boolean>() {
			public Boolean call() {
				return StoreNoticeInfoStorage.getInstance().getStoreNotices(0, 100) != null;
			}
		});
		Bundle tData = new Bundle();
		tData.putInt("flag", 0);
		StoreChangeNotificationActivity tNotices = start(StoreChangeNotificationActivity.class, new Intent().putExtra("data", tData));
		ListView tList = (ListView) tNotices.findViewById(R.id.store_change_list);
		assertEquals(1, tList.getAdapter().getCount());
		tList.getAdapter().getView(0, null, tList).findViewById(R.id.update).performClick();
		assertEquals("测试新招牌", StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z)[0].getName());
		final Map<?, ?> tServerNotices = (Map<?, ?>) field(sServer.getState(), "mNotices");
		Callable<Boolean> tHandled = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (Object tNotice : tServerNotices.values()) {
					if (field(tNotice, "mStore").equals(tId)) {
						return false;
					}
				}
				return true;
			}
		};
		waitFor("notice handled", tHandled);
		// then he changes the phone that I saved: the notice shows the old and the new number, accepting keeps the new one
		Object tPhone = ((List<?>) field(((Map<?, ?>) field(sServer.getState(), "mStores")).get(tId), "mPhones")).get(0);
		tCall = (HttpURLConnection) new URL("http://127.0.0.1:" + sServer.getPort() + "/index.php?c=ApiStore::editPhone&store_id=" + tId
				+ "&phone_id=" + field(tPhone, "mId") + "&country_code=86&phone=01062340052"
				+ "&g_userid=" + tChanger + "&g_access_token=" + field(tUser, "mToken")).openConnection();
		assertEquals(200, tCall.getResponseCode());
		waitFor("phone notice", () -> StoreNoticeInfoStorage.getInstance().getStoreNotices(0, 100) != null);
		tNotices = start(StoreChangeNotificationActivity.class, new Intent().putExtra("data", tData));
		tList = (ListView) tNotices.findViewById(R.id.store_change_list);
		View tRow = tList.getAdapter().getView(0, null, tList);
		assertEquals("01062340051", ((TextView) tRow.findViewById(R.id.old_phonenumber)).getText().toString());
		assertEquals("01062340052", ((TextView) tRow.findViewById(R.id.new_phonenumber)).getText().toString());
		tRow.findViewById(R.id.update).performClick();
		assertEquals("01062340052", StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoOrderBy.A_Z)[0].getPhone()[0].getPhone());
		waitFor("phone notice handled", tHandled);
	}
}
