/*
 * Shows a scrolling list of shares for one scope, chosen before the view is built: all friends,
 * same city, one user, or one store (with a store-friend variant). initView wires the views and
 * creates a FoodShareListUtil loader that reports back through onComplete. In the all-friends
 * scope it also places a list of locally cached shares that are still sending above the main list.
 * Row actions arrive through mOnCommentClickListener, and replies are typed in one shared comment
 * bar whose EditText tag holds the ShareDetail or ShareComment being answered. Storage, friend and
 * profile observers post messages that onHandleMessage applies to the list, and onDestroy
 * unregisters them and drops every view reference.
 */
package com.vellania.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.store.homepage.StoreEvaluateDialog;
import com.vellania.adapter.CacheShareAdapter;
import com.vellania.adapter.FoodRingAdapter;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiShare;
import com.vellania.api.ApiVideo;
import com.vellania.api.listener.OnDeleteShareListener;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.api.listener.OnZanShareListener;
import com.vellania.bussiness.FoodShareListUtil;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.account.OnProfileInfoListener;
import com.vellania.database.account.ProfileInfoObservers;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.database.share.ShareInfoObservers;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.emoji.keyboard.EmoticonsItemClickListener;
import com.vellania.emoji.keyboard.EmoticonsView;
import com.vellania.foodcardcase.Homepage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareStoreInfo;
import com.vellania.model.ShareZan;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.model.VideoBase;
import com.vellania.network.http.HttpTools;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.share.send.SendShareUtils;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself with FoodShareListUtil, ShareInfoObserver, ShareInfoObservers,
 * FriendInfoObserver and ProfileInfoObservers. It must therefore be removed from each of them in
 * onDestroy, or those sources keep calling into a destroyed fragment.
 */
