/*
 * Supplies one square ImageView per drawable resource id in a list, for a grid of emoticons. The
 * list is swapped in through setEmoticons, which refreshes the grid.
 */
package com.vellania.emoji.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midatra.main.R;

import java.util.ArrayList;

public class EmoticonsPageAdapter extends BaseAdapter {

	/**
	 * Resource ids shown in order; null means an empty grid.
	 */
	ArrayList<Integer> mEmoticonsList = null;
	
	
	
	public void setEmoticons(ArrayList<Integer> aEmoticonsList)
	{
		mEmoticonsList = aEmoticonsList;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return mEmoticonsList==null?0:mEmoticonsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		// No item objects or ids are exposed, so clicks are resolved by position alone.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 1. Create
		if(convertView == null)
		{			
			Context tcnt = parent.getContext();
			// Cell side length in pixels, used for both width and height so each cell is square.
			int tsize = (int) tcnt.getResources().getDimension(R.dimen.emoticons_size);

			convertView = new ImageView(tcnt);
			
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					tsize, tsize));
		}
		
		ImageView emoticons = (ImageView) convertView;
		
		// 2. Update
		emoticons.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Position indexes straight into the list, so the count and the list must stay in step.
		int iconid = mEmoticonsList.get(position);
		emoticons.setImageResource(iconid);
	
		
		
		emoticons.setBackgroundResource(R.drawable.emoticons_item_bg );
			
		
		return convertView;
	}

}
