/*
 * Draws rows of users, each with an avatar, display name and a checkbox that is ticked when the
 * user is in the selection list. Both lists are kept by reference, so the owner changes them and
 * calls notifyDataSetChanged to redraw.
 */
package com.midatra.friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.UserBase;

import java.util.List;

public class SelectAskFriendAdatper extends BaseAdapter
{
  private List<UserBase> mStore;
  /**
   * Null until setSelect is called. getView calls contains on it without a check, so it must be
   * set before rows are drawn.
   */
  private List<UserBase> mSelectedStore = null;

  public void setData(List<UserBase> cities)
  {
    this.mStore = cities;
    notifyDataSetChanged();
  }
  
  public void setSelect(List<UserBase> aSelectedStoreBase)
  {
    this.mSelectedStore = aSelectedStoreBase;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return mStore != null ? mStore.size() : 0;
  }

  @Override
  public UserBase getItem(int position)
  {
    // A missing list or an out-of-range position gives null rather than an exception.
    return mStore != null && position < mStore.size() && position >= 0 
        ? mStore.get(position) : null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      convertView = View.inflate(parent.getContext(), R.layout.ask_friends_listitem_view,
          null);
    }
    TextView shopname = (TextView) convertView
        .findViewById(R.id.ask_friend_listitem_name);
    ImageView avatarview = (ImageView) convertView
        .findViewById(R.id.ask_friend_listitem_avatar_image);
    CheckBox selectstatus = (CheckBox) convertView
        .findViewById(R.id.ask_friend_listitem_checkbox);

    UserBase item = mStore.get(position);

    String avatarurl = ApiConfig.getIconPicUrl(item.getHead().getPic_url(),
        item.getHead().getPic_id());
    AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
    shopname.setText(item.getshowName());
    // The checked state is set on every draw, because recycled rows would otherwise keep the
    // previous user's state.
    selectstatus.setChecked(mSelectedStore.contains(item));
    return convertView;
  }
}
