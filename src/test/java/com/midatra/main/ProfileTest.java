package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.GridView;
import android.widget.ImageView;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.SelectNetworkActivity;
import com.midatra.friend.homepage.MyProfileActivity;
import com.midatra.friend.homepage.StoresOfUserFragment;
import com.midatra.friend.homepage.UserProfileActivity;
import com.midatra.friend.homepage.UserProfileEditActivity;
import com.midatra.friend.homepage.UserShareStoreListActivity;
import com.midatra.video.FFmpegRecorderActivity;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnShareStoreListener;
import com.vellania.database.store.FriendsStoreInfoStorage;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.foodcardcase.Homepage;
import com.vellania.image.CropImageActivity;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreDetail;
import com.vellania.share.store.ShareStoreActivity;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.UserInfo;

public class ProfileTest extends AppTestBase {

	@Test
	public void editMyNameSexBirthdayAndSignature() throws Exception {
		signUp("13800190101", "pfA");
		final MyProfileActivity tProfile = start(MyProfileActivity.class, null);
		tProfile.findViewById(R.id.lefttop).performClick();
		waitFor("edit page", () -> tProfile.findViewById(R.id.profile_mine_edit_name) != null);
		Object tServerMe = user(AccountInfoStorage.getInstance().getUserInfo().getUser_id());

		UserProfileEditActivity tEdit = edit(tProfile, R.id.profile_mine_edit_name);
		EditText tName = (EditText) tEdit.findViewById(R.id.profile_edit_name_view);
		assertEquals("pfA", tName.getText().toString());
		tName.setText(" ");
		shadowOf(tEdit).clickMenuItem(R.id.next);
		assertEquals(tEdit.getString(R.string.profile_edit_name_not_null), ShadowToast.getTextOfLatestToast());
		tName.setText("pfA2");
		save(tProfile, tEdit);
		assertEquals("pfA2", ((TextView) tProfile.findViewById(R.id.profile_mine_edit_name_content)).getText().toString());
		assertEquals("pfA2", field(tServerMe, "mName"));

		tEdit = edit(tProfile, R.id.profile_mine_edit_sex);
		tEdit.findViewById(R.id.girl).performClick();
		save(tProfile, tEdit);
		assertEquals(tProfile.getString(R.string.profile_edit_nv),
				((TextView) tProfile.findViewById(R.id.profile_mine_edit_sex_content)).getText().toString());
		assertEquals(2, (int) field(tServerMe, "mSex"));

		tEdit = edit(tProfile, R.id.profile_mine_edit_birthday);
		((DatePicker) tEdit.findViewById(R.id.profile_edit_birthday_view)).updateDate(1985, 4, 6);
		save(tProfile, tEdit);
		UserInfo tStored = AccountInfoStorage.getInstance().getUserInfo();
		assertEquals("pfA2", tStored.getName());
		assertEquals(2, tStored.getSex());
		assertEquals(tStored.getBirthday(), (long) (Integer) field(tServerMe, "mBirthday"));

		tEdit = edit(tProfile, R.id.profile_mine_edit_signature);
		((EditText) tEdit.findViewById(R.id.profile_edit_signature_view)).setText("吃遍全城");
		save(tProfile, tEdit);
		assertEquals("吃遍全城", AccountInfoStorage.getInstance().getUserInfo().getSignature());
		assertEquals("吃遍全城", field(tServerMe, "mSignature"));
	}

