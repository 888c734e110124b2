/*
 * Shows an array of stores, one row each, with logo, emoji-capable name, display address and a
 * "call" line with the first phone number. setData swaps the array and triggers a redraw, and rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.vellania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;

public class FriendProfileAdapter extends BaseAdapter {
    private StoreBase[] storearray;
    private LayoutInflater mInflater;

    public FriendProfileAdapter(Context context) {
        // The inflater is taken from the application context held in MyApplication.
        mInflater = (LayoutInflater) MyApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setData(StoreBase[] list) {
        storearray = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return storearray != null ? storearray.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null guard, so this is only valid when getCount is above zero.
        return storearray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attach false keeps the row's layout parameters without
            // adding it to the list.
            convertView = mInflater.inflate(R.layout.friendprofileitem, parent, false);
            holder = new ViewHolder();
            holder.store_name = (EmojiTextView) convertView.findViewById(R.id.shop_name);
            holder.store_add = (TextView) convertView.findViewById(R.id.shop_location);
            holder.store_avatar = (ImageView) convertView.findViewById(R.id.store_avatar);
            holder.store_defaultphone = (TextView) convertView.findViewById(R.id.store_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreBase item = storearray[position];

        // Without a logo the image is cleared, so a recycled row does not keep the previous
        // store's logo.
        if (item.getLogo() != null) {
            String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(),
                    item.getLogo().getPic_id());
            AsyncImageLoader.setAsynAvatarImages(holder.store_avatar, avatarurl);
        } else {
            holder.store_avatar.setImageDrawable(null);
        }
        holder.store_name.setEmojiText(item.getName());
        // A missing location or address yields an empty address line.
        StoreAddressInfo location = item.getLocation() != null ? item.getLocation().getAddress() : null;
        String showaddress = location != null ? location.getShowInfo() : "";
        holder.store_add.setText(showaddress);
        // Any exception here, such as a null phone array, an empty one at index 0, or a formatting
        // failure, leaves the phone line empty. Otherwise the line reads the callphone string, a
        // colon, then the formatted number.
        try{
            holder.store_defaultphone.setText(MyApplication.context.getResources().getString(R.string.callphone)+":"+
                    PublicFunction.formatPhonenumber(null, item.getPhone()[0].getPhone()));
        }catch(Exception e){
            holder.store_defaultphone.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        EmojiTextView store_name;
        ImageView store_avatar;
        TextView store_add, store_defaultphone;
    }
}
