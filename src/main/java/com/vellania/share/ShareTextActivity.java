/*
 * Lets the user compose a food share around a photo or a video: text with emoji and @-mentions, a
 * real store or a preset place, and a city checkbox, and then uploads it. initData reads the media
 * and any store from the launching intent, and the text watcher and the friend and store pickers
 * fill mShareShowContent, mShareContentUser, storeDetail and mOutStoreId. On send, a pending
 * ShareBase is written to ShareInfoStorage. sendImg, sendVideo and sendData then run one after
 * another through upload callbacks while a SendingDialog shows progress. After success the dialog
 * can forward the share to Weixin or Weixin moments through doShare and sendOut.
 */
package com.vellania.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.friend.FriendUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiShare;
import com.vellania.api.ApiVideo;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.camera.ImageTools;
import com.vellania.chat.ChatUtils;
import com.vellania.chat.FileUtils;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.emoji.keyboard.EmoticonsItemClickListener;
import com.vellania.emoji.keyboard.EmoticonsView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.model.VideoBase;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.share.send.SendShareType;
import com.vellania.share.send.SendShareUtils;
import com.vellania.sharecommentview.CommentViewEditText;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

// 编辑分享信息
public class ShareTextActivity extends BaseActivity implements View.OnClickListener, SendingDialog.OnSendingListener {
	/**
	 * Passed as the page key to StatiticsUtils.tongji when a send succeeds.
	 */
	private String TAG = "ShareTextActivity";
	/**
	 * Row id returned by ShareInfoStorage.setShareInfo for the pending share; -1 means the row was
	 * not written, which skips the upload and makes OnReSendingClick do nothing.
	 */
	private long dbid;
	/**
	 * Read from the intent only in photo mode.
	 */
	private String foodname;
	/**
	 * Overwritten from mSelectedPrice just before sending, so in video mode, where mSelectedPrice
	 * is never set, it is sent as null.
	 */
	private String price;
	private ImageView shareimg;
	private ImageButton btn_face;
	private ImageButton btn_about;
	private EmoticonsView emoticonsView;
	private TextView store_location;
	private TextView store_price;
	private CommentViewEditText mCommentViewEditText;
	private CheckBox share_target_checkbox;
	private View share_target_checkbox_tips;
	/**
	 * Set only when a photo-mode intent carries a non-empty price.
	 */
	private String mSelectedPrice;

	private TextView mShareStoreNameView;
	private static final int REQUESTCODE_SELECTSTORE = 1;
	private static final int REQUESTCODE_SELECTFRIEND = 2;

	/**
	 * Half-scale preview built by handleImage; it is shown in shareimg and handed again to the
	 * sending dialog.
	 */
	private Bitmap rotaBitmap;

	/** 输入 @ 字符前文字的长度 */ 
	private int mStartInputTextLength = 0;

	/**
	 * When non-null, its id wins over mOutStoreId in both the send menu and sendData;
	 * updateNotStoreView clears it when a preset place is picked.
	 */
	private StoreDetail storeDetail = null;
	/**
	 * Tracks the editor text through afterTextChanged. At send time the display mentions in it are
	 * replaced in place by their tagged form, so afterwards it holds the tagged text given to
	 * ApiShare.
	 */
	private String mShareShowContent = "";
	private String mSharePicPath = "";
	/**
	 * Empty by default, and sendImg treats an empty path as no video, so a resend in photo mode
	 * uploads only the image.
	 */
	private String mShareVideoPath = "";
	private String mShareSavePicPath = "";
	private boolean mShareVideoMode = false;
	private ArrayList<String> mShareContentUser = null;
	/**
	 * Place code used when no real store is set: -1 to -5 select the preset icons and labels in
	 * updateNotStoreView, -4 also carries a typed address, and 0 means nothing was chosen, which
	 * blocks sending.
	 */
	private int mOutStoreId = 0;
	/**
	 * Holds the typed address only for place -4; updateNotStoreView resets it to "" for every
	 * other id.
	 */
	private String mAddress = null;

