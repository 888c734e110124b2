/*
 * Turns a list of consumption records into list rows. setData swaps in a new list and asks the
 * list view to redraw, and getView fills one reused row per record. getLastItemId gives the id of
 * the final record, which StoreConsumeFragment uses as the cursor for fetching the next page.
 */
package com.midatra.store.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ConsumeBase;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class StoreConsumeAdapter extends BaseAdapter
{
    private ArrayList<ConsumeBase> mConsumeInfos = null;

    /**
     * Keeps the caller's list itself rather than a copy, so StoreConsumeFragment can keep adding
     * to the same list and call this again to refresh the rows.
     */
    public void setData(ArrayList<ConsumeBase> aConsumeBases)
    {
        mConsumeInfos = aConsumeBases;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mConsumeInfos != null ? mConsumeInfos.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Returns the id of the last record, or 0 when there is none; for records with ids 31, 27 and
     * 18 in that order it returns 18.
     */
    public int getLastItemId()
    {
        int ret = 0;
        if (mConsumeInfos != null && mConsumeInfos.size() > 0)
        {
            ret = mConsumeInfos.get(mConsumeInfos.size() - 1).getId();
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a new row only when the list has no recycled view to reuse.
        if (convertView == null)
        {
            convertView = View.inflate(parent.getContext(), R.layout.store_main_consume_listitem, null);
        }

        ConsumeBase tConsumeInfo = mConsumeInfos.get(position);

        ImageView consume_user_avatar = (ImageView)convertView.findViewById(R.id.store_main_consume_user_avatar);
        TextView consume_user_name = (TextView)convertView.findViewById(R.id.store_main_consume_user_name);
        TextView consume_time = (TextView)convertView.findViewById(R.id.store_main_consume_time);
        TextView consume_detail = (TextView)convertView.findViewById(R.id.store_main_consume_detail);
        TextView consume_detail2 = (TextView)convertView.findViewById(R.id.store_main_consume_detail2);

        String tAvatarUrl = ApiConfig.getIconPicUrl(tConsumeInfo.getUserbase().getHead().getPic_url(), tConsumeInfo.getUserbase().getHead().getPic_id());
        AsyncImageLoader.setAsynStoreLogoImages(consume_user_avatar, tAvatarUrl);
        consume_user_name.setText(tConsumeInfo.getUserbase().getshowName());
        consume_time.setText(PublicFunction.Calculate(parent.getContext(), tConsumeInfo.getAddtime()));
        // Fills the placeholders [usersize] and [price] in the string resource with the record's
        // total count and total price; the second detail line fills [price] with the record's
        // per-unit price.
        consume_detail.setText(parent.getContext().getString(R.string.store_friend_price_list_detail1).replace("[usersize]", String.valueOf(tConsumeInfo.getTotal())).replace("[price]", tConsumeInfo.getTotalprice()));
        consume_detail2.setText(parent.getContext().getString(R.string.store_friend_price_list_detail2).replace("[price]", tConsumeInfo.getPrice()));

        convertView.setTag(tConsumeInfo);

        return convertView;
    }
}
