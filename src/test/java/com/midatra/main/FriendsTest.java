package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.AddFriendActivity;
import com.midatra.friend.CaculateDialog;
import com.midatra.friend.FriendUtils;
import com.midatra.friend.MayknowFriendsActivity;
import com.midatra.friend.NeedVerification;
import com.midatra.friend.NewFriendsActivity;
import com.midatra.friend.SearchFriendsActivity;
import com.midatra.friend.SelectFriendActivity;
import com.midatra.friend.ShowFavListActivity;
import com.midatra.friend.SystemContactFriendsActivity;
import com.midatra.friend.homepage.UserProfileActivity;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiFriends;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnEditProfileNeedVerifyListener;
import com.vellania.api.listener.OnLoginListener;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.api.listener.OnSettingListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.ContactFriendsInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.friend.MayknowFriendsInfoStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.FriendBase;
import com.vellania.model.ServerConfig;
import com.vellania.service.MessagePushLogic;
import com.vellania.service.MessagePushService;

public class FriendsTest extends AppTestBase {

	@After
	public void stopPush() throws Exception {
		MessagePushLogic.getInstance().stopLogic();
	}

	@Test
	public void searchAUserByNumberAndAddHim() throws Exception {
		signUp("13800190001", "frB");
		signUp("13800190002", "frA");
		String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		start(AddFriendActivity.class, null).findViewById(R.id.add_friends_search).performClick();
		final SearchFriendsActivity tSearch = next(SearchFriendsActivity.class);
		EditText tKey = (EditText) tSearch.findViewById(R.id.global_search_content);
		tKey.setText("nobody");
		tSearch.findViewById(R.id.global_do_search).performClick();
		waitFor("no match", () -> tSearch.findViewById(R.id.friends_not_match).getVisibility() == View.VISIBLE);
		tKey.setText("13800190001");
		tSearch.findViewById(R.id.global_do_search).performClick();
		waitFor("profile", () -> shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null);
		final UserProfileActivity tProfile = next(UserProfileActivity.class);
		waitFor("profile shown", () -> tProfile.findViewById(R.id.profile_user_add_friends) != null
						&& tProfile.findViewById(R.id.profile_user_add_friends).getVisibility() == View.VISIBLE);
		final String tHim = tProfile.getFriendProfile().getUserInfo().getUser_id();
		tProfile.findViewById(R.id.profile_user_add_friends).performClick();
		waitFor("added", () -> FriendInfoStorage.getInstance().isFriendExsit(tHim));
		assertTrue(friends(tMe).containsKey(tHim));
	}

