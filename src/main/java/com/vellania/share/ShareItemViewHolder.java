/*
 * Holds public references to the views of one share row: author header, content text, like,
 * comment and forward buttons, picture or video area, store details, image loading indicators and
 * the price remark. It has no behavior of its own. Every field starts null and nothing here
 * assigns them, so a row's views are read from this object once they have been set.
 */
package com.vellania.share;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.video.TextureVideoView;
import com.vellania.emoji.EmojiTextView;
import com.vellania.sharecommentview.CommentViewTextView;

public class ShareItemViewHolder {
	public TextureVideoView videoContainer=null;
	public ImageView author_avatar=null;
	public EmojiTextView author_name=null;
	public TextView sendtimeview=null;
	public TextView price=null;
	public TextView shoplocation=null;
	public CommentViewTextView content=null;
	public TextView food_name=null;
	public TextView contentmore=null;
	public ImageView zanbtn=null;
	public ImageView commnetbtn=null;
	public ImageView zhuanfabtn=null;
	public LinearLayout pinglun=null;
	public View pinglun_topline=null;
	public LinearLayout pinglun_zan=null;
	public ImageView img=null;
	public ImageView doPlayVideo=null;
	public FrameLayout imgcontainer=null;
	
	public View headerview=null;
	public View storeview=null;
	public EmojiTextView shopname=null;
	public TextView delete=null;
	public View remark=null;
	public CommentViewTextView addstoretips=null;
	public TextView evalulationview=null;
	public View evalulationcontainview=null;
	public View evalulationdoview=null;
	public View storedetail=null;
	public ImageView storedetailavatar=null;
	public EmojiTextView storedetailname=null;
	public ImageView storetuan=null;
	public TextView storedetaillocation=null;
	
	/**
	 * The image loading state uses separate views, and imgloadingPercentView is a TextView, so
	 * progress is shown as text.
	 */
	public View imgloadingview=null;
	public TextView imgloadingPercentView = null;
	public View imgreloadingview=null;
	public View videoTagView=null;
	
	public View share_main_content_remark_price = null;
	public TextView share_main_content_remark_price_content = null;
	public TextView share_main_content_remark_price_content_detail_money = null;
}
