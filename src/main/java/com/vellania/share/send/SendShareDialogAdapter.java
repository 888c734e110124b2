/*
 * Supplies the share targets shown in the SendShareDialog grid, as a fixed list built once in the
 * constructor. Each item carries a SendShareType and a check flag. getView picks the icon and
 * label from the type and, when check icons are enabled, shows the flag as a checkbox image.
 * Callers change flags through clearStatus or the two WEIXIN setters, and each of these redraws
 * the grid.
 */
package com.vellania.share.send;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;

import java.util.ArrayList;

public class SendShareDialogAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private ArrayList<SendShareItem> mList = new ArrayList<SendShareItem>();
	/**
	 * When false, getView hides the check image on every row, whatever the item flags say.
	 */
	private boolean mCheckIconEnable = true;
	
	public SendShareDialogAdapter(Context aContext){
		mContext = aContext;
		// The one-argument constructor always includes the MIDATRA item and keeps check icons on.
		init(true);
	}
	
	public SendShareDialogAdapter(Context aContext,boolean aEnableMidaTra,boolean aCheckIconEnable){
		mContext = aContext;
		mCheckIconEnable = aCheckIconEnable;
		init(aEnableMidaTra);
	}
	
	
	public void clearStatus(){
		for(SendShareItem item:mList){
			item.setIscheck(false);
		}
		notifyDataSetChanged();
	}
	
	
	private void init(boolean aEnableMidaTra){
		SendShareItem tWeiXinItem = new SendShareItem();
		tWeiXinItem.setIscheck(false);
		tWeiXinItem.setType(SendShareType.WEIXIN);
		SendShareItem tWeiXinMomentItem = new SendShareItem();
		tWeiXinMomentItem.setIscheck(false);
		tWeiXinMomentItem.setType(SendShareType.WEIXINMOMENT);
		SendShareItem tSmsItem = new SendShareItem();
		tSmsItem.setIscheck(false);
		tSmsItem.setType(SendShareType.SMS);
		
		// The order set here is the grid order: WEIXIN, WEIXINMOMENT, then MIDATRA when enabled,
		// and SMS last, giving four items or three.
		mList.add(tWeiXinItem);
		mList.add(tWeiXinMomentItem);
		if(aEnableMidaTra){
			SendShareItem tMidaTraItem = new SendShareItem();
			tMidaTraItem.setIscheck(false);
			tMidaTraItem.setType(SendShareType.MIDATRA);
			mList.add(tMidaTraItem);
		}
		mList.add(tSmsItem);
	}
	
	public void setWeixinSelect(boolean aSelected){
		for(SendShareItem t:mList){
			if(t.getType() == SendShareType.WEIXIN){
				t.setIscheck(aSelected);
				notifyDataSetChanged();
				// Only the first matching item changes; if no item matches, the grid is not
				// redrawn.
				break;
			}
		}
	}
	
	public void setWeixinMomentSelect(boolean aSelected){
		for(SendShareItem t:mList){
			if(t.getType() == SendShareType.WEIXINMOMENT){
				t.setIscheck(aSelected);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing, and getView then skips binding
		// for them.
		return position<0||mList==null||position>=mList.size()?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart; callers go by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For any non-null item, a recycled row gets its icon, label and check state set again
		// below, so nothing from the row's previous position carries over.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.send_share_item, null);
		}
		SendShareItem item = (SendShareItem)getItem(position);
		if(item != null){
			TextView title = (TextView)convertView.findViewById(R.id.send_share_item_title);
			ImageView send_share_item_title_icon = (ImageView)convertView.findViewById(R.id.send_share_item_title_icon);
			ImageView check = (ImageView)convertView.findViewById(R.id.send_share_item_check);
			if(item.getType() == SendShareType.MIDATRA){
				send_share_item_title_icon.setImageResource(R.drawable.share_cate_friend_button_normal);
				title.setText(R.string.store_share_friends);
			}else if(item.getType() == SendShareType.SMS){
				send_share_item_title_icon.setImageResource(R.drawable.share_sms_button_normal);
				title.setText(R.string.store_share_sms);
			}else if(item.getType() == SendShareType.WEIXIN){
				send_share_item_title_icon.setImageResource(R.drawable.share_weixin_friend_button_normal);
				title.setText(R.string.store_share_wechat);
			}else if(item.getType() == SendShareType.WEIXINMOMENT){
				send_share_item_title_icon.setImageResource(R.drawable.share_weixin_friend_circle_button_normal);
				title.setText(R.string.store_share_wechat_shares);
			}
			if(mCheckIconEnable){
				check.setVisibility(View.VISIBLE);
				check.setImageResource(item.isIscheck()?R.drawable.checkbox_selected_drawable:R.drawable.checkbox_normal_drawable);
			}else{
				check.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
