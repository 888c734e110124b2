/*
 * Feeds a list of store reviews into a ListView, one row per StarBase. setData swaps in a new list
 * and refreshes the view. getView then fills each recycled row with the author's shown name and
 * avatar, the formatted add time, the review text and a star image built from the entry's star
 * value.
 */
package com.midatra.store.homepage;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.vellania.model.StarBase;
import com.vellania.util.PublicFunction;

import java.util.List;

public class StoreEvaluateAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<StarBase> mStarBaseList = null;
	public StoreEvaluateAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Keeps the given list reference rather than copying it, so later changes to that list appear
	 * at the next refresh; passing null empties the list view.
	 */
	public void setData(List<StarBase> aStarBaseList){
		mStarBaseList = aStarBaseList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, which also keeps getView from being called before setData.
		return null != mStarBaseList ? mStarBaseList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null != mStarBaseList ? mStarBaseList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder holder = null;
		// Rows are inflated once and their child views are cached in a holder on the view's tag;
		// recycled rows reuse that holder, so findViewById runs only for new rows.
		if(null == convertView){
			convertView = View.inflate(mContext, R.layout.store_evaluate_listitem, null);
			holder = new viewHolder();
			holder.username = (EmojiTextView)convertView.findViewById(R.id.store_evaluate_username);
			holder.content = (EmojiTextView)convertView.findViewById(R.id.store_evaluate_content);
			holder.time = (TextView)convertView.findViewById(R.id.store_evaluate_time);
			holder.starimg = (ImageView)convertView.findViewById(R.id.store_evaluate_stars);
			holder.avatarimg = (ImageView)convertView.findViewById(R.id.store_evaluate_avatar_img);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder)convertView.getTag();
		}
		
		StarBase tStarBase = mStarBaseList.get(position);

		holder.username.setEmojiText(tStarBase.getAuthor().getshowName());
		holder.time.setText(PublicFunction.Calculate(parent.getContext(), tStarBase.getAddtime()));

		String avatarurl = ApiConfig.getIconPicUrl(tStarBase.getAuthor().getHead().getPic_url(), tStarBase.getAuthor().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(holder.avatarimg, avatarurl);
		
		holder.content.setEmojiText(tStarBase.getContent());
		Bitmap bit = StarImageUtils.getStarBitmap(mContext, tStarBase.getStar());
		holder.starimg.setImageBitmap(bit);
		
		return convertView;
	}
	
	class viewHolder{
		EmojiTextView content, username;
		ImageView starimg, avatarimg;
		TextView time;
	}

}
