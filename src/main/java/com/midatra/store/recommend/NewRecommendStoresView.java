/*
 * Builds one page for the recommend pager: either a store card from StoreUtils stretched to full
 * width, or a share preview inflated from a layout and filled by setData.
 */
package com.midatra.store.recommend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.chat.ui.ChatShareInfo;
import com.vellania.chat.ui.RecentDialogUtils;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.sharecommentview.CommentViewTextView;

public class NewRecommendStoresView extends LinearLayout {

	public NewRecommendStoresView(Context context,StoreBase aStoreBase) {
		super(context);
		View vcardview = StoreUtils.getStoreVcardView(context, aStoreBase, true);
		LayoutParams tLL = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(vcardview, tLL);
	}
	
	public NewRecommendStoresView(Context context,ChatShareInfo aChatShareInfo) {
		super(context);
		// Inflating with this as root attaches the layout's views to this LinearLayout, which is
		// why findViewById works in setData.
		inflate(getContext(), R.layout.newshare_recommend_view, this);
		setData(aChatShareInfo);
	}

	
	/**
	 * The content text is shown for any type. The image comes from the ShareBase picture for
	 * SHAREINFO and from the share info's own picture for URL. ApiConfig combines that Pic's url
	 * and id into the address loaded asynchronously into the image view.
	 */
	private void setData(ChatShareInfo aChatShareInfo){
		if(aChatShareInfo!=null){
			CommentViewTextView tv_content=(CommentViewTextView)findViewById(R.id.tv_content);
			tv_content.setShareTextforfriend(aChatShareInfo.getContent());
			ImageView iv_vcard_image=(ImageView)findViewById(R.id.iv_vcard_image);
			Pic sharepic=null;
			if(aChatShareInfo.getType()==RecentDialogUtils.ChatShareType.SHAREINFO){
				ShareBase tBase=aChatShareInfo.getSharebase();
				sharepic=tBase.getPic();
			}else if(aChatShareInfo.getType()==RecentDialogUtils.ChatShareType.URL){
				sharepic=aChatShareInfo.getPic();
			}
			String url =  ApiConfig.getIconPicUrl(sharepic
					.getPic_url(), sharepic.getPic_id());
			AsyncImageLoader.setAsynShareImages(iv_vcard_image,url);
		}
	}
}
