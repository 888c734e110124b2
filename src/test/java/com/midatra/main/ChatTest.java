package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.nio.file.Files;
import java.time.Duration;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.os.Environment;
import android.view.MotionEvent;
import com.vellania.chat.VoicePlayer;
import com.vellania.database.chat.ChatVoiceInfoStorage;
import com.vellania.pushsdk.model.VoiceEntity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.midatra.store.StoreUtils;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.image.CropImageActivity;
import java.io.File;
import android.net.Uri;
import com.midatra.store.recommend.NewRecommendStoreActivity;
import com.vellania.chat.ui.ChatShareInfo;
import com.vellania.chat.ui.RecentDialogActivity;
import com.vellania.chat.ui.RecentDialogUtils;
import com.vellania.model.StoreBase;
import com.vellania.util.WebViewActivity;
import com.vellania.model.ChatRecordInfo.RECORDTYPE;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.midatra.splash.SplashActivity;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnLoginListener;
import com.midatra.friend.FriendUtils;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.chat.ChatActivity;
import com.vellania.chat.ChatUtils;
import com.vellania.chatmodel.AmrEncodeDecode;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatRecordInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ChatRecordInfo;
import com.vellania.model.FriendBase;
import com.vellania.model.ChatRecordInfo.RECORDSTATUS;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.UserBase;
import com.vellania.pushsdk.service.MidaTraIMService;
import com.vellania.service.MessagePushService;
import com.vellania.util.PublicFunction;
import com.vellania.util.VellaniaDialog;

@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
public class ChatTest extends AppTestBase {

	/** The AMR codec is a native library of the device build, not on the JVM: the chat screen loads it when it opens */
	@Implements(AmrEncodeDecode.class)
	public static class ShadowAmrEncodeDecode {
		@Implementation
		protected static void __staticInitializer__() {
		}
	}

	/** the home screen that startAsStoredUser opened */
	static Homepage sHome;

	/** the services that the program started, by class name */
	static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<String, ServiceController<? extends Service>>();

	/** Hands the intents that the program sent to startService to the push and IM services, creating them first */
	static void runServices() {
		Application tApp = (Application) MyApplication.context;
		Intent tIntent;
		while ((tIntent = shadowOf(tApp).getNextStartedService()) != null) {
			String tName = tIntent.getComponent().getClassName();
			ServiceController<? extends Service> tService = sServices.get(tName);
			if (tService == null && tName.equals(MidaTraIMService.class.getName())) {
				sServices.put(tName, tService = Robolectric.buildService(MidaTraIMService.class, tIntent).create());
			} else if (tService == null && tName.equals(MessagePushService.class.getName())) {
				sServices.put(tName, tService = Robolectric.buildService(MessagePushService.class, tIntent).create());
			}
			if (tService != null) {
				tService.withIntent(tIntent).startCommand(0, 1);
			}
		}
	}

	/** The device logs out at the end, as the logout in the settings does: the services stop and leave no socket behind for the next test */
	@After
	public void stopServices() {
		if (!sServices.isEmpty()) {
			InitAppUtils.getInstance().stopApp();
			runServices();
			sServices.clear();
		}
	}

