package com.midatra.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.midatra.splash.SplashActivity;
import com.vellania.foodcardcase.AccountManagerActivity;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuide() throws Exception {
		SplashActivity tSplash = start(SplashActivity.class, null);
		assertEquals(View.VISIBLE, tSplash.findViewById(R.id.welcome_view).getVisibility());
		assertEquals(5, ((ViewPager) tSplash.findViewById(R.id.guidePages)).getAdapter().getCount());
	}
}
