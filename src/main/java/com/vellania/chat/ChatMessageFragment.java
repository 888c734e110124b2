/*
 * Shows one chat session, single or group, as a scrolling message list and sends text, image,
 * voice, friend-card and shop-card messages from it. Each send builds a ChatMsgEntity, appends it
 * to mDataArrays, stores it through SaveMsgItem (which gives the entity its record id) and then
 * hands it to UploadService. Image and voice messages first upload their file through ApiIMFile,
 * and the message itself goes out later in OnFinish. MsgIdManger maps a send key, a time string,
 * to the record ids it covers, so that OnMessageSendSuccess and OnMessageSendFail can find the
 * right entries. Status changes are posted to the host's handler (mSend2OutHandler), while
 * incoming messages arrive through ChatMessageObserver and are added on this fragment's own
 * handler. setData and setHandler must be called before the view is created and before anything is
 * sent.
 */
package com.vellania.chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.midatra.friend.FriendUtils;
import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiIMFile;
import com.vellania.api.ApiIm;
import com.vellania.api.listener.OnGetDialogListener;
import com.vellania.chat.ChatMsgAdapter.IMsgViewType;
import com.vellania.chat.VoiceRecordTips.OnVoiceCancel;
import com.vellania.chat.ui.FaceRelativeLayout;
import com.vellania.chat.ui.FaceRelativeLayout.OnCorpusSelectedListener;
import com.vellania.chat.ui.FaceRelativeLayout.OnFooterClickListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatPicInfoStorage;
import com.vellania.database.chat.ChatRecordInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.chat.ChatShareInfoStorage;
import com.vellania.database.chat.ChatShareUrlStorage;
import com.vellania.database.chat.ChatVcardInfoStorage;
import com.vellania.database.chat.ChatVoiceInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.emoji.EmojiEditText;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.ImageUtils;
import com.vellania.model.ChatRecordInfo;
import com.vellania.model.ChatRecordInfo.RECORDSTATUS;
import com.vellania.model.ChatRecordInfo.RECORDTYPE;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.ChatSessionInfo.SESSIONSTATUS;
import com.vellania.model.ChatSessionInfo.SESSIONTYPE;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.model.VcardEntity;
import com.vellania.model.WebPagerInfo;
import com.vellania.network.socket.UploadFileSocket.UPLOADFILECODE;
import com.vellania.network.socket.UploadFileSocket.UploadFileSocketListener;
import com.vellania.pushsdk.control.UploadService;
import com.vellania.pushsdk.model.DialogEntity;
import com.vellania.pushsdk.model.FoodShopEntity;
import com.vellania.pushsdk.model.HeadImageEntity;
import com.vellania.pushsdk.model.ImageEntity;
import com.vellania.pushsdk.model.ShareForwardEntity;
import com.vellania.pushsdk.model.UserEntity;
import com.vellania.pushsdk.model.VoiceEntity;
import com.vellania.share.ShareDetailActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog.OnVellaniaDialogClick;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;
import com.vellania.util.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * The CHatMessageFragment is the View component of Chat Page MVC.
 * 
 * Action Type: 1.View Render
 * 			    2.AppEventHandle
 * @see com.vellania.chat.ChatMessageObserver
 * @see com.vellania.chat.MessageController
 */
