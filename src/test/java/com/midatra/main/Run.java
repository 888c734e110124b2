package com.midatra.main;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.splash.SplashActivity;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.image.CropImageActivity;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.synccontact.SyncContactActivity;
import com.vellania.util.VellaniaDialog;

import standin.StandInServer;

/**
 * The program as its users start it (README): the stand-in server on 127.0.0.1:8080 (the app's api_server
 * setting), then the app from its launcher, SplashActivity: the guide, the login and register buttons,
 * registration with the SMS code the server printed, the contact sync that follows it, the city, and the home screen.
 * Each screen's texts are printed and a screenshot is saved in target/screens. Not part of the test run:
 * mvn test -Dtest=Run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run extends AppTestBase {
	private int mShot;

	@Test
	public void run() throws Exception {
		if (sServer == null) {
			sServer = StandInServer.start(8080);
		}
		pointAppAtServer();
		StorePageTest.gpsFix(39.90, 116.40);
		final SplashActivity tSplash = start(SplashActivity.class, null);
		ViewPager tGuide = (ViewPager) tSplash.findViewById(R.id.guidePages);
		for (int i = 0; i < 4; i++) {
			tGuide.setCurrentItem(i, false);
			show(tSplash, "guide page " + (i + 1));
		}
		tGuide.setCurrentItem(4, false);
		waitFor("the login and register buttons", visible(tSplash, R.id.welcome_goto_register));
		show(tSplash, "splash");
		tSplash.findViewById(R.id.welcome_goto_register).performClick();
		final AccountManagerActivity tAccount = next(AccountManagerActivity.class);
		show(tAccount, "register: phone");
		type(tAccount, R.id.phonenumber, "13900000000");
		tAccount.findViewById(R.id.nextbtn).performClick();
		waitFor("the password step", visible(tAccount, R.id.setpwd));
		show(tAccount, "register: password");
		type(tAccount, R.id.pwd, "123456");
		type(tAccount, R.id.qdpwd, "123456");
		tAccount.findViewById(R.id.setpwd).performClick();
		answerDialog(R.id.vellania_dialog_right);
		waitFor("the SMS code step", visible(tAccount, R.id.message));
		String tCode = sServer.getState().getSmsCode("86", "13900000000", 1);
		System.out.println("SMS code read from the server's console: " + tCode);
		type(tAccount, R.id.message, tCode);
		show(tAccount, "register: SMS code");
		tAccount.findViewById(R.id.next).performClick();
		waitFor("the profile step", visible(tAccount, R.id.editname));
		type(tAccount, R.id.editname, "Midatra");
		// the avatar: a picture picked in the gallery (another app, here a small media store), then cropped
		Robolectric.setupContentProvider(Gallery.class, "media");
		tAccount.findViewById(R.id.head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		shadowOf(tAccount).receiveResult(shadowOf(tAccount).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent tCropIntent = shadowOf(tAccount).getNextStartedActivityForResult().intent;
		CropImageActivity tCrop = start(CropImageActivity.class, tCropIntent);
		show(tCrop, "crop the avatar");
		tCrop.findViewById(R.id.tv_crop).performClick();
		shadowOf(tAccount).receiveResult(tCropIntent, Activity.RESULT_OK, shadowOf(tCrop).getResultIntent());
		while (shadowOf((Application) MyApplication.context).getNextStartedActivity() != null) {
			// the gallery and the crop screen, handled above
		}
		tAccount.findViewById(R.id.selecttime).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		show(tAccount, "register: profile");
		tAccount.findViewById(R.id.next).performClick();
		waitFor("the home screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		Homepage tHome = next(Homepage.class);
		// home opens the contact sync first (the phone has no contacts here); its end leads back home
		SyncContactActivity tSync = next(SyncContactActivity.class);
		show(tSync, "contact sync");
		waitStepping("the sync's end", visible(tSync, R.id.sync_contact_finish_go));
		show(tSync, "contact sync: done");
		tSync.findViewById(R.id.sync_contact_finish_go).performClick();
		// its end hands back to home, which sets the city from the location: the phone's geocoder names none
		// here, so home asks for it and opens the city picker
		shadowOf(tHome).receiveResult(shadowOf(tHome).getNextStartedActivityForResult().intent, shadowOf(tSync).getResultCode(),
				shadowOf(tSync).getResultIntent());
		waitFor("the city prompt", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof VellaniaDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		answerDialog(R.id.vellania_dialog_right);
		Intent tPick = shadowOf(tHome).getNextStartedActivityForResult().intent;
		shadowOf((Application) MyApplication.context).getNextStartedActivity();
		final SelectCityActivity tCities = start(SelectCityActivity.class, tPick);
		type(tCities, R.id.search_bar_et, "beijing");
		waitFor("北京 found", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) tCities.findViewById(R.id.search_list)).getCount() > 0;
			}
		});
		show(tCities, "city picker");
		((ListView) tCities.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
		shadowOf(tHome).receiveResult(tPick, shadowOf(tCities).getResultCode(), shadowOf(tCities).getResultIntent());
		show(tHome, "home");
	}

	/** The gallery's media store, holding one photo. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri aUri, String[] aColumns, String aWhere, String[] aArgs, String aOrder) {
			File tPhoto = new File(getContext().getCacheDir(), "photo.png");
			try (FileOutputStream tOut = new FileOutputStream(tPhoto)) {
				Bitmap tBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				tBitmap.eraseColor(Color.rgb(230, 120, 40));
				tBitmap.compress(Bitmap.CompressFormat.PNG, 100, tOut);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			MatrixCursor tCursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			tCursor.addRow(new Object[] { tPhoto.getPath() });
			return tCursor;
		}

		public String getType(Uri aUri) {
			return "image/png";
		}

		public Uri insert(Uri aUri, ContentValues aValues) {
			return null;
		}

		public int delete(Uri aUri, String aWhere, String[] aArgs) {
			return 0;
		}

		public int update(Uri aUri, ContentValues aValues, String aWhere, String[] aArgs) {
			return 0;
		}
	}

	/** Prints the dialog the program shows and clicks one of its buttons. */
	private static void answerDialog(int aButton) {
		Dialog tDialog = ShadowDialog.getLatestDialog();
		StringBuilder tText = new StringBuilder();
		texts(tDialog.getWindow().getDecorView(), tText);
		System.out.println("=== dialog" + tText);
		tDialog.findViewById(aButton).performClick();
	}

	private static Callable<Boolean> visible(final Activity aActivity, final int aId) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View tView = aActivity.findViewById(aId);
				return tView != null && tView.isShown();
			}
		};
	}

	private static void type(Activity aActivity, int aId, String aText) {
		((EditText) aActivity.findViewById(aId)).setText(aText);
	}

	/** Prints what the screen shows and saves its picture. */
	private void show(Activity aActivity, String aName) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View tRoot = aActivity.getWindow().getDecorView();
		StringBuilder tText = new StringBuilder();
		texts(tRoot, tText);
		if (ShadowToast.getLatestToast() != null) {
			tText.append("\n  (toast) ").append(ShadowToast.getTextOfLatestToast());
		}
		System.out.println("=== " + aName + " (" + aActivity.getClass().getSimpleName() + ")" + tText);
		tRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		tRoot.layout(0, 0, 480, 800);
		Bitmap tBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		tRoot.draw(new Canvas(tBitmap));
		File tFile = new File("target/screens", String.format("%02d-%s.png", ++mShot, aName.replaceAll("\\W+", "-")));
		tFile.getParentFile().mkdirs();
		try (FileOutputStream tOut = new FileOutputStream(tFile)) {
			tBitmap.compress(Bitmap.CompressFormat.PNG, 100, tOut);
		}
	}

	private static void texts(View aView, StringBuilder aOut) {
		if (!aView.isShown()) {
			return;
		}
		if (aView instanceof TextView) {
			CharSequence tText = ((TextView) aView).getText();
			if (tText.length() == 0 && aView instanceof EditText) {
				tText = "[" + ((EditText) aView).getHint() + "]";
			}
			if (tText != null && tText.length() > 0) {
				aOut.append("\n  ").append(tText);
			}
		}
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				texts(((ViewGroup) aView).getChildAt(i), aOut);
			}
		}
	}
}
