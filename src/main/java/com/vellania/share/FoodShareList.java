/*
 * Shows a paged list of food shares whose kind comes from the "sharetype" intent extra, and lets
 * the user comment, like, delete, forward and re-send drafts. onCreate reads the extras, passes
 * FoodShareListUtil the type and an owner id (a city, user or store), and registers with it and
 * with the share-info observers. Loads start on pull-to-refresh, on reaching the list bottom, or
 * on database-change messages, and onComplete reads the finished list back from the loader.
 * Observer callbacks post handler messages, and onHandleMessage does the redraws and reloads. One
 * comment bar serves every item: the EditText tag holds the ShareDetail or ShareComment being
 * answered, and unsent text is parked on that object whenever the bar closes.
 */
package com.vellania.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.store.homepage.StoreEvaluateDialog;
import com.vellania.adapter.CacheShareAdapter;
import com.vellania.adapter.FoodRingAdapter;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiShare;
import com.vellania.api.ApiVideo;
import com.vellania.api.listener.OnDeleteShareListener;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.api.listener.OnZanShareListener;
import com.vellania.bussiness.FoodShareListUtil;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.database.share.ShareInfoObservers;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.emoji.keyboard.EmoticonsItemClickListener;
import com.vellania.emoji.keyboard.EmoticonsView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareStoreInfo;
import com.vellania.model.ShareZan;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.model.VideoBase;
import com.vellania.network.http.HttpTools;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.share.send.SendShareUtils;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食点评为主的模块
 * 
 */
