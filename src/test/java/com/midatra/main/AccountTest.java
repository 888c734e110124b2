package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.splash.SplashActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.vellania.country.SelectCountryCode;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.fragment.InputYzmFragment;
import com.vellania.fragment.LoginFragment;
import com.vellania.fragment.RegisterFragment;
import com.vellania.fragment.Register_Input_yzmFragment;
import com.vellania.fragment.SetNewPasswordFragment;
import com.vellania.fragment.SetRegisterPassWordFragment;
import com.vellania.fragment.SetUserInformationFragment;
import com.vellania.foodcardcase.Homepage;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.synccontact.SyncContactActivity;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;

public class AccountTest extends AppTestBase {

	/** Calls a no-argument method of the stand-in's state (package-private there). */
	static Object call(Object aObject, String aName) throws Exception {
		Method tMethod = aObject.getClass().getDeclaredMethod(aName);
		tMethod.setAccessible(true);
		return tMethod.invoke(aObject);
	}

	/** The stand-in's user of +86 aMobile. */
	static Object user(String aMobile) throws Exception {
		Method tMethod = sServer.getState().getClass().getDeclaredMethod("byPhone", String.class, String.class);
		tMethod.setAccessible(true);
		return tMethod.invoke(sServer.getState(), "86", aMobile);
	}

	/** The SMS code the stand-in sent to +86 aMobile for aType. */
	static String smsCode(String aMobile, int aType) throws Exception {
		Object tCode = ((Map<?, ?>) field(sServer.getState(), "mCodes")).get("86|" + aMobile + "|" + aType);
		return tCode == null ? null : (String) field(tCode, "mCode");
	}

	/** From the start screen without a session (base data loaded) to its login or register button's screen. */
	static AccountManagerActivity account(final int aButton) throws Exception {
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		final SplashActivity tSplash = start(SplashActivity.class, null);
		waitFor("start buttons", new Callable<Boolean>() {
			public Boolean call() {
				return tSplash.findViewById(aButton).getVisibility() == View.VISIBLE;
			}
		});
		tSplash.findViewById(aButton).performClick();
		return next(AccountManagerActivity.class);
	}

	static void type(android.app.Activity aActivity, int aId, String aText) {
		((EditText) aActivity.findViewById(aId)).setText(aText);
	}

	static void waitStarted(String aWhat) throws Exception {
		waitFor(aWhat, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
	}

	static void waitToast(String aWhat) throws Exception {
		waitFor(aWhat, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	@Test
	public void loginWithPhoneAndPasswordOpensHome() throws Exception {
		signUp("13800160001", "login");
		DBManagerStorage.getInstance().clearUseStatus();
		AccountManagerActivity tLogin = account(R.id.welcome_goto_login);
		type(tLogin, R.id.phoneno, "13800160001");
		type(tLogin, R.id.password, "123456");
		tLogin.findViewById(R.id.loginbtn).performClick();
		waitStarted("home");
		next(Homepage.class);
		assertEquals(field(user("13800160001"), "mId"), PublicFunction.getUserId());
		assertTrue(tLogin.isFinishing());
	}

	@Test
	public void loginWithWrongPasswordStays() throws Exception {
		signUp("13800160002", "wrong");
		DBManagerStorage.getInstance().clearUseStatus();
		AccountManagerActivity tLogin = account(R.id.welcome_goto_login);
		type(tLogin, R.id.phoneno, "13800160002");
		type(tLogin, R.id.password, "654321");
		tLogin.findViewById(R.id.loginbtn).performClick();
		waitToast("error");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!tLogin.isFinishing());
	}

	/** Waits until the account screen shows a fragment of aClass. */
	static <F extends Fragment> F waitFragment(final AccountManagerActivity aActivity, final Class<F> aClass) throws Exception {
		waitFor(aClass.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return aClass.isInstance(aActivity.getSupportFragmentManager().findFragmentById(R.id.details));
			}
		});
		return aClass.cast(aActivity.getSupportFragmentManager().findFragmentById(R.id.details));
	}

	/** Clicks a button of the app's dialog shown last. */
	static void clickDialog(int aId) {
		ShadowDialog.getLatestDialog().findViewById(aId).performClick();
	}

