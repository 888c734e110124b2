/*
 * Builds share text and share links for a single store, several stores or a share record, then
 * opens a SendShareDialog with them; it also sends webpage messages to WeChat. Text comes from
 * string resources whose [name] and [city] placeholders are replaced, and links come from fixed
 * URL templates filled with the current user id from PublicFunction. The public
 * showShareStoreDialog and showShareFriendCircleDialog entry points choose the text and URL, then
 * hand off to a private showShareDialog overload that creates a new dialog, passes it the send
 * info and shows it. Both WeChat senders post through the API instance held statically on
 * MyApplication.
 */
package com.vellania.share.send;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.PublicFunction;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.List;

public class SendShareUtils {
	
	/**
	 * Selects the template formatShareStoreText uses; SHARE_STORE has no branch of its own and
	 * falls into the default one.
	 */
	public static  enum STORE_SHARE_TYPE {
		SHARE_STORE,
		FIND,
		EVALULATION,
		SHARE_CIRCLE
	}
	
	public static int SHARE_IMG_MAX_SIZE = 60;
	
	/**
	 * aCity must be non-null for FIND and EVALULATION, because String.replace throws on a null
	 * replacement; callers that pass a null city use SHARE_STORE, which never substitutes [city].
	 * For EVALULATION and SHARE_CIRCLE, an aExt such as "Great noodles" is appended as ":Great
	 * noodles", while a null or empty aExt appends nothing.
	 */
	public static String formatShareStoreText(Context aContext,String aStoreName,String aCity,String aExt,STORE_SHARE_TYPE aType) {
		String ret = "";
		
		if (aType == STORE_SHARE_TYPE.FIND) {
			ret = aContext.getString(R.string.share_2_out_2).replace("[name]", aStoreName).replace("[city]", aCity);
		} else if(aType == STORE_SHARE_TYPE.EVALULATION) {
			String perfix =  aContext.getString(R.string.share_2_out_3);
			ret = perfix.replace("[name]", aStoreName).replace("[city]", aCity);
			ret = ret + ((aExt != null && aExt.length() > 0) ? (":" + aExt ) : "");
		} else if(aType == STORE_SHARE_TYPE.SHARE_CIRCLE) {
			String perfix =  aContext.getString(R.string.share_2_out);
			ret = perfix.replace("[name]", aStoreName);
			ret = ret + ((aExt != null && aExt.length() > 0) ? (":" + aExt ) : "");
		} else {
			ret = aContext.getString(R.string.share_food_2_out).replace("[name]", aStoreName);
		}
		
		return ret;
	}
	
	/**
	 * Normal and video shares link to the share itself and use SHARE_CIRCLE text that includes the
	 * share content; every other share type links to its store page, with text picked by type.
	 */
	public static void showShareFriendCircleDialog(final BaseActivity aContext,ShareDetail aShareDetail) {
		if (aShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_NORMAL 
				|| aShareDetail.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO) {
			String shareurl = formatShareFriendCircleUrl(aShareDetail.getBase().getShare_id());
			String sharetext = formatShareStoreText(aContext,aShareDetail.getBase().getStorebase().getName(),aShareDetail.getBase().getStorebase().getLocation().getCity(),aShareDetail.getBase().getContent(),STORE_SHARE_TYPE.SHARE_CIRCLE);
			showShareDialog(aContext,sharetext,shareurl,aShareDetail.getBase());
		} else {
			showShareStoreDialog(aContext, aShareDetail.getBase(), aShareDetail.getBase().getType());
		}
	}
	
