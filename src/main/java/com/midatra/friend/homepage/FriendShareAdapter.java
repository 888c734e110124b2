/*
 * Feeds a ListView with one user's food shares, loaded page by page by a FoodShareListUtil that
 * this adapter observes: initNewData configures the loader, and onComplete copies the loader's
 * list in and redraws. Rows use one of two layouts, video or other, and a ShareViewHolder fills
 * each row and reports taps back through an inner listener. That listener sends most taps on to an
 * outside listener but handles likes here. Likes and comments change the loader's data before the
 * server call and undo it on failure, while a delete changes local data only after the server
 * confirms. Scroll callbacks mark rows as scrolling while the user drags, and on Wi-Fi they start
 * the first fully visible video once scrolling stops.
 */
package com.midatra.friend.homepage;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.midatra.main.R;
import com.midatra.store.homepage.StoreBaseAdapter;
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

public class FriendShareAdapter extends StoreBaseAdapter implements OnDataLoadComplete {
	private BaseActivity mContext = null;
	private String mUserID = null;

	/**
	 * Set to 3 in the constructor, then passed both to the loader's setConfig and to each row's
	 * formateShareItemView.
	 */
	private int mShareType = 0;
	private FoodShareListUtil mShareListManager = null;

	/**
	 * Becomes true in onComplete and is never set back to false in this class.
	 */
	private boolean isLoadData = false;

	private UserInfo mSelfInfo = null;
	private ListView mListView = null;

	/**
	 * Passed to every row holder in getView; clearBitmap recycles each key it holds from the image
	 * loader's memory cache and then empties it.
	 */
	private ArrayList<String> mCacheBitmap = new ArrayList<String>();

	/**
	 * Null until the first onComplete, and getCount reports zero rows while it is null.
	 */
	private List<ShareDetail> mShareDetailList;

	/**
	 * Registers as an observer of a new loader so that onComplete runs when the loader reports
	 * data. The own account's user info is read once here and becomes the author of comments added
	 * locally by replyComment.
	 */
	public FriendShareAdapter(BaseActivity context, ListView aListView,
			String aUserID) {
		super();
		mListView = aListView;
		mContext = context;
		mUserID = aUserID;
		mShareListManager = new FoodShareListUtil(context);
		mShareListManager.addObserver(this);
		mShareType = 3;
		mSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
	}

	/**
	 * When offline, this only shows a network error. Otherwise a loading dialog stays up until the
	 * server answers. On success the share is removed from share storage, at-me storage and the
	 * loader, and the account's latest-share summary is replaced with the values the server
	 * returned before the list redraws. On failure the local data is left as it was.
	 */
	public void deleteShare(ShareBase aShareBase) {
		if (HttpTools.isNetConnect()) {
			mContext.showLoadingProgressDialog(R.string.waiting);
			ApiShare.getInstance().delete(mContext, aShareBase.getShare_id(),
					new OnDeleteShareListener() {

						@Override
						public void onSuccess(int shareid, int aShareTotal,
								String aShareContent, Pic aShareImg) {
							ShareInfoStorage.getInstance().delShare(shareid);
							
							ShareAtInfoStorage.getInstance().delAtme4ShareId(shareid);
							AccountInfoStorage.getInstance()
									.setLashShareInfo(aShareTotal,
											aShareContent, aShareImg);
							mShareListManager.deleteShare(shareid);
							notifyDataSetChanged();
							mContext.dismissProgressDialog();
						}

						@Override
						public void onFailure(String aResponseCode) {
							T.showShort(mContext,ErrorCode.getErrorStr(mContext, aResponseCode));
							mContext.dismissProgressDialog();
						}
					});
		} else {
			T.showLong(R.string.network_error);
		}

	}

	public boolean isLoadData() {
		return isLoadData;
	}

	public boolean isHaveMoreData() {
		return mShareListManager != null ? mShareListManager.isHaveMoreData()
				: false;
	}

	public void loadMoreShare() {
		if (mShareListManager != null) {
			int lastshareid = mShareListManager.getLastShareID();
			mShareListManager.loadMoreShare(lastshareid);
		}
	}

	/**
	 * startLoad runs before setConfig, and onComplete calls finishLoad once the loader reports
	 * back.
	 */
	public void initNewData() {
		startLoad();
		mShareListManager.setConfig(mShareType, mUserID);
	}

	private void setData(List<ShareDetail> aShareDetailList) {
		mShareDetailList = aShareDetailList;
		notifyDataSetChanged();
	}

