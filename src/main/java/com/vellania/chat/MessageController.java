/*
 * Routes chat traffic between the push layer and local storage: incoming push JSON is parsed into
 * typed chat entities, their attachments and records are stored, sessions are created or updated,
 * and observers and unread counters are told. Outgoing recommend and share methods save local
 * records, register record ids with MsgIdManger under a time key, then hand payloads to
 * UploadService. OnMessageSendSuccess and OnMessageSendFail later use that key to mark the
 * records. SaveMsg2DB is the shared funnel for both directions. The static currentChatSessionID
 * decides when unread counts, notifications and membership signals apply.
 */
package com.vellania.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.chat.ChatMsgAdapter.IMsgViewType;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatMultiSessionMemberInfoStorage;
import com.vellania.database.chat.ChatPicInfoStorage;
import com.vellania.database.chat.ChatRecordInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.chat.ChatShareInfoStorage;
import com.vellania.database.chat.ChatShareUrlStorage;
import com.vellania.database.chat.ChatVcardInfoStorage;
import com.vellania.database.chat.ChatVoiceInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.emoji.ParseMsgUtil;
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
import com.vellania.model.UserInfo;
import com.vellania.model.VcardEntity;
import com.vellania.model.WebPagerInfo;
import com.vellania.pushsdk.PushSDK;
import com.vellania.pushsdk.control.UploadService;
import com.vellania.pushsdk.model.DialogEntity;
import com.vellania.pushsdk.model.FoodShopEntity;
import com.vellania.pushsdk.model.HeadImageEntity;
import com.vellania.pushsdk.model.ImageEntity;
import com.vellania.pushsdk.model.SenderEntity;
import com.vellania.pushsdk.model.ShareForwardEntity;
import com.vellania.pushsdk.model.VoiceEntity;
import com.vellania.util.BFLOG;
import com.vellania.util.DownloadingSoftwareUtils;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the chat listener interface, but most callbacks are empty. The ones that act
 * (membership, dialog and session changes) keep the stored group data in step and re-notify
 * ChatMessageObserver.
 */
public class MessageController  implements OnChatMessageListener{
	
	/**
	 * Created lazily by getInstance. It keeps the Context from whichever call built it.
	 */
	private static MessageController instance;
	
	/**
	 * Id of the session whose chat is open, or null. When it equals a message's session id,
	 * SaveMsg2DB adds no unread count and OnMessageReceive shows no notification. OnMemberAdd and
	 * OnMemberBeKick compare it with the group id to decide whether to signal the open chat.
	 */
	public static String currentChatSessionID  = null;
	
	/**
	 * Used for string resources, the context-taking storages, notifications, sounds and background
	 * checks.
	 */
	private Context context;
	
	private String TAG = "MessageController";
	
	/**
	 * The first call builds the instance with its context. Every later call returns that same
	 * object and ignores the context it is given.
	 */
	public static MessageController getInstance(Context context) {
		if (instance == null) {
			instance = new MessageController(context);
		}
		return instance;
	}
	
	
	/**
	 * Registers this object with ChatMessageObserver, so the controller receives the observer
	 * callbacks below. Each construction registers once more, which is why callers go through
	 * getInstance.
	 */
	public MessageController(Context context) {
		this.context = context;
		ChatMessageObserver.getInstance().addObserver(this);
	}
	
	public  void init() {
		
	}
	
	/**
	 * Picks the group's display name from the stored DialogBase. The order is a non-empty subject,
	 * then the passed name, then a non-empty remark subject. Example: subject "", name "Team",
	 * remark "R" gives "Team". If no DialogBase is stored, or all three are empty, the passed name
	 * is returned as is. dialogid must parse as an int, or parseInt throws.
	 */
	private String getDialogName(String name,String dialogid) {
		String retName = name;
		DialogBase dialogBase = ChatMultiSessionDetailInfoStorage.getInstance().getDialogBase(Integer.parseInt(dialogid));
		if (dialogBase != null) {
			String subject = dialogBase.getSubject();
			String remark = dialogBase.getRemarksubject();
			if (subject != null && subject.length() > 0) {
				retName = subject;
			} else if (name != null && name.length() > 0) {
				retName = name;
			} else if (remark != null && remark.length() > 0) {
				retName = remark;
			}
		}
		return retName;
	}
	
	/**
	 * Builds a DialogEntity from the "dialog" object of a push message. It reads "dialogid",
	 * "dialogname" (passed through getDialogName so a local subject wins) and the "dialoglogo"
	 * picture id and URL.
	 */
	private DialogEntity paserDialog(JSONObject json) {
		JSONObject diglogObj = PublicFunction.getJSONObject(json, "dialog");
		DialogEntity dialog = new DialogEntity();
		JSONObject diglogLogo = PublicFunction.getJSONObject(diglogObj, "dialoglogo");
		String dialogid = (PublicFunction.getJSONString(diglogObj, "dialogid"));
		dialog.setId(dialogid);
		String dialogName = PublicFunction.getJSONString(diglogObj, "dialogname");
		dialogName = getDialogName(dialogName,dialogid);
		dialog.setName(dialogName);
		dialog.setHead(new HeadImageEntity(PublicFunction.getJSONString(diglogLogo, "pic_id"), PublicFunction.getJSONString(diglogLogo, "pic_url")));
		return dialog;
	}
	
	
	/**
	 * Millisecond timestamps of received messages, used to spot two messages with the same second.
	 * Entries are added for every message that reaches that step, and none are removed here.
	 */
	private List<Long> timeList = new ArrayList<Long>();
	
	/**
	 * Clock time of the last notification that passed the two-second throttle in OnMessageReceive.
	 * Starting at 0 lets the first message through.
	 */
	long lastTime = 0;
	
