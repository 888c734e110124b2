/*
 * Shows store change notices, each comparing a store's old and new data for one kind of change:
 * logo, name, location or phone number. setData copies the given array into the adapter's own
 * list. deleteStoreNotice removes single notices and calls onDataClear when the last one is gone.
 * Each row shows the author and time, then the one change section that matches the notice type.
 * Several views carry the row's notice as their tag and share a single click listener, which
 * forwards to the registered StoreChangeAdapterListener according to the view id. These are the
 * accept, ignore, store detail and author views and the two location images.
 */
package com.vellania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreNotice;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class StoreChangeAdapter extends BaseAdapter{
	/**
	 * The adapter's own copy of the notices; setData and clear empty it rather than replace it.
	 */
	private ArrayList<StoreNotice> mStoreNoticeList = new ArrayList<StoreNotice>();
	private Context context ;
	/**
	 * Optional listener; every callback is skipped while it is null.
	 */
	private StoreChangeAdapterListener mStoreChangeAdapterListener = null; 
	public StoreChangeAdapter(Context context)
	{
		super();
		this.context=context;
		
	}
	
	public void setData(StoreNotice[] aStoreNotice)
	{
		mStoreNoticeList.clear();
		// A null or empty array leaves the list empty but still triggers a redraw.
		if(aStoreNotice!=null&&aStoreNotice.length>0)
		{
			for(StoreNotice t :aStoreNotice)
			{
				mStoreNoticeList.add(t);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike deleteStoreNotice, clearing does not call onDataClear.
	 */
	public void clear()
	{
		if(mStoreNoticeList!=null)
		{
			mStoreNoticeList.clear();
			notifyDataSetChanged();
		}
	}

	class viewHolder
	{
		View authorview;
		LinearLayout locationchange,avatarchange,namechange,phonenumberchange;
		ImageView newimg,oldimg,oldlocaiton,newlocation,avatar;
		TextView newphonenumber,oldphonenumber,newremark,oldremark,ignore,storedetail,update;
		EmojiTextView editername;
		TextView editertime;
		EmojiTextView storename,oldname,newname;
	}
	
	@Override
	public int getCount() {
		return mStoreNoticeList!=null?mStoreNoticeList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return mStoreNoticeList!=null&&position>=0&&position<mStoreNoticeList.size()?mStoreNoticeList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.storechange, null);
			holder = new viewHolder();
			holder.authorview = convertView.findViewById(R.id.headlayout);
			holder.avatarchange=(LinearLayout)convertView.findViewById(R.id.store_avatar_change);
			holder.locationchange =(LinearLayout)convertView.findViewById(R.id.store_location_change);
			holder.phonenumberchange=(LinearLayout)convertView.findViewById(R.id.phonenumber_change);
			holder.namechange=(LinearLayout)convertView.findViewById(R.id.namechange);
			holder.avatar=(ImageView)convertView.findViewById(R.id.avatar);
			holder.newimg=(ImageView)convertView.findViewById(R.id.new_avatar_img);
			holder.oldimg=(ImageView)convertView.findViewById(R.id.old_avatar_img);
			holder.newphonenumber =(TextView)convertView.findViewById(R.id.new_phonenumber);
			holder.oldphonenumber =(TextView)convertView.findViewById(R.id.old_phonenumber);
			holder.editername=(EmojiTextView)convertView.findViewById(R.id.username);
			holder.editertime =(TextView)convertView.findViewById(R.id.time);			
			holder.storename=(EmojiTextView)convertView.findViewById(R.id.storename);
			holder.storedetail = (TextView)convertView.findViewById(R.id.storedetail);
			holder.newlocation=(ImageView)convertView.findViewById(R.id.new_location_img);
			holder.oldlocaiton=(ImageView)convertView.findViewById(R.id.old_location_img);
			holder.newremark=(TextView)convertView.findViewById(R.id.new_location_remark);
			holder.oldremark=(TextView)convertView.findViewById(R.id.old_location_remark);
			holder.oldname = (EmojiTextView)convertView.findViewById(R.id.oldname);
			holder.newname = (EmojiTextView)convertView.findViewById(R.id.newname);
			holder.ignore = (TextView)convertView.findViewById(R.id.ignore);
			holder.update = (TextView)convertView.findViewById(R.id.update);
			convertView.setTag(holder);
		}
		else
		{
			holder = (viewHolder) convertView.getTag();
		}
		StoreNotice notice = mStoreNoticeList.get(position);
		// The author avatar uses the small picture URL, while the store logos below use the icon
		// URL.
		String avatarurl = ApiConfig.getSmallPicUrl(notice.getAuthor().getHead().getPic_url(), notice.getAuthor().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(holder.avatar, avatarurl);
		holder.editername.setText(notice.getAuthor().getName());
		int time = notice.getTime();
		holder.editertime.setText(PublicFunction.Calculate(parent.getContext(), time));
		// The store name in the header comes from the old data, so after a name change it shows
		// the previous name.
		String storename = notice.get_old().getName();
		holder.storename.setText(storename);
		// Each branch sets all four section visibilities, because a recycled row may still show
		// the section of another type.
		if (notice.getType() == StoreNotice.StoreChangeType.AVATAR) {
			
			holder.locationchange.setVisibility(View.GONE);
			holder.avatarchange.setVisibility(View.VISIBLE);
			holder.namechange.setVisibility(View.GONE);
			holder.phonenumberchange.setVisibility(View.GONE);
			String newimgurl = ApiConfig.getIconPicUrl(notice.get_new().getLogo().getPic_url(), notice.get_new().getLogo().getPic_id());
			AsyncImageLoader.setAsynStoreLogoImages(holder.newimg, newimgurl);
			String oldimgurl = ApiConfig.getIconPicUrl(notice.get_old().getLogo().getPic_url(), notice.get_old().getLogo().getPic_id());
			AsyncImageLoader.setAsynStoreLogoImages(holder.oldimg, oldimgurl);
			
		}
		else if (notice.getType() == StoreNotice.StoreChangeType.NAME) {
			
			holder.locationchange.setVisibility(View.GONE);
			holder.avatarchange.setVisibility(View.GONE);
			holder.namechange.setVisibility(View.VISIBLE);
			holder.phonenumberchange.setVisibility(View.GONE);
			holder.newname.setText(notice.get_new().getName());
			holder.oldname.setText(notice.get_old().getName());
		}
		else if (notice.getType() == StoreNotice.StoreChangeType.LOCATION) {
			try
			{
				holder.locationchange.setVisibility(View.VISIBLE);
				holder.avatarchange.setVisibility(View.GONE);
				holder.namechange.setVisibility(View.GONE);
				holder.phonenumberchange.setVisibility(View.GONE);
				// Images, remarks, tags and listeners are reset first, so a recycled row keeps no
				// map or click target from an earlier notice. This also holds if reading the
				// location data below throws.
				holder.newlocation.setImageDrawable(null);
				holder.oldlocaiton.setImageDrawable(null);
				holder.newremark.setText(R.string.remark_address_null);
				holder.oldremark.setText(R.string.remark_address_null);
				holder.newlocation.setTag(null);
				holder.oldlocaiton.setTag(null);
				holder.newlocation.setOnClickListener(null);
				holder.oldlocaiton.setOnClickListener(null);
				// Both map pictures are requested at 300 by 300.
				String new_locationsize = ApiConfig.getMapUrl(notice.get_new().getLocation().getPic(), 300, 300);
				String old_locationsize = ApiConfig.getMapUrl(notice.get_old().getLocation().getPic(), 300, 300);
				AsyncImageLoader.setAsynLocationImages(holder.newlocation, new_locationsize);
				AsyncImageLoader.setAsynLocationImages(holder.oldlocaiton, old_locationsize);
				String olddetailinfo = notice.get_old().getLocation().getAddress().getShowDetailInfo();
				String newdetailinfo = notice.get_new().getLocation().getAddress().getShowDetailInfo();
				// A null or empty detail text falls back to remark_address_null.
				if(newdetailinfo!=null&&newdetailinfo.length()>0)
				{
					holder.newremark.setText(newdetailinfo);
				}
				else
				{
					holder.newremark.setText(R.string.remark_address_null);
				}
				if(olddetailinfo!=null&&olddetailinfo.length()>0)
				{
					holder.oldremark.setText(olddetailinfo);
				}
				else
				{
					holder.oldremark.setText(R.string.remark_address_null);
				}
				// Tags and listeners are attached only after all location data has been read
				// without error.
				holder.newlocation.setTag(notice);
				holder.oldlocaiton.setTag(notice);
				holder.newlocation.setOnClickListener(mOnClickListener);
				holder.oldlocaiton.setOnClickListener(mOnClickListener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (notice.getType() == StoreNotice.StoreChangeType.PHONENUMBER) {
			
			holder.locationchange.setVisibility(View.GONE);
			holder.avatarchange.setVisibility(View.GONE);
			holder.namechange.setVisibility(View.GONE);
			holder.phonenumberchange.setVisibility(View.VISIBLE);
			// Only the first phone entry on each side is shown; a null or empty phone array shows
			// phonenumber_null instead.
			if(notice.get_new().getPhone()!=null&&notice.get_new().getPhone().length>0)
			{
				holder.newphonenumber.setText(notice.get_new().getPhone()[0].getPhone());
			}
			else
			{
				holder.newphonenumber.setText(R.string.phonenumber_null);
			}
			if(notice.get_old().getPhone()!=null&&notice.get_old().getPhone().length>0)
			{
				holder.oldphonenumber.setText(notice.get_old().getPhone()[0].getPhone());
			}
			else
			{
				holder.oldphonenumber.setText(R.string.phonenumber_null);
			}
		}
		// These are set on every bind, so the buttons of a recycled row always refer to the notice
		// now bound to it.
		holder.ignore.setTag(notice);
		holder.update.setTag(notice);
		holder.storedetail.setTag(notice);
		holder.authorview.setTag(notice);
		holder.storedetail.setOnClickListener(mOnClickListener);
		holder.update.setOnClickListener(mOnClickListener);
		holder.ignore.setOnClickListener(mOnClickListener);
		holder.authorview.setOnClickListener(mOnClickListener);
		return convertView;
	}


	public void setOnStoreChangeAdapterListener(
			StoreChangeAdapterListener aStoreChangeAdapterListener) {
		mStoreChangeAdapterListener = aStoreChangeAdapterListener;
	}

	public void deleteStoreNotice(StoreNotice aStoreNotice)
	{
		// Null or unknown notices are ignored; removal matches by equals through
		// List.remove(Object).
		if(aStoreNotice!=null&&mStoreNoticeList.contains(aStoreNotice))
		{
			mStoreNoticeList.remove(aStoreNotice);
			notifyDataSetChanged();
			if(mStoreNoticeList.size() == 0)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onDataClear();
				}
			}
		}
	}
	/**
	 * 给按钮添加行为
	 */
	private  View.OnClickListener mOnClickListener = new View.OnClickListener() {

		// Location taps pass the name and location of the new or the old store data, depending on
		// which image was tapped. Author taps pass only the author's user id. Views with any other
		// id do nothing.
		@Override
		public void onClick(View v) {

			StoreNotice item = (StoreNotice)v.getTag();

			if(v.getId() == R.id.update)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onStoreChangeAccept(item);
				}
			}else if(v.getId() == R.id.ignore)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onStoreChangeIgnore(item);
				}
			}else if(v.getId() == R.id.storedetail)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onStoreClick(item);
				}
			}else if(v.getId() == R.id.new_location_img)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onStoreLocationClick(item.get_new().getName(), item.get_new().getLocation());
				}
			}else if(v.getId() == R.id.old_location_img)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onStoreLocationClick(item.get_old().getName(), item.get_old().getLocation());
				}
			}else if(v.getId() == R.id.headlayout)
			{
				if(mStoreChangeAdapterListener!=null)
				{
					mStoreChangeAdapterListener.onAuthorClick(item.getAuthor().getUser_id());
				}
			}
		}
	};
}
