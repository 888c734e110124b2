/*
 * Shows the message center entries in a ListView and lets the user delete one with a long press
 * and a confirmation dialog. setData must run before onViewCreated, because onViewCreated is the
 * only place this class passes the list to the adapter. A confirmed delete first removes the entry
 * from MessageCenterInfoStorage, then from the in-memory list. It then sets the message-center
 * chat session's tip from the newest stored entry. The adapter reports row actions back through
 * MessageCenterActionListener, and each callback opens the chat, recommend, store or user profile
 * screen.
 */
package com.vellania.messagecenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.store.recommend.RecommendUtils;
import com.vellania.chat.ChatUtils;
import com.vellania.chat.MessageController;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.messagecenter.MessageCenterInfo;
import com.vellania.database.messagecenter.MessageCenterInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class MessageCenterView extends BaseFragment implements AdapterView.OnItemLongClickListener, MessageCenterActionListener {

    private ListView mListView = null;
    private View mEmptyView = null;
    private MessageCenterAdapter mMessageCenterAdapter = null;
    /**
     * The same list is handed to the adapter and is edited in place when an entry is deleted, and
     * the adapter is told to refresh after each change.
     */
    private ArrayList<MessageCenterInfo> mMessageCenterInfos = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, and mRootView keeps it so that onViewCreated can
        // look up its children.
        mRootView = View.inflate(getBaseActivity(), R.layout.message_center_list_view, null);
        return mRootView;
    }

    /**
     * Only stores the reference. The adapter gets it in onViewCreated, so calling this afterwards
     * does not pass the new list to the adapter.
     */
    public void setData(ArrayList<MessageCenterInfo> aMessageCenterInfos) {
        mMessageCenterInfos = aMessageCenterInfos;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mEmptyView = mRootView.findViewById(R.id.message_center_nodata);
        // The empty view starts hidden and is attached to the list only when there is nothing to
        // show, so with data it stays GONE.
        mEmptyView.setVisibility(View.GONE);

        mListView = (ListView) mRootView.findViewById(R.id.message_center_listview);
        mListView.setOnItemLongClickListener(this);

        mMessageCenterAdapter = new MessageCenterAdapter();
        mMessageCenterAdapter.setData(mMessageCenterInfos);
        mListView.setAdapter(mMessageCenterAdapter);

        // Both a null list and a list of size 0 count as empty, so either case shows the no-data
        // view.
        if (mMessageCenterInfos == null || mMessageCenterInfos.size() == 0) {
            mListView.setEmptyView(mEmptyView);
        }

        mMessageCenterAdapter.setListener(this);
        
    }

    @Override
    protected void onHandleMessage(Message aMsg) {
        
    }

    /**
     * Reads the newest entry from storage, not from mMessageCenterInfos, and writes its content as
     * the session tip. If storage has no entry left, the tip becomes an empty string. The base of
     * a found entry is not null-checked here.
     */
    private void updateChatSessionInfo() {

        MessageCenterInfo tMessageCenterInfo = MessageCenterInfoStorage.getInstance().getLastMessageCenterInfo();
        if (tMessageCenterInfo != null) {
            ChatSessionInfoStorage.getInstance().updateChatSessionTips(ChatUtils.CHAT_SESSION_MESSAGECENTER,
                    tMessageCenterInfo.getBase().getContent());
        } else {
            ChatSessionInfoStorage.getInstance().updateChatSessionTips(ChatUtils.CHAT_SESSION_MESSAGECENTER, "");
        }
    }

    /**
     * A null entry is ignored, and nothing happens until the user answers the dialog. Only the
     * right button deletes; the left button and the back key just close the dialog.
     */
    private void deleteMessage(final MessageCenterInfo aInfo) {

        if (aInfo != null) {
            showVellaniaDialog(getBaseActivity(), getString(R.string.prompt),
                    getString(R.string.messge_center_delete), new VellaniaDialog.OnVellaniaDialogClick() {

                        @Override
                        public void OnRightClick(Dialog aDialog) {

                            try {
                                // Storage is updated first. If this call throws, the catch skips
                                // the list update and the tip refresh, but the dialog is still
                                // dismissed below.
                                MessageCenterInfoStorage.getInstance().delMessageIsRead(aInfo.getId());

                                // The contains check keeps remove from running on an entry that is
                                // not in the list, for example when the same entry is deleted
                                // twice.
                                if (mMessageCenterInfos != null && mMessageCenterInfos.contains(aInfo)) {
                                    mMessageCenterInfos.remove(aInfo);
                                    if (mMessageCenterAdapter != null) {
                                        mMessageCenterAdapter.notifyDataSetChanged();
                                    }
                                }

                                // After the last row is removed (size 1 becomes 0), the list
                                // switches to showing the no-data view.
                                if (mMessageCenterInfos == null || mMessageCenterInfos.size() == 0) {
                                    mListView.setEmptyView(mEmptyView);
                                }

                                updateChatSessionInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Sits outside the try block, so the dialog closes even when the
                            // delete fails.
                            aDialog.dismiss();
                        }

                        @Override
                        public void OnLeftClick(Dialog aDialog) {
                            aDialog.dismiss();
                        }

                        @Override
                        public void OnBackKeyClick(Dialog aDialog) {
                            aDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void back() {
        
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The entry comes from the row view's tag, not from position, so the adapter must tag each
        // row with its MessageCenterInfo. Rows without a tag are ignored.
        MessageCenterInfo tInfo = (MessageCenterInfo) view.getTag();
        if (tInfo != null) {
            deleteMessage(tInfo);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    @Override
    public void onGotoChat(MessageCenterInfo aMessageCenterInfo) {
        
        // Opens the chat only when the entry, its base and its user base are all non-null;
        // otherwise the call does nothing.
        if (aMessageCenterInfo != null && aMessageCenterInfo.getBase() != null && aMessageCenterInfo.getBase().getUserbase() != null) {
            MessageController.getInstance(getBaseActivity()).showDialogView(getBaseActivity(), aMessageCenterInfo.getBase().getUserbase());
        }
        
    }

    @Override
    public void onGotoRecommend(MessageCenterInfo aMessageCenterInfo) {
        // Unlike onGotoChat, nothing here is null-checked, so an entry without a base throws
        // NullPointerException.
        RecommendUtils.recommendStore(getBaseActivity(), aMessageCenterInfo.getBase().getUserbase());
    }

    @Override
    public void onGotoStore(int aStoreID) {
        // Passes the current user's id along with the store id.
        StoreUtils.showStoreDetailView(getBaseActivity(), aStoreID, PublicFunction.getUserId());
        
    }

    @Override
    public void onGotoShowUserProfile(String aUserID) {
        UserProfileUtils.showUserProfile(getBaseActivity(), aUserID);
    }
}