	/** startHome, and the IM service logged in */
	static void startAsStoredUser() throws Exception {
		startHome();
		final MidaTraIMService tIm = (MidaTraIMService) sServices.get(MidaTraIMService.class.getName()).get();
		final Field tLogin = MidaTraIMService.class.getDeclaredField("isLogin");
		tLogin.setAccessible(true);
		waitFor("im login", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tLogin.getBoolean(tIm);
			}
		});
	}

	/** The program started with a stored session as the splash does: home opens, the push and IM services run */
	static void startHome() throws Exception {
		PublicFunction.setNow_Version_Code(PublicFunction.getVersionCode(MyApplication.context));
		start(SplashActivity.class, null);
		final Application tApp = (Application) MyApplication.context;
		waitFor("home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(tApp).peekNextStartedActivity() != null;
			}
		});
		sHome = next(Homepage.class);
		sServices.clear();
		runServices();
	}

	@Test
	public void textSentInSingleChatArrivesForTheOtherUser() throws Exception {
		signUp("13800200002", "bob");
		final String tBobId = PublicFunction.getUserId();
		signUp("13800200001", "amy");
		final String tAmyId = PublicFunction.getUserId();
		startAsStoredUser();
		UserBase tBob = new UserBase();
		tBob.setUser_id(tBobId);
		tBob.setName("bob");
		ChatUtils.showSingleSession(sHome, tBob, null);
		final ChatActivity tChat = next(ChatActivity.class);
		((EditText) tChat.findViewById(R.id.et_sendmessage)).setText("hello bob");
		tChat.findViewById(R.id.btn_send).performClick();
		final ChatSessionInfo tSession = ChatSessionInfoStorage.getInstance().getSession(tBobId, ChatSessionInfo.SESSIONTYPE.SINGLE);
		waitFor("sent", new Callable<Boolean>() {
			public Boolean call() {
				ChatRecordInfo[] tRecords = ChatRecordInfoStorage.getInstance(MyApplication.context).getChatRecordInfo(tBobId, 0, 10);
				return tRecords != null && tRecords[0].getStatus() == RECORDSTATUS.SUCCESS;
			}
		});
		assertEquals("hello bob", ChatRecordInfoStorage.getInstance(MyApplication.context).getChatRecordInfo(tBobId, 0, 10)[0].getContent());
		ListView tList = (ListView) tChat.findViewById(R.id.listview);
		assertEquals(1, tList.getCount() - tList.getHeaderViewsCount());

		// bob logs in on the device: the message the server held for him arrives
		switchUser("13800200002");
		startAsStoredUser();
		final ChatRecordInfoStorage tBobRecords = ChatRecordInfoStorage.getInstance(MyApplication.context);
		waitFor("received", new Callable<Boolean>() {
			public Boolean call() {
				return tBobRecords.getChatRecordInfo(tAmyId, 0, 10) != null;
			}
		});
		ChatRecordInfo tGot = tBobRecords.getChatRecordInfo(tAmyId, 0, 10)[0];
		assertEquals("hello bob", tGot.getContent());
		assertTrue(tGot.isIscoming());
		assertEquals(1, ChatSessionInfoStorage.getInstance().getSession(tAmyId, ChatSessionInfo.SESSIONTYPE.SINGLE).getCount());

		// the messages tab lists the conversation with one unread; opening it clears the count
		sHome.findViewById(R.id.homepage_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView tSessions = (ListView) sHome.findViewById(R.id.listview_chat_sesstion);
		waitFor("conversation", new Callable<Boolean>() {
			public Boolean call() {
				return tSessions.getCount() - tSessions.getHeaderViewsCount() - tSessions.getFooterViewsCount() == 1;
			}
		});
		View tItem = tSessions.getAdapter().getView(1, null, tSessions);
		assertEquals("1", ((TextView) tItem.findViewById(R.id.chat_session_count)).getText().toString());
		assertEquals("hello bob", ((TextView) tItem.findViewById(R.id.chat_session_tips)).getText().toString());
		tSessions.performItemClick(tItem, 1, 0);
		assertEquals(0, ChatSessionInfoStorage.getInstance().getAllNewCount());
		ChatActivity tBobChat = next(ChatActivity.class);
		ListView tBobList = (ListView) tBobChat.findViewById(R.id.listview);
		assertEquals(1, tBobList.getCount() - tBobList.getHeaderViewsCount());

		// a long press deletes the conversation after the prompt
		tSessions.getOnItemLongClickListener().onItemLongClick(tSessions, tItem, 1, 0);
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals(null, ChatSessionInfoStorage.getInstance().getSession(tAmyId, ChatSessionInfo.SESSIONTYPE.SINGLE));
	}

	@Test
	public void groupChatCreatedRenamedAndMemberKicked() throws Exception {
		signUp("13800200012", "cat");
		String tCatId = PublicFunction.getUserId();
		signUp("13800200011", "dan");
		String tDanId = PublicFunction.getUserId();
		signUp("13800200010", "eve");
		startAsStoredUser();
		// messages tab, "+": the friend picker returns two friends and a group dialog is created
		sHome.findViewById(R.id.homepage_chat).performClick();
		shadowOf(sHome).clickMenuItem(R.id.action_add_chat);
		Intent tPick = shadowOf(sHome).getNextStartedActivityForResult().intent;
		shadowOf((Application) MyApplication.context).getNextStartedActivity();
		FriendUtils.getSelectFriend().clear();
		FriendUtils.getSelectFriend().add(friend(tCatId, "cat"));
		FriendUtils.getSelectFriend().add(friend(tDanId, "dan"));
		shadowOf(sHome).receiveResult(tPick, Activity.RESULT_OK, null);
		waitFor("chat", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		ChatActivity tChat = next(ChatActivity.class);
		final ChatSessionInfo tSession = (ChatSessionInfo) tChat.getIntent().getSerializableExtra("sessioninfo");
		int tDialogId = Integer.parseInt(tSession.getSessionid());
		assertEquals(3, sServer.getState().getDialogMembers(tDialogId).size());
		assertTrue(ChatSessionInfoStorage.getInstance().getSession(tSession.getSessionid(), ChatSessionInfo.SESSIONTYPE.MULTI) != null);

		// settings: rename
		shadowOf(tChat).clickMenuItem(R.id.chat_message_settting_menu);
		shadowOf(Looper.getMainLooper()).idle();
		tChat.findViewById(R.id.chat_setting_name_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) tChat.findViewById(R.id.chat_name_edittext)).setText("lunch");
		shadowOf(tChat).clickMenuItem(R.id.action_edit_name);
		final TextView[] tName = new TextView[1];
		waitFor("renamed", new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idle();
				tName[0] = (TextView) tChat.findViewById(R.id.chat_setting_name);
				return tName[0] != null && tName[0].getText().toString().equals("lunch");
			}
		});
		assertEquals("lunch", ChatMultiSessionDetailInfoStorage.getInstance().getDialogBase(tDialogId).getSubject());

		// members: a long press kicks dan after the prompt
		tChat.findViewById(R.id.chat_setting_members).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView tMembers = (ListView) tChat.findViewById(R.id.listview);
		assertEquals(3, tMembers.getCount());
		int tDan = 0;
		while (!((UserBase) tMembers.getAdapter().getItem(tDan)).getUser_id().equals(tDanId)) {
			tDan++;
		}
		tMembers.getOnItemLongClickListener().onItemLongClick(tMembers, null, tDan, 0);
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("kicked", new Callable<Boolean>() {
			public Boolean call() {
				return sServer.getState().getDialogMembers(tDialogId).size() == 2;
			}
		});
		assertTrue(!sServer.getState().getDialogMembers(tDialogId).contains(tDanId));
	}

	@Test
	public void emojiCardsAndDraftSentInSingleChatArriveAndOpenWhatTheyShow() throws Exception {
		signUp("13800200041", "hugo");
		final String tHugoId = PublicFunction.getUserId();
		signUp("13800200040", "gwen");
		final String tGwenId = PublicFunction.getUserId();
		startAsStoredUser();
		int tStoreId = StorePageTest.addStore("gwen饭馆", "01062001111", 39.9, 116.4);
		UserBase tHugo = new UserBase();
		tHugo.setUser_id(tHugoId);
		tHugo.setName("hugo");
		ChatUtils.showSingleSession(sHome, tHugo, null);
		final ChatActivity tChat = next(ChatActivity.class);

		// an emoji tapped in the panel, then a store card and a friend card, each confirmed in the prompt
		final String tEmoji = tapEmoji(tChat.findViewById(R.id.btn_face), tChat.findViewById(R.id.ll_facechoose)) + "好吃";
		((EditText) tChat.findViewById(R.id.et_sendmessage)).append("好吃");
		tChat.findViewById(R.id.btn_send).performClick();
		tChat.findViewById(R.id.food_business_card).performClick();
		Intent tPick = shadowOf(tChat).getNextStartedActivityForResult().intent;
		StoreUtils.getSelectStores().clear();
		StoreUtils.getSelectStores().add(StoreInfoStorage.getInstance().getStoreBase(tStoreId, tGwenId));
		shadowOf(tChat).receiveResult(tPick, Activity.RESULT_OK, null);
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		tChat.findViewById(R.id.friend_business_card).performClick();
		tPick = shadowOf(tChat).getNextStartedActivityForResult().intent;
		FriendUtils.getSelectFriend().clear();
		FriendUtils.getSelectFriend().add(friend(tGwenId, "gwen"));
		FriendUtils.getSelectFriend().get(0).getBase().setHead(new com.vellania.model.Pic());
		shadowOf(tChat).receiveResult(tPick, Activity.RESULT_OK, null);
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		// a photo from the album, through the preview screen (which hands back the file it saved)
		tChat.findViewById(R.id.album_selector).performClick();
		tPick = shadowOf(tChat).getNextStartedActivityForResult().intent;
		File tPhoto = new File(MyApplication.context.getCacheDir(), "dish.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", tPhoto);
		shadowOf(tChat).receiveResult(tPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tPhoto)));
		Intent tPreview = shadowOf(tChat).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), tPreview.getComponent().getClassName());
		shadowOf(tChat).receiveResult(tPreview, Activity.RESULT_OK, new Intent().putExtra("cropimagepath", tPreview.getStringExtra("path")));
		waitFor("sent", new Callable<Boolean>() {
			public Boolean call() {
				ChatRecordInfo[] tRecords = ChatRecordInfoStorage.getInstance(MyApplication.context).getChatRecordInfo(tHugoId, 0, 10);
				for (ChatRecordInfo t : tRecords) {
					if (t.getStatus() != RECORDSTATUS.SUCCESS) {
						return false;
					}
				}
				return tRecords.length == 4;
			}
		});

		// what is left typed stays as the conversation's draft (back closes the emoji panel first, then the chat)
		((EditText) tChat.findViewById(R.id.et_sendmessage)).setText("see you");
		tChat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, tChat.findViewById(R.id.ll_facechoose).getVisibility());
		tChat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("see you", ChatSessionInfoStorage.getInstance().getSession(tHugoId, ChatSessionInfo.SESSIONTYPE.SINGLE).getDrafts());
		ChatUtils.showSingleSession(sHome, tHugo, null);
		assertEquals("see you", ((EditText) next(ChatActivity.class).findViewById(R.id.et_sendmessage)).getText().toString());

		// hugo's phone, the app in the background: the messages arrive with a notification that opens the app
		while (shadowOf((Application) MyApplication.context).getNextStartedActivity() != null) {
		}
		switchUser("13800200041");
		shadowOf((ActivityManager) MyApplication.context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				java.util.Collections.singletonList(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		startAsStoredUser();
		final ChatRecordInfoStorage tRecords = ChatRecordInfoStorage.getInstance(MyApplication.context);
		waitFor("received", new Callable<Boolean>() {
			public Boolean call() {
				return tRecords.getChatRecordInfo(tGwenId, 0, 10).length == 4;
			}
		});
		ChatRecordInfo[] tGot = tRecords.getChatRecordInfo(tGwenId, 0, 10);
		assertEquals(tEmoji, tGot[3].getContent());
		assertEquals(RECORDTYPE.IM_SINGLE_SHOPVCARD, tGot[2].getType());
		assertEquals(RECORDTYPE.IM_SINGLE_FRIENDVCARD, tGot[1].getType());
		assertEquals(RECORDTYPE.IM_SINGE_IMAGE, tGot[0].getType());
		NotificationManager tNotices = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(tNotices).getAllNotifications().size());
		Intent tOpen = shadowOf(shadowOf(tNotices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tOpen.getComponent().getClassName());

		// in the chat a tap on the store card opens the store, on the friend card her profile
		UserBase tGwen = new UserBase();
		tGwen.setUser_id(tGwenId);
		tGwen.setName("gwen");
		ChatUtils.showSingleSession(sHome, tGwen, null);
		ListView tList = (ListView) next(ChatActivity.class).findViewById(R.id.listview);
		tList.performItemClick(null, 2, 0);
		Intent tStore = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals(StoreNewMainActivity.class.getName(), tStore.getComponent().getClassName());
		assertEquals(tStoreId, tStore.getIntExtra("storeid", 0));
		tList.performItemClick(null, 3, 0);
		Intent tProfile = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals(tGwenId, tProfile.getStringExtra("friendid"));
	}

	@Test
	public void linkAndStoreForwardedToARecentChatAndToPickedFriendsArrive() throws Exception {
		signUp("13800200052", "pia");
		final String tPiaId = PublicFunction.getUserId();
		signUp("13800200051", "nia");
		final String tNiaId = PublicFunction.getUserId();
		signUp("13800200050", "ola");
		final String tOlaId = PublicFunction.getUserId();
		startAsStoredUser();
		int tStoreId = StorePageTest.addStore("ola小馆", "01062002222", 39.9, 116.4);
		UserBase tNia = new UserBase();
		tNia.setUser_id(tNiaId);
		tNia.setName("nia");
		ChatUtils.showSingleSession(sHome, tNia, null);
		ChatActivity tChat = next(ChatActivity.class);
		((EditText) tChat.findViewById(R.id.et_sendmessage)).setText("hi");
		tChat.findViewById(R.id.btn_send).performClick();

		// a web page shared to the recent chat with nia, with a comment
		ChatShareInfo tLink = new ChatShareInfo();
		tLink.setType(RecentDialogUtils.ChatShareType.URL);
		tLink.setTitle("page");
		tLink.setContent("a good page");
		tLink.setUrl("http://example.com/p");
		tLink.setPic(new com.vellania.model.Pic());
		RecentDialogUtils.showRecentDialog(sHome, tLink);
		RecentDialogActivity tRecent = next(RecentDialogActivity.class);
		ListView tRecents = (ListView) tRecent.findViewById(R.id.listview_dialog_sesstion);
		assertEquals(1, tRecents.getCount());
		tRecents.performItemClick(null, 0, 0);
		NewRecommendStoreActivity tSend = next(NewRecommendStoreActivity.class);
		((EditText) tSend.findViewById(R.id.et_input)).setText("look");
		tSend.findViewById(R.id.store_recommend_finish).performClick();

		// a store shared to two newly picked friends: a group chat is made for them
		ChatShareInfo tStore = new ChatShareInfo();
		tStore.setType(RecentDialogUtils.ChatShareType.STOREINFO);
		tStore.setStorebase(new StoreBase[] { StoreInfoStorage.getInstance().getStoreBase(tStoreId, PublicFunction.getUserId()) });
		RecentDialogUtils.showRecentDialog(sHome, tStore);
		tRecent = next(RecentDialogActivity.class);
		tRecent.findViewById(R.id.tv_createDialog).performClick();
		Intent tPick = shadowOf(tRecent).getNextStartedActivityForResult().intent;
		shadowOf((Application) MyApplication.context).getNextStartedActivity();
		FriendUtils.getSelectFriend().clear();
		FriendUtils.getSelectFriend().add(friend(tNiaId, "nia"));
		FriendUtils.getSelectFriend().add(friend(tPiaId, "pia"));
		shadowOf(tRecent).receiveResult(tPick, Activity.RESULT_OK, null);
		waitFor("group", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		tSend = next(NewRecommendStoreActivity.class);
		final String tDialogId = tSend.getIntent().getStringExtra("dialogid");
		assertEquals(3, sServer.getState().getDialogMembers(Integer.parseInt(tDialogId)).size());
		tSend.findViewById(R.id.store_recommend_finish).performClick();
		final ChatRecordInfoStorage tMine = ChatRecordInfoStorage.getInstance(MyApplication.context);
		waitFor("forwarded", new Callable<Boolean>() {
			public Boolean call() {
				ChatRecordInfo[] tToNia = tMine.getChatRecordInfo(tNiaId, 0, 10);
				return tToNia.length == 3 && tToNia[0].getStatus() == RECORDSTATUS.SUCCESS && tToNia[1].getStatus() == RECORDSTATUS.SUCCESS
						&& tMine.getChatRecordInfo(tDialogId, 0, 10)[0].getStatus() == RECORDSTATUS.SUCCESS;
			}
		});
		// the link, then the comment as a text
		assertEquals(RECORDTYPE.IM_SINGLE_SHAREURL_MSG, tMine.getChatRecordInfo(tNiaId, 0, 10)[1].getType());
		assertEquals("look", tMine.getChatRecordInfo(tNiaId, 0, 10)[0].getContent());
		// the store card, then the default recommendation text
		assertEquals(RECORDTYPE.IM_MULTY_SHOPVCARD, tMine.getChatRecordInfo(tDialogId, 0, 10)[1].getType());

		// nia gets the link; a tap opens it in the browser screen
		while (shadowOf((Application) MyApplication.context).getNextStartedActivity() != null) {
		}
		switchUser("13800200051");
		startAsStoredUser();
		final ChatRecordInfoStorage tHers = ChatRecordInfoStorage.getInstance(MyApplication.context);
		waitFor("received", new Callable<Boolean>() {
			public Boolean call() {
				return tHers.getChatRecordInfo(tDialogId, 0, 10).length == 2 && tHers.getChatRecordInfo(tOlaId, 0, 10).length == 3;
			}
		});
		assertEquals(RECORDTYPE.IM_SINGLE_SHAREURL_MSG, tHers.getChatRecordInfo(tOlaId, 0, 10)[1].getType());
		UserBase tOla = new UserBase();
		tOla.setUser_id(tOlaId);
		tOla.setName("ola");
		ChatUtils.showSingleSession(sHome, tOla, null);
		((ListView) next(ChatActivity.class).findViewById(R.id.listview)).performItemClick(null, 2, 0);
		Intent tPage = shadowOf((Application) MyApplication.context).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), tPage.getComponent().getClassName());
		assertEquals("http://example.com/p", tPage.getStringExtra("url"));
	}

	@Test
	public void voiceHeldOnTheRecordButtonIsSentDownloadedAndPlayed() throws Exception {
		signUp("13800238002", "ivy");
		final String tIvyId = PublicFunction.getUserId();
		signUp("13800238001", "jon");
		final String tJonId = PublicFunction.getUserId();
		startAsStoredUser();
		UserBase tIvy = new UserBase();
		tIvy.setUser_id(tIvyId);
		tIvy.setName("ivy");
		ChatUtils.showSingleSession(sHome, tIvy, null);
		ChatActivity tChat = next(ChatActivity.class);
		// the phone's part: a mounted card, a microphone hearing a voice at its pace (8 kHz, 16 bit: 16 bytes a ms)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AtomicInteger tHeard = new AtomicInteger();
		final AtomicInteger tFailAt = new AtomicInteger(Integer.MAX_VALUE);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] aData, int aOffset, int aSize, boolean aBlocking) {
				if (tHeard.get() >= tFailAt.get()) {
					return android.media.AudioRecord.ERROR_INVALID_OPERATION;
				}
				java.util.Arrays.fill(aData, aOffset, aOffset + aSize, (byte) 40);
				try {
					Thread.sleep(aSize / 16);
				} catch (InterruptedException e) {
				}
				tHeard.addAndGet(aSize);
				return aSize;
			}
		});
		// the voice key, then the record button held for three seconds and released on it
		tChat.findViewById(R.id.btn_voice).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View tRecord = tChat.findViewById(R.id.btn_recorder);
		int[] tAt = new int[2];
		tRecord.getLocationOnScreen(tAt);
		float tX = tAt[0] + tRecord.getWidth() / 2, tY = tAt[1] + tRecord.getHeight() / 2;
		tRecord.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tX, tY, 0));
		waitFor("held", () -> tHeard.get() >= 3 * 16000);
		tRecord.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, tX, tY, 0));
		final ChatRecordInfoStorage tMine = ChatRecordInfoStorage.getInstance(MyApplication.context);
		waitFor("sent", () -> tMine.getChatRecordInfo(tIvyId, 0, 10)[0].getStatus() == RECORDSTATUS.SUCCESS);
		ChatRecordInfo tSent = tMine.getChatRecordInfo(tIvyId, 0, 10)[0];
		assertEquals(RECORDTYPE.IM_SINGE_VOICE, tSent.getType());
		VoiceEntity tVoice = ChatVoiceInfoStorage.getInstance().getVoiceEntity(Long.parseLong(tSent.getContent()));
		byte[] tBytes = Files.readAllBytes(ChatUtils.getFile(tVoice.getPath()).toPath());
		assertTrue(tBytes.length > 0 && tVoice.getLength() > 0);
		assertTrue(java.util.Arrays.equals(tBytes, Files.readAllBytes(sServer.getState().getFile(tVoice.getFileid()).toPath())));
		// the microphone failing halfway through the next one: that recording is dropped, not sent
		tHeard.set(0);
		tFailAt.set(2 * 16000);
		tRecord.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tX, tY, 0));
		waitFor("failed", () -> tHeard.get() >= tFailAt.get());
		final long tHandled = System.currentTimeMillis() + 500;
		waitFor("failure handled", () -> System.currentTimeMillis() > tHandled);
		tRecord.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, tX, tY, 0));
		final long tSettled = System.currentTimeMillis() + 1000;
		waitFor("settled", () -> System.currentTimeMillis() > tSettled);
		assertEquals(1, tMine.getChatRecordInfo(tIvyId, 0, 10).length);
		ShadowAudioRecord.clearSource();

		// ivy gets it: the voice is downloaded, her row shows its length and a dot until she plays it
		switchUser("13800238002");
		startAsStoredUser();
		final ChatRecordInfoStorage tHers = ChatRecordInfoStorage.getInstance(MyApplication.context);
		final VoiceEntity[] tGot = new VoiceEntity[1];
		waitFor("downloaded", () -> (tGot[0] = ChatVoiceInfoStorage.getInstance().getVoiceEntity(
				Long.parseLong(tHers.getChatRecordInfo(tJonId, 0, 10)[0].getContent()))).getPath() != null);
		assertTrue(java.util.Arrays.equals(tBytes, Files.readAllBytes(new File(tGot[0].getPath()).toPath())));
		UserBase tJon = new UserBase();
		tJon.setUser_id(tJonId);
		tJon.setName("jon");
		ChatUtils.showSingleSession(sHome, tJon, null);
		ListView tList = (ListView) next(ChatActivity.class).findViewById(R.id.listview);
		View tRow = tList.getAdapter().getView(tList.getCount() - 1, null, tList);
		assertEquals(tVoice.getLength() + "'", ((TextView) tRow.findViewById(R.id.chatting_from_voice_content_itv)).getText().toString());
		assertEquals(View.VISIBLE, tRow.findViewById(R.id.chatting_from_voice_status).getVisibility());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tGot[0].getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		tRow.findViewById(R.id.chatting_voice_play_anim_tv).performClick();
		assertTrue(VoicePlayer.getInstance().isPlaying());
		assertTrue(!ChatVoiceInfoStorage.getInstance().getVoiceEntity(tGot[0].getId()).isNew());
	}

	static ActivityManager.RunningAppProcessInfo process(int aImportance) {
		ActivityManager.RunningAppProcessInfo tInfo = new ActivityManager.RunningAppProcessInfo();
		tInfo.processName = MyApplication.context.getPackageName();
		tInfo.importance = aImportance;
		return tInfo;
	}

	static FriendBase friend(String aId, String aName) {
		FriendBase tFriend = new FriendBase();
		UserBase tUser = new UserBase();
		tUser.setUser_id(aId);
		tUser.setName(aName);
		tFriend.setBase(tUser);
		return tFriend;
	}

	/** Logs the device out (the IM service stopped, the process gone) and aMobile in through ApiUser.login */
	static void switchUser(String aMobile) throws Exception {
		InitAppUtils.getInstance().stopApp();
		runServices();
		new AppTestBase() {
		}.dropSingletons();
		MyApplication.context = org.robolectric.RuntimeEnvironment.getApplication();
		final String[] tResult = new String[1];
		ApiUser.getInstance().login(MyApplication.context, "86", aMobile, "123456", new OnLoginListener() {
			public void onSuccess() {
				tResult[0] = "10000";
			}

			public void onFailure(String aCode) {
				tResult[0] = aCode;
			}
		});
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return tResult[0] != null;
			}
		});
		assertEquals("10000", tResult[0]);
	}
}
