package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.After;
import org.robolectric.annotation.Config;
import com.midatra.store.recommend.NewRecommendStoreActivity;
import com.vellania.chat.ui.RecentDialogActivity;
import com.vellania.database.account.AccountInfoStorage;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.vellania.api.ApiImage;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnShareStoreListener;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.share.store.ShareStoreListDialog;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.StoreDetail;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.model.StoreTags;
import com.vellania.share.send.SendShareItem;
import com.vellania.share.send.SendShareType;
import com.vellania.share.store.ShareStoreActivity;
import com.midatra.splash.SplashActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.util.PublicFunction;

public class StoreListTest extends AppTestBase {

	/** A photo uploaded as the app uploads images (ApiImage): its image id. */
	static String upload() throws Exception {
		final String[] tId = new String[1];
		ApiImage.getInstance().uploadImage(MyApplication.context, ShareTest.photo(), new UploadFileSocket.UploadFileSocketListener() {
			public void OnUploadPercentage(String aFileName, float aPercent) {
			}

			public void OnStart(String aFileName) {
			}

			public void OnFinish(String aFileName, String aImageID) {
				tId[0] = aImageID;
			}

			public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
			}

			public void OnCancel(String aFileName) {
			}
		});
		waitFor("photo uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return tId[0] != null;
			}
		});
		return tId[0];
	}

	/** Saves a new store for the signed-in user, on the server and locally, as SelectLocationActivity does. */
	static StoreDetail saveStore(String aPhone, String aName) throws Exception {
		final StoreDetail[] tResult = new StoreDetail[1];
		ApiStore.getInstance().add(MyApplication.context, "86", aPhone, aName, Integer.parseInt(upload()), 1, "北京", "{\"city\":\"北京\",\"detail\":\"东路1号\"}", "116.4,39.9", aName,
				new OnAddStoreListener() {
					public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags) {
						tResult[0] = aStoreDetail;
					}

					public void onFailure(String aResponseCode) {
					}
				});
		waitFor("store added", new Callable<Boolean>() {
			public Boolean call() {
				return tResult[0] != null;
			}
		});
		// the signed-in user's id as the sign-up stored it (PublicFunction's copy is written just after the sign-up reports back)
		StoreInfoStorage.getInstance().setStoreInfo(tResult[0].getStoreBase(), AccountInfoStorage.getInstance().getUserInfo().getUser_id(), true);
		return tResult[0];
	}

	/** A list of aStoreIds shared by the signed-in user through the app's ApiStore.shareStore. */
	static ShareStoreRecordBase shareList(int... aStoreIds) throws Exception {
		final ShareStoreRecordBase[] tRank = new ShareStoreRecordBase[1];
		JSONArray tIds = new JSONArray();
		for (int tId : aStoreIds) {
			tIds.put(tId);
		}
		ApiStore.getInstance().shareStore(MyApplication.context, "两家", "去吧", tIds, new OnShareStoreListener() {
			public void onSuccess(ShareStoreRecordBase aRankBase) {
				tRank[0] = aRankBase;
			}

			public void onFailure(String aResponseCode) {
			}
		});
		waitFor("list shared", () -> tRank[0] != null);
		return tRank[0];
	}

	/**
	 * The list, once loaded, shows in its own dialog (the loading one may come and go around it); time passes
	 * as on the phone, where the screen asks again for a list that has not come within 5 s.
	 */
	static Dialog listDialog() throws Exception {
		final Dialog[] tShown = new Dialog[1];
		waitFor("list dialog", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			for (Dialog tDialog : ShadowDialog.getShownDialogs()) {
				tShown[0] = tDialog instanceof ShareStoreListDialog && tDialog.isShowing() ? tDialog : tShown[0];
			}
			return tShown[0] != null;
		});
		return tShown[0];
	}

	/**
	 * The loaded list's dialog with aStoreIds (named aNames) preselected (a tap would deselect one): its save button
	 * saves them all, here and on the server, and says so.
	 */
	static void saveAllOfTheList(String aNames, int... aStoreIds) throws Exception {
		Dialog tDialog = listDialog();
		assertEquals(aStoreIds.length, ((ListView) field(tDialog, "mStoreListView")).getAdapter().getCount());
		tDialog.findViewById(R.id.vellania_dialog_single).performClick();
		waitFor("saved and told", () -> ("已收藏" + aStoreIds.length + "家店：" + aNames).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(aStoreIds.length, StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z).length);
		for (int tId : aStoreIds) {
			Object tStore = ((Map<?, ?>) field(sServer.getState(), "mStores")).get(tId);
			assertTrue(((Map<?, ?>) field(tStore, "mFavs")).containsKey(PublicFunction.getUserId()));
		}
	}

	@Test
	public void buildAStoreListAndShareItBySms() throws Exception {
		signUp("13800210101", "lister");
		saveStore("01088880001", "面馆甲");
		// as StoreUtils.gotoShareStore starts it (no mode)
		final ShareStoreActivity tActivity = start(ShareStoreActivity.class, new Intent(MyApplication.context, ShareStoreActivity.class));
		GridView tChosen = (GridView) tActivity.findViewById(R.id.share_store_list_select);
		shadowOf(tChosen).performItemClick(tChosen.getCount() - 1);
		waitFor("my saved store to pick", new Callable<Boolean>() {
			public Boolean call() {
				return ShareTest.item((ListView) tActivity.findViewById(R.id.share_store_select_listview), "面馆甲") != null;
			}
		});
		ShareTest.item((ListView) tActivity.findViewById(R.id.share_store_select_listview), "面馆甲").performClick();
		shadowOf(tActivity).clickMenuItem(R.id.share_store_select_menu);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, tActivity.getSelects().size());
		((EditText) tActivity.findViewById(R.id.share_store_content_title)).setText("我的面馆");
		((EditText) tActivity.findViewById(R.id.share_store_content)).setText("都好吃");
		shadowOf(tActivity).clickMenuItem(R.id.share_store_index_next);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final GridView tSend = (GridView) tActivity.findViewById(R.id.share_store_sendshare_list);
		final Map<?, ?> tRanks = (Map<?, ?>) field(sServer.getState(), "mRanks");
		final int tBefore = tRanks.size();
		for (int i = 0; i < tSend.getCount(); i++) {
			if (((SendShareItem) tSend.getAdapter().getItem(i)).getType() == SendShareType.SMS) {
				shadowOf(tSend).performItemClick(i);
			}
		}
		waitFor("list on server", new Callable<Boolean>() {
			public Boolean call() {
				return tRanks.size() > tBefore;
			}
		});
		Object tRank = tRanks.values().toArray()[tRanks.size() - 1];
		assertEquals("我的面馆", field(tRank, "mTitle"));
		assertEquals(1, ((List<?>) field(tRank, "mStores")).size());
		waitFor("sms", new Callable<Boolean>() {
			public Boolean call() {
				Intent tIntent = shadowOf(tActivity).peekNextStartedActivity();
				return tIntent != null && Intent.ACTION_SENDTO.equals(tIntent.getAction());
			}
		});
		assertTrue(shadowOf(tActivity).getNextStartedActivity().getStringExtra("sms_body").contains("都好吃"));
	}

	/** A pushed "add_all" action (Homepage.doscheme → ShareStoreActivity actioninfo): another user saves both stores of the list. */
	@Test
	public void openASharedListAndSaveItsStores() throws Exception {
		signUp("13800210102", "author");
		int tFirst = saveStore("01088880002", "面馆乙").getId();
		int tSecond = saveStore("01088880003", "面馆丙").getId();
		ShareStoreRecordBase tRank = shareList(tFirst, tSecond);
		signUp("13800210103", "reader");
		Intent tIntent = new Intent(MyApplication.context, ShareStoreActivity.class).putExtra("mode", "actioninfo")
				.putExtra("actioninfo", "{\"action\":\"add_all\",\"id\":\"" + tRank.getId() + "\"}");
		start(ShareStoreActivity.class, tIntent);
		saveAllOfTheList("面馆乙,面馆丙", tFirst, tSecond);
	}

	/**
	 * A link to a custom list (scheme ":/" and the action as JSON, its quotes URL-encoded, as SplashActivity reads
	 * it) opens the app: home hands it on to the list screen, which loads the list by getCustomRank; all is saved.
	 */
	@Test
	public void openACustomListLinkAndSaveAllItsStores() throws Exception {
		signUp("13800230001", "ranker");
		int tFirst = saveStore("01088230001", "面馆丁").getId();
		int tSecond = saveStore("01088230002", "面馆戊").getId();
		ShareStoreRecordBase tRank = shareList(tFirst, tSecond);
		signUp("13800230002", "follower");
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		start(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("midatra:/{%22action%22:%22add_all_custom%22,%22id%22:%22" + tRank.getId() + "%22}")));
		waitFor("home", () -> shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null);
		next(Homepage.class);
		assertEquals("actioninfo", next(ShareStoreActivity.class).getIntent().getStringExtra("mode"));
		saveAllOfTheList("面馆丁,面馆戊", tFirst, tSecond);
	}

	@After
	public void stopServices() {
		new ChatTest().stopServices();
	}

	/** A saved store's "share" (long press in my stores), in-app: a friend picked for a new chat gets its card and a note. */
	@Test
	@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
	public void sendAStoreCardIntoAChatWithANote() throws Exception {
		signUp("13800210402", "ann");
		final String tAnn = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800210401", "carder");
		saveStore("01088880401", "面馆庚");
		ChatTest.startAsStoredUser();
		final ListView tList = (ListView) ChatTest.sHome.findViewById(R.id.store_main_list);
		final int[] tRow = new int[1];
		waitFor("my store", () -> {
			for (tRow[0] = 0; tRow[0] < tList.getCount(); tRow[0]++) {
				Object tItem = tList.getItemAtPosition(tRow[0]);
				if (tItem instanceof StoreBase && ((StoreBase) tItem).getName().equals("面馆庚")) {
					return true;
				}
			}
			return false;
		});
		tList.getOnItemLongClickListener().onItemLongClick(tList, null, tRow[0], 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
		NewRecommendStoreActivity tNote = ShareTest.pickFriend(ShareTest.next(ShareTest.chooseInApp(), RecentDialogActivity.class), tAnn);
		((EditText) tNote.findViewById(R.id.et_input)).setText("一起去");
		tNote.findViewById(R.id.store_recommend_finish).performClick();
		waitFor("card and note sent", () -> ShareTest.sent(tAnn, 2));
	}
}
