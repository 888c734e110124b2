package com.midatra.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vellania.api.ApiConfig;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.statistics.StatisticsApiConfigs;

import standin.StandInServer;

/**
 * The program under Robolectric against the stand-in server, started in-process once on a free port;
 * the app is pointed at it as its api_server setting would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer sServer;

	@Before
	public void pointAppAtServer() throws Exception {
		if (sServer == null) {
			sServer = StandInServer.start(0);
		}
		Field tUrl = ApiConfig.class.getDeclaredField("mServerUrl");
		tUrl.setAccessible(true);
		tUrl.set(null, "http://127.0.0.1:" + sServer.getPort());
		StatisticsApiConfigs.setServer("127.0.0.1:" + sServer.getPort());
	}

	/** Runs the main looper until aCondition holds: loopj, the sockets and the app's threads answer there. */
	protected static void waitFor(String aWhat, Callable<Boolean> aCondition) throws Exception {
		long tEnd = System.currentTimeMillis() + 20000;
		while (!aCondition.call()) {
			assertTrue("timed out waiting for " + aWhat, System.currentTimeMillis() < tEnd);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity that the program started last, created and resumed as Android would. */
	protected static <T extends Activity> T next(Class<T> aClass) {
		Intent tIntent = shadowOf((android.app.Application) MyApplication.context).getNextStartedActivity();
		assertTrue("no activity started", tIntent != null);
		assertTrue("started " + tIntent.getComponent(), tIntent.getComponent().getClassName().equals(aClass.getName()));
		return start(aClass, tIntent);
	}

	protected static <T extends Activity> T start(Class<T> aClass, Intent aIntent) {
		ActivityController<T> tController = Robolectric.buildActivity(aClass, aIntent);
		return tController.setup().get();
	}
}