	@Test
	public void sendARequestWithANoteAndTheOtherAcceptsIt() throws Exception {
		signUp("13800190011", "frD");
		final int[] tVerify = new int[1];
		ApiUser.getInstance().editProfileNeedVerify(MyApplication.context, 1, new OnEditProfileNeedVerifyListener() {
			public void onSuccess(int aFriendVerify) {
				tVerify[0] = aFriendVerify;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("verify on", () -> tVerify[0] == 1);
		final String tHim = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190012", "frC");
		final String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		Intent tIntent = new Intent(MyApplication.context, UserProfileActivity.class).putExtra("friendid", tHim);
		final UserProfileActivity tProfile = start(UserProfileActivity.class, tIntent);
		waitFor("profile shown", () -> tProfile.findViewById(R.id.profile_user_add_friends) != null);
		tProfile.findViewById(R.id.profile_user_add_friends).performClick();
		waitFor("verification asked", () -> shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null);
		NeedVerification tNote = next(NeedVerification.class);
		EditText tText = (EditText) tNote.findViewById(R.id.yanzheng);
		assertEquals("我是frC", tText.getText().toString());
		tText.setText("");
		shadowOf(tNote).clickMenuItem(R.id.next);
		assertEquals(tNote.getString(R.string.yz_notnull), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tText.setText("   ");
		shadowOf(tNote).clickMenuItem(R.id.next);
		assertEquals(tNote.getString(R.string.yz_notnull), ShadowToast.getTextOfLatestToast());
		tText.setText("I am C");
		shadowOf(tNote).clickMenuItem(R.id.next);
		waitFor("sent", () -> tNote.isFinishing());
		assertFalse(friends(tMe).containsKey(tHim));

		logIn("13800190011");
		startPush();
		waitFor("request pushed", () -> FriendRequestInfoStorage.getInstance().getFriendRequest().length == 1);
		assertEquals("I am C", FriendRequestInfoStorage.getInstance().getFriendRequest()[0].getMessage());
		NewFriendsActivity tNew = start(NewFriendsActivity.class, null);
		ListView tList = (ListView) tNew.findViewById(R.id.list);
		shadowOf(tList).populateItems();
		tList.getChildAt(tList.getHeaderViewsCount()).findViewById(R.id.add).performClick();
		waitFor("accepted", () -> FriendInfoStorage.getInstance().isFriendExsit(tMe));
		assertTrue(friends(tMe).containsKey(tHim));
		assertTrue(friends(tHim).containsKey(tMe));
	}

	@Test
	public void friendListShowsMyFriendsAndALongPressDeletesOne() throws Exception {
		signUp("13800190021", "frF");
		final String tF = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190022", "frG");
		String tG = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190023", "frE");
		String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		addFriend(tF);
		addFriend(tG);
		FriendInfoStorage.getInstance().delFriend(tF);
		FriendInfoStorage.getInstance().delFriend(tG);
		Homepage tHome = start(Homepage.class, null);
		final ListView tList = (ListView) tHome.findViewById(R.id.citys_list);
		waitFor("friend list", () -> tList.getAdapter().getCount() == tList.getHeaderViewsCount() + 2 + tList.getFooterViewsCount());
		assertEquals(2, FriendInfoStorage.getInstance().getFriendsCount());
		shadowOf(tList).populateItems();
		int tRow = tList.getHeaderViewsCount();
		String tName = ((TextView) tList.getChildAt(tRow).findViewById(R.id.friend_listitem_name)).getText().toString();
		assertEquals("frF", tName);
		tList.getOnItemLongClickListener().onItemLongClick(tList, tList.getChildAt(tRow), tRow, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("deleted", () -> !FriendInfoStorage.getInstance().isFriendExsit(tF));
		assertFalse(friends(tMe).containsKey(tF));
		assertTrue(friends(tMe).containsKey(tG));
		waitFor("list refreshed", () -> tList.getAdapter().getCount() == tList.getHeaderViewsCount() + 1 + tList.getFooterViewsCount());
	}

	@Test
	public void peopleIMayKnowArriveByPushAndCanBeAdded() throws Exception {
		signUp("13800190031", "frK");
		final String tK = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190032", "frJ");
		String tJ = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		addFriend(tK);
		signUp("13800190033", "frI");
		String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		startPush();
		addFriend(tJ);
		waitFor("may know pushed", () -> MayknowFriendsInfoStorage.getInstance().getUnReadCount() == 1);
		MayknowFriendsActivity tMayKnow = start(MayknowFriendsActivity.class, null);
		ListView tList = (ListView) tMayKnow.findViewById(R.id.list);
		shadowOf(tList).populateItems();
		View tRow = tList.getChildAt(tList.getHeaderViewsCount());
		assertEquals("frK", ((TextView) tRow.findViewById(R.id.friendname)).getText().toString());
		tRow.findViewById(R.id.add).performClick();
		waitFor("added", () -> FriendInfoStorage.getInstance().isFriendExsit(tK));
		assertTrue(friends(tMe).containsKey(tK));
	}

	@Test
	public void contactsAreUploadedAndARegisteredOneIsAdded() throws Exception {
		signUp("13800190041", "frM");
		final String tM = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190042", "frL");
		String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		MatrixCursor tContacts = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		tContacts.addRow(new Object[] { "老M", "+86 138 0019 0041" });
		tContacts.addRow(new Object[] { "路人", "13800190049" });
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get().mCursor = tContacts;
		startPush();
		final SystemContactFriendsActivity tActivity = start(SystemContactFriendsActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("matches", () -> ContactFriendsInfoStorage.getInstance().getContactFriendCount() == 2);
		final ListView tList = (ListView) tActivity.findViewById(R.id.list);
		waitFor("list", () -> tList.getAdapter().getCount() >= tList.getHeaderViewsCount() + 2);
		assertEquals(1, AccountInfoStorage.getInstance().getUserInfo().getContactnum());
		shadowOf(tList).populateItems();
		View tAdd = null;
		for (int i = tList.getHeaderViewsCount(); i < tList.getChildCount(); i++) {
			View tRow = tList.getChildAt(i);
			TextView tName = (TextView) tRow.findViewById(R.id.friendname);
			if (tName != null && tName.getText().toString().equals("老M")) {
				tAdd = tRow.findViewById(R.id.add);
			}
		}
		tAdd.performClick();
		waitFor("added", () -> FriendInfoStorage.getInstance().isFriendExsit(tM));
		assertTrue(friends(tMe).containsKey(tM));
	}

	/** The phone's contacts, as Robolectric's ContentResolver hands them to the app. */
	public static class Contacts extends ContentProvider {
		MatrixCursor mCursor;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri aUri, String[] aColumns, String aWhere, String[] aArgs, String aOrder) {
			mCursor.moveToPosition(-1);
			return mCursor;
		}

		public String getType(Uri aUri) {
			return null;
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

	/** The friend picker that aCaller started, once its list is loaded and its first friend tapped. */
	private static SelectFriendActivity tapFirstFriend(Activity aCaller) throws Exception {
		SelectFriendActivity tPick = start(SelectFriendActivity.class, shadowOf(aCaller).getNextStartedActivity());
		final ListView tList = (ListView) tPick.findViewById(R.id.citys_list);
		waitFor("friends", () -> tList.getAdapter() != null && tList.getAdapter().getCount() > tList.getHeaderViewsCount());
		shadowOf(tList).populateItems();
		int tRow = tList.getHeaderViewsCount();
		tList.performItemClick(tList.getChildAt(tRow), tRow, 0);
		return tPick;
	}

	@Test
	public void pickOneFriend() throws Exception {
		signUp("13800190051", "frN");
		String tN = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190052", "frO");
		addFriend(tN);
		Activity tCaller = Robolectric.buildActivity(Activity.class).setup().get();
		FriendUtils.selectSingleFriend(tCaller, 7);
		SelectFriendActivity tPick = tapFirstFriend(tCaller);
		assertTrue(tPick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tPick).getResultCode());
		assertEquals(tN, SelectFriendActivity.mSelectFriends.get(0).getBase().getUser_id());
	}

	@Test
	public void aPickedFriendHiddenBySearchCanBeUnpicked() throws Exception {
		signUp("13800190053", "frP");
		String tP = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190054", "frQ");
		addFriend(tP);
		Activity tCaller = Robolectric.buildActivity(Activity.class).setup().get();
		FriendUtils.selectMultiFriend(tCaller, null, 8);
		SelectFriendActivity tPick = tapFirstFriend(tCaller);
		LinearLayout tPicked = (LinearLayout) tPick.findViewById(R.id.hLayout);
		assertEquals(1, tPicked.getChildCount());
		// a search that hides the friend, then his avatar is tapped away: nobody is picked
		((EditText) tPick.findViewById(R.id.et_search)).setText("zzz");
		tPicked.getChildAt(0).performClick();
		shadowOf(tPick).clickMenuItem(R.id.friend_select_menu);
		assertFalse(tPick.isFinishing());
		assertTrue(SelectFriendActivity.mSelectFriends.isEmpty());
	}

	@Test
	public void thePriceKeypadDropsALeadingZeroDeletesAndGroupsThousands() throws Exception {
		Activity tHost = Robolectric.buildActivity(Activity.class).setup().get();
		CaculateDialog tKeypad = new CaculateDialog(tHost);
		final String[] tPrice = new String[1];
		tKeypad.setPrice("0");
		tKeypad.setOnMoneySelectListener(aPrice -> tPrice[0] = aPrice);
		tKeypad.show();
		Dialog tDialog = ShadowDialog.getLatestDialog();
		TextView tInput = (TextView) tDialog.findViewById(R.id.input);
		for (int tKey : new int[] { R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4, R.id.tv_number0,
				R.id.ib_remove_text, R.id.tv_number5 }) {
			tDialog.findViewById(tKey).performClick();
		}
		assertEquals("12345", tInput.getText().toString());
		tDialog.findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals("12,345", tPrice[0]);

		// a preset price with cents is taken as it is; past twenty digits the delete key still deletes
		tKeypad = new CaculateDialog(tHost);
		tKeypad.setPrice("12.5");
		tKeypad.setOnMoneySelectListener(aPrice -> tPrice[0] = aPrice);
		tKeypad.show();
		tDialog = ShadowDialog.getLatestDialog();
		tDialog.findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals("12.5", tPrice[0]);
		tKeypad.show();
		tDialog = ShadowDialog.getLatestDialog();
		tInput = (TextView) tDialog.findViewById(R.id.input);
		tInput.setText("");
		for (int i = 0; i < 21; i++) {
			tDialog.findViewById(R.id.tv_number1).performClick();
		}
		tDialog.findViewById(R.id.ib_remove_text).performClick();
		assertEquals(20, tInput.getText().length());
	}

	@Test
	public void friendsWhoSavedAStoreAreListedFromItsPage() throws Exception {
		signUp("13800190061", "frP");
		final String tP = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		StorePageTest.gpsFix(30.18, 120.18);
		int tStore = StorePageTest.addStore("收藏小馆", "13800190296", 30.18, 120.18);
		signUp("13800190062", "frQ");
		addFriend(tP);
		StoreNewMainActivity tPage = StorePageTest.openStorePage(tStore);
		View tSavers = tPage.findViewById(R.id.homepage_store_friend_fav_list);
		assertEquals(View.VISIBLE, tSavers.getVisibility());
		assertEquals("1" + tPage.getString(R.string.store_friend_fav_list_title),
				((TextView) tPage.findViewById(R.id.homepage_store_friend_fav_list_title)).getText().toString());
		tSavers.performClick();
		ShowFavListActivity tFav = next(ShowFavListActivity.class);
		final ListView tList = (ListView) tFav.findViewById(R.id.citys_list);
		waitFor("savers", () -> tList.getAdapter().getCount() == 1);
		View tRow = tList.getAdapter().getView(0, null, tList);
		assertEquals("frP", ((TextView) tRow.findViewById(R.id.friend_listitem_name)).getText().toString());
		tList.performItemClick(tRow, 0, 0);
		assertEquals(tP, shadowOf((Application) MyApplication.context).getNextStartedActivity().getStringExtra("friendid"));
	}

	/** Adds aUserId through the app's ApiFriends.sendRequest (no verification asked: added at once); returns him. */
	static FriendBase addFriend(String aUserId) throws Exception {
		final FriendBase[] tDone = new FriendBase[1];
		ApiFriends.getInstance().sendRequest(MyApplication.context, aUserId, null, 1, new OnSendRequestListener() {
			public void onSuccess() {
			}

			public void onNeedVerify() {
			}

			public void onVerifyHaveSend() {
			}

			public void onAlreadyFriend() {
			}

			public void onAddSuccess(FriendBase aFriendBase) {
				tDone[0] = aFriendBase;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("added", () -> tDone[0] != null);
		return tDone[0];
	}

	/** Logs aMobile in through ApiUser.login (as the login screen does), which stores the session. */
	static void logIn(String aMobile) throws Exception {
		final String[] tResult = new String[1];
		ApiUser.getInstance().login(MyApplication.context, "86", aMobile, "123456", new OnLoginListener() {
			public void onSuccess() {
				tResult[0] = "10000";
			}

			public void onFailure(String aResponseCode) {
				tResult[0] = aResponseCode;
			}
		});
		waitFor("login", () -> tResult[0] != null);
		assertEquals("10000", tResult[0]);
	}

	/** Fetches the socket settings and starts the push service, as the start of the app does (InitAppUtils). */
	private static void startPush() throws Exception {
		final boolean[] tDone = new boolean[1];
		ApiConfigure.getInstance().setting(MyApplication.context, new OnSettingListener() {
			public void onSuccess(ServerConfig[] aApi, ServerConfig[] aFile, ServerConfig[] aIm) {
				tDone[0] = true;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("settings", () -> tDone[0]);
		waitPushLogin(Robolectric.buildService(MessagePushService.class, new Intent(MessagePushService.ACTION_START_SERVICE)).create()
				.startCommand(0, 1));
	}

	/**
	 * Waits for the push socket to log in. A connection that dropped as it opened is opened again by the service's
	 * "check" alarm (PollingUtils, every few minutes on the phone), delivered here at once.
	 */
	static void waitPushLogin(final ServiceController<?> aService) throws Exception {
		waitFor("push login", () -> {
			if (!MessagePushLogic.getInstance().isServiceAlive()) {
				aService.withIntent(new Intent(MessagePushService.ACTION_CHECK_SERVICE)).startCommand(0, 2);
			}
			return (Boolean) field(MessagePushLogic.getInstance(), "mSocketHaveLogin");
		});
	}

	/** The friends of a user on the stand-in server. */
	private static Map<?, ?> friends(String aUserId) throws Exception {
		return (Map<?, ?>) field(ProfileTest.user(aUserId), "mFriends");
	}
}