public class ChatMessageFragment extends BaseFragment implements OnClickListener,OnChatMessageListener,UploadFileSocketListener
,OnCorpusSelectedListener,OnFooterClickListener{
	
	/**
	 * Used both as the log tag and as the statistics key reported in onCreate.
	 */
	private static final String TAG = "ChatMessageFragment";
	
	/**
	 * Has one header row (mLoadingHeaderView), so a list position is one more than the matching
	 * index in mDataArrays.
	 */
	private ListView mListView;
	
	private Button mBtnSend;
	
	private EmojiEditText mEditTextContent;

	/**
	 * Supplied by the host through setHandler and told about each entry's status change
	 * (RESENDING, SEND_SUCCESS, SEND_FAIL, SEND_IMAGE_PROGRESS, or a message with no what set).
	 * Every send path calls obtainMessage on it, so it must be set before the first send or upload
	 * callback.
	 */
	private Handler mSend2OutHandler;
	
	private ChatMsgAdapter mAdapter;
	
	private FaceRelativeLayout mFooter;
	
	private View mLoadingHeaderView = null;
	
	/**
	 * Backing list of mAdapter, ordered oldest first. initData, reload and loadOldMsg insert at
	 * index 0, while new sends and incoming messages append. Every change is followed by
	 * notifyDataSetChanged so the adapter stays in step.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	
	/**
	 * onetime to load "OneTimeCount" count item(s).
	 */
	private final int OneTimeCount = 10;
	
	/**
	 * Chat Info
	 */
	private DialogDetailBase mDialogDetailBase = null;
	
	/**
	 * A recordid of -1 means the session has no stored row yet; createSession inserts one before
	 * the first message is saved.
	 */
	private ChatSessionInfo  mChatSessionInfo = null;
	
	/**
	 * Text to prefill into the input box; updateView uses it once and then sets it to null.
	 */
	private String mDefaultSendContent = null;
	
	/**
	 * Open Album View
	 */
	private int REQUESTCODE_OPENLOCALIMAGEVIEW_ID = 1;
	
	/**
	 * Open Camera View
	 */
	private int REQUESTCODE_OPENCAMERAVIEW_ID = 2;
	
	/**
	 * Select Friend Vcard
	 */
	private int REQUESTCODE_OPENFRIENDLIST_ID = 3;
	
	/**
	 * Select shop vcard
	 */
	private int REQUESTCODE_OPENFOODSHOPLIST_ID = 4;
	
	/**
	 * Crop Image View
	 */
	private int REQUESTCODE_CROPIMAGE_ID = 5;
	
	/**
	 * Save camera photo path
	 */
	private String mSavePhotoPath = null;
	
	/**
	 * Passed to the quick-cancel tips view. true discards the recording in the footer, and false
	 * keeps it.
	 */
	OnVoiceCancel mOnVoiceCancel = new OnVoiceCancel(){

		@Override
		public void OnCancel(boolean aRecordCancancel) {
			if(aRecordCancancel){
				mFooter.CancelRecord();
			}else{
				mFooter.SaveRecord();
			}
		}};
	
	/**
	 * Stops ShowVoiceTips from adding the overlay twice and RemoveVoiceTips from removing an
	 * overlay that is not attached.
	 */
	private boolean mIsVoiceTipsShow = false;
	
	private VoiceRecordQuickCancelTips mVoiceTipsView = null;
	
	/**
	 * Kickoff Dialog
	 */
	private boolean mIsKickOff = false;
	
	private boolean mIsShowName = false;
	
	/**
	 * Recomputed by mOnScrollListener each time scrolling stops. New incoming messages scroll the
	 * list to the end only while this is true, so a user reading older messages is not moved.
	 */
	private boolean mReachBottom = true;
	
	/**
	 * Set in updateView for single chats when the peer is not in the friend table; it adds a grey
	 * suffix to the title.
	 */
	private boolean mIsStranger = false;
	
	/**
	 * The HANDLE_* values are what codes for this fragment's own onHandleMessage. They are
	 * separate from the ChatMsgAdapter codes posted to mSend2OutHandler.
	 */
	private int HANDLE_HIDERECORDTIPS = 1;
	
	private int HANDLE_REFRESH_LISTVIEW = 2;
	
	private int HANDLE_LOADDIALOG_INFO = 3;
	
	private int HANDLE_RELOAD_DATA = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// If a camera path was saved before the fragment was recreated and that photo file exists,
		// the crop preview opens again so the photo is not lost.
		super.onCreate(savedInstanceState);
		
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_CHAT);
		
		mSavePhotoPath = savedInstanceState!=null ? savedInstanceState.getString("camerapath") : null;
		
		if(mSavePhotoPath != null && mSavePhotoPath.length()>0){
			File t = new File(mSavePhotoPath);
			if(t.exists()){
				doPickPhoto(mSavePhotoPath);
			}
		}
	}
	
	/**
	 * If the cached member array length differs from the new member count, the whole detail is
	 * reloaded from ChatMultiSessionDetailInfoStorage; otherwise only the base is replaced. For
	 * example, with 5 cached members and a base that says 6, the detail is reloaded.
	 * HANDLE_RELOAD_DATA then runs updateView on the handler, which fetches from the server if the
	 * counts still disagree.
	 */
	public void updateSessionInfo(DialogBase aBase,ChatSessionInfo aChatSessionInfo){
		
		mChatSessionInfo = aChatSessionInfo;
		
		if(mDialogDetailBase!=null){
			if(mDialogDetailBase.getUserbase()!=null&&mDialogDetailBase.getUserbase().length!=aBase.getMembercount()){
				mDialogDetailBase = ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(mDialogDetailBase.getBase().getId());
			}else{
				mDialogDetailBase.setBase(aBase);
			}
		}
		
		sendEmptyMessage(HANDLE_RELOAD_DATA);
	}
	
	/**
	 * Also writes the subject into the dialog base so that getDialogName, used in group payloads,
	 * gets the new name.
	 */
	public void updateSessionName(String aNewName){
		if(mChatSessionInfo!=null){
			mChatSessionInfo.setTitle(aNewName);
			setTitle(aNewName);
			
			if(mDialogDetailBase!=null){
				mDialogDetailBase.getBase().setSubject(aNewName);
			}
		}
	}
	
	/**
	 * Changes only the count. The next updateView compares it with the member array length and
	 * refetches the dialog detail when they differ.
	 */
	public void updateMemberCount(int aNewCount){
		if(mDialogDetailBase!=null){
			mDialogDetailBase.getBase().setMembercount(aNewCount);
		}
	}
	
	public void updateNotification(boolean isNotifyEnable){
		if(mChatSessionInfo!=null){
			mChatSessionInfo.setNotifyEnable(isNotifyEnable);
			if(mDialogDetailBase!=null){
				mDialogDetailBase.setPushEnable(isNotifyEnable);
			}
		}
	}
	/**
	 * Set Chat SessionInfo
	 * @param aChatSessionInfo
	 */
	public void setData(ChatSessionInfo aChatSessionInfo,String aDefaultContent){
		// aChatSessionInfo must be non-null, because its id is read at once and published in the
		// static MessageController.currentChatSessionID.
		mChatSessionInfo = aChatSessionInfo;
		mDefaultSendContent = aDefaultContent;
		MessageController.currentChatSessionID = mChatSessionInfo.getSessionid();
	}
	
	/**
	 * Builds an unsaved single-chat session for a user: recordid -1 makes createSession insert it
	 * on the first send. The current session id is published later, by initData.
	 */
	public void setData(UserBase aUserBase,String aDefaultContent){
		
		mChatSessionInfo = new ChatSessionInfo();
		
		mChatSessionInfo.setAvatarid(aUserBase.getHead());
		
		mChatSessionInfo.setSessionid(aUserBase.getUser_id());
		
		mChatSessionInfo.setStatus(SESSIONSTATUS.SUCCESS);
		mChatSessionInfo.setTime(PublicFunction.getCurrentTime());
		mChatSessionInfo.setTitle(aUserBase.getshowName());
		
		mChatSessionInfo.setType(SESSIONTYPE.SINGLE);
		
		mChatSessionInfo.setRecordid(-1);
		
		mDefaultSendContent = aDefaultContent;
	}
	
	private void doPickPhoto(String aPath){
		
		// The preview returns its result to onActivityResult under REQUESTCODE_CROPIMAGE_ID, with
		// the file path in the "cropimagepath" extra.
		ImageUtils.showPreviewImage(this, aPath,REQUESTCODE_CROPIMAGE_ID);
		
	}

	private void sentImage(String aPath){
		
		// The session row must exist before SaveMsgItem, which writes the session's recordid into
		// the new record.
		createSession();
		
		Bitmap t = null;
		
		try {
			// An IOException leaves t null, and then nothing is stored, shown or uploaded.
			t = PictureUtils.revitionImage(aPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(t!=null){
			
			// Width and height are read from the processed bitmap, which is then written back over
			// aPath, so the stored size matches the file that is uploaded.
			int bmpHeight = t.getHeight();
			
			int bmpWidth = t.getWidth();
			
			PublicFunction.saveBitmap(t, aPath);
			
			ImageEntity aImageEntity = new ImageEntity();
			
			aImageEntity.setPath(aPath);
			
			aImageEntity.setHeight(bmpHeight);
			
			aImageEntity.setWidth(bmpWidth);
			
			// The image row is stored first; SaveMsgItem later records its id as the record
			// content, and parseChatMsgEntityData looks it up again by that id.
			long imgid = ChatPicInfoStorage.getInstance(getBaseActivity()).addImageEntity(aImageEntity);
			
			aImageEntity.setId(imgid);
			
			ChatMsgEntity entity1 = new ChatMsgEntity();
			
			// 6: multi-chat image, 5: single-chat image
			if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
				entity1.setMsgType(IMsgViewType.IM_MULTY_IMAGE);
			}else{
				entity1.setMsgType(IMsgViewType.IM_SINGE_IMAGE);
			}
			
			long time = PublicFunction.getCurrentTime();
			
			entity1.setTime(time);
			
			// The send time also serves as msgId; OnFinish uses it as the key of the message sent
			// once the upload completes.
			entity1.setMsgId(time);
			
			entity1.setData(aImageEntity);
			
			entity1.setPic(getMyPic());
			
			// While the user is out of the group, the image entry is not shown or uploaded. A
			// system notice is added and stored in its place, and SaveMsgItem gives it FAIL
			// status.
			if(mIsKickOff){
				
				ChatMsgEntity kickoff = new ChatMsgEntity();
				
				// 16: system message
				kickoff.setMsgType(IMsgViewType.IM_MULTY_SYSTEM_MSG);
				
				kickoff.setIsComing(true);
				
				kickoff.setData(getString(R.string.chat_not_in_chat_text));
				
				kickoff.setTime(time);
				
				mDataArrays.add(kickoff);
				
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mAdapter.getCount()-1);
				
				SaveMsgItem(kickoff);
				
			}else{
			
				entity1.setStatus(RECORDSTATUS.SENDING);
				
				mDataArrays.add(entity1);
				
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mAdapter.getCount()-1);
				
				SaveMsgItem(entity1);
				
				if(!mIsKickOff){
					// The upload runs asynchronously and reports to OnUploadPercentage, OnFinish
					// and OnError. Those callbacks find the entry by comparing aPath with each
					// image's path, so the message itself is sent only in OnFinish.
					ApiIMFile.getInstance().uploadImage(getBaseActivity(),"imfile::requestup","imfile::up", aPath, this);
				}
			
			}
			
		}
	}
	
	private void doVoice(String path,int voiceLength){
		
		// Works like sentImage for a recording: the voice row is stored, an entry is shown as
		// SENDING, and the audio file is uploaded; OnFinish sends the message once a file id is
		// known.
		VoiceEntity aVoiceEntity = new VoiceEntity();
		
		aVoiceEntity.setLength(voiceLength);
		
		aVoiceEntity.setPath(path);
		
		long voiceid = ChatVoiceInfoStorage.getInstance().setVoiceEntity(aVoiceEntity);
		
		aVoiceEntity.setId(voiceid);
		
		ChatMsgEntity entity1 = new ChatMsgEntity();
		
		// 4: multi-chat voice, 3: single-chat voice
		if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
			entity1.setMsgType(IMsgViewType.IM_MULTY_VOICE);
		}else{
			entity1.setMsgType(IMsgViewType.IM_SINGE_VOICE);
		}
		
		long time = PublicFunction.getCurrentTime();
		
		entity1.setTime(time);
		
		entity1.setMsgId(time);
		
		entity1.setData(aVoiceEntity);
		
		entity1.setPic(getMyPic());
		
		if(mIsKickOff){
			
			ChatMsgEntity kickoff = new ChatMsgEntity();
			
			kickoff.setMsgType(IMsgViewType.IM_MULTY_SYSTEM_MSG);
			
			kickoff.setIsComing(true);
			
			kickoff.setData(getString(R.string.chat_not_in_chat_text));
			
			kickoff.setTime(time);
			
			mDataArrays.add(kickoff);
			
			mAdapter.notifyDataSetChanged();
			
			mListView.setSelection(mAdapter.getCount()-1);
			
			SaveMsgItem(kickoff);
			
		}else{
			
			entity1.setStatus(RECORDSTATUS.SENDING);
			
			mDataArrays.add(entity1);
			
			mAdapter.notifyDataSetChanged();
			
			mListView.setSelection(mAdapter.getCount()-1);
			
			SaveMsgItem(entity1);
			
			if(!mIsKickOff){
				// Uses the same uploader as images but with the audio request names; OnFinish
				// tells the two apart by the entry's message type.
				ApiIMFile.getInstance().uploadImage(getBaseActivity(),"audio::requestup","audio::up", path, this);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is built only once. The first call registers the observer, inflates the
		// layout and runs initView before initData, because initData needs mListView and
		// mEditTextContent.
		if(mRootView == null){
			
			ChatMessageObserver.getInstance().addObserver(this);
			
			mRootView = View.inflate(getBaseActivity(), R.layout.chat_message_view, null);
			
			initView();
			
			initData();
			
		}else{
			// On later calls the cached view is detached from its old parent, because a view can
			// have only one parent.
			ViewGroup tGroup = (ViewGroup)mRootView.getParent();
			if(tGroup!=null){
				tGroup.removeView(mRootView);
			}
		}
		
		return mRootView;
		
	}
	
	/**
	 * Sets mIsKickOff to true unless the current user's id is in the member array; a null array
	 * leaves the flag unchanged. mDialogDetailBase must be non-null.
	 */
	private void checkIsKickoff(){
		if(mDialogDetailBase.getUserbase()!=null){
			mIsKickOff = true;
			for(UserBase item : mDialogDetailBase.getUserbase()){
				if(item.getUser_id().equals(PublicFunction.getUserId())){
					mIsKickOff = false;
					break;
				}
			}
		}
	}
	
	private void updateView(){
		if(mChatSessionInfo!=null){
			// A group chat needs its member list. If the detail is missing, has no members, or its
			// member count differs from the array length, it is fetched from the server behind a
			// progress dialog; otherwise the cached detail decides mIsKickOff.
			if(mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
				
				/**
				 * load dialog detail info
				 */
				if(mDialogDetailBase==null||mDialogDetailBase.getUserbase()==null||mDialogDetailBase.getUserbase().length==0||mDialogDetailBase.getBase().getMembercount()!=mDialogDetailBase.getUserbase().length){
					
					showLoadingProgressDialog(R.string.waiting);
					
					// Acts as a timeout. If neither callback removes this message within 10000 ms,
					// onHandleMessage cancels the request, shows an error and closes the activity.
					sendEmptyMessageDelayed(HANDLE_LOADDIALOG_INFO, 10000);
					
					// The group session id is parsed as an int, so a non-numeric id throws
					// NumberFormatException.
					mCurrentRequestHandle = ApiIm.getInstance().getDialogInfo(getBaseActivity(), Integer.valueOf(mChatSessionInfo.getSessionid()), new OnGetDialogListener(){
	
						@Override
						public void onSuccess(DialogDetailBase aDialogInfo) {
							
							// A null result still clears the timeout and the dialog but leaves
							// mDialogDetailBase as it was.
							if(aDialogInfo!=null){
								ChatMultiSessionDetailInfoStorage.getInstance().setDialogDetailBase(aDialogInfo);
								mDialogDetailBase = aDialogInfo;
								checkIsKickoff();
							}
							
							removeMessages(HANDLE_LOADDIALOG_INFO);
							dismissProgressDialog();
							
						}
	
						@Override
						public void onFailure(String aResponseCode) {
							
							removeMessages(HANDLE_LOADDIALOG_INFO);
							T.showLong(getBaseActivity(),
									ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
							
							dismissProgressDialog();
							
							// A failed load closes the whole chat screen, since the group cannot
							// be shown without its details.
							getBaseActivity().finish();
							
						}});
				}else{
					checkIsKickoff();
				}
				
				setTitle(mChatSessionInfo.getTitle());
			}else{
				
				mIsStranger = !FriendInfoStorage.getInstance().isExist(mChatSessionInfo.getSessionid());
				
				if(mIsStranger){
					String endstr = getString(R.string.chat_title_stranger);
					// String.valueOf turns a null title into the text "null". For a title "Ann"
					// and a 4-character suffix, setTitle has length 7, and the next line colours
					// characters 3 to 7.
					String setTitle = new StringBuilder(String.valueOf(mChatSessionInfo.getTitle())).append(endstr).toString();
					SpannableStringBuilder t = EmojiWord2Image.getInstance(getBaseActivity()).formatString(setTitle);
					t.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.huise)), setTitle.length()-endstr.length(), setTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					setTitle(t);
				}else{
					SpannableStringBuilder t = EmojiWord2Image.getInstance(getBaseActivity()).formatString(mChatSessionInfo.getTitle());
					setTitle(t);
				}
			}
		}
		
		// Prefilled text takes precedence over a saved draft. Clearing it after use stops a later
		// HANDLE_RELOAD_DATA pass from overwriting what the user has typed since.
		if(mDefaultSendContent!=null&&mDefaultSendContent.length()>0){
			mEditTextContent.setText(mDefaultSendContent);
			mEditTextContent.setSelection(mDefaultSendContent.length());
			mDefaultSendContent = null;
			updateKeyboardStatus(mEditTextContent);
		}else if(mChatSessionInfo!=null&&mChatSessionInfo.getDrafts()!=null&&mChatSessionInfo.getDrafts().length()>0){
			// Drafts are formatted with emoji images here, replacing the raw draft text that
			// initData put into the box.
			SpannableStringBuilder t = EmojiWord2Image.getInstance(getBaseActivity()).formatString(mChatSessionInfo.getDrafts());
			mEditTextContent.setText(t);
			mEditTextContent.setSelection(t.length());
			updateKeyboardStatus(mEditTextContent);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here and not in onCreateView because it sets the title and fills mEditTextContent,
		// which must already exist.
		updateView();
	}

	@Override
	public void onDestroy() {
		// Closes the keyboard and the emoji panel before the fragment goes away.
		HideKeyBoard();
		
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera path is kept only while a capture is pending; the camera result clears it.
		if(mSavePhotoPath!=null){
			outState.putString("camerapath", mSavePhotoPath);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// The branches depend on requestCode and on whether an intent or file is present, not on
		// resultCode, so a cancelled picker ends in one of the null or missing-file checks.
		if(requestCode == REQUESTCODE_OPENLOCALIMAGEVIEW_ID){
			
			if(intent!=null){
				
				Uri uri = intent.getData();
				
				try {
					
					// The picked content URI is copied into a new local file from
					// ChatUtils.getPhotoPath, because the preview and upload work on file paths.
					// Any exception in this block is swallowed, and then nothing happens.
					InputStream is = getBaseActivity().getContentResolver().openInputStream(uri);
					
					String mRequestHeadImagePath = ChatUtils.getPhotoPath();
					
					try {
						ChatUtils.inputstreamtofile(is, mRequestHeadImagePath);
					} finally {
						// Closes the stream even when the copy throws.
						is.close();
					}
					
					doPickPhoto(mRequestHeadImagePath);
					
				} catch (Exception e) {
				}
			}
		}else if(requestCode == REQUESTCODE_OPENCAMERAVIEW_ID){
			
			if(mSavePhotoPath!=null&&mSavePhotoPath.length()>0){
				File tmp = new File(mSavePhotoPath);
				if(tmp.exists()){
					doPickPhoto(mSavePhotoPath);
				}
				// Cleared whether or not the file exists, so onSaveInstanceState stops saving a
				// capture that has already been handled.
				mSavePhotoPath = null;
			}
			
		}else if(requestCode == REQUESTCODE_CROPIMAGE_ID){
			if(intent!=null){
				String path = intent.getStringExtra("cropimagepath");
				sentImage(path);
			}
		}else if(REQUESTCODE_OPENFRIENDLIST_ID==requestCode){
			
			// The friend and shop pickers leave their selection in FriendUtils and StoreUtils, so
			// these branches read it from there, not from the intent.
			checkSendFriendVcard();
			
		}else if(REQUESTCODE_OPENFOODSHOPLIST_ID==requestCode){
			checkSendShopVcard();
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Joins the names of the selected stores with "、" and drops the trailing separator. Selecting
	 * "A" and "B" gives "A、B、" and then "A、B"; an empty selection gives "".
	 */
	private String getShopvcardTips(){
		
		String tips = "";
		if(!StoreUtils.getSelectStores().isEmpty()){
			for(StoreBase t : StoreUtils.getSelectStores()){
				tips = new StringBuilder(tips).append(t.getName()).append("、").toString();
			}
		}
		if(tips!=null&&tips.length()>0){
			tips = tips.substring(0, tips.length()-1);
		}
		
		return tips;
	}
	
	/**
	 * Same joining as getShopvcardTips, using each friend's display name.
	 */
	private String getFriendcarTips(){
		
		String tips = "";
		
		if(!FriendUtils.getSelectFriend().isEmpty()){
			for(FriendBase t : FriendUtils.getSelectFriend()){
				UserBase fb = t.getBase();
				tips = new StringBuilder(tips).append(fb.getshowName()).append("、").toString();
			}
		}
		
		if(tips!=null&&tips.length()>0){
			tips = tips.substring(0, tips.length()-1);
		}
		
		return tips;
	}
	
	/**
	 * Asks for confirmation before sending; the right button sends, and the left and back buttons
	 * only close the dialog. With nothing selected, no dialog is shown.
	 */
	private void checkSendShopVcard(){
		if(!StoreUtils.getSelectStores().isEmpty()){
			String tips = String.format(getString(R.string.chat_send_shop_vcard_tip), getShopvcardTips());
			getBaseActivity().showVellaniaDialog(getBaseActivity(), getString(R.string.prompt), tips, new OnVellaniaDialogClick() {
				
				@Override
				public void OnRightClick(Dialog aDialog) {
					aDialog.dismiss();
					sendShopVcard();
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
			
		}
	}
	
	/**
	 * Friend-card counterpart of checkSendShopVcard, with the same button handling.
	 */
	private void checkSendFriendVcard(){
		if(!FriendUtils.getSelectFriend().isEmpty()){
			String tips = String.format(getString(R.string.chat_send_friend_vcard_tip), getFriendcarTips());
			getBaseActivity().showVellaniaDialog(getBaseActivity(), getString(R.string.prompt), tips, new OnVellaniaDialogClick() {
				
				@Override
				public void OnRightClick(Dialog aDialog) {
					aDialog.dismiss();
					sendFriendVcard();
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
		}
	}
	
	/**
	 * Creates one list entry and one stored record per selected friend, but sends all the cards in
	 * a single UploadService call under one time key. MsgIdManger maps that key to every record
	 * id, so one success or failure callback updates them all. While the user is out of the group,
	 * only notices are added and nothing is sent.
	 */
	private void sendFriendVcard(){
        createSession();
       
        if(!FriendUtils.getSelectFriend().isEmpty()){
        	
        	List<UserEntity> list = new ArrayList<UserEntity>();
			List<String> msgIdList = new ArrayList<String>();
        	
        	for(FriendBase t : FriendUtils.getSelectFriend()){
        		
        		VcardEntity entity = new VcardEntity();
        		
                entity.setName(t.getBase().getshowName());
                
                Pic pic = new Pic();
                
                pic.setPic_id(t.getBase().getHead().getPic_id());
                pic.setPic_url(t.getBase().getHead().getPic_url());
                
                entity.setPic(pic);
                
                // The friend's user id is parsed as an int, so a non-numeric id throws
                // NumberFormatException.
                entity.setVcardid(Integer.parseInt(t.getBase().getUser_id()));
                
                ChatMsgEntity entity1 = new ChatMsgEntity();
                
                // 10: multi-chat friend vcard, 9: single-chat friend vcard
                if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
                	entity.setType(IMsgViewType.IM_MULTY_FRIENDVCARD);
                	entity1.setMsgType(IMsgViewType.IM_MULTY_FRIENDVCARD);
    			}else{
    				entity.setType(IMsgViewType.IM_SINGLE_FRIENDVCARD);
    				entity1.setMsgType(IMsgViewType.IM_SINGLE_FRIENDVCARD);
    			}
                
                UserEntity userEntity = new UserEntity();
				userEntity.setName(entity.getName());
				userEntity.setPic(new HeadImageEntity(new StringBuilder().append(pic.getPic_id()).toString(), pic.getPic_url()));
				userEntity.setType(entity.getType());
				userEntity.setUserid(new StringBuilder().append(entity.getVcardid()).toString());
				userEntity.setShopcount(String.valueOf(0));
				
				entity.setShopcount(String.valueOf(0));
				
				// The card row is stored before the record, and its id goes into both the card and
				// the outgoing payload.
				long id = ChatVcardInfoStorage.getInstance(getBaseActivity()).addVcardEntity(entity);
				
				entity.setId(id);
				
				userEntity.setId(id);
				
				list.add(userEntity);
                
                // Each card gets its own time, which serves as both its record time and its msgId.
                long time = PublicFunction.getCurrentTime();
                
                entity1.setTime(time);
                
                entity1.setMsgId(time);
                
                entity1.setData(entity);
                
                entity1.setPic(getMyPic());
                
                if(mIsKickOff){
                	
                	ChatMsgEntity kickoff = new ChatMsgEntity();
    				
    				kickoff.setMsgType(IMsgViewType.IM_MULTY_SYSTEM_MSG);
    				
    				kickoff.setIsComing(true);
    				
    				kickoff.setData(getString(R.string.chat_not_in_chat_text));
    				
    				kickoff.setTime(time);
    				
    				mDataArrays.add(kickoff);
    				
    				mAdapter.notifyDataSetChanged();
    				
    				mListView.setSelection(mAdapter.getCount()-1);
    				
    				SaveMsgItem(kickoff);
                	
                }else{
                
                	entity1.setStatus(RECORDSTATUS.SENDING);
                
                	mDataArrays.add(entity1);
                
                	mAdapter.notifyDataSetChanged();
                
                	mListView.setSelection(mAdapter.getCount()-1);
                
                	SaveMsgItem(entity1);
                	
                	// entity1.getId() holds the record id only after SaveMsgItem has set it.
                	msgIdList.add(new StringBuilder().append(entity1.getId()).toString());
            		
                }
        	}
        	
        	if(!mIsKickOff){
        		// The batch key is a new time taken after the loop, separate from the per-card
        		// times.
        		long time = PublicFunction.getCurrentTime();
        		
        		MsgIdManger.getInstance().add(new StringBuilder().append(time).toString(), msgIdList);
        		
        		if(mChatSessionInfo!=null){
            		if(mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
            			// A group send needs mDialogDetailBase to be loaded; the payload is built
            			// from the dialog id, getDialogName and the dialog logo.
            			DialogEntity dialog = new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString()));
            			UploadService.getInstance().sendMultyUserVcard(dialog, "", list, new StringBuilder().append(time).toString());
            		}else{
            			UploadService.getInstance().sendSingleUserVcard(mChatSessionInfo.getSessionid(), "", list, new StringBuilder().append(time).toString());
            		}
            	}
        	}
        	
        }
	}
	
	/**
	 * Shop-card counterpart of sendFriendVcard: one entry and record per selected store, and one
	 * batched send under a single time key that MsgIdManger maps to all the record ids.
	 */
	private void sendShopVcard(){
        
       createSession();
       
       if(!StoreUtils.getSelectStores().isEmpty()){
    	   
    	   List<FoodShopEntity> list = new ArrayList<FoodShopEntity>();
    	   List<String> msgIdList = new ArrayList<String>();
    	   
    	   for(StoreBase t : StoreUtils.getSelectStores()){
    		   
    		   VcardEntity entity = new VcardEntity();
    		   
    		   StoreAddressInfo location = t.getLocation().getAddress();
    		   
    		   String address = location.getShowInfo();
    		   
    		   entity.setShopaddress(address);
    		   
    		   String shopphone = "";
    		   // Only the first phone number is used, and only when the array is non-empty and its
    		   // first entry is non-null; otherwise the phone is "".
    		   if(t.getPhone() != null && t.getPhone().length > 0 && t.getPhone()[0] != null){
    			   shopphone = PublicFunction.formatPhonenumber(null, t.getPhone()[0].getPhone());
    		   }
    		   
    		   entity.setShopphone(shopphone);
    		   
    		   entity.setName(t.getName());
    		   Pic pic = new Pic();
    		   pic.setPic_id(t.getLogo().getPic_id());
    		   pic.setPic_url(t.getLogo().getPic_url());
    		   entity.setPic(pic);
    		   entity.setVcardid(t.getId());
    		   
    		   ChatMsgEntity entity1 = new ChatMsgEntity();
    		   
    		   // 8: multi-chat shop vcard, 7: single-chat shop vcard
    		   if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
    			   entity.setType(IMsgViewType.IM_MULTY_SHOPVCARD);
                   entity1.setMsgType(IMsgViewType.IM_MULTY_SHOPVCARD);
    		   }else{
    			   entity.setType(IMsgViewType.IM_SINGLE_SHOPVCARD);
               	   entity1.setMsgType(IMsgViewType.IM_SINGLE_SHOPVCARD);
    		   }
    		   
    		   FoodShopEntity shopEntity = new FoodShopEntity();
    		   shopEntity.setShopname(entity.getName());
    		   shopEntity.setPic(new HeadImageEntity(new StringBuilder().append(pic.getPic_id()).toString(), pic.getPic_url()));
    		   shopEntity.setShopid(new StringBuilder().append(entity.getVcardid()).toString());
    		   long id = ChatVcardInfoStorage.getInstance(getBaseActivity()).addVcardEntity(entity);
    		   entity.setId(id);
    		   shopEntity.setId(id);
    		   shopEntity.setShopaddress(entity.getShopaddress());
    		   shopEntity.setShopphone(entity.getShopphone());
    		   list.add(shopEntity);
    		   long time = PublicFunction.getCurrentTime();
    		   entity1.setTime(time);
    		   entity1.setMsgId(time);
               entity1.setData(entity);
               entity1.setPic(getMyPic());
               
               if(mIsKickOff){
            	   
            	    ChatMsgEntity kickoff = new ChatMsgEntity();
    				
    				kickoff.setMsgType(IMsgViewType.IM_MULTY_SYSTEM_MSG);
    				
    				kickoff.setIsComing(true);
    				
    				kickoff.setData(getString(R.string.chat_not_in_chat_text));
    				
    				kickoff.setTime(time);
    				
    				mDataArrays.add(kickoff);
    				
    				mAdapter.notifyDataSetChanged();
    				
    				mListView.setSelection(mAdapter.getCount()-1);
    				
    				SaveMsgItem(kickoff);
            	   
               }else{
            	   
            	      entity1.setStatus(RECORDSTATUS.SENDING);
                   
                      mDataArrays.add(entity1);
                       
                      mAdapter.notifyDataSetChanged();
                       
                      mListView.setSelection(mAdapter.getCount()-1);
                       
                      SaveMsgItem(entity1);
                      
                      msgIdList.add(new StringBuilder().append(entity1.getId()).toString());
                      
               }
    	   }
    	   
    	   if(!mIsKickOff){
    		   
    		   long time = PublicFunction.getCurrentTime();
    		   MsgIdManger.getInstance().add(new StringBuilder().append(time).toString(), msgIdList);
    		   
    		   if(mChatSessionInfo!=null){
       			if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
       				
       				DialogEntity dialog = new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString()));
       				
       				UploadService.getInstance().sendMultyFoodVcard(dialog, "", list, new StringBuilder().append(time).toString());
       				
       			}else{
       				UploadService.getInstance().sendSingleFoodVcard(mChatSessionInfo.getSessionid(), "", list, new StringBuilder().append(time).toString());
       			}
       		}
    	   }
       }
	}
	
	public void initView() {

		// The header is added here, before initData calls setAdapter, because some platform
		// versions accept header views only before an adapter is set.
		mListView = (ListView)mRootView.findViewById(R.id.listview);
		
		mLoadingHeaderView = View.inflate(getActivity(),R.layout.chat_message_refresh_header,null);
		mListView.addHeaderView(mLoadingHeaderView);
		
		mLoadingHeaderView.setVisibility(View.GONE);
		
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The list position includes the header, so subtracting the header count gives the
				// mDataArrays index. A long press on the header gives a negative value and is
				// ignored, and returning true keeps it from also counting as a click.
				final int tmpPos = position - mListView.getHeaderViewsCount();
				
				if(tmpPos>=0){
					getBaseActivity().showVellaniaDialog(getBaseActivity(), getString(R.string.prompt), getString(R.string.chat_del_msgitem_tip), new OnVellaniaDialogClick() {
						
						@Override
						public void OnRightClick(Dialog aDialog) {
							aDialog.dismiss();
							delMessage(tmpPos);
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
				}
				
				return true;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				        // Subtracts one for the single header row; a tap on the header becomes -1,
				        // which itemClick's range check ignores.
				        itemClick(position-1);
				
			}
		});
		
		mBtnSend = (Button)mRootView.findViewById(R.id.btn_send);
		
		mBtnSend.setOnClickListener(this);
		
		mEditTextContent = (EmojiEditText)mRootView.findViewById(R.id.et_sendmessage);
		
		mFooter = (FaceRelativeLayout)mRootView.findViewById(R.id.FaceRelativeLayout);
		
		mFooter.setOnCorpusSelectedListener(this);
		
		mFooter.setOnFooterClickListener(this);
		
		// Whenever the footer's layout changes, for example when the keyboard or a panel opens,
		// the list scrolls to the end 100 ms later so the newest message stays in view.
		mFooter.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if(mListView!=null&&mAdapter!=null){
                    mListView.postDelayed(new Runnable(){

						@Override
						public void run() {
							mListView.setSelection(mAdapter.getCount());	
						}
                    	
                    }, 100);
				}
			}
			
		});
			
		mListView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap on the list closes any open footer panel. Returning false lets the list
				// still scroll and handle clicks.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mFooter.closeAllView();
				}
				return false;
			}});

	}

	/**
	 * Does nothing while the user is out of the group. Otherwise it marks the entry SENDING and
	 * maps its original time to its record id, so the usual success and failure callbacks find it.
	 * It then resends by type, uploading the file again when no file id is known yet, and tells
	 * the host with RESENDING.
	 */
	private void reSend(ChatMsgEntity entity){
		
		if(!mIsKickOff){
			
			entity.setStatus(RECORDSTATUS.SENDING);
			
			long time = entity.getTime();
			
			List<String> msgIdList = new ArrayList<String>();
			msgIdList.add(new StringBuilder().append(entity.getId()).toString());
			MsgIdManger.getInstance().add(new StringBuilder().append(time).toString(), msgIdList);
			
			int type = entity.getMsgType();
			
			RECORDTYPE recordtype = MessageController.getRecorderType(type);
			
			if(recordtype==RECORDTYPE.IM_MULTY_IMAGE||recordtype==RECORDTYPE.IM_SINGE_IMAGE){

				ImageEntity img = (ImageEntity)entity.getData();
				
				// Only outgoing images are resent; an incoming one just gets the status change.
				if(!entity.getIsComing()){
				
					String path = img.getPath();
					
					String fileid = img.getFileid();
					
					// A non-empty file id means the file was already uploaded, so only the message
					// is sent again; otherwise the upload restarts and OnFinish sends the message.
					if(fileid!=null&&fileid.length()>0){
						
						if(mChatSessionInfo!=null){
							if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
								UploadService.getInstance().sendMultyImg(new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString())), img, new StringBuilder().append(time).toString());
							}else{
								UploadService.getInstance().sendSingeImg(mChatSessionInfo.getSessionid(), img, new StringBuilder().append(time).toString());
							}
						}
					}else{
						if(path!=null&&path.length()>0){
							ApiIMFile.getInstance().uploadImage(getBaseActivity(),"imfile::requestup","imfile::up", path, this);
						}
					}
				}
				
			}else if(recordtype==RECORDTYPE.IM_MULTY_VOICE||recordtype==RECORDTYPE.IM_SINGE_VOICE){
			
				
				VoiceEntity voice = (VoiceEntity)entity.getData();
				
				String path = voice.getPath();
				
				int fileid = voice.getFileid();
				
				// For voice, a file id above zero means the upload already succeeded; the voice
				// row is then rewritten in storage after sending.
				if(fileid>0){
					if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
						UploadService.getInstance().sendMultyVoice(new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString())), voice, new StringBuilder().append(time).toString());
					}else if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.SINGLE){
						UploadService.getInstance().sendSingeVoice(mChatSessionInfo.getSessionid(), voice, new StringBuilder().append(time).toString());
					}
					ChatVoiceInfoStorage.getInstance().updateEntity(voice.getId(), voice);
				}else{
					if(path!=null&&path.length()>0){
						ApiIMFile.getInstance().uploadImage(getBaseActivity(),"audio::requestup","audio::up", path, this);						
					}
				}
				
			}else if(recordtype==RECORDTYPE.IM_MULTY_TXT||recordtype==RECORDTYPE.IM_SINGE_TXT){
				String content = (String)entity.getData();
				if(mChatSessionInfo!=null){
					if(mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
						DialogEntity dialog = new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString()));
						UploadService.getInstance().sendMultyTxt(dialog, content, new StringBuilder().append(time).toString());
					}else{
						UploadService.getInstance().sendSingeTxt(mChatSessionInfo.getSessionid(), content, new StringBuilder().append(time).toString());
					}
				}
			}
			
			Message msg = mSend2OutHandler.obtainMessage();
			msg.obj = entity;
			msg.what = ChatMsgAdapter.MsgItemMsgType.RESENDING;
			msg.sendToTarget();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.onPause();
		}
	}
	
	private void itemClick(int position){
		
		// Opens a profile, a store page, a share detail or a web page depending on the record
		// type; text, image, voice and system entries do nothing. The share id is parsed as an
		// int.
		if(position>=0&&position<mDataArrays.size()){
			
			ChatMsgEntity entity = mDataArrays.get(position);
			
			RECORDTYPE type = MessageController.getRecorderType(entity.getMsgType());
			
			if(type==RECORDTYPE.IM_SINGLE_FRIENDVCARD||type==RECORDTYPE.IM_MULTY_FRIENDVCARD){
				
				VcardEntity aEntity = (VcardEntity)entity.getData();
				UserProfileUtils.showUserProfile(getActivity(), new StringBuilder().append(aEntity.getVcardid()).toString());
				
			}else if(type==RECORDTYPE.IM_MULTY_SHOPVCARD||type==RECORDTYPE.IM_SINGLE_SHOPVCARD){
				
				VcardEntity aEntity = (VcardEntity)entity.getData();
				StoreUtils.showStoreDetailView(getBaseActivity(), aEntity.getVcardid(), null);
				
			}else if(type==RECORDTYPE.IM_MULTY_FOODSHARE_MSG||type==RECORDTYPE.IM_SINGLE_FOODSHARE_MSG){
				
				ShareForwardEntity aEntity = (ShareForwardEntity)entity.getData();
				Intent i = new Intent(getBaseActivity(), ShareDetailActivity.class);
				i.putExtra("shareid", Integer.parseInt(aEntity.getShareid()));
				startActivity(i);
				
			}else if(type==RECORDTYPE.IM_MULTY_SHAREURL_MSG||type==RECORDTYPE.IM_SINGLE_SHAREURL_MSG){
				
				WebPagerInfo aEntity = (WebPagerInfo)entity.getData();
				Intent i = new Intent(getBaseActivity(), WebViewActivity.class);
				i.putExtra("url", aEntity.getLinkurl());
				startActivity(i);
			}
		}
	}
	
	/**
	 * Removes one entry and its stored record, plus its image or card row for those types. If the
	 * entry was the last one and others remain, the session summary is rebuilt from the new last
	 * entry. For example, deleting a final text "hi" after an image sets the summary to the image
	 * label. If the list is now empty, the summary is left as it was.
	 */
	private void delMessage(int position){
		
		boolean isLastItem = false;
		
		if(position>=0&&position<mDataArrays.size()){
			
			if(position==mDataArrays.size()-1){
				isLastItem = true;
			}
			
			ChatMsgEntity entity = mDataArrays.get(position);
			
			long delid = entity.getId();
			
			RECORDTYPE type = MessageController.getRecorderType(entity.getMsgType());
			
			if(type==RECORDTYPE.IM_MULTY_IMAGE||type==RECORDTYPE.IM_SINGE_IMAGE){
				ImageEntity aImageEntity = (ImageEntity)entity.getData();
				ChatPicInfoStorage.getInstance(getBaseActivity()).deleteImage(aImageEntity.getId());
			}else if(type==RECORDTYPE.IM_MULTY_SHOPVCARD||type==RECORDTYPE.IM_SINGLE_FRIENDVCARD||type==RECORDTYPE.IM_SINGLE_SHOPVCARD||type==RECORDTYPE.IM_MULTY_FRIENDVCARD){
				VcardEntity aEntity = (VcardEntity)entity.getData();
				ChatVcardInfoStorage.getInstance(getBaseActivity()).deleteVcard(aEntity.getId());
			}
			
			mDataArrays.remove(position);
			
			mAdapter.notifyDataSetChanged();
			
			ChatRecordInfoStorage.getInstance(getActivity()).deleteRecord(delid);
			
			String tips = "";
			
			// the last item was removed, so refresh the session summary with the new last item
			if(isLastItem&&mDataArrays.size()>0){
				
				ChatMsgEntity lastItem = mDataArrays.get(mDataArrays.size()-1);
				
				type = MessageController.getRecorderType(lastItem.getMsgType());
				
				if(type==RECORDTYPE.IM_MULTY_IMAGE||type==RECORDTYPE.IM_SINGE_IMAGE){
					tips = getString(R.string.chat_image_type_name);
				}else if(type==RECORDTYPE.IM_MULTY_VOICE||type==RECORDTYPE.IM_SINGE_VOICE){
					tips = getString(R.string.chat_voice_type_name);
				}else if(type==RECORDTYPE.IM_MULTY_TXT||type==RECORDTYPE.IM_SINGE_TXT){
					tips = (String)lastItem.getData();
				}else if(type==RECORDTYPE.IM_MULTY_FRIENDVCARD||type==RECORDTYPE.IM_SINGLE_FRIENDVCARD){
					tips = getString(R.string.chat_friend_vcard_type_name);
				}else if(type==RECORDTYPE.IM_MULTY_SHOPVCARD||type==RECORDTYPE.IM_SINGLE_SHOPVCARD){
					tips = getString(R.string.chat_shop_vcard_type_name);
				}
				
				long time = lastItem.getTime();
				
				// Writes the new summary and time to the session row, then tells the session list
				// and the unread-count observer to refresh.
				ChatSessionInfoStorage.getInstance().updateChatSession(mChatSessionInfo.getRecordid(), "", tips, time);
				
				ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(mChatSessionInfo.getSessionid(), mChatSessionInfo.getType()));
				
				ChatMessageCountObserver.getInstance().OnChatMessageCount(ChatSessionInfoStorage.getInstance().getAllNewCount());
			}
		}
	}
	
	/**
	 * Text and system records keep their text in content. The other types keep the id of a row in
	 * a separate table as a string, which is parsed with Long.valueOf and looked up in the
	 * matching storage. A type not listed gives null, and non-numeric content throws
	 * NumberFormatException.
	 */
	private Object parseChatMsgEntityData(RECORDTYPE recordertype, ChatRecordInfo item){
		
		Object o = null;
		
		if(recordertype==RECORDTYPE.IM_SINGE_TXT||recordertype==RECORDTYPE.IM_MULTY_TXT){
			
			o = item.getContent();
			
		}else if(recordertype==RECORDTYPE.IM_SINGLE_SYSTEM_MSG||recordertype==RECORDTYPE.IM_MULTY_SYSTEM_MSG){
			
			o = item.getContent();
			
		}else if(recordertype==RECORDTYPE.IM_SINGE_IMAGE||recordertype==RECORDTYPE.IM_MULTY_IMAGE){
			
			long aid = Long.valueOf(item.getContent());
			o = ChatPicInfoStorage.getInstance(getBaseActivity()).getImageEntity(aid);
			
		}else if(recordertype==RECORDTYPE.IM_MULTY_FRIENDVCARD||recordertype==RECORDTYPE.IM_SINGLE_FRIENDVCARD||recordertype==RECORDTYPE.IM_MULTY_SHOPVCARD||recordertype==RECORDTYPE.IM_SINGLE_SHOPVCARD){
			
			long aid = Long.valueOf(item.getContent());
			o = ChatVcardInfoStorage.getInstance(getBaseActivity()).getVcardEntity(aid);
			
		}else if(recordertype==RECORDTYPE.IM_SINGE_VOICE||recordertype==RECORDTYPE.IM_MULTY_VOICE){
			
			long aid = Long.valueOf(item.getContent());
			o = ChatVoiceInfoStorage.getInstance().getVoiceEntity(aid);
			
		}else if(recordertype==RECORDTYPE.IM_MULTY_FOODSHARE_MSG||recordertype==RECORDTYPE.IM_SINGLE_FOODSHARE_MSG){
			
			long aid = Long.valueOf(item.getContent());
			o = ChatShareInfoStorage.getInstance(getBaseActivity()).getEntity(aid);
			
		}else if(recordertype==RECORDTYPE.IM_MULTY_SHAREURL_MSG||recordertype==RECORDTYPE.IM_SINGLE_SHAREURL_MSG){
			
			long aid = Long.valueOf(item.getContent());
			o = ChatShareUrlStorage.getInstance(getBaseActivity()).getWebPagerInfo(aid);
		}
		
		return o;
	}
	
	private void loadOldMsg(){
		
		// Loads up to OneTimeCount records older than the current first entry's time. Each one is
		// inserted at index 0, so the oldest ends up first.
		if(mDataArrays.size()>0){
			
			mLoadingHeaderView.setVisibility(View.VISIBLE);
			
			long timeid = mDataArrays.get(0).getTime();
			
			ChatRecordInfo[] list = ChatRecordInfoStorage.getInstance(getActivity()).getChatRecordInfo(mChatSessionInfo.getSessionid(), timeid, OneTimeCount);
			
			if(list!=null){
				
				// The row count before insertion is used to keep the view in place. With a header
				// and 10 messages (11 rows) and 10 more loaded (21 rows), setSelection(10) leaves
				// the earlier first message just below the top.
				int count = mListView.getCount();
				
				for(ChatRecordInfo item : list){
					
					RECORDTYPE recordertype = item.getType();
					
					ChatMsgEntity entity = new ChatMsgEntity();
					
					entity.setShowName(mIsShowName);
					entity.setName(item.getName());
					entity.setStatus(item.getStatus());
					entity.setId(item.getId());
					entity.setIsComing(item.isIscoming());
					entity.setMsgId(item.getMid());
					entity.setMsgType(MessageController.getIMType(recordertype));
					entity.setTime(item.getTime());
					entity.setUserid(item.getAuthorid());
					
					if(item.isIscoming()){
						entity.setPic(item.getAvatar());
					}else{
						entity.setPic(getMyPic());
					}
					
					entity.setData(parseChatMsgEntityData(recordertype, item));
					
					mDataArrays.add(0, entity);
				}
				
				// Marks the new first entry as the top item of the list.
				if(mDataArrays.size()>0){
					mDataArrays.get(0).setTopItems(true);
				}
				
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mListView.getCount()-count);
			}
			
			mLoadingHeaderView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the list and loads the newest page of the current session again, as initData does,
	 * but without touching the adapter or the input box.
	 */
	public void reload(){
		
		mDataArrays.clear();
		
		if(mChatSessionInfo!=null){
			
			MessageController.currentChatSessionID = mChatSessionInfo.getSessionid();
			
			if(MessageController.currentChatSessionID!=null&&MessageController.currentChatSessionID.length()>0){
				
				ChatRecordInfo[] list = ChatRecordInfoStorage.getInstance(getActivity()).getChatRecordInfo(mChatSessionInfo.getSessionid(), 0, OneTimeCount);
				
				if(list!=null){
					for(ChatRecordInfo item : list){
						
						boolean isAdd = true;
						
						RECORDTYPE recordertype = item.getType();
						
						ChatMsgEntity entity = new ChatMsgEntity();
						
						RECORDSTATUS status = item.getStatus();
						
						long id = item.getId();
						
						// records left sending/receiving are marked as failed
						if(status==RECORDSTATUS.RECIVING||status==RECORDSTATUS.SENDING){
							status = RECORDSTATUS.FAIL;
							// Records left SENDING or RECIVING are written back as FAIL, so the
							// next load and the resend option see the same state as the list.
							ChatRecordInfoStorage.getInstance(getActivity()).setRecordStatus(id, status);
						}
						
						entity.setStatus(status);
						entity.setId(id);
						entity.setIsComing(item.isIscoming());
						entity.setMsgId(item.getMid());
						entity.setMsgType(MessageController.getIMType(recordertype));
						entity.setTime(item.getTime());
						entity.setUserid(item.getAuthorid());
						
						if(item.isIscoming()){
							entity.setPic(item.getAvatar());
						}else{
							entity.setPic(getMyPic());
						}
						
						entity.setData(parseChatMsgEntityData(recordertype, item));
						
						if(isAdd){
							// Records are inserted at index 0, so the oldest ends up first, the
							// same order loadOldMsg keeps.
							mDataArrays.add(0, entity);
						}
					}
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void initData(){
		
		// Must run after initView. For a group it loads the cached dialog detail and its show-name
		// setting, then loads the newest OneTimeCount records, and finally builds the adapter over
		// mDataArrays.
		if(mChatSessionInfo!=null){
			
			if(mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
				// Group session ids are parsed as ints here, as in updateView.
				mDialogDetailBase = ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(Integer.valueOf(mChatSessionInfo.getSessionid()));
				if(mDialogDetailBase!=null){
					mIsShowName = mDialogDetailBase.isShowNameEnable();
				}
			}
			
			MessageController.currentChatSessionID = mChatSessionInfo.getSessionid();
			
			if(MessageController.currentChatSessionID!=null&&MessageController.currentChatSessionID.length()>0){
				
				if(mChatSessionInfo.getDrafts()!=null&&mChatSessionInfo.getDrafts().length()>0){
					mEditTextContent.setText(mChatSessionInfo.getDrafts());
				}
				
				ChatRecordInfo[] list = ChatRecordInfoStorage.getInstance(getActivity()).getChatRecordInfo(mChatSessionInfo.getSessionid(), 0, OneTimeCount);
				
				if(list!=null){
					for(ChatRecordInfo item : list){
						
						boolean isAdd = true;
						
						RECORDTYPE recordertype = item.getType();
						
						ChatMsgEntity entity = new ChatMsgEntity();
						
						RECORDSTATUS status = item.getStatus();
						
						long id = item.getId();
						
						// records left sending/receiving are marked as failed
						if(status==RECORDSTATUS.RECIVING||status==RECORDSTATUS.SENDING){
							status = RECORDSTATUS.FAIL;
							ChatRecordInfoStorage.getInstance(getActivity()).setRecordStatus(id, status);
						}
						
						entity.setShowName(mIsShowName);
						entity.setName(item.getName());
						entity.setStatus(status);
						entity.setId(id);
						entity.setIsComing(item.isIscoming());
						entity.setMsgId(item.getMid());
						entity.setMsgType(MessageController.getIMType(recordertype));
						entity.setTime(item.getTime());
						entity.setUserid(item.getAuthorid());
						
						if(item.isIscoming()){
							entity.setPic(item.getAvatar());
						}else{
							entity.setPic(getMyPic());
						}
						
						entity.setData(parseChatMsgEntityData(recordertype, item));
						
						if(isAdd){
							mDataArrays.add(0, entity);
						}
					}
				}
			}
		}
		
		if(mDataArrays.size()>0){
			mDataArrays.get(0).setTopItems(true);
		}
		
		mAdapter = new ChatMsgAdapter(this, mDataArrays);
		
		mAdapter.setListView(mListView);
		
		mListView.setAdapter(mAdapter);
		
		if(mAdapter.getCount()>0){
			// Starts at the newest message.
			mListView.setSelection(mAdapter.getCount()-1);
		}
	}
	
	protected void HideKeyBoard(){
		// Also closes the emoji panel, because the keyboard and the panel share the space below
		// the list.
		closeKeyboard();
		((FaceRelativeLayout)mRootView.findViewById(R.id.FaceRelativeLayout)).hideFaceView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	private void createSession(){
		
		// Inserts the session only once: the new recordid replaces -1, so later calls skip this
		// block.
		if(mChatSessionInfo!=null&&mChatSessionInfo.getRecordid()==-1){
			long recordid = ChatSessionInfoStorage.getInstance().setChatSessionInfo(mChatSessionInfo);
			
			mChatSessionInfo.setRecordid(recordid);
			
			MessageController.currentChatSessionID = mChatSessionInfo.getSessionid();
		}
	}
	
	private void send() {
		
		createSession();
		
		// Input that is empty after trimming is ignored and left in the box.
		String contString = mEditTextContent.getText().toString().trim();
		
		if (contString.length() > 0) {
			
			long time = PublicFunction.getCurrentTime();
			
			ChatMsgEntity entity = new ChatMsgEntity();
			
			entity.setTime(time);
			
			entity.setMsgId(time);
			
			entity.setIsComing(false);
			
			entity.setData(contString);
			
			entity.setPic(getMyPic());
			
			// 2: multi-chat text, 1: single-chat text
			if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
				entity.setMsgType(IMsgViewType.IM_MULTY_TXT);
			}else{
				entity.setMsgType(IMsgViewType.IM_SINGE_TXT);
			}
			
			// While the user is out of the group, a system notice is shown in place of the
			// message, and the typed text stays in the box.
			if(mIsKickOff){
				ChatMsgEntity kickoff = new ChatMsgEntity();
				
				kickoff.setMsgType(IMsgViewType.IM_MULTY_SYSTEM_MSG);
				
				kickoff.setIsComing(true);
				
				kickoff.setData(getString(R.string.chat_not_in_chat_text));
				
				kickoff.setTime(time);
				
				mDataArrays.add(kickoff);
				
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mAdapter.getCount()-1);
				
				SaveMsgItem(kickoff);
			}else{
				
				entity.setStatus(RECORDSTATUS.SENDING);
				
				mDataArrays.add(entity);
				mAdapter.notifyDataSetChanged();
				
				mEditTextContent.setText("");
				
				// getCount includes the header row, so count minus one is the last message.
				mListView.setSelection(mListView.getCount()-1);
				
				SaveMsgItem(entity);
				
				// The entry's own time is the send key, and the mapped list holds its single
				// record id.
				if(!mIsKickOff){
					
					List<String> msgIdList = new ArrayList<String>();
					msgIdList.add(new StringBuilder().append(entity.getId()).toString());
					MsgIdManger.getInstance().add(new StringBuilder().append(time).toString(), msgIdList);
					
					if(mChatSessionInfo!=null){
						if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
							DialogEntity dialog = new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString()));
							UploadService.getInstance().sendMultyTxt(dialog, contString, new StringBuilder().append(time).toString());
						}else{
							UploadService.getInstance().sendSingeTxt(mChatSessionInfo.getSessionid(), contString, new StringBuilder().append(time).toString());
						}
					}
				}
				
			}	
		}
	}

	/**
	 * Returns the subject, falls back to the remark subject, and then to "". A subject "" with
	 * remark "Team" gives "Team".
	 */
	private String getDialogName(DialogBase dialogbase){
		
		String subject = dialogbase.getSubject();
		String remarkSubject = dialogbase.getRemarksubject();
		
		if(subject==null||subject.length()<=0){
			if(remarkSubject!=null&&remarkSubject.length()>0){
				subject = remarkSubject;
			}else{
				subject = "";
			}
		}
		
		return subject;
	}
	
	@Override
	public void OnStart(String aFileName) {
		
	}
	
	/**
	 * Called when an upload finishes with the server file id. It finds the image or voice entry
	 * whose path equals aFileName, stores the file id, sends the message under the entry's msgId,
	 * saves the row and posts the entry to the host handler. It stops at the first match.
	 */
	@Override
	public void OnFinish(String aFileName,String aImageID) {

		if(aImageID!=null&&aImageID.length()>0){
			/**
		     * 找到正在发送的
		    */
			for(ChatMsgEntity t : mDataArrays){
				int type = t.getMsgType();
				if(type==IMsgViewType.IM_MULTY_IMAGE||type==IMsgViewType.IM_SINGE_IMAGE){
					
					List<String> msgIdList = new ArrayList<String>();
					msgIdList.add(new StringBuilder().append(t.getId()).toString());
					MsgIdManger.getInstance().add(new StringBuilder().append(t.getMsgId()).toString(), msgIdList);
					
					ImageEntity img = (ImageEntity)t.getData();
					// Clears the progress text of each image entry examined until the match is
					// found.
					img.setProgress(null);

					String path = img.getPath();
					if(path!=null&&path.equals(aFileName)){
						img.setFileid(aImageID);
						if(!mIsKickOff){
						
							if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
								UploadService.getInstance().sendMultyImg(new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString())), img, new StringBuilder().append(t.getMsgId()).toString());
							}else if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.SINGLE){
								UploadService.getInstance().sendSingeImg(mChatSessionInfo.getSessionid(), img, new StringBuilder().append(t.getMsgId()).toString());
							}
						}
						
						// While the user is out of the group, the message is not sent and the
						// entry is marked FAIL.
						if(mIsKickOff){
							t.setStatus(RECORDSTATUS.FAIL);
						}else{
							t.setStatus(RECORDSTATUS.SENDING);
						}
						
						ChatPicInfoStorage.getInstance(getBaseActivity()).updateImageEntity(img.getId(), img);
						
						Message msg = mSend2OutHandler.obtainMessage();
						msg.obj = t;
						msg.sendToTarget();
						break;
					}
				}else if(type==IMsgViewType.IM_MULTY_VOICE||type==IMsgViewType.IM_SINGE_VOICE){
					
					List<String> msgIdList = new ArrayList<String>();
					msgIdList.add(new StringBuilder().append(t.getId()).toString());
					MsgIdManger.getInstance().add(new StringBuilder().append(t.getMsgId()).toString(), msgIdList);
					
					VoiceEntity voice = (VoiceEntity)t.getData();

					String path = voice.getPath();
					if(path!=null&&path.equals(aFileName)){
						// Voice file ids are held as ints, so a non-numeric id throws
						// NumberFormatException.
						voice.setFileid(Integer.parseInt(aImageID));
						if(!mIsKickOff){
						
							if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
								UploadService.getInstance().sendMultyVoice(new DialogEntity(new StringBuilder().append(mDialogDetailBase.getBase().getId()).toString(), getDialogName(mDialogDetailBase.getBase()), new HeadImageEntity(new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_id()).toString(), new StringBuilder().append(mDialogDetailBase.getBase().getLogo().getPic_url()).toString())), voice, new StringBuilder().append(t.getMsgId()).toString());
							}else if(mChatSessionInfo!=null&&mChatSessionInfo.getType()==SESSIONTYPE.SINGLE){
								UploadService.getInstance().sendSingeVoice(mChatSessionInfo.getSessionid(), voice, new StringBuilder().append(t.getMsgId()).toString());
							}
						}
						
						if(mIsKickOff){
							t.setStatus(RECORDSTATUS.FAIL);
						}else{
							t.setStatus(RECORDSTATUS.SENDING);
						}
						
						ChatVoiceInfoStorage.getInstance().updateEntity(voice.getId(), voice);
						
						Message msg = mSend2OutHandler.obtainMessage();
						msg.obj = t;
						msg.sendToTarget();
						break;
					}
				}
			}
		}	
	}

	@Override
	public void OnError(UPLOADFILECODE aCode, String aFileName) {
		
		// Marks the entry whose path equals aFileName as FAIL and posts SEND_FAIL; the stored
		// record status is not changed here.
		if(aFileName!=null&&aFileName.length()>0){
			for(ChatMsgEntity t : mDataArrays){
				int type = t.getMsgType();
				if(type==IMsgViewType.IM_MULTY_IMAGE||type==IMsgViewType.IM_SINGE_IMAGE){

					ImageEntity img = (ImageEntity)t.getData();
					img.setProgress(null);

					String path = img.getPath();
					if(path!=null&&path.equals(aFileName)){
						t.setStatus(RECORDSTATUS.FAIL);
						Message msg = mSend2OutHandler.obtainMessage();
						msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_FAIL;
						msg.obj = t;
						msg.sendToTarget();
						break;
					}
				}else if(type==IMsgViewType.IM_MULTY_VOICE||type==IMsgViewType.IM_SINGE_VOICE){
					
					VoiceEntity voice = (VoiceEntity)t.getData();
					
					String path = voice.getPath();
					if(path!=null&&path.equals(aFileName)){
						t.setStatus(RECORDSTATUS.FAIL);
						Message msg = mSend2OutHandler.obtainMessage();
						msg.obj = t;
						msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_FAIL;
						msg.sendToTarget();
						break;
					}
				}
			}
		}	
	}

	@Override
	public void OnCancel(String aFileName) {
		
	}

	/**
	 * Only image entries show progress; the percentage is truncated, so 37.8 becomes "37%".
	 */
	@Override
	public void OnUploadPercentage(String aFileName,float aPercent){
		
		BFLOG.e(TAG, aFileName+":"+aPercent);
		
		if(aFileName!=null&&aFileName.length()>0){
			
			for(ChatMsgEntity t : mDataArrays){
				int type = t.getMsgType();
				if(type==IMsgViewType.IM_MULTY_IMAGE||type==IMsgViewType.IM_SINGE_IMAGE){
					
					ImageEntity img = (ImageEntity)t.getData();

					String path = img.getPath();
					if(path!=null&&path.equals(aFileName)){
						
						img.setProgress(new StringBuilder().append((int)aPercent).append("%").toString());
						
						Message msg = mSend2OutHandler.obtainMessage();
						msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_IMAGE_PROGRESS;
						msg.obj = t;
						msg.sendToTarget();
						
						break;
					}
				}
			}
		}
		
	}

	
	public void setHandler(Handler handler){
		mSend2OutHandler = handler;
	}
	
	/**
	 * Builds and stores the record for an entry. Content is the text, or the id of the linked
	 * image, voice or card row. tips becomes the session-list summary. Status is FAIL while the
	 * user is out of the group, otherwise SENDING. mChatSessionInfo must hold a stored recordid,
	 * so createSession has to run first.
	 */
	private void SaveMsgItem(ChatMsgEntity entity){
		
		ChatRecordInfo rinfo = new ChatRecordInfo();
		
		String tips = null;
		
		int type = entity.getMsgType();
		
		switch (type) {
		// text
		case IMsgViewType.IM_MULTY_TXT:
		case IMsgViewType.IM_SINGE_TXT:
			
			tips = (String)entity.getData();
			
			rinfo.setContent(tips);
			
			break;
		// voice
		case IMsgViewType.IM_MULTY_VOICE:
		case IMsgViewType.IM_SINGE_VOICE:
			
			tips = getString(R.string.chat_voice_type_name);
			
			VoiceEntity voice = (VoiceEntity)entity.getData();
			
			rinfo.setContent(new StringBuilder().append(voice.getId()).toString());
			
			break;
		// image
		case IMsgViewType.IM_MULTY_IMAGE:
		case IMsgViewType.IM_SINGE_IMAGE:
			
			tips = getString(R.string.chat_image_type_name);
			
			ImageEntity img = (ImageEntity)entity.getData();
			
			rinfo.setContent(new StringBuilder().append(img.getId()).toString());
			
			break;
		// shop vcard (7, 8) and friend vcard (9, 10)
		case IMsgViewType.IM_SINGLE_SHOPVCARD:
		case IMsgViewType.IM_MULTY_SHOPVCARD:
		case IMsgViewType.IM_SINGLE_FRIENDVCARD:
		case IMsgViewType.IM_MULTY_FRIENDVCARD:
			
			if(type==IMsgViewType.IM_MULTY_FRIENDVCARD||type==IMsgViewType.IM_SINGLE_FRIENDVCARD){
				tips = getString(R.string.chat_friend_vcard_type_name);
			}else{
				tips = getString(R.string.chat_shop_vcard_type_name);
			}
			
			VcardEntity vcard = (VcardEntity)entity.getData();
			
			rinfo.setContent(new StringBuilder().append(vcard.getId()).toString());
			
			break;
		// system message
		case IMsgViewType.IM_MULTY_SYSTEM_MSG:
			
			tips = (String)entity.getData();
			
			rinfo.setContent(tips);
			
			break;
		}
		
		// The view type is mapped back to the stored record type, which parseChatMsgEntityData
		// later turns into the entry's data.
		rinfo.setType(MessageController.getRecorderType(entity.getMsgType()));
		
		rinfo.setTime(entity.getTime());
		
		rinfo.setMid((int)entity.getTime());
		
		rinfo.setMidStr(new StringBuilder().append(rinfo.getMid()).toString());
		
		rinfo.setIscoming(entity.getIsComing());
		
		rinfo.setAvatar(getMyPic());
		
		rinfo.setMidStr(entity.getMidStr());
		
		if(mIsKickOff){
			rinfo.setStatus(RECORDSTATUS.FAIL);
		}else{
			rinfo.setStatus(RECORDSTATUS.SENDING);
		}
		
		rinfo.setRecordid(mChatSessionInfo.getRecordid());
		
		rinfo.setSessionid(mChatSessionInfo.getSessionid());
		
		// Updates the session's summary and time before the record is inserted; the observer call
		// at the end then refreshes the session list.
		ChatSessionInfoStorage.getInstance().updateChatSession(mChatSessionInfo.getRecordid(), "", tips,entity.getTime());
		
		long id = ChatRecordInfoStorage.getInstance(getBaseActivity()).setChatRecordInfo(rinfo);
		
		// This id is what MsgIdManger lists and what the success and failure callbacks compare
		// against.
		entity.setId(id);
		
		ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(mChatSessionInfo.getSessionid(), mChatSessionInfo.getType()));
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chat_message_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		boolean consume;
		// The home button runs the same path as back(). The settings item needs the host activity
		// to be a ChatActivity.
		if (item.getItemId() == android.R.id.home) {
			back();
			consume = true;
		} else if (item.getItemId() == R.id.chat_message_settting_menu) {
			
			if(mChatSessionInfo!=null){
			    ((ChatActivity) getBaseActivity()).showSetting(mChatSessionInfo,mDialogDetailBase);
			}
			
			closeKeyboard();
			consume = true;
		} else {
			consume = super.onOptionsItemSelected(item);
		}
		
		return consume;
	}

	private Pic getMyPic() {
		
		// The current user's avatar is used for every outgoing entry and stored with each saved
		// record.
		return AccountInfoStorage.getInstance().getUserInfo().getHead();
	}

	@Override
	public void OnClearLog(String aSessionID) {
		
		// Clears the list when the id matches either the group dialog id or the session id.
		if(mDialogDetailBase!=null&&aSessionID!=null&&(aSessionID.equals(String.valueOf(mDialogDetailBase.getBase().getId())))){
			mDataArrays.clear();
		}else if(mChatSessionInfo!=null&&aSessionID!=null&&(aSessionID.equals(mChatSessionInfo.getSessionid()))){
			mDataArrays.clear();
		}
		
	}
	
	@Override
	public void back() {
		
		closeKeyboard();

		// If the emoji panel was open, this press only closes it. Otherwise the fragment
		// unregisters, saves the untrimmed input as the draft (or clears it), refreshes the
		// session list, clears the current session id and closes the activity.
		if(!((FaceRelativeLayout)mRootView.findViewById(R.id.FaceRelativeLayout)).hideFaceView()){
		
			ChatMessageObserver.getInstance().removeObserver(this);
			
			String contString = mEditTextContent.getText().toString();
			
			if(contString.length()>0){
				ChatSessionInfoStorage.getInstance().setSessionDrafts(MessageController.currentChatSessionID, contString);
				mChatSessionInfo.setDrafts(contString);
			}else{
				ChatSessionInfoStorage.getInstance().setSessionDrafts(MessageController.currentChatSessionID, null);
				mChatSessionInfo.setDrafts(null);
			}
			
			ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(mChatSessionInfo.getSessionid(), mChatSessionInfo.getType()));
			
			MessageController.currentChatSessionID = null;
			
			getActivity().finish();
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		// Runs on the fragment's handler, so list changes from observer callbacks happen here.
		if(HANDLE_HIDERECORDTIPS==aMsg.what){
			
			RemoveVoiceTips();
			
		}else if(HANDLE_REFRESH_LISTVIEW==aMsg.what){
			
			ChatMsgEntity entity = (ChatMsgEntity)aMsg.obj;
			
			mDataArrays.add(entity);
			
			mAdapter.notifyDataSetChanged();
			
			if(mReachBottom){
				// With the header row, index mDataArrays.size() is the last row.
				mListView.smoothScrollToPosition(mDataArrays.size());
			}
			
		}else if(HANDLE_LOADDIALOG_INFO==aMsg.what){
			
			// Timeout branch of the dialog-info load started in updateView; the success and
			// failure callbacks remove this message.
			if(mCurrentRequestHandle!=null){mCurrentRequestHandle.cancel(true);};
			
			T.showLong(R.string.chat_loading_session_fail);
			
			dismissProgressDialog();
			
			getBaseActivity().finish();
			
		}else if(HANDLE_RELOAD_DATA==aMsg.what){
			updateView();
		}
	}

	@Override
	public void OnUpdateSessionView(ChatSessionInfo item) {
		
	}

	@Override
	public void OnUpdateChatListview(ChatMsgEntity msgEntity,String aSessionID) {
		
		// Only messages for this session are taken. They are posted to the handler and added to
		// the list in onHandleMessage.
		if(mChatSessionInfo!=null&&aSessionID!=null&&aSessionID.equals(mChatSessionInfo.getSessionid())){
			
			msgEntity.setShowName(mIsShowName);
			
			Message msg = obtainMessage();
			msg.obj = msgEntity;
			msg.what = HANDLE_REFRESH_LISTVIEW;
			sendMessage(msg);
		}
	}

	@Override
	public void OnMessageSendSuccess(String messageid) {
		
		BFLOG.e(TAG, "OnMessageSendSuccess:"+(messageid!=null?messageid.toString():"-1"));
		
		// The id is first treated as a send key mapped in MsgIdManger; when no mapping exists, it
		// is compared directly with each entry's record id. Each matched entry becomes SUCCESS and
		// is posted to the host handler.
		if(messageid!=null&&messageid.length()>0){
			
			List<String> list = MsgIdManger.getInstance().getValue(messageid);
			
			if(list!=null){
				for(String tmpMsgid : list){
					for(ChatMsgEntity t : mDataArrays){
						if(tmpMsgid.equals(new StringBuilder().append(t.getId()).toString())){
							
							BFLOG.e(TAG, "OnMessageSendSuccess1");
							
							t.setStatus(RECORDSTATUS.SUCCESS);
							Message msg = mSend2OutHandler.obtainMessage();
							msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_SUCCESS;
							msg.obj = t;
							msg.sendToTarget();
							break;
						}
					}
				}
			}else{
				for(ChatMsgEntity t : mDataArrays){
					if(messageid.equals(new StringBuilder().append(t.getId()).toString())){
						BFLOG.e(TAG, "OnMessageSendSuccess2");
						t.setStatus(RECORDSTATUS.SUCCESS);
						Message msg = mSend2OutHandler.obtainMessage();
						msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_SUCCESS;
						msg.obj = t;
						msg.sendToTarget();
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void OnMessageSendFail(String messageid) {
		
		BFLOG.e(TAG, "OnMessageSendFail:"+(messageid!=null?messageid.toString():"-1"));
		
		// Same lookup as OnMessageSendSuccess, but each matched entry is also written as FAIL in
		// the record table, so a reload shows it as failed.
		if(messageid!=null&&messageid.length()>0){
			
			List<String> list = MsgIdManger.getInstance().getValue(messageid);
			if(list!=null){
				for(String tmpMsgid : list){
					for(ChatMsgEntity t : mDataArrays){
						if(tmpMsgid.equals(new StringBuilder().append(t.getId()).toString())){
							BFLOG.e(TAG, "OnMessageSendFail1");
							long id = t.getId();
							ChatRecordInfoStorage.getInstance(getBaseActivity()).setRecordStatus(id, RECORDSTATUS.FAIL);
							t.setStatus(RECORDSTATUS.FAIL);
							Message msg = mSend2OutHandler.obtainMessage();
							msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_FAIL;
							msg.obj = t;
							msg.sendToTarget();
							break;
						}
					}
				}
			}else{
				for(ChatMsgEntity t : mDataArrays){
					if(messageid.equals(new StringBuilder().append(t.getId()).toString())){
						long id = t.getId();
						BFLOG.e(TAG, "OnMessageSendFail2");
						ChatRecordInfoStorage.getInstance(getBaseActivity()).setRecordStatus(id, RECORDSTATUS.FAIL);
						t.setStatus(RECORDSTATUS.FAIL);
						Message msg = mSend2OutHandler.obtainMessage();
						msg.what = ChatMsgAdapter.MsgItemMsgType.SEND_FAIL;
						msg.obj = t;
						msg.sendToTarget();
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCorpusSelected(ChatEmoji emoji) {
		
	}

	@Override
	public void onCorpusDeleted() {
	}

	@Override
	public void onOpenCamera() {
		
		// The path is kept in a field and saved in instance state, so the photo can be found when
		// the camera returns, even after the fragment has been recreated.
		mSavePhotoPath = ChatUtils.getPhotoPath();
		
		PublicFunction.openSystemCamera(this, mSavePhotoPath, REQUESTCODE_OPENCAMERAVIEW_ID);
		
	}

	@Override
	public void onOpenAlbum() {
		
		PublicFunction.OpenAlbum(this, REQUESTCODE_OPENLOCALIMAGEVIEW_ID);
		
	}

	@Override
	public void onSendFoodCard() {
		
		StoreUtils.selectSingleStore(this,REQUESTCODE_OPENFOODSHOPLIST_ID);
		
	}

	@Override
	public void onSendFriendCard() {
		
		FriendUtils.selectSingleFriend(this, REQUESTCODE_OPENFRIENDLIST_ID);
		
		
	}

	/**
	 * Sharing and location are not supported here and only show a notice.
	 */
	@Override
	public void onSendShareDate() {
		
		T.showShort(getBaseActivity(), R.string.versionNoSupport);
	}

	@Override
	public void onSendLocation(){
		
		T.showShort(getBaseActivity(), R.string.versionNoSupport);
	}
	
	public void clear(){
		mDataArrays.clear();
	}
	
	private void ShowVoiceTips(){
		
		// The overlay is added to the window. It is not focusable and not touch-modal, so touches
		// still reach the footer during recording. The screen is kept on until RemoveVoiceTips.
		if (mIsVoiceTipsShow == false) {
			
			if (mVoiceTipsView == null) {
				mVoiceTipsView = new VoiceRecordQuickCancelTips(getBaseActivity());
				mVoiceTipsView.SetOnVoiceCancel(mOnVoiceCancel);
			}
			
			WindowManager wm = getBaseActivity().getWindow().getWindowManager();
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.TYPE_APPLICATION,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			wm.addView(mVoiceTipsView, lp);
			mIsVoiceTipsShow = true;
			getBaseActivity().getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void RemoveVoiceTips(){
		
		// Removes the overlay, allows recording again and drops the keep-screen-on flag. An
		// exception from removeView is caught and printed, and the state then stays as it was.
		if(mVoiceTipsView!=null && mIsVoiceTipsShow==true){
			try{
				WindowManager wm = getBaseActivity().getWindow().getWindowManager();
				wm.removeView(mVoiceTipsView);
				mIsVoiceTipsShow = false;
				if(mFooter!=null){mFooter.setCanRecord(true);};
				getBaseActivity().getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnRecordStart() {
		BFLOG.e(TAG, "OnRecordStart");
		
		ShowVoiceTips();
		
		if(mVoiceTipsView!=null){
			mVoiceTipsView.SetStatus(getBaseActivity(), VoiceRecordTips.STATUS_LOADING,0);
		}
	}

	@Override
	public void OnRecordFinish(String aRecordFilePath, int aVoiceSeconds) {
		
		BFLOG.e(TAG, "OnRecordFinish");
		
		// The voice is sent only if the recorded file exists; the tips are removed in both cases.
		if(aRecordFilePath!=null){
			File voicefile = ChatUtils.getFile(aRecordFilePath);
			if(voicefile.exists()){
				doVoice(aRecordFilePath,aVoiceSeconds);
				BFLOG.e(TAG, "Send Voice:"+aRecordFilePath);
			}else{
				BFLOG.e(TAG, "OnRecordFinish error");
			}
		}
		
		RemoveVoiceTips();
	}

	@Override
	public void OnRecordingFrequency(int aFrequency) {
		
		BFLOG.e(TAG, "OnRecordStart");
		
		if(mVoiceTipsView!=null){
			// Passes the current recording level to the tips view for display.
			mVoiceTipsView.SetStatus(getBaseActivity(), VoiceRecordTips.STATUS_RECORDING,aFrequency);
		}
		
	}

	@Override
	public void OnRecordPrepare() {
		BFLOG.e(TAG, "OnRecordPrepare");
		if(mVoiceTipsView!=null){
			mVoiceTipsView.SetStatus(getBaseActivity(), VoiceRecordTips.STATUS_LOADING,-1);
		}
	}

	@Override
	public void OnRecordtooshort() {
		if(mVoiceTipsView!=null){
			mVoiceTipsView.SetStatus(getBaseActivity(), VoiceRecordTips.STATUS_TOOSHORT,-1);
		}
		
		// Recording is blocked while the "too short" tip shows; HANDLE_HIDERECORDTIPS removes the
		// tip 1000 ms later and allows recording again.
		mFooter.setCanRecord(false);
		
		sendEmptyMessageDelayed(HANDLE_HIDERECORDTIPS, 1000);
	}

	@Override
	public void OnOutOfRecord(boolean isOut) {
		
		if(mVoiceTipsView!=null){
			// isOut turns on cancelling in the tips view and selects the second status text.
			mVoiceTipsView.SetCanCancel(isOut);
			mVoiceTipsView.setRecordingStatusText(isOut?R.string.chatfooter_quick_cancel_rcd2:R.string.chatfooter_quick_cancel_rcd);
		}
		
	}

	@Override
	public void OnOutOfRecordEvent(MotionEvent event) {
		
		if(event!=null&&mVoiceTipsView!=null){
			mVoiceTipsView.OnTouch(event);
		}
	}

	@Override
	public void OnResendMessage(ChatMsgEntity msgEntity) {
		reSend(msgEntity);
	}

	/**
	 * When scrolling stops, mReachBottom is set to true only if there is at least one message and
	 * the last row is visible. When the first visible row is position 0, the header, the next
	 * older page is loaded. Starting a touch scroll closes the keyboard.
	 */
	OnScrollListener mOnScrollListener = new OnScrollListener(){

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				
				mReachBottom = false;
				
				int headercount = mListView.getHeaderViewsCount();
				int footercount = mListView.getFooterViewsCount();
				
				int count = view.getCount() - headercount - footercount;
				
				if(count>0){
					if(view.getLastVisiblePosition() == view.getCount() - 1)
					{
						mReachBottom = true;
					}
				}
				
				if(view.getFirstVisiblePosition()==0){	
					loadOldMsg();
				}
			}else if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				HideKeyBoard();
			}
			
		}
	};
	

	@Override
	public void OnShowPersonalActivity(ChatMsgEntity entity){
		
		String userid = null;
		
		// An incoming entry opens its author's profile; an outgoing one opens the current user's.
		if(entity.getIsComing()){
			userid = entity.getUserid();
		}else{
			userid = PublicFunction.getUserId();
		}
		
		if(getActivity()!=null){
			UserProfileUtils.showUserProfile(getActivity(), userid);
		}
	}
	
	/**
	 * The observer sets and clears the out-of-group flag that every send path checks.
	 */
	@Override
	public void OnToBeDialogMemeber() {
		mIsKickOff = false;
	}

	@Override
	public void OnToBeKickOffDialog() {
		mIsKickOff = true;
	}

	@Override
	public void OnReloadList() {
		// Called by the observer to reload the newest page from storage.
		reload();
	}

	@Override
	public void OnShowNameChanged(int aSessionId, boolean aEnable) {
		
		// Applies only to group chats whose id, as a string, equals aSessionId; every entry is
		// updated so the adapter redraws the sender names.
		if(mChatSessionInfo.getType()==SESSIONTYPE.MULTI){
			
			if(mChatSessionInfo.getSessionid().equals(new StringBuilder().append(aSessionId).toString())){
				
				mIsShowName = aEnable;
				
				for(ChatMsgEntity item : mDataArrays){
					item.setShowName(aEnable);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * These observer callbacks are accepted and ignored here; the public update methods near the
	 * top of the class change the same session fields.
	 */
	@Override
	public void OnNameChanged(int aSessionID, String aNewName) {
		
	}

	@Override
	public void OnMemberCountChanged(int aSessionID, int aNewCount) {
		
	}

	@Override
	public void OnNotificationChanged(int aSessionID, boolean aEnable) {
		
	}

	@Override
	public void OnReport(int aSessionID) {
		
	}

	@Override
	public void OnExit(int aSessionID) {
		
	}

	@Override
	public void OnBeAdded(DialogDetailBase aDetailBase, String aCreateName) {
		
	}

	@Override
	public void OnMemberAdd(DialogBase aBase, UserBase[] aMembers,
			String aNewMemberName) {
		
	}

	@Override
	public void OnMemberBeKick(DialogBase aBase, String aMemberID,
			String aMemberName, String aKickUserName) {
		
	}

	@Override
	public void OnMemberLeave(DialogBase aBase, String aMemberID,
			String aMemberName) {
		
	}

	@Override
	public void OnSessionInfoChanged(DialogBase aBase, String aCreateName) {
		
	}

	@Override
	public void OnSessionLogoChanged(int aSessionID, String aEditerName) {
		
	}

	@Override
	public void OnUpdateSessionTips(String aSessionID, String aTips) {
		
	}
	
	
}
