/*
 * Shows a list of ShareAt entries, each row naming the author, a formatted add time, the author
 * avatar and share picture and, depending on the comment id, comment text or a zan icon. Rows
 * reuse a holder of looked-up views stored as the row tag. The adapter is itself the avatar click
 * listener: getView tags each avatar with the author's user id, and onClick reads that tag back to
 * open the profile.
 */
package com.vellania.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ShareAt;
import com.vellania.service.MessagePushUtils;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.PublicFunction;

import java.util.List;

public class AtMeAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Held by reference, so later edits to the caller's list appear on the next redraw; null
	 * counts as an empty list.
	 */
	private List<ShareAt> mShareAtList;
	private Context mContext = null;

	public AtMeAdapter(Context context) {
		mContext = context;
	}

	public void setShareAt(List<ShareAt> mlist) {
		mShareAtList = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShareAtList != null ? mShareAtList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mShareAtList != null ? mShareAtList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.atmelistitem, null);
			holder = new viewHolder();
			holder.username = (EmojiTextView) convertView.findViewById(R.id.share_at_username);
			holder.content = (EmojiTextView) convertView.findViewById(R.id.share_at_content);
			holder.time = (TextView) convertView.findViewById(R.id.share_at_time);
			holder.shareImg = (ImageView) convertView.findViewById(R.id.share_at_share_img);
			holder.headImg = (ImageView) convertView.findViewById(R.id.share_at_avatar_img);
			holder.zan = (ImageView)convertView.findViewById(R.id.zan);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// The list is read directly because the list view only asks for positions below getCount,
		// which is zero while the list is null.
		ShareAt tShareAt = mShareAtList.get(position);
		holder.username.setEmojiText(tShareAt.getAuthor().getName());
		int time = tShareAt.getAddtime();
		holder.time.setText(PublicFunction.Calculate(parent.getContext(), time));
		String avatarurl = ApiConfig.getIconPicUrl(tShareAt.getAuthor().getHead().getPic_url(),
				tShareAt.getAuthor().getHead().getPic_id());
		String shareimageurl = ApiConfig.getIconPicUrl(tShareAt.getShare_pic().getPic_url(),
				tShareAt.getShare_pic().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(holder.headImg, avatarurl);
		AsyncImageLoader.setAsynAvatarImages(holder.shareImg, shareimageurl);
		// Comment ids above zero and the SHAREZTOAT value show the formatted content and hide zan;
		// SHAREZANTOAT does the reverse.
		if(tShareAt.getComment_id() > 0 || tShareAt.getComment_id() == MessagePushUtils.SHAREZTOAT){
			 SpannableStringBuilder t = CommentViewUtils.formatStringForComment(mContext, tShareAt.getContent(), null);
			 String showcontent = null;
			 // formatStringForComment may return null, and then the content view is given null
			 // text.
			 if(t != null){
				 showcontent = t.toString();
			 }
			 
			 holder.content.setEmojiText(showcontent);
			 holder.content.setVisibility(View.VISIBLE);
			 holder.zan.setVisibility(View.GONE);
		}else if(tShareAt.getComment_id() == MessagePushUtils.SHAREZANTOAT){
			holder.content.setVisibility(View.GONE);
			holder.zan.setVisibility(View.VISIBLE);
		}
		// Read entries get the normal background and unread ones the new background, set on every
		// bind so a recycled row does not keep its old look.
		convertView.setBackgroundResource(tShareAt.isRead() ? R.drawable.homepage_contacts_item_bg
				: R.drawable.homepage_contacts_item_new_bg);
		holder.headImg.setTag(tShareAt.getAuthor().getUser_id());
		holder.headImg.setOnClickListener(this);
		holder.content.setdontConsumeNonUrlClicks(true);
		return convertView;
	}

	class viewHolder {
		EmojiTextView username;
		EmojiTextView content;
		TextView time;
		ImageView shareImg;
		ImageView headImg;
		ImageView zan;
	}


	@Override
	public void onClick(View v) {
		// The tag is the author user id set in getView; a null or empty id opens nothing.
		String userid = (String)v.getTag();
		if(userid != null && userid.length() > 0){
			UserProfileUtils.showUserProfile(v.getContext(), userid);
		}
	}
}
