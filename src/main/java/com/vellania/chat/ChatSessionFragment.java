/*
 * Shows the chat sessions stored in ChatSessionInfoStorage as a list. On first use it also pulls
 * the server's group dialog list into storage, and it routes a tapped row to the message center,
 * the store-change notice screen or a chat screen. The fragment is registered with
 * ChatMessageObserver and PushInfoObserver from onCreate to onDestroy, and it keeps mDataArrays in
 * step with storage as messages, renames, exits, log clears and notice counts arrive. Some updates
 * are deferred through the fragment's message handling. A refresh message re-renders the list, and
 * any other message carries a ChatSessionInfo that moves to the top. The menu opens a friend
 * picker, whose result opens a single chat or first creates a group dialog on the server.
 */
package com.vellania.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.friend.FriendUtils;
import com.midatra.main.R;
import com.midatra.store.StoreChangeNotificationActivity;
import com.vellania.api.ApiIm;
import com.vellania.api.listener.OnCreateDialogListener;
import com.vellania.api.listener.OnGetDialogListListener;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.foodcardcase.Homepage;
import com.vellania.fragment.BaseFragment;
import com.vellania.messagecenter.MessageCenterActivity;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FriendBase;
import com.vellania.model.UserBase;
import com.vellania.service.OnPushInfoListener;
import com.vellania.service.PushInfoObserver;
import com.vellania.statistics.VellaniaStatisticsSDK;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 聊天会话列表页
 */
