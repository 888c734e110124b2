/*
 * Backs a chat ListView by binding each ChatMsgEntity in the shared list to one of 15 row layouts.
 * The layout is chosen by message type and by whether the message is incoming or outgoing, and a
 * ViewHolder is cached in each row's tag. Taps on images, voice bubbles, avatars and failed-send
 * icons go to the image viewer, VoicePlayer, ChatMessageObserver or a resend dialog. Playback and
 * send-status changes are posted as Message.what codes to mHandler, whose updateSingleRow redraws
 * only the matching visible row. That redraw needs setListView to have been called first, and the
 * constructor hands mHandler to the fragment through setHandler.
 */
package com.vellania.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.chat.VoicePlayer.OnVoicePlayCallback;
import com.vellania.database.chat.ChatVoiceInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.emoji.LocalLinkMovementMethod;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ChatRecordInfo;
import com.vellania.model.VcardEntity;
import com.vellania.model.WebPagerInfo;
import com.vellania.pushsdk.model.ImageEntity;
import com.vellania.pushsdk.model.ShareForwardEntity;
import com.vellania.pushsdk.model.VoiceEntity;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.BFLOG;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.VellaniaDialog.OnVellaniaDialogClick;
import com.vellania.util.VellaniaDialog.TYPE_VELLANIA_DIALOG;
import com.vellania.util.PublicFunction;

import java.util.List;

/**
 * Also acts as the click listener for image and voice content views; avatars and resend icons get
 * their own listeners.
 */
public class ChatMsgAdapter extends BaseAdapter implements OnClickListener
{
	/**
	 * Message whose voice was last chosen for playback; null until the first voice tap and not
	 * cleared when playback stops, so a later tap on the same row toggles instead of switching.
	 */
	private ChatMsgEntity mCurrentPlayMsg = null;
	
    /**
     * Codes returned by getMsgType; each SINGE/SINGLE and MULTY pair gets the same layout, holder
     * fields and view-type index everywhere in this adapter.
     */
    public interface IMsgViewType{
    	final int IM_SINGE_TXT = 1;            //文字
    	final int IM_MULTY_TXT = 2;            //文字
    	final int IM_SINGE_VOICE = 3;          //语音
    	final int IM_MULTY_VOICE = 4;          //语音
    	final int IM_SINGE_IMAGE = 5;          //图片
    	final int IM_MULTY_IMAGE = 6;          //图片
    	final int IM_SINGLE_SHOPVCARD = 7;     //商户名片
    	final int IM_MULTY_SHOPVCARD = 8;      //商户名片
    	final int IM_SINGLE_FRIENDVCARD = 9;   //好友名片
    	final int IM_MULTY_FRIENDVCARD = 10;   //好友名片
    	final int IM_SINGLE_LOCATION = 11;     //位置
    	final int IM_MULTY_LOCATION = 12;      //位置
    	final int IM_SINGLE_DATECHAT = 13;     //约会
    	final int IM_MULTY_DATECHAT = 14;      //约会
    	final int IM_SINGLE_SYSTEM_MSG = 15;   //系统消息
    	final int IM_MULTY_SYSTEM_MSG = 16;    //系统消息
    	final int IM_SINGLE_SHARE_FORWARD = 17;//分享
    	final int IM_MULTY_SHARE_FORWARD = 18; //分享
    	final int IM_SINGLE_SHARE_URL = 19;    //URL
    	final int IM_MULTY_SHARE_URL = 20;     //URL
    }
    
    /**
     * Codes carried as Message.what to mHandler, then handed to updateSingleRow to choose between
     * redrawing a row and starting its voice animation.
     */
    public interface MsgItemMsgType
    {
    	final int SEND_SUCCESS = 100001;//状态为发送成功
    	final int PLAY_VOICE = 100002;//正在播放声音
    	final int PLAY_VOICE_FINISH = 100003;    //状态为：播放声音完成
    	final int RESENDING = 100004;//正在重新发送
    	final int SEND_FAIL = 100005;//状态为：发送失败
    	final int SEND_IMAGE_PROGRESS = 100006;//发送图片，显示进度
    }

    /**
     * Stored by reference, so the caller's list and this adapter see the same entries; getView
     * also reads the entry before each position.
     */
    private List<ChatMsgEntity> coll;