	/**
	 * The outside listener may stay null, so every forward checks it first.
	 */
	private OnShareItemInfoListener mOutOnShareItemClickListener = null;

	public void setOnCommentClickListener(OnShareItemInfoListener aOnClickListener) {
		mOutOnShareItemClickListener = aOnClickListener;
	}

	public int getCount() {
		return mShareDetailList != null ? mShareDetailList.size() : 0;
	}

	/**
	 * Returns null instead of throwing for an index outside the list; for example, position -1 or
	 * a position equal to the size both give null.
	 */
	public ShareDetail getItem(int position) {
		return (position >= 0 && position < mShareDetailList.size()) ? mShareDetailList
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void clearBitmap() {
		if (mCacheBitmap != null && mCacheBitmap.size() > 0) {
			for (String t : mCacheBitmap) {
				AsyncImageLoader.deleteMemoryCache_Recycle(t);
			}
			mCacheBitmap.clear();
		}
	}

	/**
	 * Video shares map to type 0 and every other share type to 1, matching the two layouts getView
	 * inflates. The list therefore only recycles a row into an item of the same kind, and
	 * getViewTypeCount must stay 2 for these values.
	 */
	@Override
	public int getItemViewType(int position) {
		ShareDetail item = mShareDetailList.get(position);
		return item.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A recycled view already carries its ShareViewHolder as a tag, and a fresh view gets a new
	 * one. Either way the holder is refilled from the item on every call, with the inner listener,
	 * so row taps come back to this adapter.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder vh;
		ShareDetail item = mShareDetailList.get(position);
		if (convertView == null) {
			if (item.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO) {
				convertView = View.inflate(mContext,
						R.layout.foodlistvideoitem, null);
			} else {
				convertView = View.inflate(mContext, R.layout.foodlistitem,
						null);
			}

			vh = new ShareViewHolder();
			convertView.setTag(vh);
		} else {
			vh = (ShareViewHolder) convertView.getTag();
		}
		vh.formateShareItemView(mContext,
				vh.getShareItemViewHolder(convertView), mShareType, item,
				mCacheBitmap, mOnShareItemClickListener);
		return convertView;
	}

	/**
	 * Takes the same path as a scroll stopping: on Wi-Fi it may start the first fully visible
	 * video.
	 */
	public void resume() {
		if (mListView != null) {
			idlePlay(mListView);
		}
	}

	/**
	 * Only marks each visible row as scrolling through setIsScroll(true).
	 */
	public void pause() {
		if (mListView != null) {
			pausePlay(mListView);
		}
	}

	/**
	 * Stops the holder of each row currently attached to the list; the loop only reaches the
	 * list's present children.
	 */
	public void destroy() {
		if (mListView != null) {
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

	private void zanShare(ShareDetail aShareDetail, boolean isZan,ShareZan aShareZan) {
		if (mShareListManager != null) {
			if(aShareDetail.getZans()!=null && aShareDetail.getZans().length>0){
				ShareZan[] newzan = new ShareZan[aShareDetail.getZans().length+1];
				for(int i=0;i<aShareDetail.getZans().length;i++){
					newzan[i] = aShareDetail.getZans()[i];
				}
				newzan[aShareDetail.getZans().length] = aShareZan;
			}else{
				ShareZan[] newzan = new ShareZan[1];
				newzan[0] = aShareZan;
			}
		}
		// Stores the new like flag in the loader as 1 or 0 and redraws so the row shows it at
		// once.
		mShareListManager.setZan(aShareDetail.getBase().getShare_id(),
				isZan == true ? 1 : (0));
		notifyDataSetChanged();
	}

	/**
	 * Flips the like state before the request: getIsZan 0 gives iszanresult 1, a like, and 1 gives
	 * 0, an unlike. The tapped view stays disabled until the server answers, so it cannot send a
	 * second request meanwhile.
	 */
	private void zan(final ShareDetail aShareDetail, final View v) {
		v.setEnabled(false);
		final int iszan = aShareDetail.getBase().getIsZan();
		final int iszanresult = iszan == 1 ? 0 : 1;
		final ShareZan tShareZan = new ShareZan();
		tShareZan.setAddtime((int)(PublicFunction.getCurrentTime()/1000));
		tShareZan.setShare_id(aShareDetail.getBase().getShare_id());
		
		zanShare(aShareDetail, iszanresult == 1 ? true : false,tShareZan);
		ApiShare.getInstance().zan(mContext,
				aShareDetail.getBase().getShare_id(), iszanresult,
				new OnZanShareListener() {
					public void onSuccess(ShareZan zan) {
						v.setEnabled(true);
						// The server's like id is copied onto the ShareZan built before the
						// request.
						tShareZan.setZan_id(zan.getZan_id());
						// A new like stores the share's zan array, while an unlike removes the own
						// user's likes for this share from storage.
						if(iszanresult == 1){
							ShareZanInfoStorage.getInstance().setShareZanInfos(aShareDetail.getZans());
						}else{
							ShareZanInfoStorage.getInstance().cancelZans(PublicFunction.getUserId(), aShareDetail.getBase().getShare_id());
						}
					}

					public void onFailure(String aResponseCode) {
						v.setEnabled(true);
						// For response code 40011, the stored likes for this share are cancelled
						// and the flag keeps the requested value instead of being reverted. Any
						// other failure restores the previous value and shows the error.
						if (aResponseCode.equals("40011")) {
							if (mShareListManager != null) {
								ShareZanInfoStorage.getInstance().cancelZans(PublicFunction.getUserId(), aShareDetail.getBase().getShare_id());
								mShareListManager.setZan(aShareDetail.getBase()
										.getShare_id(), iszanresult);
							}
							notifyDataSetChanged();
						} else {
							if (mShareListManager != null) {
								mShareListManager.setZan(aShareDetail.getBase()
										.getShare_id(), iszan);
							}
							notifyDataSetChanged();
							T.showLong(ErrorCode.getErrorStrResId(mContext,
									aResponseCode));
						}
					}
				});
	}

	/**
	 * When scrolling stops at the bottom the outside listener is told to load more, for example
	 * with 20 rows and the last visible position at 19; after that a video may start. A drag marks
	 * rows as scrolling, and a fling changes nothing here. Every state is then forwarded to the
	 * outside listener.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onListReachBottom();
			}
			idlePlay(view);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			pausePlay(view);
			break;
		}
		if (mOutOnShareItemClickListener != null) {
			mOutOnShareItemClickListener.onScrollStateChanged(
					view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOutOnShareItemClickListener != null) {
			mOutOnShareItemClickListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 空闲状态下自动播放第一个完整可见的视频，
	 * 如果当前不是WIFI网络，则不自动进行播放
	 */
	private void idlePlay(AbsListView view) {
		if(HttpTools.getAPNType() == HttpTools.APNTYPE_WIFI){//wifi网络
			// The first pass clears the scrolling flag on every visible row; the second pass picks
			// at most one video to play.
			int showcount = view.getChildCount();
			for (int i = 0; i < showcount; i++) {
				View tShowView = view.getChildAt(i);
				if (tShowView != null && tShowView.getTag() != null
						&& tShowView.getTag() instanceof ShareViewHolder) {
					ShareViewHolder vh = (ShareViewHolder) tShowView.getTag();
					vh.setIsScroll(false);
				}
			}
			for (int i = 0; i < showcount; i++) {
				View tShowView = view.getChildAt(i);
				if (tShowView != null && tShowView.getTag() != null
						&& tShowView.getTag() instanceof ShareViewHolder) {
					View videoContaint = tShowView
							.findViewById(R.id.share_main_video);
					if (videoContaint != null) {
						Rect tRect = new Rect();
						// getLocalVisibleRect fills in the on-screen part of the view, so its
						// height equals the full height only when nothing is clipped. For example,
						// a video 300 px tall with 120 px off screen gives 180 and is skipped. The
						// > 0 test excludes views with zero height.
						videoContaint.getLocalVisibleRect(tRect);
						int viewheight = videoContaint.getHeight();
	
						if (tRect.height() == viewheight && tRect.height() > 0) {
							ShareViewHolder vh = (ShareViewHolder) tShowView.getTag();
							vh.playVideo();
							// Returning at the first match means each call starts at most one
							// video, the topmost fully visible one.
							return;
						}
					}
	
				}
			}
		}
	}

	private void pausePlay(AbsListView view) {
		int showcount = view.getChildCount();
		for (int i = 0; i < showcount; i++) {
			View tShowView = view.getChildAt(i);
			if (tShowView != null && tShowView.getTag() != null
					&& tShowView.getTag() instanceof ShareViewHolder) {
				ShareViewHolder vh = (ShareViewHolder) tShowView.getTag();
				vh.setIsScroll(true);
			}
		}
	}

	/**
	 * Runs each time the loader reports data: it sets the list, marks data as loaded and ends the
	 * loading state begun by startLoad.
	 */
	public void onComplete() {
		setData(mShareListManager.getFoodList());
		isLoadData = true;
		finishLoad();
	}

	/**
	 * Handed to every row holder. It forwards each callback to the outside listener, except likes,
	 * which go to zan, and the two cache callbacks, which do nothing here.
	 */
	private OnShareItemInfoListener mOnShareItemClickListener = new OnShareItemInfoListener() {

		@Override
		public void onStoreClick(int aStoreID, String aUserID) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onStoreClick(aStoreID, aUserID);
			}
		}

		@Override
		public void onZanClick(ShareDetail aShareDetail, View v) {
			zan(aShareDetail, v);
		}

		@Override
		public void onZhuanFaClick(ShareDetail sc) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onZhuanFaClick(sc);
			}
		}

