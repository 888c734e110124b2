/*
 * A dialog anchored to the bottom of the screen that sends a share, a set of stores or a store
 * record to one of the targets listed by SendShareDialogAdapter. The caller fills the content with
 * a setSendInfo overload, optionally sets a title and an SMS prefix, and then shows the dialog. A
 * tapped item goes to doShare, which makes sure the share picture exists as a local file,
 * downloading it if needed, and then sendOut builds the message for that target. While attached to
 * a window, the dialog listens on WXEntryObserver, and the results reported there mark or unmark
 * the matching WEIXIN item. Progress dialogs are shown through the activity or fragment that
 * created the dialog.
 */
package com.vellania.share.send;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.main.wxapi.WXEntryListener;
import com.midatra.main.wxapi.WXEntryObserver;
import com.vellania.api.ApiConfig;
import com.vellania.chat.FileUtils;
import com.vellania.chat.ui.ChatShareInfo;
import com.vellania.chat.ui.RecentDialogUtils;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SendShareDialog extends Dialog implements AdapterView.OnItemClickListener,WXEntryListener{
	
	private GridView mGridView = null;
	private TextView send_share_content_list_title = null;
	private SendShareDialogAdapter mSendShareDialogAdapter = null;
	/**
	 * Only one of mBaseActivity and mBaseFragment is set, depending on the constructor used, and
	 * the progress helpers use whichever one is non-null.
	 */
	private BaseActivity mBaseActivity = null;
	private BaseFragment mBaseFragment = null;
	private String mShareText;
	private String mShareURL;
	private ShareBase mShareBase;
	private StoreBase[] mStoreBases;
	private Pic mSharePic;
	private String mShareSmsPerfixText;
	private String mShareTitle = null;
	/**
	 * Records which WEIXIN target was sent last: 0 for WEIXIN, 1 for WEIXINMOMENT. It stays -1
	 * until then, and while it is -1 the result callbacks change nothing.
	 */
	private int mShareType = -1;
	
	public SendShareDialog(BaseActivity context) {
		super(context,R.style.menu_style);
		mBaseActivity = context;
		mSendShareDialogAdapter = new SendShareDialogAdapter(context);
	}
	
	public SendShareDialog(BaseFragment aBaseFragment) {
		super(aBaseFragment.getActivity(),R.style.menu_style);
		mBaseFragment = aBaseFragment;
		mSendShareDialogAdapter = new SendShareDialogAdapter(aBaseFragment.getActivity());
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering here and unregistering on detach limits result callbacks to the time the
		// dialog is attached to a window.
		WXEntryObserver.getInstance().addObserver(this);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		WXEntryObserver.getInstance().removeObserver(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.send_share_layout);
		// The window spans the screen width reported by PublicFunction and takes the height of its
		// content.
		getWindow().setLayout(PublicFunction.getScreenWidth(), LayoutParams.WRAP_CONTENT);
		mGridView = (GridView)findViewById(R.id.send_share_content_list);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mSendShareDialogAdapter);
		send_share_content_list_title = (TextView)findViewById(R.id.send_share_content_list_title);
		// mShareTitle is read only in onCreate, which runs on the first show, so setShowTitle must
		// be called before that to take effect.
		if(mShareTitle!=null&&mShareTitle.length()>0){
			send_share_content_list_title.setVisibility(View.VISIBLE);
			send_share_content_list_title.setText(mShareTitle);
		}else{
			send_share_content_list_title.setVisibility(View.GONE);
		}
	}
	
	public void setSendInfo(String aShareText,String aShareURL,ShareBase aShareBase){
		mShareText = aShareText;
		mShareURL = aShareURL;
		mShareBase = aShareBase;
		// mSharePic is replaced only when a ShareBase is given.
		if(mShareBase != null){
			mSharePic = mShareBase.getPic();
		}
	}
	
	public void setSendInfo(String aShareText,String aShareURL,StoreBase[] aStoreBases){
		mShareText = aShareText;
		mShareURL = aShareURL;
		mShareBase = null;
		mStoreBases = aStoreBases;
		// The first store's logo becomes the share picture; a null or empty array leaves mSharePic
		// as it was.
		if(mStoreBases!=null&&mStoreBases.length>0){
			mSharePic = mStoreBases[0].getLogo();
		}
	}
	
	public void setShowTitle(String aShowTitle){
		mShareTitle = aShowTitle;
	}
	
	public void setSendInfo(ShareStoreRecordBase aShareStoreRecordBase) {
		mShareText = aShareStoreRecordBase.getContent();
		// The URL comes from a fixed template: the [myid] placeholder is replaced by the current
		// user id, and the record id is appended at the end.
		mShareURL = "http://wx.share.example/opfood/sharestores?myid=[myid]&id=".replace("[myid]", PublicFunction.getUserId())+aShareStoreRecordBase.getId();
		mShareBase = null;
		mStoreBases = null;
		mSharePic = aShareStoreRecordBase.getLogo();
	}
	
	public void setShareSmsPerfix(String aSmsPerfix){
		mShareSmsPerfixText = aSmsPerfix;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancel();
	}
	
	private boolean isWeiChatInstalled(){
		return PublicFunction.checkAppExist("com.tencent.mm");
	}
	
	private void askInstallWeiChat(){
		VellaniaDialog dialog=new VellaniaDialog(getContext());
		dialog.setVellaniaDialogMessage(R.string.wechat_client_not_install);
		dialog.setVellaniaDialogTitle(R.string.prompt);
		dialog.setLeftString(R.string.cancel);
		dialog.setRightString(R.string.install);
		dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				String weixinurl="http://weixin.qq.com/";
				Uri uri = Uri.parse(weixinurl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		SendShareItem item = (SendShareItem)mSendShareDialogAdapter.getItem(position);
		// Both WEIXIN targets need the client checked by isWeiChatInstalled. Without it the user
		// gets an install prompt, and nothing is shared or checked.
		if(item.getType() == SendShareType.WEIXIN || item.getType() == SendShareType.WEIXINMOMENT){
			if(isWeiChatInstalled()){
				item.setIscheck(true);
				doShare(item);
			}else{
				askInstallWeiChat();
			}
		}else{
			// Other targets redraw the grid right away so the check mark appears. For the WEIXIN
			// targets, the redraw comes later, when a result callback calls setWeixinSelect or
			// setWeixinMomentSelect.
			item.setIscheck(true);
			mSendShareDialogAdapter.notifyDataSetChanged();
			doShare(item);
		}
	}
	
	private void sendOut(SendShareItem aSendShareItem,String aPath){
		// The text is first passed through CommentViewUtils, and only its plain string form is
		// sent, so every target gets the same text.
		SpannableStringBuilder str=CommentViewUtils.formatStringForComment(getContext(), mShareText, null);
		String tmpsharetext = str.toString();
		if(aSendShareItem.getType() == SendShareType.WEIXIN){
			mShareType = 0;
			// The cached image file is decoded here, and the resulting bitmap is passed on to
			// SendShareUtils as it is.
			Bitmap sharebit =  BitmapFactory.decodeFile(aPath);
			SendShareUtils.share2Weixin(mShareURL,"",tmpsharetext,sharebit);
		}else if(aSendShareItem.getType() == SendShareType.WEIXINMOMENT){
			mShareType = 1;
			Bitmap sharebit =  BitmapFactory.decodeFile(aPath);
			SendShareUtils.share2WeixinCircle(mShareURL, tmpsharetext, tmpsharetext,sharebit);
		}else if(aSendShareItem.getType() == SendShareType.SMS){
			String sharetext = "";
			if(mShareSmsPerfixText!=null&&mShareSmsPerfixText.length()>0){
				// For example, prefix "P", text "T" and URL "U" give "PT\n U "; without a prefix
				// the message starts with "T".
				sharetext = mShareSmsPerfixText+tmpsharetext+"\n "+mShareURL+" ";
			}else{
				sharetext = tmpsharetext+"\n "+mShareURL+" ";
			}
			PublicFunction.sendsms(getContext(), null, null, sharetext);
		}else if(aSendShareItem.getType() == SendShareType.MIDATRA){
			ChatShareInfo tChatShareInfo = new ChatShareInfo();
			// A ShareBase takes precedence when store data is also present; with neither, no type
			// is set, and only content, URL, picture and an empty title are filled in.
			if(mShareBase != null){
				tChatShareInfo.setType(RecentDialogUtils.ChatShareType.SHAREINFO);
				tChatShareInfo.setSharebase(mShareBase);
			}else if(mStoreBases != null){
				tChatShareInfo.setType(RecentDialogUtils.ChatShareType.STOREINFO);
				tChatShareInfo.setStorebase(mStoreBases);
			}
			tChatShareInfo.setContent(mShareText);
			tChatShareInfo.setUrl(mShareURL);
			tChatShareInfo.setPic(mSharePic);
			tChatShareInfo.setTitle("");
			RecentDialogUtils.showRecentDialog(getContext(), tChatShareInfo);
		}
	}
	
	private void doShare(final SendShareItem aSendShareItem){
		final String picUrl;
		if(mSharePic!=null){
			// The same small-size URL is used for the download and for the cache path lookup, so
			// the file check and the download refer to the same image.
			picUrl=ApiConfig.getSmallPicUrl(mSharePic.getPic_url(),mSharePic.getPic_id());
		}else{
			picUrl=null;
		}
		final String path;
		if(mSharePic!=null){
			path=AsyncImageLoader.getImagePath(picUrl);
		}else{
			path=null;
		}
		// An existing cached file is sent at once, with no progress dialog. Every other case,
		// including no picture at all, goes to the download branch.
		if(path!=null&&path.length()>0&&FileUtils.isFileExsit(path)){
			sendOut(aSendShareItem,path);
		}else{
			showLoadingProgressDialog(R.string.waiting);
			AsyncImageLoader.getImage(picUrl,new ImageLoadingListener(){
				@Override
				public void onLoadingCancelled(String aImageUri, View aView) {
					T.showLong(R.string.sharesdk_loading_error);
					dismissProgressDialog();
				}
				
				@Override
				public void onLoadingComplete(String aImageUri, View aView, Bitmap aLoadedImage) {
					// The path is looked up again after the download so that sendOut reads the
					// newly cached file; the progress dialog closes only after sending starts.
					String path=AsyncImageLoader.getImagePath(picUrl);
					sendOut(aSendShareItem,path);
					dismissProgressDialog();
				}
				
				@Override
				public void onLoadingFailed(String aImageUri, View aView, FailReason aFailReason) {
					T.showLong(R.string.sharesdk_loading_error);
					dismissProgressDialog();
				}
				
				@Override
				public void onLoadingStarted(String aImageUri, View aView) {
					
				}
			});
		}
	}
	
	private void showLoadingProgressDialog(int msg){
		if(mBaseActivity != null){
			mBaseActivity.showLoadingProgressDialog(msg);
		}else if(mBaseFragment != null){
			mBaseFragment.showLoadingProgressDialog(msg);
		}
	}
	
	private void dismissProgressDialog(){
		if(mBaseActivity != null){
			mBaseActivity.dismissProgressDialog();
		}else if(mBaseFragment != null){
			mBaseFragment.dismissProgressDialog();
		}
	}
	
	public interface OnVellaniaMenuDialogClick{
		public void OnClick(Dialog aDialog,int aPosition);
		public void OnBackKeyClick(Dialog aDialog);
	}
	@Override
	public void onSuccess() {
		updateWeixinShareStat(true);
	}
	
	private void updateWeixinShareStat(boolean aSelected){
		// Only the item matching the last WEIXIN send changes; any other mShareType leaves the
		// grid untouched.
		if(mShareType == 0){
			if(mSendShareDialogAdapter != null){
				mSendShareDialogAdapter.setWeixinSelect(aSelected);
			}
		}else if(mShareType == 1){
			if(mSendShareDialogAdapter != null){
				mSendShareDialogAdapter.setWeixinMomentSelect(aSelected);
			}
		}
	}
	
	@Override
	public void onDeny() {
		// Deny, cancel and unknown results all clear the check mark set when the item was tapped,
		// so only onSuccess leaves it checked.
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
