/*
 * Shows a grid of share targets and sends an invitation for the app through the chosen one.
 * onItemClick marks the item checked and calls sendOut, except that the two WEIXIN types first
 * need the client package to be present, and otherwise a dialog offers a download link. sendOut
 * records which WEIXIN type was used in mShareType and keeps a decoded, size-limited icon in
 * mSharebit until the next share or onDestroy recycles it. Result callbacks from WXEntryObserver,
 * registered in onCreate and removed in onDestroy, then set that type's selection state on the
 * adapter.
 */
package com.vellania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.main.wxapi.WXEntryListener;
import com.midatra.main.wxapi.WXEntryObserver;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.share.send.SendShareDialogAdapter;
import com.vellania.share.send.SendShareItem;
import com.vellania.share.send.SendShareType;
import com.vellania.share.send.SendShareUtils;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

import java.io.InputStream;

public class ShareSoftwareFragment extends BaseFragment implements AdapterView.OnItemClickListener , WXEntryListener {

    private String TAG = "ShareSoftwareFragment";
	private GridView mGridView = null;

	private SendShareDialogAdapter mSendShareDialogAdapter = null;
	/**
	 * -1 until a WEIXIN share is sent, then 0 for WEIXIN or 1 for WEIXINMOMENT; while it is -1 the
	 * result callbacks change nothing.
	 */
	private int mShareType = -1;
	/**
	 * Bitmap owned by this fragment: recycled before being replaced and again in onDestroy.
	 */
	private Bitmap mSharebit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.share_software);
		super.onCreate(savedInstanceState);
		WXEntryObserver.getInstance().addObserver(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		WXEntryObserver.getInstance().removeObserver(this);
		if(mSharebit != null && !mSharebit.isRecycled()) {
			mSharebit.recycle();
			mSharebit = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean lHasConsumed = false;
		switch(item.getItemId()) {
            case android.R.id.home: {
                back();
                lHasConsumed = true;
                break;
            }
            default: {
                break;
            }
		}
		
		if(!lHasConsumed) {
			lHasConsumed = super.onOptionsItemSelected(item);
		}
		
		return lHasConsumed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is reused across onCreateView calls; it is first detached from its old
		// parent, because a view with a parent cannot be added again and the framework would throw
		// IllegalStateException.
		if(mRootView == null) {
			mRootView = View.inflate(getBaseActivity(), R.layout.share_software_layout,null);
        }else {
        	ViewGroup tGroup = (ViewGroup) mRootView.getParent();
        	if(tGroup != null) {
        		tGroup.removeView(mRootView);
        	}
        }
		// initView runs on every view creation, but the adapter is created once, so checked states
		// survive when the view is rebuilt.
		initView();
		return mRootView;
	}

	private void initView() {
		if(mSendShareDialogAdapter == null) {
			mSendShareDialogAdapter = new SendShareDialogAdapter(getBaseActivity(),false,false);
		}
		
		TextView share_software_tips = (TextView) mRootView.findViewById(R.id.share_software_tips);
		String sharesoftwaretips = getBaseActivity().getString(R.string.share_software_tips);
		// The "[scan]" placeholder becomes a font tag carrying a size taken from a dimension in
		// pixels and a colour, and Html.fromHtml renders the result.
		String htmltag = "<font size=\"" + getResources().getDimensionPixelSize(R.dimen.LargeTextSize) + "\" color=\"#3fb2ee\">" + getBaseActivity().getString(R.string.share_software_tips_scan) + "</font>";
		share_software_tips.setText(Html.fromHtml(sharesoftwaretips.replace("[scan]",htmltag)));
		
		mGridView = (GridView) mRootView.findViewById(R.id.share_software_out);
		
		mGridView.setAdapter(mSendShareDialogAdapter);
		
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Returns the host to detail screen 1 instead of finishing the activity.
	 */
	@Override
	public void back() {
		((FunctionpageActivity)getBaseActivity()).showDetails(1);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SendShareItem item = (SendShareItem) mSendShareDialogAdapter.getItem(position);
		// Only the two WEIXIN types need the client check; other types are checked and sent at
		// once. The grid is refreshed in every case.
		if(item.getType() == SendShareType.WEIXIN || item.getType() == SendShareType.WEIXINMOMENT) {
			if (isWeiChatInstalled()) {
				item.setIscheck(true);
				sendOut(item);
			} else {
				askInstallWeiChat();
			}
		}else {
			item.setIscheck(true);
			sendOut(item);
		}
		mSendShareDialogAdapter.notifyDataSetChanged();
	}
	private void askInstallWeiChat() {
		VellaniaDialog dialog = new VellaniaDialog(getBaseActivity());
		dialog.setVellaniaDialogMessage(R.string.wechat_client_not_install);
		dialog.setVellaniaDialogTitle(R.string.prompt);
		dialog.setLeftString(R.string.cancel);
		dialog.setRightString(R.string.install);
		dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
			
			@Override
			public void OnRightClick(Dialog aDialog) {
				String weixinurl = "http://weixin.qq.com/";  
				Uri uri = Uri.parse(weixinurl);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
				aDialog.dismiss();
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
			}
			
			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
			}
		});
		
		dialog.show();
	}
	private boolean isWeiChatInstalled() {
		// Looks up the client by its package name.
		return PublicFunction.checkAppExist("com.tencent.mm");
	}
	private void sendOut(SendShareItem aSendShareItem) {
		// The link shared is the "company" string resource; SMS sends the slogan, a space, then
		// that link.
		String shareurl = getBaseActivity().getString(R.string.company);
		String slogan = getBaseActivity().getString(R.string.share_software_slogan);
		if(aSendShareItem.getType() == SendShareType.WEIXIN) {
			mShareType = 0;
			if(mSharebit != null && !mSharebit.isRecycled()) {
				mSharebit.recycle();
				mSharebit = null;
			}
			// The raw icon is scaled down only when its width or height exceeds
			// SHARE_IMG_MAX_SIZE; otherwise the decoded bitmap is used as is.
			Bitmap tSharebit = rawBitmapRead();
			if((tSharebit.getWidth() > SendShareUtils.SHARE_IMG_MAX_SIZE) || (tSharebit.getHeight() > SendShareUtils.SHARE_IMG_MAX_SIZE)) {
				mSharebit = PublicFunction.resizeImage(tSharebit, SendShareUtils.SHARE_IMG_MAX_SIZE, SendShareUtils.SHARE_IMG_MAX_SIZE);
			}else {
				mSharebit = tSharebit;
			}
			//分享链接
			SendShareUtils.share2Weixin(shareurl,getBaseActivity().getString(R.string.app_name), slogan, mSharebit);
			
		}else if(aSendShareItem.getType() == SendShareType.WEIXINMOMENT) {
			mShareType = 1;
			if(mSharebit != null && !mSharebit.isRecycled()) {
				mSharebit.recycle();
				mSharebit = null;
			}
			Bitmap tSharebit = rawBitmapRead();
			if((tSharebit.getWidth() > SendShareUtils.SHARE_IMG_MAX_SIZE) || (tSharebit.getHeight() > SendShareUtils.SHARE_IMG_MAX_SIZE)) {
				mSharebit = PublicFunction.resizeImage(tSharebit, SendShareUtils.SHARE_IMG_MAX_SIZE, SendShareUtils.SHARE_IMG_MAX_SIZE);
			}else {
				mSharebit = tSharebit;
			}
			//分享链接
			SendShareUtils.share2WeixinCircle(shareurl,slogan, slogan, mSharebit);
		}else if(aSendShareItem.getType() == SendShareType.SMS) {
			String sharetext = slogan + " " + shareurl;
			// The SMS path leaves mShareType unchanged, so a later result callback applies to the
			// last WEIXIN type sent.
			PublicFunction.sendsms(getBaseActivity(), null, null, sharetext);
		}
		// Counted for every item type, including ones none of the branches above handle.
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHARE_SOFTWARE);
	}
	private android.graphics.Bitmap rawBitmapRead(){
		Bitmap ret = null;
		// Any exception is printed and null is returned.
		try {
			InputStream is = getResources().openRawResource(R.raw.share_app_icon);
			ret = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private void updateWeixinShareStat(boolean aSelected) {
		// Which adapter flag changes depends on the last WEIXIN type sent.
		if(mShareType == 0) {
			if(mSendShareDialogAdapter != null) {
				mSendShareDialogAdapter.setWeixinSelect(aSelected);
			}
		}else if(mShareType == 1) {
			if(mSendShareDialogAdapter != null) {
				mSendShareDialogAdapter.setWeixinMomentSelect(aSelected);
			}
		}
	}
	/**
	 * Success marks the last WEIXIN target selected; deny, cancel and unknown all clear it.
	 */
	@Override
	public void onSuccess() {
		updateWeixinShareStat(true);
	}
	@Override
	public void onDeny() {
		updateWeixinShareStat(false);
	}
	@Override
	public void onCancel() {
		updateWeixinShareStat(false);
	}
	@Override
	public void onUnknow() {
		updateWeixinShareStat(false);
	}
}
