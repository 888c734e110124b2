package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileActivity;
import com.midatra.friend.homepage.UserShareStoreListActivity;
import com.midatra.store.SelectStoreActivity;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnGetNearByUserListener;
import com.vellania.chat.ChatActivity;
import com.vellania.chat.date.ChatDateActivity;
import com.vellania.chat.date.ChatDateList;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.NearByUser;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.share.FoodShareList;
import com.vellania.share.send.SendShareItem;
import com.vellania.share.send.SendShareType;
import com.vellania.share.store.ShareStoreActivity;
import com.vellania.util.PublicFunction;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.VellaniaDialog;

@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
public class DiscoverTest extends AppTestBase {

	/** Home opened on the discover tab with a GPS fix in Harbin, away from the other tests' users */
	static Homepage discoverTab() throws Exception {
		StorePageTest.gpsFix(45.75, 126.63);
		Homepage tHome = start(Homepage.class, null);
		tHome.findViewById(R.id.homepage_found).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tHome;
	}

	static Intent started() {
		return shadowOf((Application) MyApplication.context).getNextStartedActivity();
	}

	@Test
	public void chatDateFindsAPartnerNearbyToChatWith() throws Exception {
		signUp("13800200031", "ivy");
		final String tIvyId = PublicFunction.getUserId();
		final boolean[] tSeen = new boolean[1];
		ApiUser.getInstance().getNearByUser(MyApplication.context, "126.62,45.74,0", 0, new OnGetNearByUserListener() {
			public void onSuccess(NearByUser[] aList) {
				tSeen[0] = true;
			}

			public void onFailure(String aCode) {
			}
		});
		waitFor("ivy located", () -> tSeen[0]);
		signUp("13800200030", "jon");
		Homepage tHome = discoverTab();
		tHome.findViewById(R.id.goto_chat).performClick();
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		final ChatDateActivity tDate = next(ChatDateActivity.class);

		// hold the radar button: the nearby users appear one by one; let go: the shown ones are listed
		View tButton = tDate.findViewById(R.id.chat_date_btn);
		tButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		final ViewGroup tRadar = (ViewGroup) tDate.findViewById(R.id.chat_date_btn).getParent();
		waitStepping("partner shown", () -> {
			for (int i = 0; i < tRadar.getChildCount(); i++) {
				TextView tName = (TextView) tRadar.getChildAt(i).findViewById(R.id.chat_date_user_name);
				if (tName != null && tName.isShown() && tName.getText().toString().equals("ivy")) {
					return true;
				}
			}
			return false;
		});
		tButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitStepping("list", () -> tDate.getSupportFragmentManager().findFragmentById(R.id.share_store_content_frame) instanceof ChatDateList);
		ListView tList = (ListView) tDate.getSupportFragmentManager().findFragmentById(R.id.share_store_content_frame).getView();
		int tPos = tList.getHeaderViewsCount();
		View tRow = tList.getAdapter().getView(tPos, null, tList);
		while (!((NearByUser) tRow.getTag()).getUser().getUser_id().equals(tIvyId)) {
			tRow = tList.getAdapter().getView(++tPos, null, tList);
		}
		assertEquals("ivy", ((TextView) tRow.findViewById(R.id.chat_date_listitem_name)).getText().toString());

		// the row opens her profile; its chat button opens a chat with the invitation typed in
		tList.performItemClick(tRow, tPos, 0);
		Intent tProfile = started();
		assertEquals(UserProfileActivity.class.getName(), tProfile.getComponent().getClassName());
		assertEquals(tIvyId, tProfile.getStringExtra("friendid"));
		tRow.findViewById(R.id.chat_date_listitem_do_chat).performClick();
		ChatActivity tChat = next(ChatActivity.class);
		assertEquals(tDate.getString(R.string.goto_chat_ask),
				((EditText) tChat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	@Config(shadows = StoreEditTest.BeijingGeocoder.class)
	public void cityFeedOpensForTheCityFoundByGpsAndTheLinksOpenTheirScreens() throws Exception {
		signUp("13800200032", "kim");
		final Homepage tHome = discoverTab();
		tHome.findViewById(R.id.goto_city_share).performClick();
		waitFor("city feed", () -> shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null);
		Intent tFeed = started();
		assertEquals(FoodShareList.class.getName(), tFeed.getComponent().getClassName());
		assertEquals("北京", new SharePreferenceUtil("city").getFoodCity());
		assertEquals(CityInfoStorage.getInstance().getCity("北京").getId(), tFeed.getStringExtra("cityid"));
		assertEquals("北京", ((TextView) tHome.findViewById(R.id.goto_city_share_cityname)).getText().toString());

		// the other entries of the discover tab
		int[] tLinks = { R.id.goto_find_food, R.id.goto_share_food, R.id.goto_radar, R.id.goto_nearby_stores,
				R.id.goto_show_hot_store_list };
		String[] tScreens = { "com.midatra.store.find.FindStoreIndex", "ShareStoreActivity", "FriendshipStoreRadar",
				"com.vellania.findstore.FindStoreActivity", UserShareStoreListActivity.class.getName() };
		for (int i = 0; i < tLinks.length; i++) {
			tHome.findViewById(tLinks[i]).performClick();
			Intent tIntent = started();
			assertTrue(tIntent.getComponent().getClassName(), tIntent.getComponent().getClassName().endsWith(tScreens[i]));
		}
	}

	@Test
	public void cityIsChosenWhenGpsFindsNone() throws Exception {
		signUp("13800200033", "lee");
		Homepage tHome = discoverTab();
		tHome.findViewById(R.id.goto_city_share).performClick();
		waitFor("prompt", () -> ShadowDialog.getLatestDialog() instanceof VellaniaDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		Intent tPick = shadowOf(tHome).getNextStartedActivityForResult().intent;
		started();
		SelectCityActivity tSelect = start(SelectCityActivity.class, tPick);
		// once the list is built with the hot cities, the hot city 上海 is searched for by its pinyin
		final Object tBuilt = field(tSelect, "mCityListManager");
		waitFor("hot cities", () -> ((List<?>) field(tBuilt, "mSections")).contains("\"") && (Boolean) field(tBuilt, "isCityListComplite"));
		((EditText) tSelect.findViewById(R.id.search_bar_et)).setText("shangh");
		final ListView tFound = (ListView) tSelect.findViewById(R.id.search_list);
		waitFor("上海 found", () -> tFound.getCount() == 1);
		tFound.performItemClick(null, 0, 0);
		shadowOf(tHome).receiveResult(tPick, shadowOf(tSelect).getResultCode(), shadowOf(tSelect).getResultIntent());
		Intent tFeed = started();
		assertEquals(FoodShareList.class.getName(), tFeed.getComponent().getClassName());
		assertEquals(CityInfoStorage.getInstance().getCity("上海").getId(), tFeed.getStringExtra("cityid"));
		assertEquals("上海", ((TextView) tHome.findViewById(R.id.goto_city_share_cityname)).getText().toString());
	}

	@Test
	public void chatDatePicksASavedStoreAndTextsTheDinnerList() throws Exception {
		signUp("13800235001", "dinner");
		int tStore = StoreListTest.saveStore("01023550001", "约饭面馆").getId();
		discoverTab().findViewById(R.id.goto_chat).performClick();
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		next(ChatDateActivity.class).findViewById(R.id.chat_date_more_2).performClick();
		SelectStoreActivity tSelect = next(SelectStoreActivity.class);
		ListView tStores = (ListView) tSelect.findViewById(R.id.select_store_list);
		tStores.performItemClick(null, tStores.getHeaderViewsCount(), 0);
		ShareStoreActivity tShare = next(ShareStoreActivity.class);
		assertEquals("chatdate", tShare.getIntent().getStringExtra("mode"));

		// the SMS item: the list is stored as a dinner list, its link goes into the text
		GridView tSend = (GridView) tShare.findViewById(R.id.share_store_sendshare_list);
		for (int i = 0; i < tSend.getCount(); i++) {
			if (((SendShareItem) tSend.getAdapter().getItem(i)).getType() == SendShareType.SMS) {
				shadowOf(tSend).performItemClick(i);
			}
		}
		waitStepping("sms", () -> Intent.ACTION_SENDTO.equals(shadowOf((Application) MyApplication.context).peekNextStartedActivity().getAction()));
		String tBody = started().getStringExtra("sms_body");
		String tLink = "/dinnerstores?myid=" + PublicFunction.getUserId() + "&id=";
		Object tRank = ((Map<?, ?>) field(sServer.getState(), "mRanks"))
				.get(Integer.valueOf(tBody.substring(tBody.indexOf(tLink) + tLink.length()).trim()));
		assertEquals(true, field(tRank, "mDinner"));
		assertEquals(tShare.getString(R.string.goto_chat_ask), field(tRank, "mContent"));
		assertEquals(PublicFunction.getUserId(), field(tRank, "mAuthor"));
		assertEquals(Arrays.asList(tStore), field(tRank, "mStores"));

		// closing it closes the picker too
		shadowOf(tShare).clickMenuItem(R.id.share_store_close);
		shadowOf(tSelect).receiveResult(tShare.getIntent(), shadowOf(tShare).getResultCode(), null);
		assertTrue(tSelect.isFinishing());
	}
}
