/*
 * Lists stores with a star-rating image, logo, first phone number, name, a highlighted address, a
 * collect button and a badge for stores where isTuan is true. setData and removeStore change the
 * backing list and redraw it. One shared click listener routes badge taps to
 * PublicFunction.gotoTuan with the store id taken from the badge's tag. Taps on the collect button
 * go to the registered ContactsAdapterListener with the StoreBase taken from the button's tag.
 */
package com.vellania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class NewContactsAdapter extends BaseAdapter {
	private Context mContext;
	private 	ArrayList<StoreBase> mStore;
	private ContactsAdapterListener  mContactsAdapterListener=null;

	public NewContactsAdapter(Context context) {
		mContext = context;
	}
	public void setOnContactsAdapterListener(ContactsAdapterListener aContactsAdapterListener){
		mContactsAdapterListener=aContactsAdapterListener;
	}

	/**
	 * A null array is ignored and the current list stays; otherwise the existing list is cleared
	 * and refilled in array order.
	 */
	public  void setData(StoreBase[] aStore){
		if(aStore!=null){
			if(mStore==null)
				mStore=new ArrayList<StoreBase>();
			mStore.clear();
			for(StoreBase t:aStore){
				mStore.add(t);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first store with this id, then returns at once; continuing the for-each
	 * loop after the removal would throw ConcurrentModificationException.
	 */
	public void removeStore(int aStoreID)
	{
		if(mStore!=null){
			for(StoreBase t:mStore){
				if(t.getId()==aStoreID)
				{
					mStore.remove(t);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mStore!=null?mStore.size():0;
	}

	@Override
	public StoreBase getItem( int position ) {
		// No null check; callers stay within getCount, which is 0 while the list is unset.
		return mStore.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}


	@Override

	public View getView( int position , View convertView , ViewGroup parent ) {
		if ( null == convertView ) {
			convertView = View.inflate( mContext , R.layout.contactslistitem , null );
		}

		View groupview =  convertView.findViewById(R.id.contacts_listitem_header_margin_top);
		TextView group = ( TextView ) convertView.findViewById( R.id.contacts_listitem_header_spellgroup );
		View headerview = convertView.findViewById(R.id.contacts_listitem_header);
		View headerlineview =  convertView.findViewById(R.id.contacts_listitem_header_line);
		EmojiTextView shopname = ( EmojiTextView ) convertView.findViewById( R.id.contact_store_name );
		ImageView storeNameTuan = ( ImageView ) convertView.findViewById( R.id.contact_store_name_tuan );
		TextView shoplocation = ( TextView ) convertView.findViewById( R.id.shoplocation);
		ImageView avatarview = ( ImageView ) convertView.findViewById( R.id.contact_avatar_image);
		TextView  phone= (TextView )convertView.findViewById(R.id.phone);
		TextView share = ( TextView ) convertView.findViewById( R.id.share );
		ImageView starview = ( ImageView ) convertView.findViewById( R.id.contact_star);
		TextView stayview = ( TextView ) convertView.findViewById( R.id.contact_stay );

		// Section headers are hidden on every row of this list.
		headerview.setVisibility( View.GONE );		//no need to show the header
		headerlineview.setVisibility( View.GONE );
		group.setVisibility( View.GONE );
		groupview.setVisibility(View.GONE);

		StoreBase item = mStore.get(position);
		// If any binding step throws, the view is returned with only the fields set before the
		// failure.
		try {
			//set star image
			Bitmap starBit = StarImageUtils.getStarBitmap(mContext, item.getSelfstar());
			starview.setImageBitmap(starBit);
			stayview.setVisibility(View.GONE);

			storeNameTuan .setVisibility(item.isTuan()?View.VISIBLE:View.GONE);
			storeNameTuan.setTag(item.getId());
			storeNameTuan.setOnClickListener(mOnClickListener);

			String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(),item.getLogo().getPic_id());
			AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);

			String phonetips =  mContext.getResources().getString( R.string.callphone ) + ":";
			String no_phone = mContext.getResources().getString( R.string.no_phone );
			String address_prefix   = mContext.getResources().getString( R.string.address ) + ":" ;

			// The phone line uses the first entry's number only when the array is non-empty and
			// that number is non-empty; otherwise it shows the no-phone text.
			if(null != item.getPhone() && null != item.getPhone() && item.getPhone().length > 0
					&& item.getPhone()[0] != null && item.getPhone()[0].getPhone() != null && item.getPhone()[0].getPhone().length() > 0 ) {
				phone.setText(phonetips+PublicFunction.formatPhonenumber(null, item.getPhone()[0].getPhone()).trim());
			}else{
				phone.setText(phonetips+no_phone);
			}


			shopname.setEmojiText( item.getName() );
			share.setTag(item);
			share.setText(R.string.collect);
			share.setTextColor( mContext.getResources().getColor( R.color.white ) );
			share.setBackgroundResource(R.drawable.btn_new_contact_add_corner_bg);
			share.setOnClickListener(mOnClickListener);

			//setup the text
			StoreAddressInfo location = item.getLocation().getAddress();
			String showaddress = address_prefix +location.getShowInfo();
			// The colored span runs from just after the first colon to the first period, or to the
			// end when there is no period. For "A:Main St.5" that is indexes 2 to 9, coloring
			// "Main St". The prefix ends with a colon, so the first colon falls no later than the
			// end of the prefix.
			int indexstart=showaddress.indexOf(":")+1;
			int indexend=showaddress.indexOf(".");
			if(indexend==-1)
				indexend=showaddress.length();
			// indexend can no longer be -1 here, so the span is applied only when a period follows
			// the colon or the text has no period; otherwise the address stays plain.
			if(indexend==-1 || indexend>indexstart){
				SpannableStringBuilder t = new SpannableStringBuilder( showaddress );
				t.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.theme_text_color)), indexstart, indexend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				shoplocation.setText(t);
			}else{
				shoplocation.setText(showaddress);
			}

		} catch (Exception e) {
			return convertView;
		}

		return convertView;
	}

	/**
	 * Shared by the badge and the collect button; the view id decides which tag type is read.
	 */
	private View.OnClickListener mOnClickListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.contact_store_name_tuan){
				PublicFunction.gotoTuan(mContext, (Integer)v.getTag());
				return;
			}
			if(mContactsAdapterListener!=null)
				mContactsAdapterListener.onItemShareClick((StoreBase)v.getTag());
		}
	};



}