public class ChatSessionFragment extends BaseFragment implements
        OnChatMessageListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener,OnPushInfoListener {

    /** 会话列表 */
    private ListView mListView = null;

    /** 当列表为空时，显示的view */
    private View mEmptyView = null;


    /**
     * Blank 10dp header row that spaces the list from the top. Because it is a header, both click
     * handlers subtract getHeaderViewsCount() to turn a ListView position into an index in
     * mDataArrays.
     */
    private View mTopMarginView = null;
    /**
     * footview
     */
    private View mFooterView = null;

    /**
     * 数据源
     */
    private List<ChatSessionInfo> mDataArrays = new ArrayList<ChatSessionInfo>();

    /**
     * 消息列表适配器
     */
    private ChatSessionAdapter mAdapter;
    /**
     * Request code passed to the multi-friend picker and checked again in onActivityResult.
     */
    private final int REQUESTCODE_SELECT_FRIENDS = 1;
    /**
     * The what value that onHandleMessage treats as a plain re-render. A message with any other
     * what is read as a session update carrying a ChatSessionInfo in obj. It shares the value 1
     * with the request code, but the two are compared in unrelated places.
     */
    private final int HANDLER_REFRESH_LIST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with removal in onDestroy, so callbacks keep arriving while
        // the view is destroyed but the fragment lives. Callbacks that touch mListView, mEmptyView
        // or mAdapter therefore need the view to have been initialised.
        ChatMessageObserver.getInstance().addObserver(this);
        PushInfoObserver.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_chat_session, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatMessageObserver.getInstance().removeObserver(this);
        PushInfoObserver.getInstance().removeObserver(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_session_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if(item.getItemId()==R.id.action_add_chat){
            // The chosen friends are not returned here. They are read from FriendUtils' shared
            // selection in onActivityResult.
            FriendUtils.selectMultiFriend(this,null,REQUESTCODE_SELECT_FRIENDS);
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection is read from FriendUtils.getSelectFriend() rather than from the returned
        // Intent, and resultCode is not consulted. With an empty selection nothing happens.
        if(REQUESTCODE_SELECT_FRIENDS == requestCode &&  !FriendUtils.getSelectFriend().isEmpty()){


            // One friend opens a direct chat with that user. Two or more are collected as a JSON
            // array of user ids, for example [12,34], and sent to createMutilSession.
            if(FriendUtils.getSelectFriend().size()==1){
                FriendBase t = FriendUtils.getSelectFriend().get(0);
                ChatUtils.showSingleSession(getBaseActivity(),t.getBase(),null);
            }else if(FriendUtils.getSelectFriend().size()>1){
                JSONArray userids = new JSONArray();
                for (FriendBase t:FriendUtils.getSelectFriend()){
                    userids.put(t.getBase().getUser_id());
                }
                createMutilSession(userids);
            }

        }

    }

    private void gotoChat(ChatSessionInfo aChatSessionInfo) {
        // Picks the screen by session id. The message-center and store-change ids are fixed
        // constants of ChatUtils, and every other id, null included, opens ChatActivity with the
        // whole session as the "sessioninfo" extra.
        if (aChatSessionInfo.getSessionid() != null
                && aChatSessionInfo.getSessionid().equals(
                        ChatUtils.CHAT_SESSION_MESSAGECENTER)) {// 消息中心
            Intent i = new Intent(getBaseActivity(), MessageCenterActivity.class);
            getBaseActivity().startActivity(i);
        } else if (aChatSessionInfo.getSessionid() != null
                && aChatSessionInfo.getSessionid().equals(
                ChatUtils.CHAT_SESSION_STORE_MODIFY)){
            // Clears the store notice count before the notice screen opens, so push observers see
            // the count reset.
            PushInfoObserver.getInstance().clearStoreNoticeCount();

            Intent intent = new Intent(getBaseActivity(), StoreChangeNotificationActivity.class);
            Bundle bundle = new Bundle();
            // The notice screen receives its options in a Bundle under "data", with flag set to 0.
            bundle.putInt("flag", 0);
            intent.putExtra("data", bundle);
            startActivity(intent);
        }else{// 打开聊天界面

            Intent intent = new Intent(getBaseActivity(), ChatActivity.class);
            intent.putExtra("sessioninfo", aChatSessionInfo);
            startActivity(intent);
        }
    }

    /**
     * 创建多人会话
     *
     * @param userids
     */
    private void createMutilSession(JSONArray userids) {
        showLoadingProgressDialog(R.string.waiting);
        // A progress dialog is shown until either callback dismisses it. On failure the server
        // response code is turned into a readable message by ErrorCode and shown as a toast.
        ApiIm.getInstance().createDialog(getBaseActivity(), userids, new OnCreateDialogListener() {

            @Override
            public void onSuccess(DialogDetailBase aDialogInfo) {
                // A return of -1 means no local record exists yet for this group id. Any other
                // value is reused as the record id, so a dialog that already exists is not stored
                // or listed twice.
                long recordid = ChatSessionInfoStorage.getInstance().isSessionExsit(
                        String.valueOf(aDialogInfo.getBase().getId()),
                        ChatSessionInfo.SESSIONTYPE.MULTI);
                ChatMultiSessionDetailInfoStorage.getInstance().setDialogDetailBase(
                        aDialogInfo);
                ChatSessionInfo t = new ChatSessionInfo();
                t.setAvatarid(aDialogInfo.getBase().getLogo());
                t.setSessionid(String.valueOf(aDialogInfo.getBase().getId()));
                t.setStatus(ChatSessionInfo.SESSIONSTATUS.SUCCESS);
                t.setTime(PublicFunction.getCurrentTime());
                // The title is the subject when it is non-empty, otherwise the remark subject. The
                // same rule is used when the dialog list is loaded in initView.
                if (aDialogInfo.getBase().getSubject() != null
                        && aDialogInfo.getBase().getSubject().length() > 0) {
                    t.setTitle(aDialogInfo.getBase().getSubject());
                } else {
                    t.setTitle(aDialogInfo.getBase().getRemarksubject());
                }
                t.setType(ChatSessionInfo.SESSIONTYPE.MULTI);
                // Only a new dialog is persisted and inserted at index 0. Any existing row stays
                // where it is, and the empty view is hidden because the list now holds at least
                // one row.
                if (recordid == -1) {
                    recordid = ChatSessionInfoStorage.getInstance()
                            .setChatSessionInfo(t);
                    mDataArrays.add(0, t);
                    if(mEmptyView.getVisibility()==View.VISIBLE){
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // The record id must be set before gotoChat, since the session object is passed
                // whole to ChatActivity.
                t.setRecordid(recordid);
                dismissProgressDialog();
                gotoChat(t);
            }

            @Override
            public void onFailure(String aResponseCode) {
                com.vellania.util.T.showLong(
                        getBaseActivity(),
                        ErrorCode.getErrorStr(
                                getBaseActivity(),
                                aResponseCode));
                dismissProgressDialog();
            }

        });
    }

    /**
     * 初始化view
     */
    private void initView(View aRootView) {

        mListView = (ListView) aRootView.findViewById(R.id.listview_chat_sesstion);
        if (mTopMarginView == null) {
            // Converts 10dp to pixels for the spacer height, truncated by the cast. At a density
            // of 2.0 this gives 20 px.
            int margintop = (int) PublicFunction.dip2px(getBaseActivity(), 10);

            mTopMarginView = new View(getBaseActivity());
            AbsListView.LayoutParams abslp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, margintop);
            mTopMarginView.setLayoutParams(abslp);
            mListView.addHeaderView(mTopMarginView);
        }

        // The footer is a second 10dp spacer. A position that lands on it is rejected in the click
        // handlers because its index equals mDataArrays.size().
        if (null == this.mFooterView) {
            int margintop = (int) PublicFunction.dip2px(getBaseActivity(), 10);
            mFooterView = new View(getBaseActivity());

            AbsListView.LayoutParams abslp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, margintop);
            mFooterView.setLayoutParams(abslp);
            mListView.addFooterView(mFooterView);
        }
        mEmptyView = aRootView.findViewById(R.id.chat_session_list_empty);
        mListView.setOnItemClickListener(this);

        // 配置项27：是否已从服务器加载过多人会话列表
        String isload = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ISLOAD_CHAT_LIST);
        // A null config value means the group list has never been fetched. Only a successful fetch
        // stores "1", so after a failure the next opening of this view fetches again. Both
        // outcomes and the already-loaded path end in initDialogData, which builds the list from
        // local storage.
        if (isload == null) {
            showLoadingProgressDialog(R.string.waiting);
            ApiIm.getInstance().getDialogList(getBaseActivity(),
                    new OnGetDialogListListener() {

                        @Override
                        public void onSuccess(DialogBase[] aDialogBases) {
                            if (aDialogBases != null
                                    && aDialogBases.length > 0) {
                                // Each server dialog becomes a group session with notifications
                                // enabled and the current time. Its detail is also cached in
                                // ChatMultiSessionDetailInfoStorage.
                                for (DialogBase tDialogBase : aDialogBases) {
                                    ChatSessionInfo t = new ChatSessionInfo();
                                    t.setAvatarid(tDialogBase
                                            .getLogo());
                                    t.setSessionid(String.valueOf(tDialogBase
                                            .getId()));
                                    t.setStatus(ChatSessionInfo.SESSIONSTATUS.SUCCESS);
                                    t.setTime(PublicFunction.getCurrentTime());
                                    if (tDialogBase.getSubject() != null
                                            && tDialogBase
                                            .getSubject().length() > 0) {
                                        t.setTitle(tDialogBase
                                                .getSubject());
                                    } else {
                                        t.setTitle(tDialogBase
                                                .getRemarksubject());
                                    }
                                    t.setType(ChatSessionInfo.SESSIONTYPE.MULTI);
                                    t.setNotifyEnable(true);
                                    // 已有的会话保留未读数
                                    ChatSessionInfo tOld = ChatSessionInfoStorage.getInstance()
                                            .getSession(t.getSessionid(), ChatSessionInfo.SESSIONTYPE.MULTI);
                                    // Copies the unread count from the stored session with the
                                    // same id and group type, or uses 0 when there is none, so a
                                    // refetch does not wipe unread badges.
                                    t.setCount(tOld == null ? 0 : tOld.getCount());
                                    ChatSessionInfoStorage.getInstance()
                                            .setChatSessionInfo(t);
                                    ChatMultiSessionDetailInfoStorage
                                            .getInstance()
                                            .setDialogBase(
                                                    tDialogBase);
                                }
                            }
                            ConfigInfoStorage.getInstance().setConfigInfo(
                                    ConfigUtils.CONFIG_TYPE_ISLOAD_CHAT_LIST, "1");
                            initDialogData();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(String aResponseCode) {
                            initDialogData();
                            dismissProgressDialog();
                        }
                    });
        } else {
            initDialogData();
        }

    }

    /**
     * 查询dialog数据
     */
    private void initDialogData() {
        // 查询聊天会话列表
        ChatSessionInfo[] list = ChatSessionInfoStorage.getInstance().getAllSession();
        // The list is rebuilt from storage in the order getAllSession returns. A null result
        // leaves it empty and shows the empty view.
        mDataArrays.clear();
        if (list != null) {
            for (ChatSessionInfo item : list) {
                mDataArrays.add(item);
            }
        }

        // The adapter is created once per fragment and reused, and mDataArrays is the list it was
        // built from. setAdapter is still called on every rebuild so a recreated ListView gets it.
        if (mAdapter == null) {
            mAdapter = new ChatSessionAdapter(mDataArrays);
        }

        mListView.setAdapter(mAdapter);
        mEmptyView.setVisibility(mDataArrays.size() > 0 ? View.GONE : View.VISIBLE);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void OnUpdateSessionView(ChatSessionInfo updateItem) {
        // Wraps the updated session in a message instead of changing the list here.
        // onHandleMessage does the change, and because the what here is not HANDLER_REFRESH_LIST,
        // it takes the update branch.
        Message msg = obtainMessage();
        msg.obj = updateItem;
        msg.sendToTarget();
    }

    @Override
    protected void onHandleMessage(Message aMsg) {
        if(aMsg.what==HANDLER_REFRESH_LIST){
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mDataArrays.size() > 0 ? View.GONE : View.VISIBLE);
        }else{
            ChatSessionInfo updateItem = (ChatSessionInfo) aMsg.obj;
            // Removes the row with the same session id, then puts updateItem at index 0, so the
            // latest-updated session is shown first. The break is needed because removing while
            // the for-each loop continues would throw ConcurrentModificationException. If no row
            // matches, the update is simply added at the top.
            for (ChatSessionInfo item : mDataArrays) {
                if (item.getSessionid()
                        .equals(updateItem.getSessionid())) {
                    mDataArrays.remove(item);
                    break;
                }
            }
            mDataArrays.add(0, updateItem);
            mAdapter.notifyDataSetChanged();
            mEmptyView
                    .setVisibility(mDataArrays.size() > 0 ? View.GONE
                            : View.VISIBLE);
        }

    }

    /**
     * Callbacks with empty bodies, such as this one, leave the session list unchanged for their
     * event.
     */
    @Override
    public void OnToBeKickOffDialog() {


    }

    @Override
    public void OnToBeDialogMemeber() {

    }

    @Override
    public void OnBeAdded(DialogDetailBase aDetailBase, String aCreateName) {
    }

    @Override
    public void OnClearLog(String sessionId) {
        // Clearing a chat log keeps the session row but empties its tips and time, in memory and
        // in the stored record.
        for (ChatSessionInfo t : mDataArrays) {
            if (t.getSessionid().equals(String.valueOf(sessionId))) {
                t.setTips(null);
                t.setTime(0);
                ChatSessionInfoStorage.getInstance().updateChatSession(t.getRecordid(), null, null, 0);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void OnExit(int dialogid) {
        // When the user leaves a group, its row is deleted through deleteSession, which also
        // removes it from mDataArrays. The break stops the for-each loop before it touches the
        // modified list.
        for (ChatSessionInfo t : mDataArrays) {
            if (t.getSessionid().equals(String.valueOf(dialogid))) {
                deleteSession(t);

                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void OnMemberLeave(DialogBase aBase, String memberId, String name) {
    }

    @Override
    public void OnMemberCountChanged(int dialogId, int newCount) {
    }

    @Override
    public void OnMemberAdd(DialogBase aBase, UserBase[] joinedMembers,
                            String inviter) {
    }

    @Override
    public void OnMemberBeKick(DialogBase aBase, String userId, String name, String kicker) {
    }

    @Override
    public void OnReport(int toUserId) {
    }

    @Override
    public void OnUpdateSessionTips(String aSessionID, String content) {
        for (ChatSessionInfo t : mDataArrays) {
            // The tips text is changed in memory only, and the redraw is deferred to
            // onHandleMessage through a HANDLER_REFRESH_LIST message.
            if (aSessionID.equals(t.getSessionid())) {
                t.setTips(content);
                sendEmptyMessage(HANDLER_REFRESH_LIST);
                break;
            }
        }
    }

    @Override
    public void OnSessionLogoChanged(int aSessionID, String aEditerName) {
    }

    @Override
    public void OnNameChanged(int aSessionID, String aName) {
        for (ChatSessionInfo t : mDataArrays) {
            // A rename updates both the shown title and the stored title of the matching group
            // record.
            if (t.getSessionid().equals(String.valueOf(aSessionID))) {
                t.setTitle(aName);
                ChatSessionInfoStorage.getInstance()
                        .updateChatSessionTitle(t.getRecordid(), aName);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void OnShowNameChanged(int aSessionID, boolean aEnable) {
    }

    @Override
    public void OnNotificationChanged(int aSessionID, boolean aEnable) {
    }

    @Override
    public void OnReloadList() {
    }

    @Override
    public void OnShowPersonalActivity(ChatMsgEntity entity) {
    }

    @Override
    public void OnSessionInfoChanged(DialogBase aBase, String aChangeName) {

    }

    /**
     * 更新聊天界面的listview
     * @param msgEntity
     */
    @Override
    public void OnUpdateChatListview(ChatMsgEntity msgEntity,String aSessionid) {

    }

    @Override
    public void OnMessageSendFail(String aMessageID) {

    }

    @Override
    public void OnMessageSendSuccess(String aMessageID) {

    }

    /**
     * 重新发送信息
     * @param msgEntity
     */
    @Override
    public void OnResendMessage(ChatMsgEntity msgEntity) {

    }

    @Override
    public void back() {
        // Uploads all collected statistics before finishing the host activity.
        VellaniaStatisticsSDK.getInstance(getBaseActivity()).uploadAllBehavior();
        getBaseActivity().finish();
    }


    /**
     * 点击聊天会话，重置未读数；打开聊天界面
     *
     * @param parent
     * @param aItemView
     * @param aPosition
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View aItemView, int aPosition,
                            long id) {
        // Turns a ListView position into a data index. With one header, position 0 maps to -1 and
        // is ignored, position 1 maps to index 0, and the footer maps to size() and is also
        // ignored.
        int clickposition = aPosition - this.mListView.getHeaderViewsCount();

        if (clickposition < 0 || clickposition >= mDataArrays.size()) {// 移动到header或footer了
            return;
        }

        ChatSessionInfo t = mDataArrays.get(clickposition);
        // The unread count is reset only when it is positive, which avoids a storage write and an
        // observer broadcast for sessions already read. After the reset, the new total from
        // getAllNewCount is sent to ChatMessageCountObserver.
        if (t.getCount() > 0) {
            t.setCount(0);
            mDataArrays.set(clickposition, t);
            mAdapter.notifyDataSetChanged();
            ChatSessionInfoStorage.getInstance().updateChatSessionCount(t.getRecordid(), 0);
            ChatMessageCountObserver.getInstance().OnChatMessageCount(
                    ChatSessionInfoStorage.getInstance().getAllNewCount());
        }
        gotoChat(t);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void OnNewFriendRequestCount(int aCount) {

    }

    @Override
    public void OnNewFriendStoreCount(int aCount) {

    }

    @Override
    public void OnNewStoreNoticeCount(int aCount) {
        boolean isExsit = false;

        for(ChatSessionInfo t:mDataArrays){
            // When the store-change row is already listed, its count comes from the push and its
            // tips and time are re-read from the stored store-change session. If the row is
            // absent, the whole list is reloaded from storage so the new row can appear. Either
            // path re-renders through HANDLER_REFRESH_LIST.
            if(ChatUtils.CHAT_SESSION_STORE_MODIFY.equals(t.getSessionid())){
                t.setCount(aCount);
                ChatSessionInfo tmp = ChatSessionInfoStorage.getInstance().getSession(ChatUtils.CHAT_SESSION_STORE_MODIFY,null);
                t.setTips(tmp.getTips());
                t.setTime(tmp.getTime());
                sendEmptyMessage(HANDLER_REFRESH_LIST);
                isExsit = true;
                break;
            }
        }

        if(!isExsit){
            ChatSessionInfo[] list = ChatSessionInfoStorage.getInstance().getAllSession();
            mDataArrays.clear();
            if (list != null) {
                for (ChatSessionInfo item : list) {
                    mDataArrays.add(item);
                }
            }
            sendEmptyMessage(HANDLER_REFRESH_LIST);
        }
    }

    @Override
    public void OnNewVersionNoticeCount(int aCount) {

    }

    @Override
    public void OnNewMessageNoticeCount(int aCount) {
        boolean isExsit = false;
        for(ChatSessionInfo t:mDataArrays){
            // Same handling as store notices, applied to the message-center session row.
            if(ChatUtils.CHAT_SESSION_MESSAGECENTER.equals(t.getSessionid())){
                t.setCount(aCount);
                ChatSessionInfo tmp = ChatSessionInfoStorage.getInstance().getSession(ChatUtils.CHAT_SESSION_MESSAGECENTER,null);
                t.setTips(tmp.getTips());
                t.setTime(tmp.getTime());
                sendEmptyMessage(HANDLER_REFRESH_LIST);
                isExsit = true;
                break;
            }
        }

        if(!isExsit){
            ChatSessionInfo[] list = ChatSessionInfoStorage.getInstance().getAllSession();
            mDataArrays.clear();
            if (list != null) {
                for (ChatSessionInfo item : list) {
                    mDataArrays.add(item);
                }
            }
            sendEmptyMessage(HANDLER_REFRESH_LIST);
        }
    }

    @Override
    public void OnNewMayknowFriendsCount(int aCount) {

    }

    /**
     * 点击删除会话
     *
     * @param aChatSessionInfo
     */
    private void deleteSession(ChatSessionInfo aChatSessionInfo) {

        // 删除会话记录
        ChatSessionInfoStorage.getInstance().deleteSession(
                aChatSessionInfo.getRecordid());
        // Deletes by record id in storage, then removes the same object from the list. The empty
        // view is shown once the last row is gone.
        mDataArrays.remove(aChatSessionInfo);
        mAdapter.notifyDataSetChanged();

        if (mDataArrays.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        ((Homepage) getBaseActivity()).initMessageInfo();
    }

    /**
     * 长按删除会话确认对话框

     */
    private void confirmDeleteDialog(final ChatSessionInfo aChatSessionInfo) {
        // Only the right button deletes the session. The left button and the back key just close
        // the dialog.
        showVellaniaDialog(getBaseActivity(), getString(R.string.prompt), getString(R.string.chat_main_del_dialog), new com.vellania.util.VellaniaDialog.OnVellaniaDialogClick() {

            @Override
            public void OnLeftClick(Dialog aDialog) {
                aDialog.dismiss();
            }

            @Override
            public void OnRightClick(Dialog aDialog) {
                deleteSession(aChatSessionInfo);
                aDialog.dismiss();
            }

            @Override
            public void OnBackKeyClick(Dialog aDialog) {
                aDialog.dismiss();
            }

        });
    }

    /**
     * 长时间点击列表中的项目，删除项目
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same header offset and bounds check as onItemClick. It returns true on every
        // path, so the long press is consumed even on a header or footer.
        int clickposition = position - this.mListView.getHeaderViewsCount();
        if (clickposition < 0 || clickposition >= mDataArrays.size()) {// 移动到header或footer了
            return true;
        }
        ChatSessionInfo t = mDataArrays.get(clickposition);

        // 删除会话确认对话框
        confirmDeleteDialog(t);
        return true;
    }
}
