package com.midatra.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.midatra.splash.SplashActivity;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.service.MessagePushLogic;
import com.vellania.service.MessagePushService;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.statistics.db.StatisticsInfoStorage;
import com.vellania.util.DownloadingSoftwareDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.VellaniaDialog;

/** The start screen's version check, deep link and kick-out notice. */
public class AccountStartTest extends AppTestBase {

	static File release() throws Exception {
		return new File((File) AccountTest.call(sServer.getState(), "getDir"), "release.json");
	}

	@After
	public void dropRelease() throws Exception {
		release().delete();
	}

	/** The stand-in offers versionCode + 1 with aForce (1 forced, 3 package changed, 0 optional). */
	static void publish(int aForce, String aUrl) throws Exception {
		Files.write(release().toPath(), ("{\"version_code\":" + (PublicFunction.getVersionCode(MyApplication.context) + 1)
				+ ",\"version_name\":\"9.9\",\"desc\":\"新版16\",\"force\":" + aForce + ",\"package\":\"com.midatra.next\""
				+ ",\"download_url\":\"" + aUrl + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	static SplashActivity splash(Intent aIntent) {
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		return start(SplashActivity.class, aIntent);
	}

	static VellaniaDialog waitDialog() throws Exception {
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof VellaniaDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (VellaniaDialog) ShadowDialog.getLatestDialog();
	}

	static String message(VellaniaDialog aDialog) {
		return ((TextView) aDialog.findViewById(R.id.vellania_dialog_message)).getText().toString();
	}

	static void waitButtons(final SplashActivity aSplash) throws Exception {
		waitFor("login button", new Callable<Boolean>() {
			public Boolean call() {
				return aSplash.findViewById(R.id.welcome_goto_login).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void forcedUpdateDownloadsAndInstallsTheNewVersion() throws Exception {
		byte[] tApk = "PK new version 16".getBytes(StandardCharsets.UTF_8);
		int tId = sServer.getState().storeFile(tApk, "apk");
		publish(1, "http://127.0.0.1:" + sServer.getPort() + "/file/" + tId);
		splash(null);
		VellaniaDialog tDialog = waitDialog();
		assertEquals("新版16", message(tDialog));
		tDialog.findViewById(R.id.vellania_dialog_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadingSoftwareDialog);
		waitFor("installer", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		Intent tInstall = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", tInstall.getType());
		File tFile = new File(MyApplication.context.getExternalCacheDir() != null ? MyApplication.context.getExternalCacheDir()
				: MyApplication.context.getCacheDir(), "update.apk");
		assertArrayEquals(tApk, Files.readAllBytes(tFile.toPath()));
	}

	@Test
	public void forcedUpdateLaterGoesOnAndOptionalUpdateExits() throws Exception {
		publish(1, "http://127.0.0.1:1/a.apk");
		SplashActivity tSplash = splash(null);
		waitDialog().findViewById(R.id.vellania_dialog_left).performClick();
		waitButtons(tSplash);
		publish(0, "http://127.0.0.1:1/a.apk");
		tSplash = splash(null);
		VellaniaDialog tDialog = waitDialog();
		assertTrue(message(tDialog).startsWith("新版16\n\n"));
		tDialog.findViewById(R.id.vellania_dialog_left).performClick();
		assertTrue(tSplash.isFinishing());
	}

	@Test
	public void changedPackageStopsTheServicesAndOffersTheNewApp() throws Exception {
		publish(3, "http://127.0.0.1:1/a.apk");
		SplashActivity tSplash = splash(null);
		VellaniaDialog tDialog = waitDialog();
		assertEquals(tSplash.getString(R.string.not_update_download), message(tDialog));
		assertEquals("1", ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_STOP_SERVICE));
		assertEquals("com.midatra.next", ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_STOP_SERVICE_PACKAGENAME));
		Intent tStop = shadowOf((Application) MyApplication.context).getNextStartedService();
		assertEquals("stop", tStop.getAction());
		tDialog.findViewById(R.id.vellania_dialog_left).performClick();
		assertTrue(tSplash.isFinishing());
	}

	@Test
	public void deepLinkToSaveAStoreOpensItFromHome() throws Exception {
		signUp("13800160202", "link");
		splash(new Intent(Intent.ACTION_VIEW, Uri.parse("midatra:/%7B%22action%22:%22addstore%22,%22storeid%22:%225%22%7D")));
		assertEquals("{\"action\":\"addstore\",\"storeid\":\"5\"}", ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_STARE_APP_ACTION));
		waitFor("home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		next(Homepage.class);
		Intent tStore = null;
		for (Intent i; (i = shadowOf((Application) MyApplication.context).getNextStartedActivity()) != null;) {
			tStore = i.getComponent().getClassName().equals(StoreNewMainActivity.class.getName()) ? i : tStore;
		}
		assertEquals(5, tStore.getIntExtra("storeid", 0));
		assertEquals(PublicFunction.getUserId(), tStore.getStringExtra("userid"));
		assertEquals(null, ServerConfigInfoStorage.getInstance().getConfigInfo(ServerConfigUtils.CONFIG_TYPE_STARE_APP_ACTION));
	}

	@Test
	public void crashIsUploadedAtTheNextStartWhichStartsTheServices() throws Exception {
		signUp("13800160201", "crash");
		Thread tCrash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom16");
			}
		});
		tCrash.start();
		tCrash.join();
		assertEquals(1, StatisticsInfoStorage.getInstance(MyApplication.context).getCrashInfoCount());
		splash(null);
		waitFor("crash upload", new Callable<Boolean>() {
			public Boolean call() {
				return StatisticsInfoStorage.getInstance(MyApplication.context).getCrashInfoCount() == 0;
			}
		});
		String tAll = field(sServer.getState(), "mStatistics").toString();
		assertTrue(tAll.contains("ApiError::upload user=" + PublicFunction.getUserId()) && tAll.contains("boom16"));
		StringBuilder tStarted = new StringBuilder();
		for (Intent i; (i = shadowOf((Application) MyApplication.context).getNextStartedService()) != null;) {
			tStarted.append(i.getComponent().getShortClassName()).append(':').append(i.getAction()).append(' ');
		}
		assertTrue(tStarted.toString(), tStarted.toString().contains("MessagePushService:start")
				&& tStarted.toString().contains("MidaTraIMService:start"));
	}

	/** Twenty recorded events go up together; one recorded meanwhile starts no second upload and stays for the next. */
	@Test
	public void eventsGoUpOnceAndOnlyTheSentOnesAreDropped() throws Exception {
		final List<String> tAll = field(sServer.getState(), "mStatistics");
		final int tBefore = behaviorUploads(tAll);
		for (int i = 0; i < 20; i++) {
			StatiticsUtils.tongji("start", StatiticsUtils.SHOW_LOGIN);
		}
		StatiticsUtils.tongji("start", StatiticsUtils.SHOW_REGISTER);
		final StatisticsInfoStorage tStored = StatisticsInfoStorage.getInstance(MyApplication.context);
		waitFor("upload answered", () -> tStored.getbehaviorCount() < 21);
		assertEquals(1, tStored.getbehaviorCount());
		assertTrue(tStored.getAllBehavior().contains(String.valueOf(StatiticsUtils.SHOW_REGISTER)));
		assertEquals(tBefore + 1, behaviorUploads(tAll));
	}

	private static int behaviorUploads(List<String> aAll) {
		synchronized (sServer.getState()) {
			return (int) aAll.stream().filter(r -> r.startsWith("ApiBehavior")).count();
		}
	}

	@Test
	public void loginElsewhereKicksOutWithTheNotice() throws Exception {
		signUp("13800160203", "kick");
		splash(null);
		waitFor("home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		Intent tStart = shadowOf((Application) MyApplication.context).getNextStartedService();
		assertEquals("start", tStart.getAction());
		Robolectric.buildService(MessagePushService.class, tStart).create().startCommand(0, 1);
		waitFor("push login", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) field(MessagePushLogic.getInstance(), "mSocketHaveLogin");
			}
		});
		// the same account logs in on another phone
		HttpURLConnection tOther = (HttpURLConnection) new URL("http://127.0.0.1:" + sServer.getPort()
				+ "/index.php?c=ApiUser::login&country_code=86&mobile=13800160203&password=123456").openConnection();
		assertEquals(200, tOther.getResponseCode());
		waitFor("kicked", new Callable<Boolean>() {
			public Boolean call() {
				Intent tNext = shadowOf((Application) MyApplication.context).peekNextStartedActivity();
				return tNext != null && tNext.getIntExtra("flag", 0) == 1;
			}
		});
		assertEquals(null, DBManagerStorage.getInstance().getCurrentDBManageInfo());
		SplashActivity tSplash = next(SplashActivity.class);
		long tKick = tSplash.getIntent().getLongExtra("kicktime", 0);
		assertTrue(tKick > 0);
		VellaniaDialog tDialog = waitDialog();
		assertEquals(tSplash.getString(R.string.push_logout_time).replace("[time]", PublicFunction.getKickDate(tSplash, tKick)),
				message(tDialog));
		tDialog.findViewById(R.id.vellania_dialog_single).performClick();
		waitButtons(tSplash);
	}
}
