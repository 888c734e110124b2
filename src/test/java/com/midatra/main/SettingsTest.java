package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.share.FoodShareUtils;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.fragment.FeedbackActivity;
import com.vellania.fragment.ModifyPassWordFragment;
import com.vellania.fragment.ModifyUserInformationFragment;
import com.vellania.fragment.PrivateSettingFragment;
import com.vellania.fragment.SettingFragment;
import com.vellania.fragment.ShareSoftwareFragment;
import com.vellania.share.send.SendShareItem;
import com.vellania.share.send.SendShareType;
import com.midatra.cn.test.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellania.fragment.Verify_AgainFargment;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.foodcardcase.Homepage;
import com.midatra.friend.homepage.MyProfileActivity;
import com.midatra.splash.SplashActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.api.ApiConfig;
import com.vellania.util.PublicFunction;
import com.vellania.util.VellaniaDialog;

public class SettingsTest extends AppTestBase {

	/** Settings as MyProfileFragment opens it: FunctionpageActivity, data.flag = 1. */
	static FunctionpageActivity settings() {
		Bundle tData = new Bundle();
		tData.putInt("flag", 1);
		return start(FunctionpageActivity.class,
				new Intent(MyApplication.context, FunctionpageActivity.class).putExtra("data", tData));
	}