public class FoodShareList extends BaseActivity implements
		OnDataLoadComplete,
		View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		OnShareInfoListener, com.vellania.database.share.OnShareInfoListener {
	private final static int HANDLER_NEW_SHARE_UPDATE = 4;// 数据列表品论更新
	/**
	 * Message codes posted by the observer callbacks and handled in onHandleMessage: 1 redraws the
	 * unread badge, 2 reloads newer shares, 3 only redraws the list, and 4 (above) carries a
	 * ShareBase in msg.obj.
	 */
	private static final int HANDLER_NEW_ATME = 1;
	private static final int HANDLER_NEW_SHARE_DATA = 2;
	private static final int HANDLER_REFRESH_LIST = 3;
	/**
	 * Request code for the store picker. The city picker uses the literal 1, and onActivityResult
	 * tells the two results apart by these values.
	 */
	private static final int REQUESTCODE_SELECTSTORE = 0;
	private String TAG = "FoodShareList";
	private ListView mShareListView = null;
	private FoodShareListUtil mShareListManager = null;

	private List<ShareDetail> mShareDetailList = null;
	private FoodRingAdapter mFoodRingAdapter = null;
	private View mCommentView = null;
	private EmoticonsView mEmoticonsView = null;
	private EditText mCommentEditText = null;
	
	/**
	 * Stays -1 when the intent has no "sharetype" extra. onCreate then shows "init fail" and
	 * finishes without building any view.
	 */
	private int mShareType = -1;//分享列表的类型
	private UserBase mShareBelong2User = null;//share归属的user
	private StoreBase mShareBelong2Store = null;//share归属的store
	private SwipeRefreshLayout mSwipeLayout = null;
	private View mLoadingFooterView = null;
	private View mShare_MenuView = null;
	private ImageButton mEmojiKeyboardChangedIcon = null;
	/**
	 * Sum of the four unread counters shown as a badge on the about-me header. It is set in
	 * onCreate from config storage and again in OnNewShareStatus.
	 */
	private int mAtMeMsgunReadCount = 0;
    private SharePreferenceUtil mSharePreferenceUtil;
    /**
     * City id taken from the intent. For the same-city type it becomes sharebelong.
     */
    private String cityid=null;
    private ListView mCacheData;
    private CacheShareAdapter mCacheShareAdapter;
    private RelativeLayout nodata=null;
    /**
     * Owner id passed to FoodShareListUtil.setConfig. It holds the city id, the user id, or the
     * store id as text, depending on the type, and stays null for the all-friends type.
     */
    private String sharebelong=null;
    /**
     * Locally stored shares that are still sending or have failed, shown in the draft list. They
     * are loaded only for the all-friends type, which is why the send-progress callbacks check
     * this for null.
     */
    private List<ShareBase> mCacheShare;
    private UserInfo mSelfInfo = null;
    private View mAboutMeHeaderView = null;
    /**
     * Stores tagged in the comment being edited. parseSendComment wraps each stored name in
     * [storeid:..]name[/storeid] markup before sending, and initSaveSendComment rebuilds this list
     * when a saved draft is reopened.
     */
    private List<ShareStoreInfo> mReplyStores = new ArrayList<ShareStoreInfo>();
    /**
     * Checked in onResume, which redraws the list once and resets the flag.
     */
    private boolean mNeednotifyDataSetChanged = false;
    private String mSpecialsFoodName=null;//美食榜
    /**
     * Badge bitmap currently on the header. It is recycled before a new one is drawn and again in
     * onDestroy, so at most one is held.
     */
    private Bitmap mMsgCount = null;
    
	@Override
	protected void onKeyBack() {
		// Back first closes an open comment bar, keeping the typed text on its reply target. The
		// activity finishes only when the bar is already hidden.
		if (mCommentView.getVisibility() == View.VISIBLE) {
			saveUnSendComment();
			mCommentView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onGestureBack() {
		finish();
	}
	
    private void checksendTask()
    {
    	// When ApiImage reports no queued upload tasks, storage's updateSendingShareInfoError is
    	// called. This runs before getSendingShareInfo in onCreate, so the draft list reads the
    	// updated rows.
    	int count=ApiImage.getInstance().getTaskCount();
    	if (count==0)
    	{
    		ShareInfoStorage.getInstance().updateSendingShareInfoError();
    	}
    }

    private void initSendDrafts()
    {
    	// Binds the draft list to mCacheShare, so onCreate loads that list before calling here. A
    	// long press asks for confirmation, then removes the draft from storage and from the list.
    	mCacheData=(ListView) findViewById(R.id.cacheShare);
    	mCacheShareAdapter=new CacheShareAdapter(this);
		mCacheShareAdapter.setShare(mCacheShare);
		mCacheShareAdapter.setOnCommentClickListener(mOnCommentClickListener);
		mCacheData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The bounds check ignores a press on a position that no longer exists, for
				// example after OnShareSendFinish removed a finished draft.
				if (mCacheShare!=null&&position<mCacheShare.size())
					publicDialog(FoodShareList.this,
							new String[] { getString(R.string.prompt),
									getString(R.string.delete_share),
									getString(R.string.cancel),
									getString(R.string.confirm) },
							new VellaniaDialog.OnVellaniaDialogClick() {

								@Override
								public void OnRightClick(Dialog aDialog) {
									// The draft is read by position twice, both times before
									// removal, so the storage delete and the list removal act on
									// the same item.
									deleteLocalShare(mCacheShare.get(position));
									mCacheShare.remove(mCacheShare.get(position));
									mCacheShareAdapter.notifyDataSetChanged();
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
				// Returning false leaves the long press unconsumed whether or not the dialog
				// opened.
				return false;
			}
		});
    	mCacheData.setAdapter(mCacheShareAdapter);
    }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Own profile, cached once. Replies and likes made here use it as the author.
		mSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
		setContentView(R.layout.foodlist);
		mSharePreferenceUtil=new SharePreferenceUtil("city");
		getSupportActionBar().show();

		Intent tIntent = getIntent();
		if (tIntent != null) {
			// A missing extra leaves the type at -1, which fails the check below.
			mShareType = tIntent.getIntExtra("sharetype", -1);
			mSpecialsFoodName = tIntent.getStringExtra("foodname");
			mShareBelong2User = (UserBase) tIntent.getSerializableExtra("belong2user");
			mShareBelong2Store = (StoreBase) tIntent.getSerializableExtra("belong2store");
			cityid=tIntent.getStringExtra("cityid");
		}
		
		if (mShareType != -1) {
			// Any type other than -1 registers with ShareInfoObservers. The all-friends branch
			// also joins ShareInfoObserver to receive unread-count updates.
			ShareInfoObservers.getInstance().addObserver(this);
			
            // Only the all-friends feed loads drafts, builds the post-share menu view, and adds
            // the about-me header with its unread badge.
            if (mShareType==FoodShareUtils.ALLFRINED_TYPE)
            {
            	checksendTask();
            	mCacheShare=ShareInfoStorage.getInstance().getSendingShareInfo(PublicFunction.getUserId());
            	initSendDrafts();
            	StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_FOOD_CIRCLE);
            	getSupportActionBar().setTitle(R.string.share_all_friends);
    			mShare_MenuView = View.inflate(this, R.layout.food_share_share_menu_layout, null);
    			mShare_MenuView.setOnClickListener(this);
            	//未读消息-刷新我的消息状态铃铛
    			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_NEW, "0");
    			ShareInfoObserver.getInstance().OnNewShareStatus();
    			
    			// The four counters are read in one call. Any counter that is absent counts as 0,
    			// and a null map leaves all four at 0. Stored values must be decimal integer text,
    			// because Integer.valueOf throws otherwise.
    			String configtypes="7,15,14,16";
    			HashMap<Integer, String> counts=ConfigInfoStorage.getInstance().getConfigInfos(configtypes);
    			String atmecount=counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT);
    			String aZancount=counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT);
    			String aCommentcount=counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_COMMENT_COUNT);
    			String s=counts==null?null:counts.get(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT);
    			int atmecounts=0;
    			int azancounts=0;
    			int acomments=0;
    			int aSharecounts=0;
    			if (atmecount!=null)
    				atmecounts=Integer.valueOf(atmecount);
    			if (s!=null)
    				aSharecounts=Integer.valueOf(s);
    			if (aZancount!=null)
					azancounts=Integer.valueOf(aZancount);
				if (aCommentcount!=null)
					acomments=Integer.valueOf(aCommentcount);

				// Example: 2 at-me, 3 zan, 1 comment and 0 share mentions give a badge of 6.
				mAtMeMsgunReadCount = atmecounts + azancounts
						+ acomments+ aSharecounts;
				// The header is created only here, so for other types updateAtMeStatus does
				// nothing and no header is added to the list.
				mAboutMeHeaderView = View.inflate(this, R.layout.atme_item, null);
    			mAboutMeHeaderView.setOnClickListener(this);
    			updateAtMeStatus(mAtMeMsgunReadCount);
            	ShareInfoObserver.getInstance().addObserver(this);
            	ShareInfoObservers.getInstance().addObserver(this);
            }
            else if (mShareType == FoodShareUtils.THESAMECITY_TYPE) {
    			StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_CITY_SHARE);
    			getSupportActionBar().setTitle(R.string.share_city);
    			sharebelong=cityid;
            } else if (mShareType == FoodShareUtils.FRIEND_TYPE) {
    			// Precondition: the caller passes a belong2user extra for this type. The shop
    			// types below likewise need belong2store, and send its id as text.
    			getSupportActionBar().setTitle(mShareBelong2User.getName());
    			sharebelong=mShareBelong2User.getUser_id();
    		} else if (mShareType == FoodShareUtils.SHOP_TYPE
    				|| mShareType == FoodShareUtils.SHOP_FRIEND_TYPE) {
    			getSupportActionBar().setTitle(mShareBelong2Store.getName());
    			sharebelong=String.valueOf(mShareBelong2Store.getId());
    		} else if (mShareType == FoodShareUtils.SHOP_SPECIAL_FOOD) {
    			getSupportActionBar().setTitle(R.string.store_special_share_title);
    			sharebelong=String.valueOf(mShareBelong2Store.getId());
    		}
			

			mShareListManager = new FoodShareListUtil(this);
			// Registers this activity with the loader. Finished loads are read back in onComplete
			// through getFoodList.
			mShareListManager.addObserver(this);
			
			mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			mSwipeLayout.setColorScheme(
					R.color.holo_blue_bright, R.color.transparent_white,
					R.color.holo_blue_bright, R.color.transparent_white);
			nodata=(RelativeLayout) findViewById(R.id.nodata);
			mShareListView = (ListView) findViewById(R.id.foodlistheader);
			// Header and footer are added before setAdapter, which ListView required on older
			// Android releases.
			if (mAboutMeHeaderView != null) {
				mShareListView.addHeaderView(mAboutMeHeaderView);
			}

			mShareListView.setBackgroundColor(this.getResources().getColor(R.color.sharelist_background_color));
			mShareListView.setFastScrollEnabled(false);
			mCommentView = findViewById(R.id.comment_share);
			mEmoticonsView = (EmoticonsView) findViewById(R.id.comment_share_emoji_keyboard);
			mCommentEditText = (EditText) findViewById(R.id.comment_share_edittext);
			mCommentEditText.setOnClickListener(FoodShareList.this);
			mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					// Enter from a hardware key is reported as handled, so it neither adds a line
					// nor fires an action. Soft-keyboard actions that carry no KeyEvent fall
					// through as unhandled.
					if (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
					{
						return true;
					}
					else
						return false;
				}
			}
			);
			mEmojiKeyboardChangedIcon = (ImageButton) findViewById(R.id.comment_share_emoji);
			mEmojiKeyboardChangedIcon.setOnClickListener(FoodShareList.this);

			// 关于商家
				findViewById(R.id.comment_about_store)
						.setOnClickListener(this);
			findViewById(R.id.comment_share_send).setOnClickListener(
					FoodShareList.this);
			mSwipeLayout.setOnRefreshListener(this);

			// The footer starts hidden. onListReachBottom shows it as a spinner while paging, and
			// onComplete turns it into a "no more" tip when the loader has nothing further.
			mLoadingFooterView = View.inflate(this,
					R.layout.food_share_list_footer, null);
			mShareListView.addFooterView(mLoadingFooterView);
			mLoadingFooterView.setVisibility(View.GONE);

			mFoodRingAdapter = new FoodRingAdapter(this, mShareListView);
			mFoodRingAdapter.setShareType(mShareType);
			mFoodRingAdapter
					.setOnCommentClickListener(mOnCommentClickListener);
			mShareListView.setAdapter(mFoodRingAdapter);
			mShareListView.setOnScrollListener(mFoodRingAdapter);
			// The spinner stays on until onComplete reports a finished load.
			mSwipeLayout.setRefreshing(true);
			
			// Only the special-food type also passes the food name from the "foodname" extra.
			if (mShareType == FoodShareUtils.SHOP_SPECIAL_FOOD)
			{
				mShareListManager.setConfig(mShareType,sharebelong,mSpecialsFoodName);
			}
			else
			{
				mShareListManager.setConfig(mShareType,sharebelong);
			}
			
			mCommentView.setVisibility(View.GONE);
			mEmoticonsView.setVisibility(View.GONE);
			mEmojiKeyboardChangedIcon
					.setImageResource(R.drawable.rc_smiley_hover);
			mEmoticonsView
					.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {

						@Override
						public void OnEmoticonsClick(int aIndex) {
							// The tapped emoji's text is formatted by EmojiWord2Image and inserted
							// at the cursor rather than appended to the end.
							String ts = new String(EmojiDictionary.emojis[aIndex]);
							mCommentEditText
									.getEditableText()
									.insert(mCommentEditText.getSelectionStart(),EmojiWord2Image.getInstance(FoodShareList.this).formatString(ts));
							
						}

						@Override
						public void OnBackSpace() {
							// Backspace is simulated with a DEL key-down event, so the EditText
							// deletes what sits before the cursor just as a real key would.
							mCommentEditText
									.dispatchKeyEvent(new KeyEvent(
											KeyEvent.ACTION_DOWN,
											KeyEvent.KEYCODE_DEL));
							
						}

					});
		} else {
			// Without a type nothing is set up, so the activity closes at once.
			T.showLong(this, "init fail");
			finish();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu aMenu) {
		
		// Only the all-friends and same-city types get an action item, reused from the addshop
		// menu with a new title. Its clicks arrive in onOptionsItemSelected as R.id.next.
		if (mShareType==FoodShareUtils.ALLFRINED_TYPE)
		{
			getMenuInflater().inflate(R.menu.addshop, aMenu);
			aMenu.findItem(R.id.next).setTitle(R.string.share_list_doshare);
		}
		else
		{
			if (mShareType==FoodShareUtils.THESAMECITY_TYPE)
			{
				getMenuInflater().inflate(R.menu.addshop, aMenu);
				aMenu.findItem(R.id.next).setTitle(R.string.change_city);
				// Shows the city chosen earlier as the title.
				updateChange();
			}
		}

		return super.onCreateOptionsMenu(aMenu);
	}
	
	private void updateChange() {
		// The title shows the saved food city when it is non-empty, and the generic same-city
		// title otherwise.
		String foodcity=mSharePreferenceUtil.getFoodCity();
		if (foodcity!=null&&foodcity.length()>0)
			getSupportActionBar().setTitle(foodcity);
		else
			getSupportActionBar().setTitle(R.string.share_city);
	}
	
	private void updateAtMeStatus(int aAtMeCount) {
		// The old bitmap is detached from the ImageView before it is recycled, so the view never
		// draws a recycled bitmap. A count of zero or less hides the badge.
		if (mAboutMeHeaderView != null) {
			ImageView atmecountview = (ImageView) mAboutMeHeaderView.findViewById(R.id.share_at_me_status_view);
			if (aAtMeCount > 0) {
				atmecountview.setImageBitmap(null);
				if (mMsgCount != null && !mMsgCount.isRecycled()) {
					mMsgCount.recycle();
					mMsgCount = null;
				}
				mMsgCount = PublicFunction.getMsgCountBitmap(this, aAtMeCount);
				atmecountview.setImageBitmap(mMsgCount);
				atmecountview.setVisibility(View.VISIBLE);
			} else {
				atmecountview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 对分享进行点赞，届时也把数据写给服务器
	 * 
	 * @param aShareDetail
	 */
	private void zanShare(ShareDetail aShareDetail, boolean isZan, final ShareZan aShareZan) {
		if (mShareListManager != null) {
			if(aShareDetail.getZans()!=null&&aShareDetail.getZans().length>0){
	    		ShareZan[] newzan = new ShareZan[aShareDetail.getZans().length+1];
	    		for(int j = 0; j < aShareDetail.getZans().length; j++){
	    			newzan[j] = aShareDetail.getZans()[j];
	    		}
	    		newzan[aShareDetail.getZans().length] = aShareZan;
	    	} else {
	    		ShareZan[] newzan = new ShareZan[1];
	    		newzan[0] = aShareZan;
	    	}
		}
		// The like state is flipped in the loader's list and redrawn before the server answers.
		// onZanClick's callbacks then handle the reply.
		mShareListManager.setZan(aShareDetail.getBase().getShare_id(), isZan ? 1 : 0);
		mFoodRingAdapter.notifyDataSetChanged();

	}

	/**
	 * 对分享上的店铺做评价展示，展示完成后，回重设数据并更新
	 * 
	 * @param aShareDetail
	 */
	private void evaluateStore(final ShareDetail aShareDetail) {
		 // Opens the rating dialog for the share's store, starting from the store's current star
		 // value. Cancel and failure leave the share unchanged.
		 final StoreEvaluateDialog tStoreEvaluateDialog = new StoreEvaluateDialog(
		 FoodShareList.this);
		 // 取消评价
		 tStoreEvaluateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		 @Override
		 public void onCancel(DialogInterface dialog) {
		
		 }
		 });
		 // 评价完成
		 tStoreEvaluateDialog.setOnEvalulateListener(new StoreEvaluateDialog.OnEvalulateListener() {
		
		 @Override
		 public void onSuccess(int aStars, String aSelfContent) {
		 // 更新缓存
		 try {
			// On success the rating is saved as JSON text; for example, 4 stars stores "star" as
			// "4" and "ifstar" as "1", both as strings. The same text goes to the in-memory share
			// and to ShareInfoStorage, so the two agree.
			JSONObject ext=new JSONObject();
			ext.put("star", String.valueOf(aStars));
			ext.put("ifstar", "1");
			aShareDetail.getBase().setExt(ext.toString());
			ShareInfoStorage.getInstance().setExt(aShareDetail.getBase().getShare_id(), ext.toString());
			 mFoodRingAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		 }
		
		 @Override
		 public void onFail() {
		
		 }
		 });
		 tStoreEvaluateDialog.showDialog(
		 aShareDetail.getBase().getStorebase(), aShareDetail
		 .getBase().getStorebase().getStar(), "");
		
	}

	/**
	 * 关闭评论区域
	 * 
	 */
	public void closeCommentView() {
		// Does nothing when the bar is hidden or mCommentView is null. Otherwise it hides the
		// emoji panel, resets the icon, saves the draft on its target, and hides the bar and the
		// keyboard. Each list scroll-state change calls this.
		if (mCommentView != null
				&& mCommentView.getVisibility() == View.VISIBLE) {
			mEmoticonsView.setVisibility(View.GONE);
			mEmojiKeyboardChangedIcon
					.setImageResource(R.drawable.rc_smiley_hover);
			saveUnSendComment();
			mCommentView.setVisibility(View.GONE);
			closeKeyboard();
		}
	}
	
	private void saveUnSendComment() {
		// The marked-up draft is stored on whichever object the EditText tag holds. With no tag,
		// before any bar has been opened, the text is dropped.
		String commentsinfo = parseSendComment();
		Object tObject = mCommentEditText.getTag();
		if (tObject instanceof ShareComment) {
			((ShareComment) tObject).setReplyComment(commentsinfo);
		} else if (tObject instanceof ShareDetail) {
			((ShareDetail) tObject).setReplyComment(commentsinfo);
		}
	}
	
	/**
	 * 对已经编辑的店名化
	 * @return
	 */
	private String parseSendComment(){
		// Returns the trimmed text with every occurrence of each tagged store name wrapped in
		// markup. Example: store 12, saved as "#Cafe#", turns "try #Cafe#" into "try
		// [storeid:12]#Cafe#[/storeid]". Empty text skips the loop.
		String commentsinfo = mCommentEditText.getText().toString().trim();
		if (commentsinfo.length()>0)
		{
			ShareStoreInfo tShareStoreInfo;
			for (int i=0;i<mReplyStores.size();i++)
			{
				tShareStoreInfo = mReplyStores.get(i);
				if (tShareStoreInfo != null) {
					String users = "[storeid:" + tShareStoreInfo.getStoreid()
							+ "]" + tShareStoreInfo.getStorename() + "[/storeid]";
					commentsinfo = commentsinfo.replace(tShareStoreInfo.getStorename(), users);
				}
			}
		}
		return commentsinfo;
	}
	
	/**
	 * 对已经编辑的店名还原
	 * @return
	 */
	private String initSaveSendComment(String aCommentsInfo){
		// Reverse of parseSendComment. CommentViewUtils extracts the stores from the saved markup,
		// those stores replace mReplyStores, and each [storeid:id]name[/storeid] is turned back
		// into the bare name for editing. If no stores are found, the list is left empty and the
		// text is returned unchanged.
		String ret=aCommentsInfo;
		ArrayList<ShareStoreInfo> t=CommentViewUtils.formatStoreForComment(FoodShareList.this, aCommentsInfo);
		mReplyStores.clear();
		if (t!=null&&t.size()>0)
		{
			mReplyStores.addAll(t);
			ShareStoreInfo tShareStoreInfo;
			for (int i=0;i<mReplyStores.size();i++)
			{
				tShareStoreInfo = mReplyStores.get(i);
				if (tShareStoreInfo != null) {
					String users = "[storeid:" + tShareStoreInfo.getStoreid()
							+ "]" + tShareStoreInfo.getStorename() + "[/storeid]";
					ret = ret.replace(users, tShareStoreInfo.getStorename());
				}
			}
			return ret;
		}
		else
			return ret;
	}

	/**
	 * 上传视频，完成后发送分享数据
	 * 
	 * @param shareBase
	 * @param aVideoPath
	 */
	private void sendVideo(final ShareBase shareBase, final String aVideoPath,
			final String aImageID,final View v) {
		// The video upload fills the second half of the progress bar. The cast applies before the
		// division, so 41.7 becomes 41, then 20, then 70. Progress reaches 100 only on finish, and
		// -1 marks an error or a cancel.
		ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 1);
		ApiVideo.getInstance().uploadVideo(this, aVideoPath,
				new UploadFileSocket.UploadFileSocketListener() {

					@Override
					public void OnUploadPercentage(String aFilePath,
							float aPercentage) {
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), (int)aPercentage / 2 + 50);
					}

					@Override
					public void OnStart(String aFilePath) {
					}

					@Override
					public void OnFinish(String aFilePath, String aVideoID) {
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 100);
						// The share is posted with both ids, and the video path is handed over as
						// the file that sendData deletes once the post succeeds.
						sendData(shareBase, aImageID, aVideoID, aVideoPath);
						v.setEnabled(true);
					}

					@Override
					public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFilePath) {
						v.setEnabled(true);
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
						dismissProgressDialog();
					}

					@Override
					public void OnCancel(String aFilePath) {
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
						v.setEnabled(true);
						dismissProgressDialog();
					}
				});

	}

	private void sendImg(final ShareBase shareBase, final String path,final String aVideoPath,final View v) {
		// Re-sends a draft. The picture is uploaded first and fills the first half of the bar
		// ((int)p/2, so 100 gives 50). If a video path exists, the upload chains into sendVideo
		// with the new image id; otherwise the share is posted without a video. The view passed in
		// is re-enabled on each finish, error or cancel callback, here or in sendVideo.
		ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 1);
		ApiImage.getInstance().uploadImage(this, path,
				new UploadFileSocket.UploadFileSocketListener() {

					@Override
					public void OnUploadPercentage(String aFilePath,
							float aPercentage) {
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), (int)aPercentage / 2);

					}

					@Override
					public void OnStart(String aFilePath) {
					}

					@Override
					public void OnFinish(String aFilePath, String aImageID) {
						if (aVideoPath!=null&&aVideoPath.length()>0)
						{
							ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 50);
							sendVideo(shareBase,aVideoPath,aImageID,v);
						}
						else
						{	ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 100);
							sendData(shareBase, aImageID, null,path);
							v.setEnabled(true);
						}
						
					}

					@Override
					public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFilePath) {
						v.setEnabled(true);
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
						dismissProgressDialog();
					}

					@Override
					public void OnCancel(String aFilePath) {
						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
						v.setEnabled(true);
						dismissProgressDialog();
					}
				});

	}
	
    private void sendData(final ShareBase shareBase, final String aImageID, final String aVideoID,final String aImagePath)
    {
    	 // Posts the share's fields with the uploaded ids, sending the store id as text. On
    	 // success the local file is deleted, the draft row is overwritten with the server's copy,
    	 // setShareInfo is called with 5 and then 3, and progress is set to 100. On failure
    	 // progress becomes -1, so the draft shows as failed, and an error toast appears.
    	 mCurrentRequestHandle = ApiShare.getInstance().send(FoodShareList.this, shareBase.getStore_id()+"", shareBase.getFood_name(), shareBase.getPrice(), aImageID,
    	            		shareBase.getContent(), shareBase.getIfCity(), shareBase.getAddress(), aVideoID,
    	            		new OnSendShareListener() {

    	    					@Override
    	    					public void onSuccess(ShareBase aShareBase) {
    	    						BFLOG.e("sendShare", "onSuccess");
    	    				    	PublicFunction.delFile(aImagePath);
	    	    					ShareInfoStorage.getInstance().editShareBase(shareBase.getTable_id(), aShareBase);
	    	    					ShareInfoStorage.getInstance().setShareInfo(5, aShareBase,PublicFunction.getUserId());
	    	    					ShareInfoStorage.getInstance().setShareInfo(3, aShareBase,PublicFunction.getUserId());
	    	    					ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), 100);
    	    					}

    	    					@Override
    	    					public void onFailure(String aResponseCode) {
    	    						BFLOG.e("sendShare", "onFailure:"+aResponseCode);
    	    						ShareInfoStorage.getInstance().setProgress(shareBase.getTable_id(), -1);
    	    						T.showShort(FoodShareList.this, ErrorCode.getErrorStr(FoodShareList.this, aResponseCode));
    	    					}
				});
    }
	

	/*
	 * 加载更新数据
	 */
	@Override
	public void onRefresh() {
		if (mShareListManager != null)
		{
			// Pull-to-refresh asks for shares newer than the first one loaded. The result arrives
			// through onComplete.
			int firstshareid=mShareListManager.getFirstShareID();
			mShareListManager.loadNewShare(firstshareid);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering from the loader and from both observer registries stops further callbacks.
		// Work already posted can still run, which is why several callbacks check fields for null.
		if (mShareListManager != null) {
			mShareListManager.removeObserver(FoodShareList.this);
		}
		try{
			// Errors while clearing the adapter's bitmaps are ignored, so teardown continues.
			if(mFoodRingAdapter != null){
				mFoodRingAdapter.clearBitmap();
			}
		} catch(Exception e){
			
		}

		if (mMsgCount != null && !mMsgCount.isRecycled()) {
			mMsgCount.recycle();
			mMsgCount = null;
		}
		ShareInfoObservers.getInstance().removeObserver(this);
		ShareInfoObserver.getInstance().removeObserver(this);

		// The fields are nulled to drop references to views and data.
		mShareListView = null;
		mShareListManager = null;
		mShareDetailList = null;
		mFoodRingAdapter = null;
		mCommentView = null;
		mEmoticonsView = null;
		mCommentEditText = null;
		mShareBelong2User = null;
		mShareBelong2Store = null;
		mSwipeLayout = null;
		mLoadingFooterView = null;
		mShare_MenuView = null;
		mSharePreferenceUtil=null;
		cityid=null;
		mCacheData=null;
		mCacheShareAdapter=null;
		nodata=null;
		sharebelong=null;
		mCacheShare = null;
		TAG = null;
		mSelfInfo = null;
		mAboutMeHeaderView = null;
		mReplyStores = null;
	}

	@Override
	public void onResume() {
		if (mNeednotifyDataSetChanged && mFoodRingAdapter != null) {
			mNeednotifyDataSetChanged = false;
			mFoodRingAdapter.notifyDataSetChanged();
		}
		// Each return to this screen retries any queued unsent comments.
		SendShareCommentQueue.getInstance().checkQueue();
		super.onResume();
	}
	
	/*
	 * 结束加载，展示数据
	 */
	@Override
	public void onComplete() {
		// Called by the loader after each load. The full list is fetched again and handed to the
		// adapter, and an empty list shows the no-data view.
		mShareDetailList = mShareListManager.getFoodList();
		if(mShareDetailList.size()==0){
			nodata.setVisibility(View.VISIBLE);
		}else{
			nodata.setVisibility(View.GONE);
		}
		
		mFoodRingAdapter.setData(mShareDetailList);
		mFoodRingAdapter.notifyDataSetChanged();
		mSwipeLayout.setRefreshing(false);
		final boolean isHaveMoreData = mShareListManager.isHaveMoreData();
		// 看看是否还有更多的信息
		if (isHaveMoreData) {
			mLoadingFooterView.setVisibility(View.GONE);
		} else {
			mLoadingFooterView.setVisibility(View.VISIBLE);
			View progressbar = mLoadingFooterView
					.findViewById(R.id.food_share_footer_progressbar);
			TextView tips = (TextView) mLoadingFooterView
					.findViewById(R.id.food_share_footer_tips);
			progressbar.setVisibility(View.GONE);
			tips.setText(R.string.share_no_more);

		}

	}
	
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandle = false;
		switch (item.getItemId()) {
		// Item 100 is consumed without any action. Anything not handled here falls through to the
		// superclass.
		case 100:
			isHandle = true;
			break;
		case android.R.id.home:
			closeKeyboard();
			finish();
			isHandle = true;
			break;
		case R.id.next:
			isHandle = true;
			// For all-friends this opens the share camera, and for same-city it opens the city
			// picker. Other types consume the item without acting.
			if (mShareType==FoodShareUtils.ALLFRINED_TYPE)
			{
				PublicFunction.openShareCamera(this,true);
			}
			else
			{
				if (mShareType==FoodShareUtils.THESAMECITY_TYPE)
				{
		            // The city picker receives the saved city and a "from" value of 100. Its
		            // result returns in onActivityResult under request code 1.
		            SharePreferenceUtil sp=new SharePreferenceUtil("city");
					Intent i=new Intent(this,SelectCityActivity.class);
					i.putExtra("city", sp.getCity());
					i.putExtra("from", 100);
					startActivityForResult(i, 1);
				}
			}
			break;
		}

		if (isHandle)
			return isHandle;
		else
			return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View aV) {
		// 发表评论
		if (aV.getId() == R.id.comment_share_send) {
			closeKeyboard();
			mEmoticonsView.setVisibility(View.GONE);
			mEmojiKeyboardChangedIcon
					.setImageResource(R.drawable.rc_smiley_hover);
			// Only non-empty text is sent; an empty box leaves the bar open. The text is saved on
			// the tag's target before replyComment runs, and replyComment then clears that saved
			// draft.
			String commentsinfo = parseSendComment();
			if (commentsinfo != null && commentsinfo.length() > 0) {
				mCommentView.setVisibility(View.GONE);
				saveUnSendComment();
				replyComment(commentsinfo);
			}
		}
		// 关于店铺
		else if (aV.getId() == R.id.comment_about_store) {
			closeKeyboard();
			// The chosen stores come back in onActivityResult under REQUESTCODE_SELECTSTORE.
			StoreUtils.selectSingleStore(this, REQUESTCODE_SELECTSTORE);
		}
		// 评论区域点击会隐藏表情键盘键盘
		else if (aV.getId() == R.id.comment_share_edittext) {
			if (mEmoticonsView.isShown()) {
				mEmoticonsView.setVisibility(View.GONE);
				mEmojiKeyboardChangedIcon
						.setImageResource(R.drawable.rc_smiley_hover);
			}
		}
		// 表情键盘按钮
		else if (aV.getId() == R.id.comment_share_emoji) {
			// Toggles between the emoji panel and the soft keyboard. The icon shows whichever
			// input would be switched to next.
			if (mEmoticonsView.isShown()) {
				mEmoticonsView.setVisibility(View.GONE);
				mEmojiKeyboardChangedIcon
						.setImageResource(R.drawable.rc_smiley_hover);
				openKeyboard(mCommentEditText);
			} else {
				closeKeyboard();
				mEmojiKeyboardChangedIcon
						.setImageResource(R.drawable.rc_keyboard_hover);
				mEmoticonsView.setVisibility(View.VISIBLE);
			}
		}else if (aV.getId() == R.id.food_of_location)
		{
            // Same city picker as the menu item, also under request code 1.
            SharePreferenceUtil sp=new SharePreferenceUtil("city");
			Intent i=new Intent(this,SelectCityActivity.class);
			i.putExtra("city", sp.getCity());
			i.putExtra("from", 100);
			startActivityForResult(i, 1);
		}
		//发布分享
		else if (aV.getId()==R.id.share_share_view)
		{
			PublicFunction.openShareCamera(this,true);
		}
	}

	@SuppressWarnings("deprecation")
	private void replyComment(String aComment) {
		// Builds a local comment for the share named by the EditText tag. Replying to a comment
		// also sets that comment's author as the receiver. With any other tag, shareid stays -1.
		Object tObject = mCommentEditText.getTag();
		int shareid=-1;
		ShareComment aShareComment = new ShareComment();
		if (tObject instanceof ShareComment) {
			((ShareComment) tObject).getShare_id();
			((ShareComment) tObject).setReplyComment(null);
			shareid=((ShareComment) tObject).getShare_id();
			aShareComment.setReceiver(((ShareComment) tObject).getAuthor());
		} else if (tObject instanceof ShareDetail) {
			shareid=((ShareDetail) tObject).getBase().getShare_id();
			((ShareDetail) tObject).setReplyComment(null);
		}
		// The add time is in whole seconds; for example, 12,345 ms becomes 12.
		aShareComment.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
		aShareComment.setAuthor(mSelfInfo.toUserBase());
		aShareComment.setContent(aComment);
		aShareComment.setShare_id(shareid);
		if (mShareListManager != null) {
			// The comment appears in the list at once and is stored as unsent.
			// SendShareCommentQueue is then asked to deliver the queued comments.
			mShareListManager.addMoreComments(aShareComment);
		}
		
		mFoodRingAdapter.notifyDataSetChanged();
		ShareCommentsInfoStorage.getInstance().addUnsendShareCommentsInfo(aShareComment);
		SendShareCommentQueue.getInstance().checkQueue();
	}

	/**
	 * Item callbacks shared by the feed adapter and the draft adapter. They open the comment bar,
	 * toggle likes, page the list, and handle deletes and re-sends.
	 */
	OnShareItemInfoListener mOnCommentClickListener = new OnShareItemInfoListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onEvalulationClick(ShareDetail aShareDetail) {
			evaluateStore(aShareDetail);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCommentClick(ShareDetail aShareDetail) {
			mCommentEditText.setHint(R.string.share_reply_tips);
			// Reopens any draft saved on this share, with store markup turned back into names, and
			// puts the cursor at the end. The tag is set so later saves and sends go to this
			// share.
			String comment=aShareDetail.getReplyComment();
			String showcomment=initSaveSendComment(comment);
			mCommentEditText.setText(showcomment);
			mCommentEditText.setSelection(mCommentEditText.getText().length());
			mCommentView.setVisibility(View.VISIBLE);
			mCommentEditText.requestFocus();
			openKeyboard(mCommentEditText); 
			mCommentEditText.setTag(aShareDetail);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onZanClick(final ShareDetail aShareDetail, final View v ) {
			// The requested state is the opposite of the current one: 1 becomes 0, and any other
			// value becomes 1.
			int iszan=aShareDetail.getBase().getIsZan();
			final int iszanresult;
			if (iszan==1)
				iszanresult=0;
			else
				iszanresult=1;
			final ShareZan tShareZan=new ShareZan();
			tShareZan.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
			tShareZan.setShare_id(aShareDetail.getBase().getShare_id());
			tShareZan.setAuthor(mSelfInfo.toUserBase());
			// The list is updated before the server call. The clicked view is re-enabled only when
			// the call returns.
			zanShare(aShareDetail, iszanresult==1?true:false, tShareZan);
			final int zanState=iszanresult;
			 ApiShare.getInstance().zan(FoodShareList.this, aShareDetail.getBase().getShare_id(),iszanresult, new OnZanShareListener() {
				@Override
				public void onSuccess(ShareZan zan) {
					v.setEnabled(true);
					tShareZan.setZan_id(zan.getZan_id());
					// After a confirmed like, the share's zan array is written to storage. After a
					// confirmed unlike, the user's zans on this share are removed.
					if(zanState == 1){
						ShareZanInfoStorage.getInstance().setShareZanInfos(aShareDetail.getZans());
					} else {
						ShareZanInfoStorage.getInstance().cancelZans(PublicFunction.getUserId(), aShareDetail.getBase().getShare_id());
					}
					mFoodRingAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFailure(String aResponseCode) {
					v.setEnabled(true);
					// For response code 40011, the user's zans on this share are removed from
					// storage, the loader is set to zanState, and the list is redrawn. Any other
					// code only shows an error.
					if(aResponseCode.equals("40011")){
						if(mShareListManager!=null){
							ShareZanInfoStorage.getInstance().cancelZans(PublicFunction.getUserId(), aShareDetail.getBase().getShare_id());
							mShareListManager.setZan(aShareDetail.getBase().getShare_id(), zanState);
						}
						mFoodRingAdapter.notifyDataSetChanged();
					} else {
						T.showLong(ErrorCode.getErrorStrResId(FoodShareList.this,
								aResponseCode));
					}
				}
			});
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReplyCommentClick(ShareComment aComment) {
			// Works like onCommentClick, but the hint names the comment's author and the tag is
			// the comment, so replyComment sets that author as the receiver.
			String name=aComment.getAuthor().getName();
			String comment=aComment.getReplyComment();
			String showcomment=initSaveSendComment(comment);
			mCommentEditText.setHint(getString(R.string.share_reply)+":"+name);
			mCommentEditText.setText(showcomment);
			mCommentEditText.setSelection(mCommentEditText.getText().length());
			mCommentView.setVisibility(View.VISIBLE);
			mCommentEditText.requestFocus();
			openKeyboard(mCommentEditText); 
			mCommentEditText.setTag(aComment);
		}

		@Override
		public void onStoreClick(int aStoreID, String aUserID) {
			// On the two shop types, a store tap just closes this list. Other types open the store
			// page and pass the share type as text.
			if (mShareType==FoodShareUtils.SHOP_FRIEND_TYPE||mShareType==FoodShareUtils.SHOP_TYPE)
				finish();
			else
				StoreUtils.showStoreDetailView(FoodShareList.this, aStoreID, aUserID,String.valueOf(mShareType));
		}

		@Override
		public void onUserClick(UserBase aUserBase) {
			UserProfileUtils.showUserProfile(FoodShareList.this, aUserBase.getUser_id());
		}

		@Override
		public void onListReachBottom() {
			// The hidden footer acts as a lock. It is shown before loading, so repeated bottom
			// events are ignored until onComplete hides it again.
			boolean isHaveMoreData = mShareListManager.isHaveMoreData();
			if (mLoadingFooterView.getVisibility() == View.GONE
					&& isHaveMoreData) {
				mLoadingFooterView.setVisibility(View.VISIBLE);
				mLoadingFooterView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The load runs 200 ms later, and the loader is checked again because
						// onDestroy may have nulled it by then.
						if (mShareListManager != null)
						{
							// Paging continues from the last share id currently loaded.
							int lastshareid=mShareListManager.getLastShareID();
							mShareListManager.loadMoreShare(lastshareid);
						}
					}
				}, 200L);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll-state change closes the comment bar and keeps its draft.
			closeCommentView();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onMoreUserClick(ShareDetail aShareDetail) {
			Intent tIntent = new Intent(FoodShareList.this, ShowZanListActivity.class);
			// The whole share is passed as an extra for the zan list screen.
			tIntent.putExtra("share", aShareDetail);
            startActivity(tIntent);
		}

		@Override
		public void onZhuanFaClick(ShareDetail sc) {
			// Records the forward statistic before opening the friend-circle share dialog.
			StatiticsUtils.tongji(TAG, StatiticsUtils.SHARE_FORWARE);
			SendShareUtils.showShareFriendCircleDialog(FoodShareList.this,sc);
		}

		@Override
		public void onDeleteClick(final ShareDetail aShareDetail) {

			// The right button confirms the delete. The left button and back only close the
			// dialog.
			publicDialog(
					FoodShareList.this,
					new String[] { getString(R.string.prompt),
							getString(R.string.delete_share),
							getString(R.string.cancel),
							getString(R.string.confirm) },
					new VellaniaDialog.OnVellaniaDialogClick() {

						@Override
						public void OnRightClick(Dialog aDialog) {
							deleteShare(aShareDetail.getBase());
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

		}

		@Override
		public void onDeleteCacheClick(final ShareBase aShareBase) {
			// Removes the draft through List.remove, which matches by equals, then deletes it from
			// storage by share id.
			mCacheShare.remove(aShareBase);
			mCacheShareAdapter.notifyDataSetChanged();
			ShareInfoStorage.getInstance().delShare(aShareBase.getShare_id());

		}

		@Override
		public void onChongfaCacheClick(final ShareBase aShareBase,final View v) {
			// Re-sends a draft. Its picture URL is uploaded, followed by the video when a video
			// URL exists.
			VideoBase videoBase=aShareBase.getVideoBase();
			String videoUrl=videoBase!=null?videoBase.getVurl():null;
			sendImg(aShareBase,aShareBase.getPic().getPic_url(),videoUrl,v);
		}

	};

	private void deleteLocalShare(ShareBase aShareBase) {
		// Removes the share, and any at-me records tied to its id, from local storage only.
		ShareInfoStorage.getInstance().delShare(aShareBase.getShare_id());
		ShareAtInfoStorage.getInstance().delAtme4ShareId(aShareBase.getShare_id());
	}
	
	private void deleteShare(ShareBase aShareBase) {

		// Without a connection only a toast is shown. On success, storage, the at-me records and
		// the account's last-share summary returned by the server are updated, and the list entry
		// is removed if the loader and adapter still exist.
		if (HttpTools.isNetConnect()) {
			showLoadingProgressDialog(R.string.waiting);
			ApiShare.getInstance().delete(this, aShareBase.getShare_id(),
					new OnDeleteShareListener() {

						@Override
						public void onSuccess(int shareid, int aShareTotal, String aShareContent, Pic aShareImg) {
							ShareInfoStorage.getInstance().delShare(shareid);
							ShareAtInfoStorage.getInstance().delAtme4ShareId(shareid);
							AccountInfoStorage.getInstance().setLashShareInfo(aShareTotal,aShareContent,aShareImg);
							// 更新了数据看看是否需要刷界面
							if (mShareListManager != null && mFoodRingAdapter != null) {
								mShareListManager.deleteShare(shareid);
								mFoodRingAdapter.notifyDataSetChanged();
							}

							dismissProgressDialog();
						}

						@Override
						public void onFailure(String aResponseCode) {
							T.showShort(
									FoodShareList.this,
									ErrorCode.getErrorStr(FoodShareList.this,
											aResponseCode));
							dismissProgressDialog();
						}
					});
		} else {
			T.showLong(R.string.network_error);
		}

	}

	@Override
	public void OnNewShareStatus(int aNewCount, int aCommentCount, int aZanCount,int aSharecounts,boolean aHaveNewShare,boolean aSendShareFail) {
		// Example: counts of 1, 0, 2 and 0 give a badge of 3. The badge is redrawn from the
		// handler.
		mAtMeMsgunReadCount = aNewCount + aCommentCount + aZanCount + aSharecounts;
		sendEmptyMessage(HANDLER_NEW_ATME);
	}

	@Override
	public void OnShareZanCancel(ShareZan[] aShareZans) {
		// Each pushed zan is applied with state 0 (OnShareZanAdd uses 1). A single redraw is
		// posted after the whole batch.
		for (int i = 0; i < aShareZans.length; i++) {
			// 看看是否这个是食拉回来的检索是否在以有的数据列表中
			mShareListManager.setPushZan(aShareZans[i], 0);
		}
		sendEmptyMessage(HANDLER_REFRESH_LIST);
	}

	@Override
	public void OnShareZanAdd(ShareZan[] aShareZans) {
		for (int i = 0; i < aShareZans.length; i++) {
			// 看看是否这个是食拉回来的检索是否在以有的数据列表中
			mShareListManager.setPushZan(aShareZans[i], 1);
		}
		sendEmptyMessage(HANDLER_REFRESH_LIST);
	}

	@Override
	public void OnShareCommentAdd(ShareComment[] aShareComment) {
		// Pushed comments are added to the loader one by one, followed by a single redraw.
		for (int i = 0; i < aShareComment.length; i++) {
			mShareListManager.addMoreComments(aShareComment[i]);
		}
		sendEmptyMessage(HANDLER_REFRESH_LIST);
	}

	@Override
	public void OnShareRemoveByAuthor(String aUserID) {

	}

	/**
	 * 分享进度
	 */
	@Override
	public void OnShareSendProgress(long aDBID, int aProgress) {
		// Matches the draft by database row id, not by share id, and stops at the first match.
		// Does nothing when no drafts are loaded.
		for (int i  = 0;mCacheShare!=null&&i<mCacheShare.size() ; i++) {
			if (aDBID == mCacheShare.get(i).getTable_id()) {
				mCacheShare.get(i).setSend_progress(aProgress);
				mCacheShareAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 分享完成
	 */
	@Override
	public void OnShareSendFinish(long aDBID) {
		// A finished draft leaves the draft list. The loop breaks right after the removal, so the
		// shifted index is never used.
		for (int i  = 0;mCacheShare!=null&&i<mCacheShare.size() ; i++) {
			if (aDBID == mCacheShare.get(i).getTable_id()) {
				mCacheShare.remove(i);
				mCacheShareAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/*
	 * 分享失败
	 */
	@Override
	public void OnShareSendFail(long aDBID) {
		for (int i  = 0;mCacheShare!=null&&i<mCacheShare.size() ; i++) {
			if (aDBID == mCacheShare.get(i).getTable_id()) {
				// -1 is the failed state, the same value the upload callbacks store.
				mCacheShare.get(i).setSend_progress(-1);
				mCacheShareAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void OnShareAdd(ShareBase aShareBase) {
		
	}

	@Override
	public void OnShareRemove(int aShareid) {
	}

	/**
	 * 分享信息更新后，交给主线程刷新列表
	 */
	@Override
	public void OnShareInfoUpdate(ShareBase aShareBase) {
		// The ShareBase travels in msg.obj, and onHandleMessage merges it into the loader.
		Message msg = obtainMessage();
		msg.what = HANDLER_NEW_SHARE_UPDATE;
		msg.obj = aShareBase;
		sendMessage(msg);
	}

	/**
	 * （增）修改数据之后，刷新ListView
	 */
	@Override
	public void OnShareDBChanged(ShareDetail aShareDetail) {
		// Only the shop types reload when the database changes, by fetching shares newer than the
		// first.
		if (mShareType==FoodShareUtils.SHOP_TYPE||mShareType==FoodShareUtils.SHOP_FRIEND_TYPE)
		{
			sendEmptyMessage(HANDLER_NEW_SHARE_DATA);
		}
	}

	/*
	 * 更新数据
	 */
	@Override
	protected void onHandleMessage(android.os.Message aMsg) {
		// Dispatches the codes posted by the observer callbacks; unknown codes are ignored.
		if (aMsg.what == HANDLER_NEW_ATME) {
			updateAtMeStatus(mAtMeMsgunReadCount);
		} else if(aMsg.what == HANDLER_NEW_SHARE_UPDATE){
			ShareBase tShareBase=(ShareBase) aMsg.obj;
			if (tShareBase!=null&&mShareListManager!=null)
			{
				mShareListManager.updateShareBaseInfo(tShareBase);
				if (mFoodRingAdapter != null) {
					mFoodRingAdapter.notifyDataSetChanged();
				}
			}
		}else if (aMsg.what == HANDLER_NEW_SHARE_DATA) {
			// Shows the spinner, then loads shares newer than the first; onComplete turns the
			// spinner off.
			mSwipeLayout.setRefreshing(true);
			if (mShareListManager != null)
			{
				int firstshareid=mShareListManager.getFirstShareID();
				mShareListManager.loadNewShare(firstshareid);
			}
		} else if (aMsg.what == HANDLER_REFRESH_LIST) {
			if (mFoodRingAdapter != null) {
				mFoodRingAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Code 1 is the city picker. A null result changes nothing. Otherwise the returned city id
		// reconfigures the loader and the title shows the saved food city.
		if (requestCode==1)
		{
			if (data != null) {
				getSupportActionBar().setTitle(mSharePreferenceUtil.getFoodCity());
				String cityid=data.getStringExtra("cityid");
				mShareListManager.setConfig(mShareType,cityid);
				mSwipeLayout.setRefreshing(true);
			}
		}
		else if (requestCode == REQUESTCODE_SELECTSTORE) {
			// Each picked store becomes #name#. It is appended to the draft and recorded in
			// mReplyStores under that same #name#, so parseSendComment can mark it up. Example:
			// picking A then B appends "#A##B#".
			if (!StoreUtils.getSelectStores().isEmpty()) {
				ShareStoreInfo storeInfo;
				String names = null;
				for (StoreBase store : StoreUtils.getSelectStores()) {
					String name = "#" + store.getName()+"#";
					if (names == null) {
						names = name;
					} else {
						names += name;
					}
					storeInfo = new ShareStoreInfo();
					storeInfo.setStoreid(store.getId());
					storeInfo.setStorename(name);
					mReplyStores.add(storeInfo);
				}
				if (names != null) {
					mCommentEditText.setText(mCommentEditText.getText().toString()+names);
					mCommentEditText.setSelection(mCommentEditText.getText().length());
					// The keyboard is opened 100 ms after the text is set, with the cursor already
					// at the end.
					mCommentEditText.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							openKeyboard(mCommentEditText);
						}
					}, 100);
				}
			}
		}
	};
}
