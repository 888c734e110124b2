/*
 * Builds outgoing chat messages as JSON and passes each finished envelope to SendMessageObserver.
 * One lazily created instance holds the current user's id, name and avatar from InitInfo, and each
 * public send method reads them to build the sender block. A send method composes small helper
 * objects into an item tagged with an action string: sender, content, and for group dialogs a
 * dialog block. It then turns that item into text and wraps it in an envelope with keys c, touser
 * or dialogid, msg and msgid. InitInfo should run before any send, because the sender block is
 * rebuilt from those fields on every call.
 */
package com.vellania.pushsdk.control;

import com.vellania.model.WebPagerInfo;
import com.vellania.pushsdk.model.DialogEntity;
import com.vellania.pushsdk.model.FoodShopEntity;
import com.vellania.pushsdk.model.ImageEntity;
import com.vellania.pushsdk.model.LocationEntity;
import com.vellania.pushsdk.model.ShareForwardEntity;
import com.vellania.pushsdk.model.UserEntity;
import com.vellania.pushsdk.model.VoiceEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {
	
	/**
	 * Shared instance returned by getInstance; it stays null until the first call.
	 */
	private static UploadService instance = null;
	/**
	 * Sender profile written by InitInfo and read by every send method through getHeadJObj and
	 * getSenderJObj; until InitInfo runs, all four are null.
	 */
	private String mUserId,mUserName,mHeadId,mHeadUrl;

	/**
	 * @return the instance
	 */
	public static UploadService getInstance() {
		// Creates the instance on the first call only, so later callers get the same object and
		// the same stored sender profile.
		if(instance == null)
		{
			instance = new UploadService();
		}
		return instance;
	}

	/**
	 * Replaces the whole sender profile. Messages already sent keep the old values because each
	 * envelope is built as text at send time. Only sends made after this call carry the new id,
	 * name and avatar.
	 */
	public void InitInfo(String userid,String username,String headid,String headUrl)
	{
		mUserId = userid;
		mUserName = username;
		mHeadId = headid;
		mHeadUrl = headUrl;
	}	

	/**
	 * Produces the sender block, for example {userid: u1, username: Ann, head: {pic_id: 5,
	 * pic_url: ...}}. The org.json put drops a key whose value is null, so an unset profile field
	 * is simply absent rather than written as null.
	 */
	private JSONObject getSenderJObj(String userid,String username,JSONObject headJObj)
	{
		JSONObject sendjson = new JSONObject();
        try {
			sendjson.put("userid",userid);
			sendjson.put("username",username);
			sendjson.put("head",headJObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendjson;
	}
	
	/**
	 * Shared avatar shape with keys pic_id and pic_url. It is used for the sender's head, a
	 * dialog's logo, a forwarded share's image, a web page's logo, a user's head and a shop's
	 * logo. That lets the receiving side read every picture the same way.
	 */
	private JSONObject getHeadJObj(String id,String url)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("pic_id", id);
			jObj.put("pic_url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Text content is a single-key object, so "hi" becomes {content: hi}.
	 */
	private JSONObject getTxtJObj(String content)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Dialog block used only by the group send methods. It pairs the dialog's id and name with its
	 * logo, already built by getHeadJObj.
	 */
	private JSONObject getDialogJObj(String id,String name,JSONObject logoObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("dialogid", id);
			jObj.put("dialogname", name);
			jObj.put("dialoglogo", logoObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Height and width are concatenated onto an empty string, so they go out as text. A 480 by 640
	 * image becomes image_height "480" and image_width "640", while fileid is stored as returned.
	 */
	private JSONObject getImageJObj(ImageEntity img)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("fileid", img.getFileid());
			jObj.put("image_height", ""+img.getHeight());
			jObj.put("image_width", ""+img.getWidth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Nests the share's picture under the key image in the avatar shape, turning pic_id into text
	 * by concatenation: a pic_id of 7 becomes "7". entity and its getPic() must be non-null, or
	 * the call throws before any key is written.
	 */
	private JSONObject getShareForwardJObj(ShareForwardEntity entity)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("shopname", entity.getShopname());
			jObj.put("shareid", entity.getShareid());
			jObj.put("image", getHeadJObj(""+entity.getPic().getPic_id(), entity.getPic().getPic_url()));
			jObj.put("content", entity.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Web-page share content with title, content, linkurl and a logo in the avatar shape. The logo
	 * id is turned into text the same way as in getShareForwardJObj, and getLogo() must be
	 * non-null.
	 */
	private JSONObject getShareUrlObj(WebPagerInfo aWebPagerInfo)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("title", aWebPagerInfo.getTitle());
			jObj.put("content", aWebPagerInfo.getContent());
			jObj.put("logo", getHeadJObj(""+aWebPagerInfo.getLogo().getPic_id(), aWebPagerInfo.getLogo().getPic_url()));
			jObj.put("linkurl", aWebPagerInfo.getLinkurl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Both fileid and voicelength are turned into text, so a 12-unit clip is written as
	 * voicelength "12".
	 */
	private JSONObject getVoiceJObj(VoiceEntity voice)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("fileid", ""+voice.getFileid());
			jObj.put("voicelength", ""+voice.getLength());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * One user card entry. Its head comes from getPic().getId() and getUrl(), not the getPic_id
	 * and getPic_url pair used by share entities, so getPic() must be non-null here.
	 */
	private JSONObject getUserJObj(UserEntity item)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("userid", item.getUserid());
			jObj.put("name", item.getName());
			jObj.put("shopcount", item.getShopcount());
			jObj.put("head", getHeadJObj(item.getPic().getId(), item.getPic().getUrl()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * One shop card entry with id, name, address, phone and a logo in the avatar shape taken from
	 * getPic().
	 */
	private JSONObject getFoodShopJObj(FoodShopEntity item)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("shopid", item.getShopid());
			jObj.put("shopname", item.getShopname());
			jObj.put("shopaddress", item.getShopaddress());
			jObj.put("shopphone", item.getShopphone());
			jObj.put("shoplogo", getHeadJObj(item.getPic().getId(), item.getPic().getUrl()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Wraps a caption and a list of user cards, keeping the list's order. An empty list gives
	 * list: [], while a null list throws a NullPointerException that the JSONException catch does
	 * not handle.
	 */
	private JSONObject getSendUserVcardJObj(String conent,List<UserEntity> list)
	{
		JSONObject jObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (UserEntity item : list) {
				array.put(getUserJObj(item));
			}
			jObj.put("content", conent);
			jObj.put("list", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Same layout as getSendUserVcardJObj but with shop entries. Empty and null lists behave the
	 * same way as there.
	 */
	private JSONObject getSendFoodVcardJObj(String conent,List<FoodShopEntity> list)
	{
		JSONObject jObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (FoodShopEntity item : list) {
				array.put(getFoodShopJObj(item));
			}
			jObj.put("content", conent);
			jObj.put("list", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Flat location content with address, imageurl, latitude and longitude at the top level; the
	 * location card senders use it.
	 */
	private JSONObject getLocationJObj(LocationEntity entity)
	{
		JSONObject jObj = new JSONObject();
		try {			
			jObj.put("address", entity.getAddress());
			jObj.put("imageurl",entity.getImageurl());
			jObj.put("latitude", entity.getLatitude());
			jObj.put("longitude", entity.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Same four fields as getLocationJObj, but nested one level under gps, giving {gps: {address:
	 * ..., latitude: ..., ...}}. Only the share-location senders use this wrapped form.
	 */
	private JSONObject getShareLocationJObj(LocationEntity entity)
	{
		JSONObject jObj = new JSONObject();
		try {			
			JSONObject jLocationObj = new JSONObject();
			jLocationObj.put("address", entity.getAddress());
			jLocationObj.put("imageurl",entity.getImageurl());
			jLocationObj.put("latitude", entity.getLatitude());
			jLocationObj.put("longitude", entity.getLongitude());
			jObj.put("gps", jLocationObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Item wrappers come in pairs. The single form holds action, sender and message; the group
	 * form adds dialog and uses the next action value. This one is action "1", text to one user.
	 * Throughout these wrappers, a JSONException is printed and the object built so far is still
	 * returned.
	 */
	private JSONObject getSingeTxtItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "1");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "2": text to a dialog, carrying the dialog block alongside sender and message.
	 */
	private JSONObject getMultyTxtItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "2");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "3": voice to one user.
	 */
	private JSONObject getSingeVoiceItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "3");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "4": voice to a dialog.
	 */
	private JSONObject getMultyVoiceItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "4");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "5": image to one user.
	 */
	private JSONObject getSingeImageItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "5");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "6": image to a dialog.
	 */
	private JSONObject getMultyImageItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "6");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "7": shop cards to one user.
	 */
	private JSONObject getSingleFoodVcardItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "7");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "8": shop cards to a dialog.
	 */
	private JSONObject getMultyFoodVcardItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "8");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "9": user cards to one user.
	 */
	private JSONObject getSingleUserVcardItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "9");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "10": user cards to a dialog.
	 */
	private JSONObject getMultyUserVcardItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "10");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "11": location card to one user, carrying the flat location content.
	 */
	private JSONObject getSingleLocationItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "11");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "12": group location item.
	 */
	private JSONObject getMultyLocationItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "12");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "13": shared location, with gps-wrapped content, to one user; no group wrapper with
	 * its own action exists here.
	 */
	private JSONObject getSingleShareLocationItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "13");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "17": forwarded share to one user.
	 */
	private JSONObject getSingleShareForwardItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "17");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "18": forwarded share to a dialog.
	 */
	private JSONObject getMultyShareForwardItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "18");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "19": web-page share to one user.
	 */
	private JSONObject getSingleShareUrlItem(JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "19");
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Action "20": web-page share to a dialog.
	 */
	private JSONObject getMultyShareUrlItem(JSONObject dialogObj,JSONObject senderObj,JSONObject messageObj)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action", "20");
			jObj.put("dialog", dialogObj);
			jObj.put("sender", senderObj);
			jObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	//上传多声音
	public void sendMultyVoice(DialogEntity toDialog,VoiceEntity voice,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Every send method follows the same steps: sender block from the stored profile, content
		// block, an optional dialog block, the action item, then the envelope. toDialog and its
		// head must be non-null, because these getters run outside any try block and a
		// NullPointerException would end the send.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getVoiceJObj(voice);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		// The item nests dialog, sender and message, with action "4" marking a group voice
		// message.
		JSONObject senderObj = getMultyVoiceItem(dialogObj, userObj, contentObj);
		try {
			// Group messages use command ApiIm::chatdialog and address the dialog by id, where
			// one-to-one messages use ApiIm::chat with touser.
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			// msg holds the item as a JSON string, not as a nested object, so the receiver must
			// parse it a second time.
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passes the finished envelope on; the method itself returns nothing and reports no
		// result.
		OnMessageAdd(jObj);		
	}
	
	/**
	 * One-to-one text. With touser "u2", msg "hi" and msgid "m1", the envelope has c ApiIm::chat,
	 * touser u2 and msgid m1. Its msg is the text of {action: 1, sender: {...}, message: {content:
	 * hi}}.
	 */
	public void sendSingeTxt(String touser,String msg,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getTxtJObj(msg);
		JSONObject senderObj = getSingeTxtItem(userObj, contentObj);
		try {
			// ApiIm::chat is paired with touser; every single-user sender uses this command.
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	/**
	 * One-to-one voice, action "3". The voice ids and length are already text by the time they
	 * reach the item.
	 */
	public void sendSingeVoice(String touser,VoiceEntity voice,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getVoiceJObj(voice);
		JSONObject senderObj = getSingeVoiceItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}
	
	/**
	 * One-to-one image, action "5", with width and height written as strings by getImageJObj.
	 */
	public void sendSingeImg(String touser,ImageEntity image,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getImageJObj(image);
		JSONObject senderObj = getSingeImageItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	//转发单个-分享
	public void sendSingeShareForward(String touser,ShareForwardEntity entity,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// One-to-one forward of a share, action "17". The share's picture must be present, because
		// getShareForwardJObj reads it without a null check.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getShareForwardJObj(entity);
		JSONObject senderObj = getSingleShareForwardItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}
	
	//转发多个-分享
	public void sendMultyShareForward(DialogEntity toDialog,ShareForwardEntity entity,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Group forward of a share, action "18". The dialog block is built before the content
		// here, but each helper is independent, so the order does not change the result.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject contentObj = getShareForwardJObj(entity);
		JSONObject senderObj = getMultyShareForwardItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	
	//单个-分享链接
	public void sendSingeShareUrl(String touser,WebPagerInfo aWebPagerInfo,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// One-to-one web-page share, action "19". aWebPagerInfo and its logo must be non-null.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getShareUrlObj(aWebPagerInfo);
		JSONObject senderObj = getSingleShareUrlItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	//多个-分享链接
	public void sendMultyShareUrl(DialogEntity toDialog,WebPagerInfo aWebPagerInfo,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Group web-page share, action "20", sent with ApiIm::chatdialog to toDialog's id.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject contentObj = getShareUrlObj(aWebPagerInfo);
		JSONObject senderObj = getMultyShareUrlItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	/**
	 * Group text, action "2". The dialog's id appears twice: inside the dialog block of msg and as
	 * the envelope's dialogid.
	 */
	public void sendMultyTxt(DialogEntity toDialog,String msg,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getTxtJObj(msg);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject senderObj = getMultyTxtItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}
	
	/**
	 * Group image, action "6", combining the getImageJObj content with the dialog block.
	 */
	public void sendMultyImg(DialogEntity toDialog,ImageEntity image,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getImageJObj(image);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject senderObj = getMultyImageItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	//单个餐厅名片
	public void sendSingleFoodVcard(String touser,String content,List<FoodShopEntity> foodShopList,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// One-to-one shop cards, action "7". content is the caption and each list entry becomes
		// one element of the list array.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getSendFoodVcardJObj(content, foodShopList);
		JSONObject senderObj = getSingleFoodVcardItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	//多个餐厅名片
	public void sendMultyFoodVcard(DialogEntity toDialog,String content,List<FoodShopEntity> foodShopList,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Group shop cards, action "8". An empty foodShopList still sends a message whose list is
		// [].
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getSendFoodVcardJObj(content, foodShopList);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject senderObj = getMultyFoodVcardItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	//单个用户名片
	public void sendSingleUserVcard(String touser,String content,List<UserEntity> userList,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// One-to-one user cards, action "9". The list array follows userList's order.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getSendUserVcardJObj(content, userList);
		JSONObject senderObj = getSingleUserVcardItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	//多个用户名片
	public void sendMultyUserVcard(DialogEntity toDialog,String content,List<UserEntity> userList,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Group user cards, action "10", with the same list rules as getSendUserVcardJObj.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getSendUserVcardJObj(content, userList);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject senderObj = getMultyUserVcardItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	//单个地址名片
	public void sendSingleLocation(String touser,LocationEntity entity,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// One-to-one location card, action "11", using the flat location fields.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getLocationJObj(entity);
		JSONObject senderObj = getSingleLocationItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	//多个地址名片
	public void sendMultyLocation(DialogEntity toDialog,LocationEntity entity,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Group location card, action "12", using the flat location fields from getLocationJObj.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getLocationJObj(entity);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject senderObj = getMultyLocationItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	//单个地址分享
	public void sendSingleShareLocation(String touser,LocationEntity entity,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// One-to-one shared location, action "13". Unlike sendSingleLocation, its content nests
		// the fields under gps.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getShareLocationJObj(entity);
		JSONObject senderObj = getSingleShareLocationItem(userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chat");
			jObj.put("touser", touser);
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);
	}

	//多个地址分享
	public void sendMultyShareLocation(DialogEntity toDialog,LocationEntity entity,String msgid)
	{
		//数据
		JSONObject jObj = new JSONObject();
		// Group shared location, sent with ApiIm::chatdialog. Its content is the gps-wrapped form
		// from getShareLocationJObj.
		JSONObject headObj = getHeadJObj(mHeadId, mHeadUrl);
		JSONObject userObj = getSenderJObj(mUserId, mUserName, headObj);
		JSONObject contentObj = getShareLocationJObj(entity);
		JSONObject dialogHead = getHeadJObj(toDialog.getHead().getId(), toDialog.getHead().getUrl());
		JSONObject dialogObj = getDialogJObj(toDialog.getId(), toDialog.getName(), dialogHead);
		JSONObject senderObj = getMultyLocationItem(dialogObj, userObj, contentObj);
		try {
			jObj.put("c", "ApiIm::chatdialog");
			jObj.put("dialogid", toDialog.getId());
			jObj.put("msg", senderObj.toString());
			jObj.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnMessageAdd(jObj);		
	}

	
	/**
	 * Single exit point for every send method. It forwards the envelope to the SendMessageObserver
	 * instance, so any change to how messages leave this class belongs here.
	 */
	private void OnMessageAdd(JSONObject aMsgItem)
	{
		SendMessageObserver.getInstance().OnMessageAdd(aMsgItem);
	}
}
