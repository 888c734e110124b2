package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.SelectFriendActivity;
import com.midatra.store.SelectStoreActivity;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.service.MessagePushService;
import com.vellania.synccontact.SyncContactActivity;
import com.vellania.synccontact.SyncContactLogicFragment;
import com.vellania.util.PublicFunction;

/** The phone's contacts uploaded from the settings, the matches pushed back, and stores recommended from there. */
public class ContactSyncTest extends AppTestBase {

	/** The device logs out at the end: the services stop and their sockets close. */
	@After
	public void stopServices() throws Exception {
		if (!ChatTest.sServices.isEmpty()) {
			InitAppUtils.getInstance().stopApp();
			ChatTest.runServices();
			ChatTest.sServices.clear();
		}
	}

	@Test
	public void syncFindsAStoreAndAFriendThenTheStoreIsRecommendedInChat() throws Exception {
		signUp("13800190201", "csB");
		final String tB = PublicFunction.getUserId();
		int tStore = StorePageTest.addStore("通讯录小馆", "13800190291", 30.18, 120.18);
		signUp("13800190202", "csA");
		// B is saved under two names: one friend found
		contacts("小馆", "13800190291", "老B", "13800190201", "B哥", "13800190201");
		final SyncContactActivity tSync = sync();
		assertEquals("1", text(tSync, R.id.search_store_finish_stores));
		assertEquals("1", text(tSync, R.id.search_store_finish_users));
		assertTrue(FriendInfoStorage.getInstance().isFriendExsit(tB));
		assertEquals(tStore, StoreInfoStorage.getInstance().getStoreBase(tStore, PublicFunction.getUserId()).getId());
		assertEquals(2, AccountInfoStorage.getInstance().getUserInfo().getContactnum());

		// both found: tabs of stores and friends; a store's "recommend" opens the friend picker
		tSync.findViewById(R.id.sync_contact_finish_go).performClick();
		final ListView tStores = list(tSync, R.id.sync_contact_list);
		tStores.getAdapter().getView(0, null, tStores).findViewById(R.id.sync_store_listitem_action).performClick();
		ActivityController<SelectFriendActivity> tPicker = Robolectric.buildActivity(SelectFriendActivity.class,
				shadowOf((Application) MyApplication.context).getNextStartedActivity()).setup();
		final SelectFriendActivity tPick = tPicker.get();
		final ListView tFriends = (ListView) tPick.findViewById(R.id.citys_list);
		waitFor("friends", () -> tFriends.getAdapter().getCount() > tFriends.getHeaderViewsCount());
		shadowOf(tFriends).populateItems();
		int tRow = tFriends.getHeaderViewsCount();
		tFriends.performItemClick(tFriends.getChildAt(tRow), tRow, 0);
		shadowOf(tPick).clickMenuItem(R.id.friend_select_menu);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.store_recommend_contact_txt)).setText("去尝尝");
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		assertTrue(tPick.isFinishing());
		tPicker.pause().stop().destroy();
		waitFor("card and text held for B", () -> held(tB).contains("通讯录小馆") && held(tB).contains("去尝尝"));
	}

	@Test
	public void syncFindsOnlyAFriendAndOneOfMyStoresIsRecommendedToHim() throws Exception {
		signUp("13800190211", "csD");
		final String tD = PublicFunction.getUserId();
		signUp("13800190212", "csC");
		StorePageTest.addStore("我的小馆", "13800190292", 30.18, 120.18);
		contacts("老D", "+86 13800190211");
		SyncContactActivity tSync = sync();
		assertEquals("0", text(tSync, R.id.search_store_finish_stores));
		assertEquals("1", text(tSync, R.id.search_store_finish_users));

		// friends only: each row offers to recommend one of my stores (picker in RECOMMEND mode, several at once)
		tSync.findViewById(R.id.sync_contact_finish_go).performClick();
		ListView tFriends = list(tSync, R.id.sync_friends_list);
		View tRow = tFriends.getAdapter().getView(0, null, tFriends);
		assertEquals("csD(老D)", ((TextView) tRow.findViewById(R.id.sync_friend_listitem_name)).getText().toString());
		tRow.findViewById(R.id.sync_friend_listitem_action).performClick();
		ActivityController<SelectStoreActivity> tPicker = Robolectric.buildActivity(SelectStoreActivity.class,
				shadowOf((Application) MyApplication.context).getNextStartedActivity()).setup();
		SelectStoreActivity tPick = tPicker.get();
		shadowOf((ListView) tPick.findViewById(R.id.select_store_list)).performItemClick(0);
		shadowOf(tPick).clickMenuItem(R.id.next);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		assertTrue(tPick.isFinishing());
		tPicker.pause().stop().destroy();
		final String tDefault = tPick.getString(R.string.recommend_store_defaulttext);
		waitFor("card held for D", () -> held(tD).contains("我的小馆") && held(tD).contains(tDefault));
	}

	@Test
	public void syncWithNoMatchesClosesWithFinish() throws Exception {
		signUp("13800190221", "csE");
		contacts("路人", "13800190229");
		SyncContactActivity tSync = sync();
		assertEquals(tSync.getString(R.string.finish), text(tSync, R.id.sync_contact_finish_go));
		tSync.findViewById(R.id.sync_contact_finish_go).performClick();
		assertTrue(tSync.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tSync).getResultCode());
		assertEquals(0, FriendInfoStorage.getInstance().getFriendsCount());
	}

	@Test
	public void syncFindsOnlyAStoreAndBackLeaves() throws Exception {
		signUp("13800190231", "csF");
		StorePageTest.addStore("通讯录独店", "13800190298", 30.18, 120.18);
		signUp("13800190232", "csG");
		contacts("独店", "13800190298");
		SyncContactActivity tSync = sync();
		assertEquals("1", text(tSync, R.id.search_store_finish_stores));
		assertEquals("0", text(tSync, R.id.search_store_finish_users));
		tSync.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tSync.isFinishing());
	}

	/** The phone's contacts: name, number pairs. */
	private static void contacts(String... aNameNumber) {
		MatrixCursor tContacts = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		for (int i = 0; i + 1 < aNameNumber.length; i += 2) {
			tContacts.addRow(new Object[] { aNameNumber[i], aNameNumber[i + 1] });
		}
		Robolectric.buildContentProvider(FriendsTest.Contacts.class).create(ContactsContract.AUTHORITY).get().mCursor = tContacts;
	}

	/**
	 * The app started as the stored user (push and chat sockets on), settings → "sync contacts": the upload runs,
	 * the match arrives by push, and the fake progress is run to its end (its 200 ms steps, on the looper's clock).
	 */
	private static SyncContactActivity sync() throws Exception {
		ChatTest.startAsStoredUser();
		FriendsTest.waitPushLogin(ChatTest.sServices.get(MessagePushService.class.getName()));
		FunctionpageActivity tSet = SettingsTest.settings();
		tSet.findViewById(R.id.sync_contacts_for_store).performClick();
		final SyncContactActivity tSync = next(SyncContactActivity.class);
		final Fragment tLogic = tSync.getSupportFragmentManager().findFragmentById(R.id.sync_contact_content_frame);
		assertTrue(tLogic instanceof SyncContactLogicFragment);
		waitFor("match pushed", () -> (Boolean) field(tLogic, "mPushMatchFinish"));
		waitFor("progress done", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return tSync.findViewById(R.id.sync_contact_finish_go).getVisibility() == View.VISIBLE;
		});
		return tSync;
	}

	private static String text(Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	private static ListView list(final Activity aActivity, final int aId) throws Exception {
		waitFor("list", () -> aActivity.findViewById(aId) != null && ((ListView) aActivity.findViewById(aId)).getCount() > 0);
		return (ListView) aActivity.findViewById(aId);
	}

	/** The chat messages that the stand-in's chat socket holds for a user (not yet received). */
	static String held(String aUserId) throws Exception {
		Object tIm = field(field(sServer.getApi(), "mHub"), "mIm");
		synchronized (tIm) {
			Object tHeld = ((Map<?, ?>) field(tIm, "mPending")).get(aUserId);
			return tHeld == null ? "" : ((Map<?, ?>) tHeld).values().toString();
		}
	}
}