	@Test
	public void viewAFriendSetARemarkAndDeleteHimFromTheMenu() throws Exception {
		signUp("13800190111", "pfB");
		final String tHim = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190112", "pfC");
		String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		addFriend(tHim);
		Intent tIntent = new Intent(MyApplication.context, UserProfileActivity.class).putExtra("friendid", tHim);
		final UserProfileActivity tProfile = start(UserProfileActivity.class, tIntent);
		waitFor("profile", () -> { return tProfile.findViewById(R.id.profile_user_name) != null; });
		TextView tName = (TextView) tProfile.findViewById(R.id.profile_user_name);
		assertEquals("pfB", tName.getText().toString());
		assertEquals(View.GONE, tProfile.findViewById(R.id.profile_user_add_friends).getVisibility());

		tProfile.findViewById(R.id.profile_user_remark).performClick();
		UserProfileEditActivity tEdit = next(UserProfileEditActivity.class);
		EditText tRemark = (EditText) tEdit.findViewById(R.id.profile_edit_remark_view);
		assertEquals("pfB", tRemark.getText().toString());
		tRemark.setText("老B");
		save(tProfile, tEdit);
		assertEquals("老B", tName.getText().toString());
		assertEquals("老B", FriendInfoStorage.getInstance().getFriendBase(tHim).getBase().getRemark_name());
		assertEquals("老B", ((Map<?, ?>) field(user(tMe), "mRemarks")).get(tHim));

		shadowOf(tProfile).clickMenuItem(R.id.store_main_option);
		tProfile.findViewById(R.id.profile_main_menu_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("deleted", () -> tProfile.isFinishing());
		assertFalse(FriendInfoStorage.getInstance().isFriendExsit(tHim));
		assertFalse(((Map<?, ?>) field(user(tMe), "mFriends")).containsKey(tHim));
	}

	@Test
	public void aStrangersProfileListsOurCommonFriends() throws Exception {
		signUp("13800190121", "pfE");
		String tCommon = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800190122", "pfF");
		String tHim = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		addFriend(tCommon);
		signUp("13800190123", "pfG");
		addFriend(tCommon);
		Intent tIntent = new Intent(MyApplication.context, UserProfileActivity.class).putExtra("friendid", tHim);
		final UserProfileActivity tProfile = start(UserProfileActivity.class, tIntent);
		waitFor("profile", () -> tProfile.findViewById(R.id.profile_user_common_friend_list) != null);
		assertEquals(View.VISIBLE, tProfile.findViewById(R.id.profile_user_add_friends).getVisibility());
		View tCommonRow = tProfile.findViewById(R.id.profile_user_common_friend_list);
		assertEquals(View.VISIBLE, tCommonRow.getVisibility());
		tCommonRow.performClick();
		waitFor("common friends", () -> tProfile.findViewById(R.id.common_friends_list) != null
				&& ((ListView) tProfile.findViewById(R.id.common_friends_list)).getAdapter().getCount() == 1);
		ListView tList = (ListView) tProfile.findViewById(R.id.common_friends_list);
		shadowOf(tList).populateItems();
		assertEquals("pfE", ((TextView) tList.getChildAt(0).findViewById(R.id.common_friends_name)).getText().toString());
	}

	@Test
	public void aFriendsStoresThenAllMyFriendsStores() throws Exception {
		signUp("13800190131", "pfH");
		String tH = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		StorePageTest.addStore("H面馆", "13800190293", 30.18, 120.18);
		signUp("13800190132", "pfI");
		String tI = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		StorePageTest.addStore("I饭馆", "13800190294", 30.18, 120.18);
		signUp("13800190133", "pfJ");
		addFriend(tH);
		addFriend(tI);
		Intent tIntent = new Intent(MyApplication.context, UserProfileActivity.class).putExtra("friendid", tH);
		final UserProfileActivity tProfile = start(UserProfileActivity.class, tIntent);
		waitFor("stores row", () -> tProfile.findViewById(R.id.profile_user_stores).getVisibility() == View.VISIBLE);
		tProfile.findViewById(R.id.profile_user_stores).performClick();
		waitStores(tProfile, "[H面馆]");
		// the new store's row: its share button posts a share for that store
		ListView tList = (ListView) tProfile.findViewById(R.id.store_list);
		View tShare = tList.getAdapter().getView(tList.getHeaderViewsCount(), null, tList).findViewById(R.id.share);
		assertEquals(View.VISIBLE, tShare.getVisibility());
		tShare.performClick();
		Intent tCamera = shadowOf(tProfile).getNextStartedActivity();
		assertEquals(FFmpegRecorderActivity.class.getName(), tCamera.getComponent().getClassName());
		assertEquals("H面馆", ((StoreDetail) tCamera.getSerializableExtra("store")).getName().getName());
		// its menu shows only what the page handles (search is the list's header here)
		MenuBuilder tMenu = new MenuBuilder(tProfile);
		ShareTest.fragment(tProfile, StoresOfUserFragment.class).onCreateOptionsMenu(tMenu, tProfile.getMenuInflater());
		assertNull(tMenu.findItem(R.id.search));
		assertNull(tMenu.findItem(R.id.action_add_new_store));
		assertNotNull(tMenu.findItem(R.id.store_of_user_rank));

		// the friends tab's "all friends' stores" row, with the counts that the login gave
		FriendsTest.logIn("13800190133");
		final Homepage tHome = start(Homepage.class, null);
		waitFor("all friends' stores row", () -> tHome.findViewById(R.id.all_friends_info).getVisibility() == View.VISIBLE);
		tHome.findViewById(R.id.all_friends_info).performClick();
		UserProfileActivity tAll = next(UserProfileActivity.class);
		waitStores(tAll, "[H面馆, I饭馆]");
		assertEquals(2, FriendsStoreInfoStorage.getInstance().getStoreBase("all_friends", FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z).length);
	}

	/** Waits until the stores page of a profile lists these store names (a new store shows in the "new" group too). */
	private static void waitStores(final UserProfileActivity aProfile, final String aNames) throws Exception {
		waitFor("stores " + aNames, () -> {
			ListView tList = (ListView) aProfile.findViewById(R.id.store_list);
			java.util.Set<String> tNames = new java.util.TreeSet<String>();
			for (int i = tList.getHeaderViewsCount(); i < tList.getCount() - tList.getFooterViewsCount(); i++) {
				tNames.add(((TextView) tList.getAdapter().getView(i, null, tList).findViewById(R.id.contact_store_name)).getText().toString());
			}
			return tNames.toString().equals(aNames);
		});
	}

	@Test
	public void myStoreListsOpenDeleteAndTheHotLists() throws Exception {
		signUp("13800190141", "pfK");
		int tStore = StorePageTest.addStore("榜单小馆", "13800190295", 30.18, 120.18);
		int tGone = shareList("K的榜单一", tStore);
		shareList("K的榜单二", tStore);
		MyProfileActivity tMine = start(MyProfileActivity.class, null);
		tMine.findViewById(R.id.profile_mine_foodlist).performClick();
		final UserShareStoreListActivity tLists = next(UserShareStoreListActivity.class);
		final ListView tList = (ListView) tLists.findViewById(R.id.user_sharestorelist);
		waitFor("my lists", () -> row(tList, "K的榜单一") >= 0 && row(tList, "K的榜单二") >= 0);
		int tRow = row(tList, "K的榜单一");
		View tView = tList.getAdapter().getView(tRow, null, tList);
		tList.performItemClick(tView, tRow, 0);
		Intent tOpen = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals(ShareStoreActivity.class.getName(), tOpen.getComponent().getClassName());
		assertEquals("showrank", tOpen.getStringExtra("mode"));

		// long press: share or delete; delete asks first
		tList.getOnItemLongClickListener().onItemLongClick(tList, tView, tRow, 0);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("deleted", () -> row(tList, "K的榜单一") < 0);
		assertEquals(true, (boolean) field(((Map<?, ?>) field(sServer.getState(), "mRanks")).get(tGone), "mDel"));

		// pull to refresh: a new list comes on top and the other stays, each once
		shareList("K的榜单三", tStore);
		tLists.onRefresh();
		waitFor("refreshed", () -> row(tList, "K的榜单三") == 0);
		assertEquals(1, row(tList, "K的榜单二"));
		assertEquals(2, tList.getCount() - tList.getFooterViewsCount());

		// the hot lists (Discover tab) show every user's lists
		UserShareStoreListActivity tHot = start(UserShareStoreListActivity.class,
				new Intent(MyApplication.context, UserShareStoreListActivity.class).putExtra("hotlist", true));
		final ListView tHotList = (ListView) tHot.findViewById(R.id.user_sharestorelist);
		waitFor("hot lists", () -> row(tHotList, "K的榜单二") >= 0);
	}

	/** The row of a list screen that shows the list titled aTitle, or -1. */
	private static int row(ListView aList, String aTitle) {
		for (int i = 0; i < aList.getCount() - aList.getFooterViewsCount(); i++) {
			View tRow = aList.getAdapter().getView(i, null, aList);
			if (((TextView) tRow.findViewById(R.id.share_store_log_title)).getText().toString().equals(aTitle)) {
				return i;
			}
		}
		return -1;
	}

	/** A store list made as the list screen does (ApiStore.shareStore); returns its id. */
	private static int shareList(String aTitle, int aStore) throws Exception {
		final ShareStoreRecordBase[] tRank = new ShareStoreRecordBase[1];
		ApiStore.getInstance().shareStore(MyApplication.context, aTitle, "好吃", new JSONArray().put(aStore), new OnShareStoreListener() {
			public void onSuccess(ShareStoreRecordBase aRankBase) {
				tRank[0] = aRankBase;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("list shared", () -> tRank[0] != null);
		return tRank[0].getId();
	}

	@Test
	public void changeMyAvatarWithAGalleryPhoto() throws Exception {
		signUp("13800190151", "pfL");
		final Object tServerMe = user(AccountInfoStorage.getInstance().getUserInfo().getUser_id());
		MyProfileActivity tProfile = avatarMenu();
		ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		Intent tPick = shadowOf(tProfile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, tPick.getAction());
		MatrixCursor tGallery = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		tGallery.addRow(new Object[] { ShareTest.photo() });
		Robolectric.buildContentProvider(FriendsTest.Contacts.class).create(MediaStore.AUTHORITY).get().mCursor = tGallery;
		shadowOf(tProfile).receiveResult(tPick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent tCropIntent = shadowOf(tProfile).getNextStartedActivityForResult().intent;
		CropImageActivity tCrop = start(CropImageActivity.class, tCropIntent);
		tCrop.findViewById(R.id.tv_crop).performClick();
		shadowOf(tProfile).receiveResult(tCropIntent, shadowOf(tCrop).getResultCode(), shadowOf(tCrop).getResultIntent());
		waitFor("avatar on server", () -> (Integer) field(tServerMe, "mHead") > 0
				&& AccountInfoStorage.getInstance().getUserInfo().getHead().getPic_id() == (Integer) field(tServerMe, "mHead"));
		assertTrue(((ImageView) tProfile.findViewById(R.id.profile_mine_avatar)).getDrawable() != null);
	}

	@Test
	public void pickAWebPictureByKeyword() throws Exception {
		signUp("13800190161", "pfM");
		StoreListTest.saveStore("13800190297", "网图小馆");
		MyProfileActivity tProfile = avatarMenu();
		ShadowDialog.getLatestDialog().findViewById(R.id.netimage).performClick();
		final SelectNetworkActivity tNet = start(SelectNetworkActivity.class, shadowOf(tProfile).getNextStartedActivityForResult().intent);
		EditText tKey = (EditText) tNet.findViewById(R.id.message);
		tKey.setText("无此图片");
		tNet.findViewById(R.id.search).performClick();
		waitFor("nothing found", () -> tNet.findViewById(R.id.error).getVisibility() == View.VISIBLE);
		tKey.setText("网图");
		tNet.findViewById(R.id.search).performClick();
		final GridView tGrid = (GridView) tNet.findViewById(R.id.gridview);
		waitFor("pictures", () -> tGrid.getVisibility() == View.VISIBLE && tGrid.getAdapter().getCount() == 1);
		shadowOf(tGrid).performItemClick(0);
		Intent tCropIntent = shadowOf(tNet).getNextStartedActivityForResult().intent;
		final CropImageActivity tCrop = start(CropImageActivity.class, tCropIntent);
		waitFor("picture loaded", () -> tCrop.findViewById(R.id.bottomBar).getVisibility() == View.VISIBLE);
		tCrop.findViewById(R.id.tv_crop).performClick();
		shadowOf(tNet).receiveResult(tCropIntent, shadowOf(tCrop).getResultCode(), shadowOf(tCrop).getResultIntent());
		assertTrue(tNet.isFinishing());
		assertTrue(new java.io.File(shadowOf(tNet).getResultIntent().getStringExtra("cropimagepath")).exists());
	}

	/** My profile → edit page → avatar row: the menu of gallery, camera and web picture. */
	private static MyProfileActivity avatarMenu() throws Exception {
		final MyProfileActivity tProfile = start(MyProfileActivity.class, null);
		tProfile.findViewById(R.id.lefttop).performClick();
		waitFor("edit page", () -> tProfile.findViewById(R.id.profile_mine_edit_avatar) != null);
		tProfile.findViewById(R.id.profile_mine_edit_avatar).performClick();
		return tProfile;
	}

	/** Adds aUserId (FriendsTest.addFriend) and stores him as the screens do. */
	private static void addFriend(String aUserId) throws Exception {
		FriendInfoStorage.getInstance().setFriendBaseInfo(FriendsTest.addFriend(aUserId), true);
	}

	/** Clicks a row of my edit page and opens the edit screen it starts. */
	private static UserProfileEditActivity edit(Activity aProfile, int aRow) {
		aProfile.findViewById(aRow).performClick();
		return next(UserProfileEditActivity.class);
	}

	/** Saves through the menu, waits for the screen to close and hands its result back to my edit page. */
	private static void save(Activity aProfile, final UserProfileEditActivity aEdit) throws Exception {
		shadowOf(aEdit).clickMenuItem(R.id.next);
		waitFor("saved", () -> aEdit.isFinishing());
		shadowOf(aProfile).receiveResult(aEdit.getIntent(), shadowOf(aEdit).getResultCode(), shadowOf(aEdit).getResultIntent());
	}

	/** A user of the stand-in server (its state is package-private). */
	static Object user(String aUserId) throws Exception {
		return ((Map<?, ?>) field(sServer.getState(), "mUsers")).get(aUserId);
	}
}
