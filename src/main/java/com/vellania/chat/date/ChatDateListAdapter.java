/*
 * Binds nearby users to list rows. Each row shows avatar, name, shared content, distance, relative
 * post time, a sex icon and color, and an age. setShowNearByUser replaces the whole list and
 * notifies the ListView. Each row is tagged with its NearByUser for ChatDateList's item clicks.
 * The chat button is tagged with the UserBase so onClick can open a single chat session.
 */
package com.vellania.chat.date;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.chat.ChatUtils;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.NearByUser;
import com.vellania.model.UserBase;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class ChatDateListAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<NearByUser> mShowNearByUser = null;

	@Override
	public int getCount() {
		// Returns 0 until a list is set, so getView is not called while the list is null.
		return mShowNearByUser != null ? mShowNearByUser.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		// Rows are recycled; every field is set on each call, so a reused row does not keep the
		// previous user's data.
		if (aConvertView == null) {
			aConvertView = View.inflate(aParent.getContext(), R.layout.chat_date_user_listitem_view, null);
		}
		
		NearByUser tNearByUser = mShowNearByUser.get(aPosition);
		// The avatar URL is built from the head picture's URL and id.
		String avatarurl = ApiConfig.getIconPicUrl(tNearByUser.getUser().getHead().getPic_url(), tNearByUser.getUser().getHead().getPic_id());
		ImageView avatarview = (ImageView) aConvertView.findViewById(R.id.chat_date_listitem_avatar_image);
		EmojiTextView nameview = (EmojiTextView) aConvertView.findViewById(R.id.chat_date_listitem_name);
		CommentViewTextView shareview = (CommentViewTextView) aConvertView.findViewById(R.id.chat_date_listitem_share_content);
		TextView distanceview = (TextView) aConvertView.findViewById(R.id.chat_date_listitem_distance);
		TextView dochat = (TextView) aConvertView.findViewById(R.id.chat_date_listitem_do_chat);
		TextView sexview = (TextView) aConvertView.findViewById(R.id.chat_date_listitem_sex);
		TextView timeview = (TextView) aConvertView.findViewById(R.id.chat_date_listitem_time);

		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
		shareview.setShareText(tNearByUser.getContent());
		nameview.setEmojiText(tNearByUser.getUser().getshowName());
		distanceview.setText(String.valueOf(tNearByUser.getDistance()));
		// All chat buttons share this adapter as listener; the tag tells onClick which user was
		// tapped.
		dochat.setTag(tNearByUser.getUser());
		dochat.setOnClickListener(this);
		timeview.setText(PublicFunction.Calculate(aParent.getContext(), tNearByUser.getAddtime()));
		// Sex 1 gives the man icon and theme text color; any other value gives the woman icon and
		// pink.
		sexview.setCompoundDrawablesWithIntrinsicBounds(tNearByUser.getSex() == 1 ? R.drawable.general_sex_icon_man : R.drawable.general_sex_icon_woman, 0, 0, 0);
		sexview.setTextColor(aParent.getContext().getResources().getColor(tNearByUser.getSex() == 1 ? R.color.theme_text_color : R.color.pink));
		// The age is the difference of the two values PublicFunction.getYear returns for the
		// current time and the birthday, converted to ints.
		sexview.setText(PublicFunction.String2int(PublicFunction.getYear(PublicFunction.getCurrentTime())) - PublicFunction.String2int(PublicFunction.getYear(tNearByUser.getBirthday())) + "");
		
		aConvertView.setTag(tNearByUser);
		// The formatted distance replaces the raw number written earlier.
		String distanceshow = PublicFunction.formatDistance(tNearByUser.getDistance());
		distanceview.setText(distanceshow);
		
		return aConvertView;
	}

	public ArrayList<NearByUser> getShowNearByUser() {
		return mShowNearByUser;
	}

	public void setShowNearByUser(ArrayList<NearByUser> aShowNearByUser) {
		mShowNearByUser = aShowNearByUser;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View aView) {
		UserBase tUserBase = (UserBase) aView.getTag();
		// Opens a single chat session with that user, passing the goto_chat_ask string.
		ChatUtils.showSingleSession(aView.getContext(), tUserBase, aView.getContext().getString(R.string.goto_chat_ask));
	}
}
