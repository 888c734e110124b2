package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.midatra.splash.SplashActivity;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiConfigure;
import com.vellania.api.listener.OnCheckVersionListener;
import com.midatra.splash.SplashActivity2;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuide() throws Exception {
		SplashActivity tSplash = start(SplashActivity.class, null);
		// the channel is the app's setting, not the fallback
		assertEquals(new JSONObject(PublicFunction.getFromAssets(tSplash, "midatra.config")).getString("channel_id"), ApiConfig.CHANNEL_ID);
		assertEquals(View.VISIBLE, tSplash.findViewById(R.id.welcome_view).getVisibility());
		assertEquals(5, ((ViewPager) tSplash.findViewById(R.id.guidePages)).getAdapter().getCount());
	}

	@Test
	public void startWithoutSessionOffersLoginAndRegister() throws Exception {
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		final SplashActivity tSplash = start(SplashActivity.class, null);
		assertEquals(View.GONE, tSplash.findViewById(R.id.welcome_view).getVisibility());
		waitFor("login button", new Callable<Boolean>() {
			public Boolean call() {
				return tSplash.findViewById(R.id.welcome_goto_login).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(CityInfoStorage.getInstance().getCityCount() > 0);
		tSplash.findViewById(R.id.welcome_goto_login).performClick();
		assertTrue(next(AccountManagerActivity.class).getIntent().getBooleanExtra("login", false));
	}

	@Test
	public void startWithStoredSessionOpensHomeWithFiveTabs() throws Exception {
		signUp("13800000001", "start");
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		// an answer is handled even when a collection runs between the end of its request and the main looper's turn
		final String[] tCheck = new String[1];
		RequestHandle tRequest = ApiConfigure.getInstance().checkVersion(MyApplication.context, "1", new OnCheckVersionListener() {
			public void onSuccess(int aIsUpdate, int aVersionCode, String aVersionName, String aDesc, String aDownloadUrl, String aPackageName) {
				tCheck[0] = "10000";
			}

			public void onFailure(String aResponseCode) {
				tCheck[0] = aResponseCode;
			}
		});
		for (int i = 0; i < 500 && !tRequest.isFinished(); i++) {
			Thread.sleep(20);
		}
		System.gc();
		waitFor("the version check", new Callable<Boolean>() {
			public Boolean call() {
				return tCheck[0] != null;
			}
		});
		final SplashActivity tSplash = start(SplashActivity.class, null);
		waitFor("home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		Homepage tHome = next(Homepage.class);
		assertEquals(5, ((ViewPager) tHome.findViewById(R.id.content_frame_pager)).getAdapter().getCount());
	}

	@Test
	public void homeLooksForANewVersionAtMostOnceAnHour() throws Exception {
		signUp("13800160301", "hourly");
		AccountStartTest.publish(1, "http://127.0.0.1:1/a.apk");
		try {
			ActivityController<Homepage> tHome = Robolectric.buildActivity(Homepage.class,
					new Intent(MyApplication.context, Homepage.class)).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			final VellaniaDialog tDialog = AccountStartTest.waitDialog();
			assertEquals("新版16", AccountStartTest.message(tDialog));
			assertEquals("1", ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE));
			tDialog.findViewById(R.id.vellania_dialog_left).performClick();
			assertFalse(tHome.get().isFinishing());
			long tLater = Long.parseLong(ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE_REMIND_TIME));
			assertTrue(Math.abs(System.currentTimeMillis() - tLater) < 60000);
			// back on the home screen within the hour: no request at all (the HTTP client is made at the first one)
			Field tClient = HttpUtils.class.getDeclaredField("mAsyncHttpClient");
			tClient.setAccessible(true);
			Object tOld = tClient.get(null);
			tClient.set(null, null);
			tHome.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(tClient.get(null));
			tClient.set(null, tOld);
			// an hour later it asks again
			ServerConfigInfoStorage.getInstance().setConfigInfo(ServerConfigUtils.CONFIG_TYPE_VERSION_UPDATE_REMIND_TIME, String.valueOf(tLater - 3600001));
			tHome.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			waitFor("the notice again", new Callable<Boolean>() {
				public Boolean call() {
					return tDialog.isShowing();
				}
			});
		} finally {
			AccountStartTest.release().delete();
		}
	}

	/** The other welcome pager (nothing starts it): opened by a link, its last page leads to the start screen. */
	@Test
	public void otherWelcomePagerLeadsToTheStartScreen() throws Exception {
		SplashActivity2 tGuide = start(SplashActivity2.class, new Intent(Intent.ACTION_VIEW, Uri.parse("midatra://open?d=16")));
		ViewPager tPages = (ViewPager) tGuide.findViewById(R.id.guidePages);
		assertEquals(5, tPages.getAdapter().getCount());
		tPages.setCurrentItem(4);
		tPages.findViewById(R.id.welcome_goto_login).performClick();
		assertEquals(SplashActivity.class.getName(),
				shadowOf((Application) MyApplication.context).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tGuide.isFinishing());
	}
}
