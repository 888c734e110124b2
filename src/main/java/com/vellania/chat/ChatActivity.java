/*
 * Hosts one chat conversation in a single content frame, swapping between message, settings,
 * member-list and name-edit fragments. onCreate builds the message fragment from Intent extras,
 * shows it, and registers this activity with ChatMessageObserver; onDestroy unregisters it. Most
 * session events are matched against the held ChatSessionInfo by id and then forwarded to
 * whichever fragments exist. The message fragment exists from onCreate on, while the settings and
 * member fragments are set only after showSetting or showDialogMember has run.
 */
package com.vellania.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.midatra.main.R;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.UserBase;
import com.vellania.util.BFLOG;

public class ChatActivity extends BaseActivity implements OnChatMessageListener {
    /**
     * The setting and member fields stay null until their show methods run, which is why each
     * forward below checks for null.
     */
    private ChatMessageFragment mChatMessageFragment = null;
    private ChatSettingFragment mChatSettingFragment = null;
    private ChatMemberFragment mChatMemberFragment = null;
    /**
     * Null when the activity was opened for a user rather than a session; every id-filtered event
     * below is then ignored.
     */
    private ChatSessionInfo mChatSessionInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main_view);

        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent i = getIntent();
        mChatSessionInfo = (ChatSessionInfo) i.getSerializableExtra("sessioninfo");
        UserBase tUserBase = (UserBase) i.getSerializableExtra("userinfo");
        String tDefaultSendContent = i.getStringExtra("sendcontent");

        mChatMessageFragment = new ChatMessageFragment();
        // A session extra takes precedence and the user extra is then ignored; the "sendcontent"
        // text is passed either way and may be null.
        if (mChatSessionInfo != null) {
            mChatMessageFragment.setData(mChatSessionInfo, tDefaultSendContent);
        } else {
            mChatMessageFragment.setData(tUserBase, tDefaultSendContent);
        }

        // Paired with removeObserver in onDestroy, so callbacks arrive only while this activity is
        // alive.
        ChatMessageObserver.getInstance().addObserver(this);
        showMessageView();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatMessageObserver.getInstance().removeObserver(this);
    }

    @Override
    protected void onKeyBack() {
        // The visible fragment decides what back does: the three kept fragments handle it through
        // back(), and anything else in the frame, including the name-edit fragment, finishes the
        // activity.
        BaseFragment details = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.chat_content_frame);
        if(details instanceof ChatSettingFragment) {
            mChatSettingFragment.back();
        } else if(details instanceof ChatMessageFragment) {
            mChatMessageFragment.back();
        } else if(details instanceof ChatMemberFragment) {
            mChatMemberFragment.back();
        } else {
            finish();
        }
    }

    @Override
    protected void onGestureBack() {
    }

    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    public void showSetting(ChatSessionInfo aChatSessionInfo, DialogDetailBase aDialogDetailBase) {
        // Each show method replaces whatever fragment occupies chat_content_frame;
        // commitAllowingStateLoss lets the commit run after the activity's state is saved, but
        // then the change can be lost if the activity is recreated.
        mChatSettingFragment = ChatSettingFragment.getInstance();
        mChatSettingFragment.setChatSessionInfo(aChatSessionInfo, aDialogDetailBase);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.chat_content_frame, mChatSettingFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    public void showDialogMember(ChatSessionInfo aChatSessionInfo, DialogDetailBase aDialogDetailBase) {
        mChatMemberFragment = ChatMemberFragment.getInstance();
        mChatMemberFragment.setChatSessionInfo(aChatSessionInfo, aDialogDetailBase);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.chat_content_frame, mChatMemberFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    public void showDialogEditName(ChatSessionInfo aChatSessionInfo, DialogDetailBase aDialogDetailBase) {
        // Not stored in a field, so this fragment receives no session updates from the handlers
        // below.
        ChatNameEditFragment tChatNameEditFragment = new ChatNameEditFragment();
        tChatNameEditFragment.setChatSessionInfo(aChatSessionInfo, aDialogDetailBase);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.chat_content_frame, tChatNameEditFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the same message fragment instance built in onCreate, so setData is not repeated.
     */
    public void showMessageView() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.chat_content_frame, mChatMessageFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void OnClearLog(String aSessionId) {
        if(mChatMessageFragment != null) {
            // Forwarded without comparing the id against the held session; the fragment receives
            // the id itself.
            mChatMessageFragment.OnClearLog(aSessionId);
        }
    }

    @Override
    public void OnReport(int aSessionId) {
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aSessionId))) {
        }
    }

    @Override
    public void OnExit(int aSessionId) {

    }

    @Override
    public void OnNameChanged(int aSessionId, String aNewName) {
        // Int ids are compared as strings, so session 42 matches only a held id of exactly "42";
        // the held title is updated before all three fragments refresh.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aSessionId))) {
            mChatSessionInfo.setTitle(aNewName);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateSessionName(aNewName);
            }

            if(mChatSettingFragment != null) {
                mChatSettingFragment.updateSessionName(aNewName);
            }

            if(mChatMemberFragment != null) {
                mChatMemberFragment.updateSessionName(aNewName);
            }
        }
    }

    @Override
    public void OnMemberCountChanged(int aSessionId, int aNewCount) {
        // The new count goes to the message and settings fragments only; the member fragment is
        // not updated.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aSessionId))) {
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateMemberCount(aNewCount);
            }

            if(mChatSettingFragment != null) {
                mChatSettingFragment.updateMemberCount(aNewCount);
            }
        }
    }

    @Override
    public void OnNotificationChanged(int aSessionId, boolean aEnable) {
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aSessionId))) {
            // The held session stores the flag first, then the message and settings fragments are
            // told.
            mChatSessionInfo.setNotifyEnable(aEnable);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateNotification(aEnable);
            }

            if(mChatSettingFragment != null) {
                mChatSettingFragment.updateNotification(aEnable);
            }
        }
    }

    @Override
    public void OnShowNameChanged(int aSessionId, boolean aEnable) {
        // Forwarded without a null or id check; mChatMessageFragment is always set by onCreate.
        mChatMessageFragment.OnShowNameChanged(aSessionId, aEnable);
    }

    @Override
    public void OnReloadList() {
        mChatMessageFragment.reload();
    }

    @Override
    public void OnUpdateSessionView(ChatSessionInfo item) {
        // The whole held session is swapped for the incoming one only when the string ids match;
        // item must not be null.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(item.getSessionid())) {
            mChatSessionInfo = item;
        }
    }

    @Override
    public void OnUpdateChatListview(ChatMsgEntity msgEntity, String aSessionID) {
        // Logs only; this activity takes no action on list updates, send results, resends or
        // membership prompts.
        BFLOG.e("OnUpdateChatListview", "OnUpdateChatListview");
    }

    @Override
    public void OnMessageSendSuccess(String msgid) {
        BFLOG.e("OnMessageSendSuccess", "OnMessageSendSuccess");
    }

    @Override
    public void OnMessageSendFail(String msgid) {

    }

    @Override
    public void OnResendMessage(ChatMsgEntity msgEntity) {
        BFLOG.e("OnResendMessage", "OnResendMessage");
    }

    @Override
    public void OnShowPersonalActivity(ChatMsgEntity entity) {
        BFLOG.e("OnShowPersonalActivity", "OnShowPersonalActivity");
    }

    @Override
    public void OnToBeDialogMemeber() {
        BFLOG.e("OnToBeDialogMemeber", "OnToBeDialogMemeber");
    }

    @Override
    public void OnToBeKickOffDialog() {
        BFLOG.e("OnToBeKickOffDialog", "OnToBeKickOffDialog");
    }

    @Override
    public void OnBeAdded(DialogDetailBase aDetailBase, String aCreateName) {
        // The id comes from aDetailBase.getBase(); on a match the held session is reloaded from
        // ChatSessionInfoStorage instead of being built from the event, and the reloaded copy goes
        // to all three fragments.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aDetailBase.getBase().getId()))) {
            mChatSessionInfo = ChatSessionInfoStorage.getInstance().getSession(String.valueOf(aDetailBase.getBase().getId()), null);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateSessionInfo(aDetailBase.getBase(), mChatSessionInfo);
            }

            if(mChatSettingFragment != null) {
                mChatSettingFragment.updateSessionInfo(aDetailBase.getBase(), mChatSessionInfo);
            }

            if(mChatMemberFragment != null) {
               mChatMemberFragment.updateSessionInfo(aDetailBase.getBase(), mChatSessionInfo);
            }
        }
    }

    @Override
    public void OnMemberAdd(DialogBase aBase, UserBase[] aMembers, String aNewMemberName) {
        // Same reload-and-forward step, keyed on aBase's id; the member array and new member name
        // are not used here.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aBase.getId()))) {
            mChatSessionInfo = ChatSessionInfoStorage.getInstance().getSession(String.valueOf(aBase.getId()), null);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatSettingFragment != null) {
               mChatSettingFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatMemberFragment != null) {
               mChatMemberFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }
        }

    }

    @Override
    public void OnMemberBeKick(DialogBase aBase, String aMemberID, String aMemberName, String aKickUserName) {
        // Only the session refresh happens; the kicked member's id and names are not used.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aBase.getId()))) {
            mChatSessionInfo = ChatSessionInfoStorage.getInstance().getSession(String.valueOf(aBase.getId()), null);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatSettingFragment != null) {
                mChatSettingFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatMemberFragment != null) {
                mChatMemberFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }
        }
    }

    @Override
    public void OnMemberLeave(DialogBase aBase, String aMemberID, String aMemberName) {
        // A leaving member triggers the same storage reload and forwarding as a kick.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aBase.getId()))) {
            mChatSessionInfo = ChatSessionInfoStorage.getInstance().getSession(String.valueOf(aBase.getId()), null);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatSettingFragment != null) {
                mChatSettingFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatMemberFragment != null) {
                mChatMemberFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }
        }
    }

    @Override
    public void OnSessionInfoChanged(DialogBase aBase, String aCreateName) {
        // The creator name is unused; the session is reloaded by aBase's id and pushed to every
        // existing fragment.
        if(mChatSessionInfo != null && mChatSessionInfo.getSessionid().equals(String.valueOf(aBase.getId()))) {
            mChatSessionInfo = ChatSessionInfoStorage.getInstance().getSession(String.valueOf(aBase.getId()), null);
            if(mChatMessageFragment != null) {
                mChatMessageFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatSettingFragment != null) {
               mChatSettingFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }

            if(mChatMemberFragment != null) {
               mChatMemberFragment.updateSessionInfo(aBase, mChatSessionInfo);
            }
        }
    }

    @Override
    public void OnSessionLogoChanged(int aSessionID, String aEditerName) {
        BFLOG.e("OnSessionLogoChanged", "OnSessionLogoChanged");
    }

    @Override
    public void OnUpdateSessionTips(String aSessionID, String aTips) {

    }
}
