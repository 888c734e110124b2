/*
 * Lists cached shares with their picture, a progress bar and a sending or failed state, and routes
 * taps on the cancel, chongfa and shanchu views to an OnShareItemInfoListener. A send_progress of
 * -1 marks a failed share and switches the row to its failed view. getView tags each tappable view
 * with its ShareBase, and onClick reads that tag back to tell the listener which share was hit.
 */
package com.vellania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ShareBase;
import com.vellania.share.OnShareItemInfoListener;

import java.util.List;

public class CacheShareAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private List<ShareBase> mShareList;
	private OnShareItemInfoListener mOnShareItemClickListener = null;

	public CacheShareAdapter(Context context) {
		// The inflater comes from the application-wide MyApplication.context.
		mInflater = (LayoutInflater) MyApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnCommentClickListener(OnShareItemInfoListener aOnClickListener) {
		mOnShareItemClickListener = aOnClickListener;
	}

	/**
	 * Only replaces the reference; the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void setShare(List<ShareBase> mlist) {
		mShareList = mlist;
	}

	@Override
	public int getCount() {
		return mShareList != null ? mShareList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mShareList != null ? mShareList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			// Passing parent with false lets the row take the parent's layout params without being
			// attached to it.
			convertView = mInflater.inflate(R.layout.cacheshare, parent, false);
			holder = new viewHolder();
			holder.shareImg = (ImageView) convertView.findViewById(R.id.shareimg);
			holder.share_progressbar = (ProgressBar) convertView.findViewById(R.id.share_progressbar);
			holder.cancelImage = (ImageView) convertView.findViewById(R.id.share_cancel_send);
			holder.chongfa = (TextView) convertView.findViewById(R.id.chongfa);
			holder.sendfailview = convertView.findViewById(R.id.send_fail);
			holder.shanchu = (TextView) convertView.findViewById(R.id.shanchu);
			holder.sendingview = convertView.findViewById(R.id.send_doing);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		AsyncImageLoader.setAsynAvatarImages(holder.shareImg, mShareList.get(position).getPic().getPic_url());
		// -1 means the send failed: the failed view replaces the sending view and chongfa is
		// enabled again after an earlier tap disabled it.
		if(mShareList.get(position).getSend_progress() == -1){
			holder.sendingview.setVisibility(View.GONE);
			holder.sendfailview.setVisibility(View.VISIBLE);
			holder.chongfa.setEnabled(true);
		}else{
			holder.sendingview.setVisibility(View.VISIBLE);
			holder.sendfailview.setVisibility(View.GONE);
		}
		// All three action views carry the same ShareBase, so onClick needs no position lookup.
		holder.chongfa.setTag(mShareList.get(position));
		holder.shanchu.setTag(mShareList.get(position));
		holder.cancelImage.setTag(mShareList.get(position));
		holder.shanchu.setOnClickListener(this);
		holder.chongfa.setOnClickListener(this);
		holder.cancelImage.setOnClickListener(this);
		holder.share_progressbar.setProgress(mShareList.get(position).getSend_progress());
		return convertView;
	}

	class viewHolder {
		ImageView shareImg;
		ImageView cancelImage;
		ProgressBar share_progressbar;//进度
		View sendingview = null;
		View sendfailview = null;
		TextView chongfa,shanchu;

	}

	@Override
	public void onClick(View v) {
		ShareBase sc;
		// Cancel and shanchu both lead to onDeleteCacheClick; chongfa leads to
		// onChongfaCacheClick.
		if(v.getId() == R.id.share_cancel_send){
			sc = ((ShareBase) v.getTag());
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener.onDeleteCacheClick(sc);
		} if(v.getId() == R.id.chongfa){
			sc = ((ShareBase) v.getTag());
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener.onChongfaCacheClick(sc,v);
			// Disabled even when no listener is set, so further taps do nothing until getView
			// rebinds the row as failed.
			v.setEnabled(false);
		} if(v.getId() == R.id.shanchu){
			sc = ((ShareBase) v.getTag());
			if (mOnShareItemClickListener != null)
				mOnShareItemClickListener.onDeleteCacheClick(sc);
		}
	}
}
