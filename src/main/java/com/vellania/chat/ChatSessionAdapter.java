package com.vellania.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.CircularImage;
import com.vellania.model.ChatSessionInfo;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.PublicFunction;

import java.util.List;

/**
 * 会话列表: 头像、名称、最后一条消息(或草稿)、时间和未读数
 */
public class ChatSessionAdapter extends BaseAdapter {

	private List<ChatSessionInfo> mSessions;

	public ChatSessionAdapter(List<ChatSessionInfo> aSessions) {
		mSessions = aSessions;
	}

	@Override
	public int getCount() {
		return mSessions == null ? 0 : mSessions.size();
	}

	@Override
	public ChatSessionInfo getItem(int aPosition) {
		return mSessions.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return getItem(aPosition).getRecordid();
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		Context tContext = aParent.getContext();
		ViewHolder tHolder;
		if (aConvertView == null) {
			aConvertView = View.inflate(tContext, R.layout.chat_session_listitem, null);
			tHolder = new ViewHolder();
			tHolder.avatar = (CircularImage) aConvertView.findViewById(R.id.chat_session_avatar);
			tHolder.title = (EmojiTextView) aConvertView.findViewById(R.id.chat_session_title);
			tHolder.tips = (EmojiTextView) aConvertView.findViewById(R.id.chat_session_tips);
			tHolder.time = (TextView) aConvertView.findViewById(R.id.chat_session_time);
			tHolder.count = (TextView) aConvertView.findViewById(R.id.chat_session_count);
			aConvertView.setTag(tHolder);
		} else {
			tHolder = (ViewHolder) aConvertView.getTag();
		}
		ChatSessionInfo tInfo = getItem(aPosition);

		tHolder.avatar.setImageResource(R.drawable.general_default_avatar);
		if (tInfo.getAvatarid() != null) {
			AsyncImageLoader.setAsynAvatarImages(tHolder.avatar,
					ApiConfig.getIconPicUrl(tInfo.getAvatarid().getPic_url(), tInfo.getAvatarid().getPic_id()));
		}
		tHolder.title.setEmojiText(tInfo.getTitle());

		if (tInfo.getDrafts() != null && tInfo.getDrafts().length() > 0) {
			tHolder.tips.setEmojiText(tContext.getString(R.string.chat_session_drafts) + tInfo.getDrafts());
		} else {
			tHolder.tips.setText(CommentViewUtils.formatStringForComment(tContext, tInfo.getTips(), null));
		}
		tHolder.tips.setCompoundDrawablesWithIntrinsicBounds(
				tInfo.getStatus() == ChatSessionInfo.SESSIONSTATUS.FAIL ? R.drawable.chat_message_resend : 0, 0, 0, 0);

		tHolder.time.setText(tInfo.getTime() > 0 ? PublicFunction.Calculate(tContext, tInfo.getTime()) : "");

		if (tInfo.getCount() > 0) {
			tHolder.count.setText(tInfo.getCount() > 99 ? "99+" : String.valueOf(tInfo.getCount()));
			tHolder.count.setVisibility(View.VISIBLE);
		} else {
			tHolder.count.setVisibility(View.GONE);
		}
		return aConvertView;
	}

	private static class ViewHolder {
		CircularImage avatar;
		EmojiTextView title;
		EmojiTextView tips;
		TextView time;
		TextView count;
	}
}
