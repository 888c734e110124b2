/*
 * Binds an array of StoreBase results to rows of the searchstoreitem layout. Each row shows the
 * store's logo, name, first phone number and address, plus a text taken from a parallel string
 * list. setData takes both inputs and triggers a redraw, and getView reads the same position from
 * each, so the list must hold at least as many entries as the array. Rows are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.vellania.model.StorePhones;
import com.vellania.util.PublicFunction;

import java.util.List;

public class SearchStoreAdapter extends BaseAdapter  {

	/**
	 * Per-row texts, indexed by the same position as storearray and shown in the count view.
	 */
	List<String> count;
	protected LayoutInflater mInflater ;
	StoreBase[] storearray;
	public SearchStoreAdapter(Context context)
	{
		mInflater= (LayoutInflater) MyApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(StoreBase[] shops ,List<String> addcount)
	{
		this.count= addcount;
		this.storearray= shops;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null array, as before the first setData call, gives an empty list.
		return storearray!=null?storearray.length:0;
	}

	@Override
	public Object getItem(int position) {
		return storearray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder
	{
		EmojiTextView store_name;
		TextView store_add;
		TextView store_defaultphone;
		TextView count;
		ImageView store_avatar;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder= null;
			// The child views are looked up only when a row is first inflated; a recycled row
			// reuses the holder stored in its tag.
			if(convertView==null)
			{ 
				convertView= mInflater.inflate(R.layout.searchstoreitem, parent, false);
				holder = new ViewHolder();
				holder.store_name = (EmojiTextView)convertView.findViewById(R.id.shopname);
				holder.store_add=(TextView)convertView.findViewById(R.id.shoplocation);
				holder.store_avatar=(ImageView)convertView.findViewById(R.id.contact_avatar_image);
				holder.store_defaultphone = (TextView)convertView.findViewById(R.id.phone);
				holder.count = (TextView)convertView.findViewById(R.id.count);
				convertView.setTag(holder);
				
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			StoreBase item = storearray[position];	
			String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(), item.getLogo().getPic_id());					
			AsyncImageLoader.setAsynAvatarImages(holder.store_avatar, avatarurl);
			holder.store_name.setEmojiText(item.getName());
			StorePhones[] phone = item.getPhone();
			String phonetips= parent.getContext().getResources().getString(R.string.callphone)+":";
			String no_phone = parent.getContext().getResources().getString(R.string.no_phone);
			// The phone line uses only the first StorePhones entry, and only when that entry has a
			// non-empty number. Otherwise the same "label:" prefix is followed by the no_phone
			// text.
			if(phone!=null&&phone.length>0&&phone[0]!=null&&phone[0].getPhone()!=null&&phone[0].getPhone().length()>0)
			{
				holder.store_defaultphone.setText(phonetips+PublicFunction.formatPhonenumber(null, phone[0].getPhone()).trim());
			}
			else
			{
				holder.store_defaultphone.setText(phonetips+no_phone);
			}
			// The count list is indexed by the same position as the store array, so it needs an
			// entry for every store.
			holder.count.setText(count.get(position));
			// Logo and location are read without null checks, so every store passed in is expected
			// to carry both.
			StoreAddressInfo address = item.getLocation().getAddress();
			holder.store_add.setText(address.getShowInfo());
		return convertView;
	}


}
