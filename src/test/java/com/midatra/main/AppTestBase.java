package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.loopj.android.http.AsyncHttpClient;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnRegisterListener;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.statistics.StatisticsApiConfigs;

import standin.StandInServer;

/**
 * The program under Robolectric against the stand-in server, started in-process once on a free port;
 * the app is pointed at it as its api_server setting would. The phone is set up as its Chinese users' is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class AppTestBase {
	protected static StandInServer sServer;

	/** the threads that ran before the test */
	private Set<Thread> mThreadsBefore;

	@Before
	public void pointAppAtServer() throws Exception {
		mThreadsBefore = Thread.getAllStackTraces().keySet();
		if (sServer == null) {
			sServer = StandInServer.start(0);
		}
		Field tUrl = ApiConfig.class.getDeclaredField("mServerUrl");
		tUrl.setAccessible(true);
		tUrl.set(null, "http://127.0.0.1:" + sServer.getPort());
		StatisticsApiConfigs.setServer("127.0.0.1:" + sServer.getPort());
	}

	/** The socket readers of this test's push and IM connections end with it: no push lands in the next test. */
	@After
	public void endSocketReaders() throws Exception {
		for (int i = 0; i < 50; i++) {
			List<Thread> tReaders = Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
					&& !mThreadsBefore.contains(t) && t.getName().endsWith("Sockect Listener")).collect(Collectors.toList());
			if (tReaders.isEmpty()) {
				break;
			}
			for (Thread tReader : tReaders) {
				tReader.interrupt();
				tReader.join(100);
			}
		}
	}

	/**
	 * A new process for the next test: the program and its stand-ins (AMap's location, WeChat) keep their
	 * singletons (getInstance), contexts and HTTP client in static fields, which Robolectric carries from one
	 * test to the next; they are dropped here.
	 */
	@After
	public void dropSingletons() throws Exception {
		Path tRoot = Paths.get("target/classes");
		List<Path> tFiles;
		try (Stream<Path> tWalk = Files.walk(tRoot.resolve("com"))) {
			tFiles = tWalk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path tFile : tFiles) {
			String tName = tRoot.relativize(tFile).toString().replace('/', '.').replace(".class", "");
			if (!tName.matches("com\\.(midatra|vellania|amap|tencent)\\..*") || tName.startsWith("com.midatra.main.R")) {
				continue;
			}
			Class<?> tClass = Class.forName(tName, false, getClass().getClassLoader());
			for (Field tField : tClass.getDeclaredFields()) {
				int tMod = tField.getModifiers();
				if (Modifier.isStatic(tMod) && !Modifier.isFinal(tMod)
						&& (tField.getType() == tClass || Context.class.isAssignableFrom(tField.getType())
								|| tField.getType() == AsyncHttpClient.class)) {
					tField.setAccessible(true);
					if (tField.get(null) instanceof AsyncHttpClient) {
						// its requests end with the process: none answers into the next test
						Field tPool = AsyncHttpClient.class.getDeclaredField("threadPool");
						tPool.setAccessible(true);
						((ExecutorService) tPool.get(tField.get(null))).shutdownNow();
					}
					tField.set(null, null);
				}
			}
		}
	}

	/** Registers aMobile (+86, password "123456") through the app's own ApiUser.register, which stores the session. */
	protected static void signUp(String aMobile, String aName) throws Exception {
		final String[] tResult = new String[1];
		ApiUser.getInstance().register(MyApplication.context, "86", aMobile, "123456", aName, "1", "19900101", null, null,
				new OnRegisterListener() {
					public void onSuccess() {
						tResult[0] = "10000";
					}

					public void onFailure(String aResponseCode) {
						tResult[0] = aResponseCode;
					}
				});
		waitFor("register", new Callable<Boolean>() {
			public Boolean call() {
				return tResult[0] != null;
			}
		});
		assertEquals("10000", tResult[0]);
	}

	/** Runs the main looper until aCondition holds: loopj, the sockets and the app's threads answer there. */
	protected static void waitFor(String aWhat, Callable<Boolean> aCondition) throws Exception {
		long tEnd = System.currentTimeMillis() + 60000;
		while (!holds(aCondition)) {
			assertTrue("timed out waiting for " + aWhat, System.currentTimeMillis() < tEnd);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * waitFor on screens that run an endless animation (the radar's wave): their tests pause the Choreographer first
	 * (a running one draws the next frame at once, for ever), so frames are drawn only as the clock moves here in steps.
	 */
	protected static void waitStepping(String aWhat, Callable<Boolean> aCondition) throws Exception {
		long tEnd = System.currentTimeMillis() + 60000;
		while (!holds(aCondition)) {
			assertTrue("timed out waiting for " + aWhat, System.currentTimeMillis() < tEnd);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/**
	 * Opens an emoji panel (EmoticonsView) with its button, as a user does, and taps the first emoji of its first page;
	 * the emoji that the tap inserts.
	 */
	protected static String tapEmoji(View aButton, View aPanel) {
		aButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View tPage = ((ViewGroup) ((ViewGroup) aPanel).getChildAt(0)).getChildAt(0);
		assertTrue("emoji panel shown", tPage != null && tPage.isShown());
		((GridView) tPage).performItemClick(null, 0, 0);
		return new String(EmojiDictionary.emojis[0]);
	}

	/** A field that is not public: the stand-in server's state, a screen's own view. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object aObject, String aName) throws Exception {
		Field tField = aObject.getClass().getDeclaredField(aName);
		tField.setAccessible(true);
		return (T) tField.get(aObject);
	}

	/** A condition on what is not there yet (a view, a stored row) does not hold yet. */
	private static boolean holds(Callable<Boolean> aCondition) {
		try {
			return aCondition.call();
		} catch (Exception e) {
			return false;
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