public class FoodShareListFragment extends BaseFragment implements
        OnDataLoadComplete, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnShareInfoListener,
        com.vellania.database.share.OnShareInfoListener,
        OnFriendInfoListener, OnProfileInfoListener
{

    /**
     * Used as the key for StatiticsUtils.tongji calls. onDestroy sets it to null, so no statistics
     * call may run after destruction.
     */
    private String TAG = "FoodShareListFragment";
    /**
     * Passed to StoreUtils.selectMultiStore and matched again in onActivityResult. The city picker
     * uses request code 1, so the two values must stay distinct or one result would be handled as
     * the other.
     */
    private int REQUESTCODE_SELECTSTORE = 0;
    private View mShareTopHeaderView = null;
    private EditText mCommentEditText = null;
    private ImageButton mEmojiKeyboardChangedIcon = null;
    /**
     * Message codes posted by observer callbacks and compared one by one in onHandleMessage. Each
     * value must be unique, because the first matching branch wins.
     */
    private final static int HANDLER_NEW_ATME = 1;
    private final static int HANDLER_NEW_SHARE_DATA = 2;
    private final static int HANDLER_PROFILECHANGED = 3;
    private final static int HANDLER_REFRESH_LIST = 4;
    private final static int HANDLER_SHARE_REMOVE = 5;
    private final static int HANDLER_NEW_SHARE_UPDATE = 6;
    private final static int HANDLER_SHARE_REMOVE_BY_AUTHOR = 7;
    private final static int HANDLER_SELF_PROFILECHANGED = 8;
    private ListView mShareListView;
    private FoodShareListUtil mShareListManager;
    private FoodRingAdapter mFoodRingAdapter;
    /**
     * Scope of the list. setStoreShareInfo and setStoreFriendShareInfo overwrite it, and initView
     * reads it once. A value of -1 makes initView give up and finish the activity.
     */
    private int mShareType = FoodShareUtils.ALLFRINED_TYPE;
    /**
     * The owner of the shown shares, used only to build sharebelong in initView: the user id in
     * the friend scope, the store id in the store scopes.
     */
    private UserBase mShareBelong2User = null;
    private StoreBase mShareBelong2Store = null;
    private SwipeRefreshLayout mSwipeLayout = null;
    /**
     * Sum of four unread counters shown as the at-me badge. It is set from stored config values in
     * initView and from OnNewShareStatus, and drawn by updateAtMeStatus.
     */
    private int mAtMeMsgunReadCount = 0;
    /**
     * Empty-state view. onComplete shows it when the loaded list has zero entries and hides it
     * otherwise.
     */
    private RelativeLayout nodata = null;
    /**
     * Id string passed with mShareType to FoodShareListUtil.setConfig. It is cityid, a user id or
     * a store id, depending on the scope, and stays null in the all-friends scope.
     */
    private String sharebelong = null;
    /**
     * Current account, loaded in onCreate. It becomes the author of optimistic zans and comments,
     * and OnNewName and OnNewAvatar patch it before the list is redrawn.
     */
    private UserInfo mSelfInfo = null;
    /**
     * Stores mentioned in the comment being edited. initSaveSendComment replaces its contents,
     * onActivityResult appends to it, and parseSendComment reads it to turn plain names back into
     * store markup.
     */
    private List<ShareStoreInfo> mReplyStores = new ArrayList<ShareStoreInfo>();

    /**
     * Row callbacks shared by FoodRingAdapter and CacheShareAdapter. Every tap, scroll and
     * bottom-reached event of both lists lands here.
     */
    private OnShareItemInfoListener mOnCommentClickListener = new OnShareItemInfoListener()
    {

        @Override
        public void onEvalulationClick(ShareDetail aShareDetail)
        {
            evaluateStore(aShareDetail);
        }

        @Override
        public void onCommentClick(ShareDetail aShareDetail)
        {
            // Opens the comment bar for a direct reply to a share. A draft saved earlier on this
            // ShareDetail is read back, its store markup is turned into plain names, and
            // mReplyStores is refilled so sending can restore the markup.
            mCommentEditText.setHint(R.string.share_reply_tips);
            String comment = aShareDetail.getReplyComment();
            String showcomment = initSaveSendComment(comment);
            mCommentEditText.setText(showcomment);
            mCommentEditText.setSelection(mCommentEditText.getText().length());
            mCommentView.setVisibility(View.VISIBLE);
            // The Homepage bottom bar is disabled while the comment bar is open. Both
            // closeCommentView and the send path in onClick enable it again.
            if (getBaseActivity() instanceof Homepage)
            {
                ((Homepage) getBaseActivity()).setBottomBarEnable(false);
            }
            mCommentEditText.requestFocus();
            openKeyboard(mCommentEditText);
            // The tag records the reply target. replyComment and saveUnSendComment branch on
            // whether it is a ShareComment or a ShareDetail, so it is set whenever the bar opens.
            mCommentEditText.setTag(aShareDetail);
        }

        @Override
        public void onZanClick(final ShareDetail aShareDetail, View v)
        {
            final View vv = v;
            // Toggles the zan state: a current value of 1 requests 0, and any other value requests
            // 1. Example: getIsZan() 0 gives iszanresult 1.
            int iszan = aShareDetail.getBase().getIsZan();
            final int iszanresult;
            if (iszan == 1)
            {
                iszanresult = 0;
            }
            else
            {
                iszanresult = 1;
            }

            // The local zan record stores the current time divided by 1000 as an int, plus the
            // share id and the current user as author. Its zan_id is filled in only after the
            // server replies.
            final ShareZan tShareZan = new ShareZan();
            tShareZan.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
            tShareZan.setShare_id(aShareDetail.getBase().getShare_id());
            tShareZan.setAuthor(mSelfInfo.toUserBase());
            // The loaded list is updated before the request goes out, so the row changes at once.
            // The callbacks below then bring storage in line with the server answer.
            zanShare(aShareDetail, iszanresult == 1, tShareZan);
            final int i = iszanresult;
            ApiShare.getInstance().zan(getBaseActivity(),
                    aShareDetail.getBase().getShare_id(),
                    iszanresult,
                    new OnZanShareListener()
                    {

                        @Override
                        public void onSuccess(ShareZan zan)
                        {
                            vv.setEnabled(true);
                            // On success the server zan_id is copied onto the local record. For a
                            // zan the share's zans array goes to storage; for a cancel, this
                            // user's stored zans for the share are removed.
                            tShareZan.setZan_id(zan.getZan_id());
                            if (i == 1)
                            {
                                ShareZanInfoStorage.getInstance().setShareZanInfos(
                                        aShareDetail.getZans());
                            }
                            else
                            {
                                ShareZanInfoStorage.getInstance().cancelZans(
                                        PublicFunction.getUserId(),
                                        aShareDetail.getBase().getShare_id());
                            }
                        }

                        @Override
                        public void onFailure(String aResponseCode)
                        {
                            vv.setEnabled(true);
                            // For response code "40011", stored zans by this user on the share are
                            // removed and the list is set to the requested state i again. Any
                            // other code only shows the mapped error string and leaves the
                            // optimistic list state in place.
                            if (aResponseCode.equals("40011"))
                            {
                                if (mShareListManager != null)
                                {
                                    ShareZanInfoStorage.getInstance().cancelZans(
                                            PublicFunction.getUserId(),
                                            aShareDetail.getBase().getShare_id());
                                    mShareListManager.setZan(aShareDetail.getBase().getShare_id(), i);
                                }
                                mFoodRingAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                T.showLong(ErrorCode.getErrorStrResId(getBaseActivity(),
                                        aResponseCode));
                            }
                        }
                    });
        }

        @Override
        public void onReplyCommentClick(ShareComment aComment)
        {
            String name = aComment.getAuthor().getName();
            String comment = aComment.getReplyComment();
            String showcomment = initSaveSendComment(comment);
            mCommentEditText.setHint(getString(R.string.share_reply) + ":" + name);
            mCommentEditText.setText(showcomment);
            mCommentEditText.setSelection(mCommentEditText.getText().length());
            mCommentView.setVisibility(View.VISIBLE);
            if (getBaseActivity() instanceof Homepage)
            {
                ((Homepage) getBaseActivity()).setBottomBarEnable(false);
            }
            mCommentEditText.requestFocus();
            openKeyboard(mCommentEditText);
            mCommentEditText.setTag(aComment);
        }

        @Override
        public void onStoreClick(int aStoreID, String aUserID)
        {
            // In the two store scopes a store tap closes the hosting activity instead of opening a
            // store page. Other scopes open the detail view and pass mShareType as a string.
            if (mShareType == FoodShareUtils.SHOP_TYPE || mShareType == FoodShareUtils.SHOP_FRIEND_TYPE)
            {
                getBaseActivity().finish();
            }
            else
            {
                StoreUtils.showStoreDetailView(getBaseActivity(), aStoreID, aUserID, mShareType + "");
            }
        }

        @Override
        public void onUserClick(UserBase aUserBase)
        {
            UserProfileUtils.showUserProfile(getBaseActivity(), aUserBase.getUser_id());
        }

        @Override
        public void onListReachBottom()
        {
            // The footer's visibility serves as the load gate: a new page is requested only while
            // it is GONE and the loader reports more data. onComplete hides it again after a page
            // arrives, or keeps it visible with a no-more message.
            boolean isHaveMoreData = mShareListManager.isHaveMoreData();
            if (mLoadingFooterView.getVisibility() == View.GONE && isHaveMoreData)
            {
                mLoadingFooterView.setVisibility(View.VISIBLE);
                // The page request starts 200 ms later, using the id of the last loaded share as
                // the cursor for loadMoreShare.
                mLoadingFooterView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // onDestroy nulls mShareListManager, and this Runnable can still run after
                        // that within the 200 ms delay, so the manager is checked here.
                        if (mShareListManager != null)
                        {
                            int lastshareid = mShareListManager.getLastShareID();
                            mShareListManager.loadMoreShare(lastshareid);
                        }
                    }
                }, 200);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Any change in scroll state closes the comment bar, which also saves the typed draft
            // onto its target through closeCommentView.
            closeCommentView();
            switch (scrollState)
            {
            // When scrolling stops, the at-me header slides back, but only if a fling had hidden
            // it.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                showAtMeView();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                hideAtMeView();
                break;
            }
        }

        // Slides the at-me header right by 60% of the tv_atme width and leaves it there with
        // fillAfter. Example: a width of 200 px moves it 120 px. The tag marks the hidden state
        // for showAtMeView.
        private void hideAtMeView()
        {
            View atmeview = mAboutMeHeaderView.findViewById(R.id.tv_atme);
            mAboutMeHeaderView.setTag("hideAtMeView");
            float viewwidth = atmeview.getWidth() * 0.6f;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, (int) viewwidth, 0, 0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(300);
            mAboutMeHeaderView.startAnimation(translateAnimation);

        }

        private void showAtMeView()
        {
            // The tag check stops repeated idle states from replaying the return animation.
            // Clearing the tag first means only the first idle after a hide animates back.
            String tag = (String) mAboutMeHeaderView.getTag();
            if ((tag != null) && tag.equals("hideAtMeView"))
            {
                mAboutMeHeaderView.setTag(null);
                View atmeview = mAboutMeHeaderView.findViewById(R.id.tv_atme);
                float viewwidth = atmeview.getWidth() * 0.6f;
                TranslateAnimation translateAnimation = new TranslateAnimation((int) viewwidth,
                        0, 0, 0);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(300);
                mAboutMeHeaderView.startAnimation(translateAnimation);
            }

        }

        @Override
        public void onMoreUserClick(ShareDetail aShareDetail)
        {
            // The whole ShareDetail goes into the intent extra for ShowZanListActivity, so it must
            // be a type that Intent.putExtra accepts.
            Intent intent = new Intent(getBaseActivity(), ShowZanListActivity.class);
            intent.putExtra("share", aShareDetail);
            startActivity(intent);
        }

        @Override
        public void onDeleteClick(final ShareDetail aShareDetail)
        {
            // The four strings give the confirm dialog's title, message, cancel and confirm
            // labels. Only the right-button callback deletes; left and back just dismiss.
            publicDialog(getBaseActivity(), new String[]
            {
                    getString(R.string.prompt),
                    getString(R.string.delete_share),
                    getString(R.string.cancel),
                    getString(R.string.confirm)
            }, new VellaniaDialog.OnVellaniaDialogClick()
            {

                @Override
                public void OnRightClick(Dialog aDialog)
                {
                    deleteShare(aShareDetail.getBase());
                    aDialog.dismiss();
                }

                @Override
                public void OnLeftClick(Dialog aDialog)
                {
                    aDialog.dismiss();
                }

                @Override
                public void OnBackKeyClick(Dialog aDialog)
                {
                    aDialog.dismiss();
                }
            });

        }

        @Override
        public void onDeleteCacheClick(ShareBase aShareBase)
        {
            // Deleting a cached, unsent share is local only: it is removed from the in-memory
            // list, redrawn and deleted from storage, with no server request.
            mCacheShare.remove(aShareBase);
            mCacheShareAdapter.notifyDataSetChanged();
            ShareInfoStorage.getInstance().delShare(aShareBase.getShare_id());

        }

        @Override
        public void onChongfaCacheClick(ShareBase aShareBase, View v)
        {
            // Resending a cached share passes the video URL only when the share has a VideoBase;
            // otherwise null. sendImg then uploads the image and chains to the video upload when a
            // path is present.
            VideoBase t = aShareBase.getVideoBase();
            String s = null;
            if (t != null)
            {
                s = t.getVurl();
            }
            // The tapped view v is re-enabled by the upload callbacks once they finish, fail or
            // are cancelled.
            sendImg(aShareBase, aShareBase.getPic().getPic_url(), s, v);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {

        }

        @Override
        public void onZhuanFaClick(ShareDetail sc)
        {
            // A statistics event is logged before the forward dialog opens.
            StatiticsUtils.tongji(TAG, StatiticsUtils.SHARE_FORWARE);
            SendShareUtils.showShareFriendCircleDialog(getBaseActivity(), sc);
        }

    };
    /**
     * Footer under the main list. It is reused across view recreation because it is inflated only
     * when null, and its visibility doubles as the load-more gate in onListReachBottom.
     */
    private View mLoadingFooterView = null;
    private View mShare_MenuView = null;
    private View mSeamCityView = null;


    /**
     * Must be called before onCreateView, because initView reads mShareType and mShareBelong2Store
     * only once. The store id becomes sharebelong, and the at-me header is hidden.
     */
    public void setStoreShareInfo(StoreBase aStoreBase)
    {
        mShareType = FoodShareUtils.SHOP_TYPE;
        mShareBelong2Store = aStoreBase;
    }

    /**
     * Same as setStoreShareInfo but selects SHOP_FRIEND_TYPE. The store-click and initView
     * branches treat both store types alike.
     */
    public void setStoreFriendShareInfo(StoreBase aStoreBase)
    {
        mShareType = FoodShareUtils.SHOP_FRIEND_TYPE;
        mShareBelong2Store = aStoreBase;
    }

    /**
     * When true before initView, the refresh spinner is shown at once. onResume clears it and
     * scrolls the list back to the top.
     */
    private boolean mIsNeedRefresh = false;

    public void setNeedRefresh(boolean aIsNeedRefresh)
    {
        mIsNeedRefresh = aIsNeedRefresh;
    }

    /**
     * Requests shares newer than the first loaded id and shows the spinner. It does nothing until
     * initView has created mShareListManager, or when false is passed.
     */
    public void setRefresh(boolean aIsNeedRefresh)
    {
        if (aIsNeedRefresh && mShareListManager != null)
        {
            int firstshareid = mShareListManager.getFirstShareID();
            mShareListManager.loadNewShare(firstshareid);
            mSwipeLayout.setRefreshing(true);
        }
    }

    /**
     * Builds the view from R.layout.foodlist and wires everything in initView. mRootView is kept
     * for the base fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.foodlist, container, false);
        initView(mRootView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Asks the comment send queue to check for pending comments. onResume and replyComment
        // make the same call.
        SendShareCommentQueue.getInstance().checkQueue();
    }

    /**
     * Re-reads the shares still sending from storage. The in-memory list is replaced only when it
     * is empty or its size differs, so when counts match, the objects that OnShareSendProgress
     * updates in place are kept. Example: 2 cached and 3 stored gives a replaced list.
     */
    private void refreshCacheShare()
    {
        if (mCacheShareAdapter != null)
        {
            checksendTask();
            List<ShareBase> tCacheShare = ShareInfoStorage.getInstance().getSendingShareInfo(
                    PublicFunction.getUserId());
            // A null mCacheShare is caught by the first test, so the size comparison below never
            // runs on null.
            if (mCacheShare == null || mCacheShare.size() == 0 || mCacheShare.size() != tCacheShare.size())
            {
                mCacheShare = tCacheShare;
                mCacheShareAdapter.setShare(mCacheShare);
            }
            mCacheShareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With zero image upload tasks, storage is told to mark its sending shares through
     * updateSendingShareInfoError. Both callers run this just before reading the sending list, so
     * the read sees that update.
     */
    private void checksendTask()
    {
        int count = ApiImage.getInstance().getTaskCount();
        if (count == 0)
        {
            ShareInfoStorage.getInstance().updateSendingShareInfoError();
        }
    }

    private List<ShareBase> mCacheShare;
    private ListView mCacheShareListView;
    private CacheShareAdapter mCacheShareAdapter;
    private View mAboutMeHeaderView = null;

    /**
     * Runs on every onCreateView, but the adapters, footer, header spacer and loader are created
     * only when null. A recreated view therefore reuses the loaded data instead of starting over.
     */
    private void initView(View aRootView)
    {
        mAboutMeHeaderView = aRootView.findViewById(R.id.atme_item_tag);
        // A value of -1 means no usable scope. The else branch at the end finishes the activity.
        if (mShareType != -1)
        {
            ShareInfoObservers.getInstance().addObserver(this);
            if (mShareType == FoodShareUtils.ALLFRINED_TYPE)
            {
                // The sending shares get their own ListView, later added as a header of the main
                // list. This exists only in the all-friends scope, so the cache callbacks have
                // nothing to update in other scopes.
                mCacheShareListView = new ListView(getBaseActivity());
                if (mCacheShareAdapter == null)
                {
                    mCacheShareAdapter = new CacheShareAdapter(getBaseActivity());
                }
                checksendTask();
                mCacheShare = ShareInfoStorage.getInstance().getSendingShareInfo(
                        PublicFunction.getUserId());
                mCacheShareAdapter.setShare(mCacheShare);
                mCacheShareAdapter.setOnCommentClickListener(mOnCommentClickListener);
                mCacheShareListView
                        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                        {

                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                    final int position, long id)
                            {
                                // The position is checked against the list size, since the header
                                // list can shrink between rendering and the long press.
                                if (mCacheShare != null && position < mCacheShare.size())
                                {
                                    publicDialog(getBaseActivity(), new String[]
                                    {
                                            getString(R.string.prompt),
                                            getString(R.string.delete_share),
                                            getString(R.string.cancel),
                                            getString(R.string.confirm)
                                    }, new VellaniaDialog.OnVellaniaDialogClick()
                                    {
                                        @Override
                                        public void OnRightClick(Dialog aDialog)
                                        {
                                            // The share at the position is deleted from storage
                                            // and its at-me entries first, then removed from
                                            // memory by object and redrawn. There is no server
                                            // call for an unsent share.
                                            deleteLocalShare(mCacheShare.get(position));
                                            mCacheShare.remove(mCacheShare.get(position));
                                            mCacheShareAdapter.notifyDataSetChanged();
                                            aDialog.dismiss();
                                        }

                                        @Override
                                        public void OnLeftClick(Dialog aDialog)
                                        {
                                            aDialog.dismiss();
                                        }

                                        @Override
                                        public void OnBackKeyClick(Dialog aDialog)
                                        {
                                            aDialog.dismiss();
                                        }
                                    });
                                }
                                return true;
                            }
                        });

                mCacheShareListView.setAdapter(mCacheShareAdapter);
                StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_FOOD_CIRCLE);
                if (mShare_MenuView == null)
                {
                    mShare_MenuView = View.inflate(getBaseActivity(),
                            R.layout.food_share_share_menu_layout, null);

                }
                mShare_MenuView.setOnClickListener(this);

                // Sets the CONFIG_TYPE_SHARE_CIRCLE_NEW entry to "0", then calls
                // ShareInfoObserver's OnNewShareStatus().
                ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_NEW, "0");
                ShareInfoObserver.getInstance().OnNewShareStatus();
                // Four config values are read in one call by their type ids. A null map or a
                // missing key counts as 0. Integer.valueOf throws NumberFormatException for a
                // non-numeric stored value. Example: "2", "0", "1", "0" gives 3.
                final String configtypes = "7,15,14,16";
                HashMap<Integer, String> counts = ConfigInfoStorage.getInstance().getConfigInfos(
                        configtypes);
                String atmecount = counts == null ? null
                        : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT);
                String aZancount = counts == null ? null
                        : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT);
                String aCommentcount = counts == null ? null
                        : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_COMMENT_COUNT);
                String aSharecounts = counts == null ? null
                        : counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT);
                int atmecounts = 0;
                int azancounts = 0;
                int acomments = 0;
                int asharecounts = 0;
                if (atmecount != null)
                {
                    atmecounts = Integer.valueOf(atmecount);
                }
                if (aSharecounts != null)
                {
                    asharecounts = Integer.valueOf(aSharecounts);
                }

                if (aZancount != null)
                {
                    azancounts = Integer.valueOf(aZancount);
                }

                if (aCommentcount != null)
                {
                    acomments = Integer.valueOf(aCommentcount);
                }

                // The badge shows the sum of the at-me, zan, comment and at-content counts.
                // OnNewShareStatus later recomputes the same sum from pushed values.
                mAtMeMsgunReadCount = atmecounts + azancounts + acomments + asharecounts;
                mAboutMeHeaderView.setVisibility(View.VISIBLE);
                View atmeview = mAboutMeHeaderView.findViewById(R.id.tv_atme);
                atmeview.setOnClickListener(this);
                updateAtMeStatus(mAtMeMsgunReadCount);

                // In this scope the fragment also registers with ShareInfoObserver for unread
                // counts. ShareInfoObservers was already added above, and onDestroy removes it
                // from both.
                ShareInfoObserver.getInstance().addObserver(this);
                ShareInfoObservers.getInstance().addObserver(this);

            }
            else if (mShareType == FoodShareUtils.THESAMECITY_TYPE)
            {
                StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_CITY_SHARE);
                if (mSeamCityView == null)
                {
                    mSeamCityView = View.inflate(getBaseActivity(), R.layout.analogclocklayout,
                            null);

                }
                mSeamCityView.setOnClickListener(this);
                // The same-city scope keys the loader by cityid. A later city change goes through
                // onActivityResult, which calls setConfig with the id the picker returned.
                sharebelong = cityid;
            }
            else if (mShareType == FoodShareUtils.FRIEND_TYPE)
            {

                // The friend scope reads mShareBelong2User here, so it must be set before the view
                // is built.
                sharebelong = mShareBelong2User.getUser_id();
            }
            else if (mShareType == FoodShareUtils.SHOP_TYPE
                    || mShareType == FoodShareUtils.SHOP_FRIEND_TYPE)
            {

                // The store id becomes the loader key. The at-me header is not shown for store
                // lists.
                sharebelong = String.valueOf(mShareBelong2Store.getId());
                mAboutMeHeaderView.setVisibility(View.GONE);
            }
            // The four colours alternate the refresh indicator between bright blue and transparent
            // white.
            mSwipeLayout = (SwipeRefreshLayout) aRootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.transparent_white,
                    R.color.holo_blue_bright, R.color.transparent_white);
            nodata = (RelativeLayout) aRootView.findViewById(R.id.nodata);
            mShareListView = (ListView) aRootView.findViewById(R.id.foodlistheader);
            // Clears any child views the ListView still holds from an earlier view build before
            // headers and footers are added again.
            mShareListView.removeAllViewsInLayout();
            // Header order matters: the blank spacer sits above the cached-share list. On older
            // Android versions a header must be added before setAdapter is called, so this runs
            // before setAdapter below.
            if (mShareType == FoodShareUtils.ALLFRINED_TYPE)
            {
                if (mShareTopHeaderView == null)
                {
                    mShareTopHeaderView = new View(getBaseActivity());
                    mShareTopHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.share_list_top_header_heigth)));

                }
                if (mCacheShareListView != null)
                {
                    mCacheShareListView.setPadding(0,
                            (int) PublicFunction.dip2px(getBaseActivity(), 10), 0, 0);
                }

                // The spacer height comes from share_list_top_header_heigth. The cached list gets
                // 10 dp of top padding, converted to pixels above.
                mShareListView.addHeaderView(mShareTopHeaderView);
                mShareListView.addHeaderView(mCacheShareListView);
            }
            mShareListView.setFastScrollEnabled(false);
            mCommentView = aRootView.findViewById(R.id.comment_share);
            mEmoticonsView = (EmoticonsView) aRootView.findViewById(R.id.comment_share_emoji_keyboard);
            mCommentEditText = (EditText) aRootView.findViewById(R.id.comment_share_edittext);

            mCommentEditText.setOnClickListener(this);
            // An Enter key event is consumed here, so it neither inserts a line break nor triggers
            // an editor action; events without a KeyEvent fall through.
            mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    {
                        return true;
                    }
                    return false;
                }

            });
            mEmojiKeyboardChangedIcon = (ImageButton) aRootView.findViewById(R.id.comment_share_emoji);

            mEmojiKeyboardChangedIcon.setOnClickListener(this);
            aRootView.findViewById(R.id.comment_about_store).setOnClickListener(this);
            aRootView.findViewById(R.id.comment_share_send).setOnClickListener(this);
            mSwipeLayout.setOnRefreshListener(this);
            // The footer is added before the adapter and hidden. onListReachBottom shows it while
            // loading, and onComplete decides whether it stays.
            if (mLoadingFooterView == null)
            {
                mLoadingFooterView = View.inflate(getBaseActivity(),
                        R.layout.food_share_list_footer, null);
            }

            mShareListView.addFooterView(mLoadingFooterView);
            mLoadingFooterView.setVisibility(View.GONE);
            if (mFoodRingAdapter == null)
            {
                // The adapter is kept when only the view is rebuilt. It is bound to the new
                // ListView, given the scope and row callbacks, and also acts as the list's scroll
                // listener.
                mFoodRingAdapter = new FoodRingAdapter(getBaseActivity(), mShareListView);
            }
            mFoodRingAdapter.setShareType(mShareType);
            mFoodRingAdapter.setOnCommentClickListener(mOnCommentClickListener);
            mShareListView.setAdapter(mFoodRingAdapter);
            mShareListView.setOnScrollListener(mFoodRingAdapter);
            mCommentView.setVisibility(View.GONE);
            mEmoticonsView.setVisibility(View.GONE);
            mEmojiKeyboardChangedIcon.setImageResource(R.drawable.rc_smiley_hover);
            // The emoji panel inserts at the cursor and turns backspace into a key event, so the
            // EditText's own delete handling removes whole spans.
            mEmoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener()
            {

                @Override
                public void OnEmoticonsClick(int aIndex)
                {
                    // The emoji word at aIndex is formatted by EmojiWord2Image before insertion,
                    // so it shows as an image span rather than raw text.
                    String emoji = new String(EmojiDictionary.emojis[aIndex]);
                    mCommentEditText
                            .getEditableText()
                            .insert(mCommentEditText.getSelectionStart(),
                                    EmojiWord2Image.getInstance(getBaseActivity()).formatString(emoji));
                }

                @Override
                public void OnBackSpace()
                {
                    // A KEYCODE_DEL key-down is dispatched so that deletion follows the EditText's
                    // normal behaviour at the cursor.
                    mCommentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL));
                }
            });
            // A refresh requested through setNeedRefresh shows the spinner right away. The load
            // itself runs through the loader created below or through setRefresh.
            if (mIsNeedRefresh)
            {
                mSwipeLayout.setRefreshing(true);
            }
            // The loader is created once per fragment, registered as an observer and configured
            // with the scope and key. The spinner starts here and is stopped in onComplete when
            // the first page arrives.
            if (mShareListManager == null)
            {
                mShareListManager = new FoodShareListUtil(getBaseActivity());
                mShareListManager.addObserver(this);
                mShareListManager.setConfig(mShareType, sharebelong);
                mSwipeLayout.setRefreshing(true);
            }
        }
        else
        {
            // An unusable scope shows an init-fail message and closes the hosting activity.
            T.showLong(getBaseActivity(), "init fail");
            getBaseActivity().finish();
        }

    }

    private String cityid;
    private TextView city;
    private TextView tctext;

    /**
     * The account snapshot and the friend and profile observers are set up before any view exists.
     * onDestroy removes both observers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
        FriendInfoObserver.getInstance().addObserver(this);
        ProfileInfoObservers.getInstance().addObserver(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // All-friends adds the write-share item (R.id.next), which opens the share camera.
        // Same-city adds item 100 with mSeamCityView as its action view and fills the city label.
        if (mShareType == FoodShareUtils.ALLFRINED_TYPE)
        {
            inflater.inflate(R.menu.addshop, menu);
            menu.findItem(R.id.next).setTitle(R.string.share_list_doshare);
            menu.findItem(R.id.next).setIcon(R.drawable.general_title_button_write_share);
        }
        else if (mShareType == FoodShareUtils.THESAMECITY_TYPE)
        {
            // Item id 100 is matched in onOptionsItemSelected, where it is consumed with no
            // action.
            MenuItem mun1 = menu.add(0, 100, 0, R.string.change_city);
            mun1.setActionView(mSeamCityView);
            mun1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            updateChange();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Styles the city action view: the change-city label is pinned to the top with a 5 px margin,
     * both texts turn white, and the city name comes from the "city" preferences.
     */
    private void updateChange()
    {
        if (mSeamCityView != null)
        {
            this.city = (TextView) mSeamCityView.findViewById(R.id.city);
            this.tctext = (TextView) mSeamCityView.findViewById(R.id.tc);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = 5;
            tctext.setLayoutParams(params);
            tctext.setText(getString(R.string.change_city));
            tctext.setTextColor(getResources().getColor(R.color.white));
            city.setTextColor(getResources().getColor(R.color.white));

            // Two trailing spaces are appended to the city name; onActivityResult does the same,
            // so the label looks alike after a change.
            SharePreferenceUtil sp = new SharePreferenceUtil("city");
            city.setText(sp.getFoodCity() + "  ");
        }
    }
    /**
     * Badge bitmap owned by this fragment. It is recycled whenever a new count replaces it and
     * again in onDestroy.
     */
    private Bitmap mMsgCount = null;
    /**
     * A positive count draws a new badge bitmap; zero or a negative count hides the badge. Nothing
     * happens before initView or after onDestroy, since the header is null then.
     */
    private void updateAtMeStatus(int aAtMeCount)
    {
        if (mAboutMeHeaderView != null)
        {
            ImageView atmecountview = (ImageView) mAboutMeHeaderView
                    .findViewById(R.id.share_at_me_status_view);
            if (aAtMeCount > 0)
            {
                // The ImageView is cleared before the old bitmap is recycled, so it never holds a
                // recycled bitmap while the new one is built.
                atmecountview.setImageBitmap(null);
                if (mMsgCount != null && !mMsgCount.isRecycled())
                {
                    mMsgCount.recycle();
                    mMsgCount = null;
                }
                mMsgCount = PublicFunction.getMsgCountBitmap(
                        getBaseActivity(), aAtMeCount);
                atmecountview.setImageBitmap(mMsgCount);
                atmecountview.setVisibility(View.VISIBLE);
            }
            else
            {
                atmecountview.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Applies the requested zan state to the loaded list (1 for zan, 0 for cancel) and redraws.
     * onZanClick calls it before the server replies.
     */
    private void zanShare(ShareDetail aShareDetail, boolean isZan, ShareZan aShareZan)
    {
        if (mShareListManager != null)
        {
            ShareZan[] zans = null;
            // The new zan is placed after the existing ones; when the share has none, the array
            // holds only aShareZan.
            if (aShareDetail.getZans() != null && aShareDetail.getZans().length > 0)
            {
                zans = new ShareZan[aShareDetail.getZans().length + 1];
                for (int index = 0; index < aShareDetail.getZans().length; index++)
                {
                    zans[index] = aShareDetail.getZans()[index];
                }
                zans[aShareDetail.getZans().length] = aShareZan;
            }
            else
            {
                zans = new ShareZan[1];
                zans[0] = aShareZan;
            }
        }
        // Example: isZan true calls setZan(shareId, 1).
        mShareListManager.setZan(aShareDetail.getBase().getShare_id(), (isZan == true) ? 1 : 0);
        mFoodRingAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the store rating dialog for the share's store, seeded with the store's current star
     * value and an empty text. Cancel and fail do nothing.
     */
    private void evaluateStore(final ShareDetail aShareDetail)
    {
        StoreEvaluateDialog tStoreEvaluateDialog = new StoreEvaluateDialog(FoodShareListFragment.this);
        tStoreEvaluateDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {

            }
        });
        tStoreEvaluateDialog.setOnEvalulateListener(new StoreEvaluateDialog.OnEvalulateListener()
        {

            @Override
            public void onSuccess(int aStars, String aSelfContent)
            {
                try
                {
                    // On success the rating is stored as ext JSON on both the in-memory share and
                    // the stored row, keyed by share id. Example: 4 stars gives
                    // {"star":"4","ifstar":"1"}.
                    JSONObject ext = new JSONObject();
                    ext.put("star", String.valueOf(aStars));
                    ext.put("ifstar", "1");
                    aShareDetail.getBase().setExt(ext.toString());
                    ShareInfoStorage.getInstance().setExt(aShareDetail.getBase().getShare_id(),
                            ext.toString());
                    mFoodRingAdapter.notifyDataSetChanged();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail()
            {

            }
        });
        // getStorebase() is read twice here, so the share must carry a store when this dialog is
        // shown.
        tStoreEvaluateDialog.showDialog(aShareDetail.getBase().getStorebase(),
                aShareDetail.getBase().getStorebase().getStar(), "");
    }

    /**
     * Saves the typed text, with store names already turned into markup, onto the tag's reply
     * target. The next time the bar opens on that target, initSaveSendComment restores it.
     */
    private void saveUnSendComment()
    {
        String commentsinfo = parseSendComment();
        Object tObject = mCommentEditText.getTag();
        if (tObject instanceof ShareComment)
        {
            ((ShareComment) tObject).setReplyComment(commentsinfo);
        }
        else if (tObject instanceof ShareDetail)
        {
            ((ShareDetail) tObject).setReplyComment(commentsinfo);
        }
    }

    /**
     * Trims the text and wraps each remembered store name in markup. Empty text comes back as "".
     * Example: "#Cafe#" with id 12 becomes "[storeid:12]#Cafe#[/storeid]".
     */
    private String parseSendComment()
    {
        String commentsinfo = mCommentEditText.getText().toString().trim();
        if (commentsinfo.length() > 0)
        {
            for (int i = 0; i < mReplyStores.size(); i++)
            {
                ShareStoreInfo tShareStoreInfo = mReplyStores.get(i);
                if (tShareStoreInfo != null)
                {
                    String users = "[storeid:" + tShareStoreInfo.getStoreid() + "]"
                            + tShareStoreInfo.getStorename() + "[/storeid]";
                    // String.replace rewrites every occurrence of the name, so a name typed twice
                    // is wrapped twice.
                    commentsinfo = commentsinfo.replace(tShareStoreInfo.getStorename(), users);
                }
            }
        }
        return commentsinfo;
    }

    /**
     * Reverses parseSendComment for a saved draft. Store entries parsed from the markup refill
     * mReplyStores, and each markup block is turned back into its plain name for editing.
     */
    private String initSaveSendComment(String aCommentsInfo)
    {
        String ret = aCommentsInfo;
        ArrayList<ShareStoreInfo> t = CommentViewUtils.formatStoreForComment(getBaseActivity(),
                aCommentsInfo);
        // mReplyStores is cleared even when the draft has no stores, so mentions from the previous
        // target never leak into this one.
        mReplyStores.clear();
        if (t != null && t.size() > 0)
        {
            mReplyStores.addAll(t);
            for (int i = 0; i < mReplyStores.size(); i++)
            {
                ShareStoreInfo tShareStoreInfo = mReplyStores.get(i);
                if (tShareStoreInfo != null)
                {
                    String users = "[storeid:" + tShareStoreInfo.getStoreid() + "]"
                            + tShareStoreInfo.getStorename() + "[/storeid]";
                    // Example: "[storeid:12]#Cafe#[/storeid] nice" becomes "#Cafe# nice", with
                    // store 12 kept in mReplyStores.
                    ret = ret.replace(users, tShareStoreInfo.getStorename());
                }
            }
        }
        return ret;
    }

    /**
     * Second upload stage, used only after the image upload for a share that has a video. Progress
     * covers 50 to 100, then sendData posts the share with both the image id and the video id.
     */
    private void sendVideo(final ShareBase shareBase, final String aVideoPath,
            final String aImageID, final View v)
    {
        // The progress is set to 1 first, so the row shows the share as sending before any
        // percentage arrives.
        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 1);
        ApiVideo.getInstance().uploadVideo(getBaseActivity(), aVideoPath,
                new UploadFileSocket.UploadFileSocketListener()
                {

                    @Override
                    public void OnUploadPercentage(String aFileName, float aPercent)
                    {
                        // The cast binds before the division, so the fraction is dropped first.
                        // Example: 41.9% gives 41 / 2 = 20, so the progress is 70.
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(),
                                50 + (int) aPercent / 2);
                    }

                    @Override
                    public void OnStart(String aFileName)
                    {
                    }

                    // The local path passed on to sendData here is the video path, so that file is
                    // the one sendData deletes after a successful post.
                    @Override
                    public void OnFinish(String aFileName, String aVideoID)
                    {
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 100);
                        sendData(shareBase, aImageID, aVideoID, aVideoPath);
                        v.setEnabled(true);
                    }

                    // Errors and cancels mark the stored share with -1 and re-enable the tapped
                    // view. OnShareSendFail also uses -1 as the failed marker.
                    @Override
                    public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName)
                    {
                        v.setEnabled(true);
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
                        dismissProgressDialog();
                    }

                    @Override
                    public void OnCancel(String aFileName)
                    {
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
                        v.setEnabled(true);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * First upload stage for a share. Image progress covers 0 to 50, leaving the upper half for a
     * video when there is one.
     */
    private void sendImg(final ShareBase shareBase, final String path, final String aVideoPath,
            final View v)
    {
        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 1);
        ApiImage.getInstance().uploadImage(getBaseActivity(), path,
                new UploadFileSocket.UploadFileSocketListener()
                {
                    @Override
                    public void OnUploadPercentage(String aFileName, float aPercent)
                    {
                        // Example: 99.5% gives 99 / 2 = 49, so image progress stays below the 50
                        // set on finish.
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(),
                                (int) aPercent / 2);
                    }

                    @Override
                    public void OnStart(String aFileName)
                    {
                    }

                    @Override
                    public void OnFinish(String aFileName, String aImageID)
                    {
                        // A non-empty video path chains to sendVideo with the new image id.
                        // Otherwise the share is posted at once with a null video id.
                        if (aVideoPath != null && aVideoPath.length() > 0)
                        {
                            ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 50);
                            sendVideo(shareBase, aVideoPath, aImageID, v);
                        }
                        else
                        {
                            ShareInfoStorage.getInstance().setProgress(
                                    shareBase.getTable_id(),
                                    100);
                            sendData(shareBase, aImageID, null, path);
                            v.setEnabled(true);
                        }
                    }

                    @Override
                    public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName)
                    {
                        v.setEnabled(true);
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
                        dismissProgressDialog();
                    }

                    @Override
                    public void OnCancel(String aFileName)
                    {
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
                        v.setEnabled(true);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Posts the share fields with the uploaded ids and keeps the request handle in
     * mCurrentRequestHandle. The result updates the local database row identified by shareBase's
     * table id.
     */
    private void sendData(final ShareBase shareBase, final String aImageID, String aVideoID,
            final String aImagePath)
    {
        // The store id is sent as a string built from the int value.
        mCurrentRequestHandle = ApiShare.getInstance().send(getBaseActivity(),
                shareBase.getStore_id() + "",
                shareBase.getFood_name(),
                shareBase.getPrice(),
                aImageID,
                shareBase.getContent(),
                shareBase.getIfCity(),
                shareBase.getAddress(),
                aVideoID,
                new OnSendShareListener()
                {

                    @Override
                    public void onSuccess(ShareBase aShareBase)
                    {
                        BFLOG.e("sendShare", "onSuccess");
                        // The local file at aImagePath is deleted only after a successful post, so
                        // a failed post can still be resent from the same file.
                        PublicFunction.delFile(aImagePath);
                        // The stored row is replaced with the server's share and saved under two
                        // share types, then set to 100 so the sending list sees it as finished.
                        ShareInfoStorage.getInstance().editShareBase(shareBase.getTable_id(),
                                aShareBase);
                        ShareInfoStorage.getInstance().setShareInfo(5,
                                aShareBase, PublicFunction.getUserId(), true);
                        ShareInfoStorage.getInstance().setShareInfo(3,
                                aShareBase, PublicFunction.getUserId(), false);
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 100);
                    }

                    @Override
                    public void onFailure(String aResponseCode)
                    {
                        BFLOG.e("sendShare", "onFailure:" + aResponseCode);
                        ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
                    }
                });

    }

    /**
     * Pull-to-refresh asks for shares newer than the first loaded id. onComplete stops the spinner
     * when they arrive.
     */
    @Override
    public void onRefresh()
    {
        if (mShareListManager != null)
        {
            int firstshareid = mShareListManager.getFirstShareID();
            mShareListManager.loadNewShare(firstshareid);
        }
    }
    
    /**
     * Undoes everything initView and onCreate registered, recycles the badge bitmap, detaches the
     * adapter, headers and footer, and nulls the fields. Callbacks that arrive later find null
     * references.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The observers are removed first, so no storage or friend event starts work while the
        // fields below are being cleared.
        FriendInfoObserver.getInstance().removeObserver(this);
        ProfileInfoObservers.getInstance().removeObserver(this);
        if (mShareListManager != null)
        {
            mShareListManager.removeObserver(this);
        }
        if (mFoodRingAdapter != null)
        {
            mFoodRingAdapter.clearBitmap();
        }
        // The badge bitmap is recycled only if it is still alive, the same guard updateAtMeStatus
        // uses.
        if(mMsgCount!=null&&!mMsgCount.isRecycled()){
            mMsgCount.recycle();
            mMsgCount = null;
        }
        ShareInfoObserver.getInstance().removeObserver(this);
        ShareInfoObservers.getInstance().removeObserver(this);

        // The adapter is detached before the footer and header are removed, so the ListView no
        // longer refers to this fragment's views.
        if (mShareListView != null)
        {
            mShareListView.setAdapter(null);
            mShareListView.removeFooterView(mLoadingFooterView);
            mShareListView.removeHeaderView(mShareTopHeaderView);
            mShareListView.removeAllViewsInLayout();
        }

        // mReplyStores is final-initialised, so it is cleared instead of set to null.
        mShareListView = null;
        mShareListManager = null;
        mShareDetailList = null;
        mFoodRingAdapter = null;
        mCommentView = null;
        mEmoticonsView = null;
        mCommentEditText = null;
        mShareBelong2User = null;
        mShareBelong2Store = null;
        mSwipeLayout = null;
        mLoadingFooterView = null;
        mShare_MenuView = null;
        mSeamCityView = null;
        city = null;
        tctext = null;
        cityid = null;
        mCacheShareAdapter = null;
        nodata = null;
        sharebelong = null;
        mCacheShare = null;
        TAG = null;
        mSelfInfo = null;
        mAboutMeHeaderView = null;
        mReplyStores.clear();
    }

    /**
     * Refreshes the sending list, applies a pending redraw, and scrolls to the top once if a
     * refresh was requested. The comment queue is checked on every resume.
     */
    @Override
    public void onResume()
    {
        // refreshCacheShare does nothing outside the all-friends scope, since mCacheShareAdapter
        // is null there.
        refreshCacheShare();
        if (mNeednotifyDataSetChanged && mFoodRingAdapter != null)
        {
            mNeednotifyDataSetChanged = false;
            mFoodRingAdapter.notifyDataSetChanged();
        }
        // mIsNeedRefresh is cleared here, so the scroll to the top happens on one resume only.
        if (mIsNeedRefresh)
        {
            mIsNeedRefresh = false;
            mShareListView.smoothScrollToPosition(0);
        }
        SendShareCommentQueue.getInstance().checkQueue();
        super.onResume();
    }

    /**
     * The adapter is told to pause before the fragment pauses.
     */
    @Override
    public void onPause()
    {
        if (mFoodRingAdapter != null)
        {
            mFoodRingAdapter.pause();
        }
        super.onPause();
    }

    private List<ShareDetail> mShareDetailList;

    /**
     * Loader callback after each page. It shows the empty state, stops the spinner, pushes the
     * list into the adapter and sets the footer for the next bottom-reached event.
     */
    @Override
    public void onComplete()
    {

        // Loading can finish after the fragment has left its activity, so the guard skips all view
        // work then.
        if (getBaseActivity() != null)
        {
            mShareDetailList = mShareListManager.getFoodList();
            if (mShareDetailList.size() == 0)
            {
                nodata.setVisibility(View.VISIBLE);
            }
            else
            {
                nodata.setVisibility(View.GONE);
            }
            // Homepage.setShareStatusHide runs only when a refresh spinner was active, not for
            // load-more pages.
            if (mSwipeLayout.isRefreshing())
            {
                if (getBaseActivity() instanceof Homepage)
                {
                    ((Homepage) getBaseActivity()).setShareStatusHide();
                }
                mSwipeLayout.setRefreshing(false);
            }
            // The loader's list is handed to the adapter as it is, so later setZan, deleteShare
            // and addMoreComments calls on the loader need only notifyDataSetChanged.
            mFoodRingAdapter.setData(mShareDetailList);
            mFoodRingAdapter.notifyDataSetChanged();
            boolean isHaveMoreData = mShareListManager.isHaveMoreData();
            // With more data the footer hides, so onListReachBottom can start the next page.
            // Without more data it stays visible with the no-more text and no progress bar, which
            // also blocks any further page requests.
            if (isHaveMoreData)
            {
                mLoadingFooterView.setVisibility(View.GONE);
            }
            else
            {
                mLoadingFooterView.setVisibility(View.VISIBLE);
                View progressbar = mLoadingFooterView
                        .findViewById(R.id.food_share_footer_progressbar);
                TextView tips = (TextView) mLoadingFooterView.findViewById(R.id.food_share_footer_tips);
                progressbar.setVisibility(View.GONE);
                tips.setText(R.string.share_no_more);
            }
        }
    }

    public void menuOpen()
    {

    }

    public void menuClose()
    {

    }

    /**
     * Menu handling returns true for the items handled here, and passes other ids to the base
     * fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch (item.getItemId())
        {
        case R.id.next:
            PublicFunction.openShareCamera(getBaseActivity(), true);
            break;
        // Item 100 holds mSeamCityView as its action view; selecting the item itself does nothing.
        case 100:
            break;
        // Home closes the soft keyboard and still returns true.
        case android.R.id.home:
            closeKeyboard();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * One click handler for the comment bar, the emoji toggle, store mention, at-me badge, city
     * picker and share entry views.
     */
    @Override
    public void onClick(View v)
    {
        // Send closes the keyboard and emoji panel first. Empty text leaves the bar open and sends
        // nothing.
        if (v.getId() == R.id.comment_share_send)
        {
            closeKeyboard();
            mEmoticonsView.setVisibility(View.GONE);
            mEmojiKeyboardChangedIcon.setImageResource(R.drawable.rc_smiley_hover);
            String commentsinfo = parseSendComment();
            if (commentsinfo != null && commentsinfo.length() > 0)
            {
                mCommentView.setVisibility(View.GONE);
                if (getBaseActivity() instanceof Homepage)
                {
                    ((Homepage) getBaseActivity()).setBottomBarEnable(true);
                }
                // The draft is saved before replyComment runs, and replyComment then sets the
                // target's draft to null, so a sent comment leaves no draft behind.
                saveUnSendComment();
                replyComment(commentsinfo);
            }
        }
        else if (v.getId() == R.id.comment_share_edittext)
        {
            // Tapping the text field while the emoji panel is open switches back to text input.
            if (mEmoticonsView.isShown())
            {
                mEmoticonsView.setVisibility(View.GONE);
                mEmojiKeyboardChangedIcon.setImageResource(R.drawable.rc_smiley_hover);
            }
        }
        else if (v.getId() == R.id.comment_share_emoji)
        {
            // Toggles between the emoji panel and the soft keyboard, swapping the icon to show
            // which one the next tap will open.
            if (mEmoticonsView.isShown())
            {
                mEmoticonsView.setVisibility(View.GONE);
                mEmojiKeyboardChangedIcon.setImageResource(R.drawable.rc_smiley_hover);
                openKeyboard(mCommentEditText);
            }
            else
            {
                mEmojiKeyboardChangedIcon.setImageResource(R.drawable.rc_keyboard_hover);
                closeKeyboard();
                mEmoticonsView.setVisibility(View.VISIBLE);
            }
        }
        else if (v.getId() == R.id.comment_about_store)
        {
            // The store picker result comes back in onActivityResult under REQUESTCODE_SELECTSTORE
            // and is appended to the comment.
            closeKeyboard();
            StoreUtils.selectMultiStore(this, null, REQUESTCODE_SELECTSTORE);
        }
        else if (v.getId() == R.id.tv_atme)
        {
            // Opening AtMeActivity from the badge does not clear mAtMeMsgunReadCount here; the
            // badge changes only through OnNewShareStatus.
            Intent missionIntent = new Intent(
                    getBaseActivity(),
                    com.vellania.share.AtMeActivity.class);
            startActivity(missionIntent);
        }
        else if (v.getId() == R.id.food_of_location)
        {
            // The city picker gets the current city and a "from" value of 100, and returns under
            // request code 1.
            SharePreferenceUtil sp = new SharePreferenceUtil("city");
            Intent intent2 = new Intent(getBaseActivity(), SelectCityActivity.class);
            intent2.putExtra("city", sp.getFoodCity());
            intent2.putExtra("from", 100);
            startActivityForResult(intent2, 1);
        }
        else if (v.getId() == R.id.share_share_view)
        {
            PublicFunction.openShareCamera(getBaseActivity(), true);
        }
    }

    /**
     * Builds an unsent comment for the target held in the tag, adds it to the loaded list at once,
     * and hands it to storage and the send queue. If the tag is neither type, the share id stays
     * -1.
     */
    private void replyComment(String aComment)
    {
        int shareid = -1;
        int sharecommentid = -1;
        // The target's saved draft is set to null here, so reopening the bar on it starts empty.
        Object tObject = mCommentEditText.getTag();
        if (tObject instanceof ShareComment)
        {
            shareid = ((ShareComment) tObject).getShare_id();
            sharecommentid = ((ShareComment) tObject).getId();
            ((ShareComment) tObject).setReplyComment(null);
        }
        else if (tObject instanceof ShareDetail)
        {
            shareid = ((ShareDetail) tObject).getBase().getShare_id();
            ((ShareDetail) tObject).setReplyComment(null);
        }
        // A reply to a comment points its pid at that comment and sets its receiver to the
        // comment's author. A reply to a share points pid at the share id. Example: replying to
        // comment 88 on share 5 gives share_id 5 and pid 88.
        final ShareComment aShareComment = new ShareComment();
        if (tObject instanceof ShareComment)
        {
            shareid = ((ShareComment) tObject).getShare_id();
            sharecommentid = ((ShareComment) tObject).getId();

            aShareComment.setReceiver(((ShareComment) tObject).getAuthor());
            aShareComment.setPid(sharecommentid);
        }
        else if (tObject instanceof ShareDetail)
        {
            shareid = ((ShareDetail) tObject).getBase().getShare_id();
            aShareComment.setPid(shareid);
        }
        // The time is divided by 1000 and stored as an int, like the local zan records.
        aShareComment.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
        aShareComment.setAuthor(mSelfInfo.toUserBase());
        aShareComment.setContent(aComment);
        aShareComment.setShare_id(shareid);
        aShareComment.setSended(false);
        // The unsent comment shows in the list before the server confirms it; setSended(false)
        // marks its state.
        if (mShareListManager != null)
        {
            mShareListManager.addMoreComments(aShareComment);
        }
        mFoodRingAdapter.notifyDataSetChanged();
        // The comment is stored as unsent before the queue is checked, so the queue can find it.
        ShareCommentsInfoStorage.getInstance().addUnsendShareCommentsInfo(aShareComment);
        SendShareCommentQueue.getInstance().checkQueue();
    }

    // 收到更新的朋友圈列表
    @Override
    public void OnShareDBChanged(ShareDetail aShareDetail)
    {
        // Any change to stored shares triggers a reload of shares newer than the first loaded one,
        // through onHandleMessage.
        sendEmptyMessage(HANDLER_NEW_SHARE_DATA);
    }

    /**
     * The changed share travels in msg.obj and is merged into the loaded list in onHandleMessage.
     */
    @Override
    public void OnShareInfoUpdate(ShareBase aShareBase)
    {
        Message msg = obtainMessage();
        msg.what = HANDLER_NEW_SHARE_UPDATE;
        msg.obj = aShareBase;
        sendMessage(msg);
    }

    /**
     * Handles two results: code 1 from the city picker and REQUESTCODE_SELECTSTORE from the store
     * picker. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null data intent means nothing was picked, so the list keeps its city.
        if (requestCode == 1)
        {
            if (data != null)
            {
                SharePreferenceUtil sp = new SharePreferenceUtil("city");
                city.setText(sp.getFoodCity() + "  ");
                String cityid = data.getStringExtra("cityid");
                // The loader is re-keyed with the returned city id, and the spinner is shown until
                // onComplete.
                mShareListManager.setConfig(mShareType, cityid);
                mSwipeLayout.setRefreshing(true);
            }
        }
        else if (requestCode == REQUESTCODE_SELECTSTORE)
        {
            // Each picked store is appended as "#name#", and the same hashed name is remembered in
            // mReplyStores so parseSendComment can find it. Example: picks "A" and "B" add
            // "#A##B#".
            if (!StoreUtils.getSelectStores().isEmpty())
            {
                String names = null;
                for (StoreBase t : StoreUtils.getSelectStores())
                {
                    String name = "#" + t.getName() + "#";
                    if (names == null)
                    {
                        names = name;
                    }
                    else
                    {
                        names = names + name;
                    }
                    // The stored name includes the # marks, so the markup built on send wraps
                    // "#A#", not "A".
                    ShareStoreInfo tt = new ShareStoreInfo();
                    tt.setStoreid(t.getId());
                    tt.setStorename(name);
                    mReplyStores.add(tt);
                }
                if (names != null)
                {
                    mCommentEditText.setText(mCommentEditText.getText().toString() + names);
                    mCommentEditText.setSelection(mCommentEditText.getText().length());
                    // The keyboard opens after 100 ms so that the returning screen has time to
                    // take focus.
                    mCommentEditText.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            openKeyboard(mCommentEditText);
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Pushed unread counts replace the badge total, and the badge redraw runs through the
     * HANDLER_NEW_ATME message.
     */
    @Override
    public void OnNewShareStatus(int aNewCount, int aCommentCount, int aZanCount, int aSharecounts,
            boolean aHaveNewShare, boolean aSendShareFail)
    {
        mAtMeMsgunReadCount = aNewCount + aCommentCount + aZanCount+aSharecounts;
        sendEmptyMessage(HANDLER_NEW_ATME);
    }

    @Override
    public void OnShareAdd(ShareBase aShareBase)
    {

    }

    /**
     * The removed share id travels in arg1. onHandleMessage skips a value of -1.
     */
    @Override
    public void OnShareRemove(int aShareid)
    {
        Message msg = obtainMessage();
        msg.what = HANDLER_SHARE_REMOVE;
        msg.arg1 = aShareid;
        sendMessage(msg);

    }

    /**
     * Local-only delete: the stored share and its at-me entries by share id. Used for unsent
     * shares, which have no server copy.
     */
    private void deleteLocalShare(ShareBase aShareBase)
    {
        ShareInfoStorage.getInstance().delShare(aShareBase.getShare_id());
        ShareAtInfoStorage.getInstance().delAtme4ShareId(aShareBase.getShare_id());
    }

    /**
     * Server delete with local clean-up, allowed only while HttpTools reports a connection. The
     * loading dialog is dismissed on success and on failure.
     */
    private void deleteShare(final ShareBase aShareBase)
    {
        if (HttpTools.isNetConnect())
        {
            showLoadingProgressDialog(R.string.waiting);
            ApiShare.getInstance().delete(getBaseActivity(),
                    aShareBase.getShare_id(),
                    new OnDeleteShareListener()
                    {

                        // On success the stored share and its at-me entries are deleted, the
                        // account's share total and last share info are updated, and the loaded
                        // list drops the share if the fragment still has one.
                        @Override
                        public void onSuccess(int shareid, int aShareTotal, String aShareContent, Pic aShareImg)
                        {
                            ShareInfoStorage.getInstance().delShare(shareid);
                            ShareAtInfoStorage.getInstance().delAtme4ShareId(shareid);
                            AccountInfoStorage.getInstance().setLashShareInfo(aShareTotal,
                                    aShareContent, aShareImg);
                            if (mShareListManager != null && mFoodRingAdapter != null)
                            {
                                mShareListManager.deleteShare(shareid);
                                mFoodRingAdapter.notifyDataSetChanged();
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(String aResponseCode)
                        {
                            T.showShort(getBaseActivity(),
                                    ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
                            dismissProgressDialog();
                        }
                    });
        }
        else
        {
            T.showLong(R.string.network_error);
        }
    }

    /**
     * Pushed comments are added to the loader's list directly, and only the redraw goes through
     * the message queue.
     */
    @Override
    public void OnShareCommentAdd(ShareComment[] aShareComment)
    {
        for (int i = 0; i < aShareComment.length; i++)
        {
            mShareListManager.addMoreComments(aShareComment[i]);
        }
        sendEmptyMessage(HANDLER_REFRESH_LIST);
    }

    /**
     * Pushed zans are applied with state 1, then the list is redrawn through a message.
     */
    @Override
    public void OnShareZanAdd(ShareZan[] aShareZans)
    {
        for (int i = 0; i < aShareZans.length; i++)
        {
            mShareListManager.setPushZan(aShareZans[i], 1);
        }
        sendEmptyMessage(HANDLER_REFRESH_LIST);
    }

    /**
     * Cancelled zans are applied with state 0, then the list is redrawn through a message.
     */
    @Override
    public void OnShareZanCancel(ShareZan[] aShareZans)
    {
        for (int i = 0; i < aShareZans.length; i++)
        {
            mShareListManager.setPushZan(aShareZans[i], 0);
        }
        sendEmptyMessage(HANDLER_REFRESH_LIST);
    }

    /**
     * Applies the posted changes to the loaded list and redraws. Most branches check the loader
     * and adapter for null, since messages can arrive after onDestroy.
     */
    @Override
    protected void onHandleMessage(Message aMsg)
    {
        // The badge uses whatever mAtMeMsgunReadCount holds when the message is handled, so the
        // latest pushed total wins.
        if (aMsg.what == HANDLER_NEW_ATME)
        {
            updateAtMeStatus(mAtMeMsgunReadCount);
        }
        else if (aMsg.what == HANDLER_SHARE_REMOVE_BY_AUTHOR)
        {
            // Removes every loaded share by the given author; only the all-friends scope posts
            // this message.
            String userid = (String) aMsg.obj;
            if (userid != null && mShareListManager != null)
            {
                mShareListManager.removeDataByAuthor(userid);
                if (mFoodRingAdapter != null)
                {
                    mFoodRingAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (aMsg.what == HANDLER_NEW_SHARE_UPDATE)
        {
            ShareBase tShareBase = (ShareBase) aMsg.obj;
            if (tShareBase != null && mShareListManager != null)
            {
                mShareListManager.updateShareBaseInfo(tShareBase);
                if (mFoodRingAdapter != null)
                {
                    mFoodRingAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (aMsg.what == HANDLER_SHARE_REMOVE)
        {
            // arg1 holds the share id from OnShareRemove.
            if (aMsg.arg1 != -1 && mShareListManager != null)
            {
                mShareListManager.deleteShare(aMsg.arg1);
                if (mFoodRingAdapter != null)
                {
                    mFoodRingAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (aMsg.what == HANDLER_NEW_SHARE_DATA)
        {
            // Shows the spinner, then asks for shares newer than the first loaded id.
            mSwipeLayout.setRefreshing(true);
            if (mShareListManager != null)
            {
                int firstshareid = mShareListManager.getFirstShareID();
                mShareListManager.loadNewShare(firstshareid);
            }
        }
        else if (aMsg.what == HANDLER_PROFILECHANGED)
        {
            // A changed friend's user data is merged into every loaded share and comment that the
            // loader matches.
            FriendBase tFriendBase = (FriendBase) aMsg.obj;
            if (tFriendBase != null && mShareListManager != null)
            {
                mShareListManager.updateProfileInfo(tFriendBase.getBase());
                if (mFoodRingAdapter != null)
                {
                    mFoodRingAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (aMsg.what == HANDLER_SELF_PROFILECHANGED)
        {
            // Reapplies the patched mSelfInfo after a name or avatar change.
            if (mShareListManager != null)
            {
                mShareListManager.updateProfileInfo(mSelfInfo.toUserBase());
                if (mFoodRingAdapter != null)
                {
                    mFoodRingAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (aMsg.what == HANDLER_REFRESH_LIST)
        {
            if (mFoodRingAdapter != null)
            {
                mFoodRingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the progress of the sending share with this table id in place and redraws. Only the
     * first match is changed; an unknown id changes nothing.
     */
    @Override
    public void OnShareSendProgress(final long aDBID, final int aProgress)
    {
        for (int i = 0; mCacheShare != null && i < mCacheShare.size(); i++)
        {
            // Matching is by the local database row id, because an unsent share has no server
            // share id yet.
            if (aDBID == mCacheShare.get(i).getTable_id())
            {
                mCacheShare.get(i).setSend_progress(aProgress);
                mCacheShareAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * A finished send removes the share from the sending list; the posted share then arrives
     * through storage events.
     */
    @Override
    public void OnShareSendFinish(final long aDBID)
    {
        for (int i = 0; mCacheShare != null && i < mCacheShare.size(); i++)
        {
            if (aDBID == mCacheShare.get(i).getTable_id())
            {
                mCacheShare.remove(i);
                mCacheShareAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Marks the matching sending share with -1, the same failed marker the upload callbacks write.
     */
    @Override
    public void OnShareSendFail(long aDBID)
    {
        for (int i = 0; mCacheShare != null && i < mCacheShare.size(); i++)
        {
            if (aDBID == mCacheShare.get(i).getTable_id())
            {
                mCacheShare.get(i).setSend_progress(-1);
                mCacheShareAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * When true, onResume redraws the list once and clears it.
     */
    private boolean mNeednotifyDataSetChanged = false;
    
    /**
     * Jumps to the top and reuses onRefresh, but only while the view exists, since mSwipeLayout is
     * null before initView and after onDestroy.
     */
    public void refreshContent()
    {
        if (mSwipeLayout != null)
        {
            mSwipeLayout.setRefreshing(true);
            mShareListView.setSelection(0);
            onRefresh();
        }

    }

    /**
     * Returns false while the comment bar is open, so a caller can close the bar before leaving.
     */
    public boolean iscanExit()
    {
        return !(mCommentView.getVisibility() == View.VISIBLE);
    }

    /**
     * Hides the emoji panel and the bar and saves the typed draft onto its target. It also enables
     * the Homepage bottom bar again and closes the keyboard; a closed bar is left as it is.
     */
    public void closeCommentView()
    {
        if (mCommentView != null && mCommentView.getVisibility() == View.VISIBLE)
        {
            mEmoticonsView.setVisibility(View.GONE);
            mEmojiKeyboardChangedIcon.setImageResource(R.drawable.rc_smiley_hover);
            // The draft is saved before the bar hides, so scrolling or going back never loses
            // typed text.
            saveUnSendComment();
            mCommentView.setVisibility(View.GONE);
            if (getBaseActivity() instanceof Homepage)
            {
                ((Homepage) getBaseActivity()).setBottomBarEnable(true);
            }
            closeKeyboard();
        }
    }

    /**
     * Back first closes an open comment bar; only when it is closed does back finish the activity.
     */
    @Override
    public void back()
    {
        if (mCommentView.getVisibility() == View.VISIBLE)
        {
            closeCommentView();
        }
        else
        {
            getBaseActivity().finish();
        }
    }

    private View mCommentView = null;
    private EmoticonsView mEmoticonsView = null;

    /**
     * Friend add and remove events do not change this list.
     */
    @Override
    public void OnFriendAdd(FriendBase aFriendBase)
    {
    }

    @Override
    public void OnFriendRemove(String aUserID)
    {
    }

    /**
     * A non-null changed friend is posted so its profile update reaches the loaded shares in
     * onHandleMessage.
     */
    @Override
    public void OnFriendChagend(FriendBase aFriendBase)
    {
        if (aFriendBase != null)
        {
            Message msg = obtainMessage();
            msg.what = HANDLER_PROFILECHANGED;
            msg.obj = aFriendBase;
            sendMessage(msg);
        }
    }

    @Override
    public void OnFriendShareCountChanged(String aUserID, int aShareCount)
    {
    }

    @Override
    public void OnFriendStoreCountChanged(String aUserID, int aStoreCount)
    {
    }

    @Override
    public void OnFriendAddStoreInfoChanged(String aFriendTotal, String aFriendStoreTotal, String aNewStoreTotal)
    {
    }

    /**
     * Only the all-friends scope reacts to an author's shares being removed.
     */
    @Override
    public void OnShareRemoveByAuthor(String aUserID)
    {
        if (mShareType == FoodShareUtils.ALLFRINED_TYPE)
        {
            Message msg = obtainMessage();
            msg.what = HANDLER_SHARE_REMOVE_BY_AUTHOR;
            msg.obj = aUserID;
            sendMessage(msg);
        }
    }

    /**
     * The new name is written into mSelfInfo before the message, because the handler rebuilds the
     * user from mSelfInfo. The message is sent even when aName or mSelfInfo is null.
     */
    @Override
    public void OnNewName(String aName)
    {
        if (mSelfInfo != null && aName != null)
        {
            mSelfInfo.setName(aName);
        }
        sendEmptyMessage(HANDLER_SELF_PROFILECHANGED);
    }

    @Override
    public void OnNewSex(int aSex)
    {

    }

    /**
     * Same as OnNewName, but for the avatar picture.
     */
    @Override
    public void OnNewAvatar(Pic aAvatar)
    {
        if (mSelfInfo != null && aAvatar != null)
        {
            mSelfInfo.setHead(aAvatar);
        }
        sendEmptyMessage(HANDLER_SELF_PROFILECHANGED);
    }

    /**
     * Birthday, signature, list and share-info changes do not affect this list.
     */
    @Override
    public void OnNewBirthDay(long aBirthday)
    {

    }

    @Override
    public void OnNewSignature(String aSignature)
    {

    }

    @Override
    public void OnNewListInfo(int aListTotal, String aListTitle, Pic aListImg)
    {

    }

    @Override
    public void OnNewShareInfo(int aShareTotal, String aShareTitle, Pic aShareImg)
    {

    }

}
