/*
 * Turns server push batches into local state changes and UI notifications. The caller passes a
 * type code and a JSON array of items to parsePushMsg on the shared instance. That method picks
 * one branch by the code and parses each item through ApiUtils. It then writes the result to one
 * of the storage singletons, updates counters kept as strings in ConfigInfoStorage, and tells the
 * matching observer singleton. A static listener list, filled through addlistener and
 * removeObserver, receives the logout and contact-match callbacks in the order the listeners were
 * registered.
 */
package com.vellania.service;

import android.content.Context;

import com.midatra.friend.SyncContactsInfoObserver;
import com.midatra.main.R;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiUtils;
import com.vellania.chat.ChatMessageCountObserver;
import com.vellania.chat.ChatMessageObserver;
import com.vellania.chat.ChatUtils;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.friend.MayknowFriendsInfoStorage;
import com.vellania.database.messagecenter.MessageCenterInfo;
import com.vellania.database.messagecenter.MessageCenterInfoStorage;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.database.share.ShareInfoObservers;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.database.store.StoreNoticeInfoStorage;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendRequest;
import com.vellania.model.FriendShareCount;
import com.vellania.model.FriendStoreUpdate;
import com.vellania.model.MayKnowFriend;
import com.vellania.model.Pic;
import com.vellania.model.ShareAt;
import com.vellania.model.ShareAtZan;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreNotice;
import com.vellania.model.UserBase;
import com.vellania.share.FoodShareUtils;
import com.vellania.share.ShareInfoObserver;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushUtils {

	public static final String TAG="MessagePushUtils";
	/**
	 * Comment id for a ShareAt entry built from a zan push, set by the 30002 branch.
	 */
	public static final int SHAREZANTOAT=-1;
	/**
	 * Comment id that the 30007 branch stores on the ShareAt entry it builds, so those entries
	 * differ from ones tagged with SHAREZANTOAT.
	 */
	public static final int SHAREZTOAT=-2;
	/**
	 * Static, so every MessagePushUtils object shares the same registrations. Callbacks run in
	 * insertion order.
	 */
	private static ArrayList<PushCallbackInfoListener> mListeners=new ArrayList<PushCallbackInfoListener>();

	/**
	 * Created on the first getInstance call and handed out from then on.
	 */
	private static MessagePushUtils mInstance=null;
	/**
	 * Dispatches one push batch by its type code. A null type, a null array or an empty array
	 * returns before any branch runs, so inside the branches itemcount is at least 1. Item parsing
	 * follows one rule: an item that is JSON null leaves its slot in the typed array null, and
	 * that array, holes included, goes to storage. A JSONException from getJSONObject goes to the
	 * caller, except in the 10012 loops. aServerTime is only read by 90003, and aContext is only
	 * needed for string resources, settings and notifications.
	 */
	public void parsePushMsg(Context aContext, String aType, JSONArray aResposnedata,long aServerTime) throws JSONException{
		if(aType ==null){
			return;
		}
		BFLOG.e("tag","parsePushMsg:"+aType);
		int itemcount=0;
		if(aResposnedata!=null){
			itemcount=aResposnedata.length();
		}
		if(itemcount==0){
			BFLOG.e(TAG,"parsePushMsg:"+"None");
			return;
		}
		// The type code is used as the log tag here, so each push type's item count appears under
		// its own tag.
		BFLOG.e(aType,"itemcount:"+String.valueOf(itemcount));
		if(aType.equals("10001")){//好友请求
			FriendRequest[] t=new FriendRequest[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					t[i]=ApiUtils.parseFriendRequest(aResposnedata.getJSONObject(i));
				}
			}
			// The storage is updated first, so that the unread count read back on the next line
			// includes the requests just saved.
			FriendRequestInfoStorage.getInstance().setFriendRequestInfos(t);

			int requestcount=FriendRequestInfoStorage.getInstance().getUnReadCount();
			// Config slot 10 keeps the unread count as a decimal string. Branch 10015 writes the
			// same slot in the same way.
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIEND_REQUEST_COUNT, String.valueOf(requestcount));

			PushInfoObserver.getInstance().OnNewFriendRequestCount(requestcount);
		}else if(aType.equals("10002")){//删除好友
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					UserBase t=ApiUtils.parseUserBase(aResposnedata.getJSONObject(i));
					// Only the parsed user id is used; the rest of the UserBase is dropped.
					FriendInfoStorage.getInstance().delFriend(t.getUser_id());
				}
			}

		}else if(aType.equals("10003")){//好友信息修改
			if(itemcount>0){
				FriendBase[] tFriendBases = new FriendBase[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tFriendBases[i]=ApiUtils.parseFriendBase(aResposnedata.getJSONObject(i));

					}
				}
				FriendInfoStorage.getInstance().setFriendBaseInfos(tFriendBases);
			}
		}else if(aType.equals("10005")){//好友资料更新
			if(itemcount>0){
				FriendBase[] tFriendBases = new FriendBase[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tFriendBases[i]=ApiUtils.parseFriendBase(aResposnedata.getJSONObject(i));

					}
				}
				FriendInfoStorage.getInstance().setFriendBaseInfos(tFriendBases);
			}
		}else if(aType.equals("10006")){//好友新店铺
			if(itemcount>0){
				FriendStoreUpdate[] tFriendBases = new FriendStoreUpdate[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tFriendBases[i]=ApiUtils.parseFriendStoreUpdate(aResposnedata.getJSONObject(i));
						// Marks the store with the friend who owns it before it is saved. The
						// false flag here differs from the true flag that branch 10008 passes.
						tFriendBases[i].getStore().setBelongUserid(tFriendBases[i].getUser_id());
						StoreInfoStorage.getInstance().setStoreInfo(tFriendBases[i].getStore(),tFriendBases[i].getUser_id(), false);
					}
				}
			}
		}else if(aType.equals("10007")){//好友店铺删除
			if(itemcount>0){
				FriendStoreUpdate[] tFriendBases = new FriendStoreUpdate[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tFriendBases[i]=ApiUtils.parseFriendStoreUpdate(aResposnedata.getJSONObject(i));
						// Deletion needs both the store id and the owning user id from the same
						// parsed item.
						StoreInfoStorage.getInstance().delStore(tFriendBases[i].getStore().getId(), tFriendBases[i].getUser_id());
					}
				}
			}
		}else if(aType.equals("10008")){
			FriendStoreUpdate[] tFriendBases = new FriendStoreUpdate[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					tFriendBases[i]=ApiUtils.parseFriendStoreUpdate(aResposnedata.getJSONObject(i));
				}
			}
			// Only the first parsed item is stored, with the flag set to true. Any later items are
			// parsed but not used.
			if(tFriendBases[0]!=null){
				StoreInfoStorage.getInstance().setStoreInfo(tFriendBases[0].getStore(),tFriendBases[0].getUser_id(), true);
			}

		}else if(aType.equals("10009")){//用户分享数增加
			FriendShareCount[] tFriendBases = new FriendShareCount[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					tFriendBases[i]=ApiUtils.parseFriendShareCount(aResposnedata.getJSONObject(i));
				}
			}
		}else if(aType.equals("10010")){//好友店铺更新
			StoreBase[] tStoreBases = new StoreBase[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					tStoreBases[i]=ApiUtils.parseStoreBase(aResposnedata.getJSONObject(i));
				}
			}
			// Every store in the batch is saved under the current user's id, not under a friend's
			// id.
			StoreInfoStorage.getInstance().setStoreInfo(tStoreBases, PublicFunction.getUserId());
		}else if(aType.equals("10011")){//新店铺提醒
		}else if(aType.equals("10012")){//成功添加联系人
			// The payload is one object holding two arrays, "stores" and "friends". Only item 0 is
			// read.
			if(itemcount>0 && !aResposnedata.isNull(0)) {
				JSONObject responejson = aResposnedata.getJSONObject(0);
				JSONArray stores = PublicFunction.getJSONArray(responejson,"stores");
				JSONArray friends = PublicFunction.getJSONArray(responejson,"friends");
				StoreBase[] tStoreBases =null;
				int storecount = 0;
				if(stores != null){
					storecount = stores.length();
				}
				// If "stores" is missing or empty, tStoreBases stays null rather than an empty
				// array, and listeners must accept that.
				if(storecount>0){
					tStoreBases = new StoreBase[storecount];
					for(int i=0;i<storecount;i++){				
						if(!stores.isNull(i)){
							// The try sits inside the loop, so one bad store entry only leaves its
							// slot null and the loop goes on with the next entry.
							try {
								JSONObject storejson = stores.getJSONObject(i);
								tStoreBases[i]=ApiUtils.parseStoreBase(storejson);
								// Every store that comes in through this path is flagged with
								// is_add set to 1 before it goes to the listeners.
								tStoreBases[i].setIs_add(1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				FriendBase[] tUserBase =null;
				int friendscount = 0;
				if(friends != null){
					friendscount = friends.length();
				}
				if(friendscount>0){
					tUserBase = new FriendBase[friendscount];
					for(int i=0;i<friendscount;i++){				
						if(!friends.isNull(i)){
							try {
								JSONObject userjson = friends.getJSONObject(i);
								tUserBase[i]=ApiUtils.parseFriendBase(userjson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Nothing is stored here; both arrays go straight to the registered
				// PushCallbackInfoListener objects.
				OnSyncContactMatch(tUserBase,tStoreBases);
			}
		}else if(aType.equals("10013")){//完成手机联系人同步
			if(itemcount > 0 && !aResposnedata.isNull(0)){
				JSONObject responejson = aResposnedata.getJSONObject(0);
				String flag = PublicFunction.getJSONString(responejson,"flag");


				// Success is reported only when the flag is the exact string "1". A missing flag,
				// a null flag or any other value reports false.
				SyncContactsInfoObserver.getInstance().OnSyncContactFinish(flag !=null && flag .equals("1"));
			}
		}else if(aType.equals("10014")){//有可认识好友
			if(itemcount>0){
				MayKnowFriend[] t=new MayKnowFriend[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						t[i]=ApiUtils.parseMayKnowFriend(aResposnedata.getJSONObject(i));
					}
				}
				MayknowFriendsInfoStorage.getInstance().setMayKnowFriendInfos(t);

				int requestcount=MayknowFriendsInfoStorage.getInstance().getUnReadCount();
				// Same pattern as the friend request branches, but the unread count is kept in
				// config slot 6.
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_MAYKNOW_FRIEND_COUNT, String.valueOf(requestcount));

				PushInfoObserver.getInstance().OnNewMayknowFriendsCount(requestcount);
			}
		}else if(aType.equals("10015")){//有好友请求
			if(itemcount>0){
				FriendRequest[] t=new FriendRequest[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						t[i]=ApiUtils.parseFriendRequest(aResposnedata.getJSONObject(i));
					}
				}
				FriendRequestInfoStorage.getInstance().setFriendRequestInfos(t);

				int requestcount=FriendRequestInfoStorage.getInstance().getUnReadCount();
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIEND_REQUEST_COUNT, String.valueOf(requestcount));

				PushInfoObserver.getInstance().OnNewFriendRequestCount(requestcount);
			}
		}else if(aType.equals("10016")){//好友新增店铺数
			if(itemcount > 0 && !aResposnedata.isNull(0)){
				JSONObject responejson = aResposnedata.getJSONObject(0);
				String friendtotal = PublicFunction.getJSONString(responejson,"friendtotal");
				String friendstoretotal= PublicFunction.getJSONString(responejson,"friendstoretotal");
				String newstoretotal = PublicFunction.getJSONString(responejson,"newstoretotal");

				// The three totals are stored as the strings received, in slots 28 to 30, before
				// the observer gets the same values.
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_COUNT,friendtotal);
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_STORE_COUNT,friendstoretotal);
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_NEW_STORE_COUNT,newstoretotal);

				FriendInfoObserver.getInstance().OnFriendAddStoreInfoChanged(friendtotal,friendstoretotal,newstoretotal);
			}
		}else if(aType.equals("20001")){//店铺新通知
			if(itemcount>0){
				StoreNotice[] tStoreNotice = new StoreNotice[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tStoreNotice[i]=ApiUtils.parseStoreNotice(aResposnedata.getJSONObject(i));
					}
				}
				// The order of the following steps matters. The notices are saved, then the unread
				// count is read back from storage and written to config slot 11. Next a synthetic
				// chat session with the store-change id carries that count. Only after that
				// session is saved does getAllNewCount add it to the overall badge total.
				StoreNoticeInfoStorage.getInstance().setStoreNotices(tStoreNotice);

				int unreadcount= StoreNoticeInfoStorage.getInstance().getUnreadCount();

				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_STORE_NOTICE_COUNT, String.valueOf(unreadcount));

				ChatSessionInfo tChatSessionInfo = new ChatSessionInfo();
				tChatSessionInfo.setSessionid(ChatUtils.CHAT_SESSION_STORE_MODIFY);
				// The session title comes from a string resource, which is why this branch needs
				// aContext.
				tChatSessionInfo.setTitle(aContext.getString(R.string.storechange));
				tChatSessionInfo.setCount(unreadcount);
				tChatSessionInfo.setTime(PublicFunction.getCurrentTime());
				ChatSessionInfoStorage.getInstance().setChatSessionInfo(tChatSessionInfo);

				int allnewcount = ChatSessionInfoStorage.getInstance().getAllNewCount();
				ChatMessageCountObserver.getInstance().OnChatMessageCount(allnewcount);

				PushInfoObserver.getInstance().OnNewStoreNoticeCount(unreadcount);
			}
		}else if(aType.equals("20002")){//店铺编辑
		}else if(aType.equals("20003")){//店铺删除
		}else if(aType.equals("20006")){//店铺联系电话
			if(itemcount>0 && !aResposnedata.isNull(0)){
				JSONObject obj = aResposnedata.getJSONObject(0);
				String storeid = PublicFunction.getJSONString(obj,"storeid");
				JSONObject phone = PublicFunction.getJSONObject(obj,"phone");	

				// The store id arrives as a string and is converted with String2int. The phones
				// object is parsed as a whole, and the result is set as the store's default phone
				// under the current user.
				StoreInfoStorage.getInstance().setStoreDefaultPhone(PublicFunction.String2int(storeid),PublicFunction.getUserId(), ApiUtils.parseStorePhones(phone));
			}
		}else if(aType.equals("20007")){//店铺评分
			if(itemcount>0 && !aResposnedata.isNull(0)){
				JSONObject obj = aResposnedata.getJSONObject(0);
				String storeid = PublicFunction.getJSONString(obj,"storeid");
				String star = PublicFunction.getJSONString(obj,"star");
				int storeidint = PublicFunction.String2int(storeid);
				int starint = PublicFunction.String2int(star);

				// Only item 0 is applied. Branch 20009 applies the same update to every item in
				// the batch.
				StoreInfoStorage.getInstance().setStoreStar(storeidint,starint,-1,PublicFunction.getUserId());
			}
		}else if(aType.equals("20008")){//店铺标签
			if(itemcount>0 && !aResposnedata.isNull(0)){
			}
		}else if(aType.equals("20009")){//店铺评分
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						JSONObject obj = aResposnedata.getJSONObject(i);
						String storeid = PublicFunction.getJSONString(obj,"storeid");
						String star = PublicFunction.getJSONString(obj,"star");

						int storeidint = PublicFunction.String2int(storeid);
						int starint = PublicFunction.String2int(star);

						StoreInfoStorage.getInstance().setStoreStar(storeidint,starint,-1,PublicFunction.getUserId());
					}
				}
			}
		}else if(aType.equals("20011")){//店铺头像
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						JSONObject obj = aResposnedata.getJSONObject(i);
						// Unlike the other store branches, the store id is read directly as an int
						// rather than converted from a string.
						int storeid = PublicFunction.getJSONInt(obj,"storeid");
						JSONObject logojson = PublicFunction.getJSONObject(obj,"logo");
						Pic storepid = ApiUtils.parsePic(logojson);
						StoreInfoStorage.getInstance().editStoreLogo(storeid,storepid,PublicFunction.getUserId());
					}
				}
			}
		}else if(aType.equals("20012")){//分享绑定店铺
			if(itemcount > 0){
				StoreBase[] tStoreBase = new StoreBase[itemcount]; 
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						JSONObject obj = aResposnedata.getJSONObject(i);

						tStoreBase[i] = ApiUtils.parseStoreBase(obj);
					}
				}
				// The literal key "new_sync_contact" goes in where the other setStoreInfo calls
				// pass a user id.
				StoreInfoStorage.getInstance().setStoreInfo(tStoreBase, "new_sync_contact");
			}
		}else if (aType.equals("30001")) {//新分享通知
			int oldcount =0;
			// Config slot 7 is a running counter kept as a string, and a missing value counts as
			// 0.
			String sharecount=ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT);
			if(sharecount != null){
				oldcount = Integer.valueOf(sharecount);
			}

			ShareAt[] tShareAt=new ShareAt[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					tShareAt[i]=ApiUtils.parseShareAt(aResposnedata.getJSONObject(i));
				}
			}

			// The batch is stored only when the first item's share id is positive. The counter
			// then grows by the count that setShareAtInfos returns. For example, a stored "3" plus
			// a returned 2 becomes "5".
			if(tShareAt[0]!=null && tShareAt[0].getShare_id()>0){
				int newcount= ShareAtInfoStorage.getInstance().setShareAtInfos(tShareAt);
				oldcount+=newcount;

				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT, String.valueOf(oldcount));

				ShareInfoObserver.getInstance().OnNewShareStatus();
			}
		}else if (aType.equals("30002")) {//分享赞
			if(itemcount>0){
				int oldcount =0;
				// Slot 15 is a running counter, and cancelled zans in branch 30005 lower it again.
				String sharecount=ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT);
				if(sharecount != null){
					oldcount = Integer.valueOf(sharecount);
				}

				ShareAtZan[] tShareZan=new ShareAtZan[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tShareZan[i]=ApiUtils.parseShareAtZan(aResposnedata.getJSONObject(i));
					}
				}

				// The zans are taken out of every wrapper item and stored together with the flag
				// set to true. The returned count is kept for the counter update below.
				ArrayList<ShareZan> tZans=new ArrayList<ShareZan>();
				for(int i=0;i<tShareZan.length;i++){
					if(tShareZan[i]!=null){
						tZans.add(tShareZan[i].getZan());
					}
				}
				ShareZan[] z=tZans.toArray(new ShareZan[tZans.size()]);

				int newcount=ShareZanInfoStorage.getInstance().setShareZanInfos(z,true);

				// A ShareAt entry is built only from the first item, and only when its picture id
				// is positive. The zan's time, author and share id are copied onto it, and the
				// comment id is set to SHAREZANTOAT.
				if(tShareZan[0]!=null && tShareZan[0].getPic().getPic_id()>0){
					ShareAt at=new ShareAt();
					at.setAddtime(tShareZan[0].getZan().getAddtime());
					at.setAuthor(tShareZan[0].getZan().getAuthor());
					at.setShare_id(tShareZan[0].getZan().getShare_id());
					at.setShare_pic(tShareZan[0].getPic());
					at.setComment_id(SHAREZANTOAT);
					boolean isnew= ShareAtInfoStorage.getInstance().setShareAtInfoshare(at);

					// The counter rises only when that entry was newly stored. For example, a
					// stored "4" with newcount 3 becomes "7". The observer fires only if newcount
					// is above 0.
					if(isnew){
						oldcount+=newcount;
						ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT, String.valueOf(oldcount));

						if(newcount>0){
							ShareInfoObserver.getInstance().OnNewShareStatus();
						}
					}
				}

			}
		}else if (aType.equals("30003")) {//分享新评论
			ShareComment[] tShareComment=new ShareComment[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					tShareComment[i]=ApiUtils.parseShareComment(aResposnedata.getJSONObject(i));
				}
			}
			// The true flag matches the one used when comments are stored in branch 30004.
			ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(tShareComment, true);
		}else if (aType.equals("30004")) {//申请分享
			if(itemcount>0 && !aResposnedata.isNull(0)){
				ShareDetail[] aShareDetail=new ShareDetail[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						aShareDetail[i]=ApiUtils.parseShareDetail(aResposnedata.getJSONObject(i));
					}
				}
				// Only the first detail is used. Its base, comments and zans are stored under the
				// share author's id with the category value 5.
				ShareInfoStorage.getInstance().setShareInfo(FoodShareUtils.ALLFRINED_TYPE, aShareDetail[0].getBase(), aShareDetail[0].getBase().getAuthor().getUser_id());
				ShareCommentsInfoStorage.getInstance().setShareCommentsInfo(aShareDetail[0].getComments(),true);
				ShareZanInfoStorage.getInstance().setShareZanInfos(aShareDetail[0].getZans());

				// Slot 8 is set to "1" rather than counted up, so repeated pushes leave the same
				// value.
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_NEW, "1");

				ShareInfoObserver.getInstance().OnNewShareStatus();	
			}
		}else if (aType.equals("30005")) {//取消赞
			if(itemcount>0){
				int oldcount =0;
				String sharecount=ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT);
				if(sharecount != null){
					oldcount = Integer.valueOf(sharecount);
				}
				ShareZan[] t=new ShareZan[itemcount];
				ArrayList<ShareZan> tZans=new ArrayList<ShareZan>();
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						t[i]=ApiUtils.parseShareZan(aResposnedata.getJSONObject(i));
						tZans.add(t[i]);
						// For each non-null item, the zan of that author on that share is removed,
						// and the slot 15 counter drops by one but never below 0. For example, "1"
						// followed by three cancels gives 0.
						ShareZanInfoStorage.getInstance().cancelZans(t[i].getAuthor().getUser_id(),t[i].getShare_id());
						
						if(oldcount >0) oldcount--;
						else oldcount = 0;
					}
				}						
				// Only the non-null items go to ShareInfoObservers.
				// ShareInfoObserver, a separate class, is then told that share status changed.
				ShareInfoObservers.getInstance().OnShareZanCancel(tZans.toArray(new ShareZan[tZans.size()]));
				ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT, String.valueOf(oldcount));
				ShareInfoObserver.getInstance().OnNewShareStatus();
			}
		}else if (aType.equals("30006")) {
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					JSONObject obj = aResposnedata.getJSONObject(i);
					String share_id = PublicFunction.getJSONString(obj,"share_id");
					// The share id comes as a string and is converted with String2int before the
					// delete.
					ShareInfoStorage.getInstance().delShare(PublicFunction.String2int(share_id));				
				}
			}
		}else if (aType.equals("30007")) {//分享点赞
			int oldcount =0;
			String sharecount=ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT);
			if(sharecount != null){
				oldcount = Integer.valueOf(sharecount);
			}
			// Slot 16 goes up by exactly one per push with a non-null first item, however many items
			// arrive. Only the first parsed base is turned into a ShareAt entry.
			ShareBase[] tShareBase = new ShareBase[itemcount];
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					tShareBase[i]=ApiUtils.parseShareBase(aResposnedata.getJSONObject(i));
				}
			}
			if(tShareBase[0]!=null){
			ShareAt at=new ShareAt();
			at.setAddtime(tShareBase[0].getAddtime());
			at.setAuthor(tShareBase[0].getAuthor());
			at.setShare_id(tShareBase[0].getShare_id());
			at.setContent(tShareBase[0].getContent());
			at.setShare_pic(tShareBase[0].getPic());
			// The SHAREZTOAT comment id separates this entry from the zan-built entries that use
			// SHAREZANTOAT.
			at.setComment_id(SHAREZTOAT);
			ShareAtInfoStorage.getInstance().setShareAtInfoshare(at);
			oldcount+=1;
			ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT, String.valueOf(oldcount));
			ShareInfoObserver.getInstance().OnNewShareStatus();	
			}
		}else if (aType.equals("30008")) {//获取店铺新的分享
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						JSONObject obj = aResposnedata.getJSONObject(i);

						// Each item wraps the share in a "base" object. It is stored with the
						// category value 5 under the current user rather than under the share's
						// author.
						JSONObject storebase = PublicFunction.getJSONObject(obj,"base");
						ShareBase tShareBase = ApiUtils.parseShareBase(storebase);
						ShareInfoStorage.getInstance().setShareInfo(FoodShareUtils.ALLFRINED_TYPE  , tShareBase , PublicFunction.getUserId());
					}
				}
			}
		}else if(aType.equals("40001")){//被拉进一个对话
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						// The chat branches 40001 to 40006 store nothing themselves. Each item is
						// parsed and sent to ChatMessageObserver together with the actor name from
						// the same item.
						DialogDetailBase t = ApiUtils.parseDialogDetailBase(PublicFunction.getJSONObject(aResposnedata.getJSONObject(i),"dialogdetail"));
						String actname = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"actname");

						ChatMessageObserver.getInstance().OnBeAdded(t,actname);
					}
				}
			}
		}else if(aType.equals("40002")){//有人加入对话
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						DialogBase t = ApiUtils.parseDialogBase(PublicFunction.getJSONObject(aResposnedata.getJSONObject(i),"dialog"));
						String actname = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"actname");

						JSONArray members = PublicFunction.getJSONArray(aResposnedata.getJSONObject(i),"members");
						UserBase[] tMembers=null;
						// tMembers stays null when "members" is missing or empty. Null entries
						// inside the array leave null slots.
						if(members != null && members.length() >0){
							tMembers=new UserBase[members.length()];

							for(int j=0;j<members.length();j++){
								if(!members.isNull(j)){
									tMembers[j]=ApiUtils.parseUserBase(members.getJSONObject(j));
								}
							}
						}

						ChatMessageObserver.getInstance().OnMemberAdd(t,tMembers,actname);
					}
				}
			}
		}else if(aType.equals("40003")){//成员被剔除对话
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						DialogBase t = ApiUtils.parseDialogBase(PublicFunction.getJSONObject(aResposnedata.getJSONObject(i),"dialog"));
						String user_id = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"user_id");
						String name = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"name");
						String actname = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"actname");

						ChatMessageObserver.getInstance().OnMemberBeKick(t,user_id,name,actname);
					}
				}
			}
		}else if(aType.equals("40004")){//自己离开对话/有人离开对话
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						DialogBase t = ApiUtils.parseDialogBase(PublicFunction.getJSONObject(aResposnedata.getJSONObject(i),"dialog"));
						String user_id = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"user_id");
						String name = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"name");

						ChatMessageObserver.getInstance().OnMemberLeave(t,user_id,name);
					}
				}
			}
		}else if(aType.equals("40005")){//set session info
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						DialogBase t = ApiUtils.parseDialogBase(PublicFunction.getJSONObject(aResposnedata.getJSONObject(i),"dialog"));
						String actname = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"actname");

						ChatMessageObserver.getInstance().OnSessionInfoChanged(t,actname);
					}
				}
			}
		}else if(aType.equals("40006")){//set session logo
			if(itemcount > 0){
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						String dialogid = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"dialogid");
						String actname = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"actname");

						// Only the dialog id and the actor name are sent on; the id is converted
						// from a string with String2int.
						ChatMessageObserver.getInstance().OnSessionLogoChanged(PublicFunction.String2int(dialogid),actname);
					}
				}
			}
		}else if(aType.equals("50001")){//发消息提醒
			if(itemcount>0){
				MessageCenterInfo[] tMessageCenterInfos=new MessageCenterInfo[itemcount];
				for(int i=0;i<itemcount;i++){
					if(!aResposnedata.isNull(i)){
						tMessageCenterInfos[i]=ApiUtils.parseMessageCenterInfo(aResposnedata.getJSONObject(i));
					}
				}
				MessageCenterInfoStorage.getInstance().setMessageCenterInfos(tMessageCenterInfos);

				// The new message count is read back after storing, so it includes this batch.
				int newcount= MessageCenterInfoStorage.getInstance().getNewMessageCount();

				ChatSessionInfo tChatSessionInfo = new ChatSessionInfo();
				tChatSessionInfo.setSessionid(ChatUtils.CHAT_SESSION_MESSAGECENTER);
				tChatSessionInfo.setTitle(aContext.getString(R.string.messge_center));
				// The session tip is the content of the last item in the batch, so the newest
				// entry is taken to be last.
				if((itemcount-1) >=0 && tMessageCenterInfos.length >0 && tMessageCenterInfos[itemcount-1]!=null){
					tChatSessionInfo.setTips(tMessageCenterInfos[itemcount-1].getBase().getContent());
				}
				tChatSessionInfo.setCount(newcount);
				tChatSessionInfo.setTime(PublicFunction.getCurrentTime());
				ChatSessionInfoStorage.getInstance().setChatSessionInfo(tChatSessionInfo);

				// The message-center count is reported before the overall chat total. Both are
				// read after the session is saved.
				PushInfoObserver.getInstance().OnNewMessageNoticeCount(newcount);

				int allnewcount=ChatSessionInfoStorage.getInstance().getAllNewCount();
				ChatMessageCountObserver.getInstance().OnChatMessageCount(allnewcount);
			}
		}else if(aType.equals("90001")){//get_config
			if(itemcount>0 && !aResposnedata.isNull(0)){
				JSONObject item = aResposnedata.getJSONObject(0);
				// The first item is handed over as a settings object, with null as the third
				// argument.
				ApiConfigure.parseSetting(aContext, item, null);
			}
		}else if(aType.equals("90002")){//appversion
			if(itemcount>0 && !aResposnedata.isNull(0)){
				JSONObject item = aResposnedata.getJSONObject(0);

				String versioncode = PublicFunction.getJSONString(item,"code");

				int updateversioncode = PublicFunction.String2int(versioncode);
				int currentversioncode = PublicFunction.getVersionCode(aContext);

				// A notification appears only when the server's version code is strictly greater
				// than the installed one, so an equal code does nothing.
				if(updateversioncode > currentversioncode){
					PublicFunction.showNotification(aContext, aContext.getString(R.string.new_versions),aContext.getString(R.string.app_name));
				}
			}
		}else if(aType.equals("90003")){//system
			for(int i=0;i<itemcount;i++){
				if(!aResposnedata.isNull(i)){
					String message = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"message");
					String sound = PublicFunction.getJSONString(aResposnedata.getJSONObject(i),"sound");
					// Each item shows its own notification. The server time and the per-item sound
					// string are passed along with the message.
					PublicFunction.showNotification(aContext, message,true,aServerTime,sound);
				}
			}
		}
	}

	/**
	 * Lazily creates the single shared instance on the first call and returns the same object
	 * after that.
	 */
	public static MessagePushUtils getInstance(){
		if(mInstance ==null){
			mInstance =new MessagePushUtils();
		}
		return mInstance;
	}

	/**
	 * Ignores null and listeners already registered, so a listener is never called twice for one
	 * event.
	 */
	public void addlistener(PushCallbackInfoListener aoLogoutListener)
	{
		if(aoLogoutListener!=null && mListeners.contains(aoLogoutListener) ==false)
		{
			mListeners.add(aoLogoutListener);
		}
	}

	/**
	 * Ignores null and listeners that were never added.
	 */
	public void removeObserver(PushCallbackInfoListener aoLogoutListener)
	{
		if(aoLogoutListener!=null && mListeners.contains(aoLogoutListener))
		{
			mListeners.remove(aoLogoutListener);
		}
	}

	/**
	 * Sends the kick time to every registered listener in the order they were registered.
	 */
	public void logout(long aKickTime)
	{
		for(int i=0;i<mListeners.size();i++)
		{
			mListeners.get(i).OnLogout(aKickTime);
		}
	}
	
	/**
	 * Sends the two arrays as they are, and either one may be null when branch 10012 found no
	 * entries for it.
	 */
	public void OnSyncContactMatch(final FriendBase[] aUserBaseList , final StoreBase[] aStoreBaseList)
	{
		for(int i=0;i<mListeners.size();i++)
		{
			mListeners.get(i).OnSyncContactMatch(aUserBaseList,aStoreBaseList);
		}
	}

}
