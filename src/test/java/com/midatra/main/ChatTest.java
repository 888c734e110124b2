package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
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

	/** The device logs out at the end, as D8 does: the services stop and leave no socket behind for the next test */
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
		final int tId = tDialogId;
		waitFor("kicked", new Callable<Boolean>() {
			public Boolean call() {
				return sServer.getState().getDialogMembers(tId).size() == 2;
			}
		});
		assertTrue(!sServer.getState().getDialogMembers(tDialogId).contains(tDanId));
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