	public static void share2WeixinCircle(String aUrl,String aTitle,String aDesc, Bitmap aBitmap) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = aUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = aTitle;
		msg.description = aDesc;
		
		
		// A failed thumbnail conversion, including OutOfMemoryError, is only printed, so the
		// message is still sent, just without thumbData.
		try {
			if (aBitmap != null) {
				msg.thumbData = Util.bmpToByteArray(aBitmap, true);
			} else {
				msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(MyApplication.context.getResources(), R.drawable.cate_book_icon),true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The timeline scene posts to the user's moments, whereas share2Weixin uses the session
		// scene, which sends to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		MyApplication.mIWXAPI.sendReq(req);
	}
	
	public static void share2Weixin(String aUrl,String aTitle,String aDesc, Bitmap aBitmap) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = aUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = aTitle;
		msg.description = aDesc;
		try {
			if (aBitmap != null) {
				msg.thumbData = Util.bmpToByteArray(aBitmap, true);
			} else {
				msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(MyApplication.context.getResources(), R.drawable.cate_book_icon),true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		MyApplication.mIWXAPI.sendReq(req);
	}
	
	/**
	 * Appends the current time in milliseconds to the type, giving "webpage" followed by the
	 * millisecond count; a null type yields the millisecond count alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Shows the dialog without the "recommend this store" title.
	 */
	public static void showShareStoreDialog(final BaseActivity aContext,final StoreBase aStoreBase) {
		showShareStoreDialog(aContext, aStoreBase, false);
	}
	
	/**
	 * SHARE_STORE text uses only the store name, so passing a null city and extra text here does
	 * not throw.
	 */
	public static void showShareStoreDialog(final BaseActivity aContext,final StoreBase aStoreBase,boolean showStoreTitle) {
		String shareurl = formatShareStoreUrl(aStoreBase.getId());
		String sharetext = formatShareStoreText(aContext, aStoreBase.getName(),null, null,STORE_SHARE_TYPE.SHARE_STORE);
	
		showShareDialog(aContext, sharetext, shareurl, aStoreBase,showStoreTitle);
	}
	
	/**
	 * Same text and link as the other single-store overload, but the dialog also gets an SMS
	 * prefix.
	 */
	public static void showShareStoreDialog(final BaseActivity aContext,final StoreBase aStoreBase,String aSmsPrefix) {
		String shareurl = formatShareStoreUrl(aStoreBase.getId());
		String sharetext = formatShareStoreText(aContext, aStoreBase.getName(), null, null, STORE_SHARE_TYPE.SHARE_STORE);
		
		showShareDialog(aContext, sharetext, shareurl,aStoreBase,aSmsPrefix);
	}
	
	public static void showShareStoreDialog(final BaseActivity aContext,final StoreBase[] aStoreBases) {
		if (aStoreBases.length != 1) {
			List<String> ids = new ArrayList<String>();
			for (StoreBase item : aStoreBases) {
				ids.add(item.getId() + "");
			}
			String shareurl = formatShareStoresUrl(ids);
			String sharetext = aContext.getString(R.string.share_2_out_1);
			
			showShareDialog(aContext, sharetext, shareurl, aStoreBases);
			
		} else {
			showShareStoreDialog(aContext, aStoreBases[0]);
		}
	}
	
	/**
	 * The text starts as SHARE_CIRCLE with the share content, then is replaced for three types:
	 * create-store and favorite get FIND text without content, and evaluation gets EVALULATION
	 * text with the content. The link always points to the store, not to the share.
	 */
	private static void showShareStoreDialog(final BaseActivity aContext,final ShareBase aShareBase,int aType) {
		String shareurl = formatShareStoreUrl(aShareBase.getStorebase().getId());
		String sharetext = formatShareStoreText(aContext, aShareBase.getStorebase().getName(),aShareBase.getStorebase().getLocation().getCity(), aShareBase.getContent(), STORE_SHARE_TYPE.SHARE_CIRCLE);
		
		if (aType == FoodShareUtils.SHARE_SERVER_TYPE_CREATE_STORE) {
			sharetext = formatShareStoreText(aContext, aShareBase.getStorebase().getName(),aShareBase.getStorebase().getLocation().getCity(), null, STORE_SHARE_TYPE.FIND);
		} else if(aType == FoodShareUtils.SHARE_SERVER_TYPE_EVALULATION) {
			sharetext = formatShareStoreText(aContext, aShareBase.getStorebase().getName(),aShareBase.getStorebase().getLocation().getCity(), aShareBase.getContent(), STORE_SHARE_TYPE.EVALULATION);
		} else if(aType == FoodShareUtils.SHARE_SERVER_TYPE_FAVORITE) {
			sharetext = formatShareStoreText(aContext, aShareBase.getStorebase().getName(),aShareBase.getStorebase().getLocation().getCity(), null, STORE_SHARE_TYPE.FIND);
		}
		
		showShareDialog(aContext, sharetext, shareurl, aShareBase);
	}
	
	public static String formatShareStoreUrl(final int aStoreID) {
		String ret = "";
		String perfix = "http://share.example/ss/[userid]/[storeid]";
		ret = perfix.replace("[userid]",PublicFunction.getUserId()).replace("[storeid]", aStoreID + "");

		return ret;
	}
	
	private static String formatShareStoresUrl(final List<String> aStoreIDs) {
		String ret = "";
		ret = "http://share.example/sm/";

		int i = 0;
		for (String item : aStoreIDs) {
			ret = ret + ((i > 0) ? "_" : "") + item;
			i++;
		}
		
		return ret;
	}
	
	public static String formatShareFriendCircleUrl(final int aShareID) {
		String ret = "";
		String perfix = "http://share.example/ff/[userid]/[shareid]";
		ret = perfix.replace("[userid]", PublicFunction.getUserId()).replace("[shareid]", aShareID + "");

		return ret;
	}
	
	private static void showShareDialog(final BaseActivity aBaseActivity, final String aShareText,final String aShareURL,final ShareBase aShareBase) {
		SendShareDialog tDialog = new SendShareDialog(aBaseActivity);
		tDialog.setSendInfo(aShareText, aShareURL, aShareBase);
		tDialog.show();
	}
	
	private static void showShareDialog(final BaseActivity aBaseActivity, final String aShareText,final String aShareURL,final StoreBase aStoreBase,boolean showStoreTitle) {
		SendShareDialog tDialog = new SendShareDialog(aBaseActivity);
		// The single store is wrapped in a one-element array to use the array form of setSendInfo.
		StoreBase[] aStoreBases = {aStoreBase};
		tDialog.setSendInfo(aShareText, aShareURL, aStoreBases);
		// The title is the "recommend this store" string followed by the store name, or null when
		// the flag is false.
		tDialog.setShowTitle(showStoreTitle ? (aBaseActivity.getString(R.string.recommend_this_store) + aStoreBase.getName()) : null);
		tDialog.show();
	}
	
	private static void showShareDialog(final BaseActivity aBaseActivity, final String aShareText,final String aShareURL,final StoreBase aStoreBase,String aSmsPerfix) {
		SendShareDialog tDialog = new SendShareDialog(aBaseActivity);
		StoreBase[] aStoreBases = {aStoreBase};
		tDialog.setShareSmsPerfix(aSmsPerfix);
		tDialog.setSendInfo(aShareText, aShareURL, aStoreBases);
		tDialog.show();
	}
	
	private static void showShareDialog(final BaseActivity aBaseActivity, final String aShareText,final String aShareURL,final StoreBase[] aStoreBases) {
		SendShareDialog tDialog = new SendShareDialog(aBaseActivity);
		tDialog.setSendInfo(aShareText, aShareURL, aStoreBases);
		tDialog.show();
	}
	
	private static void showShareDialog(final BaseActivity aContext,final ShareStoreRecordBase aShareStoreRecordBase) {
		SendShareDialog tDialog = new SendShareDialog(aContext);
		tDialog.setSendInfo(aShareStoreRecordBase);
		tDialog.show();
	}
	
	/**
	 * Public entry point for the private share-record overload.
	 */
	public static void showShareListDialog(final BaseActivity aContext,final ShareStoreRecordBase aShareStoreRecordBase) {
		SendShareUtils.showShareDialog(aContext, aShareStoreRecordBase);
	}
}
