/*
 * Lists FriendStore items, each a store together with the friends linked to it and like, favorite
 * and new flags. A row shows the store's logo, name and address, like and favorite icons and text
 * chosen from the flags, a header background that marks new items, and up to seven friend avatars
 * with a "more" view beyond that. The adapter is the click listener for the favorite, ask and like
 * views and for every avatar. onClick works out the action from the view id and the target from
 * the view's tag, then forwards it to the FriendStoreAdapterListener. Tags are reset on every
 * bind, so a recycled row reports the item it currently shows.
 */
package com.vellania.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendStore;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;

import java.util.ArrayList;

public class FriendStoreAdapter extends BaseAdapter implements OnClickListener {
    private ArrayList<FriendStore> list;
    private Context context;
    private FriendStoreAdapterListener mFriendStoreAdapterListener = null;

    public FriendStoreAdapter(Context context) {
        this.context = context;
    }

    public void setFriendStoreAdapterListener(FriendStoreAdapterListener aFriendStoreAdapterListener) {
        mFriendStoreAdapterListener = aFriendStoreAdapterListener;
    }

    public void setData(ArrayList<FriendStore> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list, or a null list, give null instead of throwing.
        return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = View.inflate(context, R.layout.friend_store_layout, null);
            holder.friend_store_layout = (LinearLayout) convertView.findViewById(R.id.friend_icon);
            holder.storename = (EmojiTextView) convertView.findViewById(R.id.storename);
            holder.collect_count = (TextView) convertView.findViewById(R.id.collect_count);
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.friend_listitem_avatar_image);
            holder.storeview1 = (ImageView) convertView.findViewById(R.id.store_icon_1);
            holder.storeview2 = (ImageView) convertView.findViewById(R.id.store_icon_2);
            holder.storeview3 = (ImageView) convertView.findViewById(R.id.store_icon_3);
            holder.storeview4 = (ImageView) convertView.findViewById(R.id.store_icon_4);
            holder.storeview5 = (ImageView) convertView.findViewById(R.id.store_icon_5);
            holder.storeview6 = (ImageView) convertView.findViewById(R.id.store_icon_6);
            holder.storeview7 = (ImageView) convertView.findViewById(R.id.store_icon_7);

            holder.fav = convertView.findViewById(R.id.store_of_friend_fav);
            holder.zan = convertView.findViewById(R.id.store_of_friend_zan);
            holder.ask = convertView.findViewById(R.id.store_of_friend_ask);
            holder.header = convertView.findViewById(R.id.store_of_friend_header);

            holder.favico = (ImageView) convertView.findViewById(R.id.store_of_friend_fav_ico);
            holder.zanico = (ImageView) convertView.findViewById(R.id.store_of_friend_zan_ico);
            holder.askico = (ImageView) convertView.findViewById(R.id.store_of_friend_ask_ico);
            holder.favtxt = (TextView) convertView.findViewById(R.id.store_of_friend_fav_txt);
            holder.zantxt = (TextView) convertView.findViewById(R.id.store_of_friend_zan_txt);
            holder.asktxt = (TextView) convertView.findViewById(R.id.store_of_friend_ask_txt);
            holder.storemoreview = (TextView) convertView.findViewById(R.id.friend_listitem_store_count_more);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The same listener is attached on every bind, so recycled rows keep working; onClick
        // tells the views apart by id.
        holder.fav.setOnClickListener(this);
        holder.ask.setOnClickListener(this);
        holder.zan.setOnClickListener(this);
        FriendStore item = list.get(position);
        StoreBase storeinfo = item.getStore();

        // Both icon and text are set in each branch, so a recycled row never keeps the previous
        // item's like state.
        if (item.isZan()) {
            holder.zanico.setImageResource(R.drawable.friend_cate_shop_already_praise_icon);
            holder.zantxt.setText(R.string.store_of_friends_zaned);
        } else {
            holder.zanico.setImageResource(R.drawable.friend_cate_shop_praise_icon);
            holder.zantxt.setText(R.string.store_of_friends_zan);
        }

        if (item.isFav()) {
            holder.favico.setImageResource(R.drawable.friend_cate_shop_already_collect_icon);
            holder.favtxt.setText(R.string.store_of_friends_faved);
            // Only the icon's clickability changes; taps on the favorite container still reach
            // onClick, which ignores items already favorited.
            holder.favico.setClickable(false);
        } else {
            holder.favico.setImageResource(R.drawable.friend_cate_shop_collect_icon);
            holder.favtxt.setText(R.string.store_of_friends_fav);
            holder.favico.setClickable(true);
        }

        if (item.isNew()) {
            holder.header.setBackgroundResource(R.drawable.friend_new_cate_shop_new);
        } else {
            holder.header.setBackgroundResource(R.drawable.friend_new_cate_shop);
        }

        // onClick reads these tags to learn which item an action belongs to.
        holder.fav.setTag(item);
        holder.ask.setTag(item);
        holder.zan.setTag(item);

        // When a store is present, its logo, location and address are read without null checks, so
        // the store must carry all three.
        if (storeinfo != null) {
            holder.storename.setText(storeinfo.getName());
            String store_img_url = ApiConfig.getIconPicUrl(storeinfo.getLogo().getPic_url(), storeinfo.getLogo().getPic_id());
            AsyncImageLoader.setAsynStoreLogoImages(holder.user_avatar, store_img_url);
            StoreAddressInfo location = item.getStore().getLocation().getAddress();
            String showaddress = location.getShowInfo();
            holder.collect_count.setText(showaddress);
        } else {
            holder.collect_count.setText("");
            holder.storename.setText(null);
            holder.user_avatar.setImageResource(R.drawable.general_cate_shop_default_bg_2_normal);
        }

