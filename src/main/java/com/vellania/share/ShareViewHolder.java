/*
 * Binds one share record to a list-row view and drives that row's inline video.
 * getShareItemViewHolder collects the row's child views into a ShareItemViewHolder that this
 * object keeps. formateShareItemView then fills those views from a ShareDetail, and it writes to
 * the kept holder rather than to its vh argument, so getShareItemViewHolder must run first. The
 * click listeners read their target from view tags set during binding, call stop(), and forward to
 * the OnShareItemInfoListener. For video, playVideo and play resolve a URL, then either play a
 * cached file or download it through VideoCache. The TextureVideoView callbacks update mIsPlay and
 * the played flag, and all these paths share mShareDetail, mPlayVideoUrl, mIsPlay and
 * mIsEnablePlay.
 */
package com.vellania.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.midatra.store.StoreUtils;
import com.midatra.video.TextureVideoView;
import com.midatra.video.cache.VideoCache;
import com.midatra.video.cache.VideoCacheInterface;
import com.vellania.adapter.MediaPlayerManager;
import com.vellania.api.ApiConfig;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.emoji.LocalLinkMovementMethod;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.CircularImage;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.sharecommentview.CommentClickListener;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareViewHolder {
	/**
	 * Maximum number of liker avatars shown. When a share has more likes than this, the "more"
	 * text view shows a count instead.
	 */
	private int mZanCountPerLine = 5;
	/**
	 * Square size for the main image and the video view. It is computed once from the row's width
	 * on the first image or video bind and reused on later binds.
	 */
	private FrameLayout.LayoutParams mImageLayoutParams = null;
	/**
	 * Layout params shared by every liker avatar and the "more" count view. They are built on the
	 * first bind from a dimension resource with 3dp side margins.
	 */
	private android.widget.LinearLayout.LayoutParams mZanAvatarLayoutParams = null;
	
	/**
	 * Created lazily by getShareItemViewHolder and reused. Binding and all listeners read views
	 * from this field.
	 */
	private ShareItemViewHolder mShareItemViewHolder = null;

	/**
	 * The share currently bound. Click listeners, the video methods and stop() all read it, so it
	 * is replaced on every bind.
	 */
	private ShareDetail mShareDetail = null;
	
	/**
	 * URL of the video last requested by play(). Cache callbacks ignore results whose URL differs,
	 * which drops downloads started before the row was rebound. It is cleared on each bind and
	 * when a load fails.
	 */
	private String mPlayVideoUrl = null;
	
	/**
	 * True between onPlayStart and onPlayFinish or onPlayError. A bind that finds it true calls
	 * playVideo again at the end.
	 */
	private boolean mIsPlay = false;
	
	//避免滑动中播放
	private boolean mIsEnablePlay = true;
	
	/**
	 * Returns null until getShareItemViewHolder(View) has been called at least once.
	 */
	public ShareItemViewHolder getShareItemViewHolder() {
		return mShareItemViewHolder;
	}
	
	/**
	 * Replaced on every bind. Every forwarding listener checks it for null, so clicks before the
	 * first bind do nothing.
	 */
	private OnShareItemInfoListener mOnShareItemClickListener = null;

	/**
	 * Every listener below casts the tag that doShareItemView put on the clicked view, so the tag
	 * type set there must match the cast here. This one expects a ShareDetail and is attached only
	 * to the "do evaluate" view.
	 */
	private View.OnClickListener mOnDoEvalulationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareViewHolder.this.stop();
			final ShareDetail sc = (ShareDetail)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onEvalulationClick(sc);
		}
	};

	/**
	 * Attached only to comments written by someone other than the current user. Their tag is the
	 * ShareComment itself, so the reply targets that comment.
	 */
	private View.OnClickListener mOnReplyCommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareViewHolder.this.stop();
			final ShareComment sc = (ShareComment)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onReplyCommentClick(sc);
		}
	};

	/**
	 * The delete view's tag is the whole ShareDetail. Whether the view is visible is decided
	 * during binding.
	 */
	private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareViewHolder.this.stop();
			final ShareDetail sc = (ShareDetail)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onDeleteClick(sc);
		}
	};

	/**
	 * The tag is the raw share text, not the formatted or truncated version, so the preview shows
	 * the full content. The content view and the "more" view both use this listener.
	 */
	private View.OnClickListener mOnContentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String content = (String)v.getTag();
			FoodShareUtils.showShareContentPreview(v.getContext(), content);
			
			ShareViewHolder.this.stop();
		}
	};
	
	/**
	 * The button is disabled before forwarding so repeated taps are not delivered. It becomes
	 * tappable again only when a later bind calls setEnabled(true). The view itself is passed on
	 * so the receiver can reach it.
	 */
	private View.OnClickListener mOnZanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareViewHolder.this.stop();
			v.setEnabled(false);
			final ShareDetail sc = (ShareDetail)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onZanClick(sc, v);
		}
	};

	/**
	 * Used by the comment button and by comments the current user wrote. In both cases the tag is
	 * the ShareDetail, so the share as a whole is commented on.
	 */
	private View.OnClickListener mOnCommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareViewHolder.this.stop();
			final ShareDetail sc = (ShareDetail)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onCommentClick(sc);
		}
	};

	/**
	 * The tag is the store id, boxed as an Integer by setTag in the store-detail section. This
	 * listener does not go through OnShareItemInfoListener and opens the group-buy page directly.
	 */
	private View.OnClickListener mOnTuanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int storeid = (Integer)v.getTag();
			PublicFunction.gotoTuan(v.getContext(),storeid);
			ShareViewHolder.this.stop();
		}
	};

	/**
	 * The reload view sits in the same FrameLayout as the main image, so the image is found
	 * through the parent. If the stored URL is null or empty, nothing is loaded, but video is
	 * still stopped.
	 */
	private View.OnClickListener mReloadImgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String imgurl = (String)v.getTag();
			if (imgurl != null
					&& imgurl.length() > 0) {
				ImageView t = (ImageView)((FrameLayout)v.getParent()).findViewById(R.id.share_main_image);
				AsyncImageLoader.setAsynShareImages(t,
						imgurl,mImageLoadingListener);				
			}
			ShareViewHolder.this.stop();
		}
	};

	/**
	 * The instanceof check is needed because the pseudo-location branches set the store view's tag
	 * to null. The id from the attached StoreBase takes precedence over the share's own store_id.
	 * For example, store_id 12 with a StoreBase whose id is 15 forwards 15.
	 */
	private View.OnClickListener mOnStoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Object obj = v.getTag();
			if(obj != null
					&& obj instanceof ShareDetail){
				final ShareDetail sc = (ShareDetail)v.getTag();
				if (mOnShareItemClickListener != null){
					int storeid = sc.getBase().getStore_id();
					
					if(sc.getBase().getStorebase() != null){
						storeid = sc.getBase().getStorebase().getId();
					}
					mOnShareItemClickListener
							.onStoreClick(storeid,sc.getBase().getAuthor().getUser_id());
				}
			}
			
			ShareViewHolder.this.stop();
		}
	};

	/**
	 * Attached to the "+N" count shown when likes exceed mZanCountPerLine.
	 */
	private View.OnClickListener mOnMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ShareDetail sc = (ShareDetail)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onMoreUserClick(sc);
			ShareViewHolder.this.stop();
		}
	};

	/**
	 * Forwards to the listener before stopping video, unlike the listeners above, which stop
	 * first.
	 */
	private View.OnClickListener mZhuanFaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ShareDetail sc = (ShareDetail)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onZhuanFaClick(sc);
			ShareViewHolder.this.stop();
		}
	};

	/**
	 * The tag is a UserBase, set both on liker avatars and on the header view.
	 */
	private View.OnClickListener mOnUserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final UserBase sc = (UserBase)v.getTag();
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener
						.onUserClick(sc);
			ShareViewHolder.this.stop();
		}
	};
	
	/**
	 * Toggles the loading and reload views, which are siblings of the image inside its parent
	 * FrameLayout. Every callback casts the parent, so the image must stay a direct child of a
	 * FrameLayout. Start shows loading, failure or cancel shows reload, and completion hides both.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			FrameLayout vg = (FrameLayout)view.getParent();
			vg.findViewById(R.id.share_main_image_loading).setVisibility(
					View.VISIBLE);
			vg.findViewById(
					R.id.share_main_image_reload)
					.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			final FrameLayout vg = (FrameLayout)view.getParent();
			vg.findViewById(R.id.share_main_image_reload).setVisibility(
					View.VISIBLE);
			vg.findViewById(
					R.id.share_main_image_loading).setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves whatever the view already shows, but both overlays are still
			// hidden below.
			if(loadedImage != null){
				final ImageView imageView = (ImageView)view;
				imageView.setImageBitmap(loadedImage);
			}
			
			final FrameLayout vg = (FrameLayout)view.getParent();
			vg.findViewById(R.id.share_main_image_loading).setVisibility(
					View.GONE);
			vg.findViewById(
					R.id.share_main_image_reload)
					.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			final FrameLayout vg = (FrameLayout)view.getParent();
			vg.findViewById(R.id.share_main_image_reload).setVisibility(
					View.VISIBLE);
			vg.findViewById(
					R.id.share_main_image_loading).setVisibility(View.GONE);
		}
	};

	/**
	 * Handles links inside formatted share text. Ids carry a type prefix: "storeid:42" opens store
	 * 42 for the current user, and "userid:abc" opens the profile "abc". Ids with any other prefix
	 * only stop video.
	 */
	private CommentClickListener mCommentClickListener = new CommentClickListener() {

		@Override
		public void onClick(Context aContext, String aFriendID) {
			ShareViewHolder.this.stop();
			
			if (aFriendID.startsWith("storeid:")) {
				String storeid = aFriendID.replace("storeid:", "");
				StoreUtils.showStoreDetailView(aContext,
						PublicFunction.String2int(storeid),
						PublicFunction.getUserId());
				
			} else if (aFriendID.startsWith("userid:")) {
				UserProfileUtils.showUserProfile(aContext,
						aFriendID.replace("userid:", ""));
			}
		}
	};
	
	/**
	 * Called by the list as scrolling starts and stops. While scrolling, a live media player is
	 * stopped and playback is disabled, so a download that finishes mid-scroll resets to the cover
	 * instead of starting. Ending a scroll only re-enables playback and does not start it.
	 */
	public void setIsScroll(boolean aIsScroll){
		if(aIsScroll){
			if(MediaPlayerManager.getInstance().isAlived()){
				stop();
			}
			
			mIsEnablePlay = false;
		} else {
			mIsEnablePlay = true;
		}
	}
	
	/**
	 * Auto-play entry point. It acts only on video shares not yet marked as played, and it first
	 * forces playback to be enabled. Any exception, including a missing holder or share, is only
	 * logged.
	 */
	public void playVideo(){
		try {
			mIsEnablePlay = true;
			if(mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO
					&& !mShareDetail.getBase().isVideoPlayed()){
				final Rect r = new Rect();
				final int[] location = new int[2];
				mShareItemViewHolder.videoContainer.getLocationOnScreen(location);
				mShareItemViewHolder.videoContainer.getLocalVisibleRect(r);
				
				final int y = location[1];
				
				final int viewheight = mShareItemViewHolder.videoContainer.getHeight();

				// only play when the video view is fully visible on screen
				if(r.height() == viewheight
						&& y > 0){
					// This checks that the bottom edge is on screen. With a 1920px screen and a
					// 1080px view, y = 400 gives 1520 > 1080 and plays; y = 900 gives 1020 and
					// does not.
					if(PublicFunction.getScreenHeight() - y > viewheight){
						play();
					}
				}
			}
		} catch(Exception e){
			BFLOG.e("playVideo", e.toString());
		}
	}
	
	/**
	 * A vid of -1 means there is no video. Loading is shown only when the URL changes, because on
	 * a repeat request for the same URL a download may already be running. A cached file plays at
	 * once with the cover hidden; otherwise the download is started and onFinish plays it.
	 */
	private void play(){
		if(mShareItemViewHolder != null
				&& mShareDetail.getBase().getVideoBase().getVid() != -1){
			String videourl = ApiConfig.getVideoUrl(mShareDetail.getBase().getVideoBase());
			if(videourl != null
					&& !videourl.equals(mPlayVideoUrl)){
				mPlayVideoUrl = videourl;
				mShareItemViewHolder.imgloadingview.setVisibility(View.VISIBLE);
			}
			String path = VideoCache.getInstance().getVideoPath(mPlayVideoUrl);
			mShareItemViewHolder.doPlayVideo.setVisibility(View.GONE);
			
			if(path != null
					&& path.length() > 0){
				mShareItemViewHolder.img.setVisibility(View.GONE);
				mShareItemViewHolder.videoContainer.play(path);
			} else {
				VideoCache.getInstance().loadVideo(mPlayVideoUrl, mCacheInterface);
			}
		}
	}
	
	/**
	 * Attached to the play button on video shares. Unlike playVideo, it does not check whether the
	 * view is visible or already played.
	 */
	private View.OnClickListener mPlayVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			play();
		}
	};

	/**
	 * Tapping the running video stops it and restores the cover.
	 */
	private View.OnClickListener mStopVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stop();
		}
	};

	/**
	 * Download callbacks from VideoCache. onLoading does not compare the URL, so progress shows
	 * for whatever download reports to this row.
	 */
	private VideoCacheInterface mCacheInterface = new VideoCacheInterface() {
		
		@Override
		public void onLoading(String aUrl, int aPercent) {
			// At 100 the progress views are hidden; otherwise the percent is shown, for example
			// "37%".
			if(aPercent == 100){
				mShareItemViewHolder.imgloadingview.setVisibility(View.GONE);
				mShareItemViewHolder.imgloadingPercentView.setVisibility(View.GONE);
			} else {
				mShareItemViewHolder.imgloadingview.setVisibility(View.VISIBLE);
				mShareItemViewHolder.imgloadingPercentView.setVisibility(View.VISIBLE);
				mShareItemViewHolder.imgloadingPercentView.setText(aPercent + "%");
			}
		}
		
		@Override
		public void onFinish(String aUrl, String aPath) {
			// Ignores downloads for a URL other than the one currently requested, such as one
			// started before the row was rebound to another share.
			if(mPlayVideoUrl != null
					&& mPlayVideoUrl.equals(aUrl)
					&& mShareItemViewHolder.videoContainer != null){
				if(mIsEnablePlay){
					mShareItemViewHolder.videoContainer.play(aPath);
				} else {
					if(mShareItemViewHolder.videoContainer != null){
						mShareItemViewHolder.videoContainer.setVisibility(View.VISIBLE);
						mShareItemViewHolder.videoContainer.setNull();
					}
					mShareItemViewHolder.img.setVisibility(View.VISIBLE);
					mShareItemViewHolder.doPlayVideo.setVisibility(View.VISIBLE);
					
					mShareItemViewHolder.imgloadingview.setVisibility(View.GONE);
					mShareItemViewHolder.imgloadingPercentView.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public void onFail(String aUrl) {
			// Clearing the URL means the next play() treats the video as new and shows the loading
			// view again.
			if(mPlayVideoUrl != null
					&& mPlayVideoUrl.equals(aUrl)){
				mPlayVideoUrl = null;
				if(mShareItemViewHolder.videoContainer != null){
					mShareItemViewHolder.videoContainer.setVisibility(View.VISIBLE);
					mShareItemViewHolder.videoContainer.setNull();
				}
				mShareItemViewHolder.img.setVisibility(View.VISIBLE);
				mShareItemViewHolder.doPlayVideo.setVisibility(View.VISIBLE);
				
				mShareItemViewHolder.imgloadingview.setVisibility(View.GONE);
				mShareItemViewHolder.imgloadingPercentView.setVisibility(View.GONE);
				T.showLong(R.string.share_play_loading_fail);
			}
		}
	};

	/**
	 * The holder object is created once, but every field is looked up again from the given
	 * convertView. This keeps the holder pointing at the latest view passed in, and the same
	 * shared instance is returned each time.
	 */
	public ShareItemViewHolder getShareItemViewHolder(View convertView) {
		if (mShareItemViewHolder == null)
			mShareItemViewHolder = new ShareItemViewHolder();

		mShareItemViewHolder.author_avatar = (ImageView) convertView
				.findViewById(R.id.foodlist_group_avatar);
		mShareItemViewHolder.shopname = (EmojiTextView) convertView
				.findViewById(R.id.share_store_name_tag);
		mShareItemViewHolder.author_name = (EmojiTextView) convertView
				.findViewById(R.id.foodlist_group_title);
		mShareItemViewHolder.sendtimeview = (TextView) convertView
				.findViewById(R.id.foodlist_group_time);
		mShareItemViewHolder.img = (ImageView) convertView
				.findViewById(R.id.share_main_image);
		mShareItemViewHolder.imgcontainer = (FrameLayout) convertView
				.findViewById(R.id.share_main_image_container);
		mShareItemViewHolder.pinglun = (LinearLayout) convertView
				.findViewById(R.id.pinglun);
		mShareItemViewHolder.pinglun_topline = convertView
				.findViewById(R.id.pinglun_top_line);
		mShareItemViewHolder.price = (TextView) convertView
				.findViewById(R.id.share_food_price);
		mShareItemViewHolder.zanbtn = (ImageView) convertView
				.findViewById(R.id.share_content_zan_btn);
		mShareItemViewHolder.commnetbtn = (ImageView) convertView
				.findViewById(R.id.share_content_comment_btn);
		mShareItemViewHolder.zhuanfabtn = (ImageView) convertView
				.findViewById(R.id.share_main_zhuanfa);
		mShareItemViewHolder.storeview = convertView
				.findViewById(R.id.store_info_view);
		mShareItemViewHolder.pinglun_zan = (LinearLayout) convertView
				.findViewById(R.id.pinglun_zan);
		mShareItemViewHolder.content = (CommentViewTextView) convertView
				.findViewById(R.id.share_main_content);
		mShareItemViewHolder.headerview = convertView
				.findViewById(R.id.foodlist_group_bg);
		mShareItemViewHolder.delete = (TextView) convertView
				.findViewById(R.id.delete);
		mShareItemViewHolder.shoplocation = (TextView) convertView
				.findViewById(R.id.shoplocation);
		mShareItemViewHolder.food_name = (TextView) convertView
				.findViewById(R.id.food_name);
		mShareItemViewHolder.contentmore = (TextView) convertView
				.findViewById(R.id.share_main_content_more);
		mShareItemViewHolder.storedetail = convertView
				.findViewById(R.id.share_main_store);
		mShareItemViewHolder.storedetailavatar = (ImageView) convertView
				.findViewById(R.id.store_avatar_image);
		mShareItemViewHolder.storedetailname = (EmojiTextView) convertView
				.findViewById(R.id.store_name_view);
		mShareItemViewHolder.storetuan = (ImageView) convertView
				.findViewById(R.id.store_name_tuan);
		mShareItemViewHolder.storedetaillocation = (TextView) convertView
				.findViewById(R.id.store_location_view);
		mShareItemViewHolder.remark = convertView
				.findViewById(R.id.share_main_content_remark);
		mShareItemViewHolder.addstoretips = (CommentViewTextView) convertView
				.findViewById(R.id.share_main_content_remark_add_store);
		mShareItemViewHolder.evalulationview = (TextView) convertView
				.findViewById(R.id.share_main_content_remark_evalulation);
		mShareItemViewHolder.evalulationcontainview = convertView
				.findViewById(R.id.share_main_content_remark_evalulation_container);
		mShareItemViewHolder.evalulationdoview = convertView
				.findViewById(R.id.share_main_content_remark_do_evaluate);
		
		// Overlays on the image container. The loading and reload views are the same ones
		// mImageLoadingListener toggles through the image's parent.
		mShareItemViewHolder.imgloadingview = convertView
				.findViewById(R.id.share_main_image_loading);
		mShareItemViewHolder.imgloadingPercentView = (TextView)convertView
				.findViewById(R.id.share_main_loading_percent);
		mShareItemViewHolder.imgreloadingview = convertView
				.findViewById(R.id.share_main_image_reload);
		mShareItemViewHolder.videoTagView = (ImageView)convertView
				.findViewById(R.id.share_main_video_tag);
		
		// Play button and video surface used only by video shares. Later code null-checks them
		// before use.
		mShareItemViewHolder.doPlayVideo = (ImageView)convertView
				.findViewById(R.id.share_main_video_play);
		mShareItemViewHolder.videoContainer = (TextureVideoView)convertView
				.findViewById(R.id.share_main_video);

		
		mShareItemViewHolder.share_main_content_remark_price = convertView
				.findViewById(R.id.share_main_content_remark_price);
		mShareItemViewHolder.share_main_content_remark_price_content = (TextView)convertView
				.findViewById(R.id.share_main_content_remark_price_content);
		mShareItemViewHolder.share_main_content_remark_price_content_detail_money = (TextView)convertView
				.findViewById(R.id.share_main_content_remark_price_content_detail_money);
		
		return mShareItemViewHolder;
	}

	/**
	 * Any exception while binding is printed and swallowed. A malformed share then leaves the row
	 * partly bound instead of ending the list's getView.
	 */
	public void formateShareItemView(Context aContext,ShareItemViewHolder vh,
			int aShareType, ShareDetail aShare,
			ArrayList<String> aCacheBitmap,OnShareItemInfoListener aOnShareItemInfoListener) {
		try{
			doShareItemView(aContext,vh,
					aShareType,aShare,
					aCacheBitmap,aOnShareItemInfoListener);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters here. The URL is reset and the share stored first, so video callbacks and
	 * listeners see the new data. Each section below resets the visibility of the views it owns,
	 * because rows are recycled.
	 */
	private void doShareItemView(Context aContext,ShareItemViewHolder vh,
			int aShareType, ShareDetail aShare,
			ArrayList<String> aCacheBitmap,OnShareItemInfoListener aOnShareItemInfoListener) throws Exception{

		mPlayVideoUrl = null;
		
		mShareDetail = aShare;
		
		// Avatar size comes from a dimension resource, with 3dp converted to px on the left and
		// right.
		if(mZanAvatarLayoutParams == null){
			int zanAvatarSize = aContext.getResources().getDimensionPixelSize(R.dimen.share_listitem_zan_avatar_size);
			mZanAvatarLayoutParams = new LinearLayout.LayoutParams(zanAvatarSize, zanAvatarSize);
			mZanAvatarLayoutParams.setMargins((int)PublicFunction.dip2px(aContext, 3), 0, (int)PublicFunction.dip2px(aContext, 3), 0);
		}
		
		mOnShareItemClickListener = aOnShareItemInfoListener;
		
		// With no share or no base, no view is touched and the row keeps its previous content. The
		// playback check at the end still runs.
		if(mShareDetail != null
				&& mShareDetail.getBase() != null){
			// addtime is in seconds, as the delete-window check multiplies it by 1000.
			final int time = mShareDetail.getBase().getAddtime();

			mShareItemViewHolder.sendtimeview.setText(PublicFunction.Calculate(
					aContext, time));
			mShareItemViewHolder.author_name.setEmojiText(mShareDetail.getBase()
					.getAuthor().getshowName());

			final String avatarurl = ApiConfig.getIconPicUrl(mShareDetail
					.getBase().getAuthor().getHead().getPic_url(), mShareDetail
					.getBase().getAuthor().getHead().getPic_id());
			AsyncImageLoader.setAsynAvatarImages(mShareItemViewHolder.author_avatar,
					avatarurl);

			// The unit suffix is appended only when it is missing. For "25" the text becomes label
			// + "25" + unit, while a price already ending in the unit gets it only once.
			String price = mShareDetail.getBase().getPrice();
			if (price != null && price.trim().length() > 0) {
				mShareItemViewHolder.food_name.setVisibility(View.VISIBLE);
				if(price.endsWith(aContext.getString(R.string.price_unit))){
					mShareItemViewHolder.price.setText(aContext
							.getString(R.string.price) + price);
				} else {
					mShareItemViewHolder.price.setText(aContext
							.getString(R.string.price) + price + aContext.getString(R.string.price_unit));
				}
			} else {
				mShareItemViewHolder.food_name.setVisibility(View.GONE);
				mShareItemViewHolder.price.setText(null);
			}

			// All existing comment children are hidden first, then reused by index, and new ones
			// are created when there are more comments than children. With 3 children and 5
			// comments, 3 are reused and 2 added; with 2 comments, the third child stays hidden.
			final ShareComment[] comments = mShareDetail.getComments();
			if (comments != null && comments.length > 0) {

				final int childcount = mShareItemViewHolder.pinglun.getChildCount();
				for (int i = 0; i < childcount; i++) {
					mShareItemViewHolder.pinglun.getChildAt(i).setVisibility(
							View.GONE);
				}

				for (int i = 0; i < comments.length; i++) {
					CommentViewTextView textView;
					if (i < childcount) {
						textView = (CommentViewTextView) mShareItemViewHolder.pinglun
								.getChildAt(i);
						textView.setVisibility(View.VISIBLE);
						
					} else {
						textView = new CommentViewTextView(
								aContext);
						mShareItemViewHolder.pinglun.addView(textView);
					}
					final ShareComment sc = comments[i];
					textView.setCommentsText(sc.getAuthor(),
							sc.getReceiver(), sc.getContent());
					// A comment written by the current user opens a new comment on the share. Any
					// other comment starts a reply to that comment.
					if (sc.getAuthor().getUser_id()
							.equals(PublicFunction.getUserId())) {
						textView.setTag(mShareDetail);
						textView.setOnClickListener(mOnCommentClickListener);
					} else {
						textView.setTag(sc);
						textView.setOnClickListener(mOnReplyCommentClickListener);
					}
					// getTextSize returns pixels, so COMPLEX_UNIT_PX keeps the comment text the
					// same size as the share text.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mShareItemViewHolder.content.getTextSize());
				}
				mShareItemViewHolder.pinglun.setVisibility(View.VISIBLE);
				mShareItemViewHolder.pinglun_topline.setVisibility(View.VISIBLE);
			} else {
				mShareItemViewHolder.pinglun.setVisibility(View.GONE);
				mShareItemViewHolder.pinglun_topline.setVisibility(View.GONE);
			}

			// Liker avatars are expected to be existing CircularImage children of pinglun_zan at
			// indices 0 to mZanCountPerLine-1. All children, including the "more" view, are hidden
			// first, and only the first mZanCountPerLine likes get an avatar.
			ShareZan[] zans = mShareDetail.getZans();
			if (zans != null && zans.length > 0) {
				mShareItemViewHolder.pinglun_zan.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < mShareItemViewHolder.pinglun_zan.getChildCount(); i++) {
					mShareItemViewHolder.pinglun_zan.getChildAt(i)
							.setVisibility(View.GONE);
				}
				
				if (zans != null && zans.length > 0) {
					for (int i = 0; i < zans.length && i < mZanCountPerLine; i++) {
						final CircularImage avatarview = (CircularImage) mShareItemViewHolder.pinglun_zan
								.getChildAt(i);
						avatarview.setVisibility(View.VISIBLE);
						final ShareZan sc = zans[i];
						avatarview.setLayoutParams(mZanAvatarLayoutParams);
						// If building a liker's avatar URL throws, that avatar alone is hidden and
						// the loop moves on.
						try {
							final String tmpavatarurl = ApiConfig
									.getIconPicUrl(sc.getAuthor().getHead()
											.getPic_url(), sc.getAuthor().getHead()
											.getPic_id());
							AsyncImageLoader.setAsynAvatarImages(avatarview, tmpavatarurl);
							avatarview.setTag(sc.getAuthor());
							avatarview.setOnClickListener(mOnUserClickListener);
						} catch (Exception e) {
							avatarview.setVisibility(View.GONE);
						}
					}
					// The count prefers the server total and falls back to the array length. With
					// 8 likes in the array and zantotal 0, it shows "8"; with zantotal 23, it
					// shows "23".
					if (zans.length > mZanCountPerLine) {
						TextView textView = (TextView) mShareItemViewHolder.pinglun_zan
								.findViewById(R.id.pinglun_zan_avatar_more);
						textView.setTag(mShareDetail);
						if(mShareDetail.getBase().getZantotal() > 0){
							textView.setText(String.valueOf(mShareDetail.getBase().getZantotal()));
						} else {
							textView.setText(String.valueOf(zans.length));
						}
						textView.setLayoutParams(mZanAvatarLayoutParams);
						textView.setOnClickListener(mOnMoreClickListener);
						textView.setVisibility(View.VISIBLE);
					}

				}
			} else {
				// INVISIBLE rather than GONE keeps the like row's space in the layout.
				mShareItemViewHolder.pinglun_zan.setVisibility(View.INVISIBLE);
			}

			if (mShareDetail.getBase().getContent() != null
					&& !mShareDetail.getBase().getContent().equals("")) {
				mShareItemViewHolder.content.setVisibility(View.VISIBLE);
				
				String showcontent = mShareDetail.getBase().getContent();

				SpannableStringBuilder tShowcontent = CommentViewUtils
						.formatShareString(aContext, showcontent,
								mCommentClickListener);

				// Length is measured on the formatted text. Over 100 characters, the first 98 plus
				// "..." are shown, 101 in total, and the "more" view opens the full raw text.
				// Shorter content is passed unformatted to setShareText.
				if (tShowcontent.length() > 100) {
					mShareItemViewHolder.content.setShareText((tShowcontent.subSequence(
							0, 98) + "..."));
					mShareItemViewHolder.contentmore.setVisibility(View.VISIBLE);
					mShareItemViewHolder.contentmore.setTag(showcontent);
					mShareItemViewHolder.contentmore.setOnClickListener(mOnContentClickListener);
				} else {
					mShareItemViewHolder.contentmore.setVisibility(View.GONE);
					mShareItemViewHolder.content.setShareText(showcontent);
				}
				mShareItemViewHolder.content.setTag(showcontent);
				mShareItemViewHolder.content.setOnClickListener(mOnContentClickListener);
			} else {
				mShareItemViewHolder.content.setVisibility(View.GONE);
				mShareItemViewHolder.contentmore.setVisibility(View.GONE);
			}

			// An isZan value of 1 shows the already-praised icon; any other value shows the plain
			// one.
			mShareItemViewHolder.zanbtn.setImageResource(mShareDetail.getBase()
					.getIsZan() == 1 ? R.drawable.cate_circle_already_praise_button
					: R.drawable.cate_circle_praise_button);
			// Only the author sees delete. In FRIEND_TYPE lists it is always shown; elsewhere,
			// time is widened to long before the ×1000 so epoch seconds do not overflow int.
			if (mShareDetail.getBase().getAuthor().getUser_id()
					.equals(PublicFunction.getUserId())) {
				if (aShareType == FoodShareUtils.FRIEND_TYPE) {
					mShareItemViewHolder.delete.setVisibility(View.VISIBLE);
				} else {
					// own shares can be deleted within 10 minutes of posting
					if (PublicFunction.getCurrentTime() - (long) time * 1000 < 600000L) {
						mShareItemViewHolder.delete.setVisibility(View.VISIBLE);
					} else {
						mShareItemViewHolder.delete.setVisibility(View.GONE);
					}
				}
			} else {
				mShareItemViewHolder.delete.setVisibility(View.GONE);
			}

			// These tags are what the forwarding listeners above cast. The header gets the author
			// as a UserBase, the rest the whole share.
			mShareItemViewHolder.zanbtn.setTag(mShareDetail);
			mShareItemViewHolder.commnetbtn.setTag(mShareDetail);
			mShareItemViewHolder.zhuanfabtn.setTag(mShareDetail);
			mShareItemViewHolder.headerview.setTag(mShareDetail.getBase().getAuthor());
			mShareItemViewHolder.delete.setTag(mShareDetail);

			mShareItemViewHolder.delete.setOnClickListener(mOnDeleteClickListener);
			mShareItemViewHolder.zanbtn.setOnClickListener(mOnZanClickListener);
			// Re-enables the like button that mOnZanClickListener disabled on an earlier tap,
			// possibly on a different share in a recycled row.
			mShareItemViewHolder.zanbtn.setEnabled(true);
			mShareItemViewHolder.commnetbtn.setOnClickListener(mOnCommentClickListener);
			mShareItemViewHolder.headerview.setOnClickListener(mOnUserClickListener);
			mShareItemViewHolder.zhuanfabtn.setOnClickListener(mZhuanFaClickListener);

			final int headerpaddingleftright = aContext.getResources().getDimensionPixelSize(R.dimen.share_listitem_header_padding_left_right);
			final int headerpaddingtopbottom = aContext.getResources().getDimensionPixelSize(R.dimen.share_listitem_header_padding_top_bottom);
			
			// types 0 and 4 show an image (4 additionally a video)
			if (mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_NORMAL
					|| mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO) {
				mShareItemViewHolder.headerview.setPadding(
						headerpaddingleftright,
						headerpaddingtopbottom,
						headerpaddingleftright,
						headerpaddingtopbottom);
				
				mShareItemViewHolder.storedetail.setVisibility(View.GONE);
				mShareItemViewHolder.remark.setVisibility(View.GONE);
				mShareItemViewHolder.imgcontainer.setVisibility(View.VISIBLE);

				// Clearing the bitmap keeps a recycled row from showing the previous share's
				// picture while the new one loads.
				mShareItemViewHolder.img.setImageBitmap(null);
				
				String bgurl = ApiConfig
						.getOrginalPicUrl(mShareDetail.getBase().getPic()
								.getPic_url(), mShareDetail.getBase().getPic()
								.getPic_id());
				
				AsyncImageLoader.setAsynShareImages(mShareItemViewHolder.img, bgurl,
						mImageLoadingListener);
				// Records each requested image URL in the caller's list when one is given.
				if(aCacheBitmap != null){
					aCacheBitmap.add(bgurl);
				}
				
				// The reload view keeps the URL so mReloadImgClickListener can retry the same
				// image.
				mShareItemViewHolder.imgreloadingview.setTag(bgurl);
				mShareItemViewHolder.imgreloadingview.setOnClickListener(mReloadImgClickListener);

				// Width is the screen width minus the horizontal padding of the image's
				// grandparent background. For example, 1080 − 20 − 20 gives a 1040×1040 square,
				// reused for all later binds.
				if(mImageLayoutParams == null){
					Drawable tbg = ((View)((View)mShareItemViewHolder.img.getParent()).getParent()).getBackground();
					Rect padding = new Rect();
					tbg.getPadding(padding);
					int imgsize = PublicFunction.getScreenWidth()
							- padding.left - padding.right;
					mImageLayoutParams = new FrameLayout.LayoutParams(imgsize,
							imgsize);
				}
				
				// A video share shows the cover image, a play button and a video surface the same
				// size as the image. Tapping the surface stops playback.
				if (mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO) {
					
					if(mShareItemViewHolder.doPlayVideo != null){
						mShareItemViewHolder.doPlayVideo.setVisibility(View.VISIBLE);
						mShareItemViewHolder.doPlayVideo.setOnClickListener(mPlayVideoListener);
					}
					
					if(mShareItemViewHolder.videoContainer != null){
						mShareItemViewHolder.videoContainer.setVisibility(View.VISIBLE);
						
						mShareItemViewHolder.videoContainer.setLayoutParams(mImageLayoutParams);
						
						mShareItemViewHolder.videoContainer.setOnClickListener(mStopVideoListener);
						mShareItemViewHolder.videoContainer.setTextureVideoViewListener(mTextureVideoViewListener);
					}
					
					if(mShareItemViewHolder.img != null){
						mShareItemViewHolder.img.setVisibility(View.VISIBLE);							
					}
				} else {
					// Other image shares clear any video surface left over from a recycled video
					// row and hide it.
					if(mShareItemViewHolder.doPlayVideo != null){
						mShareItemViewHolder.doPlayVideo.setVisibility(View.GONE);
					}
					
					if(mShareItemViewHolder.videoContainer != null){
						mShareItemViewHolder.videoContainer.setNull();
						mShareItemViewHolder.videoContainer.setVisibility(View.GONE);
					}
				}
				
				mShareItemViewHolder.img.setLayoutParams(mImageLayoutParams);
				
				mShareItemViewHolder.storeview.setVisibility(View.VISIBLE);

				// Negative store ids are pseudo-locations from -1 to -5. Each shows a fixed label
				// and icon (-4 uses the share's store_name), hides the address and disables the
				// store view. The null tag is what mOnStoreClickListener's instanceof check relies
				// on.
				if (mShareDetail.getBase().getStore_id() == -1) {
					mShareItemViewHolder.price
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
					mShareItemViewHolder.shopname.setText(aContext
							.getString(R.string.share_address_home));
					mShareItemViewHolder.shopname
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.at_home, 0, 0, 0);
					mShareItemViewHolder.shoplocation.setVisibility(View.GONE);
					
					mShareItemViewHolder.storeview.setTag(null);
					mShareItemViewHolder.storeview.setEnabled(false);
					mShareItemViewHolder.storeview.setOnClickListener(null);
				} else if (mShareDetail.getBase().getStore_id() == -2) {
					mShareItemViewHolder.price
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
					mShareItemViewHolder.shopname.setText(aContext
							.getString(R.string.share_address_relative));
					mShareItemViewHolder.shopname
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.at_relative, 0, 0, 0);
					mShareItemViewHolder.shoplocation.setVisibility(View.GONE);
					
					mShareItemViewHolder.storeview.setTag(null);
					mShareItemViewHolder.storeview.setEnabled(false);
					mShareItemViewHolder.storeview.setOnClickListener(null);
				} else if (mShareDetail.getBase().getStore_id() == -3) {
					mShareItemViewHolder.price
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
					mShareItemViewHolder.shopname.setText(aContext
							.getString(R.string.share_address_company));
					mShareItemViewHolder.shopname
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.at_company, 0, 0, 0);
					mShareItemViewHolder.shoplocation.setVisibility(View.GONE);
					
					mShareItemViewHolder.storeview.setTag(null);
					mShareItemViewHolder.storeview.setEnabled(false);
					mShareItemViewHolder.storeview.setOnClickListener(null);
				} else if (mShareDetail.getBase().getStore_id() == -4) {
					mShareItemViewHolder.price
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
					mShareItemViewHolder.shopname
							.setText(mShareDetail.getBase().getStore_name());
					mShareItemViewHolder.shopname
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.at_other, 0, 0, 0);
					mShareItemViewHolder.shoplocation.setVisibility(View.GONE);
					
					mShareItemViewHolder.storeview.setTag(null);
					mShareItemViewHolder.storeview.setEnabled(false);
					mShareItemViewHolder.storeview.setOnClickListener(null);
				} else if (mShareDetail.getBase().getStore_id() == -5) {
					mShareItemViewHolder.price
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
					mShareItemViewHolder.shopname.setText(aContext
							.getString(R.string.share_address_friend));
					mShareItemViewHolder.shopname
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.at_friends, 0, 0, 0);
					mShareItemViewHolder.shoplocation.setVisibility(View.GONE);

					mShareItemViewHolder.storeview.setTag(null);
					mShareItemViewHolder.storeview.setEnabled(false);
					mShareItemViewHolder.storeview.setOnClickListener(null);
				} else {
					mShareItemViewHolder.storeview.setEnabled(true);
					if (aShareType != FoodShareUtils.SHOP_FRIEND_TYPE
							&& aShareType != FoodShareUtils.SHOP_TYPE) {
						mShareItemViewHolder.price
								.setCompoundDrawablesWithIntrinsicBounds(
										0,
										0,
										R.drawable.add_cate_shop_skip_phone_arrows,
										0);
					} else {
						mShareItemViewHolder.price
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										0, 0);
					}
					mShareItemViewHolder.shoplocation.setVisibility(View.VISIBLE);
					mShareItemViewHolder.shopname
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					if (mShareDetail.getBase().getStorebase() != null) {
						if(mShareDetail.getBase().getStorebase().getLocation() != null){
							StoreAddressInfo location = mShareDetail.getBase()
									.getStorebase().getLocation()
									.getAddress();
							mShareItemViewHolder.shoplocation.setText(location.getShowInfo());
						}
						mShareItemViewHolder.shopname.setEmojiText(mShareDetail.getBase()
								.getStorebase().getName());

						mShareItemViewHolder.storeview.setTag(mShareDetail);
						mShareItemViewHolder.storeview.setOnClickListener(mOnStoreClickListener);
						mShareItemViewHolder.storeview.setVisibility(View.VISIBLE);
					} else {
						// Without an attached StoreBase, the store row is hidden even though
						// store_id names a real store.
						mShareItemViewHolder.storeview.setVisibility(View.GONE);
					}
				}
			} else if (mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_CREATE_STORE
					|| mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_EVALULATION
					|| mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_FAVORITE
					|| mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_PRICE) {
				// store related shares: show store details instead of an image
				mShareItemViewHolder.share_main_content_remark_price.setVisibility(View.GONE);
				mShareItemViewHolder.evalulationcontainview.setVisibility(View.GONE);
				mShareItemViewHolder.addstoretips.setVisibility(View.GONE);
				mShareItemViewHolder.delete.setVisibility(View.GONE);
				
				mShareItemViewHolder.storeview.setVisibility(View.GONE);
				mShareItemViewHolder.imgcontainer.setVisibility(View.GONE);
				mShareItemViewHolder.remark.setVisibility(View.VISIBLE);
				mShareItemViewHolder.storedetail.setTag(mShareDetail);
				mShareItemViewHolder.storedetail.setOnClickListener(mOnStoreClickListener);
				mShareItemViewHolder.storedetail.setVisibility(View.VISIBLE);			
				
				final StoreBase tItem = mShareDetail.getBase().getStorebase();

				// The tuan icon's tag is the store id, which mOnTuanClickListener unboxes.
				mShareItemViewHolder.storetuan.setVisibility(tItem.isTuan() ? View.VISIBLE : View.GONE);
				mShareItemViewHolder.storetuan.setTag(tItem.getId());
				mShareItemViewHolder.storetuan.setOnClickListener(mOnTuanClickListener);
				
				mShareItemViewHolder.storedetailname.setEmojiText(tItem.getName());

				final String logourl = ApiConfig.getIconPicUrl(tItem
						.getLogo().getPic_url(), tItem.getLogo()
						.getPic_id());

				AsyncImageLoader.setAsynStoreLogoImages(mShareItemViewHolder.storedetailavatar, logourl);
				
				// A missing location clears the text so a recycled row does not keep an old
				// address.
				if (tItem.getLocation() != null) {
					final StoreAddressInfo location = tItem.getLocation().getAddress();
					mShareItemViewHolder.storedetaillocation.setText(location.getShowInfo());
				} else {
					mShareItemViewHolder.storedetaillocation.setText(null);
				}
				
				if (mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_CREATE_STORE
						|| mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_FAVORITE) {
					mShareItemViewHolder.headerview.setPadding(
							headerpaddingleftright,
							headerpaddingtopbottom,
							headerpaddingleftright,
							headerpaddingtopbottom);
					// The "sysmsg" text from the ext JSON is formatted with the same link listener
					// as share content. LocalLinkMovementMethod makes those links tappable. A
					// parse error leaves the previous text.
					mShareItemViewHolder.addstoretips.setVisibility(View.VISIBLE);
					
					try {
						if (mShareDetail.getBase().getExt() != null
								&& mShareDetail.getBase().getExt().length() > 0) {
							JSONObject ext = new JSONObject(mShareDetail.getBase().getExt());
							final SpannableStringBuilder tShowcontent = CommentViewUtils
									.formatShareString(aContext,
											PublicFunction.getJSONString(ext, "sysmsg"),
											mCommentClickListener);
							
							mShareItemViewHolder.addstoretips.setText(tShowcontent);
							mShareItemViewHolder.addstoretips.setMovementMethod(LocalLinkMovementMethod.getInstance());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_EVALULATION) {
					mShareItemViewHolder.headerview.setPadding(
							headerpaddingleftright,
							headerpaddingtopbottom,
							headerpaddingleftright,
							headerpaddingtopbottom);
					
					mShareItemViewHolder.evalulationcontainview.setVisibility(View.VISIBLE);
					
					// Stars start from the store's rating and are replaced by ext "star" when ext
					// is present. An "ifstar" value of 0 shows the "do evaluate" view. With ext
					// {"star":"4","ifstar":"1"}, four stars show and the evaluate view is hidden.
					int stars = 0;
					int ifstar = 0;
					try {
						stars = mShareDetail.getBase().getStorebase().getStar();
						if (mShareDetail.getBase().getExt() != null
								&& mShareDetail.getBase().getExt().length() > 0) {
							JSONObject ext = new JSONObject(mShareDetail.getBase().getExt());
							stars = PublicFunction.String2int(PublicFunction.getJSONString(ext, "star"));
							ifstar = PublicFunction.String2int(PublicFunction.getJSONString(ext, "ifstar"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(ifstar == 0){
						mShareItemViewHolder.evalulationdoview.setVisibility(View.VISIBLE);
						mShareItemViewHolder.evalulationdoview.setTag(mShareDetail);
						mShareItemViewHolder.evalulationdoview.setOnClickListener(mOnDoEvalulationClickListener);
					} else {
						mShareItemViewHolder.evalulationdoview.setOnClickListener(null);
						mShareItemViewHolder.evalulationdoview.setVisibility(View.GONE);
					}
					
					mShareItemViewHolder.evalulationview.setCompoundDrawablesWithIntrinsicBounds(null, null, StarImageUtils.getStarDrawable(aContext, stars), null);
				} else if(mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_PRICE){
					// The price section stays hidden when ext is empty, since it was set GONE
					// above. Otherwise [usersize] and [price] in the templates are replaced; total
					// "3" and totalprice "90" fill the first line, and "price" fills the second.
					try {
						if (mShareDetail.getBase().getExt() != null
								&& mShareDetail.getBase().getExt().length() > 0) {
							mShareItemViewHolder.share_main_content_remark_price.setVisibility(View.VISIBLE);
							
							JSONObject ext = new JSONObject(mShareDetail.getBase().getExt());
							String total = PublicFunction.getJSONString(ext, "total");
							String totalprice = PublicFunction.getJSONString(ext, "totalprice");
							String pricestr = PublicFunction.getJSONString(ext, "price");
							
							mShareItemViewHolder.share_main_content_remark_price_content
								.setText(aContext.getString(R.string.store_friend_price_list_detail1_forshare)
									.replace("[usersize]", total).replace("[price]", totalprice));
							
							mShareItemViewHolder.share_main_content_remark_price_content_detail_money
							.setText(aContext.getString(R.string.store_friend_price_list_detail3_forshare)
								.replace("[price]", pricestr));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mShareItemViewHolder.share_main_content_remark_price.setVisibility(View.GONE);
					}
				} 
			}
		}
		
		// If a video was playing when the row was rebound, auto-play is retried for the new share
		// under the usual visibility rules.
		if(mIsPlay){
			playVideo();
		}
	}

	/**
	 * Called by most click listeners and by setIsScroll. For a video share it restores the cover
	 * and play button and stops and clears the surface; for any other type it releases the shared
	 * MediaPlayerManager if it is alive.
	 */
	public void stop() {
		if(mShareItemViewHolder != null 
				&& mShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO){
			mShareItemViewHolder.img.setVisibility(View.VISIBLE);
			if(mShareItemViewHolder.doPlayVideo != null){
				mShareItemViewHolder.doPlayVideo.setVisibility(View.VISIBLE);
			}
			if(mShareItemViewHolder.videoContainer != null){
				mShareItemViewHolder.videoContainer.stop();
				mShareItemViewHolder.videoContainer.setNull();
			}
		} else {
			if(MediaPlayerManager.getInstance().isAlived())
				MediaPlayerManager.getInstance().release();
		}
	}
	
	/**
	 * Playback callbacks from the video surface. Start hides the cover and progress views.
	 */
	private TextureVideoView.TextureVideoViewListener mTextureVideoViewListener = new TextureVideoView.TextureVideoViewListener(){

		@Override
		public void onPlayStart() {
			mIsPlay = true;
			if(mShareItemViewHolder.videoContainer != null){
				mShareItemViewHolder.videoContainer.setVisibility(View.VISIBLE);
			}
			
			mShareItemViewHolder.img.setVisibility(View.GONE);
			mShareItemViewHolder.imgloadingview.setVisibility(View.GONE);
			mShareItemViewHolder.imgloadingPercentView.setVisibility(View.GONE);
		}

		@Override
		public void onPlayFinish() {
			mIsPlay = false;
			if(mShareItemViewHolder.videoContainer != null){
				mShareItemViewHolder.videoContainer.setVisibility(View.VISIBLE);
				mShareItemViewHolder.videoContainer.setNull();
			}
			mShareItemViewHolder.img.setVisibility(View.VISIBLE);
			mShareItemViewHolder.doPlayVideo.setVisibility(View.VISIBLE);
			
			ShareInfoStorage.getInstance().setPlayed(mShareDetail.getBase().getShare_id());
			mShareDetail.getBase().setVideoPlayed(true);
		}

		@Override
		public void onPlayError() {
			mIsPlay = false;
			if(mShareItemViewHolder.videoContainer != null){
				mShareItemViewHolder.videoContainer.setVisibility(View.VISIBLE);
				mShareItemViewHolder.videoContainer.setNull();
			}

			mShareItemViewHolder.img.setVisibility(View.VISIBLE);
			mShareItemViewHolder.imgloadingview.setVisibility(View.GONE);
			mShareItemViewHolder.imgloadingPercentView.setVisibility(View.GONE);
			mShareItemViewHolder.doPlayVideo.setVisibility(View.VISIBLE);
		}
		
	};
}
