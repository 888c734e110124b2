/*
 * Backs a list of food shares for one store, in either the friends' view or the general view
 * chosen in the constructor. Data comes from a FoodShareListUtil that this adapter observes:
 * initNewData, loadNewShare and loadMoreShare ask it for shares, and onComplete copies its list in
 * and redraws. Each row is bound by a ShareViewHolder, which reports taps through an inner
 * listener; likes are handled here, and most other taps go on to the outer listener set by
 * setOnCommentClickListener. Scroll events decide when rows are marked as scrolling and when the
 * first fully visible video starts. Likes and replies change the list before the ApiShare call and
 * are undone on failure, while deletes change it only after success.
 */
package com.midatra.store.homepage;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnCommentShareListener;
import com.vellania.api.listener.OnDeleteShareListener;
import com.vellania.api.listener.OnZanShareListener;
import com.vellania.bussiness.FoodShareListUtil;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.network.http.HttpTools;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.share.FoodShareUtils;
import com.vellania.share.OnShareItemInfoListener;
import com.vellania.share.ShareViewHolder;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

public class StoreShareAdapter extends StoreBaseAdapter implements OnDataLoadComplete  {

    private BaseActivity mContext; 

    /**
     * Rows shown by the adapter; null until the first onComplete, which is why getCount falls back
     * to 0.
     */
    private List<ShareDetail> mShareDetailList ;

    /**
     * Store whose shares are listed; it is passed to the list manager as text in initNewData.
     */
    private int mStoreID = -1; 

    /**
     * Kept so that resume, pause and destroy can walk the visible rows without being given a view.
     */
    private ListView mListView = null;// 当前播放视频的列表

    /**
     * Set to 4 when built for friends and 2 otherwise; it is sent to the list manager and to every
     * row's formatting call.
     */
    private int mShareType = 0;
    
    private FoodShareListUtil mShareListManager = null;
    
    /**
     * Becomes true after the first onComplete and is never reset in this class.
     */
    private boolean isLoadData = false;

    /**
     * Read once at construction; replyComment uses it as the author of the comments it adds.
     */
    private UserInfo mSelfInfo = null;
    
    // 本地显示缓存的图片
    private ArrayList<String> mCacheBitmap = new ArrayList<String>();

    public StoreShareAdapter(BaseActivity context, ListView aListView, int aStoreID , boolean aIsFriends ) {

        super( );

        this.mContext = context;

        this.mStoreID = aStoreID;

        this.mListView = aListView;
        
        mShareListManager = new FoodShareListUtil(context);
        // Registers this adapter so the manager calls onComplete when a load finishes.
        mShareListManager.addObserver(this);

        if (aIsFriends) {
            mShareType = 4;
        } else {
            mShareType = 2;
        }
        
        mSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
    }
    
    public void deleteShare(ShareBase aShareBase){
        // The network is checked before the dialog is shown, so an offline tap only gets a toast
        // and sends no request.
        if (HttpTools.isNetConnect()) {
            mContext.showLoadingProgressDialog(R.string.waiting);
            
            ApiShare.getInstance().delete(mContext, aShareBase.getShare_id(), new OnDeleteShareListener(){

                @Override
                public void onSuccess(int shareid,int aShareTotal,String aShareContent,Pic aShareImg) {
                    // Only after the server confirms is the share removed from local storage, from
                    // its at-me records, from the manager's list and from the screen; the
                    // account's last-share summary is replaced with the total, content and image
                    // the server returns.
                    ShareInfoStorage.getInstance().delShare(shareid);
                    ShareAtInfoStorage.getInstance().delAtme4ShareId(shareid);
                    AccountInfoStorage.getInstance().setLashShareInfo(aShareTotal, aShareContent, aShareImg);
                    mShareListManager.deleteShare(shareid);
                    notifyDataSetChanged();
                    mContext.dismissProgressDialog();
                }

                @Override
                public void onFailure(String aResponseCode) {
                    T.showShort(mContext, ErrorCode.getErrorStr(mContext, aResponseCode));
                    mContext.dismissProgressDialog();
                }
                
            });
        } else {
            T.showLong(R.string.network_error);
        }
    }
    
