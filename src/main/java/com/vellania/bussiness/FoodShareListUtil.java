/*
 * Keeps an in-memory list of share details for one feed, filled first from the local database and
 * then from the server, and tells registered observers when a load finishes. setConfig clears the
 * list and posts initShare to mHandler, which reads a page of shares (with their comments and
 * zans) from storage and, for some feed types, then asks the server for newer ones; if storage is
 * empty it asks the server instead. Server replies come through mOnShareDetailListener, which
 * prepends newer items or appends older ones and schedules the completion message. The handler
 * then sets isShopListComplite and calls every observer; a 20-second timeout message does the same
 * if no reply comes. The remaining public methods patch the list in place for likes, comments,
 * deletions and profile changes.
 */
package com.vellania.bussiness;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnShareDetailListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.PublicFunction;
import com.vellania.util.SharePreferenceUtil;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FoodShareListUtil {
	
	/**
	 * Page size for both database reads and server requests; an older-page reply shorter than this
	 * means no more data, e.g. 7 items < 10 sets mHaveMoreData false.
	 */
	private final static int MAX_READ_DATABASE_SIZE = 10;
	/**
	 * Message codes for mHandler; both end in the same completion path.
	 */
	private final static int SHOP_LIST_SCUESS = 0;
	private final static int SHOP_LIST_LOADTIMEOUT = 1;
	/**
	 * Set false when a load is posted by initfoodList and true when either handler message runs.
	 */
	private boolean isShopListComplite;
	private RequestHandle mCurrentRequestHandle = null;
	/**
	 * Start time of the current server request; initDataFinish uses it to hold completion until at
	 * least two seconds have passed.
	 */
	private long mStartRequestTime = 0;
	/**
	 * True when the running request fetches newer shares (prepended), false for older ones
	 * (appended, and mHaveMoreData updated).
	 */
	private boolean mRequestTimeNewInfo = false;
	private List<ShareDetail> mFoodList;
	/**
	 * Only one server request runs at a time; cleared in both listener callbacks.
	 */
	private boolean mIsRequest = false;
	private boolean mHaveMoreData = true;
	private Context mContext = null;
	private ArrayList<OnDataLoadComplete> mListeners = new ArrayList<OnDataLoadComplete>();
	/**
	 * Stays -1 until setConfig; compared against FoodShareUtils types to choose the API call.
	 */
	private int mShareType = -1;
	private String mBelong = null;
	/**
	 * Only the three-argument setConfig sets this, and only the SHOP_SPECIAL_FOOD request reads
	 * it; the two-argument form keeps any earlier value.
	 */
	private String mFoodName = null;
	
	
	public FoodShareListUtil(Context aContext)
	{
		mContext = aContext;
	}
	
	/**
	 * Must be called before setZan, setPushZan, addMoreComments or removeComment, which iterate
	 * mFoodList without a null check.
	 */
	public void setConfig(int aShareType, String aBelong)
	{
		mShareType = aShareType;
		mBelong = aBelong;
		initfoodList();
	}
	
	public void setConfig(int aShareType, String aBelong, String aFoodName)
	{
		mShareType = aShareType;
		mBelong = aBelong;
		mFoodName = aFoodName;
		initfoodList();
	}	
	

	public boolean isHaveMoreData()
	{
		return mHaveMoreData;
	}
	
	public void cancelLoad()
	{
		if(mCurrentRequestHandle != null){
			mCurrentRequestHandle.cancel(true);
		}
	}
	
	/**
	 * Duplicates are skipped through contains, so an observer is notified once per completion.
	 */
	public void addObserver(OnDataLoadComplete aOnDataLoadComplete) {
		if (!mListeners.contains(aOnDataLoadComplete))
			mListeners.add(aOnDataLoadComplete);
	}

	public void removeObserver(OnDataLoadComplete aOnDataLoadComplete) {
		if (mListeners.contains(aOnDataLoadComplete))
			mListeners.remove(aOnDataLoadComplete);
	}

	/**
	 * 喜欢操作
	 * 
	 * @param aShareID
	 * @param aZan
	 */
	public void setZan(int aShareID, int aZan) {
		// Builds a zan from the current account, with a time in whole seconds (milliseconds
		// divided by 1000). aZan 0 removes by user id, so every zan by this user on the share is
		// dropped; any other value appends without a duplicate check.
		UserInfo userInfo = AccountInfoStorage.getInstance().getUserInfo();
		for (ShareDetail t : mFoodList) {
			if (t.getBase().getShare_id() == aShareID) {
				t.getBase().setIsZan(aZan);

				ShareZan zan = new ShareZan();
				UserBase userBase = new UserBase();
				userBase.setHead(userInfo.getHead());
				userBase.setName(userInfo.getName());
				userBase.setUser_id(userInfo.getUser_id());
				zan.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
				zan.setAuthor(userBase);
				zan.setShare_id(aShareID);

				if (aZan == 0) {
					t.setZans(removeZan(t.getZans(), zan));
				} else {
					t.setZans(addZan(t.getZans(), zan));
				}
				break;
			}
		}
	}

	/**
	 * 获取到新的喜欢信息,主要是推送信息
	 * 
	 * @param aShareZan
	 * @param aZan
	 */
	public void setPushZan(ShareZan aShareZan, int aZan) {

		// Same add/remove rule as setZan, using the pushed zan as given.
		for (ShareDetail t : mFoodList) {
			if (t.getBase().getShare_id() == aShareZan.getShare_id()) {
				if (aZan == 0) {
					t.setZans(removeZan(t.getZans(), aShareZan));
				} else {
					t.setZans(addZan(t.getZans(), aShareZan));
				}
				break;
			}
		}
	}

	/**
	 * Always returns a new array one longer than the input; null or empty input gives a
	 * one-element array.
	 */
	private ShareZan[] addZan(ShareZan[] aShareZans, ShareZan aNew) {
		int oldlength = 0;
		if (aShareZans != null)
			oldlength = aShareZans.length;
		int newlength = oldlength + 1;
		ShareZan[] newShareZans = new ShareZan[newlength];

		if (aShareZans != null && aShareZans.length > 0) {
			System.arraycopy(aShareZans, 0, newShareZans, 0, aShareZans.length);
			newShareZans[aShareZans.length] = aNew;
		} else {
			newShareZans[0] = aNew;
		}
		return newShareZans;
	}

	/**
	 * Counts survivors, then copies them. Example: authors [A,B,A] removing A gives newlength 1
	 * and result [B]. If all match, the result is null, not an empty array; null or empty input is
	 * returned unchanged; any exception, such as a null author, returns null and so clears the
	 * share's zans.
	 */
	private ShareZan[] removeZan(ShareZan[] aShareZans, ShareZan aRemove) {

		try {
			int oldlength = 0;
			if (aShareZans != null)
				oldlength = aShareZans.length;

			if(oldlength > 0){
				int newlength = oldlength;
				for (ShareZan z : aShareZans) {
					if (z.getAuthor().getUser_id().equals(aRemove.getAuthor().getUser_id()))
						newlength--;
				}
				ShareZan[] zans = null;
				if(newlength == 0){
					zans = null;
				}else{
					zans = new ShareZan[newlength];
					int j = 0;
					for (int i = 0; i < aShareZans.length && j < zans.length; i++) {
						if (aShareZans[i].getAuthor().getUser_id()
								.equals(aRemove.getAuthor().getUser_id())) {
							continue;
						}
						zans[j] = aShareZans[i];
						j++;
					}
				}
				return zans;
			}else{
				return aShareZans;
			}
		} catch (Exception ex) {

		}

		return null;
	}

	/**
	 * Only the first share with a matching id is touched. With a non-zero comment id, an existing
	 * entry with the same id is skipped, and an existing entry with dbid 0, equal content and the
	 * same share id takes the new comment's values through copy instead of a second entry being
	 * added. Comments with id 0 are always appended.
	 */
	public void addMoreComments(ShareComment aShareComment) {
		for (ShareDetail t : mFoodList) {
			if (t.getBase().getShare_id() == aShareComment.getShare_id()) {

				ShareComment[] tShareComment = t.getComments();
				if (tShareComment != null) {
					// /检查是否已经存在
					boolean isExsit = false;
					if (aShareComment.getId() != 0) {// 避免0重复添加的操作
						for (int i = 0; i < tShareComment.length; i++) {
							// 检查是否已经存在
							if (tShareComment[i].getId() == aShareComment
									.getId()) {
								isExsit = true;
								break;
							}

							// This entry has no database id yet and the same text, so it is
							// treated as the same comment and updated in place.
							if (tShareComment[i].getDbid() == 0
									&& tShareComment[i].getContent() != null
									&& tShareComment[i].getContent().equals(
											aShareComment.getContent())
									&& tShareComment[i].getShare_id() == aShareComment
											.getShare_id()) {
								// 返回值后操作
								tShareComment[i].copy(aShareComment);
								isExsit = true;
								break;
							}
						}
					}
					// /如果已存在就不要操作了
					if (isExsit)
						break;

					// 添加评论
					ShareComment[] newShareComment = new ShareComment[tShareComment.length + 1];
					// The new comment takes the last slot; arraycopy fills the slots before it
					// with the old comments.
					newShareComment[tShareComment.length] = aShareComment;
					System.arraycopy(tShareComment, 0, newShareComment, 0,
							tShareComment.length);
					t.setComments(newShareComment);
				} else {
					ShareComment[] newShareComment = new ShareComment[1];
					newShareComment[0] = aShareComment;
					t.setComments(newShareComment);
				}
				break;
			}
		}
	}

	/**
	 * 去掉发送失败的评论
	 * 
	 * @param aShareComment addMoreComments 加上的评论
	 */
	public void removeComment(ShareComment aShareComment) {
		// Matching uses List.remove, i.e. equals, so pass the comment that addMoreComments added;
		// if none matches, the array is rebuilt unchanged, and removing the last comment leaves an
		// empty array rather than null.
		for (ShareDetail t : mFoodList) {
			if (t.getBase().getShare_id() == aShareComment.getShare_id() && t.getComments() != null) {
				List<ShareComment> tShareComment = new ArrayList<ShareComment>(Arrays.asList(t.getComments()));
				tShareComment.remove(aShareComment);
				t.setComments(tShareComment.toArray(new ShareComment[tShareComment.size()]));
				break;
			}
		}
	}

	/**
	 * 返回数据集合第一条的shareid
	 * 
	 * @return
	 */
	public int getFirstShareID() {
		// Newer items are prepended, so index 0 holds the newest share; 0 is returned for an empty
		// or null list.
		return mFoodList != null && mFoodList.size() > 0 ? mFoodList.get(0)
				.getBase().getShare_id() : 0;
	}

	/**
	 * 返回数据集合最后一条的shareid
	 * 
	 * @return
	 */
	public int getLastShareID() {
		// The oldest loaded share, used as the anchor when paging older data.
		return mFoodList != null && mFoodList.size() > 0 ? mFoodList.get(
				mFoodList.size() - 1).getBase().getShare_id() : 0;
	}

	/**
	 * 初始化
	 */
	private void initfoodList() {
		// The list is cleared at once, but the load is posted so storage reads and requests run in
		// a later message on mHandler's looper.
		if (mFoodList == null) {
			mFoodList = new ArrayList<ShareDetail>();
		}else {
			mFoodList.clear();
		}
		mHandler.post(new Runnable() {
			public void run() {
				isShopListComplite = false;
				initShare();
			}
		});
	}
	
	/**
	 * 数据初始化完毕
	 */
	private void initDataFinish() {
		// Example: a request started 500 ms ago gives a 1500 ms delay; after more than 2000 ms the
		// message is sent at once. For local-only pages mStartRequestTime is from an earlier
		// request (or 0), so this is usually immediate.
		long offset = PublicFunction.getCurrentTime() - mStartRequestTime;
		if (offset > 2000) {
			mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
		} else {
			mHandler.sendEmptyMessageDelayed(SHOP_LIST_SCUESS, 2000 - offset);
		}
	}
			
	private void initShare() {
		// 优先读取本地数据
		if (loadShareInfoFromLocal(0)) {
			// Cached data is shown at once; for the listed types a server request for shares newer
			// than the first cached one follows. Other types, such as ALLFRINED_TYPE, show only
			// the cached page here.
			mHandler.sendEmptyMessage(SHOP_LIST_SCUESS);
			// /更新最新的数据
			if(mShareType == FoodShareUtils.FRIEND_TYPE 
					|| mShareType == FoodShareUtils.SHOP_FRIEND_TYPE
					|| mShareType == FoodShareUtils.SHOP_TYPE
					|| mShareType == FoodShareUtils.THESAMECITY_TYPE
					|| mShareType == FoodShareUtils.SHOP_SPECIAL_FOOD){
				int lastshareid = getFirstShareID();
				loadNewShare(lastshareid);
			}
		} else {
			// No cached rows: the first server page uses anchor 0 and is prepended.
			loadShareInfoFromServer(0, true);
		}
	}
	
	/** 
	*加载更多分享信息 
	*/  
	public void loadMoreShare(int aShareID) {
		/**
		 * 判断数据库是否有记录数
		 */
		if (loadShareInfoFromLocal(aShareID)) {
			// A local page is appended by loadShareInfoFromLocal; otherwise the server is asked
			// for older shares, which also updates mHaveMoreData.
			initDataFinish();
		} else {
			loadShareInfoFromServer(aShareID, false);
		}
	} 
	
	/** 
	*加载最新信息 
	*/  
	public void loadNewShare(int aShareID) {
		// Dropped silently while another request is in flight.
		loadShareInfoFromServer(aShareID, true);		
	} 
	
	
	/** 
	*删除share 
	*/  
	public void deleteShare(int aShareID) {
		// Removes only the first share with the id; the loop stops right after removal, so shifted
		// indices are never read.
		for (int i = 0; mFoodList != null && i < mFoodList.size(); i++) {
			ShareDetail shop = mFoodList.get(i);
			if (shop.getBase().getShare_id() == aShareID) {
				mFoodList.remove(i);
				break;
			}
		}
		
	}
	

	/** 
	*修改指定的基本信息 
	*/  
	public void updateShareBaseInfo(ShareBase aShareBase) {
		// Replaces the base of the first match; its comments and zans stay.
		if(mFoodList!= null && mFoodList.size() > 0 && aShareBase != null){
			for(ShareDetail tShareDetail:mFoodList){
				if(tShareDetail.getBase().getShare_id() == aShareBase.getShare_id()){
					tShareDetail.setBase(aShareBase);
					break;
				}
			}
		}
	}

	/**
	 * 移除用户发布的所有动态
	 */
	public void removeDataByAuthor(String aUserID){
		// Matches are collected first and removed afterwards so the index loop never sees a
		// shrinking list; removal is by equals.
		if(mFoodList!= null && mFoodList.size() > 0 && aUserID != null && aUserID.length() > 0){
			ArrayList<ShareDetail> removepos = new ArrayList<ShareDetail>();
			for(int i = 0; i < mFoodList.size(); i++){
				ShareDetail tShareDetail = mFoodList.get(i);
				if(tShareDetail.getBase().getAuthor().getUser_id().equals(aUserID)){
					removepos.add(tShareDetail);
				}
			}
			if(removepos.size() > 0){
				for(int i = 0; i < removepos.size(); i++){
					mFoodList.remove(removepos.get(i));
				}
			}
		}
	}
	/** 
	 *修改指定的个人信息 
	 */  
	public void updateProfileInfo(UserBase aUserBase) {
		// Copies the new profile into every matching author object on shares, comments and zans.
		if(mFoodList!= null && mFoodList.size() > 0 && aUserBase != null){
			for(ShareDetail tShareDetail:mFoodList){
				if(tShareDetail.getBase().getAuthor().getUser_id().equals(aUserBase.getUser_id())){
					tShareDetail.getBase().getAuthor().copy(aUserBase);
				}
				
				if(tShareDetail.getComments() != null && tShareDetail.getComments().length > 0){
					for(ShareComment tShareComment:tShareDetail.getComments()){
						if(tShareComment.getAuthor().getUser_id().equals(aUserBase.getUser_id())){
							tShareComment.getAuthor().copy(aUserBase);
						}
					}
				}
				if(tShareDetail.getZans() != null && tShareDetail.getZans().length > 0){
					for(ShareZan tShareZan:tShareDetail.getZans()){
						if(tShareZan.getAuthor().getUser_id().equals(aUserBase.getUser_id())){
							tShareZan.getAuthor().copy(aUserBase);
						}
					}
				}
				if(tShareDetail.getZans() != null && tShareDetail.getZans().length > 0){
					for(ShareZan tShareZan:tShareDetail.getZans()){
						if(tShareZan.getAuthor().getUser_id().equals(aUserBase.getUser_id())){
							tShareZan.getAuthor().copy(aUserBase);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Both callbacks drop the pending timeout, schedule completion and clear mIsRequest, so a
	 * failure still notifies observers with the list unchanged.
	 */
	private OnShareDetailListener mOnShareDetailListener = new OnShareDetailListener() {

		public void onSuccess(ShareDetail[] aShareDetailList) {
			if (aShareDetailList != null && aShareDetailList.length > 0) {
				installListData(aShareDetailList, mRequestTimeNewInfo);
				if (!mRequestTimeNewInfo) {// 加载更多
					// Example: 10 items keep mHaveMoreData true, 9 set it false; an empty
					// older-page reply also sets it false, while newer-page replies never change
					// it.
					if (MAX_READ_DATABASE_SIZE > aShareDetailList.length) {
						mHaveMoreData = false;
					} else {
						mHaveMoreData = true;
					}
				}
			} else {
				if(!mRequestTimeNewInfo){
					mHaveMoreData = false;
				}
			}
			mHandler.removeMessages(SHOP_LIST_LOADTIMEOUT);
			initDataFinish();
			mIsRequest = false;
		}

		public void onFailure(String aResponseCode) {
			mHandler.removeMessages(SHOP_LIST_LOADTIMEOUT);
			initDataFinish();
			mIsRequest = false;
		}
	};
	/**
	 * 数据组装
	 * 
	 * @param aShareDetailList
	 * @param aAdd2Top
	 */
	private void installListData(ShareDetail[] aShareDetailList,
			boolean aAdd2Top) {
		// Prepending walks backwards so server order is kept at the top: [a,b,c] into [x] gives
		// a,b,c,x.
		if (mFoodList == null)
			mFoodList = new ArrayList<ShareDetail>();
		if (aAdd2Top) {
			if (aShareDetailList != null) {
				for (int i = aShareDetailList.length - 1; i >= 0; i--) {
					mFoodList.add(0, aShareDetailList[i]);
				}
			}
		} else {
			if (aShareDetailList != null && aShareDetailList.length > 0) {
				for (int i = 0; i < aShareDetailList.length; i++) {
					mFoodList.add(aShareDetailList[i]);
				}
			}
		}
	}
	
	// / 优先从本地读取
	private boolean loadShareInfoFromLocal(int aShareID) {
		// Reads up to ten bases anchored at aShareID and joins their ids, e.g. "12,11,9", to look
		// up comments and zans in two maps keyed by share id. Shares with no map entry keep null
		// comments or zans. Returns true only when storage had rows, after appending them.
		boolean loadsuccess = false;
		
		ShareBase[] Sharelist = ShareInfoStorage.getInstance().getShareInfo(
				mShareType, mBelong, aShareID, MAX_READ_DATABASE_SIZE);
		if (Sharelist != null && Sharelist.length > 0) {
			// 可以读到数据信息
			ShareDetail[] tShareDetailList = new ShareDetail[Sharelist.length];
			String shareids = null;
			for (int i = 0; i < Sharelist.length; i++) {
				tShareDetailList[i] = new ShareDetail();
				tShareDetailList[i].setBase((Sharelist[i]));
				if (shareids == null) {
					shareids = String.valueOf(Sharelist[i].getShare_id());
				} else {
					shareids += ("," + Sharelist[i].getShare_id());
				}
			}
			// 处理评论和赞信息
			if (shareids != null) {
				HashMap<Integer, ArrayList<ShareComment>> tShareComment = ShareCommentsInfoStorage
						.getInstance().getShareCommentsInfos(shareids);
				HashMap<Integer, ArrayList<ShareZan>> tShareZan = ShareZanInfoStorage
						.getInstance().getShareZanInfos(shareids);
				for (int i = 0; i < tShareDetailList.length; i++) {
					// 处理评论
					if (tShareComment != null
							&& tShareComment.get(Sharelist[i]
									.getShare_id()) != null) {
						ArrayList<ShareComment> tlist = tShareComment
								.get(Sharelist[i].getShare_id());
						ShareComment[] tmp = new ShareComment[tlist.size()];
						for (int j = 0; j < tlist.size(); j++) {
							tmp[j] = tlist.get(j);
						}
						tShareDetailList[i].setComments(tmp);
					}

					// 处理赞
					if (tShareZan != null
							&& tShareZan.get(Sharelist[i].getShare_id()) != null) {
						ArrayList<ShareZan> tlist = tShareZan
								.get(Sharelist[i].getShare_id());
						ShareZan[] tmp = new ShareZan[tlist.size()];
						for (int j = 0; j < tlist.size(); j++) {
							tmp[j] = tlist.get(j);
						}
						tShareDetailList[i].setZans(tmp);
					}
				}
			}
			// 把数据加载,放于LIST中
			installListData(tShareDetailList, false);
			// 成功读取
			loadsuccess = true;
		}
		return loadsuccess;
	}
	
	/**
	 * 从服务端加载数据
	 * 
	 * @param aShareID
	 * @param aNewShare
	 */
	private void loadShareInfoFromServer(int aShareID, boolean aNewShare) {
		// /不能重复请求
		if (!mIsRequest) {
			// /超时机制
			mHandler.sendEmptyMessageDelayed(SHOP_LIST_LOADTIMEOUT, 20000);
			// /初始化
			mStartRequestTime = PublicFunction.getCurrentTime();
			// Calls made while a request is running do nothing; otherwise a 20-second timeout is
			// queued and the start time recorded. The listener reads this flag to choose prepend
			// or append.
			mRequestTimeNewInfo = aNewShare;
			mIsRequest = true;
			// /初始化请求操作
			if (mShareType == FoodShareUtils.ALLFRINED_TYPE) { // 我的朋友分享
				// This type sends no mBelong; each branch keeps the handle so cancelLoad can stop
				// it.
				mCurrentRequestHandle = ApiShare.getInstance().listAllFriendsShare(mContext, aShareID,
								MAX_READ_DATABASE_SIZE, aNewShare, mOnShareDetailListener);
			} else if (mShareType == FoodShareUtils.FRIEND_TYPE) { //个人中心分享
				mCurrentRequestHandle = ApiShare.getInstance().listUserShare(mContext, aShareID, mBelong,
								MAX_READ_DATABASE_SIZE, aNewShare, "1", mOnShareDetailListener);// //获取个人分享信息
				
			} else if (mShareType == FoodShareUtils.SHOP_FRIEND_TYPE) {// 商店分享
				// SHOP_FRIEND_TYPE and SHOP_TYPE differ only in the boolean passed here.
				mCurrentRequestHandle = ApiShare.getInstance().listStoreShare(mContext, aShareID, mBelong,
								MAX_READ_DATABASE_SIZE, aNewShare, true, mOnShareDetailListener);
				
			} else if (mShareType == FoodShareUtils.SHOP_TYPE) { //美味享分享
				mCurrentRequestHandle = ApiShare.getInstance().listStoreShare(mContext, aShareID, mBelong,
								MAX_READ_DATABASE_SIZE, aNewShare, false, mOnShareDetailListener);

			} else if (mShareType == FoodShareUtils.THESAMECITY_TYPE) { //热点分享
				// The city id comes from the "city" preference store at request time.
				SharePreferenceUtil sp = new SharePreferenceUtil("city");
				mCurrentRequestHandle = ApiShare.getInstance().listCityShare(mContext, aShareID,
							sp.getCityId(),	MAX_READ_DATABASE_SIZE, aNewShare, mOnShareDetailListener);
			}else if(mShareType == FoodShareUtils.SHOP_SPECIAL_FOOD){ //搜索分享
				// mBelong is converted to an int for this call only.
				mCurrentRequestHandle = ApiShare.getInstance().getSpecialShareList(mContext, aShareID, 
						PublicFunction.String2int(mBelong), mFoodName, MAX_READ_DATABASE_SIZE, aNewShare, mOnShareDetailListener);
				
			}

		}

	}
	
	/**
	 * 取得对象商品信息
	 * 
	 * @return
	 */
	public List<ShareDetail> getFoodList() {
		// Returns the live list, not a copy; null before setConfig.
		return mFoodList;
	}

	/**
	 * 判断对象商品加载是否完成
	 * 
	 * @return
	 */
	public boolean isShopListComplite() {
		return isShopListComplite;
	}

	/**
	 * Both messages have the same effect. If the timeout fires before the reply, the later reply
	 * notifies observers a second time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOP_LIST_SCUESS:
				isShopListComplite = true;
				onComplete();
				break;
			case SHOP_LIST_LOADTIMEOUT://加载超时
				isShopListComplite = true;
				onComplete();
				break;
			}
		};
	};
	
	/**
	 * An exception from any observer is swallowed and stops the remaining observers from being
	 * called.
	 */
	private void onComplete() {
		try {
			if (mListeners != null && mListeners.size() > 0) {
				for (OnDataLoadComplete handler : mListeners) {
					handler.onComplete();
				}
			}
		} catch (Exception ex) {

		}
	
	}

	
}