		@Override
		public void onUserClick(UserBase aUserBase) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onUserClick(aUserBase);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onDeleteClick(ShareDetail aShareDetail) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onDeleteClick(aShareDetail);
			}
		}

		@Override
		public void onMoreUserClick(ShareDetail aShareDetail) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onMoreUserClick(aShareDetail);
			}
		}

		@Override
		public void onListReachBottom() {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onListReachBottom();
			}
		}

		@Override
		public void onDeleteCacheClick(ShareBase aShareBase) {

		}

		@Override
		public void onChongfaCacheClick(ShareBase aShareBase,
				View v) {

		}

		@Override
		public void onCommentClick(ShareDetail aShareDetail) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onCommentClick(aShareDetail);
			}
		}

		@Override
		public void onReplyCommentClick(ShareComment aComment) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onReplyCommentClick(aComment);
			}
		}

		@Override
		public void onEvalulationClick(ShareDetail aShareDetail) {
			if (mOutOnShareItemClickListener != null) {
				mOutOnShareItemClickListener.onEvalulationClick(aShareDetail);
			}
		}

	};

	/**
	 * A ShareComment means a reply to that comment and its author, who becomes the receiver. A
	 * ShareDetail means a top-level comment, with sharecommentid -1 and no user id. Any other
	 * object leaves shareid at -1. A local comment by the own user is added to the loader and
	 * shown before the request; on success the server copy overwrites it, and on failure it is
	 * removed.
	 */
	public void replyComment(Object tObject, String aComment) {
		int shareid = -1;
		int sharecommentid = -1;
		String sendcomment = aComment;
		String userid = null;
		if (tObject instanceof ShareComment) {
			shareid = ((ShareComment) tObject).getShare_id();
			sharecommentid = ((ShareComment) tObject).getId();
			userid = ((ShareComment) tObject).getAuthor().getUser_id();
		} else if (tObject instanceof ShareDetail) {
			shareid = ((ShareDetail) tObject).getBase().getShare_id();
			userid = null;
		}
		final ShareComment aShareComment = new ShareComment();
		if (tObject instanceof ShareComment) {
			shareid = ((ShareComment) tObject).getShare_id();
			sharecommentid = ((ShareComment) tObject).getId();
			userid = ((ShareComment) tObject).getAuthor().getUser_id();
			aShareComment.setReceiver(((ShareComment) tObject).getAuthor());
		} else if (tObject instanceof ShareDetail) {
			shareid = ((ShareDetail) tObject).getBase().getShare_id();
		}
		aShareComment.setAddtime((int)(PublicFunction.getCurrentTime()/1000));
		aShareComment.setAuthor(mSelfInfo.toUserBase());
		aShareComment.setContent(aComment);
		aShareComment.setShare_id(shareid);
		if(mShareListManager!=null){
			mShareListManager.addMoreComments(aShareComment);
		}
		notifyDataSetChanged();
		ApiShare.getInstance().comment(mContext, shareid, sharecommentid,
				sendcomment, userid, new OnCommentShareListener() {
					
					@Override
					public void onSuccess(ShareComment aSuccessShareComment) {
						T.showLong(R.string.share_reply_success);
						aShareComment.copy(aSuccessShareComment);
						aShareComment.setReplyComment(null);//发表成功，取消哪个回复
						notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(ErrorCode.getErrorStrResId(mContext, aResponseCode));
						if(mShareListManager!=null){
							mShareListManager.removeComment(aShareComment);
						}
						notifyDataSetChanged();
					}
				});
	}
}