	static void waitShown(final FunctionpageActivity aActivity, final Class<?> aClass) throws Exception {
		waitFor(aClass.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return aClass.isInstance(aActivity.getSupportFragmentManager().findFragmentById(R.id.details));
			}
		});
	}

	static void waitToast(final String aText) throws Exception {
		waitFor("toast " + aText, new Callable<Boolean>() {
			public Boolean call() {
				return aText.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitDialog() throws Exception {
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof VellaniaDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	static String userField(String aMobile, String aName) throws Exception {
		return String.valueOf((Object) field(AccountTest.user(aMobile), aName));
	}

	@Test
	public void logoutFromMyProfileSettingsBackToStart() throws Exception {
		signUp("13800160101", "logout");
		final String tId = PublicFunction.getUserId(), tToken = ApiConfig.getToken();
		assertTrue(sServer.getState().isSession(tId, tToken));
		Application tApp = (Application) MyApplication.context;
		Homepage tHome = start(Homepage.class, new Intent(tApp, Homepage.class));
		tHome.gotoMyProfile();
		Intent tToProfile = shadowOf(tApp).peekNextStartedActivity();
		MyProfileActivity tProfile = next(MyProfileActivity.class);
		tProfile.findViewById(R.id.profile_mine_sys_setting).performClick();
		Intent tToSettings = shadowOf(tApp).peekNextStartedActivity();
		final FunctionpageActivity tSet = next(FunctionpageActivity.class);
		assertTrue(tSet.getSupportFragmentManager().findFragmentById(R.id.details) instanceof SettingFragment);
		tSet.findViewById(R.id.logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("finish", new Callable<Boolean>() {
			public Boolean call() {
				return tSet.isFinishing();
			}
		});
		assertFalse(sServer.getState().isSession(tId, tToken));
		assertEquals("0", ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH));
		List<String> tStops = new ArrayList<String>();
		for (Intent i; (i = shadowOf(tApp).getNextStartedService()) != null;) {
			tStops.add(i.getComponent().getShortClassName() + ":" + i.getAction());
		}
		assertTrue(tStops.toString(), tStops.contains("com.vellania.service.MessagePushService:stop"));
		assertTrue(tStops.toString(), tStops.toString().contains("MidaTraIMService:stop"));
		shadowOf(tProfile).receiveResult(tToSettings, shadowOf(tSet).getResultCode(), shadowOf(tSet).getResultIntent());
		assertTrue(tProfile.isFinishing());
		shadowOf(tHome).receiveResult(tToProfile, shadowOf(tProfile).getResultCode(), shadowOf(tProfile).getResultIntent());
		final SplashActivity tSplash = next(SplashActivity.class);
		waitFor("login button", new Callable<Boolean>() {
			public Boolean call() {
				return tSplash.findViewById(R.id.welcome_goto_login).getVisibility() == android.view.View.VISIBLE;
			}
		});
	}

	@Test
	public void changePasswordWithRightAndWrongOldOne() throws Exception {
		signUp("13800160102", "pwd");
		FunctionpageActivity tSet = settings();
		tSet.findViewById(R.id.c_pwd).performClick();
		waitShown(tSet, ModifyPassWordFragment.class);
		((EditText) tSet.findViewById(R.id.pwd)).setText("111111");
		((EditText) tSet.findViewById(R.id.qdpwd)).setText("222222");
		tSet.findViewById(R.id.setpwd).performClick();
		waitToast("密码错误");
		assertEquals("123456", userField("13800160102", "mPwd"));
		// the current password again as the new one is refused before it is sent
		((EditText) tSet.findViewById(R.id.pwd)).setText("123456");
		((EditText) tSet.findViewById(R.id.qdpwd)).setText("123456");
		tSet.findViewById(R.id.setpwd).performClick();
		assertEquals(tSet.getString(R.string.account_double_psw_same), ShadowToast.getTextOfLatestToast());
		((EditText) tSet.findViewById(R.id.qdpwd)).setText("222222");
		tSet.findViewById(R.id.setpwd).performClick();
		waitShown(tSet, SettingFragment.class);
		assertEquals(tSet.getString(R.string.change_pwd_success), ShadowToast.getTextOfLatestToast());
		assertEquals("222222", userField("13800160102", "mPwd"));
	}

	@Test
	public void aboutRatesAndSendsFeedback() throws Exception {
		signUp("13800160103", "feedback");
		final FunctionpageActivity tSet = settings();
		tSet.findViewById(R.id.about).performClick();
		waitFor("about", new Callable<Boolean>() {
			public Boolean call() {
				return tSet.findViewById(R.id.opinion) != null;
			}
		});
		tSet.findViewById(R.id.goto_score).performClick();
		assertEquals("market://details?id=com.midatra.main",
				shadowOf((Application) MyApplication.context).getNextStartedActivity().getDataString());
		tSet.findViewById(R.id.opinion).performClick();
		final FeedbackActivity tFeed = next(FeedbackActivity.class);
		shadowOf(tFeed).clickMenuItem(R.id.feedback_menu_finish);
		assertEquals(tFeed.getString(R.string.input_opiniontext), ShadowToast.getTextOfLatestToast());
		((EditText) tFeed.findViewById(R.id.feedback_content_et)).setText("很好用 16");
		shadowOf(tFeed).clickMenuItem(R.id.feedback_menu_finish);
		waitFor("sent", new Callable<Boolean>() {
			public Boolean call() {
				return tFeed.isFinishing();
			}
		});
		assertEquals(tFeed.getString(R.string.opiniontext_thanks), ShadowToast.getTextOfLatestToast());
		List<?> tAll = (List<?>) field(sServer.getState(), "mFeedback");
		assertEquals(PublicFunction.getUserId() + ": 很好用 16", tAll.get(tAll.size() - 1));
	}

	@Test
	public void checkUpdateShowsNewestOrOffersDownload() throws Exception {
		signUp("13800160104", "update");
		FunctionpageActivity tSet = settings();
		tSet.findViewById(R.id.checkupdate).performClick();
		waitToast(tSet.getString(R.string.newest_version));
		File tRelease = new File((File) AccountTest.call(sServer.getState(), "getDir"), "release.json");
		try {
			Files.write(tRelease.toPath(), ("{\"version_code\":" + (PublicFunction.getVersionCode(tSet) + 1)
					+ ",\"version_name\":\"9.9\",\"desc\":\"新版本16\",\"download_url\":\"http://127.0.0.1:1/a.apk\"}")
					.getBytes(StandardCharsets.UTF_8));
			tSet.findViewById(R.id.checkupdate).performClick();
			waitDialog();
		} finally {
			tRelease.delete();
		}
		String tMessage = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_message)).getText().toString();
		assertTrue(tMessage, tMessage.startsWith("新版本16\n"));
		// "later" on an update that isn't compulsory only closes the offer
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_left).performClick();
		assertFalse(tSet.isFinishing());
	}

	@Test
	public void verifyMyPhoneWithSmsCode() throws Exception {
		signUp("13800160105", "verify");
		FunctionpageActivity tSet = settings();
		assertEquals(tSet.getString(R.string.noverifyed), ((TextView) tSet.findViewById(R.id.isverify)).getText().toString());
		tSet.findViewById(R.id.verify_again).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitShown(tSet, Verify_AgainFargment.class);
		((EditText) tSet.findViewById(R.id.message)).setText(AccountTest.smsCode("13800160105", 2));
		tSet.findViewById(R.id.next).performClick();
		waitShown(tSet, SettingFragment.class);
		assertEquals(1, PublicFunction.getIfverify(PublicFunction.getUserId()));
		assertEquals("1", userField("13800160105", "mIfverify"));
		assertEquals(tSet.getString(R.string.verifyed), ((TextView) tSet.findViewById(R.id.isverify)).getText().toString());
	}

	/** The grid position of the share target aType. */
	static int target(GridView aGrid, SendShareType aType) {
		for (int i = 0; i < aGrid.getAdapter().getCount(); i++) {
			if (((SendShareItem) aGrid.getAdapter().getItem(i)).getType() == aType) {
				return i;
			}
		}
		throw new AssertionError("no " + aType);
	}

	@Test
	public void shareTheAppToWechatAndBySms() throws Exception {
		signUp("13800160106", "share");
		FunctionpageActivity tSet = settings();
		tSet.findViewById(R.id.share_software).performClick();
		waitShown(tSet, ShareSoftwareFragment.class);
		GridView tGrid = (GridView) tSet.findViewById(R.id.share_software_out);
		int tSms = target(tGrid, SendShareType.SMS);
		tGrid.performItemClick(null, tSms, tSms);
		Intent tIntent = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, tIntent.getAction());
		assertEquals(tSet.getString(R.string.share_software_slogan) + " " + tSet.getString(R.string.company),
				tIntent.getStringExtra("sms_body"));
		PackageInfo tWechat = new PackageInfo();
		tWechat.packageName = "com.tencent.mm";
		shadowOf(tSet.getPackageManager()).installPackage(tWechat);
		int tWx = target(tGrid, SendShareType.WEIXIN);
		tGrid.performItemClick(null, tWx, tWx);
		SendShareItem tItem = (SendShareItem) tGrid.getAdapter().getItem(tWx);
		assertTrue(tItem.isIscheck());
		// WeChat answers to <application id>.wxapi.WXEntryActivity
		Intent tAnswer = new Intent().setClassName(tSet, tSet.getPackageName() + ".wxapi.WXEntryActivity")
				.putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		ActivityInfo tEntry = tSet.getPackageManager().resolveActivity(tAnswer, 0).activityInfo;
		assertEquals(WXEntryActivity.class.getName(), tEntry.targetActivity);
		start(WXEntryActivity.class, tAnswer);
		assertFalse(tItem.isIscheck());
	}

	@Test
	public void privacySettingsReachServer() throws Exception {
		signUp("13800160107", "privacy");
		FunctionpageActivity tSet = settings();
		tSet.findViewById(R.id.privacy).performClick();
		waitShown(tSet, PrivateSettingFragment.class);
		final CheckBox tNear = (CheckBox) tSet.findViewById(R.id.private_setting_ifnear);
		final CheckBox tVerify = (CheckBox) tSet.findViewById(R.id.private_setting_need_verify);
		tNear.setChecked(!tNear.isChecked());
		tVerify.setChecked(!tVerify.isChecked());
		final String tWant = (tVerify.isChecked() ? "1" : "0") + tNear.isChecked();
		waitFor("friend_verify and ifnear", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tWant.equals(userField("13800160107", "mVerify") + userField("13800160107", "mNear"));
			}
		});
	}

	/** The profile editor of the settings screen (data.flag 0; nothing opens it): avatar, name, sex, birthday. */
	@Test
	public void editMyProfileAvatarNameSexAndBirthday() throws Exception {
		signUp("13800160108", "Dora");
		// my newest share, as my share list stores it
		ShareBase tShare = new ShareBase();
		tShare.setShare_id(1);
		tShare.setAuthor(AccountInfoStorage.getInstance().getUserInfo().toUserBase());
		tShare.setPic(new Pic());
		tShare.setContent("刚吃的面");
		ShareInfoStorage.getInstance().setShareInfo(FoodShareUtils.FRIEND_TYPE, tShare, PublicFunction.getUserId());
		Bundle tData = new Bundle();
		tData.putInt("flag", 0);
		final FunctionpageActivity tEdit = start(FunctionpageActivity.class,
				new Intent(MyApplication.context, FunctionpageActivity.class).putExtra("data", tData));
		waitShown(tEdit, ModifyUserInformationFragment.class);
		assertEquals("Dora", ((TextView) tEdit.findViewById(R.id.name)).getText().toString());
		assertEquals("刚吃的面", ((TextView) tEdit.findViewById(R.id.sharetext)).getText().toString());
		// the avatar: the cropped photo comes back from the crop screen and is uploaded
		File tPhoto = new File(MyApplication.context.getCacheDir(), "dora.png");
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(tPhoto));
		tEdit.getSupportFragmentManager().findFragmentById(R.id.details)
				.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("cropimagepath", tPhoto.getPath()));
		waitFor("avatar", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !"0".equals(userField("13800160108", "mHead"))
						&& AccountInfoStorage.getInstance().getUserInfo().getHead().getPic_id() > 0;
			}
		});
		// the name
		tEdit.findViewById(R.id.showname).performClick();
		((EditText) tEdit.findViewById(R.id.editname)).setText("Dora新");
		shadowOf(tEdit).clickMenuItem(R.id.next);
		waitFor("name", new Callable<Boolean>() {
			public Boolean call() {
				return "Dora新".equals(((TextView) tEdit.findViewById(R.id.name)).getText().toString());
			}
		});
		assertEquals("Dora新", userField("13800160108", "mName"));
		assertEquals("Dora新", AccountInfoStorage.getInstance().getUserInfo().getName());
		// the sex button turns the man into a woman
		tEdit.findViewById(R.id.sexbtn).performClick();
		waitFor("sex", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "2".equals(userField("13800160108", "mSex")) && AccountInfoStorage.getInstance().getUserInfo().getSex() == 2;
			}
		});
		// the birthday
		tEdit.findViewById(R.id.selecttime).performClick();
		DatePickerDialog tDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		tDate.updateDate(1985, 4, 6);
		tDate.onClick(tDate, Dialog.BUTTON_POSITIVE);
		final long tBirthday = new SimpleDateFormat("yyyy-MM-dd").parse("1985-05-06").getTime() / 1000;
		assertEquals("1985-5-6", ((TextView) tEdit.findViewById(R.id.selecttime)).getText().toString());
		waitFor("birthday", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return String.valueOf(tBirthday).equals(userField("13800160108", "mBirthday"))
						&& AccountInfoStorage.getInstance().getUserInfo().getBirthday() == tBirthday;
			}
		});
	}
}
