package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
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
import com.vellania.util.PublicFunction;

public class StoreListTest extends AppTestBase {

	/** Saves a new store for the signed-in user, on the server and locally, as SelectLocationActivity does. */
	static StoreDetail saveStore(String aPhone, String aName) throws Exception {
		final String[] tLogo = new String[1];
		ApiImage.getInstance().uploadImage(MyApplication.context, ShareTest.photo(), new UploadFileSocket.UploadFileSocketListener() {
			public void OnUploadPercentage(String aFileName, float aPercent) {
			}

			public void OnStart(String aFileName) {
			}

			public void OnFinish(String aFileName, String aImageID) {
				tLogo[0] = aImageID;
			}

			public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
			}

			public void OnCancel(String aFileName) {
			}
		});
		waitFor("logo uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return tLogo[0] != null;
			}
		});
		final StoreDetail[] tResult = new StoreDetail[1];
		ApiStore.getInstance().add(MyApplication.context, "86", aPhone, aName, Integer.parseInt(tLogo[0]), 1, "北京", "{\"city\":\"北京\",\"detail\":\"东路1号\"}", "116.4,39.9", aName,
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
		StoreInfoStorage.getInstance().setStoreInfo(tResult[0].getStoreBase(), PublicFunction.getUserId(), true);
		return tResult[0];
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
		final Map<?, ?> tRanks = (Map<?, ?>) ShareTest.field(sServer.getState(), "mRanks");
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
		assertEquals("我的面馆", ShareTest.field(tRank, "mTitle"));
		assertEquals(1, ((List<?>) ShareTest.field(tRank, "mStores")).size());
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
		final ShareStoreRecordBase[] tRank = new ShareStoreRecordBase[1];
		ApiStore.getInstance().shareStore(MyApplication.context, "两家", "去吧", new JSONArray().put(tFirst).put(tSecond),
				new OnShareStoreListener() {
					public void onSuccess(ShareStoreRecordBase aRankBase) {
						tRank[0] = aRankBase;
					}

					public void onFailure(String aResponseCode) {
					}
				});
		waitFor("list shared", new Callable<Boolean>() {
			public Boolean call() {
				return tRank[0] != null;
			}
		});
		signUp("13800210103", "reader");
		Intent tIntent = new Intent(MyApplication.context, ShareStoreActivity.class).putExtra("mode", "actioninfo")
				.putExtra("actioninfo", "{\"action\":\"add_all\",\"id\":\"" + tRank[0].getId() + "\"}");
		start(ShareStoreActivity.class, tIntent);
		waitFor("list dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ShareStoreListDialog;
			}
		});
		Dialog tDialog = ShadowDialog.getLatestDialog();
		// both stores come preselected; a tap would deselect one
		assertEquals(2, ((ListView) ShareTest.field(tDialog, "mStoreListView")).getAdapter().getCount());
		tDialog.findViewById(R.id.vellania_dialog_single).performClick();
		waitFor("saved locally", new Callable<Boolean>() {
			public Boolean call() {
				StoreBase[] tMine = StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z);
				return tMine != null && tMine.length == 2;
			}
		});
		assertEquals("已收藏2家店：面馆乙,面馆丙", ShadowToast.getTextOfLatestToast());
		Object tStore = ((Map<?, ?>) ShareTest.field(sServer.getState(), "mStores")).get(tSecond);
		assertTrue(((Map<?, ?>) ShareTest.field(tStore, "mFavs")).containsKey(PublicFunction.getUserId()));
	}
}