        UserBase[] auserbase = item.getFriends();

        // All seven avatars are hidden first and only the needed ones shown again, so a recycled
        // row drops avatars left from a longer friend list.
        holder.storeview1.setVisibility(View.GONE);
        holder.storeview2.setVisibility(View.GONE);
        holder.storeview3.setVisibility(View.GONE);
        holder.storeview4.setVisibility(View.GONE);
        holder.storeview5.setVisibility(View.GONE);
        holder.storeview6.setVisibility(View.GONE);
        holder.storeview7.setVisibility(View.GONE);
        // Avatars fall into onClick's last branch, which acts only on views tagged with a
        // UserBase.
        holder.storeview1.setOnClickListener(this);
        holder.storeview2.setOnClickListener(this);
        holder.storeview3.setOnClickListener(this);
        holder.storeview4.setOnClickListener(this);
        holder.storeview5.setOnClickListener(this);
        holder.storeview6.setOnClickListener(this);
        holder.storeview7.setOnClickListener(this);
        holder.storemoreview.setVisibility(View.GONE);
        // A null or empty friend array leaves every avatar and the "more" view hidden.
        if (null != auserbase && auserbase.length > 0) {
            // The "more" view appears only beyond seven friends. Nine friends give seven avatars
            // plus "more", while exactly seven give seven avatars and no "more".
            if (auserbase.length > 7) {
                holder.storemoreview.setVisibility(View.VISIBLE);

            } else {
                holder.storemoreview.setVisibility(View.GONE);
            }
            for (int i = 0; i < auserbase.length; i++) {
                // The loop stops at index 7, matching the seven avatar slots.
                if (i >= 7) {
                    break;
                }
                // Each friend must have a head picture, since its URL and id are read without a
                // null check.
                String logourl = ApiConfig.getSmallPicUrl(auserbase[i].getHead().getPic_url(),
                        auserbase[i].getHead().getPic_id());
                if (i == 0) {
                    holder.storeview1.setVisibility(View.VISIBLE);
                    // The tag carries the friend so onClick can pass it to onFriendAvatarClick.
                    holder.storeview1.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview1, logourl);
                } else if (i == 1) {
                    holder.storeview2.setVisibility(View.VISIBLE);
                    holder.storeview2.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview2, logourl);
                } else if (i == 2) {
                    holder.storeview3.setVisibility(View.VISIBLE);
                    holder.storeview3.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview3, logourl);
                } else if (i == 3) {
                    holder.storeview4.setVisibility(View.VISIBLE);
                    holder.storeview4.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview4, logourl);
                } else if (i == 4) {
                    holder.storeview5.setVisibility(View.VISIBLE);
                    holder.storeview5.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview5, logourl);
                } else if (i == 5) {
                    holder.storeview6.setVisibility(View.VISIBLE);
                    holder.storeview6.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview6, logourl);
                } else if (i == 6) {
                    holder.storeview7.setVisibility(View.VISIBLE);
                    holder.storeview7.setTag(auserbase[i]);
                    AsyncImageLoader.setAsynStoreLogoImages(holder.storeview7, logourl);
                }
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by view id; any id not matched here is treated as a possible
        // avatar.
        if (v.getId() == R.id.store_of_friend_fav) {
            FriendStore item = (FriendStore) v.getTag();
            if (mFriendStoreAdapterListener != null) {
                // Favorite is forwarded only for items not yet favorited, so repeat taps do
                // nothing.
                if (item != null && !item.isFav()) {
                    mFriendStoreAdapterListener.onFav(item);
                }
            }
        } else if (v.getId() == R.id.store_of_friend_ask) {
            FriendStore item = (FriendStore) v.getTag();
            if (mFriendStoreAdapterListener != null) {
                // Ask and like are forwarded whatever the item's current state; the listener
                // decides what a repeat means.
                mFriendStoreAdapterListener.onAsk(item);
            }
        } else if (v.getId() == R.id.store_of_friend_zan) {
            FriendStore item = (FriendStore) v.getTag();
            if (mFriendStoreAdapterListener != null) {
                mFriendStoreAdapterListener.onZan(item);
            }
        } else {
            Object item = v.getTag();
            // A view without a UserBase tag is ignored.
            if (item != null && item instanceof UserBase) {
                if (mFriendStoreAdapterListener != null) {
                    mFriendStoreAdapterListener.onFriendAvatarClick((UserBase) item);
                }
            }
        }

    }

    /**
     * Caches the row's view lookups so recycled rows skip findViewById.
     */
    class viewHolder {
        EmojiTextView storename;
        TextView collect_count;
        ImageView user_avatar;
        ImageView storeview1;
        ImageView storeview2;
        ImageView storeview3;
        ImageView storeview4;
        ImageView storeview5;
        ImageView storeview6;
        ImageView storeview7;
        LinearLayout friend_store_layout;
        TextView storemoreview;
        ImageView zanico, favico, askico;
        TextView zantxt, favtxt, asktxt;
        View fav, zan, ask;
        View header;
    }
}