	@Test
	public void registerWithSmsCodeAndProfile() throws Exception {
		StorePageTest.gpsFix(31.23, 121.47);
		AccountManagerActivity tReg = account(R.id.welcome_goto_register);
		type(tReg, R.id.phonenumber, "13800160003");
		tReg.findViewById(R.id.nextbtn).performClick();
		waitFragment(tReg, SetRegisterPassWordFragment.class);
		type(tReg, R.id.pwd, "abc123");
		type(tReg, R.id.qdpwd, "abc123");
		tReg.findViewById(R.id.setpwd).performClick();
		clickDialog(R.id.vellania_dialog_right);
		waitFragment(tReg, Register_Input_yzmFragment.class);
		type(tReg, R.id.message, smsCode("13800160003", 1));
		tReg.findViewById(R.id.next).performClick();
		SetUserInformationFragment tInfo = waitFragment(tReg, SetUserInformationFragment.class);
		File tAvatar = new File(MyApplication.context.getCacheDir(), "crop.png");
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(tAvatar));
		tInfo.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().putExtra("cropimagepath", tAvatar.getPath()));
		type(tReg, R.id.editname, "Reg");
		tReg.findViewById(R.id.sexbtn).performClick();
		tReg.findViewById(R.id.selecttime).performClick();
		DatePickerDialog tDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		tDate.updateDate(1990, 4, 6);
		tDate.onClick(tDate, Dialog.BUTTON_POSITIVE);
		tReg.findViewById(R.id.next).performClick();
		waitStarted("home");
		Homepage tHome = next(Homepage.class);
		// home opens the contact sync in its after-registering mode, which has no way back
		SyncContactActivity tSync = next(SyncContactActivity.class);
		assertEquals(View.GONE, tSync.findViewById(R.id.sync_contact_back).getVisibility());
		// its end hands back to home, which sets the city: GPS names none here, so it is chosen in the city picker
		tSync.closeSyncContactView();
		shadowOf(tHome).receiveResult(shadowOf(tHome).getNextStartedActivityForResult().intent, shadowOf(tSync).getResultCode(),
				shadowOf(tSync).getResultIntent());
		waitFor("city prompt", () -> ShadowDialog.getLatestDialog() instanceof VellaniaDialog && ShadowDialog.getLatestDialog().isShowing());
		clickDialog(R.id.vellania_dialog_right);
		Intent tPick = shadowOf(tHome).getNextStartedActivityForResult().intent;
		assertEquals(SelectCityActivity.class.getName(), tPick.getComponent().getClassName());
		shadowOf(tHome).receiveResult(tPick, android.app.Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		SharePreferenceUtil tCity = new SharePreferenceUtil("city");
		assertEquals("上海", tCity.getFoodCity());
		assertEquals(CityInfoStorage.getInstance().getCity("上海").getId(), tCity.getCityId());
		Object tUser = user("13800160003");
		assertEquals("Reg", field(tUser, "mName"));
		assertEquals("abc123", field(tUser, "mPwd"));
		assertEquals(1, (int) field(tUser, "mIfverify"));
		assertEquals((int) (new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1990-05-06").getTime() / 1000), (int) field(tUser, "mBirthday"));
		assertTrue((Integer) field(tUser, "mHead") > 0);
		assertEquals(field(tUser, "mId"), PublicFunction.getUserId());
	}

	@Test
	public void registerRulesAlreadyRegisteredAndWrongCode() throws Exception {
		signUp("13800160004", "taken");
		DBManagerStorage.getInstance().clearUseStatus();
		AccountManagerActivity tReg = account(R.id.welcome_goto_register);
		type(tReg, R.id.phonenumber, "13800160004");
		tReg.findViewById(R.id.nextbtn).performClick();
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof VellaniaDialog;
			}
		});
		clickDialog(R.id.vellania_dialog_right);
		waitFragment(tReg, LoginFragment.class);
		tReg.showSetRegisterPassWordFragment("+86", "13800160005", null);
		waitFragment(tReg, SetRegisterPassWordFragment.class);
		type(tReg, R.id.pwd, "abc123");
		type(tReg, R.id.qdpwd, "abc124");
		tReg.findViewById(R.id.setpwd).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, smsCode("13800160005", 1));
		type(tReg, R.id.qdpwd, "abc123");
		tReg.findViewById(R.id.setpwd).performClick();
		clickDialog(R.id.vellania_dialog_right);
		waitFragment(tReg, Register_Input_yzmFragment.class);
		String tCode = smsCode("13800160005", 1);
		type(tReg, R.id.message, tCode.equals("000000") ? "000001" : "000000");
		tReg.findViewById(R.id.next).performClick();
		waitToast("wrong code");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(tReg.getSupportFragmentManager().findFragmentById(R.id.details) instanceof Register_Input_yzmFragment);
		tReg.findViewById(R.id.tiaoguo).performClick();
		waitFragment(tReg, SetUserInformationFragment.class);
		tReg.findViewById(R.id.next).performClick();
		assertEquals(tReg.getString(R.string.account_reg_input_profile_avatar), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordSetsANewOne() throws Exception {
		signUp("13800160006", "forgot");
		DBManagerStorage.getInstance().clearUseStatus();
		AccountManagerActivity tAcc = account(R.id.welcome_goto_login);
		type(tAcc, R.id.phoneno, "13800160006");
		tAcc.findViewById(R.id.forget).performClick();
		waitFragment(tAcc, com.vellania.fragment.FindPasswordFragment.class);
		tAcc.findViewById(R.id.nextbtn).performClick();
		waitFragment(tAcc, InputYzmFragment.class);
		type(tAcc, R.id.message, smsCode("13800160006", 3));
		tAcc.findViewById(R.id.next).performClick();
		waitFragment(tAcc, SetNewPasswordFragment.class);
		type(tAcc, R.id.pwd, "newpw1");
		type(tAcc, R.id.qdpwd, "newpw1");
		tAcc.findViewById(R.id.setpwd).performClick();
		waitFragment(tAcc, LoginFragment.class);
		assertEquals("newpw1", field(user("13800160006"), "mPwd"));
		type(tAcc, R.id.password, "newpw1");
		tAcc.findViewById(R.id.loginbtn).performClick();
		waitStarted("home");
		next(Homepage.class);
	}

	/** "Forgot password" for an unregistered number offers registering it: the register screen gets the number typed there. */
	@Test
	public void forgottenPasswordOfAnUnregisteredNumberOffersRegisteringIt() throws Exception {
		AccountManagerActivity tAcc = account(R.id.welcome_goto_login);
		type(tAcc, R.id.phoneno, "13800160008");
		tAcc.findViewById(R.id.forget).performClick();
		waitFragment(tAcc, com.vellania.fragment.FindPasswordFragment.class);
		type(tAcc, R.id.phonenumber, "13800160009");
		tAcc.findViewById(R.id.nextbtn).performClick();
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof VellaniaDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(ErrorCode.getErrorStr(tAcc, "20007"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_message)).getText().toString());
		clickDialog(R.id.vellania_dialog_right);
		waitFragment(tAcc, RegisterFragment.class);
		assertEquals("13800160009", ((EditText) tAcc.findViewById(R.id.phonenumber)).getText().toString().replaceAll("[ -]", ""));
	}

	@Test
	public void pickedCountryCodeSetsPrefixAndLength() throws Exception {
		AccountManagerActivity tLogin = account(R.id.welcome_goto_login);
		tLogin.findViewById(R.id.rclick).performClick();
		Intent tAsked = shadowOf((Application) MyApplication.context).peekNextStartedActivity();
		SelectCountryCode tPick = next(SelectCountryCode.class);
		ListView tList = (ListView) tPick.findViewById(R.id.country_area_code_main_lv);
		for (int i = 0; i < tList.getAdapter().getCount(); i++) {
			View tItem = tList.getAdapter().getView(i, null, tList);
			TextView tCode = (TextView) tItem.findViewById(R.id.country_area_item_code);
			if (tCode != null && tCode.getText().toString().contains("852")) {
				tList.performItemClick(tItem, i, i);
				break;
			}
		}
		assertTrue(tPick.isFinishing());
		shadowOf(tLogin).receiveResult(tAsked, shadowOf(tPick).getResultCode(), shadowOf(tPick).getResultIntent());
		assertTrue(((TextView) tLogin.findViewById(R.id.ccodenum)).getText().toString().contains("852"));
		type(tLogin, R.id.phoneno, "13800160007");
		type(tLogin, R.id.password, "123456");
		tLogin.findViewById(R.id.loginbtn).performClick();
		assertEquals(tLogin.getString(R.string.account_reg_input_legal_phone), ShadowToast.getTextOfLatestToast());
	}
}