	/**
	 * Handles one pushed message. It fixes a unique timestamp, resolves the sender, switches on
	 * the numeric "action" to build and save the typed entity, then decides on a notification or
	 * sound. Any exception inside, such as parseInt on a missing id, is caught and logged, so the
	 * method returns normally. Records saved before the failure stay saved.
	 */
	public void OnMessageReceive(JSONObject json,String msgTime,String midStr) throws Exception {
		try {
			String notifyMessage = null;
			String mSessionid = null;
			// The push time arrives in seconds and is stored in milliseconds, for example "12"
			// becomes 12000.
			long tmpmsgTime =  Long.parseLong(msgTime) *1000;
			
			
			// A repeated second is moved forward by 1 ms, so two messages at 12000 are stored as
			// 12000 and 12001. The list is checked once, not in a loop.
			if (timeList.contains(tmpmsgTime)) {
				tmpmsgTime++;
			}
			timeList.add(tmpmsgTime);
			
			// Without a message id from the push, the millisecond time string serves as the
			// record's midStr.
			if (midStr == null || midStr.length() == 0) {
				midStr = tmpmsgTime+"";
			}
			long time = tmpmsgTime;
			// Set false only by the two system-message cases. That blocks the throttled alert
			// further down.
			boolean isNotify  = true;
			
			SenderEntity sender = new SenderEntity();
			JSONObject senderObj = PublicFunction.getJSONObject(json, "sender");
			String userid;
			String username = null;
			JSONObject picObj = null;
			DialogEntity dialog = null;
			// A stored friend's display name takes priority over the username in the payload. The
			// notification text starts as "name:", and the group branches replace it with a name
			// plus group prefix.
			if (senderObj != null) {
				userid = PublicFunction.getJSONString(senderObj, "userid");
				FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(userid);
				if (tFriendBase != null) {
					username = tFriendBase.getBase().getshowName();
					
				} else {
					username = PublicFunction.getJSONString(senderObj, "username");
				}
				notifyMessage = username+":";
				picObj = PublicFunction.getJSONObject(senderObj, "head");
				sender.setUserid(userid);
				sender.setUsername(username);
			}
			
			Pic pic  =new Pic();
			// The sender head id is parsed as an int. A head object without a numeric pic_id
			// throws, and the whole message is dropped through the catch.
			if (picObj != null) {
				String pic_url = PublicFunction.getJSONString(picObj, "pic_url");
				pic.setPic_url(pic_url);
				String picId = PublicFunction.getJSONString(picObj, "pic_id");
				pic.setPic_id(Integer.parseInt(picId));
				sender.setHead(new HeadImageEntity(picId, pic_url));
			}
			
			// "action" carries the message type as a number matching the IMsgViewType constants.
			// An unknown value falls to default, so nothing is saved, but the notification block
			// still runs.
			String action = PublicFunction.getJSONString(json, "action");
			int type = Integer.parseInt(action);
			JSONObject msgObj = PublicFunction.getJSONObject(json, "message");
			
			switch (type) {
				case IMsgViewType.IM_SINGE_TXT:
				case IMsgViewType.IM_MULTY_TXT: {
						// Group messages show at most five characters of the group name. For
						// example, "Weekend Hikers" becomes "Weeke..." in the text
						// "Ann(Weeke...):". Names shorter than five characters, or null, appear
						// unchanged.
						if (type == IMsgViewType.IM_MULTY_TXT) {
							dialog = paserDialog(json);
							String dialogName = dialog.getName();
							String showdialogname = null;
							if (dialogName == null || dialogName.length() < 5) {
								showdialogname = dialogName;
							} else {
								showdialogname = dialogName.substring(0, 5)+"...";
							}
							notifyMessage = sender.getUsername()+"("+showdialogname+")"+":";
						}
						String content = PublicFunction.getJSONString(msgObj, "content");
						// Text without content is dropped before anything is stored or notified.
						// Its timestamp has already been added to timeList.
						if (content == null || content.length() == 0) {
							return;
						}
						// notifyMessage is still null when the payload had no sender object, and
						// no notification text is built then.
						if (notifyMessage != null) {
							notifyMessage +=  ParseMsgUtil.convetToNotice(content);
						}
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setMsgType(type);
						entity.setIsComing(true);
						entity.setData(content);
						entity.setPic(pic);
						entity.setTime(time);
						entity.setName(username);
						entity.setMidStr(midStr);
						entity.setUserid(sender.getUserid());
						// The returned session id is compared with currentChatSessionID below, to
						// hide notifications for the chat that is open.
						mSessionid = SaveMsg2DB(entity,sender,dialog,true);
					break;
				}

				case IMsgViewType.IM_SINGE_VOICE:
				case IMsgViewType.IM_MULTY_VOICE: {
						// Reset so that a single voice message is saved to the sender's single
						// session, not to a group.
						dialog = null;
						if (type == IMsgViewType.IM_MULTY_VOICE) {
							dialog = paserDialog(json);
							String dialogName = dialog.getName();
							String showdialogname = null;
							if (dialogName == null || dialogName.length() < 5) {
								showdialogname = dialogName;
							} else {
								showdialogname = dialogName.substring(0, 5)+"...";
							}
							notifyMessage = sender.getUsername()+"("+showdialogname+")"+":";
						}
						String fileid0 = PublicFunction.getJSONString(msgObj, "fileid");
						String voicelength = PublicFunction.getJSONString(msgObj, "voicelength");
						
						VoiceEntity aEntity = new VoiceEntity();
						// Both fields must be numeric. The voice row is stored first, so its
						// generated id is available: SaveMsg2DB writes that id as the record
						// content, and the downloader later updates that row.
						aEntity.setFileid(Integer.parseInt(fileid0));
						aEntity.setLength(Integer.parseInt(voicelength));
						aEntity.setNew(true);
						long voiceid = ChatVoiceInfoStorage.getInstance().setVoiceEntity(aEntity);
						aEntity.setId(voiceid);
						ChatMsgEntity entity0 = new ChatMsgEntity();
						entity0.setMsgType(type);
						entity0.setPic(pic);
						entity0.setTime(time);
						entity0.setIsComing(true);
						entity0.setName(username);
						entity0.setData(aEntity);
						entity0.setUserid(sender.getUserid());
						entity0.setMidStr(midStr);
						mSessionid = SaveMsg2DB(entity0, sender, dialog,true);
						// The download goes through the handler instead of running inline. It
						// starts only after the record is saved, on the looper thread the handler
						// is bound to.
						Message msg = voiceFileDownloadHandle.obtainMessage();
						msg.obj = aEntity;
						msg.sendToTarget();
						if (notifyMessage != null) {
							// Appends the voice label, a colon, the raw voicelength string and a
							// double-quote character, for example "Voice:7\"".
							notifyMessage += context.getString(R.string.chat_voice_type_name)+":"+voicelength+"\"";
						}
					break;
				}
				case IMsgViewType.IM_SINGE_IMAGE:
				case IMsgViewType.IM_MULTY_IMAGE: {
						dialog = null;
						if (type == IMsgViewType.IM_MULTY_IMAGE) {
							dialog = paserDialog(json);
							String dialogName = dialog.getName();
							String showdialogname = null;
							if (dialogName == null || dialogName.length() < 5) {
								showdialogname = dialogName;
							} else {
								showdialogname = dialogName.substring(0, 5)+"...";
							}
							notifyMessage = sender.getUsername()+"("+showdialogname+")"+":";
						}
						String fileid = PublicFunction.getJSONString(msgObj, "fileid");
						String heightStr = PublicFunction.getJSONString(msgObj, "image_height");
						String widthStr = PublicFunction.getJSONString(msgObj, "image_width");
						// Missing or empty dimensions count as 0. A parsed 0 side keeps the
						// scaling below from touching that image.
						int width = 0;
						if (widthStr != null && widthStr.length() > 0) {
							width = Integer.valueOf(widthStr);
						}
						int height = 0;
						if (heightStr != null && heightStr.length() > 0) {
							height = Integer.valueOf(heightStr);
						}
						
						// Scales the longer side down to 100 dp, converted to pixels, and keeps
						// the aspect ratio with integer division. Example with maxSize 200: width
						// 800 and height 600 give height 600*200/800 = 150 and width 200. Square
						// images take the else branch. Images already within the limit are left
						// unchanged.
						int maxSize = (int) PublicFunction.dip2px(context, 100);
						if (width > height) {
							if (width > maxSize) {
								height = height * maxSize / width;
								width = maxSize;
							}
						} else {
							if (height > maxSize) {
								width = width * maxSize / height;
								height = maxSize;
							}
						}
						
						// The thumbnail URL carries the scaled size, while the original URL keeps
						// the full image. Both are stored on the image row.
						String imageurl = ApiConfig.getChatPicUrl(Integer.valueOf(fileid),width, height);
						String imageorginalurl = ApiConfig.getChatPicOrginalUrl(Integer.valueOf(fileid));
						ImageEntity aImageEntity = new ImageEntity();
						aImageEntity.setFileid(fileid);
						aImageEntity.setWidth(width);
						aImageEntity.setHeight(height);
						aImageEntity.setUrl(imageurl);
						aImageEntity.setOrginalurl(imageorginalurl);
						// The generated image row id becomes the chat record's content in
						// SaveMsg2DB.
						long imgeid = ChatPicInfoStorage.getInstance(context).addImageEntity(aImageEntity);
						aImageEntity.setId(imgeid);
						ChatMsgEntity entity1 = new ChatMsgEntity();
						entity1.setMsgType(type);
						entity1.setPic(pic);
						entity1.setTime(time);
						entity1.setIsComing(true);
						entity1.setName(username);
						entity1.setData(aImageEntity);
						entity1.setUserid(sender.getUserid());
						entity1.setMidStr(midStr);
						mSessionid = SaveMsg2DB(entity1, sender, dialog,true);
						if (notifyMessage != null) {
							notifyMessage += context.getString(R.string.chat_image_type_name);
						}
					break;
				}
				case IMsgViewType.IM_SINGLE_FRIENDVCARD:
				case IMsgViewType.IM_MULTY_FRIENDVCARD:
				case IMsgViewType.IM_SINGLE_SHOPVCARD:
				case IMsgViewType.IM_MULTY_SHOPVCARD: {
						dialog = null;
						// Friend and shop cards share one path. Only the two group types parse a
						// dialog.
						if (type == IMsgViewType.IM_MULTY_FRIENDVCARD || type == IMsgViewType.IM_MULTY_SHOPVCARD) {
							dialog = paserDialog(json);
							String dialogName = dialog.getName();
							String showdialogname = null;
							if (dialogName == null || dialogName.length() < 5) {
								showdialogname = dialogName;
							} else {
								showdialogname = dialogName.substring(0, 5)+"...";
							}
							notifyMessage = sender.getUsername()+"("+showdialogname+")"+":";
						}
						// Unlike the PublicFunction helpers, org.json's getString and getJSONArray
						// throw JSONException when the key is absent. That ends the message
						// through the catch block.
						String content1  = msgObj.getString("content");
						JSONArray vcardList = msgObj.getJSONArray("list");
						JSONObject aUser;
						if (vcardList != null) {
							String user_id;
							String user_name;
							// Shop-only and friend-only fields are declared outside the loop.
							// Within one message every entry takes the same branch, so the other
							// branch's fields stay null.
							String user_shopcount = null;
							String user_shopaddress = null;
							String user_shopphone = null;
							JSONObject headObj;
							// Each card in the list becomes its own vcard row and its own chat
							// record. Its midStr is the message id plus the index, so "m1" gives
							// "m10", "m11" and so on. The type label is appended to the
							// notification once per card.
							for (int i = 0; i < vcardList.length(); i++) {
								VcardEntity tVcardEntity = new VcardEntity();
								aUser = vcardList.getJSONObject(i);
								// Shop cards read shop fields and require a "shoplogo" object,
								// because getJSONObject throws without it. Friend cards read
								// "name" and fall back to "username" when that is null.
								if (type == IMsgViewType.IM_SINGLE_SHOPVCARD || type == IMsgViewType.IM_MULTY_SHOPVCARD) {
									user_id = PublicFunction.getJSONString(aUser, "shopid");
									user_name = PublicFunction.getJSONString(aUser, "shopname");
									user_shopaddress = PublicFunction.getJSONString(aUser, "shopaddress");
									user_shopphone = PublicFunction.getJSONString(aUser, "shopphone");
									headObj = aUser.getJSONObject("shoplogo");
								} else {
									user_id = PublicFunction.getJSONString(aUser, "userid");
									user_name = PublicFunction.getJSONString(aUser, "name");
									user_shopcount = PublicFunction.getJSONString(aUser, "shopcount");
									if (user_name == null) {
										user_name = PublicFunction.getJSONString(aUser, "username");
									}
									headObj = PublicFunction.getJSONObject(aUser, "head");
								}
								
								Pic vcardPic  =new Pic();
								String head_id = PublicFunction.getJSONString(headObj, "pic_id");
								String head_url = PublicFunction.getJSONString(headObj, "pic_url");
								// Both the head picture id and the card id must be numeric. A bad
								// value in one entry stops all later entries, but earlier entries
								// stay saved.
								vcardPic.setPic_id(Integer.parseInt(head_id));
								vcardPic.setPic_url(head_url);
								tVcardEntity.setName(user_name);
								tVcardEntity.setVcardid(Integer.parseInt(user_id));
								tVcardEntity.setType(type);
								tVcardEntity.setPic(vcardPic);
								tVcardEntity.setShopaddress(user_shopaddress);
								tVcardEntity.setShopphone(user_shopphone);
								tVcardEntity.setShopcount(user_shopcount);
								tVcardEntity.setContent(content1);
								// The stored row id is what SaveMsg2DB writes as the record
								// content for this card.
								long id = ChatVcardInfoStorage.getInstance(context).addVcardEntity(tVcardEntity);
								tVcardEntity.setId(id);
								ChatMsgEntity entity2 = new ChatMsgEntity();
								entity2.setMsgType(type);
								entity2.setPic(pic);
								entity2.setTime(time);
								entity2.setIsComing(true);
								entity2.setName(username);
								entity2.setData(tVcardEntity);
								entity2.setUserid(sender.getUserid());
								entity2.setMidStr(midStr+i);
								mSessionid = SaveMsg2DB(entity2, sender, dialog,true);
								if (type == IMsgViewType.IM_SINGLE_SHOPVCARD || type == IMsgViewType.IM_MULTY_SHOPVCARD) {
									if (notifyMessage != null) {
										notifyMessage += context.getString(R.string.chat_shop_vcard_type_name);
									}
								} else {
									if (notifyMessage != null) {
										notifyMessage += context.getString(R.string.chat_friend_vcard_type_name);
									}
								}
							}
						}
					break;
				}
				// Single-chat system messages are neither stored nor alerted. isNotify stays
				// false, so the throttle below turns showNotify off.
				case IMsgViewType.IM_SINGLE_SYSTEM_MSG:
					isNotify = false;
					break;
				// The dialog is optional here. Without it the message is saved to the sender's
				// single session. No user id is set on the entity.
				case IMsgViewType.IM_MULTY_SYSTEM_MSG: {
						isNotify = false;
						dialog  = null;
						// The dialog is parsed only when the payload carries one.
						JSONObject diglogObj = PublicFunction.getJSONObject(json, "dialog");
						if (diglogObj != null) {
							dialog = paserDialog(json);
						}
						String content = PublicFunction.getJSONString(msgObj, "content");
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setMsgType(type);
						entity.setIsComing(true);
						entity.setData(content);
						entity.setPic(pic);
						entity.setTime(time);
						entity.setName(username);
						entity.setMidStr(midStr);
						mSessionid = SaveMsg2DB(entity,sender,dialog,true);
					break;
				}
				case IMsgViewType.IM_SINGLE_SHARE_FORWARD:
				case IMsgViewType.IM_MULTY_SHARE_FORWARD: {
						dialog = null;
						if (type == IMsgViewType.IM_MULTY_SHARE_FORWARD) {
							dialog = paserDialog(json);
							String dialogName = dialog.getName();
							String showdialogname = null;
							if (dialogName == null || dialogName.length() < 5) {
								showdialogname = dialogName;
							} else {
								showdialogname = dialogName.substring(0, 5)+"...";
							}
							notifyMessage = sender.getUsername()+"("+showdialogname+")"+":";
						}
						String shopname  =PublicFunction.getJSONString(msgObj, "shopname");
						String shareid  =PublicFunction.getJSONString(msgObj, "shareid");
						String sharecontent  =PublicFunction.getJSONString(msgObj, "content");
						JSONObject shareImgObj  =PublicFunction.getJSONObject(msgObj, "image");
						// The share image id must parse as an int. The shop name, share id,
						// content and picture are stored in ChatShareInfoStorage to get the row id
						// used as the record content.
						String head_id = PublicFunction.getJSONString(shareImgObj, "pic_id");
						String head_url = PublicFunction.getJSONString(shareImgObj, "pic_url");
						Pic sharePic  =new Pic();
						sharePic.setPic_id(Integer.parseInt(head_id));
						sharePic.setPic_url(head_url);
						
						ShareForwardEntity aShareEntity = new ShareForwardEntity();
						aShareEntity.setContent(sharecontent);
						aShareEntity.setPic(sharePic);
						aShareEntity.setShopname(shopname);
						aShareEntity.setShareid(shareid);
						// The share row id goes into ShareForwardEntity and, through SaveMsg2DB,
						// into the record content.
						long shareIndexId = ChatShareInfoStorage.getInstance(context).addEntity(aShareEntity);
						aShareEntity.setId(shareIndexId);
						
						ChatMsgEntity entity1 = new ChatMsgEntity();
						entity1.setMsgType(type);
						entity1.setPic(pic);
						entity1.setTime(time);
						entity1.setIsComing(true);
						entity1.setName(username);
						entity1.setData(aShareEntity);
						entity1.setUserid(sender.getUserid());
						entity1.setMidStr(midStr);
						
						mSessionid = SaveMsg2DB(entity1, sender, dialog,true);
						
						if (notifyMessage != null) {
							notifyMessage += context.getString(R.string.chat_food_share_title);
						}
					
					break;
				}
					
				case IMsgViewType.IM_MULTY_SHARE_URL:
				case IMsgViewType.IM_SINGLE_SHARE_URL: {
						dialog = null;
						if (type == IMsgViewType.IM_MULTY_SHARE_URL) {
							dialog = paserDialog(json);
							String dialogName = dialog.getName();
							String showdialogname = null;
							if (dialogName == null || dialogName.length() < 5) {
								showdialogname = dialogName;
							} else {
								showdialogname = dialogName.substring(0, 5)+"...";
							}
							notifyMessage = sender.getUsername()+"("+showdialogname+")"+":";
						}
						// The title is later both the session tip (in SaveMsg2DB) and the text
						// appended to the notification. The logo id must be numeric.
						String title = PublicFunction.getJSONString(msgObj, "title");
						String tContent = PublicFunction.getJSONString(msgObj, "content");
						String linkurl = PublicFunction.getJSONString(msgObj, "linkurl");
						JSONObject logo  =PublicFunction.getJSONObject(msgObj, "logo");
						
						String logo_id = PublicFunction.getJSONString(logo, "pic_id");
						String logo_url = PublicFunction.getJSONString(logo, "pic_url");
						Pic logoPic  =new Pic();
						logoPic.setPic_id(Integer.parseInt(logo_id));
						logoPic.setPic_url(logo_url);
						
						WebPagerInfo tWebPagerInfo = new WebPagerInfo();
						tWebPagerInfo.setContent(tContent);
						tWebPagerInfo.setLogo(logoPic);
						tWebPagerInfo.setLinkurl(linkurl);
						tWebPagerInfo.setTitle(title);
						// Row id of the stored page info. SaveMsg2DB writes it as the record
						// content through getDbid.
						long shareIndexId = ChatShareUrlStorage.getInstance(context).addWebPagerInfo(tWebPagerInfo);
						tWebPagerInfo.setDbid(shareIndexId);
						ChatMsgEntity entity1 = new ChatMsgEntity();
						entity1.setMsgType(type);
						entity1.setPic(pic);
						entity1.setTime(time);
						entity1.setIsComing(true);
						entity1.setName(username);
						entity1.setData(tWebPagerInfo);
						entity1.setUserid(sender.getUserid());
						entity1.setMidStr(midStr);
						
						mSessionid = SaveMsg2DB(entity1, sender, dialog,true);
						if (notifyMessage != null) {
							notifyMessage +=title;
						}
					break;
				}
	
				default:
					break;
			}
			//通知
			boolean showNotify = true;
			// A group whose stored detail has push disabled shows no alert. Without stored detail
			// the default stays true.
			if (dialog != null) {
				DialogDetailBase tDialogDetailBase = ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(Integer.valueOf(dialog.getId()));
				if (tDialogDetailBase != null) {
					showNotify = tDialogDetailBase.isPushEnable();
				}
			}
			// No alert for messages that land in the chat that is open.
			if (currentChatSessionID != null && mSessionid != null && currentChatSessionID.equals(mSessionid)) {
				showNotify = false;
			}
			if (showNotify) {
				// An alert needs three things: more than 2000 ms since the last one, a message
				// that is not a system message, and a message less than two days old
				// (1000*60*60*24*2 = 172,800,000 ms, which fits in an int). Example: last alert at
				// 10,000, now 11,500, so the gap of 1,500 turns showNotify off. lastTime moves
				// only when the check passes.
				long checktime1 = PublicFunction.getCurrentTime() - lastTime;
				long checktime2   = PublicFunction.getCurrentTime()  - tmpmsgTime;
				if (checktime1 > 2000 && isNotify && checktime2 < 1000*60*60*24*2) {
					lastTime = PublicFunction.getCurrentTime();
				} else {
					showNotify = false;
				}
				// In the background a notification is posted whenever text exists, with the
				// throttled flag passed through. In the foreground only a sound plays, and only
				// when the flag is set.
				if (PublicFunction.isBackground(context) && notifyMessage != null) {
					PublicFunction.showNotification(context, notifyMessage, showNotify, tmpmsgTime, null);
				}
				if (!PublicFunction.isBackground(context) && showNotify) {
					PublicFunction.playSound(context, R.raw.tuwen);
				}
			}
		} catch (Exception e) {
			// Logs the error and swallows it, so the caller's declared Exception is not thrown
			// from parsing or storage errors.
			BFLOG.e("receveHandle Exception", e.toString());
		}
	}
	
	
	/**
	 * Maps a stored record type back to a view type int. Any unmatched value, including null,
	 * gives 0. The food-share record types map to SHARE_FORWARD, and the share-URL types map to
	 * SHARE_URL. It mirrors getRecorderType.
	 */
	public static int getIMType(RECORDTYPE recordertype) {
		int msgType = 0;
		if (recordertype == RECORDTYPE.IM_SINGE_TXT) {
			msgType = IMsgViewType.IM_SINGE_TXT;
		} else if (recordertype == RECORDTYPE.IM_MULTY_TXT) {
			msgType =  IMsgViewType.IM_MULTY_TXT;
		} else if (recordertype == RECORDTYPE.IM_SINGE_VOICE) {
			msgType = IMsgViewType.IM_SINGE_VOICE;
		} else if (recordertype == RECORDTYPE.IM_MULTY_VOICE) {
			msgType = IMsgViewType.IM_MULTY_VOICE;
		} else if (recordertype == RECORDTYPE.IM_SINGE_IMAGE) {
			msgType = IMsgViewType.IM_SINGE_IMAGE;
		} else if (recordertype == RECORDTYPE.IM_MULTY_IMAGE) {
			msgType = IMsgViewType.IM_MULTY_IMAGE;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_FRIENDVCARD) {
			msgType = IMsgViewType.IM_SINGLE_FRIENDVCARD;
		} else if (recordertype == RECORDTYPE.IM_MULTY_FRIENDVCARD) {
			msgType = IMsgViewType.IM_MULTY_FRIENDVCARD;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_SHOPVCARD) {
			msgType = IMsgViewType.IM_SINGLE_SHOPVCARD;
		} else if (recordertype == RECORDTYPE.IM_MULTY_SHOPVCARD) {
			msgType = IMsgViewType.IM_MULTY_SHOPVCARD;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_LOCATION) {
			msgType = IMsgViewType.IM_SINGLE_LOCATION;
		} else if (recordertype == RECORDTYPE.IM_MULTY_LOCATION) {
			msgType = IMsgViewType.IM_MULTY_LOCATION;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_DATECHAT) {
			msgType = IMsgViewType.IM_SINGLE_DATECHAT;
		} else if (recordertype == RECORDTYPE.IM_MULTY_DATECHAT) {
			msgType = IMsgViewType.IM_MULTY_DATECHAT;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_SYSTEM_MSG) {
			msgType = IMsgViewType.IM_SINGLE_SYSTEM_MSG;
		} else if (recordertype == RECORDTYPE.IM_MULTY_SYSTEM_MSG) {
			msgType = IMsgViewType.IM_MULTY_SYSTEM_MSG;	
		} else if (recordertype == RECORDTYPE.IM_MULTY_FOODSHARE_MSG) {
			msgType = IMsgViewType.IM_MULTY_SHARE_FORWARD;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_FOODSHARE_MSG) {
			msgType = IMsgViewType.IM_SINGLE_SHARE_FORWARD;	
		} else if (recordertype == RECORDTYPE.IM_MULTY_SHAREURL_MSG) {
			msgType = IMsgViewType.IM_MULTY_SHARE_URL;
		} else if (recordertype == RECORDTYPE.IM_SINGLE_SHAREURL_MSG) {
			msgType = IMsgViewType.IM_SINGLE_SHARE_URL;
		}
		return msgType;
	}
	
