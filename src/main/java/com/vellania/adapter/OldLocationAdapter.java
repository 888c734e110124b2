/*
 * Shows previously saved locations, each with its store name, editor name and detail address, plus
 * a check mark on rows flagged in a parallel list of booleans. setData and setCheck set the two
 * lists separately; index i in the check list refers to row i. getSelectedItem returns the
 * location at the first flagged index.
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
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.GpsLocation;
import com.vellania.model.StoreAddressInfo;

import java.util.ArrayList;
import java.util.List;

public class OldLocationAdapter extends BaseAdapter{
	private ArrayList<GpsLocation> list = null;
	private List<Boolean> check = null;
	/**
	 * Built from the application context when the adapter is created, not from the constructor's
	 * context.
	 */
	protected LayoutInflater mInflater = (LayoutInflater) MyApplication.context
	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public OldLocationAdapter(Context context){

	}

	public void setData( ArrayList<GpsLocation> aList ) {
		list	=	aList;
		notifyDataSetChanged();
	}

	public void setCheck(List<Boolean> aCheck){
		check	=	aCheck;
		notifyDataSetChanged();
	}

	/**
	 * Returns null when no check list is set, when no flag is true, or when the location list is
	 * null.
	 */
	public GpsLocation getSelectedItem(){
		GpsLocation ret=null;
		if(check!=null){
			for(int i=0;i<check.size();i++){
				if(check.get(i)){
					if(list!=null){
						ret = list.get(i);
						break;
					}else{break;}
				}
			}
		}
		return ret;
	}
	@Override
	public int getCount() {
		return (null != list) ? list.size( ) : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != list ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if ( null == convertView ) {
			convertView =  mInflater.inflate(R.layout.editstorelocationitem,parent, false);
			holder = new viewHolder();
			holder.shopname = (TextView)convertView.findViewById(R.id.location_address_title);
			holder.Editer	= (TextView)convertView.findViewById(R.id.location_address_editer);
			holder.detailaddress	= (TextView)convertView.findViewById(R.id.location_address_detial);
			holder.chose	= (ImageView)convertView.findViewById(R.id.chose_img);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// Read without a null check; getCount is 0 while the list is null, so no row is requested
		// then.
		GpsLocation tGpsLocation	=	list.get(position);

		StoreAddressInfo location = tGpsLocation.getAddress();
		String detailinfo	=	location.getShowDetailInfo();

		holder.detailaddress.setText(detailinfo);
		holder.shopname.setText(tGpsLocation.getLocation_store_name());
		holder.Editer.setText(MyApplication.context.getString(R.string.editer)+tGpsLocation.getAuthor().getName());
		// When set, the check list must have an entry for every row, since it is indexed by
		// position.
		if(check!=null)
			if(check.get(position)){
				holder.chose.setVisibility(View.VISIBLE);
			}else{
				holder.chose.setVisibility(View.GONE);
			}
		return convertView;
		}

	class viewHolder{
		TextView shopname;
		TextView detailaddress;
		TextView Editer;
		ImageView chose;
	}
}