    private Context context;
    /**
     * Null until setListView is called; while null, updateSingleRow does nothing.
     */
    private ListView mListView;
    /**
     * Instance field initializers, including mHandler, run before this body, so the handler passed
     * to setHandler already exists; the no-argument Handler is bound to the looper of the thread
     * running this constructor.
     */
    public ChatMsgAdapter(ChatMessageFragment context, List<ChatMsgEntity> coll) {
        this.coll = coll;
        this.context = context.getActivity();
        context.setHandler(mHandler);
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    /**
     * Ids equal positions, so an entry's id changes when rows above it are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Must match the index range 0 to 14 returned by getItemViewType; ListView only recycles a row
     * into a position whose index is the same.
     */
    public int getViewTypeCount() {
        return 15;
    }
    
	@Override
	public int getItemViewType(int position) {
		// Index 0 is the fallback: codes without a case on their side, such as the location and
		// date-chat codes and outgoing system messages, share index 0 with incoming text.
		int tIndex = 0;
		ChatMsgEntity entity = coll.get(position);
		int tmsgtype = entity.getMsgType();
		boolean isComMsg = entity.getIsComing();
		// Incoming and outgoing rows get separate indices because their layouts differ, e.g.
		// incoming text 0 versus outgoing text 2.
		if (isComMsg)
		{
			switch (tmsgtype)
			{
			case IMsgViewType.IM_SINGE_TXT:
			case IMsgViewType.IM_MULTY_TXT:
				tIndex = 0;
				break;
			case IMsgViewType.IM_SINGE_VOICE:
			case IMsgViewType.IM_MULTY_VOICE:
				tIndex = 6;
				break;
			case IMsgViewType.IM_SINGE_IMAGE:
			case IMsgViewType.IM_MULTY_IMAGE:
				tIndex = 1;
				break;

			case IMsgViewType.IM_SINGLE_SHOPVCARD:
			case IMsgViewType.IM_MULTY_SHOPVCARD:
				tIndex = 4;
				break;

			case IMsgViewType.IM_SINGLE_FRIENDVCARD:
			case IMsgViewType.IM_MULTY_FRIENDVCARD:
				tIndex = 9;
				break;
			case IMsgViewType.IM_SINGLE_SYSTEM_MSG:
			case IMsgViewType.IM_MULTY_SYSTEM_MSG:
				tIndex = 8;
				break;
			case IMsgViewType.IM_SINGLE_SHARE_FORWARD:
			case IMsgViewType.IM_MULTY_SHARE_FORWARD:
				tIndex = 12;
				break;
			case IMsgViewType.IM_SINGLE_SHARE_URL:
			case IMsgViewType.IM_MULTY_SHARE_URL:
				tIndex = 14;
				break;
			default:
				break;	
			
			}
		}
		else
		{
			switch (tmsgtype)
			{
				case IMsgViewType.IM_SINGE_TXT:
				case IMsgViewType.IM_MULTY_TXT:
					tIndex = 2;
					break;
				case IMsgViewType.IM_SINGE_VOICE:
				case IMsgViewType.IM_MULTY_VOICE:
					tIndex = 7;
					break;
				case IMsgViewType.IM_SINGE_IMAGE:
				case IMsgViewType.IM_MULTY_IMAGE:
					tIndex = 3;
					break;

				case IMsgViewType.IM_SINGLE_SHOPVCARD:
				case IMsgViewType.IM_MULTY_SHOPVCARD:
					tIndex = 5;
					break;
				case IMsgViewType.IM_SINGLE_FRIENDVCARD:
				case IMsgViewType.IM_MULTY_FRIENDVCARD:
					tIndex = 10;
					break;
				case IMsgViewType.IM_SINGLE_SHARE_FORWARD:
				case IMsgViewType.IM_MULTY_SHARE_FORWARD:
					tIndex = 11;
					break;
				case IMsgViewType.IM_SINGLE_SHARE_URL:
				case IMsgViewType.IM_MULTY_SHARE_URL:
					tIndex = 13;
					break;
				default:
					break;				
			}
		}
		return tIndex;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Stays 0 for the first row, so its time header shows whenever its own time exceeds
    	// 5*60*1000.
    	long lastEntityTime = 0;
    	if (position > 0)
    	{
    		lastEntityTime = coll.get(position - 1).getTime();
    	}
        ChatMsgEntity entity = coll.get(position);
        int msgType = entity.getMsgType();
        boolean isComMsg = entity.getIsComing();
        ViewHolder holder = null;
        // A recycled convertView already has the layout for this view-type index, so inflation and
        // holder lookup happen only for new rows.
        if (convertView == null) {
            if (isComMsg) {
            	switch (msgType)
				{
				case IMsgViewType.IM_SINGE_TXT:
				case IMsgViewType.IM_MULTY_TXT:
					convertView = View.inflate(context,R.layout.chatting_item_msg_text_left, null);
					break;
				case IMsgViewType.IM_SINGE_VOICE:
				case IMsgViewType.IM_MULTY_VOICE:
					convertView = View.inflate(context,R.layout.chatting_item_msg_voice_left, null);
					break;
				case IMsgViewType.IM_SINGE_IMAGE:
				case IMsgViewType.IM_MULTY_IMAGE:
					convertView = View.inflate(context,R.layout.chatting_item_msg_image_left, null);
					break;

				case IMsgViewType.IM_SINGLE_SHOPVCARD:
				case IMsgViewType.IM_MULTY_SHOPVCARD:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_shop_vcard_left, null);
					break;

				case IMsgViewType.IM_SINGLE_FRIENDVCARD:
				case IMsgViewType.IM_MULTY_FRIENDVCARD:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_friend_vcard_left, null);
					break;
				case IMsgViewType.IM_SINGLE_SYSTEM_MSG:
				case IMsgViewType.IM_MULTY_SYSTEM_MSG:
					convertView = View.inflate(context,	R.layout.chatting_item_system_msg, null);
					break;			
				case IMsgViewType.IM_SINGLE_SHARE_FORWARD:
				case IMsgViewType.IM_MULTY_SHARE_FORWARD:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_food_share_left, null);
					break;
				case IMsgViewType.IM_SINGLE_SHARE_URL:
				case IMsgViewType.IM_MULTY_SHARE_URL:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_share_url_left, null);
					break;
				default:
					break;				
				}
            } else {
                switch (msgType)
				{
				case IMsgViewType.IM_SINGE_TXT:
				case IMsgViewType.IM_MULTY_TXT:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_text_right, null);
					break;
				case IMsgViewType.IM_SINGE_VOICE:
				case IMsgViewType.IM_MULTY_VOICE:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_voice_right, null);
					break;
				case IMsgViewType.IM_SINGE_IMAGE:
				case IMsgViewType.IM_MULTY_IMAGE:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_image_right, null);
					break;

				case IMsgViewType.IM_SINGLE_SHOPVCARD:
				case IMsgViewType.IM_MULTY_SHOPVCARD:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_shop_vcard_right, null);
					break;
				case IMsgViewType.IM_SINGLE_FRIENDVCARD:
				case IMsgViewType.IM_MULTY_FRIENDVCARD:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_friend_vcard_right, null);
					break;
				case IMsgViewType.IM_SINGLE_SHARE_FORWARD:
				case IMsgViewType.IM_MULTY_SHARE_FORWARD:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_food_share_right, null);
					break;
				case IMsgViewType.IM_SINGLE_SHARE_URL:
				case IMsgViewType.IM_MULTY_SHARE_URL:
					convertView = View.inflate(context,	R.layout.chatting_item_msg_share_url_right, null);
					break;
				default:
					break;				
				}
                
            }

            // Only the fields a layout provides are filled; the rest stay null, and the later null
            // checks on nivHead, iv_statusimage, tvName and iv_unreadsignimage rely on that.
            holder = new ViewHolder();
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            // Incoming images bind networkimageView and the sender name; outgoing images bind
            // imageView and reuse tvTitle for the upload progress text.
            if ((msgType == IMsgViewType.IM_SINGE_IMAGE) || (msgType == IMsgViewType.IM_MULTY_IMAGE))
            {
            	if (isComMsg)
            	{
            		holder.networkimageView = (ImageView) convertView.findViewById(R.id.tv_chatimage);
            		holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
            	}
            	else
            	{
            		holder.imageView = (ImageView) convertView.findViewById(R.id.tv_chatimage);
            		holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_progress);
            	}
            }
            else if ((msgType == IMsgViewType.IM_SINGE_TXT) || (msgType == IMsgViewType.IM_MULTY_TXT))
            {
            	holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_chatcontent);
                if (isComMsg) {
                	holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
                } 
            }
            else if ((msgType == IMsgViewType.IM_SINGE_VOICE) || (msgType == IMsgViewType.IM_MULTY_VOICE))
            {
            	// The voice bubble is tvContent, which later carries the play animation as a
            	// compound drawable; tvTitle shows the duration.
            	holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.chatting_voice_play_anim_tv);
            	holder.tvTitle = (TextView) convertView.findViewById(R.id.chatting_from_voice_content_itv);
                if (isComMsg) {
                	// Only incoming voice rows have the unread dot, so it stays null for outgoing
                	// ones.
                	holder.iv_unreadsignimage = (ImageView) convertView.findViewById(R.id.chatting_from_voice_status);
                	holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
                }
            }
            else if ((msgType == IMsgViewType.IM_SINGLE_SHOPVCARD) || (msgType == IMsgViewType.IM_MULTY_SHOPVCARD))
            {
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_vcardtitle);
            	holder.tvContent = (EmojiTextView)convertView.findViewById(R.id.tv_vcard_shopname);
            	holder.tvContent1 = (EmojiTextView)convertView.findViewById(R.id.tv_vcard_shopaddress);
            	holder.tvContent2 = (EmojiTextView)convertView.findViewById(R.id.tv_vcard_shopphone);
            	holder.imageView  = (ImageView)convertView.findViewById(R.id.iv_vcard_image);
                if (isComMsg) {
                	holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
                	
                }
            }
            else if ((msgType == IMsgViewType.IM_SINGLE_FRIENDVCARD) || (msgType == IMsgViewType.IM_MULTY_FRIENDVCARD))
            {
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_vcardtitle);
            	holder.tvContent = (EmojiTextView)convertView.findViewById(R.id.tv_vcard_friendname);
            	holder.tvContent1 = (EmojiTextView)convertView.findViewById(R.id.tv_vcard_friendfavcount);
            	// Friend cards put their picture in imageView1, unlike shop cards, which use
            	// imageView.
            	holder.imageView1  = (ImageView)convertView.findViewById(R.id.iv_vcard_image);
                if (isComMsg) {
                	holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
                }
            }
            else if ((msgType == IMsgViewType.IM_SINGLE_SHARE_FORWARD) || (msgType == IMsgViewType.IM_MULTY_SHARE_FORWARD))
            {
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_vcardtitle);
                holder.foodsharecontent = (CommentViewTextView)convertView.findViewById(R.id.tv_content);
                holder.imageView  = (ImageView)convertView.findViewById(R.id.iv_vcard_image);
                if (isComMsg) {
                	holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
                }
            }
            else if ((msgType == IMsgViewType.IM_SINGLE_SHARE_URL) || (msgType == IMsgViewType.IM_MULTY_SHARE_URL))
            {
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_vcardtitle);
            	holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_content);
                holder.imageView  = (ImageView)convertView.findViewById(R.id.iv_vcard_image);
                if (isComMsg) {
                	holder.tvName = (TextView) convertView.findViewById(R.id.tv_sendername);
                }
            }
            else if ((msgType == IMsgViewType.IM_SINGLE_SYSTEM_MSG) || (msgType == IMsgViewType.IM_MULTY_SYSTEM_MSG))
            {
            	holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_chatcontent);
            }
            // System-message rows have no avatar, status icon or progress bar, so the avatar and
            // status blocks below skip them.
            if (msgType != IMsgViewType.IM_SINGLE_SYSTEM_MSG && msgType != IMsgViewType.IM_MULTY_SYSTEM_MSG)
            {
                holder.nivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
                
                holder.iv_statusimage = (ImageView) convertView.findViewById(R.id.iv_statusimage);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            }
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //check and see whether show the time;
        if (entity.getTime() - lastEntityTime  > 5 * 60 * 1000)
        {
        	// The header shows when more than 5*60*1000 separates this entry from the one before;
        	// e.g. previous 1,000,000 and current 1,400,000 give 400,000, so it shows, while
        	// current 1,200,000 gives 200,000, so it is hidden.
        	String time = PublicFunction.getShortStrDate(entity.getTime());
            holder.tvSendTime.setText(time);
            holder.tvSendTime.setVisibility(View.VISIBLE);
        }
        else
        {
        	if (entity.isTopItems())
        	{
        		// Top items keep the header's space with INVISIBLE; other rows drop it with GONE.
        		holder.tvSendTime.setVisibility(View.INVISIBLE);
        	}
        	else
        	{
        		holder.tvSendTime.setVisibility(View.GONE);
        	}
        }
        //set value to each layout.
		if ((msgType == IMsgViewType.IM_SINGE_TXT) || (msgType == IMsgViewType.IM_MULTY_TXT))
		{
			// Auto-linking is set before the text so links are detected in it;
			// LocalLinkMovementMethod makes those spans clickable.
			holder.tvContent.setAutoLinkMask(Linkify.ALL);
			holder.tvContent.setEmojiText((String)entity.getData());
			holder.tvContent.setMovementMethod(LocalLinkMovementMethod.getInstance());
		}
		else if ((msgType == IMsgViewType.IM_SINGE_VOICE) || (msgType == IMsgViewType.IM_MULTY_VOICE))
		{
			VoiceEntity voiceitem = (VoiceEntity)entity.getData();
			if ((holder.iv_unreadsignimage != null) && isComMsg)
			{
				// The unread dot follows the VoiceEntity's new flag, which playVoice clears on
				// first play.
				holder.iv_unreadsignimage.setVisibility(voiceitem.isNew()?View.VISIBLE:View.GONE);
			}
			if (holder.tvTitle !=null)
			{
				// The duration label is the length followed by an apostrophe, e.g. 12 becomes
				// "12'".
				holder.tvTitle.setText(new StringBuilder(String.valueOf(voiceitem.getLength()))
				.append("'").toString());
			}
			// The entity in the tag is how onClick finds which voice message was tapped.
			holder.tvContent.setTag(entity);
			holder.tvContent.setOnClickListener(this);
			// Gives longer clips wider bubbles; see getContentWidth.
			holder.tvContent.setMinWidth(getContentWidth(voiceitem.getLength()));
		}
		else if ((msgType == IMsgViewType.IM_SINGE_IMAGE) || (msgType == IMsgViewType.IM_MULTY_IMAGE))
		{
			String imgData = null;
			if (isComMsg)
			{
				ImageEntity item = (ImageEntity)entity.getData();				
				if (item != null)
				{
					imgData = item.getUrl();
					LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams)holder.networkimageView.getLayoutParams();
					// The row is sized to the image's stated width and height only when both are
					// positive; otherwise the layout's current size is kept.
					if ((tLayoutParams != null) && (item.getWidth()>0) && (item.getHeight() > 0))
					{
						tLayoutParams.width = item.getWidth();
						tLayoutParams.height = item.getHeight();
						holder.networkimageView.setLayoutParams(tLayoutParams);
					}
					AsyncImageLoader.setAsynShareImages(holder.networkimageView,imgData);
				}
				else
				{
					// With no ImageEntity the row becomes 200 by 200 and shows the default share
					// picture.
					LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams)holder.networkimageView.getLayoutParams();
					if (tLayoutParams != null)
					{
						tLayoutParams.width = 200;
						tLayoutParams.height = 200;
						holder.networkimageView.setLayoutParams(tLayoutParams);
					}
					holder.networkimageView.setImageResource(R.drawable.general_cate_share_default_bg_2_normal);
				}
				// Both branches set the listener and tag so onClick can open the full image.
				holder.networkimageView.setOnClickListener(this);
				holder.networkimageView.setTag(entity);
			}
			else
			{
				ImageEntity item = (ImageEntity)entity.getData();
				String filePath = item.getPath();
				String progress = item.getProgress();
				// Outgoing rows check the file id, not a URL, in the progress-bar test below.
				imgData = item.getFileid();
				if ((filePath != null) && (filePath.length() > 0))
				{
					// The thumbnail is decoded from the local file on every bind, including
					// rebinds triggered through updateSingleRow.
					Bitmap bmp = PictureUtils.createImageThumbnail(filePath);
					holder.imageView.setImageBitmap(bmp);
				}
				holder.imageView.setOnClickListener(this);
				holder.imageView.setTag(entity);
				// Non-empty progress text is shown over the image; empty or null hides it.
				if ((progress != null) && (progress.length() >0))
				{
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(progress);
				}
				else
				{
					holder.tvTitle.setVisibility(View.GONE);
				}
				
			}
			if ((imgData != null) && (imgData.length() >0))
			{
				// Hides the progress bar only for an image that has a URL or file id and SUCCESS
				// status; the status block below also sets the bar's visibility.
				if (holder.progressBar != null)
				{
					if (entity.getStatus() == ChatRecordInfo.RECORDSTATUS.SUCCESS)
					{
						holder.progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
		else if ((msgType == IMsgViewType.IM_SINGLE_SHOPVCARD) || (msgType == IMsgViewType.IM_MULTY_SHOPVCARD))
		{
			VcardEntity item = (VcardEntity)entity.getData();
			if (item != null)
			{
				// A non-empty card content becomes the title; otherwise a fixed title string is
				// used.
				if ((item.getContent() != null) && (item.getContent().length() >0))
				{
					holder.tvTitle.setText(item.getContent());
				}
				else
				{
					holder.tvTitle.setText(context.getString(R.string.chat_shop_vcard_title));
				}
				holder.tvContent.setText(item.getName());
				holder.tvContent1.setText(item.getShopaddress());
				String phone = item.getShopphone();
				if ((phone != null) && (phone.length() > 0))
				{
					// The phone is inserted into a format string resource; an empty phone clears
					// the line with null.
					phone = String.format(context.getString(R.string.chat_vcard_phone_text), phone);
					holder.tvContent2.setText(phone);
				}
				else
				{
					holder.tvContent2.setText(null);
				}
				// The card picture URL is built from its pic url and id and loaded asynchronously
				// as an avatar.
				String url = ApiConfig.getIconPicUrl(item.getPic().getPic_url(), item.getPic().getPic_id());
				AsyncImageLoader.setAsynAvatarImages(holder.imageView,url);
				
			}
		}
		else if ((msgType == IMsgViewType.IM_SINGLE_FRIENDVCARD) || (msgType == IMsgViewType.IM_MULTY_FRIENDVCARD))
		{
			VcardEntity item = (VcardEntity)entity.getData();
			if (holder.tvTitle != null)
			{
				if ((item.getContent() != null) && (item.getContent().length() >0))
				{
					holder.tvTitle.setText(item.getContent());
				}
				else
				{
					holder.tvTitle.setText(context.getString(R.string.chat_friend_vcard_title));
				}
			}
			holder.tvContent.setText(item.getName());
			String count = item.getShopcount();
			// A non-empty shop count is formatted into its resource string; otherwise the line is
			// cleared.
			if ((count != null) && (count.length() > 0))
			{
				count = String.format(context.getString(R.string.chat_fav_shop_count_text), count);
				holder.tvContent1.setText(count);
			}
			else
			{
				holder.tvContent1.setText(null);
			}
			String url = ApiConfig.getIconPicUrl(item.getPic().getPic_url(), item.getPic().getPic_id());
			AsyncImageLoader.setAsynAvatarImages(holder.imageView1,url);
		}
		else if ((msgType == IMsgViewType.IM_SINGLE_SYSTEM_MSG) || (msgType == IMsgViewType.IM_MULTY_SYSTEM_MSG))
		{
			holder.tvContent.setEmojiText((String)entity.getData());
		}
		else if ((msgType == IMsgViewType.IM_SINGLE_SHARE_FORWARD) || (msgType == IMsgViewType.IM_MULTY_SHARE_FORWARD))
		{
			ShareForwardEntity item = (ShareForwardEntity)entity.getData();
			if ((item.getShopname() != null) && (item.getShopname().length() > 0))
			{
				// The title is set only when a shop name exists.
				holder.tvTitle.setText(item.getShopname());
			}
			holder.foodsharecontent.setShareTextforfriend(item.getContent());
			String url = ApiConfig.getIconPicUrl(item.getPic().getPic_url(), item.getPic().getPic_id());
			AsyncImageLoader.setAsynAvatarImages(holder.imageView,url);
		}
		else if ((msgType == IMsgViewType.IM_SINGLE_SHARE_URL) || (msgType == IMsgViewType.IM_MULTY_SHARE_URL))
		{
			WebPagerInfo item = (WebPagerInfo)entity.getData();
			if ((item.getTitle() != null) && (item.getTitle().length() > 0))
			{
				holder.tvTitle.setText(item.getTitle());
			}
			holder.tvContent.setText(item.getContent());
			// URL shares load their logo through the share-image loader, not the avatar loader.
			String url = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(), item.getLogo().getPic_id());
			AsyncImageLoader.setAsynShareImages(holder.imageView,url);
		}
		//whether show user icon;
        if (holder.nivHead != null)
        {
        	if (entity.getPic() != null)
        	{
        		// An entity picture gives an async avatar load; otherwise the default avatar is
        		// shown at once.
        		String url = ApiConfig.getIconPicUrl(entity.getPic().getPic_url(), entity.getPic().getPic_id());
        		AsyncImageLoader.setAsynAvatarImages(holder.nivHead,url);
        	}
        	else
        	{
       		holder.nivHead.setImageResource(R.drawable.general_default_avatar);
        	}
        	holder.nivHead.setTag(entity);
        	// A new listener is made on each bind; it reads the entity from the tag so the avatar
        	// opens the profile of whoever the row shows now.
        	holder.nivHead.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChatMessageObserver.getInstance().OnShowPersonalActivity((ChatMsgEntity)v.getTag());
				}
			});
        }
        // whether show statusImage;
        if (holder.iv_statusimage != null)
        {
        	if ((msgType == IMsgViewType.IM_SINGLE_SHOPVCARD) || (msgType == IMsgViewType.IM_MULTY_TXT))
        	{
        		// Debug log for these two codes only; it does not change the row.
        		BFLOG.e("viewHolder.tvContent:", holder.tvContent.getText()+ ":" +entity.getStatus());
        	}
        	// Clearing the tag first means a recycled row never keeps a previous message for
        	// resend; only the FAIL branch sets it again.
        	holder.iv_statusimage.setTag(null);
        	if (entity.getStatus() == ChatRecordInfo.RECORDSTATUS.FAIL)
        	{

        		// A failed message shows the resend icon, whose click opens showResendMessage for
        		// the tagged entity.
        		holder.iv_statusimage.setImageResource(R.drawable.chat_message_resend);
        		holder.iv_statusimage.setVisibility(View.VISIBLE);
        		holder.iv_statusimage.setTag(entity);
        		holder.iv_statusimage.setOnClickListener(mResendClick);
        		holder.progressBar.setVisibility(View.GONE);
        	}
        	else if (entity.getStatus() == ChatRecordInfo.RECORDSTATUS.SUCCESS)
        	{
        		holder.iv_statusimage.setVisibility(View.GONE);
        		holder.progressBar.setVisibility(View.GONE);
        	}
        	else if (entity.getStatus() == ChatRecordInfo.RECORDSTATUS.SENDING)
        	{
        		holder.iv_statusimage.setVisibility(View.GONE);
        		// SENDING shows the spinner; SUCCESS and any other status hide both icon and
        		// spinner.
        		holder.progressBar.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		holder.iv_statusimage.setVisibility(View.GONE);
        		holder.progressBar.setVisibility(View.GONE);
        	}
        }
        // Only incoming rows with isShowName set show the sender's name; otherwise it is hidden.
        if (holder.tvName != null && isComMsg)
        {
        	if (entity.isShowName())
        	{
	        	String name = entity.getName();
	        	holder.tvName.setVisibility(View.VISIBLE);
	        	holder.tvName.setText(name);
        	}
        	else
        	{
        		holder.tvName.setVisibility(View.GONE);
        	}
        }
        return convertView;
    }

	/**
	 * Shared by all rows; the entity comes from the view tag set in the FAIL branch of getView.
	 */
	private OnClickListener mResendClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showResendMessage((ChatMsgEntity)v.getTag());
		}
	};
	
	//show resend message 
	private void showResendMessage(final ChatMsgEntity aChatMsgEntity)
	{
		if (context != null)
		{
			// Left button cancels and right button resends; touches outside do not close it, but
			// the back key does.
			VellaniaDialog tDialog = new VellaniaDialog(context);
			tDialog.setVellaniaDialogType(TYPE_VELLANIA_DIALOG.NORMAL);
			tDialog.setVellaniaDialogTitle(R.string.prompt);
			tDialog.setVellaniaDialogMessage(R.string.chat_resend_this_message);
			tDialog.setCanceledOnTouchOutside(false);
			tDialog.setLeftString(R.string.cancel);
			tDialog.setRightString(R.string.chat_resend);
			tDialog.setOnVellaniaDialogClick(new OnVellaniaDialogClick() {
				@Override
				public void OnRightClick(Dialog aDialog) {
					// Resending is handed to ChatMessageObserver before the dialog is dismissed;
					// status changes come back to this adapter as messages.
					ChatMessageObserver.getInstance().OnResendMessage(aChatMsgEntity);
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
			tDialog.show();
		}
	}

    /**
     * Runs on the constructor thread's looper, so playback callbacks and the fragment's posts all
     * redraw rows on that thread.
     */
    private Handler mHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		// msg.obj must be the ChatMsgEntity and msg.what one of the MsgItemMsgType codes.
    		ChatMsgEntity chatMstItem = (ChatMsgEntity)msg.obj;
    		updateSingleRow(chatMstItem,msg.what);
    	}
    };
    
    private int getContentWidth(int aVoiceSeconds)
    {
    	// A zero length counts as one second so even an empty clip gets more than the base width.
    	int i = aVoiceSeconds;
    	if (i == 0)
    	{
    		i =1;
    	}
    	// Width is half the screen divided into a base quarter plus one 80th per second; on a 1080
    	// screen that is base 135 and 6.75 per second, so 10 seconds gives (int)(67.5 + 135) =
    	// 202, and 60 seconds reaches the full 540.
    	float itemmaxwidth = PublicFunction.getScreenWidth()*0.5f;
    	float baselength = itemmaxwidth/4;
    	float onesecondlength = itemmaxwidth/80;
    	int retwidth = (int)((i*onesecondlength) + baselength);
    	return retwidth;
    	
    }
    
    private void resetVoiceRow()
    {
			// Visible positions include header views, so each is shifted by the header count
			// before indexing coll.
			int start = mListView.getFirstVisiblePosition();
			int j = mListView.getLastVisiblePosition();
			int headers = mListView.getHeaderViewsCount();
			for (int i=start;i<=j;i++)
			{
				if (i>=headers && i-headers<coll.size())
				{
					ChatMsgEntity entity = coll.get(i-headers);
					// Only entities flagged as playing are touched; their flag is cleared and the
					// static icon replaces the animation.
					if ((entity != null) && entity.isPlayVoice())
					{
						int msgType = entity.getMsgType();
						if ((msgType == IMsgViewType.IM_MULTY_VOICE) || (msgType == IMsgViewType.IM_SINGE_VOICE))
						{
							// Child views are numbered from the first visible position, so the
							// child index is i minus start.
							View view = mListView.getChildAt(i-start);
							if (view !=null)
							{
								ViewHolder viewHolder = (ViewHolder)view.getTag();
								if (viewHolder != null)
								{
					        		entity.setPlayVoice(false);
					        		if (entity.getIsComing())
					        		{
					        			// Incoming bubbles carry the icon on the left, outgoing
					        			// ones on the right, matching the animated icons set in
					        			// updateSingleRow.
					        			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
					        		}
					        		else
					        		{
					        			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.chatto_voice_playing, 0);
					        		}
								}
							}
						}
						
					}
				}
			}
    }
    
    private void updateSingleRow(ChatMsgEntity task,int msgType)
    {
    	// Every update, whatever its code, first clears the playing state and icon of visible
    	// voice rows, so only the row a PLAY_VOICE targets is animated afterwards.
    	if (mListView != null)
    	{
    		resetVoiceRow();
			int start = mListView.getFirstVisiblePosition();
			int j = mListView.getLastVisiblePosition();
			for (int i=start;i<=j;i++)
			{
				// Rows are matched by object identity with the list item, so the entity posted
				// must be the same instance held in coll; rows scrolled off screen are not
				// updated.
				if (task == mListView.getItemAtPosition(i))
				{
					View view = mListView.getChildAt(i-start);
					switch (msgType)
					{
						case MsgItemMsgType.SEND_IMAGE_PROGRESS:
						case MsgItemMsgType.SEND_SUCCESS:
						case MsgItemMsgType.RESENDING:
						case MsgItemMsgType.SEND_FAIL:
						case MsgItemMsgType.PLAY_VOICE_FINISH:
							// Rebinds the existing child view in place through getView with the
							// header-adjusted position, so status, progress and icons are
							// refreshed without notifyDataSetChanged.
							getView(i-mListView.getHeaderViewsCount(), view, mListView);
							break;
						case MsgItemMsgType.PLAY_VOICE:
							ChatMsgEntity entity = coll.get(i-1);
			        		// Sets the playing flag that resetVoiceRow later looks for.
			        		entity.setPlayVoice(true);
							ViewHolder viewHolder = (ViewHolder)view.getTag();

							if (viewHolder != null)
							{
				        		if (entity.getIsComing())
				        		{
				        			// Setting the animation resource as a compound drawable does
				        			// not run it; it is started only if it comes back as an
				        			// AnimationDrawable.
				        			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.anim.voice_from_icon_anim, 0, 0, 0);	
				        			Drawable[] drawablelist = viewHolder.tvContent.getCompoundDrawables();
				        			// Index 0 of getCompoundDrawables is the left drawable, used
				        			// by incoming bubbles.
				        			Drawable _animaition = drawablelist[0];
				        			if (_animaition instanceof AnimationDrawable)
				        			{
				        				((AnimationDrawable)_animaition).start();	
				        			}
				        		}
				        		else
				        		{
				        			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.anim.voice_to_icon_anim, 0);
				        			// Index 2 is the right drawable, used by outgoing bubbles.
				        			Drawable _animaition = viewHolder.tvContent.getCompoundDrawables()[2];
				        			if (_animaition instanceof AnimationDrawable)
				        			{
				        				((AnimationDrawable) _animaition).start();	
				        			}
				        		}
				        		// The unread dot is hidden right away, ahead of the next full
				        		// bind.
				        		if (viewHolder.iv_unreadsignimage != null)
				        		{
				        			viewHolder.iv_unreadsignimage.setVisibility(View.GONE);
				        		}
							}
							break;
					}
					// Stops the scan at the first row holding this entity.
					break;
				}
			}
    	}
    }

    /**
     * Holds the looked-up child views of one row; which fields are set depends on the layout
     * inflated for it.
     */
    class ViewHolder
    {
    	public TextView tvSendTime;
        public ImageView nivHead;
        public TextView tvName;
        public EmojiTextView tvContent;
        public EmojiTextView tvContent1;
        public EmojiTextView tvContent2;
        public TextView tvTitle;
        public ImageView imageView;
        public ImageView networkimageView;
        public ImageView iv_statusimage;
        public ProgressBar progressBar;
        public ImageView iv_unreadsignimage;
        public ImageView imageView1;
        public CommentViewTextView foodsharecontent;
    }
    /**
     * Must be called with the list using this adapter; updateSingleRow and resetVoiceRow read its
     * visible range and children.
     */
    public void setListView(ListView listView)
    {
    	mListView = listView;
    }


	@Override
	public void onClick(View v) {
		// Both content views set their entity tag in getView before this listener is attached.
		if (v.getId() == R.id.tv_chatimage)
		{
			ChatMsgEntity entity = (ChatMsgEntity)v.getTag();
			ImageEntity aImageEntity = (ImageEntity)entity.getData();
			if (aImageEntity != null)
			{
				String path = null;
				if (entity.getIsComing())
				{
					// Incoming images open their original URL; outgoing ones open the local file
					// path.
					path = aImageEntity.getOrginalurl();
				}
				else
				{
					path = aImageEntity.getPath();
				}
				ChatUtils.showSingleimages(context, path, entity.getUserid(), 0);
			}
		}
		else if (v.getId() == R.id.chatting_voice_play_anim_tv)
		{
			ChatMsgEntity entity = (ChatMsgEntity)v.getTag();
			VoiceEntity aVoiceEntity = (VoiceEntity)entity.getData();
			if (aVoiceEntity != null)
			{
		    	// A voice with a local file is played or toggled; without one, a download is
		    	// started instead and nothing plays on this tap.
		    	if (aVoiceEntity.getPath() != null && aVoiceEntity.getPath().length() > 0)
		    	{
		    		//播放
		    		if (mCurrentPlayMsg == null || mCurrentPlayMsg.getId() != entity.getId())
		    		{
		    			pauseVoice();
		    			mCurrentPlayMsg = entity;
		    			playVoice();
		    		}
		    		else
		    		{
		    			if (mCurrentPlayMsg.getId() == entity.getId())
		    			{
		    				// Tapping the current message toggles: a stopped player restarts it, a
		    				// playing one stops.
		    				if (!VoicePlayer.getInstance().isPlaying())
		    				{
		    					playVoice();
		    				}
		    				else
		    				{
		    					pauseVoice();
		    				}
		    			}
		    		}
		    	}
		    	else
		    	{
		    		ApiConfig.getChatVoiceUrl(Integer.valueOf(aVoiceEntity.getFileid()));
		    		// The download goes through MessageController with the VoiceEntity.
		    		MessageController.getInstance(context).beginDownLoadVoiceFile(aVoiceEntity);
		    	}
			}
		}
	}
	
	/**
	 * Stops any current playback and resets its row; mCurrentPlayMsg is kept.
	 */
	public void onPause()
	{
		pauseVoice();
	}
	private void pauseVoice()
	{
		if (mCurrentPlayMsg != null)
		{
			// The finish message is queued, so the row is reset on the handler thread after Stop
			// has been called.
			Message msg = mHandler.obtainMessage();
			msg.what = MsgItemMsgType.PLAY_VOICE_FINISH;
			msg.obj = mCurrentPlayMsg;
			msg.sendToTarget();
			VoicePlayer.getInstance().Stop();
		}
	}
	private void playVoice()
	{
		if (mCurrentPlayMsg != null)
		{
			final ChatMsgEntity entity = mCurrentPlayMsg;
			final VoiceEntity aVoiceEntity = (VoiceEntity)entity.getData();
			
			// The row animation is requested before the callback is set and playback begins.
			Message msg = mHandler.obtainMessage();
			msg.what = MsgItemMsgType.PLAY_VOICE;
			msg.obj = entity;
			msg.sendToTarget();
			
			// On error or completion the captured entity, not the current field, is posted, so a
			// later switch of mCurrentPlayMsg does not redirect the reset.
			VoicePlayer.getInstance().SetOnVoicePlayCallback(aVoiceEntity.getFileid(), 0, new OnVoicePlayCallback() {
				
				@Override
				public void OnStop() {
					
				}
				
				@Override
				public void OnStart() {
				}
				
				@Override
				public void OnError() {
					Message msg = mHandler.obtainMessage();
					msg.what = MsgItemMsgType.PLAY_VOICE_FINISH;
					msg.obj = entity;
					msg.sendToTarget();
				}
				
				@Override
				public void OnComplete(int aPosition) {
					Message msg = mHandler.obtainMessage();
					msg.what = MsgItemMsgType.PLAY_VOICE_FINISH;
					msg.obj = entity;
					msg.sendToTarget();
				}
			});
		
			VoicePlayer.getInstance().Play(aVoiceEntity.getPath());
			// The first play of an unread voice clears its flag in memory and marks it read in
			// ChatVoiceInfoStorage by its id.
			if (aVoiceEntity.isNew())
			{
				aVoiceEntity.setNew(false);
				ChatVoiceInfoStorage.getInstance().setRead(aVoiceEntity.getId());
			}
		}
	}
}