	/**
	 * Lets callers start a voice download through the same handler that incoming voice messages
	 * use.
	 */
	public void beginDownLoadVoiceFile(VoiceEntity aEntity) {
		Message msg = voiceFileDownloadHandle.obtainMessage();
		msg.obj = aEntity;
		msg.sendToTarget();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that built this controller.
	 * handleMessage therefore runs there and expects a VoiceEntity in msg.obj.
	 */
	private Handler voiceFileDownloadHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			VoiceEntity entity = (VoiceEntity) msg.obj;
			downloadVoiceFile(entity);
		}
	};
	
	/**
	 * Builds the download URL from the voice file id and downloads into the shared voice folder.
	 * Only a successful download changes anything: it writes the resulting path into the voice row
	 * the record already points to. Start, progress and failure are only logged, and on failure
	 * the row keeps no path.
	 */
	private void downloadVoiceFile(final VoiceEntity aEntity) {
		String voiceurl = ApiConfig.getChatVoiceUrl(Integer.valueOf(aEntity.getFileid()));
		String path = ChatUtils.getVoicePath();
		if (voiceurl != null && voiceurl.length() > 0) {
			DownloadingSoftwareUtils.getInstance().startDownload(voiceurl, path, new DownloadingSoftwareUtils.DownloadCallBack() {
				
				@Override
				public void ondownstart() {
					BFLOG.e(TAG, "ondownstart");
				}
				
				@Override
				public void ondownloading(int percent, String tips) {
					BFLOG.e(TAG, "ondownloading");
				}
				
				@Override
				public void ondownsucess() {
					// The finished file's path is read back from the downloader singleton, not
					// from the callback.
					String path = DownloadingSoftwareUtils.getInstance().getDownloadPath();
					BFLOG.e(TAG, "ondownsucess:"+path);
					if (path != null && path.length() > 0) {
						aEntity.setPath(path);
						ChatVoiceInfoStorage.getInstance().updateEntity(aEntity.getId(), aEntity);
					}
				}
				@Override
				public void ondownfaile() {
					BFLOG.e(TAG, "ondownfaile");
				}
			});
		}
	}
	
	
	/**
	 * Saves one message and its session. It builds a ChatRecordInfo with a tip text, finds or
	 * creates the single or group session, adjusts the unread count, stores the record, sets its
	 * id on the entity, and notifies the chat list, session view and total count observers.
	 * isNotify controls only the unread increment, and system messages force it off. It returns
	 * the session id.
	 */
	public String SaveMsg2DB(ChatMsgEntity entity,SenderEntity sender,DialogEntity dialog,boolean isNotify) {
		
		ChatRecordInfo rinfo = new ChatRecordInfo();
		String tips = "";
		// Group tips are prefixed with the sender's name, and that name also replaces the entity's
		// display name. Senders without a name get no prefix.
		if (dialog != null) {
			if (sender.getUsername() != null && sender.getUsername().length() > 0) {
				tips = sender.getUsername()+":";
				entity.setName(sender.getUsername());
			}
		}
		int type = entity.getMsgType();
		// The content column holds the text itself for text and system messages. For every other
		// type it holds the id of the attachment row saved earlier, so those callers must set the
		// id first.
		switch (type) {
		case IMsgViewType.IM_SINGE_TXT:
		case IMsgViewType.IM_MULTY_TXT:
			tips += (String) entity.getData();
			rinfo.setContent((String) entity.getData());
			break;
			
		case IMsgViewType.IM_SINGE_VOICE:
		case IMsgViewType.IM_MULTY_VOICE:
			tips += context.getString(R.string.chat_voice_type_name);
			VoiceEntity voice = (VoiceEntity) entity.getData();
			rinfo.setContent(voice.getId()+"");
			break;
		case IMsgViewType.IM_SINGE_IMAGE:
		case IMsgViewType.IM_MULTY_IMAGE:
			tips += context.getString(R.string.chat_image_type_name);
			ImageEntity img = (ImageEntity) entity.getData();
			rinfo.setContent(img.getId()+"");
			break;
		case IMsgViewType.IM_SINGLE_FRIENDVCARD:
		case IMsgViewType.IM_MULTY_FRIENDVCARD:
		case IMsgViewType.IM_SINGLE_SHOPVCARD:
		case IMsgViewType.IM_MULTY_SHOPVCARD:
				if (type == IMsgViewType.IM_MULTY_FRIENDVCARD || type == IMsgViewType.IM_SINGLE_FRIENDVCARD) {
					tips += context.getString(R.string.chat_friend_vcard_type_name);
				} else {
					tips += context.getString(R.string.chat_shop_vcard_type_name);					
				}
				VcardEntity vcard = (VcardEntity) entity.getData();
				rinfo.setContent(vcard.getId()+"");
			break;
		case IMsgViewType.IM_MULTY_SYSTEM_MSG:
		case IMsgViewType.IM_SINGLE_SYSTEM_MSG:
			isNotify  = false;
			tips += (String) entity.getData();
			rinfo.setContent((String) entity.getData());
			break;
		case IMsgViewType.IM_MULTY_SHARE_FORWARD:
		case IMsgViewType.IM_SINGLE_SHARE_FORWARD:
			tips += context.getString(R.string.chat_food_share_title);
			ShareForwardEntity shareentity = (ShareForwardEntity)entity.getData();
			rinfo.setContent(shareentity.getId()+"");
			break;
		case IMsgViewType.IM_MULTY_SHARE_URL:
		case IMsgViewType.IM_SINGLE_SHARE_URL:
			// Share-URL tips use the page title instead of a fixed label.
			WebPagerInfo tWebPagerInfo = (WebPagerInfo)entity.getData();
			tips += tWebPagerInfo.getTitle();
			rinfo.setContent(tWebPagerInfo.getDbid()+"");
			break;
		default:
			break;
		}
	
		// An unmatched type gives a null record type from getRecorderType.
		rinfo.setType(getRecorderType(type));	
		rinfo.setTime(entity.getTime());
		rinfo.setMid((int)entity.getTime());
		rinfo.setMidStr(entity.getMidStr());
		rinfo.setIscoming(entity.getIsComing());
		rinfo.setAvatar(entity.getPic());
		rinfo.setStatus(RECORDSTATUS.SUCCESS);
		rinfo.setAuthorid(sender.getUserid());
		
		
		String sessionId;
		SESSIONTYPE sessionType;
		String title;
		// The session key is the dialog id with MULTI for groups, or the sender's user id with
		// SINGLE otherwise. Outgoing callers therefore pass the recipient as the "sender".
		if (dialog != null ) {
			sessionId = dialog.getId();
			sessionType = SESSIONTYPE.MULTI;
			title = dialog.getName();
		}  else {
			sessionId = sender.getUserid();
			sessionType = SESSIONTYPE.SINGLE;
			title = entity.getName();
		}	
		// Returns the existing session's row id when found. Only values above 0 count as existing
		// here.
		long recorderId = ChatSessionInfoStorage.getInstance().isSessionExsit(sessionId, sessionType);
		
		ChatSessionInfo info  =null;
		if (recorderId > 0) {
			rinfo.setSessionid(sessionId);
			rinfo.setRecordid(recorderId);
			// The open chat gets a new tip, title and time, but no unread increment.
			if (currentChatSessionID != null && sessionId != null && currentChatSessionID.equals(sessionId)) {
				ChatSessionInfoStorage.getInstance().updateChatSession(recorderId,title, tips, entity.getTime());
			} else {
				// Adds one to the stored unread count, for example stored 3 becomes 4. The session
				// is read again so observers get the updated row.
				if (isNotify) {
					int count = 1;
					count+=ChatSessionInfoStorage.getInstance().getSession(sessionId, sessionType).getCount();
					ChatSessionInfoStorage.getInstance().updateChatSession(recorderId, tips, entity.getTime(),count);
					info = ChatSessionInfoStorage.getInstance().getSession(sessionId, sessionType);
				} else {
					// Outgoing and silent messages update the tip, title and time without touching
					// the count.
					ChatSessionInfoStorage.getInstance().updateChatSession(recorderId,title, tips, entity.getTime());
				}
			}
		} else {
			// For a new session, the count is set to 1 only for notifying messages. Groups take
			// title and avatar from the dialog, whose head id must be numeric. Single chats take
			// them from the entity.
			final ChatSessionInfo sessionInfo = new ChatSessionInfo();
			info = sessionInfo;
			sessionInfo.setSessionid(sessionId);
			sessionInfo.setType(sessionType);
			sessionInfo.setTips(tips);
			sessionInfo.setTime(entity.getTime());
			if (dialog != null) {
				Pic pic = new Pic();
				pic.setPic_url(dialog.getHead().getUrl());
				pic.setPic_id(Integer.parseInt(dialog.getHead().getId()));
				sessionInfo.setTitle(dialog.getName());
				sessionInfo.setAvatarid(pic);
			} else {
				sessionInfo.setTitle(entity.getName());
				sessionInfo.setAvatarid(entity.getPic());
			}
			rinfo.setSessionid(sessionId);
			if (isNotify) {
				sessionInfo.setCount(1);
			}
			recorderId = ChatSessionInfoStorage.getInstance().setChatSessionInfo(sessionInfo);
			rinfo.setRecordid(recorderId);
			// New group sessions also store a DialogBase, so later getDialogName and membership
			// callbacks can find the group.
			if (dialog != null) {
				DialogBase t =  new DialogBase();
				t.setDialogEntity(dialog);
				ChatMultiSessionDetailInfoStorage.getInstance().setDialogBase(t);
			}
		}
		// The record is saved after the session so it carries the session's row id. Its new id is
		// put on the entity, where the send methods read it for MsgIdManger.
		long id = ChatRecordInfoStorage.getInstance(context).setChatRecordInfo(rinfo);
		entity.setId(id);
		
		ChatMessageObserver.getInstance().OnUpdateChatListview(entity,sessionId);
		// When the existing-session branches did not fetch the session, it is read here so the
		// session view always receives current data.
		if (info == null) {
			info = ChatSessionInfoStorage.getInstance().getSession(sessionId, sessionType);
		}
		ChatMessageObserver.getInstance().OnUpdateSessionView(info);
		// Broadcasts the total unread count across all sessions after every save.
		ChatMessageCountObserver.getInstance().OnChatMessageCount(ChatSessionInfoStorage.getInstance().getAllNewCount());
		
		return sessionId;
	}
	
	public int getMessageCount() {
		return ChatSessionInfoStorage.getInstance().getAllNewCount();
	}
	/**
	 * Maps a view type int to the stored record type. Any value without a match returns null.
	 */
	public static RECORDTYPE getRecorderType( int msgType) {
		 RECORDTYPE recordertype = null;
		 if (msgType == IMsgViewType.IM_SINGE_TXT) {
	           recordertype = RECORDTYPE.IM_SINGE_TXT;
	        } else if (msgType == IMsgViewType.IM_MULTY_TXT) {
	        	recordertype = RECORDTYPE.IM_MULTY_TXT;
	        } else if (msgType ==  IMsgViewType.IM_SINGE_VOICE) {
	        	recordertype = RECORDTYPE.IM_SINGE_VOICE;
	        } else if (msgType == IMsgViewType.IM_MULTY_VOICE) {
	        	recordertype = RECORDTYPE.IM_MULTY_VOICE;
	        } else if (msgType ==  IMsgViewType.IM_SINGE_IMAGE) {
	        	recordertype = RECORDTYPE.IM_SINGE_IMAGE;
	        } else if (msgType == IMsgViewType.IM_MULTY_IMAGE) {
	        	recordertype = RECORDTYPE.IM_MULTY_IMAGE;
	        }  else if (msgType ==  IMsgViewType.IM_SINGLE_FRIENDVCARD) {
	        	recordertype = RECORDTYPE.IM_SINGLE_FRIENDVCARD;
	        } else if (msgType == IMsgViewType.IM_MULTY_FRIENDVCARD) {
	        	recordertype = RECORDTYPE.IM_MULTY_FRIENDVCARD;
	        }  else if (msgType ==  IMsgViewType.IM_SINGLE_SHOPVCARD) {
	        	recordertype = RECORDTYPE.IM_SINGLE_SHOPVCARD;
	        } else if (msgType == IMsgViewType.IM_MULTY_SHOPVCARD) {
	        	recordertype = RECORDTYPE.IM_MULTY_SHOPVCARD;
	        } else if (msgType ==  IMsgViewType.IM_SINGLE_LOCATION) {
	        	recordertype = RECORDTYPE.IM_SINGLE_LOCATION;
	        } else if (msgType == IMsgViewType.IM_MULTY_LOCATION) {
	        	recordertype = RECORDTYPE.IM_MULTY_LOCATION;
	        } else if (msgType ==  IMsgViewType.IM_SINGLE_DATECHAT) {
	        	recordertype = RECORDTYPE.IM_SINGLE_DATECHAT;
	        } else if (msgType == IMsgViewType.IM_MULTY_DATECHAT) {
	        	recordertype = RECORDTYPE.IM_MULTY_DATECHAT;
	        } else if (msgType ==  IMsgViewType.IM_SINGLE_SYSTEM_MSG) {
	        	recordertype = RECORDTYPE.IM_SINGLE_SYSTEM_MSG;
	        } else if (msgType == IMsgViewType.IM_MULTY_SYSTEM_MSG) {
	        	recordertype = RECORDTYPE.IM_MULTY_SYSTEM_MSG;
	        }else if (msgType == IMsgViewType.IM_MULTY_SHARE_FORWARD) {
	        	recordertype = RECORDTYPE.IM_MULTY_FOODSHARE_MSG;
	        } else if (msgType == IMsgViewType.IM_SINGLE_SHARE_FORWARD) {
	        	recordertype = RECORDTYPE.IM_SINGLE_FOODSHARE_MSG;
	        } else if (msgType ==  IMsgViewType.IM_MULTY_SHARE_URL) {
	        	recordertype = RECORDTYPE.IM_MULTY_SHAREURL_MSG;
	        } else if (msgType ==  IMsgViewType.IM_SINGLE_SHARE_URL) {
	        	recordertype = RECORDTYPE.IM_SINGLE_SHAREURL_MSG;
	        } 
		 return recordertype;
	}
	
	/**
	 * msgid is the time key the send methods registered with MsgIdManger. Every local record id
	 * listed under it is marked SUCCESS with the server time, converted from seconds to ms.
	 * Observers are told even when the id is empty or unknown.
	 */
	public void OnMessageSendSuccess(String msgid,String time) {
		if (msgid != null && msgid.length() > 0) {
			List<String> list = MsgIdManger.getInstance().getValue(msgid);
			if (list != null) {
				long value;
				long timeValue;
				for (String id : list) {
					value = Long.parseLong(id);
					timeValue = Long.parseLong(time) * 1000;
					ChatRecordInfoStorage.getInstance(context).setRecordStatus(value, RECORDSTATUS.SUCCESS,timeValue);
				}
			}
		}
		ChatMessageObserver.getInstance().OnMessageSendSuccess(msgid);
	}

	
	/**
	 * Same lookup as OnMessageSendSuccess, but the listed records are marked FAIL.
	 */
	public void OnMessageSendFail(String msgid,String time) {
		if (msgid != null && msgid.length() > 0) {
			List<String> list = MsgIdManger.getInstance().getValue(msgid);
			if (list != null) {
				long value;
				long timeValue;
				for (String id : list) {
					value = Long.parseLong(id);
					timeValue = Long.parseLong(time) * 1000;
					ChatRecordInfoStorage.getInstance(context).setRecordStatus(value, RECORDSTATUS.FAIL,timeValue);
				}
			}
		}
		ChatMessageObserver.getInstance().OnMessageSendFail(msgid);
	}
	
	/**
	 * Enables push debug output and gives UploadService the logged-in user's id, name and head
	 * picture. Nothing is initialised when no account info is stored.
	 */
	public void start () {
		PushSDK.getInstance(context).setDebugEnable(true);
		UserInfo aSelfInfo =AccountInfoStorage.getInstance().getUserInfo();
		if (aSelfInfo != null) {
			UploadService.getInstance().InitInfo(PublicFunction.getUserId(), aSelfInfo.getName(), aSelfInfo.getHead().getPic_id()+"", aSelfInfo.getHead().getPic_url());
		}
	}
	
	public void close() {
		
	}
	
	/**
	 * Observer callbacks this controller receives through its own registration but does not act
	 * on.
	 */
	@Override
	public void OnUpdateSessionView(ChatSessionInfo item) {
		
	}

	@Override
	public void OnToBeDialogMemeber() {
		
	}

	@Override
	public void OnToBeKickOffDialog() {
		
	}

	@Override
	public void OnUpdateChatListview(ChatMsgEntity msgEntity,String aSessionID) {
	}

	@Override
	public void OnMessageSendSuccess(String msgid) {
		
	}

	@Override
	public void OnResendMessage(ChatMsgEntity msgEntity) {
		
	}

	@Override
	public void OnShowPersonalActivity(ChatMsgEntity entity) {
		
	}


	/**
	 * Stores the new group detail only when a local group session already exists, then refreshes
	 * that session's view. aDetailBase must not be null.
	 */
	@Override
	public void OnBeAdded(DialogDetailBase aDetailBase,String aCreateName) {
		int aSessionID = 0;
		SESSIONTYPE sessionType = null;
		DialogBase aBase = aDetailBase.getBase();
		if (aBase != null) {
			aSessionID = aBase.getId();
			sessionType = SESSIONTYPE.MULTI; 
		}
		long recorderId = ChatSessionInfoStorage.getInstance().isSessionExsit(aSessionID+"", sessionType);
		if (recorderId >  0) {
			ChatMultiSessionDetailInfoStorage.getInstance().setDialogDetailBase(aDetailBase);	
			ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(aSessionID+"", sessionType));
		}
	}
	/**
	 * Applies a member addition to a known group: it stores the group, adds each member, and
	 * checks whether one of them is the logged-in user. When that group's chat is open and the
	 * user was among them, OnToBeDialogMemeber is raised. Groups without a local session are
	 * ignored.
	 */
	@Override
	public void OnMemberAdd(DialogBase aBase,UserBase[] aMembers,String aNewMemberName) {
		if (aBase != null) {
			 
			String aSessionID = String.valueOf(aBase.getId());
			SESSIONTYPE sessionType = SESSIONTYPE.MULTI; 
			long recorderId = ChatSessionInfoStorage.getInstance().isSessionExsit(aSessionID, sessionType);
			if (recorderId >  0) {
				boolean isSelfAdd = false;
				ChatMultiSessionDetailInfoStorage.getInstance().setDialogBase(aBase);	
				if (aMembers != null) {
					for (UserBase user : aMembers) {
						ChatMultiSessionMemberInfoStorage.getInstance(context).addMember(aBase.getId(), user);
						// Compares each member id with the stored account's user id using equals,
						// so each member's id must be non-null.
						if (user.getUser_id().equals(AccountInfoStorage.getInstance().getUserInfo().getUser_id())) {
							isSelfAdd = true;
						}
					}
				}
				ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(aSessionID, sessionType));
				if (currentChatSessionID != null && currentChatSessionID.equals(aSessionID)) {
					if (isSelfAdd ) {
						ChatMessageObserver.getInstance().OnToBeDialogMemeber();
					}
				}
			} 
		}
	}
	
	/**
	 * For a known group, it stores the group, removes the member and refreshes the session view.
	 * If that group's chat is open, OnToBeKickOffDialog is raised for any kicked member id.
	 */
	@Override
	public void OnMemberBeKick(DialogBase aBase,String aMemberID,String aMemberName,String aKickUserName) {
		if (aBase != null) {
			int aSessionID = aBase.getId();
			SESSIONTYPE sessionType = SESSIONTYPE.MULTI; 
			long recorderId = ChatSessionInfoStorage.getInstance().isSessionExsit(String.valueOf(aSessionID), sessionType);
			if (recorderId >  0) {
				ChatMultiSessionDetailInfoStorage.getInstance().setDialogBase(aBase);	
				ChatMultiSessionMemberInfoStorage.getInstance(context).deleteMember(aSessionID,aMemberID);
				ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(String.valueOf(aSessionID), sessionType));
				if (currentChatSessionID != null && currentChatSessionID.equals(String.valueOf(aSessionID))) {
					ChatMessageObserver.getInstance().OnToBeKickOffDialog();
				}
			} 
		}
		
	}
	/**
	 * Removes the leaving member and refreshes the view, but only when the group session exists
	 * locally.
	 */
	@Override
	public void OnMemberLeave(DialogBase aBase,String aMemberID,String aMemberName) {
	
		int aSessionID = 0;
		SESSIONTYPE sessionType = null;
		if (aBase != null) {
			aSessionID = aBase.getId();
			sessionType = SESSIONTYPE.MULTI; 
		}
		long recorderId = ChatSessionInfoStorage.getInstance().isSessionExsit(aSessionID+"", sessionType);
		if (recorderId >  0) {
			ChatMultiSessionDetailInfoStorage.getInstance().setDialogBase(aBase);	
			ChatMultiSessionMemberInfoStorage.getInstance(context).deleteMember(aSessionID,aMemberID);
			ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(aSessionID+"", sessionType));
		}
	}
	/**
	 * Stores the changed group data and refreshes the view of a locally known group session.
	 */
	@Override
	public void OnSessionInfoChanged(DialogBase aBase,String aCreateName) {
		int aSessionID = 0;
		SESSIONTYPE sessionType = null;
		if (aBase != null) {
			aSessionID = aBase.getId();
			sessionType = SESSIONTYPE.MULTI; 
		}
		long recorderId = ChatSessionInfoStorage.getInstance().isSessionExsit(aSessionID+"", sessionType);
		if (recorderId >  0) {
			ChatMultiSessionDetailInfoStorage.getInstance().setDialogBase(aBase);	
			ChatMessageObserver.getInstance().OnUpdateSessionView(ChatSessionInfoStorage.getInstance().getSession(aSessionID+"", sessionType));
		}
	}
	
	@Override
	public void OnSessionLogoChanged(int aSessionID,String aEditerName) {
		//Dialog 图像变化
		SESSIONTYPE sessionType = SESSIONTYPE.MULTI; 
		ChatSessionInfoStorage.getInstance().isSessionExsit(aSessionID+"", sessionType);
	}
	
	/**
	 * For each friend, every store becomes a single-chat shop card saved in that friend's session.
	 * Records are saved as silent, outgoing ones, so no unread count is added. Their ids are
	 * registered under one new time key, and the cards are sent in a single call with that key.
	 * Optional text is saved and sent as a separate text message with its own time. Null arrays
	 * return without doing anything.
	 */
	public void inviteFoodcard2Friend(StoreBase[] stores,FriendBase[] friends,String text) {
		if (stores == null || friends == null) {
			return;
		}
		for (FriendBase f : friends) {
		
			List<FoodShopEntity> list = new ArrayList<FoodShopEntity>();
			List<String> msgIdList = new ArrayList<String>();
			
			for (StoreBase t : stores) {
				VcardEntity entity = new VcardEntity();
				entity.setName(t.getName());
				Pic pic = new Pic();
				pic.setPic_id(t.getLogo().getPic_id());
				pic.setPic_url(t.getLogo().getPic_url());
				entity.setPic(pic);
				entity.setVcardid(t.getId());
				
				ChatMsgEntity entity1 = new ChatMsgEntity();
				entity.setType(IMsgViewType.IM_SINGLE_SHOPVCARD);
				entity1.setMsgType(IMsgViewType.IM_SINGLE_SHOPVCARD);
				
				FoodShopEntity shopEntity = new FoodShopEntity();
				shopEntity.setShopname(entity.getName());;
				shopEntity.setPic(new HeadImageEntity(pic.getPic_id()+"", pic.getPic_url()));
				shopEntity.setShopid(entity.getVcardid()+"");
				// The vcard row id is shared by the local card and the FoodShopEntity sent to the
				// server.
				long id = ChatVcardInfoStorage.getInstance(context).addVcardEntity(entity);
				entity.setId(id);
				shopEntity.setId(id);
				list.add(shopEntity);
				long time = PublicFunction.getCurrentTime();
				entity1.setTime(time);
				entity1.setMsgId(time);
				entity1.setData(entity);
				entity1.setPic(f.getBase().getHead());
				entity1.setName(f.getBase().getshowName());
				// The friend is passed as the sender, so SaveMsg2DB files the record under the
				// friend's single session.
				SenderEntity sender  = new SenderEntity();
				sender.setUserid(f.getBase().getUser_id());
				sender.setUsername(f.getBase().getshowName());
				SaveMsg2DB(entity1, sender, null, false);
				msgIdList.add(entity1.getId()+"");
			}
			// The batch key is read after the loop, so it is at least any record's time.
			// OnMessageSendSuccess and OnMessageSendFail use it to update every card in this
			// batch.
			long time = PublicFunction.getCurrentTime();
			MsgIdManger.getInstance().add(time+"", msgIdList);		
			UploadService.getInstance().sendSingleFoodVcard(f.getBase().getUser_id(), "", list, new StringBuilder().append(time).toString());
			if (text != null && text.length() > 0) {
				long time1 = PublicFunction.getCurrentTime();
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setMsgType(IMsgViewType.IM_SINGE_TXT);
				entity.setStatus(RECORDSTATUS.SENDING);
				entity.setTime(time1);
				entity.setMsgId(time1);
				entity.setData(text);
				entity.setPic(f.getBase().getHead());
				entity.setName(f.getBase().getshowName());
				SenderEntity sender  = new SenderEntity();
				sender.setUserid(f.getBase().getUser_id());
				sender.setUsername(f.getBase().getshowName());
				SaveMsg2DB(entity, sender, null, false);	
				UploadService.getInstance().sendSingeTxt(f.getBase().getUser_id(), text,new StringBuilder().append(time1).toString());
			}
		}
	}	
	
	/**
	 * Like inviteFoodcard2Friend, but each card also carries the store's address, first formatted
	 * phone (or "") and the text as content, with shop count "0". The text travels inside the
	 * vcard send, and no separate text message is made.
	 */
	public void recommandFoodcard2Friend(StoreBase[] stores,FriendBase[] friends,String text) {
		if (stores == null || friends == null) {
			return;
		}
		for (FriendBase f : friends) {
		
			List<FoodShopEntity> list = new ArrayList<FoodShopEntity>();
			List<String> msgIdList = new ArrayList<String>();
			
			for (StoreBase t : stores) {
				VcardEntity entity = new VcardEntity();
				entity.setName(t.getName());
				Pic pic = new Pic();
				pic.setPic_id(t.getLogo().getPic_id());
				pic.setPic_url(t.getLogo().getPic_url());
				entity.setPic(pic);
				entity.setVcardid(t.getId());
				entity.setShopcount(0+"");
				
				ChatMsgEntity entity1 = new ChatMsgEntity();
				entity.setType(IMsgViewType.IM_SINGLE_SHOPVCARD);
				entity1.setMsgType(IMsgViewType.IM_SINGLE_SHOPVCARD);
				
				FoodShopEntity shopEntity = new FoodShopEntity();
				shopEntity.setShopname(entity.getName());;
				shopEntity.setPic(new HeadImageEntity(pic.getPic_id()+"", pic.getPic_url()));
				shopEntity.setShopid(entity.getVcardid()+"");
				
				StoreAddressInfo location = t.getLocation().getAddress();
				String address = location.getShowInfo();
				shopEntity.setShopaddress(address);
				String shopphone = "";
				// Only the first phone entry is used, and only if it exists and is not null.
				if (t.getPhone() != null && t.getPhone().length > 0 && t.getPhone()[0] != null) {
					shopphone = PublicFunction.formatPhonenumber(null, t.getPhone()[0].getPhone());
				}
				shopEntity.setShopphone(shopphone);
				entity.setContent(text );
				entity.setShopaddress(address);
				entity.setShopphone(shopphone);
				
				long id = ChatVcardInfoStorage.getInstance(context).addVcardEntity(entity);
				entity.setId(id);
				shopEntity.setId(id);
				
				list.add(shopEntity);
				long time = PublicFunction.getCurrentTime();	
				entity1.setTime(time);
				entity1.setMsgId(time);
				entity1.setData(entity);
				entity1.setPic(f.getBase().getHead());
				entity1.setName(f.getBase().getshowName());
				SenderEntity sender  = new SenderEntity();
				sender.setUserid(f.getBase().getUser_id());
				sender.setUsername(f.getBase().getshowName());
				SaveMsg2DB(entity1, sender, null, false);
				msgIdList.add(entity1.getId()+"");
			}
			long time = PublicFunction.getCurrentTime();		
			MsgIdManger.getInstance().add(time+"", msgIdList);		
			UploadService.getInstance().sendSingleFoodVcard(f.getBase().getUser_id(), text, list, new StringBuilder().append(time).toString());
		}
	}
	
	/**
	 * Shares a food post into a single or group session. It saves the share record and an optional
	 * follow-up text, registers only the share record's id under key time, and sends the share
	 * with key time and the text with key time+1. A single session missing locally is built in
	 * memory from the friend data and stored by SaveMsg2DB. A group session must already exist,
	 * because its title and avatar are read.
	 */
	public void recommandFoodShare2Friend(ShareForwardEntity aShareEntity,String sessionid,SESSIONTYPE type,String text) {
		if (aShareEntity == null) {
			return;
		}
		ChatSessionInfo info = ChatSessionInfoStorage.getInstance().getSession(sessionid, type);
		DialogEntity dialog = null;
		if (type == SESSIONTYPE.SINGLE) {
			if (info == null) {
				info = new ChatSessionInfo();
				info.setSessionid(sessionid);
				info.setType(type);
				FriendBase base =  FriendInfoStorage.getInstance().getFriendBase(sessionid);
				if (base != null) {
					info.setAvatarid(base.getBase().getHead());
					info.setTitle(base.getBase().getshowName());
				}
			}
		} else if (type == SESSIONTYPE.MULTI) {
			// Rebuilds the outgoing group entity from the stored session. getDialogName lets the
			// stored subject replace the session title.
			dialog = new DialogEntity(info.getSessionid(),getDialogName(info.getTitle(),sessionid), new HeadImageEntity(info.getAvatarid().getPic_id()+"", info.getAvatarid().getPic_url()));
		}
			
		long time = PublicFunction.getCurrentTime();
		long shareIndexId = ChatShareInfoStorage.getInstance(context).addEntity(aShareEntity);
		aShareEntity.setId(shareIndexId);
		ChatMsgEntity entity = new ChatMsgEntity();
		if (type == SESSIONTYPE.SINGLE) {
			entity.setMsgType(IMsgViewType.IM_SINGLE_SHARE_FORWARD);
		} else if (type == SESSIONTYPE.MULTI) {	
			entity.setMsgType(IMsgViewType.IM_MULTY_SHARE_FORWARD);
		}
		entity.setPic(aShareEntity.getPic());
		entity.setTime(time);
		entity.setName(info.getTitle());
		entity.setData(aShareEntity);
		entity.setUserid(info.getSessionid());
		
		// The sender carries only the session id, so group tips get no name prefix.
		SenderEntity sender  = new SenderEntity();
		sender.setUserid(info.getSessionid());
		SaveMsg2DB(entity, sender, dialog,false);
		
		// The text uses time+1, so its record sorts after the share and its send key differs from
		// the share's key.
		long time1 = time +1;
		if (text != null && text.length() > 0) {
			ChatMsgEntity tentity = new ChatMsgEntity();
			if (type == SESSIONTYPE.SINGLE) {
				tentity.setMsgType(IMsgViewType.IM_SINGE_TXT);
			} else if (type == SESSIONTYPE.MULTI) {	
				tentity.setMsgType(IMsgViewType.IM_MULTY_TXT);
			}
			tentity.setStatus(RECORDSTATUS.SENDING);
			tentity.setTime(time1);
			tentity.setMsgId(time1);
			tentity.setData(text);
			tentity.setPic(aShareEntity.getPic());
			tentity.setName(info.getTitle());
			SaveMsg2DB(tentity, sender, dialog,false);
		}
		
		List<String> msgIdList = new ArrayList<String>();
		msgIdList.add(entity.getId()+"");
		MsgIdManger.getInstance().add(time+"", msgIdList);		
		if (type == SESSIONTYPE.SINGLE) {		
			UploadService.getInstance().sendSingeShareForward(sessionid, aShareEntity,new StringBuilder().append(time).toString());
			if (text != null && text.length() > 0) {
				UploadService.getInstance().sendSingeTxt(sessionid, text,new StringBuilder().append(time1).toString());
			}
		} else if (type == SESSIONTYPE.MULTI) {	
			UploadService.getInstance().sendMultyShareForward(dialog, aShareEntity, new StringBuilder().append(time).toString());
			if (text != null && text.length() > 0) {
				UploadService.getInstance().sendMultyTxt(dialog, text,new StringBuilder().append(time1).toString());
			}
		}
	}
	
	/**
	 * Sends store cards to a single or group session. Each card has shop count "1", empty content,
	 * address and phone. Card ids are registered under key time, the text moves to time+1, and the
	 * cards are sent with time-1, which is the registered key. Example: key 5000 is registered,
	 * the text uses 5001, and the cards go out as "5000".
	 */
	public void recommandFoodcard2Friend(StoreBase[] stores,String sessionid,SESSIONTYPE type,String text) {
		if (stores == null) {
			return;
		}
		ChatSessionInfo info = ChatSessionInfoStorage.getInstance().getSession(sessionid, type);
		DialogEntity dialog = null;
		if (type == SESSIONTYPE.SINGLE) {
			if (info == null) {
				info = new ChatSessionInfo();
				info.setSessionid(sessionid);
				info.setType(type);
				FriendBase base =  FriendInfoStorage.getInstance().getFriendBase(sessionid);
				if (base != null) {
					info.setAvatarid(base.getBase().getHead());
					info.setTitle(base.getBase().getshowName());
				}
			}
		} else if (type == SESSIONTYPE.MULTI) {
			dialog = new DialogEntity(info.getSessionid(),getDialogName(info.getTitle(),sessionid), new HeadImageEntity(info.getAvatarid().getPic_id()+"", info.getAvatarid().getPic_url()));
		}
		List<FoodShopEntity> list = new ArrayList<FoodShopEntity>();
		List<String> msgIdList = new ArrayList<String>();
		// One sender for all cards, keyed by the session id, so every record lands in this
		// session.
		SenderEntity sender  = new SenderEntity();
		sender.setUserid(info.getSessionid());
		
		for (StoreBase t : stores) {
			VcardEntity entity = new VcardEntity();
			entity.setName(t.getName());
			Pic pic = new Pic();
			pic.setPic_id(t.getLogo().getPic_id());
			pic.setPic_url(t.getLogo().getPic_url());
			entity.setPic(pic);
			entity.setVcardid(t.getId());
			entity.setShopcount(1+"");
			
			ChatMsgEntity entity1 = new ChatMsgEntity();
			if (type == SESSIONTYPE.SINGLE) {
				entity.setType(IMsgViewType.IM_SINGLE_SHOPVCARD);
				entity1.setMsgType(IMsgViewType.IM_SINGLE_SHOPVCARD);
			} else if (type == SESSIONTYPE.MULTI) {	
				entity.setType(IMsgViewType.IM_MULTY_SHOPVCARD);
				entity1.setMsgType(IMsgViewType.IM_MULTY_SHOPVCARD);
			}	
			
			FoodShopEntity shopEntity = new FoodShopEntity();
			shopEntity.setShopname(entity.getName());;
			shopEntity.setPic(new HeadImageEntity(pic.getPic_id()+"", pic.getPic_url()));
			shopEntity.setShopid(entity.getVcardid()+"");
			
			StoreAddressInfo location = t.getLocation().getAddress();
			String address = location.getShowInfo();
			shopEntity.setShopaddress(address);
			String shopphone = "";
			if (t.getPhone() != null && t.getPhone().length > 0) {
				if (t.getPhone()[0] != null) {
					shopphone = PublicFunction.formatPhonenumber(null, t.getPhone()[0].getPhone());
				}
			}
			shopEntity.setShopphone(shopphone);
			entity.setContent(""+"" );
			entity.setShopaddress(address);
			entity.setShopphone(shopphone);
			
			long id = ChatVcardInfoStorage.getInstance(context).addVcardEntity(entity);
			entity.setId(id);
			shopEntity.setId(id);
			
			list.add(shopEntity);
			long time = PublicFunction.getCurrentTime();	
			entity1.setTime(time);
			entity1.setMsgId(time);
			entity1.setData(entity);
			entity1.setPic(info.getAvatarid());
			entity1.setName(info.getTitle());
			
			SaveMsg2DB(entity1, sender, dialog,false);
			msgIdList.add(entity1.getId()+"");
		}
		long time = PublicFunction.getCurrentTime();	
		MsgIdManger.getInstance().add(time+"", msgIdList);	
		// Empty text is replaced by the default recommendation text. That text is both saved as a
		// message and sent with the cards.
		if (text == null || text.length() == 0) {
			text =context.getString(R.string.recommend_store_defaulttext);
		}
		time = time+1;
		if (text != null && text.length() > 0) {
			ChatMsgEntity tentity = new ChatMsgEntity();
			if (type == SESSIONTYPE.SINGLE) {
				tentity.setMsgType(IMsgViewType.IM_SINGE_TXT);
			} else if (type == SESSIONTYPE.MULTI) {	
				tentity.setMsgType(IMsgViewType.IM_MULTY_TXT);
			}
			tentity.setStatus(RECORDSTATUS.SENDING);
			tentity.setTime(time);
			tentity.setMsgId(time);
			tentity.setData(text);
			tentity.setPic(info.getAvatarid());
			tentity.setName(info.getTitle());
			SaveMsg2DB(tentity, sender, dialog,false);
		}
		if (type == SESSIONTYPE.SINGLE) {
			UploadService.getInstance().sendSingleFoodVcard(sessionid, text, list, new StringBuilder().append(time-1).toString());
			if (text != null && text.length() > 0) {
				UploadService.getInstance().sendSingeTxt(sessionid, text, new StringBuilder().append(time).toString());
			}
		} else if (type == SESSIONTYPE.MULTI) {
			UploadService.getInstance().sendMultyFoodVcard(dialog, text, list, new StringBuilder().append(time-1).toString());
			if (text != null && text.length() > 0) {
				UploadService.getInstance().sendMultyTxt(dialog, text, new StringBuilder().append(time).toString());
			}
		}
	}
	
	/**
	 * Shares a web page into a single or group session, following the food-share pattern. The page
	 * info is stored for its row id, the record and optional text are saved, only the page record
	 * is registered under key time, and the text is sent with key time+1.
	 */
	public void recommandUrl2Friend(String sessionid,SESSIONTYPE type,WebPagerInfo aWebPagerInfo,String text) {
		if (aWebPagerInfo == null) {
			return;
		}
		ChatSessionInfo info = ChatSessionInfoStorage.getInstance().getSession(sessionid, type);
		DialogEntity dialog = null;
		if (type == SESSIONTYPE.SINGLE) {
			if (info == null) {
				info = new ChatSessionInfo();
				info.setSessionid(sessionid);
				info.setType(type);
				FriendBase base =  FriendInfoStorage.getInstance().getFriendBase(sessionid);
				if (base != null) {
					info.setAvatarid(base.getBase().getHead());
					info.setTitle(base.getBase().getshowName());
				}
			}
		} else if (type == SESSIONTYPE.MULTI) {
			dialog = new DialogEntity(info.getSessionid(),getDialogName(info.getTitle(),sessionid), new HeadImageEntity(info.getAvatarid().getPic_id()+"", info.getAvatarid().getPic_url()));
		}
			
		long time = PublicFunction.getCurrentTime();
		long dbid = ChatShareUrlStorage.getInstance(context).addWebPagerInfo(aWebPagerInfo);
		aWebPagerInfo.setDbid(dbid);
		ChatMsgEntity entity = new ChatMsgEntity();
		if (type == SESSIONTYPE.SINGLE) {
			entity.setMsgType(IMsgViewType.IM_SINGLE_SHARE_URL);
		} else if (type == SESSIONTYPE.MULTI) {	
			entity.setMsgType(IMsgViewType.IM_MULTY_SHARE_URL);
		}
		entity.setPic(aWebPagerInfo.getLogo());
		entity.setTime(time);
		entity.setName(info.getTitle());
		entity.setData(aWebPagerInfo);
		entity.setUserid(info.getSessionid());
		
		SenderEntity sender  = new SenderEntity();
		sender.setUserid(info.getSessionid());
		SaveMsg2DB(entity, sender, dialog,false);
		
		long time1 = time +1;
		if (text != null && text.length() > 0) {
			ChatMsgEntity tentity = new ChatMsgEntity();
			if (type == SESSIONTYPE.SINGLE) {
				tentity.setMsgType(IMsgViewType.IM_SINGE_TXT);
			} else if (type == SESSIONTYPE.MULTI) {	
				tentity.setMsgType(IMsgViewType.IM_MULTY_TXT);
			}
			tentity.setStatus(RECORDSTATUS.SENDING);
			tentity.setTime(time1);
			tentity.setMsgId(time1);
			tentity.setData(text);
			tentity.setPic(aWebPagerInfo.getLogo());
			tentity.setName(info.getTitle());
			SaveMsg2DB(tentity, sender, dialog,false);
		}
		
		List<String> msgIdList = new ArrayList<String>();
		msgIdList.add(entity.getId()+"");
		MsgIdManger.getInstance().add(time+"", msgIdList);		
		if (type == SESSIONTYPE.SINGLE) {		
			UploadService.getInstance().sendSingeShareUrl(sessionid, aWebPagerInfo,new StringBuilder().append(time).toString());
			if (text != null && text.length() > 0) {
				UploadService.getInstance().sendSingeTxt(sessionid, text,new StringBuilder().append(time1).toString());
			}
		} else if (type == SESSIONTYPE.MULTI) {	
			UploadService.getInstance().sendMultyShareUrl(dialog, aWebPagerInfo, new StringBuilder().append(time).toString());
			if (text != null && text.length() > 0) {
				UploadService.getInstance().sendMultyTxt(dialog, text,new StringBuilder().append(time1).toString());
			}
		}
	}
	
	
	/**
	 * Opens the single chat with a user. If no SINGLE session exists (lookup returns -1), one is
	 * created with status SUCCESS and the current time, and its new row id is set. The session is
	 * passed to ChatActivity as the "sessioninfo" extra.
	 */
	public void showDialogView(Context aContext,UserBase aUserBase) {
		ChatSessionInfo t;
		if (ChatSessionInfoStorage.getInstance().isSessionExsit(aUserBase.getUser_id(), SESSIONTYPE.SINGLE) == -1) {
			t = new ChatSessionInfo();
			t.setAvatarid(aUserBase.getHead());
			t.setSessionid(aUserBase.getUser_id());
			t.setStatus(SESSIONSTATUS.SUCCESS);
			t.setTime(PublicFunction.getCurrentTime());
			t.setTitle(aUserBase.getshowName());
			t.setType(SESSIONTYPE.SINGLE);
			long recordid = ChatSessionInfoStorage.getInstance().setChatSessionInfo(t);
			t.setRecordid(recordid);
		} else {
			t = ChatSessionInfoStorage.getInstance().getSession(aUserBase.getUser_id(), SESSIONTYPE.SINGLE);
		}
		Intent intent = new Intent(aContext, ChatActivity.class);
		intent.putExtra("sessioninfo", t);
		aContext.startActivity(intent);
	}
	
	/**
	 * Group-setting and list callbacks that this controller ignores.
	 */
	@Override
	public void OnNameChanged(int aSessionID,String aNewName) {
	}	
	@Override
	public void OnMemberCountChanged(int aSessionID,int aNewCount) {
	}
	@Override
	public void OnNotificationChanged(int aSessionID,boolean aEnable) {
	}
	@Override
	public void OnShowNameChanged(int aSessionID,boolean aEnable) {
	}
	@Override
	public void OnClearLog(String aSessionID) {
	}
	@Override
	public void OnReport(int aSessionID) {
	}
	@Override
	public void OnExit(int aSessionID) {
		
	}
	@Override
	public void OnReloadList() {
		
	}
	@Override
	public void OnUpdateSessionTips(String aSessionID, String aTips) {
		
	}
	
	@Override
	public void OnMessageSendFail(String msgid) {
	}
	
}
