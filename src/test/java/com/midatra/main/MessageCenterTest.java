package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.splash.SplashActivity;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnRecommendStoreListener;
import com.vellania.chat.ChatActivity;
import com.vellania.chat.ChatUtils;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.messagecenter.MessageCenterInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.messagecenter.MessageCenterActivity;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;
import com.vellania.util.PublicFunction;
import com.vellania.util.VellaniaDialog;

import standin.Api;
import standin.Hub;

@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
public class MessageCenterTest extends AppTestBase {

	@After
	public void stopServices() {
		new ChatTest().stopServices();
	}

	@Test
	public void recommendedStoreNoticeArrivesByPushAndIsReadRepliedAndDeleted() throws Exception {
		signUp("13800200021", "fay");
		String tFayId = PublicFunction.getUserId();
		signUp("13800200020", "gus");
		final String tGusId = PublicFunction.getUserId();
		final int[] tStore = new int[1];
		ApiStore.getInstance().addNoPhoneStore(MyApplication.context, "86", "", "noodle bar", 0, "1", "北京", "road 1",
				"116.4,39.9", "", new OnAddStoreListener() {
					public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags) {
						tStore[0] = aStoreDetail.getStoreBase().getId();
					}

					public void onFailure(String aCode) {
						tStore[0] = -1;
					}
				});
		waitFor("store", new Callable<Boolean>() {
			public Boolean call() {
				return tStore[0] != 0;
			}
		});
		final boolean[] tDone = new boolean[1];
		ApiStore.getInstance().recommendStore(MyApplication.context, new JSONArray().put(tStore[0]), new JSONArray().put(tFayId),
				new OnRecommendStoreListener() {
					public void onSuccess() {
						tDone[0] = true;
					}

					public void onFailure(String aCode) {
					}
				});
		waitFor("recommended", new Callable<Boolean>() {
			public Boolean call() {
				return tDone[0];
			}
		});

		// fay logs in: the push service brings the notice into the message center session
		ChatTest.switchUser("13800200021");
		ChatTest.startAsStoredUser();
		waitFor("notice", new Callable<Boolean>() {
			public Boolean call() {
				return MessageCenterInfoStorage.getInstance().getNewMessageCount() == 1;
			}
		});
		ChatSessionInfo tSession = ChatSessionInfoStorage.getInstance().getSession(ChatUtils.CHAT_SESSION_MESSAGECENTER, null);
		assertEquals(1, tSession.getCount());
		assertTrue(tSession.getTips().contains("noodle bar"));

		// the app in the background, a system notice pushed (the stand-in has no request that sends one): a notification opens the app
		shadowOf((ActivityManager) MyApplication.context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(ChatTest.process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		Field tHub = Api.class.getDeclaredField("mHub");
		tHub.setAccessible(true);
		((Hub) tHub.get(sServer.getApi())).push(Collections.singletonList(tFayId), 90003,
				new JSONArray().put(new JSONObject().put("message", "服务升级").put("sound", "")));
		final ShadowNotificationManager tNotices = shadowOf((NotificationManager) MyApplication.context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				return tNotices.getAllNotifications().size() == 1;
			}
		});
		assertEquals("服务升级", tNotices.getAllNotifications().get(0).tickerText.toString());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(tNotices.getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		shadowOf((ActivityManager) MyApplication.context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(ChatTest.process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));

		// messages tab → message center: the notice is in the unread tab and becomes read
		ChatTest.sHome.findViewById(R.id.homepage_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView tSessions = (ListView) ChatTest.sHome.findViewById(R.id.listview_chat_sesstion);
		waitFor("conversation", new Callable<Boolean>() {
			public Boolean call() {
				return tSessions.getCount() - tSessions.getHeaderViewsCount() - tSessions.getFooterViewsCount() == 1;
			}
		});
		View tItem = tSessions.getAdapter().getView(1, null, tSessions);
		assertEquals("1", ((TextView) tItem.findViewById(R.id.chat_session_count)).getText().toString());
		assertEquals("gus向你推荐了noodle bar", ((TextView) tItem.findViewById(R.id.chat_session_tips)).getText().toString());
		tSessions.performItemClick(tItem, 1, 0);
		MessageCenterActivity tCenter = next(MessageCenterActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MessageCenterInfoStorage.getInstance().getNewMessageCount());
		ListView tList = (ListView) tCenter.findViewById(R.id.message_center_listview);
		assertEquals(1, tList.getAdapter().getCount());
		View tNotice = tList.getAdapter().getView(0, null, tList);
		assertTrue(((TextView) tNotice.findViewById(R.id.message_center_content_view)).getText().toString().contains("noodle bar"));

		// reply opens a chat with the recommender
		tNotice.findViewById(R.id.message_center_goto_chat).performClick();
		ChatActivity tChat = next(ChatActivity.class);
		assertEquals(tGusId, ((ChatSessionInfo) tChat.getIntent().getSerializableExtra("sessioninfo")).getSessionid());

		// a long press deletes it after the prompt
		tList.getOnItemLongClickListener().onItemLongClick(tList, tNotice, 0, 0);
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals(null, MessageCenterInfoStorage.getInstance().getMessageCenterInfo());
	}
}
