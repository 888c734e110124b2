package com.midatra.main;

import static com.midatra.main.ChatTest.friend;
import static com.midatra.main.ChatTest.startAsStoredUser;
import static com.midatra.main.ChatTest.switchUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.FriendUtils;
import com.vellania.chat.ChatActivity;
import com.vellania.chat.ChatUtils;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatMultiSessionMemberInfoStorage;
import com.vellania.database.chat.ChatRecordInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ChatSessionInfo;
import com.vellania.util.PublicFunction;
import com.vellania.util.VellaniaDialog;

@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
public class ChatSettingsTest extends AppTestBase {

	/** The device logs out at the end, as in ChatTest */
	@After
	public void stopServices() {
		new ChatTest().stopServices();
	}

	@Test
	public void memberAddedMutedNamesShownAndLeftThenTheOtherMemberOpensTheGroup() throws Exception {
		signUp("13800200701", "gus");
		String tGusId = PublicFunction.getUserId();
		signUp("13800200702", "ivy");
		String tIvyId = PublicFunction.getUserId();
		signUp("13800200703", "jon");
		String tJonId = PublicFunction.getUserId();
		signUp("13800200700", "fay");
		final String tFayId = PublicFunction.getUserId();
		startAsStoredUser();
		// a group made in the chat with jon (settings → members → "add" ivy): its notifications are on; back to the chat
		ChatUtils.showSingleSession(ChatTest.sHome, friend(tJonId, "jon").getBase(), null);
		final ChatActivity tSingle = next(ChatActivity.class);
		shadowOf(tSingle).clickMenuItem(R.id.chat_message_settting_menu);
		shadowOf(Looper.getMainLooper()).idle();
		tSingle.findViewById(R.id.chat_setting_members).performClick();
		waitFor("jon's profile", () -> ((ListView) tSingle.findViewById(R.id.listview)).getCount() == 1);
		shadowOf(tSingle).clickMenuItem(R.id.action_add_members);
		pick(tSingle, friend(tIvyId, "ivy"));
		waitFor("group", () -> ((ListView) tSingle.findViewById(R.id.listview)).getCount() == 3);
		tSingle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) tSingle.findViewById(R.id.chat_setting_notification_checkbox)).isChecked());
		tSingle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tSingle.findViewById(R.id.et_sendmessage).isShown());
		// once the chat has loaded the group, its first message is sent to the group and drawn in the chat's list
		final Object tMessages = field(tSingle, "mChatMessageFragment");
		waitFor("group loaded", () -> field(tMessages, "mDialogDetailBase") != null);
		((EditText) tSingle.findViewById(R.id.et_sendmessage)).setText("now a group");
		tSingle.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView tSent = field(tMessages, "mListView");
		View tRow = tSent.getAdapter().getView(tSent.getCount() - 1, null, tSent);
		assertEquals("now a group", ((TextView) tRow.findViewById(R.id.tv_chatcontent)).getText().toString());

		// a group with gus and ivy from the messages tab, once it has loaded the groups
		ChatTest.sHome.findViewById(R.id.homepage_chat).performClick();
		waitFor("groups", () -> ((ListView) ChatTest.sHome.findViewById(R.id.listview_chat_sesstion)).getAdapter() != null);
		shadowOf(ChatTest.sHome).clickMenuItem(R.id.action_add_chat);
		pick(ChatTest.sHome, friend(tGusId, "gus"), friend(tIvyId, "ivy"));
		waitFor("chat", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) MyApplication.context).peekNextStartedActivity() != null;
			}
		});
		final ChatActivity tChat = next(ChatActivity.class);
		final int tId = Integer.parseInt(((ChatSessionInfo) tChat.getIntent().getSerializableExtra("sessioninfo")).getSessionid());
		((EditText) tChat.findViewById(R.id.et_sendmessage)).setText("hi all");
		tChat.findViewById(R.id.btn_send).performClick();
		final ChatRecordInfoStorage tRecords = ChatRecordInfoStorage.getInstance(MyApplication.context);
		waitFor("sent", () -> tRecords.getChatRecordInfo(String.valueOf(tId), 0, 10) != null);

		// settings → members → "add": jon joins
		shadowOf(tChat).clickMenuItem(R.id.chat_message_settting_menu);
		shadowOf(Looper.getMainLooper()).idle();
		tChat.findViewById(R.id.chat_setting_members).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tChat).clickMenuItem(R.id.action_add_members);
		pick(tChat, friend(tJonId, "jon"));
		final ListView tMembers = (ListView) tChat.findViewById(R.id.listview);
		waitFor("added", new Callable<Boolean>() {
			public Boolean call() {
				return tMembers.getCount() == 4;
			}
		});
		assertTrue(sServer.getState().getDialogMembers(tId).contains(tJonId));
		assertEquals(4, ChatMultiSessionMemberInfoStorage.getInstance(MyApplication.context).getMembers(tId).length);

		// back in the settings: four members; mute, then show the members' names
		tChat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("聊天成员(4)", ((TextView) tChat.findViewById(R.id.chat_setting_members_count)).getText().toString());
		tChat.findViewById(R.id.chat_setting_notification).performClick();
		waitFor("muted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(tId).isPushEnable()
						&& ((Collection<?>) field(dialog(tId), "mMute")).contains(tFayId);
			}
		});
		assertFalse(((CheckBox) tChat.findViewById(R.id.chat_setting_notification_checkbox)).isChecked());
		tChat.findViewById(R.id.chat_setting_showname).performClick();
		waitFor("names shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(tId).isShowNameEnable()
						&& ((Collection<?>) field(dialog(tId), "mShowName")).contains(tFayId);
			}
		});
		assertTrue(((CheckBox) tChat.findViewById(R.id.chat_setting_showname_checkbox)).isChecked());

		// clear the history after the prompt: the records go, the conversation stays
		tChat.findViewById(R.id.chat_setting_clear).performClick();
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals(null, tRecords.getChatRecordInfo(String.valueOf(tId), 0, 10));
		assertTrue(ChatSessionInfoStorage.getInstance().getSession(String.valueOf(tId), ChatSessionInfo.SESSIONTYPE.MULTI) != null);

		// delete and leave, after the prompt: gone here and on the server
		tChat.findViewById(R.id.chat_setting_exit_del).performClick();
		((VellaniaDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("left", new Callable<Boolean>() {
			public Boolean call() {
				return tChat.isFinishing();
			}
		});
		assertEquals(3, sServer.getState().getDialogMembers(tId).size());
		assertFalse(sServer.getState().getDialogMembers(tId).contains(tFayId));
		assertEquals(null, ChatSessionInfoStorage.getInstance().getSession(String.valueOf(tId), ChatSessionInfo.SESSIONTYPE.MULTI));
		assertEquals(null, ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(tId));

		// gus's phone: "hi all" arrives unread; the group comes from the server's list, keeping that count, without its members, which opening it loads
		while (shadowOf((Application) MyApplication.context).getNextStartedActivity() != null) {
		}
		switchUser("13800200701");
		startAsStoredUser();
		waitFor("hi all", () -> ChatSessionInfoStorage.getInstance().getSession(String.valueOf(tId), ChatSessionInfo.SESSIONTYPE.MULTI).getCount() == 1);
		ChatTest.sHome.findViewById(R.id.homepage_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView tSessions = (ListView) ChatTest.sHome.findViewById(R.id.listview_chat_sesstion);
		waitFor("group listed", new Callable<Boolean>() {
			public Boolean call() {
				return tSessions.getCount() - tSessions.getHeaderViewsCount() - tSessions.getFooterViewsCount() == 1;
			}
		});
		assertEquals(null, ChatMultiSessionMemberInfoStorage.getInstance(MyApplication.context).getMembers(tId));
		assertEquals("1", ((TextView) tSessions.getAdapter().getView(1, null, tSessions).findViewById(R.id.chat_session_count)).getText().toString());
		tSessions.performItemClick(null, 1, 0);
		next(ChatActivity.class);
		waitFor("members loaded", new Callable<Boolean>() {
			public Boolean call() {
				return ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(tId).getUserbase().length == 3;
			}
		});
	}

	/** The friend picker that aActivity started returns aFriends */
	static void pick(Activity aActivity, com.vellania.model.FriendBase... aFriends) {
		Intent tPick = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		shadowOf((Application) MyApplication.context).getNextStartedActivity();
		FriendUtils.getSelectFriend().clear();
		for (com.vellania.model.FriendBase tFriend : aFriends) {
			FriendUtils.getSelectFriend().add(tFriend);
		}
		shadowOf(aActivity).receiveResult(tPick, Activity.RESULT_OK, null);
	}

	/** The stand-in's group dialog aId (State.Dialog) */
	static Object dialog(int aId) throws Exception {
		return ((Map<?, ?>) field(sServer.getState(), "mDialogs")).get(aId);
	}
}
