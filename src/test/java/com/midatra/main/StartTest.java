package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.midatra.splash.SplashActivity;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.PublicFunction;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuide() throws Exception {
		SplashActivity tSplash = start(SplashActivity.class, null);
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
		final SplashActivity tSplash = start(SplashActivity.class, null);
		waitFor("home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		Homepage tHome = next(Homepage.class);
		assertEquals(5, ((ViewPager) tHome.findViewById(R.id.content_frame_pager)).getAdapter().getCount());
	}
}
