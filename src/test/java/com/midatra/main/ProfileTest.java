package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.homepage.MyProfileActivity;
import com.midatra.friend.homepage.UserProfileActivity;
import com.midatra.friend.homepage.UserProfileEditActivity;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.FriendBase;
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
		assertEquals("pfA2", get(tServerMe, "mName"));

		tEdit = edit(tProfile, R.id.profile_mine_edit_sex);
		tEdit.findViewById(R.id.girl).performClick();
		save(tProfile, tEdit);
		assertEquals(tProfile.getString(R.string.profile_edit_nv),
				((TextView) tProfile.findViewById(R.id.profile_mine_edit_sex_content)).getText().toString());
		assertEquals(2, get(tServerMe, "mSex"));

		tEdit = edit(tProfile, R.id.profile_mine_edit_birthday);
		((DatePicker) tEdit.findViewById(R.id.profile_edit_birthday_view)).updateDate(1985, 4, 6);
		save(tProfile, tEdit);
		UserInfo tStored = AccountInfoStorage.getInstance().getUserInfo();
		assertEquals("pfA2", tStored.getName());
		assertEquals(2, tStored.getSex());
		assertEquals(tStored.getBirthday(), (long) (Integer) get(tServerMe, "mBirthday"));

		tEdit = edit(tProfile, R.id.profile_mine_edit_signature);
		((EditText) tEdit.findViewById(R.id.profile_edit_signature_view)).setText("吃遍全城");
		save(tProfile, tEdit);
		assertEquals("吃遍全城", AccountInfoStorage.getInstance().getUserInfo().getSignature());
		assertEquals("吃遍全城", get(tServerMe, "mSignature"));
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
		assertEquals("老B", ((Map<?, ?>) get(user(tMe), "mRemarks")).get(tHim));

		shadowOf(tProfile).clickMenuItem(R.id.store_main_option);
		tProfile.findViewById(R.id.profile_main_menu_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("deleted", () -> tProfile.isFinishing());
		assertFalse(FriendInfoStorage.getInstance().isFriendExsit(tHim));
		assertFalse(((Map<?, ?>) get(user(tMe), "mFriends")).containsKey(tHim));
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

	/** Adds aUserId through the app's ApiFriends.sendRequest and stores him as the screens do. */
	private static void addFriend(String aUserId) throws Exception {
		final boolean[] tAdded = new boolean[1];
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
				FriendInfoStorage.getInstance().setFriendBaseInfo(aFriendBase, true);
				tAdded[0] = true;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("added", () -> tAdded[0]);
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
		return ((Map<?, ?>) get(sServer.getState(), "mUsers")).get(aUserId);
	}

	static Object get(Object aObject, String aName) throws Exception {
		Field tField = aObject.getClass().getDeclaredField(aName);
		tField.setAccessible(true);
		return tField.get(aObject);
	}
}