	/**
	 * Created on the first send and reused by resends. It is set to null when sending goes to the
	 * background, and every upload callback checks for null, so from then on the callbacks only
	 * update storage.
	 */
	private SendingDialog mSendingDialog = null;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodshare);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.shareactionbar);
		// initView must run first because initData writes into the views it looks up.
		initView();
		try {
			initData();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// The store row only opens the store picker when the intent did not already supply a
		// store.
		if(storeDetail == null)
		{
			findViewById(R.id.select_store_layout).setOnClickListener(this);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null)
		{
			// Mirrors onSaveInstanceState, which saves either a store or a place code, never both.
			if(savedInstanceState.containsKey("selectedstore"))
			{
				storeDetail = (StoreDetail)savedInstanceState.getSerializable("selectedstore");
				setStoreInfo();
			} else {
				mOutStoreId = savedInstanceState.getInt("outstoreid");
				if(savedInstanceState.containsKey("address")) {
					mAddress = savedInstanceState.getString("address");
				}else {
					mAddress = "";
				}
				updateNotStoreView(mOutStoreId, mAddress);
			}
			if(savedInstanceState.containsKey("showsharecontent"))
			{
				mShareShowContent = savedInstanceState.getString("showsharecontent");
				// Mentions are restored only together with the text; the text then goes through
				// updateAtUserContent so its display mentions are re-tagged.
				if(savedInstanceState.containsKey("atusers")){
					mShareContentUser = savedInstanceState.getStringArrayList("atusers");
					updateAtUserContent(mShareShowContent);
				}else {
					mCommentViewEditText.setShareText(mShareShowContent);
					mCommentViewEditText.setSelection(mShareShowContent.length());
				}
			}
			boolean ischeck = savedInstanceState.getBoolean("ischeck");
			share_target_checkbox.setChecked(ischeck);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty address is not saved and comes back as "" on restore.
		if(storeDetail != null)
		{
			outState.putSerializable("selectedstore", storeDetail);
		}else {
			outState.putInt("outstoreid", mOutStoreId);
			if(mAddress != null && mAddress.length() > 0) {
				outState.putString("address", mAddress);
			}
		}
		if(mShareContentUser != null && mShareContentUser.size() > 0) {
			outState.putStringArrayList("atusers", mShareContentUser);
		}
		if(mShareShowContent != null && mShareShowContent.length() > 0)
		{
			outState.putString("showsharecontent", mShareShowContent);
		}
		outState.putBoolean("ischeck", share_target_checkbox.isChecked());
	}

	private void initView() {
		mShareStoreNameView = (TextView) findViewById(R.id.store_name);
		mCommentViewEditText = (CommentViewEditText) findViewById(R.id.shraetext);
		// Focusing the editor hides the emoji panel, so the panel and the keyboard are never both
		// up from this path.
		mCommentViewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(emoticonsView.getVisibility() == View.VISIBLE) {
						emoticonsView.setVisibility(View.GONE);
						btn_face.setImageResource(R.drawable.rc_smiley_hover);
					}
				}
			}});
		mCommentViewEditText.setOnClickListener(this);
		shareimg = (ImageView) findViewById(R.id.share_img);
		findViewById(R.id.textsize).setVisibility(View.GONE);
		store_location = (TextView) findViewById(R.id.store_location);
		store_price = (TextView) findViewById(R.id.store_price);
		btn_face = (ImageButton) findViewById(R.id.btn_face);
		btn_face.setImageResource(R.drawable.rc_smiley_hover);
		btn_face.setOnClickListener(this);
		btn_about = (ImageButton) findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		share_target_checkbox = (CheckBox) findViewById(R.id.share_target_checkbox);
		share_target_checkbox_tips = findViewById(R.id.share_target_checkbox_tips);
		share_target_checkbox_tips.setOnClickListener(this);
		emoticonsView = (EmoticonsView) findViewById(R.id.ll_facechoose);
		emoticonsView.setVisibility(View.GONE);
		btn_face.setImageResource(R.drawable.rc_smiley_hover);
		emoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {
			@Override
			public void OnEmoticonsClick(int aIndex) {
				String emoji = new String(EmojiDictionary.emojis[aIndex]);
				// Inserts the emoji, formatted by EmojiWord2Image, at the cursor rather than at
				// the end of the text.
				mCommentViewEditText.getEditableText().insert(mCommentViewEditText.getSelectionStart(), EmojiWord2Image.getInstance(ShareTextActivity.this).formatString(emoji));
			}

			@Override
			public void OnBackSpace() {
				// Backspace is sent as a DEL key event, so the editor deletes the character before
				// the cursor as a hardware key would.
				mCommentViewEditText.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));				
			}
		});
		mCommentViewEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s,	int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
				// Records the length before every change so afterTextChanged can tell an insertion
				// from a deletion.
				mStartInputTextLength = s.length();
			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				String chineseAt = getString(R.string.chinese_at);
				// Triggers only when the text grew and now ends with "@" or the localized at sign:
				// "Hi" (2) typed to "Hi@" (3) opens the picker, but deleting "Hi@x" back to "Hi@"
				// does not.
				if((s.toString().endsWith("@") || s.toString().endsWith(chineseAt)) && mStartInputTextLength < s.length()){
					// The typed at sign is dropped; the picked names are added later by
					// onActivityResult.
					mCommentViewEditText.setText(s.subSequence(0, s.length() - 1));
					if(mShareContentUser == null){
						mShareContentUser = new ArrayList<String>();
					}
					closeKeyboard();
					FriendUtils.selectMultiFriend(ShareTextActivity.this, mShareContentUser, REQUESTCODE_SELECTFRIEND);
				}
				mShareShowContent = mCommentViewEditText.getText().toString();
			}
		}
				);
	}

	private void initData()throws Exception {
		Intent i = getIntent();
		if (i != null) {
			mShareVideoMode = i.getBooleanExtra("videomode",false);
			// Video mode reads a cover image and a video path; photo mode reads the camera save
			// path plus food name and price.
			if(mShareVideoMode) {
				mSharePicPath = i.getStringExtra("imagePath");
				mShareVideoPath = i.getStringExtra("path");
				shareimg.setImageBitmap(handleImage(mSharePicPath));
				if(i.hasExtra("store")) {
					// With a store, the price icon is cleared; without one, the location icon is
					// cleared.
					store_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					storeDetail = (StoreDetail) i.getSerializableExtra("store");
					setStoreInfo();
				}else {
					store_location.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}else {
				mSharePicPath = i.getStringExtra("cameraSavePath");
				shareimg.setImageBitmap(handleImage(mSharePicPath));
				if(i.hasExtra("store")) {
					store_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					storeDetail = (StoreDetail) i.getSerializableExtra("store");
					setStoreInfo();
				}else {
					store_location.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				foodname = i.getStringExtra("foodname");
				price = i.getStringExtra("price");
				if(price != null && price.length() > 0)
				{
					mSelectedPrice = price;
					store_price.setText(getString(R.string.price) + mSelectedPrice + getString(R.string.price_unit));
				}
			}
		}
	}


	private void setStoreInfo()
	{
		// Requires storeDetail to be non-null; shows its address and name and puts the location
		// icon back.
		String detail = storeDetail.getLocation().getAddress().getShowInfo();
		store_location.setText(detail);
		store_location.setTextColor(getResources().getColor(R.color.theme_text_color));
		mShareStoreNameView.setText(storeDetail.getName().getName());
		store_location.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_page_cate_shop_location_icon, 0, 0, 0);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_share_view, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if(item.getItemId() == android.R.id.home) {
			this.closeKeyboard();
			finish();
			result = true;
		}
		else if(item.getItemId()==R.id.send_share_do_send){
			closeKeyboard();
			// A real store's id takes priority; otherwise the place code from updateNotStoreView
			// is used.
			int storeid = 0;
			if(storeDetail != null)
			{
				storeid = storeDetail.getId();
			}else {
				storeid = mOutStoreId;
			}
			//判断一下必须要填写店铺
			if(storeid!=0){
				//执行一下分享
				if(mShareVideoMode) {
					price = mSelectedPrice;
					// The image is copied to a fresh photo path, and the pending ShareBase points
					// at that copy. Both files are deleted only after the server accepts the
					// share.
					mShareSavePicPath = ChatUtils.getPhotoPath();
					PublicFunction.copyFile(mSharePicPath, mShareSavePicPath);
					ShareBase sb = new ShareBase();
					// addtime is the current time divided by 1000, while the undivided value cast
					// to int becomes a temporary share id until editShareBase replaces the row
					// with the server's ShareBase.
					sb.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
					if(mShareContentUser != null)
					{
						for(int i = 0; i < mShareContentUser.size(); i++)
						{
							if(mShareContentUser.get(i) != null) {
								// Turns each display mention into its tagged form, e.g. "Great
								// @Ann " becomes "Great [user_id:7]@Ann [/user_id]".
								mShareShowContent = mShareShowContent.replace(mShareContentUser.get(i).split("  ")[1], mShareContentUser.get(i).split("  ")[0]);
							}
						}
					}
					sb.setContent(mShareShowContent);
					sb.setFood_name(foodname);
					sb.setPrice(price);
					sb.setStore_id(storeid);
					UserInfo tUserInfo = new UserInfo();
					UserInfo user = AccountInfoStorage.getInstance().getUserInfo();
					UserBase aUserBase = new UserBase();
					aUserBase.setHead(user.getHead());
					aUserBase.setName(user.getName());
					aUserBase.setUser_id(user.getUser_id());
					Pic pic = new Pic();
					pic.setPic_url(mShareSavePicPath);
					sb.setPic(pic);
					sb.setAuthor(aUserBase);
					sb.setStore_name(mShareStoreNameView.getText().toString());
					sb.setSendflag(-1);
					int tmpshareid = (int) PublicFunction.getCurrentTime();
					sb.setShare_id(tmpshareid);
					// A typed address is attached only for place -4.
					if(storeid == -4)
					{
						sb.setAddress(mAddress);
					}
					VideoBase tVideoBase = new VideoBase();
					tVideoBase.setVurl(mShareVideoPath);
					sb.setVideoBase(tVideoBase);
					// Stores the pending share with type 0 under the store id as a string; the
					// returned row id drives progress updates and resends.
					dbid = ShareInfoStorage.getInstance().setShareInfo(0, sb, new StringBuilder().append(storeid).toString());
					if(dbid != -1)
					{
						// The upload starts only when the row was written, but the sending dialog
						// is shown either way.
						sendImg(dbid, mSharePicPath, mShareVideoPath);
					}
					if(mSendingDialog == null) {
						mSendingDialog = SendingDialog.newInstance(this);
					}
					mSendingDialog.setImageBitmap(mSharePicPath, rotaBitmap);
					mSendingDialog.setListener(this);
					mSendingDialog.show();
				}else {
					price = mSelectedPrice;
					mShareSavePicPath = ChatUtils.getPhotoPath();
					PublicFunction.copyFile(mSharePicPath, mShareSavePicPath);
					ShareBase sb = new ShareBase();
					sb.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
					if(mShareContentUser != null)
					{
						for(int i = 0; i < mShareContentUser.size(); i++)
						{
							if(mShareContentUser.get(i) != null) {
								mShareShowContent = mShareShowContent.replace(mShareContentUser.get(i).split("  ")[1], mShareContentUser.get(i).split("  ")[0]);
							}
						}
					}
					sb.setContent(mShareShowContent);
					sb.setFood_name(foodname);
					sb.setPrice(price);
					sb.setStore_id(storeid);
					UserInfo user = AccountInfoStorage.getInstance().getUserInfo();
					Pic pic = new Pic();
					pic.setPic_url(mShareSavePicPath);
					sb.setPic(pic);
					sb.setAuthor(user!=null?user.toUserBase():null);
					sb.setStore_name(mShareStoreNameView.getText().toString());
					sb.setSendflag(-1);
					int tmpshareid = (int) PublicFunction.getCurrentTime();
					sb.setShare_id(tmpshareid);
					if(storeid == -4)
					{
						sb.setAddress(mAddress);
					}
					dbid = ShareInfoStorage.getInstance().setShareInfo(0, sb, new StringBuilder().append(storeid).toString());
					if(dbid != -1)
					{
						sendImg(dbid, mSharePicPath, null);
					}
					if(mSendingDialog == null) {
						mSendingDialog = SendingDialog.newInstance(this);
					}
					mSendingDialog.setImageBitmap(mSharePicPath, rotaBitmap);
					mSendingDialog.setListener(this);
					mSendingDialog.show();
				}
			}else {
				// With no store or place chosen, a prompt offers the store picker on the right
				// button; the left and back buttons reopen the keyboard instead.
				VellaniaDialog tDialog = new VellaniaDialog(this);
				tDialog.setVellaniaDialogTitle(R.string.prompt);
				tDialog.setVellaniaDialogMessage(R.string.no_store_share_message);
				tDialog.setCanceledOnTouchOutside(false);
				tDialog.setRightString(R.string.no_store_share_select);
				tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
				tDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
					@Override
					public void OnLeftClick(Dialog aDialog) {
						updateKeyboardStatus();
						aDialog.dismiss();
					}

					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();
						StoreUtils.selectFoodShareAboutStore(ShareTextActivity.this, REQUESTCODE_SELECTSTORE);
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						updateKeyboardStatus();
						aDialog.dismiss();
					}
				});
				tDialog.show();
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Reopens the keyboard after 500 ms, but only while the emoji panel is hidden, so the two do
	 * not overlap.
	 */
	private void updateKeyboardStatus() {
		if(emoticonsView.getVisibility() == View.GONE) {
			mCommentViewEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					openKeyboard(mCommentViewEditText);
				}
			}, 500);
		}		
	}

	/**
	 * Replaces each display mention in ss with its tagged form before setShareText; the cursor is
	 * placed at the length of mShareShowContent, not of ss.
	 */
	private void updateAtUserContent(String ss) {
		if(mShareContentUser != null)
		{
			for(int i = 0; i < mShareContentUser.size(); i++)
			{
				if(mShareContentUser.get(i) != null) {
					String[] atuserinfo = mShareContentUser.get(i).split("  ");
					ss = ss.replace(atuserinfo[1], atuserinfo[0]);
				}
			}
		}
		mCommentViewEditText.setShareText(ss);
		mCommentViewEditText.setSelection(mShareShowContent.length());		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUESTCODE_SELECTSTORE:
			updateKeyboardStatus();
			// A result intent means a preset place (id and address). Without one, the static
			// selection in StoreUtils is read and only its first store is used.
			if(data!=null){
				int id = data.getIntExtra("id", 0);
				String address = data.getStringExtra("address");
				updateNotStoreView(id, address);
			}else if(!StoreUtils.getSelectStores().isEmpty()){
				//选择店铺回来的事件
				share_target_checkbox.setEnabled(true);
				mAddress = "";
				// A real store shows smaller location text (12) than a preset place (16), and it
				// re-enables the city checkbox.
				store_location.setTextSize(12);
				mShareStoreNameView.setVisibility(View.VISIBLE);
				for(StoreBase t : StoreUtils.getSelectStores()){
					storeDetail = t.getStoreDetail();
					setStoreInfo();
					break;
				}
				//这里只取第一家店铺
			}
			break;

		case REQUESTCODE_SELECTFRIEND:
			updateKeyboardStatus();
			if(!FriendUtils.getSelectFriend().isEmpty()){
				//填补一下@好友
				for(FriendBase t : FriendUtils.getSelectFriend())
				{
					// For Ann with id 7: name "@Ann ", users "[user_id:7]@Ann [/user_id]",
					// savename the two joined by two spaces.
					UserBase fb = t.getBase();
					String name = "@" + fb.getName() + " ";
					String users = "[user_id:" + fb.getUser_id() + "]" + name + "[/user_id]";
					String savename = users + "  " + name;
					// Duplicates are detected on the whole saved string. Both paths that open the
					// friend picker create mShareContentUser first.
					boolean isExist = false;
					if(mShareContentUser != null)
					{
						for(int i = 0; i < mShareContentUser.size(); i++)
						{
							String atuser = mShareContentUser.get(i);
							if(atuser.equals(savename))
							{
								isExist = true;
								break;
							}
						}
						if(!isExist) {
							mShareContentUser.add(users + "  " + name);
						}
					}
					// The display name is appended for every picked friend, whether or not its
					// entry was already in the list.
					String ss = mShareShowContent +name;
					updateAtUserContent(ss);
				}
			}
			break;
		}
	}

	/**
	 * Example: id -4 with address "X" shows the at_other icon and "X" and keeps mAddress as "X".
	 * Any id outside -1 to -5 leaves imageid at -1 and shows the prompt texts while keeping
	 * storeDetail.
	 */
	private void updateNotStoreView(int id, String address) {
		mOutStoreId = id;
		int imageid = -1;
		mAddress = "";
		if(id == -1) {
			imageid = R.drawable.at_home;
			address = getString(R.string.select_store_at_home);
		}else if(id == -2) {
			imageid = R.drawable.at_relative;
			address = getString(R.string.select_store_at_relative);
		}else if(id == -3) {
			imageid = R.drawable.at_company;
			address = getString(R.string.select_store_at_company);
		}else if(id == -4) {
			imageid = R.drawable.at_other;
			mAddress = address;
		}else if(id == -5) {
			imageid = R.drawable.at_friends;
			address = getString(R.string.select_store_at_friends);
		}

		if(imageid != -1) {
			mShareStoreNameView.setVisibility(View.GONE);
			store_location.setTextSize(16);
			store_location.setCompoundDrawablesWithIntrinsicBounds(imageid, 0, 0, 0);
			store_location.setText(address);
			store_location.setTextColor(getResources().getColor(R.color.black));
			// Clearing the store makes mOutStoreId the id that gets sent; the city checkbox is
			// unchecked and disabled for places.
			storeDetail = null;
			share_target_checkbox.setChecked(false);
			share_target_checkbox.setEnabled(false);
		}else {
			mShareStoreNameView.setVisibility(View.VISIBLE);
			mShareStoreNameView.setText(R.string.no_store_share_title);
			store_location.setText(R.string.no_store_share_content);
			store_location.setTextColor(getResources().getColor(R.color.theme_text_color));
		}
	}

	@Override
	protected void onKeyBack() {
		this.closeKeyboard();
		finish();
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
	/**
	 * Second upload stage, run only after the image upload in sendImg succeeds; the dialog shows
	 * it in the 50 to 100 range.
	 */
	private void sendVideo(final long aDBID, final String aVideoPath, final String aImageID) {
		ApiVideo.getInstance().uploadVideo(this, aVideoPath, new UploadFileSocket.UploadFileSocketListener() {
			@Override
			public void OnUploadPercentage(String aFileName, float aPercent) {
				ShareInfoStorage.getInstance().setProgress(aDBID, (int) aPercent);
				if(mSendingDialog != null)
				{
					// Maps the video percent into the upper half of the dialog, e.g. 30 percent
					// shows as 65, while storage gets the raw 30.
					mSendingDialog.setProgress((int) aPercent / 2 + 50);
				}
			}

			@Override
			public void OnStart(String aFileName) {
				if(mSendingDialog != null)
				{
					mSendingDialog.setProgress(51);
				}
			}

			@Override
			public void OnFinish(String aFileName,String aVideoID) {
				if(mSendingDialog != null)
				{
					mSendingDialog.setProgress(100);
				}
				// Passes the image id from the first stage and the new video id to sendData.
				sendData(aDBID, aImageID, aVideoID);
			}

			@Override
			public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
				ShareInfoStorage.getInstance().setProgress(aDBID, -1);
				if(mSendingDialog != null)
				{
					mSendingDialog.setSendingError();
				}
			}

			@Override
			public void OnCancel(String aFileName) {
				ShareInfoStorage.getInstance().setProgress(aDBID, -1);
				if(mSendingDialog != null)
				{
					mSendingDialog.setSendingError();
				}
			}});		
	}

	/**
	 * First upload stage for every share. The dialog shows it in the 0 to 50 range when a video
	 * follows and also when none does.
	 */
	private void sendImg(final long aDBID, String path, final String aVideoPath)
	{
		ApiImage.getInstance().uploadImage(this, path, new UploadFileSocket.UploadFileSocketListener(){
			@Override
			public void OnUploadPercentage(String aFileName, float aPercent) {
				ShareInfoStorage.getInstance().setProgress(aDBID, (int) aPercent);
				if(mSendingDialog != null) {
					// E.g. 60 percent of the image shows as 30 in the dialog, while storage
					// records 60.
					mSendingDialog.setProgress((int)aPercent / 2);
				}
			}

			@Override
			public void OnStart(String aFileName) {

			} 

			@Override
			public void OnFinish(String aFileName, String aImageID)	{
				// A non-empty video path chains into sendVideo; otherwise the image id alone goes
				// to sendData.
				if(aVideoPath != null && aVideoPath.length() > 0) {
					if(mSendingDialog != null) {
						mSendingDialog.setProgress(50);
					}
					sendVideo(aDBID, aVideoPath, aImageID);
				}else {
					if(mSendingDialog != null) {
						mSendingDialog.setProgress(100);
					}
					sendData(aDBID, aImageID, null);
				}	
			}
			@Override
			public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName)
			{
				// Errors and cancels both mark the stored row with progress -1 and switch the
				// dialog to its error state, from which OnReSendingClick restarts at sendImg.
				ShareInfoStorage.getInstance().setProgress(aDBID, -1);
				if(mSendingDialog != null) {
					mSendingDialog.setSendingError();
				}
			}
			@Override
			public void OnCancel(String aFileName)
			{
				ShareInfoStorage.getInstance().setProgress(aDBID, -1);
				if(mSendingDialog != null) {
					mSendingDialog.setSendingError();
				}
			}
		});
	}

	private void sendData(final long aDBID, String aImageID, final String aVideoID) {
		// Nothing is sent when the pending row no longer exists in storage, and the dialog is not
		// updated in that case.
		boolean isExsit = ShareInfoStorage.getInstance().isShareExist(aDBID);
		if(isExsit) {
			String storeid;
			if(storeDetail != null){
				storeid = new StringBuilder().append(storeDetail.getId()).toString();
			}else {
				storeid = new StringBuilder().append(mOutStoreId).toString();
			}
			// The checkbox state is sent as the isCity flag.
			boolean isCity = share_target_checkbox.isChecked();
			mCurrentRequestHandle = ApiShare.getInstance().send(this, storeid, foodname, price, aImageID, mShareShowContent, isCity, mAddress, aVideoID,
					new OnSendShareListener()
					{
				@Override
				public void onSuccess(ShareBase aShareBase) {
					// Picks the statistics event by whether a video id was uploaded.
					if(aVideoID != null && aVideoID.length() > 0) {
						StatiticsUtils.tongji(TAG, StatiticsUtils.VIDEO_SHARE);
					}else {
						StatiticsUtils.tongji(TAG, StatiticsUtils.SEND_SHARE);
					}
					int sharetotal = AccountInfoStorage.getInstance().getShareTotal();
					// Raises the account's share total by one and records this share's content and
					// picture.
					AccountInfoStorage.getInstance().setLashShareInfo(sharetotal + 1, aShareBase.getContent(), aShareBase.getPic());
					ShareInfoStorage.getInstance().setProgress(aDBID, 100);
					// The server's ShareBase is saved under types 5 and 3 keyed by the user id,
					// and the pending row is overwritten with it.
					ShareInfoStorage.getInstance().setShareInfo(5, aShareBase, PublicFunction.getUserId());
					ShareInfoStorage.getInstance().setShareInfo(3, aShareBase, PublicFunction.getUserId());
					ShareInfoStorage.getInstance().editShareBase(aDBID, aShareBase);
					if(mSendingDialog != null) {
						mSendingDialog.setSendingSuccess(aShareBase);
					}
					// Local image files are removed only on success, so a retry after failure can
					// still upload mSharePicPath.
					if (mShareSavePicPath != null) {
						PublicFunction.delFile(mShareSavePicPath);
					}
					if (mSharePicPath != null) {
						PublicFunction.delFile(mSharePicPath);
					}
				}

				@Override
				public void onFailure(String aResponseCode) {
					ShareInfoStorage.getInstance().setProgress(aDBID, -1);
					if(mSendingDialog != null) {
						mSendingDialog.setSendingError();
					}
				}
					});
		}
	}

	private Bitmap handleImage(String selectedImage) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(selectedImage, opts);
			// The sample size comes from ImageTools.computeSampleSize, and the decoded image is
			// then halved in both width and height.
			opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 22500);
			opts.inJustDecodeBounds = false;

			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeFile(selectedImage, opts);
			Matrix matrix = new Matrix();
			matrix.postScale(0.5F, 0.5F);
			rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any exception the previous rotaBitmap is returned, which is null on the first call.
		return rotaBitmap;
	}
	@Override
	protected void onHandleMessage(Message aMsg) {		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btn_face:
			// Opening closes the keyboard, then waits 500 ms before animating the panel in; the
			// panel becomes visible when the animation starts and the button shows the keyboard
			// icon.
			if (emoticonsView.getVisibility() == View.GONE)
			{
				closeKeyboard();
				btn_face.setImageResource(R.drawable.rc_keyboard_hover);
				emoticonsView.postDelayed(new Runnable() {
					@Override
					public void run() {
						final Animation animation = AnimationUtils.loadAnimation(ShareTextActivity.this, R.anim.push_bottom_in);
						emoticonsView.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener(){
							@Override
							public void onAnimationStart(
									Animation animation) {
								emoticonsView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {

							}

							@Override
							public void onAnimationEnd(
									Animation animation) {

							}
						});
					}
				}, 500);
			} else {
				btn_face.setImageResource(R.drawable.rc_smiley_hover);
				// Closing animates the panel out, and only when the animation ends is it hidden
				// and the keyboard reopened.
				final Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
				emoticonsView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(
							Animation animation) {

					}

					@Override
					public void onAnimationRepeat(
							Animation animation) {

					}

					@Override
					public void onAnimationEnd(
							Animation animation) {
						emoticonsView.setVisibility(View.GONE);
						openKeyboard(mCommentViewEditText);
					}
				});
			}
			break;
		case R.id.select_store_layout:
			closeKeyboard();
			StoreUtils.selectFoodShareAboutStore(this, REQUESTCODE_SELECTSTORE);
			break;
		case R.id.shraetext:
			if(emoticonsView.getVisibility() == View.VISIBLE) {
				emoticonsView.setVisibility(View.GONE);
				btn_face.setImageResource(R.drawable.rc_smiley_hover);
			}
			break;
		case R.id.btn_about:
			closeKeyboard();
			// Opens the same friend picker as typing an at sign, without touching the text.
			if(mShareContentUser == null){
				mShareContentUser = new ArrayList<String>();
			}
			FriendUtils.selectMultiFriend(this, mShareContentUser, REQUESTCODE_SELECTFRIEND);
			break;
		case R.id.share_target_checkbox_tips:
			// Tapping the tips label toggles the checkbox as if the box itself were tapped.
			if(share_target_checkbox.isEnabled()) {
				share_target_checkbox.setChecked(!share_target_checkbox.isChecked());
			}
			break;
		}
	}

	/** 分享到微信 */
	@Override
	public void OnShareWeixinClick(ShareBase aShareBase, String path, int shareid,
			String foodname) {
		// Called by SendingDialog after a successful send; falls back to an install prompt when
		// the client is missing.
		if(isWeiChatInstalled()){
			doShare(aShareBase, SendShareType.WEIXIN);
		}else {
			askInstallWeiChat();
		}
	}
	
	/** 分享微信朋友圈 */
	@Override
	public void OnShareCircleClick(ShareBase aShareBase, String path,
			int shareid, String foodname) {
		if(isWeiChatInstalled()){
			doShare(aShareBase, SendShareType.WEIXINMOMENT);
		}else {
			askInstallWeiChat();
		}
	}

	private void doShare(final ShareBase aShareBase, final SendShareType aSendShareType){
		String url = null;
		// The small-picture URL is built first, then mapped to the image cache's local path.
		if(aShareBase.getPic() != null)
		{
			url = ApiConfig.getSmallPicUrl(aShareBase.getPic().getPic_url(), aShareBase.getPic().getPic_id());
		}
		String path = null;
		if(aShareBase.getPic() != null)
		{
			path = AsyncImageLoader.getImagePath(url);
		}
		// A cached file is shared at once. Otherwise a progress dialog is shown while the image
		// downloads, and the cache path is looked up again when it completes.
		if(path != null && path.length() > 0 && FileUtils.isFileExsit(path))
		{
			sendOut(aShareBase, aSendShareType, path);
		} else{
			showLoadingProgressDialog(R.string.waiting);
			final String s1 = url;
			AsyncImageLoader.getImage(url, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					T.showLong(R.string.sharesdk_loading_error);
					dismissProgressDialog();
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					String path = AsyncImageLoader.getImagePath(s1);
					sendOut(aShareBase, aSendShareType, path);
					dismissProgressDialog();
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					T.showLong(R.string.sharesdk_loading_error);
					dismissProgressDialog();
				}
			});
		}
	}

	private void sendOut(ShareBase aShareBase, SendShareType aSendShareType, String aPath)
	{
		// The link comes from the share id and the text from store name, city and content; the
		// text is passed through CommentViewUtils.formatStringForComment and flattened with
		// toString.
		String shareurl = SendShareUtils.formatShareFriendCircleUrl(aShareBase.getShare_id());
		String sharetext = SendShareUtils.formatShareStoreText(this, aShareBase.getStorebase().getName(),aShareBase.getStorebase().getLocation().getCity(), aShareBase.getContent(), SendShareUtils.STORE_SHARE_TYPE.SHARE_CIRCLE);
		SpannableStringBuilder str = CommentViewUtils.formatStringForComment(this, sharetext, null);
		String tmpsharetext = str.toString();
		// Weixin gets an empty second argument, while moments gets the text in both text
		// arguments.
		if(aSendShareType == SendShareType.WEIXIN){
			Bitmap sharebit = BitmapFactory.decodeFile(aPath);
			SendShareUtils.share2Weixin(shareurl,"",tmpsharetext,sharebit);
		}else if(aSendShareType == SendShareType.WEIXINMOMENT){
			Bitmap sharebit = BitmapFactory.decodeFile(aPath);
			SendShareUtils.share2WeixinCircle(shareurl,tmpsharetext,tmpsharetext,sharebit);
		}
	}

	private boolean isWeiChatInstalled(){
		return PublicFunction.checkAppExist("com.tencent.mm");
	}

	private void askInstallWeiChat(){
		VellaniaDialog dialog = new VellaniaDialog(this);
		dialog.setVellaniaDialogMessage(R.string.wechat_client_not_install);
		dialog.setVellaniaDialogTitle(R.string.prompt);
		dialog.setLeftString(R.string.cancel);
		dialog.setRightString(R.string.install);
		dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick(){
			@Override
			public void OnRightClick(Dialog aDialog) {
				// Install opens the client's web page in a browser via ACTION_VIEW.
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
			}});
		dialog.show();
	}

	@Override
	public void OnBackgroundSendingClick() {
		T.show(getString(R.string.sending_background), 500);
		// Detaching the listener and dropping the reference leaves the uploads running; they keep
		// updating ShareInfoStorage but no longer touch the dialog.
		if(mSendingDialog != null) {
			mSendingDialog.setListener(null);
			mSendingDialog = null;
		}
		// RESULT_OK is returned both when sending moves to the background and when it finishes.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void OnSendingFinish() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void OnReSendingClick() {
		// Restarts from the image upload with the same storage row; in photo mode mShareVideoPath
		// is "", so only the image is sent.
		if(dbid!=-1)
		{
			sendImg(dbid, mSharePicPath, mShareVideoPath);
		}	
	}
}