    public boolean isLoadData(){
        return this.isLoadData;
    }
    
    public boolean isHaveMoreData(){
        // Reports no more data when there is no manager.
        return null != mShareListManager ? mShareListManager.isHaveMoreData() : false;
    }
    
    public void loadMoreShare(){
        if (null != mShareListManager) {
            // Asks for more shares anchored on the ID of the last share currently held.
            int lastshareid = mShareListManager.getLastShareID();
            mShareListManager.loadMoreShare(lastshareid);
        }
    }

    public void loadNewShare(){
        startLoad();
        if (null != mShareListManager) {
            // A refresh anchors on the first share ID instead, the opposite end of the list from
            // loadMoreShare.
            int lastshareid = mShareListManager.getFirstShareID();
            mShareListManager.loadNewShare(lastshareid);
        }
    }
    
    public void initNewData(){
        startLoad();
        // Hands the manager the share type and the store ID as text, so store 57 is sent as "57".
        mShareListManager.setConfig(mShareType, String.valueOf(mStoreID));
    }
    
    private void setData(List<ShareDetail> aShareDetailList){
        // Stores the given list reference as it is.
        this.mShareDetailList = aShareDetailList;
        notifyDataSetChanged();
    }

    /**
     * Set dining room Reply is clicked
     * 
     * @param aOnClickListener
     */
    public void setOnCommentClickListener(OnShareItemInfoListener aOnClickListener) {
        // The outer listener receives most row taps forwarded by mOnShareItemClickListener, plus
        // scroll and list-bottom events; it may stay null, and every forward checks for that.
        mOutOnShareItemClickListener = aOnClickListener;
    }
    

    @Override
    public int getCount() {

        return mShareDetailList != null ? mShareDetailList.size() : 0;
    }
    
    @Override
    public ShareDetail getItem(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < mShareDetailList.size() ? mShareDetailList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // Positions double as IDs, so a row's ID changes when rows above it are added or removed.
        return position;
    }
    
