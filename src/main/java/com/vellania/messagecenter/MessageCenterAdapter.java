package com.vellania.messagecenter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.database.messagecenter.MessageCenterInfo;
import com.vellania.emoji.LocalLinkMovementMethod;
import com.vellania.image.AsyncImageLoader;
import com.vellania.sharecommentview.CommentClickListener;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class MessageCenterAdapter extends BaseAdapter implements
		View.OnClickListener, CommentClickListener {
	private ArrayList<MessageCenterInfo> mMessageCenterInfos = null;

	private MessageCenterActionListener mMessageCenterActionListener = null;

	public void setData(ArrayList<MessageCenterInfo> aMessageCenterInfos) {
		mMessageCenterInfos = aMessageCenterInfos;
	}

	public void setListener(
			MessageCenterActionListener aMessageCenterActionListener) {
		mMessageCenterActionListener = aMessageCenterActionListener;
	}

	@Override
	public int getCount() {
		return mMessageCenterInfos != null ? mMessageCenterInfos.size() : 0;
	}

	@Override
	public MessageCenterInfo getItem(int position) {
		return mMessageCenterInfos != null && position >= 0
				&& position < mMessageCenterInfos.size() ? mMessageCenterInfos
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mMessageCenterInfos != null && position >= 0
				&& position < mMessageCenterInfos.size() ? mMessageCenterInfos
				.get(position).getId() : -1l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.message_center_listitem_view, null);
		}

		MessageCenterInfo tInfo = getItem(position);
		
		String avatarurl = ApiConfig.getIconPicUrl(tInfo.getBase()
				.getUserbase().getHead().getPic_url(), tInfo.getBase()
				.getUserbase().getHead().getPic_id());

		ImageView avatarview = (ImageView) convertView
				.findViewById(R.id.message_center_avatar_image);
		TextView contentview = (TextView) convertView
				.findViewById(R.id.message_center_content_view);
		TextView timeview = (TextView) convertView
				.findViewById(R.id.message_center_time_view);
		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
		SpannableStringBuilder str = CommentViewUtils.formatStringForComment(
				parent.getContext(), tInfo.getBase().getContent(), this);
		contentview.setText(str);
		contentview.setTag(tInfo);
		contentview
				.setMovementMethod(LocalLinkMovementMethod.getInstance());
		timeview.setText(PublicFunction.Calculate(parent.getContext(), tInfo
				.getBase().getTime()));

		convertView.findViewById(R.id.message_center_goto_chat)
				.setOnClickListener(this);
		convertView.findViewById(R.id.message_center_recommend_store)
				.setOnClickListener(this);
		avatarview.setOnClickListener(this);
		avatarview.setTag(tInfo
				.getBase().getUserbase().getUser_id());

		convertView.findViewById(R.id.message_center_goto_chat).setTag(tInfo);
		convertView.findViewById(R.id.message_center_recommend_store).setTag(
				tInfo);
		convertView.setTag(tInfo);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.message_center_goto_chat) {
			if (mMessageCenterActionListener != null) {
				mMessageCenterActionListener
						.onGotoChat((MessageCenterInfo) v.getTag());
			}
		} else if (v.getId() == R.id.message_center_recommend_store) {
			if (mMessageCenterActionListener != null) {
				mMessageCenterActionListener
						.onGotoRecommend((MessageCenterInfo) v.getTag());
			}
		} else if (v.getId() == R.id.message_center_avatar_image) {
			if (mMessageCenterActionListener != null) {
				mMessageCenterActionListener.onGotoShowUserProfile((String) v
						.getTag());
			}
		}
	}

	@Override
	public void onClick(Context aContext, String aID) {
		if (mMessageCenterActionListener != null) {
			if (aID.startsWith("storeid:")) {
				String tid = aID.replace("storeid:", "");
				mMessageCenterActionListener.onGotoStore(PublicFunction
						.String2int(tid));
			}
		}
	}
}
