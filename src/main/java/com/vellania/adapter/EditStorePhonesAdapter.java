/*
 * Backs a list of a store's phone numbers. Each row shows the number prefixed with a plus and the
 * country code, an editor line with the author's name, and a check mark on the one selected row.
 * Callers supply the data with setStorePhones or clearData and the selection with
 * setSelectedIndex, and each of these calls notifyDataSetChanged so the list rebinds its rows.
 */
package com.vellania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.emoji.EmojiTextView;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StorePhones;

public class EditStorePhonesAdapter extends BaseAdapter {
    /**
     * A null array means no data, so getCount reports 0.
     */
    private StorePhones[] list = null;

    private BaseFragment mBaseFragment;

    public EditStorePhonesAdapter(BaseFragment aBaseFragment) {
        mBaseFragment = aBaseFragment;
    }

    public void clearData() {
        list = null;
        notifyDataSetChanged();
    }

    public void setStorePhones(StorePhones[] list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * -1 selects nothing, because no row position ever equals it.
     */
    private int mSelectedIndex = -1;

    public void setSelectedIndex(int aIndex) {
        mSelectedIndex = aIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position must lie inside the array; only a null array is guarded here.
        return list != null ? list[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A fresh row is inflated only when there is no recycled view; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {

            convertView = View.inflate(mBaseFragment.getActivity(), R.layout.editshopnamelistitem, null);
            holder = new viewHolder();
            holder.shopname = (EmojiTextView) convertView.findViewById(R.id.store_name);
            holder.Editer = (TextView) convertView.findViewById(R.id.store_name_editer);
            holder.check = (ImageView)convertView.findViewById(R.id.store_name_select);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        StorePhones tStorePhones = list[position];
        // A null entry is not bound.
        if (tStorePhones != null) {
            // The code and the number are joined with no separator, so code 44 and number
            // 2071234567 give +442071234567.
            holder.shopname.setEmojiText("+" + tStorePhones.getCountry_code() +tStorePhones.getOphone());
            holder.Editer.setText(mBaseFragment.getString(R.string.editer) + tStorePhones.getAuthor().getName());
            // GONE is used rather than INVISIBLE, so unselected rows reserve no space for the
            // mark.
            holder.check.setVisibility(  mSelectedIndex ==position?View.VISIBLE:View.GONE);
        }
        return convertView;
    }

    class viewHolder {
        EmojiTextView shopname;
        TextView Editer;
        ImageView check;
    }

}