    public void clearBitmap(){
        // Recycles every bitmap key collected while rows were bound, then empties the list so a
        // second call does nothing.
        if(null != mCacheBitmap && mCacheBitmap.size() > 0 ){
            for( String t : mCacheBitmap ){
               AsyncImageLoader.deleteMemoryCache_Recycle(t);
            } 
            mCacheBitmap.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Video shares get view type 0 and all others get 1, matching the two layouts in getView;
        // with getViewTypeCount returning 2, the list reuses a row only for a row of the same
        // type.
        ShareDetail item = mShareDetailList.get(position);
        return item.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareDetail item = mShareDetailList.get(position);

        ShareViewHolder vh;
        if (convertView == null) {
            // The layout is chosen only when inflating, and a recycled view is reused as it is, so
            // video and non-video layouts stay apart only through the view type split above.
            if (item.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO) {
                convertView = View.inflate(mContext, R.layout.foodlistvideoitem,null);
            } else {
                convertView = View.inflate(mContext, R.layout.foodlistitem,null);
            }

            vh = new ShareViewHolder();

            // The holder is stored as the tag, and destroy, idlePlay and pausePlay look for it
            // there to reach each row.
            convertView.setTag(vh);
        } else {
            vh = (ShareViewHolder) convertView.getTag();
        }

        // Rows are bound with the internal listener, not the outer one, so like taps reach zan
        // here; mCacheBitmap is handed to every row, and clearBitmap later recycles whatever keys
        // it holds.
        vh.formateShareItemView(mContext, vh.getShareItemViewHolder(convertView), mShareType, item, 
                mCacheBitmap, mOnShareItemClickListener);

        return convertView;
    }

    
    public void destroy() {
        if (mListView != null) {
            // Only rows currently attached to the list are visited, and each row's holder is told
            // to stop.
            int showcount = mListView.getChildCount();
            for (int i = 0; i < showcount; i++) {
                View tShowView = mListView.getChildAt(i);
                if (tShowView != null && tShowView.getTag() != null
                        && tShowView.getTag() instanceof ShareViewHolder) {
                    ShareViewHolder vh = (ShareViewHolder) tShowView.getTag();
                    vh.stop();
                }
            }
        }
    }

    /**
     * resume
     */
    public void resume() {
        // Runs the same logic as the scroll-idle case, so nothing starts unless the connection is
        // Wi-Fi.
        idlePlay(mListView);
    }


    /**
     *  pause 
     */
    public void pause() {
        // Marks every visible row as scrolling.
        pausePlay(mListView);
    }

    /**
     * set zan
     * 
     * @param aShareDetail
     * @param isZan
     */
    private void zanShare(ShareDetail aShareDetail, boolean isZan,
            ShareZan aShareZan) {

        if (mShareListManager != null) {
            if (aShareDetail.getZans() != null
                    && aShareDetail.getZans().length > 0) {
                ShareZan[] newzan = new ShareZan[(aShareDetail.getZans()).length + 1];
                for (int i = 0; i < (aShareDetail.getZans()).length; i++) {
                    newzan[i] = (aShareDetail.getZans())[i];
                }

                newzan[(aShareDetail.getZans()).length] = aShareZan;
            } else {
                ShareZan[] newzan = new ShareZan[1];
                newzan[0] = aShareZan;
            }
        }
        // The new like state is written to the manager as 1 for liked or 0 for not, before the
        // server answers, and the list redraws at once.
        mShareListManager.setZan(aShareDetail.getBase().getShare_id(),
                isZan ? 1 : 0);
        notifyDataSetChanged();
    }
    
    /**
     * 赞
     */
    private void zan(final ShareDetail aShareDetail, final View v) {

        // The button stays disabled until one of the callbacks runs, so a second tap cannot send a
        // competing request.
        v.setEnabled(false);

        final int iszan = aShareDetail.getBase().getIsZan();
        // Toggles the current state: 1 becomes 0, and any other value becomes 1.
        final int iszanresult = (iszan == 1 ? 0 : 1);

        final ShareZan tShareZan = new ShareZan();
        // Time in seconds, from the milliseconds returned by getCurrentTime divided by 1000.
        tShareZan.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
        tShareZan.setShare_id(aShareDetail.getBase().getShare_id());

        // The screen is updated before the request, so a failure has to undo it.
        zanShare(aShareDetail, iszanresult == 1 ? true : false, tShareZan);

        ApiShare.getInstance().zan(mContext,
                aShareDetail.getBase().getShare_id(), iszanresult,
                new OnZanShareListener() {

                    @Override
                    public void onSuccess(ShareZan zan) {

                        v.setEnabled(true);

                        // The server's zan ID is copied into the local object created above.
                        tShareZan.setZan_id(zan.getZan_id());

                        // A new like saves the share's zans to storage, and an unlike clears this
                        // user's stored zans for the share.
                        if (iszanresult == 1) {
                            ShareZanInfoStorage.getInstance().setShareZanInfos(
                                    aShareDetail.getZans());
                        } else {
                            ShareZanInfoStorage.getInstance().cancelZans(
                                    PublicFunction.getUserId(),
                                    aShareDetail.getBase().getShare_id());
                        }

                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        
                        v.setEnabled(true);
                        // Response 40011 is handled apart from other failures: this user's stored
                        // zans for the share are cleared and the toggled value is kept rather than
                        // rolled back.
                        if (aResponseCode.equals("40011")) {
                            if (mShareListManager != null) {
                                ShareZanInfoStorage
                                        .getInstance()
                                        .cancelZans(
                                                PublicFunction.getUserId(),
                                                aShareDetail.getBase().getShare_id());
                                mShareListManager.setZan(aShareDetail
                                        .getBase().getShare_id(), iszanresult);
                            }
                            notifyDataSetChanged();
                        } else {
                            // Any other failure restores the value read before the tap and shows
                            // the error.
                            if (mShareListManager != null) {
                                mShareListManager.setZan(aShareDetail
                                        .getBase().getShare_id(), iszan);
                            }
                            notifyDataSetChanged();
                            T.showLong(ErrorCode.getErrorStrResId(mContext,aResponseCode));
                        }
                        
                    }

                });

    }

    /**
     * list stop scroll
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
        // To stop when rolling
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

            // The bottom counts as reached when the last visible position is the final index; with
            // 20 items, that is position 19.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {

                if(null != mOutOnShareItemClickListener){
                    mOutOnShareItemClickListener.onListReachBottom();
                }

            }

            idlePlay(view);

            break;
        // Rolling
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

            // A finger drag marks rows as scrolling; a fling falls to the default branch and
            // changes nothing.
            pausePlay(view);

            break;

        default:
            break;
        }
        // The outer listener sees every state change, after the local handling.
        if (null != mOutOnShareItemClickListener)
            mOutOnShareItemClickListener
                    .onScrollStateChanged(view, scrollState);
    }

    /**
     * play video movie
     * 
     * @param view
     */
    private void idlePlay(AbsListView view) {

        // videos play automatically only for APN type 3
        if (HttpTools.getAPNType() != HttpTools.APNTYPE_WIFI) {
            // Off Wi-Fi the method returns before any row is touched, so rows keep their scrolling
            // flag as well.
            return;
        }

        int showcount = view.getChildCount();

        // set list no can play video
        for (int i = 0; i < showcount; i++) {
            View tShowView = view.getChildAt(i);

            if (tShowView != null && tShowView.getTag() != null
                    && tShowView.getTag() instanceof ShareViewHolder) {
                ((ShareViewHolder) tShowView.getTag()).setIsScroll(false);
            }
        }

        // This second pass starts only the first row, from the top, whose video container is fully
        // on screen, then returns, so at most one video starts per call.
        for (int i = 0; i < showcount; i++) {

            View tShowView = view.getChildAt(i);

            if (tShowView != null && tShowView.getTag() != null
                    && tShowView.getTag() instanceof ShareViewHolder) {

                View videoContaint = tShowView
                        .findViewById(R.id.share_main_video);

                if (videoContaint != null) {

                    Rect tRect = new Rect();
                    videoContaint.getLocalVisibleRect(tRect);

                    int viewheight = videoContaint.getHeight();

                    // Full visibility means the visible rect height equals the view height and is
                    // above zero: a 300 px container showing all 300 px plays, one clipped to 200
                    // px is skipped, and a zero-height one never plays.
                    if (tRect.height() == viewheight && tRect.height() > 0) {
                        ShareViewHolder vh = (ShareViewHolder) tShowView
                                .getTag();
                        vh.playVideo();
                        return;
                    }
                }
            }

        }
    }

    /**
     * mark list items as scrolling
     * 
     * @param view
     */
    private void pausePlay(AbsListView view) {

        int showcount = view.getChildCount();

        for (int i = 0; i < showcount; i++) {
            View tShowView = view.getChildAt(i);

            if (tShowView != null && tShowView.getTag() != null
                    && tShowView.getTag() instanceof ShareViewHolder) {
                ((ShareViewHolder) tShowView.getTag()).setIsScroll(true);
            }
        }
    }

    /**
     * list scroll
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Scroll positions are passed on unchanged to the outer listener when one is set.
        if (null != mOutOnShareItemClickListener)
            mOutOnShareItemClickListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
    }

    @Override
    public void onComplete() {
        // Called by the manager after each load; the whole list is taken from the manager again
        // rather than appended.
        setData(mShareListManager.getFoodList());
        isLoadData = true;
        finishLoad();
    }
    
    private OnShareItemInfoListener mOutOnShareItemClickListener = null;
    /**
     * Given to every row in getView: it forwards taps to the outer listener when one is set,
     * handles likes itself, and ignores the list-bottom, delete-cache and Chongfa-cache events.
     */
    private OnShareItemInfoListener mOnShareItemClickListener = new OnShareItemInfoListener() {

        @Override
        public void onZhuanFaClick(final ShareDetail sc) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onZhuanFaClick(sc);
            }
        }

