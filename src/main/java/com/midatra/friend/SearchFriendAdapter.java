/*
 * Shows user search results as list rows. Each row has an avatar, a name, a stored-shop count, a
 * marker for users already befriended, and the matched card or phone number with the search text
 * drawn in red. setData swaps in a new result array and search text together, and getView reads
 * both on each draw. Rows are grouped by type, and a group header appears only on the first row of
 * each run. onFriendAdd and onFriendRemove flip the friend flag on a matching entry and redraw, so
 * the marker follows friend changes made elsewhere.
 */
package com.midatra.friend;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.SearchUserBase;
import com.vellania.util.PublicFunction;

/**
 * 搜索用戶結果Adapter
 */
public class SearchFriendAdapter extends FriendListBaseAdatper
{
  /**
   * Result array held by reference. Null means no results, which getCount reports as zero rows.
   */
  private SearchUserBase[] list;
  /**
   * Text that was searched for. It is highlighted wherever it occurs in the label-plus-number line
   * of card and phone matches.
   */
  private String mSearchKey;
  private Context context;
  public SearchFriendAdapter(Context context) {
    this.context = context;
  }

  /**
   * Stores the array without copying it, so later changes to its entries show up on the next
   * redraw, such as the friend flag set by onFriendAdd.
   */
  public void setData(String aSearchKey, SearchUserBase[] list)
  {
    this.list = list;
    this.mSearchKey = aSearchKey;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return list != null ? list.length : 0;
  }

  @Override
  public SearchUserBase getItem(int position)
  {
    // Position is not bounds-checked; an index past the end of the array throws.
    return list != null ? list[position] : null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new row is inflated only when there is no recycled one. A recycled row still carries the
    // last item's state, which is why the friend marker and header visibilities are set on both
    // branches below.
    if (convertView == null) {
      convertView = View.inflate(parent.getContext(), R.layout.searchfrienditem,
          null);
    }
    TextView added          = (TextView) convertView.findViewById(R.id.added);
    TextView firend_type_view    = (TextView) convertView.findViewById(R.id.firend_type_view);
    TextView Friendname    = (TextView) convertView.findViewById(R.id.friend_listitem_name);
    TextView friend_listitem_number    = (TextView) convertView.findViewById(R.id.friend_listitem_number);
    TextView storecountview = (TextView) convertView.findViewById(R.id.friend_listitem_store_count);
    ImageView avatarview = (ImageView) convertView
        .findViewById(R.id.friend_listitem_avatar_image);

    SearchUserBase item = list[position];

    String avatarurl = ApiConfig.getIconPicUrl(item.getUserbase().getHead()
        .getPic_url(), item.getUserbase().getHead().getPic_id());
    AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
    int storecount = item.getFavstoretotal();
    if(storecount>0)
    {
      // Every "%" in the count string is replaced by the count, so a count of 3 turns "%" into
      // "3". A count of zero or less uses the separate empty-count string instead.
      storecountview.setText(parent.getContext().getString(R.string.listitem_store_count).replace("%", String.valueOf(storecount)));
    }else{
      storecountview.setText(R.string.listitem_store_count_null);
    }
    
    // The marker is hidden on the current user's own row whatever its friend flag. On any other
    // row it shows only when the entry is flagged as a friend.
    if(item.getUserbase().getUser_id() != null && item.getUserbase().getUser_id().equals(PublicFunction.getUserId()))
    {
      added.setVisibility(View.GONE);
    }else{
      if(item.isIsfriend())
      {
          added.setVisibility(View.VISIBLE);
      }else{
          added.setVisibility(View.GONE);
      }
    }

    // 1: matched by card number, 2: matched by phone number
    if(item.getKeytype() == 1)
    {
      if(mSearchKey != null && mSearchKey.length() > 0)
      {
        String content = context.getString(R.string.dinerbookid)+item.getNumber();
        // replace wraps every occurrence of the search text in the label-plus-number string in a
        // red font tag. For example, searching "123" against number "0012345" wraps the "123"
        // between "00" and "45", which Html.fromHtml then renders in red.
        friend_listitem_number.setText(Html.fromHtml(content.replace(mSearchKey, "<font color=\"red\">"+mSearchKey+"</font>")));
      }else{
        // With no search text, the whole number is shown in red.
        friend_listitem_number.setText(Html.fromHtml(context.getString(R.string.dinerbookid)+"<font color=\"red\">"+item.getNumber()+"</font>"));
      }
    }else if(item.getKeytype() == 2)
    {
      if(mSearchKey != null && mSearchKey.length() > 0)
      {
        String content = context.getString(R.string.phonenumberid)+item.getNumber();
        friend_listitem_number.setText(Html.fromHtml(content.replace(mSearchKey, "<font color=\"red\">"+mSearchKey+"</font>")));
      }else{
        friend_listitem_number.setText(Html.fromHtml(context.getString(R.string.phonenumberid)+"<font color=\"red\">"+item.getNumber()+"</font>"));
      }
    }
    // 0: mobile contact, 1: registered user; the group header shows only on the first item of a group
    if (item.getType() == 0)
    {
      // Contact rows show the entry's own name and hide the shop count. Registered-user rows below
      // use the user record's display name and show the count.
      String name = item.getName();
      Friendname.setText(name);
      firend_type_view.setText(R.string.add_friend_mobile_contacts);
      firend_type_view.setVisibility(View.VISIBLE);
      storecountview.setVisibility(View.GONE);
      
      // The header stays visible only when the row above has a different type. With types 0, 0, 1,
      // headers appear on positions 0 and 2; this holds only if results arrive grouped by type.
      if(position - 1 >= 0)
      {
        SearchUserBase tSearchUserBase = list[position - 1];
        if(tSearchUserBase.getType() == 0)
        {
          firend_type_view.setVisibility(View.GONE);
        }
      }
    }else if (item.getType() == 1)
    {
      String name = item.getUserbase().getshowName();
      
      Friendname.setText(name);
      firend_type_view.setText(R.string.store_share_friends);
      firend_type_view.setVisibility(View.VISIBLE);
      storecountview.setVisibility(View.VISIBLE);
      
      if(position - 1 >= 0)
      {
        SearchUserBase tSearchUserBase = list[position - 1];
        if(tSearchUserBase.getType() == 1)
        {
          firend_type_view.setVisibility(View.GONE);
        }
      }
    }
    
    return convertView;
  }

  @Override
  public void onFriendAdd(String aUserID)
  {
      if (list == null) return;
      for(SearchUserBase tSearchUserBase : list)
      {
        // Entries without a user record are skipped. Only the first match is updated, and the list
        // is redrawn once.
        if(tSearchUserBase.getUserbase() != null &&tSearchUserBase.getUserbase().getUser_id().equals(aUserID))
        {
          tSearchUserBase.setIsfriend(true);
          notifyDataSetChanged();
          break;
        }
      }
  }

  @Override
  public void onFriendRemove(String aUserID)
  {
      if (list == null) return;
      for(SearchUserBase tSearchUserBase : list)
      {
        if(tSearchUserBase.getUserbase() != null &&tSearchUserBase.getUserbase().getUser_id().equals(aUserID))
        {
          tSearchUserBase.setIsfriend(false);
          notifyDataSetChanged();
          break;
        }
      }
  }

}