        @Override
        public void onEvalulationClick(ShareDetail aShareDetail) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onEvalulationClick(aShareDetail);
            }
        }

        @Override
        public void onMoreUserClick(ShareDetail aShareDetail) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onMoreUserClick(aShareDetail);
            }
        }

        @Override
        public void onZanClick(ShareDetail aShareDetail, View v) {
            zan(aShareDetail, v);
        }

        @Override
        public void onUserClick(UserBase aUserBase) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onUserClick(aUserBase);
            }
        }

        /**
         * onStoreClick
         */
        @Override
        public void onStoreClick(int aStoreID, String aUserID) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onStoreClick(aStoreID, aUserID);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onScrollStateChanged(view,
                        scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onListReachBottom() {

        }

        @Override
        public void onReplyCommentClick(ShareComment aComment) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onReplyCommentClick(aComment);
            }
            
        }

        @Override
        public void onDeleteCacheClick(ShareBase aShareBase) {

        }

        @Override
        public void onCommentClick(ShareDetail aShareDetail) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onCommentClick(aShareDetail);
            }
        }

        @Override
        public void onChongfaCacheClick(ShareBase aShareBase, View v) {
            
        }

        @Override
        public void onDeleteClick(ShareDetail aShareDetail) {
            if (null != mOutOnShareItemClickListener) {
                mOutOnShareItemClickListener.onDeleteClick(aShareDetail);
            }
        }

    };
    
    public void replyComment(Object tObject, final String aComment ) {
        
        // Defaults for a reply to the share itself: no parent comment (-1) and no target user.
        int shareid = -1;
        int sharecommentid = -1;
        String sendcomment = aComment;
        String userid = null ;
        
        // A reply to a comment takes the share, the parent comment ID and the author from that
        // comment, while a reply to a ShareDetail takes only its share ID; any other object leaves
        // shareid at -1.
        if (tObject instanceof ShareComment) {
            shareid = ((ShareComment) tObject).getShare_id();
            sharecommentid = ((ShareComment) tObject).getId();
            userid = ((ShareComment) tObject).getAuthor().getUser_id();
        } else {
            if (tObject instanceof ShareDetail) {
                shareid = ((ShareDetail) tObject).getBase().getShare_id();
                userid = null;
            }
        }

        final ShareComment aShareComment = new ShareComment();
        
        if (tObject instanceof ShareComment) {
            shareid = ((ShareComment) tObject).getShare_id();
            sharecommentid = ((ShareComment) tObject).getId();
            userid = ((ShareComment) tObject).getAuthor().getUser_id();
            // Only comment replies get a receiver, the author of the comment being answered.
            aShareComment.setReceiver(((ShareComment) tObject).getAuthor());
        } else {
            if (tObject instanceof ShareDetail) {
                shareid = ((ShareDetail) tObject).getBase().getShare_id();
            }
        }

        aShareComment.setAddtime((int) (PublicFunction
                .getCurrentTime() / 1000));
        // The author is the user read at construction, so later account changes are not reflected
        // here.
        aShareComment.setAuthor(mSelfInfo.toUserBase());
        aShareComment.setContent(aComment);
        aShareComment.setShare_id(shareid);
        if (mShareListManager != null) {
            // The comment is added and shown before the server responds.
            mShareListManager.addMoreComments(aShareComment);
        }

        notifyDataSetChanged();

        ApiShare.getInstance().comment(mContext, shareid, sharecommentid,
                sendcomment,userid, new OnCommentShareListener() {

                    @Override
                    public void onSuccess(ShareComment aSuccessShareComment) {
                        T.showLong(R.string.share_reply_success);
                        // On success, the object already in the list is updated from the server's
                        // comment and its reply comment is cleared, so the list keeps a single
                        // entry.
                        aShareComment.copy(aSuccessShareComment);
                        aShareComment.setReplyComment(null);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        T.showLong(ErrorCode.getErrorStrResId(mContext, aResponseCode));
                        if (mShareListManager != null) {
                            // On failure, the same object is removed, which undoes the early
                            // insert.
                            mShareListManager.removeComment(aShareComment);
                        }
                        notifyDataSetChanged();

                    }


                });

    }


}
