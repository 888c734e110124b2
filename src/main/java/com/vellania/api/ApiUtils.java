/*
 * Turns server responses into the app's model objects. getResponseData inflates a zlib body when
 * the headers call for it and turns the bytes into a string, and getResponseJSON wraps that string
 * as a JSONObject. For HTTP replies, the parseResult helpers read the "result" envelope and
 * refresh the shared static mCurrentServerTime on every call, and parseResultData hands the "data"
 * payload to the parseX mappers. The mappers nest, reusing parseStoreBase, parseUserBase and
 * parsePic, and each builds a new model object field by field, turning numeric strings into ints
 * through PublicFunction.String2int. Some timestamps are scaled by 1000 into longs and others are
 * stored unscaled.
 */
package com.vellania.api;

import com.midatra.friend.ShowFavItem;
import com.vellania.database.messagecenter.MessageCenterInfo;
import com.vellania.model.CommonFriends;
import com.vellania.model.ConsumeBase;
import com.vellania.model.ConsumeInfo;
import com.vellania.model.ContactFriend;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FindStoreInfo;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendRequest;
import com.vellania.model.FriendShareCount;
import com.vellania.model.FriendStore;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.FriendStoreCount;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.FriendStoreUpdate;
import com.vellania.model.GpsLocation;
import com.vellania.model.MayKnowFriend;
import com.vellania.model.MessageCenterBase;
import com.vellania.model.NearByUser;
import com.vellania.model.NetImageBase;
import com.vellania.model.Pic;
import com.vellania.model.SearchStore;
import com.vellania.model.SearchStoreShare;
import com.vellania.model.SearchUserBase;
import com.vellania.model.ShareAt;
import com.vellania.model.ShareAtCommon;
import com.vellania.model.ShareAtZan;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.ShareZan;
import com.vellania.model.SpecialsBase;
import com.vellania.model.StarBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StoreNear;
import com.vellania.model.StoreNotice;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.model.StoreZan;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.model.VideoBase;
import com.vellania.network.http.HttpTools;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;
import com.vellania.util.ZlibUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @details 携带返回值的JSON抽象包装接口
 */
public class ApiUtils {
	/**
	 * Last value of the top-level "server_time" key, multiplied by 1000. It starts at 0 and is
	 * overwritten by setResultServerTime, which parseResultCode and parseResultMsg both call, so
	 * it reflects the envelope parsed most recently.
	 */
	public static long mCurrentServerTime = 0;
	
	/**
	 * Maps two special codes to readable tags: "0" becomes "network_error" and "1" becomes
	 * "cancel". Any other value, null included, is returned unchanged, so "404" comes back as
	 * "404".
	 */
	public static String getResponseCode(String aCode)
	{
		// Starts from the input so that the fall-through case returns it untouched.
		String tRet = aCode;
		if (aCode != null && aCode.equals("0")) {
			tRet = "network_error";
		} else if (aCode != null && aCode.equals("1")) {
			tRet = "cancel";
		}
		return tRet;
	}
	
	/**
	 * Decodes a raw response body into text. The headers alone decide whether the bytes are first
	 * inflated with ZlibUtils; otherwise the original array is converted directly.
	 */
	public static String getResponseData(Header[] headers, byte[] aResponseData)
	{
        byte[] responsedata = aResponseData;

        // Inflating must happen before the string conversion, because compressed bytes do not form
        // valid text.
        if (HttpTools.iSResponseNeedDecompress(headers))
        {
            responsedata = ZlibUtils.decompress(aResponseData);
        }
        return PublicFunction.bytes2String(responsedata);
	}
	
	/**
	 * Runs the decoded body through the org.json parser. If the text is not a JSON object, the
	 * JSONException is printed and null is returned, so every caller must null-check before
	 * passing the result to parseResultCode or parseResultData.
	 */
	public static JSONObject getResponseJSON(Header[] headers, byte[] aResponseData)
	{
        String response = getResponseData(headers, aResponseData);
		// Logs the whole body at error level under the tag "Response", and logs "none" when the
		// body is null or empty.
		BFLOG.e("Response",response != null && response.length() > 0 ? response : "none");
        JSONObject ret = null;
        try {
			// This line can throw, in which case ret stays null as the failure value.
			ret = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return ret;
	}
	
	/**
	 * Builds the store home-page summary from one object with the keys base, selfstar, sharetotal,
	 * consume, specials, usertotal, userhead and creator. The store and the creator are parsed
	 * only when their objects are present and are otherwise left null. consume is always passed
	 * on, so a ConsumeInfo object is always created.
	 */
	public static StoreHomePageDetailInfo parseStoreHomePageDetailInfo(JSONObject aJson)
	{
		StoreHomePageDetailInfo ret = new StoreHomePageDetailInfo();
		JSONObject base = PublicFunction.getJSONObject(aJson, "base");
		JSONObject selfstar = PublicFunction.getJSONObject(aJson, "selfstar");
		String sharetotal = PublicFunction.getJSONString(aJson, "sharetotal");
		JSONObject consume = PublicFunction.getJSONObject(aJson, "consume");
		JSONArray specials = PublicFunction.getJSONArray(aJson, "specials");
		String usertotal = PublicFunction.getJSONString(aJson, "usertotal");
		JSONArray userhead = PublicFunction.getJSONArray(aJson, "userhead");
		JSONObject creator = PublicFunction.getJSONObject(aJson, "creator");
		
		// star and content come from the nested "selfstar" object and not from the top level. The
		// star value is later converted to an int and stored as the store's star rating for this
		// page.
		String star = PublicFunction.getJSONString(selfstar, "star");
		String starcontent = PublicFunction.getJSONString(selfstar, "content");
		
		// Unlike most mappers here, the store base is only parsed when present, so getStoreBase
		// can return null for this object.
		StoreBase tStoreBase = base!=null?parseStoreBase(base):null;
		int sharetotalint = PublicFunction.String2int(sharetotal);
		ConsumeInfo tConsumeInfo = parseConsumeInfo(consume);
		int starint = PublicFunction.String2int(star);
		SpecialsBase[] tSpecialsBases = null;
		if (specials != null) {
			// The array is sized to the full JSON array. A slot stays null when its entry is JSON
			// null or is not an object (getJSONObject throws), so [obj, null, obj] gives three
			// slots with index 1 null, and consumers must skip nulls.
			tSpecialsBases = new SpecialsBase[specials.length()];
			for (int i = 0; i < specials.length(); i++) {
				if (!specials.isNull(i)) {
					try {
						tSpecialsBases[i] = parseSpecialsBase(specials.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		int usertotalint = PublicFunction.String2int(usertotal);
		Pic[] avatarlist = null;
		if (userhead != null) {
			// Avatars follow the same rule: one slot per JSON entry, with null holes for null or
			// non-object entries.
			avatarlist = new Pic[userhead.length()];
			for (int i = 0; i < userhead.length(); i++) {
				if (!userhead.isNull(i)) {
					try {
						avatarlist[i] = parsePic(userhead.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The creator is left null when the "creator" object is missing, just as the store base
		// is.
		UserBase base1 = creator!=null?parseUserBase(creator):null;
		
		ret.setConsumeInfo(tConsumeInfo);
		ret.setCreater(base1);
		ret.setShareTotal(sharetotalint);
		ret.setSpecialsBases(tSpecialsBases);
		ret.setStar(starint);
		ret.setStarContent(starcontent);
		ret.setStoreBase(tStoreBase);
		ret.setUserAvatars(avatarlist);
		ret.setUserTotal(usertotalint);
		return ret;
	}
	
	/****************************Socket 业务***********************************/
	public static String parseSocketMsgid(JSONObject aJson)
    {
    	// Socket messages carry their fields at the top level. msgid, type, hash and time are read
    	// as raw strings with no conversion, unlike the HTTP mappers.
    	return PublicFunction.getJSONString(aJson,"msgid");
    }
    
    public static String parseSocketType(JSONObject aJson)
    {
    	return PublicFunction.getJSONString(aJson,"type");
    }
    
    public static String parseSocketHash(JSONObject aJson)
    {
    	return PublicFunction.getJSONString(aJson,"hash");
    }
    
    public static String parseSocketTime(JSONObject aJson)
    {
    	// The time is returned as the raw string; nothing here scales it or touches
    	// mCurrentServerTime.
    	return PublicFunction.getJSONString(aJson,"time");
    }
    
    public static JSONArray parseSocketData(JSONObject aJson)
    {
    	// The payload under the key "data" is read as an array; a socket message may instead carry
    	// "datalist", which is read by the next helper.
    	return PublicFunction.getJSONArray(aJson, "data");
    }
    
    public static JSONArray parseSocketDataList(JSONObject aJson)
    {
    	// Same as parseSocketData but for the "datalist" key; each helper reads only its own key.
    	return PublicFunction.getJSONArray(aJson, "datalist");
    }
    /****************************HTTP 业务***********************************/
    public static String parseResultCode(JSONObject aResponseData)
    {
    	// Reading the result code also refreshes mCurrentServerTime as a side effect, so calling
    	// both parseResultCode and parseResultMsg writes the same value twice.
    	setResultServerTime(aResponseData);
    	// resultcode lives inside the "result" object, whereas server_time is a sibling of
    	// "result" at the top level.
    	return PublicFunction.getJSONString(PublicFunction.getJSONObject(aResponseData, "result"),"resultcode");
    }
    
    public static String parseResultMsg(JSONObject aResponseData)
    {
    	// Same side effect as parseResultCode; whichever of the two runs later leaves the same
    	// value in mCurrentServerTime.
    	setResultServerTime(aResponseData);
    	return PublicFunction.getJSONString(PublicFunction.getJSONObject(aResponseData, "result"),"resultmsg");
    }
    
    /**
     * Reads the top-level "server_time" string and stores it, multiplied by 1000, in the shared
     * field. For "1500" the field becomes 1500000. A missing key still overwrites the field, with
     * 1000 times whatever String2int yields.
     */
    public static void setResultServerTime(JSONObject aResponseData)
    {
    	String servertime = PublicFunction.getJSONString(aResponseData, "server_time");
    	// 1000L forces long arithmetic. With an int multiplier, any value above 2147483 would
    	// overflow before being widened.
    	mCurrentServerTime = 1000L*PublicFunction.String2int(servertime);
    }
    
    public static JSONObject parseResultData(JSONObject aResponseData)
    {
    	// Returns the payload object that the parseX mappers below receive; it does not check the
    	// result code.
    	return PublicFunction.getJSONObject(aResponseData, "data");
    }
    
    /*****************************对象*******************************************************/
    
    public static Pic parsePic(JSONObject aJson)
    {
    	// pic_id is converted to an int, and pic_url is kept as the raw string.
    	String pic_id = PublicFunction.getJSONString(aJson, "pic_id");
    	String pic_url = PublicFunction.getJSONString(aJson, "pic_url");
    	
    	// A new Pic is always returned, even when the input object is missing, so callers such as
    	// parseStoreBase never store a null logo from here.
    	Pic tPic = new Pic();
    	tPic.setPic_id(PublicFunction.String2int(pic_id));
    	tPic.setPic_url(pic_url);
    	
    	return tPic;
    }
    
    public static MayKnowFriend parseMayKnowFriend(JSONObject aJson)
    {
    	// The user sits under "base". storetotal becomes an int, but commonfriend is stored as the
    	// raw string without conversion.
    	JSONObject base = PublicFunction.getJSONObject(aJson, "base");
    	String storetotal = PublicFunction.getJSONString(aJson, "storetotal");
    	String commonfriend = PublicFunction.getJSONString(aJson, "commonfriend");
    	
    	MayKnowFriend ret = new MayKnowFriend();
    	ret.setBase(parseUserBase(base));
    	ret.setStoretotal(PublicFunction.String2int(storetotal));
    	ret.setCommonfriend(commonfriend);
    	return ret;
    }
    
    public static SpecialsBase parseSpecialsBase(JSONObject aJson)
    {
    	// The food picture is a nested object parsed with parsePic. The price stays a string, and
    	// only total is converted to an int.
    	JSONObject pic = PublicFunction.getJSONObject(aJson, "pic");
    	String foodname = PublicFunction.getJSONString(aJson, "food_name");
    	String price = PublicFunction.getJSONString(aJson, "price");
    	String total = PublicFunction.getJSONString(aJson, "total");
    	
    	SpecialsBase ret = new SpecialsBase();
    	ret.setFoodavatar(parsePic(pic));
    	ret.setFoodname(foodname);
    	ret.setPrice(price);
    	ret.setTotal(PublicFunction.String2int(total));
    	return ret;
    }
    
    public static ConsumeInfo parseConsumeInfo(JSONObject aJson)
    {
    	// Reads three numeric strings. max and min are stored as maxprice and minprice and total
    	// as an int, all through String2int.
    	String total = PublicFunction.getJSONString(aJson,"total");
        String max = PublicFunction.getJSONString(aJson,"max");
        String min = PublicFunction.getJSONString(aJson,"min"); 
        ConsumeInfo tConsumeInfo = new ConsumeInfo();
        tConsumeInfo.setMaxprice(PublicFunction.String2int(max));
        tConsumeInfo.setMinprice(PublicFunction.String2int(min));
    	tConsumeInfo.setTotal(PublicFunction.String2int(total));

    	return tConsumeInfo;
    }
    
    public static ConsumeBase parseConsumeBase(JSONObject aJson)
    {
    	// price and totalprice stay strings, while id, total and addtime become ints. addtime is
    	// stored unscaled here, unlike in parseNearByUser.
    	String id = PublicFunction.getJSONString(aJson,"id");
        String total = PublicFunction.getJSONString(aJson,"total");
        String totalprice = PublicFunction.getJSONString(aJson,"totalprice");
        String price = PublicFunction.getJSONString(aJson,"price");
        String addtime = PublicFunction.getJSONString(aJson,"addtime");
        
        // The buyer is a nested "user" object; parseUserBase returns a new UserBase for it in
        // every case.
        JSONObject user = PublicFunction.getJSONObject(aJson, "user");
        
        ConsumeBase tConsumeBase = new ConsumeBase();
        tConsumeBase.setId(PublicFunction.String2int(id));
        tConsumeBase.setAddtime(PublicFunction.String2int(addtime));
        tConsumeBase.setPrice(price);
        tConsumeBase.setTotal(PublicFunction.String2int(total));
        tConsumeBase.setTotalprice(totalprice);
        tConsumeBase.setUserbase(parseUserBase(user));
    	
    	return tConsumeBase;
    }
    
    public static ShareStoreRecordBase parseShareStoreRecordBase(JSONObject aJson)
    {
    	// Maps a share record. The key "zan" feeds setZans and "hits" feeds setHits, both as ints;
    	// logo is a nested picture object.
    	String id = PublicFunction.getJSONString(aJson,"id");
        String content = PublicFunction.getJSONString(aJson,"content");
        JSONObject logo = PublicFunction.getJSONObject(aJson, "logo");
        String title = PublicFunction.getJSONString(aJson,"title");
        String hits = PublicFunction.getJSONString(aJson,"hits");
        String zan = PublicFunction.getJSONString(aJson,"zan");
        String addtime = PublicFunction.getJSONString(aJson,"addtime");
        
        ShareStoreRecordBase ret = new ShareStoreRecordBase();
        ret.setId(PublicFunction.String2int(id));
        ret.setContent(content);
        ret.setLogo(parsePic(logo));
        ret.setTitle(title);
        ret.setHits(PublicFunction.String2int(hits));
        ret.setZans(PublicFunction.String2int(zan));
        ret.setAddtime(PublicFunction.String2int(addtime));
        return ret;
    }
    
    public static NearByUser parseNearByUser(JSONObject aJson)
    {
    	// The user is read from the "user" key here, not from "base" as in parseMayKnowFriend.
    	JSONObject base = PublicFunction.getJSONObject(aJson,"user");
    	String distance = PublicFunction.getJSONString(aJson,"distance");
    	String sex = PublicFunction.getJSONString(aJson,"sex");
    	String addtime = PublicFunction.getJSONString(aJson,"addtime");
    	String content = PublicFunction.getJSONString(aJson,"content");
    	String birthday = PublicFunction.getJSONString(aJson,"birthday");
    	
    	NearByUser ret = new NearByUser();
    	ret.setUser(parseUserBase(base));
    	// addtime and birthday are scaled by 1000 into longs; with the long literal an addtime of
    	// "3" becomes 3000 without int overflow. distance and sex become plain ints.
    	ret.setAddtime(1000L*(PublicFunction.String2int(addtime)));
    	ret.setBirthday(1000L*(PublicFunction.String2int(birthday)));
    	ret.setDistance(PublicFunction.String2int(distance));
    	ret.setSex(PublicFunction.String2int(sex));
    	ret.setContent(content);
    	return ret;
    }
    
    public static StoreZan parseStoreZan(JSONObject aJson)
    {
    	// Builds a StoreZan whose addtime is scaled by 1000L into a long. zan_id and store_id are
    	// plain ints.
    	String zan_id = PublicFunction.getJSONString(aJson, "zan_id");
		String store_id = PublicFunction.getJSONString(aJson, "store_id");
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		
		StoreZan tStoreZan = new StoreZan();
		tStoreZan.setAddtime(1000L*PublicFunction.String2int(addtime));
		tStoreZan.setAuthor(parseUserBase(author));
		tStoreZan.setStore_id(PublicFunction.String2int(store_id));
		tStoreZan.setZan_id(PublicFunction.String2int(zan_id));
		
    	return tStoreZan;
    }
    
    public static StoreAddressInfo parseStoreAddressInfo(JSONObject aJSONObject)
    {
    	// Copies eight address strings verbatim with no conversion. parseLocation reaches this
    	// through an embedded JSON string.
    	StoreAddressInfo ret = new StoreAddressInfo();
    	ret.setCity(PublicFunction.getJSONString(aJSONObject,"city"));
    	ret.setSubcity(PublicFunction.getJSONString(aJSONObject,"subcity"));
    	ret.setRoad(PublicFunction.getJSONString(aJSONObject,"road"));
    	ret.setSubroad(PublicFunction.getJSONString(aJSONObject,"subroad"));
    	ret.setRemark(PublicFunction.getJSONString(aJSONObject,"remark"));
    	ret.setSubdistrict(PublicFunction.getJSONString(aJSONObject,"subdistrict"));
    	ret.setDistrict(PublicFunction.getJSONString(aJSONObject,"district"));
    	ret.setDetail(PublicFunction.getJSONString(aJSONObject,"detail"));
    	return ret;
    }

	/**
	 * Maps a store search hit. The store itself, the highlight "tips", the "share" summary and the
	 * "food" summary are separate nested objects. distance stays a string.
	 */
	public static SearchStore parseSearchStore(JSONObject aJSONObject)
    {
		SearchStore ret = new SearchStore();
		JSONObject store = PublicFunction.getJSONObject(aJSONObject,"store");
		JSONObject tips = PublicFunction.getJSONObject(aJSONObject,"tips");
		JSONObject share = PublicFunction.getJSONObject(aJSONObject,"share");
		JSONObject food = PublicFunction.getJSONObject(aJSONObject,"food");
		String offset = PublicFunction.getJSONString(aJSONObject,"offset");
        String distance = PublicFunction.getJSONString(aJSONObject,"distance");
        
		ret.setStorebase(parseStoreBase(store));
		
		// The tips fields come from the nested "tips" object, not from the store object.
		ret.setTips_storename(PublicFunction.getJSONString(tips,"storename"));
		ret.setTips_address(PublicFunction.getJSONString(tips,"address"));
		
		// share and food each carry their own total and content; the totals become ints.
		ret.setShare_total(PublicFunction.String2int(PublicFunction.getJSONString(share,"total")));
		ret.setShare_content(PublicFunction.getJSONString(share,"content"));
		
		ret.setFood_total(PublicFunction.String2int(PublicFunction.getJSONString(food,"total")));
		ret.setFood_content(PublicFunction.getJSONString(food,"content"));
		ret.setDistance(distance);
		// offset is only set when the string is non-empty, so a missing offset leaves the model's
		// default in place instead of storing a String2int result.
		if (offset!=null && offset.length()>0) {
			ret.setOffset(PublicFunction.String2int(offset));
		}
    	return ret;
    }

    public static SearchStoreShare parseSearchStoreShare(JSONObject aJSONObject)
    {
        SearchStoreShare ret = new SearchStoreShare();
        // Same layout as parseSearchStore but around a share: the share object, the tips and an
        // optional offset.
        JSONObject share = PublicFunction.getJSONObject(aJSONObject,"share");
        JSONObject tips = PublicFunction.getJSONObject(aJSONObject,"tips");
        String offset = PublicFunction.getJSONString(aJSONObject,"offset");
        
        ret.setSharebase(parseShareBase(share));
        ret.setTips_content(PublicFunction.getJSONString(tips,"content"));
        ret.setTips_foodname(PublicFunction.getJSONString(tips,"foodname"));
        // The same non-empty guard as in parseSearchStore keeps the model's default offset when
        // the key is missing or empty.
        if (offset!=null && offset.length()>0) {
            ret.setOffset(PublicFunction.String2int(offset));
        }
        return ret;
    }

    
    public static FindStoreInfo parseFindStoreInfo(JSONObject aJson)
    {
    	// Pairs a store with the users attached to it under "user".
    	FindStoreInfo ret = new FindStoreInfo();
    	JSONObject store = PublicFunction.getJSONObject(aJson,"store");
    	JSONArray userlist = PublicFunction.getJSONArray(aJson,"user");
    	ret.setStoreBase(parseStoreBase(store));
		// The user array is only built and set when the JSON array is present and non-empty;
		// otherwise setUserbase is never called. Null or non-object entries leave null slots.
		if (userlist != null && userlist.length()>0) {
			UserBase[] users = new UserBase[userlist.length()];
			for (int i = 0; i < userlist.length(); i++) {
				if (!userlist.isNull(i)) {
					try {
						users[i] = parseUserBase(userlist.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			ret.setUserbase(users);
		}
    	return ret;
    }
    
    public static StarBase parseStarBase(JSONObject aJson)
    {
    	// Maps a star rating entry. addtime is scaled by 1000 (1000l is a long literal), while id
    	// and star are plain ints.
    	String id = PublicFunction.getJSONString(aJson, "id");
		String star = PublicFunction.getJSONString(aJson, "star");
		String content = PublicFunction.getJSONString(aJson, "content");
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		
		StarBase ret = new StarBase();
		ret.setId(PublicFunction.String2int(id));
		ret.setAddtime(1000l*PublicFunction.String2int(addtime));
		ret.setAuthor(parseUserBase(author));
		ret.setContent(content);
		ret.setStar(PublicFunction.String2int(star));
		return ret;
    }
    
    /**
     * Builds a GpsLocation. gps, pic, city and location_store_name are kept as raw strings, and
     * only city_id is converted to an int.
     */
    public static GpsLocation parseLocation(JSONObject aJson)
    {
    	String city_id = PublicFunction.getJSONString(aJson, "city_id");
		String city = PublicFunction.getJSONString(aJson, "city");
		String address = PublicFunction.getJSONString(aJson, "address");
		String gps = PublicFunction.getJSONString(aJson, "gps");
		String pic = PublicFunction.getJSONString(aJson, "pic");
		String location_store_name = PublicFunction.getJSONString(aJson, "location_store_name");
		
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		
		GpsLocation tLocation = new GpsLocation();
		tLocation.setCity_id(PublicFunction.String2int(city_id));
		tLocation.setCity(city);
		
		// The "address" value arrives as a string that itself contains JSON, so it is parsed a
		// second time. An empty or missing string skips this step, and a parse failure of any kind
		// is printed and leaves the address unset rather than aborting the whole location.
		try {
			if (address !=null && address.length()>0) {
				tLocation.setAddress(parseStoreAddressInfo(new JSONObject(address)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tLocation.setLocation_store_name(location_store_name);
		tLocation.setGps(gps);
		tLocation.setPic(pic);
		
		// The author is always parsed, so the location gets a UserBase even when the key is
		// absent.
		tLocation.setAuthor(parseUserBase(author));
		return tLocation;
    }

    public static StoreNear parseStoreNear(JSONObject aJson)
    {
    	StoreNear t = new StoreNear();
    	// distance stays a string, and only usertotal is converted to an int.
    	String distance = PublicFunction.getJSONString(aJson,"distance");
    	String usertotal = PublicFunction.getJSONString(aJson,"usertotal");
    	JSONObject tstore = PublicFunction.getJSONObject(aJson,"store");
    	
    	t.setDistance(distance);
    	t.setStore(parseStoreBase(tstore));
    	t.setUsertotal(PublicFunction.String2int(usertotal));
    	return t;
    }

    public static FriendStoreNear parseFriendStoreNear(JSONObject aJson)
    {
    	// Like parseStoreNear, plus a user list and a check flag. The user array is only set when
    	// non-empty, with null slots for null or non-object entries.
    	FriendStoreNear t = new FriendStoreNear();
    	String distance = PublicFunction.getJSONString(aJson,"distance");
    	String usertotal = PublicFunction.getJSONString(aJson,"usertotal");
    	JSONObject tstore = PublicFunction.getJSONObject(aJson,"store");
    	String ischeck = PublicFunction.getJSONString(aJson,"ischeck");

    	JSONArray user = PublicFunction.getJSONArray(aJson,"user");
    	if (user != null && user.length()>0) {
			UserBase[] users = new UserBase[user.length()];
			for (int i = 0; i < user.length(); i++) {
				if (!user.isNull(i)) {
					try {
						JSONObject tjson = user.getJSONObject(i);
						users[i] = parseUserBase(tjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			t.setUserBase(users);
		}
    	
    	t.setDistance(distance);
    	t.setStoreBase(parseStoreBase(tstore));
    	t.setUsertotal(PublicFunction.String2int(usertotal));
    	// The flag is true only for exactly the string "1"; "0", other text or a missing key all
    	// give false.
    	t.setIscheck(ischeck!=null&&ischeck.equals("1")?true:false);
    	return t;
    }
    
    public static StorePhones parseStorePhones(JSONObject aJson)
    {
    	// Every field is applied only when its key yields a non-null value, so absent keys leave
    	// the StorePhones defaults untouched instead of overwriting them.
    	StorePhones t = new StorePhones();
    	String phone = PublicFunction.getJSONString(aJson,"phone");
    	String dial = PublicFunction.getJSONString(aJson,"dial");
    	String id = PublicFunction.getJSONString(aJson,"id");
    	String country_code = PublicFunction.getJSONString(aJson,"country_code");
    	String ophone = PublicFunction.getJSONString(aJson,"ophone");
    	String type = PublicFunction.getJSONString(aJson,"type");
    	
    	JSONObject author = PublicFunction.getJSONObject(aJson,"author");
    	if (country_code != null) {
			t.setCountry_code(country_code);
		}
    	if (ophone!=null) {
			t.setOphone(ophone);
		}
    	if (type!=null) {
			// type and id are converted to ints. phone, dial, country_code and ophone stay
			// strings.
			t.setType(PublicFunction.String2int(type));
		}
    	if (id!=null) {
			t.setId(PublicFunction.String2int(id));
		}
    	if (phone!=null) {
			t.setPhone(phone);
		}
    	if (dial!=null) {
			t.setDial(dial);
		}
    	// The author is parsed only when present, so getAuthor can stay at its default rather than
    	// holding an empty UserBase.
    	if (author!=null) {
			t.setAuthor(parseUserBase(author));
		}
    	return t;
    }
    
    public static DialogBase parseDialogBase(JSONObject aJson)
    {
    	DialogBase t = new DialogBase();
    	// The creator is stored as the raw id string from the "creator" key, not as a UserBase.
    	// totalmembers becomes the member count.
    	String id = PublicFunction.getJSONString(aJson,"id");
    	String creatorid = PublicFunction.getJSONString(aJson,"creator");
    	String subject = PublicFunction.getJSONString(aJson,"subject");
    	String remarksubject = PublicFunction.getJSONString(aJson,"remarksubject");
    	String totalmembers = PublicFunction.getJSONString(aJson,"totalmembers");
    	JSONObject logo = PublicFunction.getJSONObject(aJson,"logo");
    	
    	t.setId(PublicFunction.String2int(id));
    	t.setCreatorid(creatorid);
    	t.setSubject(subject);
    	t.setRemarksubject(remarksubject);
    	t.setMembercount(PublicFunction.String2int(totalmembers));
    	t.setLogo(parsePic(logo));
    	return t;
    }
    
    public static MessageCenterBase parseMessageCenterBase(JSONObject aJson)
    {
    	// The user is always parsed. The store is parsed only when "storebase" is present, and
    	// time is scaled by 1000 into a long.
    	MessageCenterBase t = new MessageCenterBase();
    	JSONObject userbase = PublicFunction.getJSONObject(aJson,"userbase");
    	JSONObject storebase = PublicFunction.getJSONObject(aJson,"storebase");
    	String time = PublicFunction.getJSONString(aJson,"time");
    	String content = PublicFunction.getJSONString(aJson,"content");
    	
    	t.setUserbase(parseUserBase(userbase));
    	if (storebase != null) {
			t.setStorebase(parseStoreBase(storebase));
		}
    	t.setTime(1000l*PublicFunction.String2int(time));
    	t.setContent(content);
    	return t;
    }
    
    public static MessageCenterInfo parseMessageCenterInfo(JSONObject aJson)
    {
    	// Wraps a parsed MessageCenterBase with a fixed id of -1L and an unread flag, whatever the
    	// JSON holds; only the base comes from the server.
    	MessageCenterInfo t = new MessageCenterInfo();
    	MessageCenterBase tt = parseMessageCenterBase(aJson);
    	t.setBase(tt);
    	t.setId(-1L);
    	t.setRead(false);
    	return t;
    }
    
    public static DialogDetailBase parseDialogDetailBase(JSONObject aJson)
    {
    	// Combines the dialog's base with its member list and two switches. Each switch is true
    	// only when its string is exactly "1".
    	DialogDetailBase t = new DialogDetailBase();
    	JSONObject dialog = PublicFunction.getJSONObject(aJson,"dialog");
    	JSONArray members = PublicFunction.getJSONArray(aJson,"members");
    	String ifpush = PublicFunction.getJSONString(aJson,"ifpush");
    	String ifname = PublicFunction.getJSONString(aJson,"ifname");
    	
    	t.setBase(parseDialogBase(dialog));
    	t.setPushEnable(ifpush != null && ifpush.equals("1")?true:false);
    	t.setShowNameEnable(ifname != null && ifname.equals("1")?true:false);
    	// Members are only set when the array is non-empty, and each null or non-object entry
    	// leaves a null slot.
    	if (members != null && members.length()>0) {
			UserBase[] users = new UserBase[members.length()];
			for (int i = 0; i < members.length(); i++) {
				if (!members.isNull(i)) {
					try {
						JSONObject tjson = members.getJSONObject(i);
						users[i] = parseUserBase(tjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			t.setUserbase(users);
		}
    	
    	return t;
    }

    public static CommonFriends parseCommonFriends(JSONObject aJson)
    {
    	// Pairs a UserBase from "userbase" with a storetotal count converted to an int.
    	CommonFriends ret = new CommonFriends();
    	String storetotal  = PublicFunction.getJSONString(aJson,"storetotal");
    	JSONObject userbase = PublicFunction.getJSONObject(aJson,"userbase");
    	ret.setStoretotal(PublicFunction.String2int(storetotal));
    	ret.setUserbase(parseUserBase(userbase));
    	return ret;
    }
    
    public static ContactFriend parseContactFriend(JSONObject aJson)
    {
    	// The id is kept as a string, unlike most ids here, which go through String2int. The user
    	// comes from the "user" key.
    	ContactFriend ret = new ContactFriend();
    	String id  = PublicFunction.getJSONString(aJson,"id");
    	String type  = PublicFunction.getJSONString(aJson,"type");
    	JSONObject base  = PublicFunction.getJSONObject(aJson,"user");
    	String storetotal  = PublicFunction.getJSONString(aJson,"storetotal");
    	String name  = PublicFunction.getJSONString(aJson,"name");
    	String pinyin  = PublicFunction.getJSONString(aJson,"pinyin");
    	String phone  = PublicFunction.getJSONString(aJson,"phone");
    	
    	ret.setId(id);
    	ret.setType(PublicFunction.String2int(type));
    	ret.setBase(parseUserBase(base));
    	ret.setStoretotal(PublicFunction.String2int(storetotal));
    	ret.setName(name);
    	ret.setPinyin(pinyin);
    	ret.setPhone(phone);
    	return ret;
    }
    
    /**
     * Maps a user search hit. storetotal feeds favstoretotal and phone feeds number. iffriend is
     * true only when its converted value equals 1, whereas other flags in this class compare the
     * raw string with "1".
     */
    public static SearchUserBase parseSearchUserBase(JSONObject aJson)
    {
    	SearchUserBase ret = new SearchUserBase();
    	String type  = PublicFunction.getJSONString(aJson,"type");
    	String storetotal  = PublicFunction.getJSONString(aJson,"storetotal");
    	String keytype  = PublicFunction.getJSONString(aJson,"keytype");
    	String iffriend  = PublicFunction.getJSONString(aJson,"iffriend");
    	String phone  = PublicFunction.getJSONString(aJson,"phone");
    	String name  = PublicFunction.getJSONString(aJson,"name");
    	JSONObject base  = PublicFunction.getJSONObject(aJson,"base");
    	
    	ret.setType(PublicFunction.String2int(type));
    	ret.setFavstoretotal(PublicFunction.String2int(storetotal));
    	ret.setKeytype(PublicFunction.String2int(keytype));
    	ret.setIsfriend(PublicFunction.String2int(iffriend)==1);
    	ret.setNumber(phone);
    	ret.setName(name);
    	ret.setUserbase(parseUserBase(base));
    	return ret;
    }
    
    public static FriendBase parseFriendBase(JSONObject aJson)
    {
    	// text, recent and timeout are read from the nested "newsinfo" object, not the top level.
    	// Only timeout becomes an int.
    	FriendBase t  = new FriendBase();
    	JSONObject base  = PublicFunction.getJSONObject(aJson,"base");
    	JSONObject newsinfo  = PublicFunction.getJSONObject(aJson,"newsinfo");
    	String text  = PublicFunction.getJSONString(newsinfo,"text");
    	String recent  = PublicFunction.getJSONString(newsinfo,"recent");
    	String timeout  = PublicFunction.getJSONString(newsinfo,"timeout");
    	
    	t.setBase(parseUserBase(base));
    	t.setText(text);
    	t.setRecent(recent);
    	t.setTimeout(PublicFunction.String2int(timeout));
    	return t;
    }
    
    public static FriendStoreUpdate parseFriendStoreUpdate(JSONObject aJson)
    {
    	// The store is under "store". userid stays a string, and pushtime becomes an int without
    	// scaling.
    	FriendStoreUpdate t = new FriendStoreUpdate();
    	JSONObject stores = PublicFunction.getJSONObject(aJson,"store");
    	String userid = PublicFunction.getJSONString(aJson,"userid");
    	String pushtime = PublicFunction.getJSONString(aJson,"pushtime");
    	
    	t.setStore(parseStoreBase(stores));
    	t.setUser_id(userid);
    	t.setPushtime(PublicFunction.String2int(pushtime));
    	return t;
    }
    
    public static FriendShareCount parseFriendShareCount(JSONObject aJson)
    {
    	// Pairs a count read from "share_count" with the "user_id" string.
    	FriendShareCount t = new FriendShareCount();

    	String share_count = PublicFunction.getJSONString(aJson,"share_count");
    	String userid = PublicFunction.getJSONString(aJson,"user_id");
    	
    	t.setShare_count(PublicFunction.String2int(share_count));
    	t.setUser_id(userid);
    	return t;
    }

    public static FriendStoreCount parseFriendStoreCount(JSONObject aJson)
    {
    	// Same shape as parseFriendShareCount, but the count key is "store_count".
    	FriendStoreCount t = new FriendStoreCount();
    	String count = PublicFunction.getJSONString(aJson,"store_count");
    	String userid = PublicFunction.getJSONString(aJson,"user_id");
    	
    	t.setCount(PublicFunction.String2int(count));
    	t.setUser_id(userid);
    	return t;
    }
    
    /**
     * The comment body is read from the "reply" key and parsed as a ShareComment; the share's
     * picture is a separate sibling object.
     */
    public static ShareAtCommon parseShareAtComment(JSONObject aJson)
    {
    	JSONObject comment = PublicFunction.getJSONObject(aJson,"reply");
    	JSONObject pic = PublicFunction.getJSONObject(aJson,"pic");
    	
        ShareAtCommon comm = new ShareAtCommon();
        comm.setPic(parsePic(pic));
        comm.setReply(parseShareComment(comment));
        return comm;
    }
    
    public static ShareComment parseShareComment(JSONObject aJson)
    {
    	// share_id, id, pid and addtime all become ints; addtime is stored unscaled.
    	String share_id = PublicFunction.getJSONString(aJson, "share_id");
    	String id = PublicFunction.getJSONString(aJson, "id");
    	String pid = PublicFunction.getJSONString(aJson, "pid");
    	String content = PublicFunction.getJSONString(aJson, "content");
    	String addtime = PublicFunction.getJSONString(aJson, "addtime");
    	
    	JSONObject author = PublicFunction.getJSONObject(aJson, "author");
    	JSONObject receiver = PublicFunction.getJSONObject(aJson, "receiver");
    	JSONObject pic = PublicFunction.getJSONObject(aJson, "pic");
    	
    	ShareComment t = new ShareComment();
    	t.setShare_id(PublicFunction.String2int(share_id));
    	t.setId(PublicFunction.String2int(id));
    	t.setPid(PublicFunction.String2int(pid));
    	t.setAddtime(PublicFunction.String2int(addtime));
    	t.setContent(content);
    	t.setAuthor(parseUserBase(author));
    	// The receiver is parsed only when present, so a comment without a receiver keeps the
    	// model's default, while the author is always parsed.
    	if (receiver != null){
    		t.setReceiver(parseUserBase(receiver));
    	}
    	t.setPic(parsePic(pic));
    	return t;
    }
    
    public static ShareZan parseShareZan(JSONObject aJson)
    {
    	// Builds a ShareZan with int ids and an unscaled int addtime. bubbleSort later orders
    	// these by that addtime.
    	String share_id = PublicFunction.getJSONString(aJson, "share_id");
		String zan_id = PublicFunction.getJSONString(aJson, "zan_id");
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		
		ShareZan t = new ShareZan();
		t.setShare_id(PublicFunction.String2int(share_id));
		t.setZan_id(PublicFunction.String2int(zan_id));
		t.setAddtime(PublicFunction.String2int(addtime));
		t.setAuthor(parseUserBase(author));
		return t;
    }
    
    public static ShareAtZan parseShareAtZan(JSONObject aJson)
    {
    	// Wraps a zan object from "zan" together with the share's picture from "pic".
    	JSONObject z= PublicFunction.getJSONObject(aJson,"zan");
        JSONObject pic = PublicFunction.getJSONObject(aJson,"pic");
        ShareAtZan t = new ShareAtZan();
    	t.setZan(parseShareZan(z));
    	t.setPic(parsePic(pic));
    	return t;
    }
    
    /**
     * Builds the full share view: the base share, its comments and its zans. is_zan and zantotal
     * are stored on the ShareBase object rather than on the ShareDetail.
     */
    public static ShareDetail parseShareDetail(JSONObject aJson)
    {
		String is_zan =  PublicFunction.getJSONString(aJson, "is_zan");
		
		JSONObject base =  PublicFunction.getJSONObject(aJson, "base");
		JSONArray  comments = PublicFunction.getJSONArray(aJson,"comments");
		JSONArray  zans = PublicFunction.getJSONArray(aJson,"zans");
		String			   zantotal = PublicFunction.getJSONString(aJson, "zantotal");
		
		ShareDetail t = new ShareDetail();
		ShareBase tShareBase = parseShareBase(base);
		// setZantotal runs after setBase on purpose-free grounds: ShareDetail holds the same
		// ShareBase reference, so later changes still reach it.
		tShareBase.setIsZan(PublicFunction.String2int(is_zan));
		t.setBase(tShareBase);
		tShareBase.setZantotal(PublicFunction.String2int(zantotal));
		
	    if (comments != null && comments.length()>0)
	    {
	    	// Comments keep the server order, with null slots for null or non-object entries, and
	    	// are only set when the array is non-empty.
	    	ShareComment[] tShareComment = new ShareComment[comments.length()];
	    	for (int i = 0; i < comments.length(); i++) {
				if (!comments.isNull(i)) {
					try {
						JSONObject tjson = comments.getJSONObject(i);
						tShareComment[i] = parseShareComment(tjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	    	t.setComments(tShareComment);
	    }
	    
	    if (zans != null && zans.length()>0)
	    {
	    	ShareZan[] tShareZan = new ShareZan[zans.length()];
	    	for (int i = 0; i < zans.length(); i++) {
				if (!zans.isNull(i)) {
					try {
						JSONObject tjson = zans.getJSONObject(i);
						tShareZan[i] = parseShareZan(tjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	    	// Zans are reordered in place, newest addtime first, with null slots moved to the end.
	    	t.setZans(bubbleSort(tShareZan));
	    }
    	return t;
    }
    
    /**
     * Sorts in place and returns the same array, using a pairwise exchange sort. Each later
     * non-null element with a larger addtime, or any non-null one when slot i is null, is swapped
     * into slot i. For addtimes [5, null, 9] the steps give [9, null, 5] and then [9, 5, null].
     * Equal addtimes are never swapped directly, but their relative order can still change, and
     * arrays of length 0 or 1 skip the loops.
     */
    public static ShareZan[] bubbleSort(ShareZan[] args) {  
		for (int i = 0; i < args.length - 1; i++) {  
			for (int j=i+1; j < args.length; j++) {  
				// Because of the strict "<", a tie triggers no swap; the null test on args[i]
				// moves any non-null value ahead of a null slot.
				if(args[j] != null && (args[i] == null || args[i].getAddtime() < (args[j].getAddtime()))) {  
					ShareZan temp = args[i];  
					args[i] = args[j];
					args[j] = temp;  
				}  
			}  
		}
		return args; 
	} 
    
    public static StoreNames parseStoreName(JSONObject aJson){
    	StoreNames t = new StoreNames();
    	// id and addtime become ints, while name and name_pinyin stay strings. The author is
    	// always parsed.
    	String id = PublicFunction.getJSONString(aJson, "id");
    	String name = PublicFunction.getJSONString(aJson, "name");
    	String addtime = PublicFunction.getJSONString(aJson, "addtime");
    	String name_pinyin = PublicFunction.getJSONString(aJson, "name_pinyin");
    	
    	JSONObject author = PublicFunction.getJSONObject(aJson, "author");
    	
    	t.setId(PublicFunction.String2int(id));
    	t.setName(name);
    	t.setName_pinyin(name_pinyin);
    	t.setAddtime(PublicFunction.String2int(addtime));
    	t.setAuthor(parseUserBase(author));
    	
    	return t;
    }
    
    public static StoreLogos parseStoreLogo(JSONObject aJson)
    {
    	StoreLogos t = new StoreLogos();
    	// The logo is a nested picture object parsed with parsePic. id and addtime become ints.
    	String id = PublicFunction.getJSONString(aJson, "id");
    	String addtime = PublicFunction.getJSONString(aJson, "addtime");
    	
    	JSONObject author = PublicFunction.getJSONObject(aJson, "author");
    	JSONObject logo = PublicFunction.getJSONObject(aJson, "logo");
    	
    	t.setId(PublicFunction.String2int(id));
    	t.setLogo(parsePic(logo));
    	t.setAddtime(PublicFunction.String2int(addtime));
    	t.setAuthor(parseUserBase(author));
    			
    	return t;
    }
    
    public static StoreTags parseStoreTag(JSONObject aJson)
    {
    	StoreTags t = new StoreTags();
    	// A tag has no addtime key; only id is converted, while content and background stay
    	// strings.
    	String id = PublicFunction.getJSONString(aJson, "id");
    	String content = PublicFunction.getJSONString(aJson, "content");
    	String background = PublicFunction.getJSONString(aJson, "background");
    	
    	JSONObject author = PublicFunction.getJSONObject(aJson, "author");
    	
    	t.setId(PublicFunction.String2int(id));
    	t.setContent(content);
    	t.setBackground(background);
    	t.setAuthor(parseUserBase(author));
    	
    	return t;
    }
    
    public static StoreWifiTag parseStoreWifiTag(JSONObject aJson)
    {
    	StoreWifiTag t = new StoreWifiTag();
    	String id = PublicFunction.getJSONString(aJson, "id");
    	// The "wifiname" key feeds setWifi and "wifipwd" feeds setWifiPwd. id and addtime become
    	// ints.
    	String wifi = PublicFunction.getJSONString(aJson, "wifiname");
    	String wifipwd = PublicFunction.getJSONString(aJson, "wifipwd");
    	String background = PublicFunction.getJSONString(aJson, "background");
    	String addtime = PublicFunction.getJSONString(aJson, "addtime");
    	
    	JSONObject author = PublicFunction.getJSONObject(aJson, "author");
    	
    	t.setId(PublicFunction.String2int(id));
    	t.setWifi(wifi);
    	t.setWifiPwd(wifipwd);
    	t.setAddtime(PublicFunction.String2int(addtime));
    	t.setBackground(background);
    	t.setAuthor(parseUserBase(author));
    	
    	return t;
    }
    
    /**
     * Maps a full store page. location, logo and name are nested objects handed to parseLocation,
     * parseStoreLogo and parseStoreName. In contrast, parseStoreBase reads name as a plain string
     * and logo as a bare picture.
     */
    public static StoreDetail parseStoreDetail(JSONObject aJson){
    	
    	String id = PublicFunction.getJSONString(aJson, "id");
    	String friends = PublicFunction.getJSONString(aJson, "friends");
		String friend_shares = PublicFunction.getJSONString(aJson, "friend_shares");
		String shares = PublicFunction.getJSONString(aJson, "shares");
		String is_add = PublicFunction.getJSONString(aJson, "is_add");
		
		JSONArray phone = PublicFunction.getJSONArray(aJson, "phone");
		
		JSONObject location = PublicFunction.getJSONObject(aJson, "location");
		JSONObject logo = PublicFunction.getJSONObject(aJson, "logo");
		JSONObject name = PublicFunction.getJSONObject(aJson, "name");
		
		String star = PublicFunction.getJSONString(aJson, "star");
		String ifstay = PublicFunction.getJSONString(aJson, "ifstay");
		String ifgroup = PublicFunction.getJSONString(aJson, "ifgroup");
		
		String store_num = PublicFunction.getJSONString(aJson, "store_num");
		
		StoreDetail ret = new StoreDetail();
		ret.setId(PublicFunction.String2int(id));
		ret.setFriends(PublicFunction.String2int(friends));
		ret.setFriend_shares(PublicFunction.String2int(friend_shares));
		ret.setShares(PublicFunction.String2int(shares));
		ret.setIs_add(PublicFunction.String2int(is_add));
		ret.setStar(PublicFunction.String2int(star));
		// "ifstay" and "ifgroup" map to the stay and tuan flags, each true only for exactly "1".
		ret.setStay(ifstay!=null&&ifstay.equals("1")?true:false);
		ret.setTuan(ifgroup!=null&&ifgroup.equals("1")?true:false);
		int intstore_num = PublicFunction.String2int(store_num);
		ret.setStorenum(intstore_num);
		
		// Phones are set only when the array is non-empty, with null slots for null or non-object
		// entries, just as in parseStoreBase.
		if (phone != null && phone.length()>0) {
			StorePhones[] phonearray = new StorePhones[phone.length()];
			for (int i = 0; i < phone.length(); i++) {
				if (!phone.isNull(i)) {
					try {
						phonearray[i] = parseStorePhones(phone.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			ret.setPhone(phonearray);
		}
		ret.setLocation(parseLocation(location));
		ret.setLogo(parseStoreLogo(logo));
		ret.setName(parseStoreName(name));
    	return ret;
    }
    
    /**
     * Central store mapper, reused by most other parsers. It keeps the raw JSON text alongside the
     * parsed fields and clamps three rating counts at zero.
     */
    public static StoreBase parseStoreBase(JSONObject aJson){
    	
    	String id = PublicFunction.getJSONString(aJson, "id");
		JSONObject location = PublicFunction.getJSONObject(aJson, "location");
		String name = PublicFunction.getJSONString(aJson, "name");
		String name_pinyin = PublicFunction.getJSONString(aJson, "name_pinyin");
		JSONObject logo = PublicFunction.getJSONObject(aJson, "logo");
		JSONArray phone = PublicFunction.getJSONArray(aJson, "phone");
		String is_add = PublicFunction.getJSONString(aJson, "is_add");
		
		String star = PublicFunction.getJSONString(aJson, "star");
		String selfstar = PublicFunction.getJSONString(aJson, "selfstar");
		
		String store_num = PublicFunction.getJSONString(aJson, "store_num");
		
		String ifstay = PublicFunction.getJSONString(aJson, "ifstay");
		String ifgroup = PublicFunction.getJSONString(aJson, "ifgroup");
		String startotal = PublicFunction.getJSONString(aJson, "startotal");
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		
		StoreBase tStoreBase = new StoreBase();
		tStoreBase.setId(PublicFunction.String2int(id));
		tStoreBase.setStay(ifstay!=null&&ifstay.equals("1")?true:false);
		tStoreBase.setTuan(ifgroup!=null&&ifgroup.equals("1")?true:false);
		// location is a nested object parsed into a GpsLocation here; name is a plain string and
		// logo a bare picture, unlike in parseStoreDetail.
		tStoreBase.setLocation(parseLocation(location));
		tStoreBase.setName(name);
		tStoreBase.setLogo(parsePic(logo));
		tStoreBase.setName_pinyin(name_pinyin);
		
    	int intstartotal = PublicFunction.String2int(startotal);
		int intaddtime = PublicFunction.String2int(addtime);
		int intstar = PublicFunction.String2int(star);
		int intselfstar = PublicFunction.String2int(selfstar);
		int intstore_num = PublicFunction.String2int(store_num);

		// The whole input object is kept as its toString text via setOrginalData, or as null when
		// there was no input object.
		tStoreBase.setOrginalData(aJson != null ? aJson.toString() : null);
		
		// Negative values of startotal, star and selfstar are each raised to 0, so "-1" stores 0.
		// store_num is stored without clamping.
		if(intstartotal < 0){
			intstartotal = 0;
		}
		tStoreBase.setStarTotal(intstartotal);
		
		if(intstar < 0){
			intstar = 0;
		}
		tStoreBase.setStar(intstar);
		if (intselfstar<0){
			intselfstar=0;
		}
		tStoreBase.setSelfstar(intselfstar);
		tStoreBase.setStorenum(intstore_num);
		
		// Phones are set only when the array is non-empty; null or non-object entries leave null
		// slots.
		if (phone != null && phone.length()>0) {
			StorePhones[] phonearray = new StorePhones[phone.length()];
			for (int i = 0; i < phone.length(); i++) {
				if (!phone.isNull(i)) {
					try {
						phonearray[i] = parseStorePhones(phone.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			tStoreBase.setPhone(phonearray);
		}
		
		// addtime is stored as an unscaled int.
		tStoreBase.setAddtime(intaddtime);
		tStoreBase.setIs_add(PublicFunction.String2int(is_add));
    	return tStoreBase;
    }
    
    public static StoreNotice parseStoreNotice(JSONObject aJson){
    	
    	// Maps a change notice holding the store both before ("oldinfo") and after ("newinfo"),
    	// each through parseStoreBase. type goes through String2int and then StoreNotice.getType;
    	// time stays an unscaled int.
    	String notice_id = PublicFunction.getJSONString(aJson, "notice_id");
    	String store_id = PublicFunction.getJSONString(aJson, "store_id");
		String time = PublicFunction.getJSONString(aJson, "time");
		String type = PublicFunction.getJSONString(aJson, "type");
		
    	JSONObject oldStoreBase = PublicFunction.getJSONObject(aJson, "oldinfo");
		JSONObject newStoreBase = PublicFunction.getJSONObject(aJson, "newinfo");
		
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		
		StoreNotice ret = new StoreNotice();
		ret.setType(StoreNotice.getType(PublicFunction.String2int(type)));
		ret.set_new(parseStoreBase(newStoreBase));
		ret.set_old(parseStoreBase(oldStoreBase));
		ret.setAuthor(parseUserBase(author));
		ret.setNotice_id(PublicFunction.String2int(notice_id));
		ret.setTime(PublicFunction.String2int(time));
		ret.setStore_id(PublicFunction.String2int(store_id));
    	return ret;
    }
    
    public static FriendStore parseFriendStore(JSONObject aJson)
    {
    	// Unlike the other list mappers, friends stays an explicit null when the array is absent
    	// or empty, and that null is passed to setFriends.
    	JSONObject store = PublicFunction.getJSONObject(aJson,"store");
    	JSONObject author = PublicFunction.getJSONObject(aJson,"author");
    	JSONArray friendsjson = PublicFunction.getJSONArray(aJson, "friends");
    	String pushtime = PublicFunction.getJSONString(aJson, "pushtime");

    	UserBase[] friends = null;
    	
    	if (friendsjson != null && friendsjson.length()>0) {
			friends = new UserBase[friendsjson.length()];
			for (int i = 0; i < friendsjson.length(); i++) {
				if (!friendsjson.isNull(i)) {
					try {
						friends[i] = parseUserBase(friendsjson.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
 
		FriendStore ret = new FriendStore();
		ret.setAuthor(parseUserBase(author));
		ret.setPushtime(PublicFunction.String2int(pushtime));
		ret.setStore(parseStoreBase(store));
		ret.setFriends(friends);
		// The new, fav and zan flags are fixed at true, false and false for every parsed item;
		// nothing in the JSON sets them.
		ret.setNew(true);
		ret.setFav(false);
		ret.setZan(false);
    	return ret;
    }
    
    public static UserInfo parseUserInfo(JSONObject aJson){
    	
    	// Maps the full user profile. Note the key names: "remark_pinyin" and "contact_pinyin"
    	// feed the pinyin setters.
    	String user_id = PublicFunction.getJSONString(aJson, "user_id");
    	String user_num = PublicFunction.getJSONString(aJson, "user_num");
		String signature = PublicFunction.getJSONString(aJson, "signature");
		String name = PublicFunction.getJSONString(aJson, "name");
		String name_pinyin = PublicFunction.getJSONString(aJson, "name_pinyin");
		JSONObject head = PublicFunction.getJSONObject(aJson, "head");
		String sex = PublicFunction.getJSONString(aJson, "sex");
		String birthday = PublicFunction.getJSONString(aJson, "birthday");
		String friend_verify = PublicFunction.getJSONString(aJson, "friend_verify");
		
		String remark_name = PublicFunction.getJSONString(aJson,"remark_name");
		String remark_name_pinyin = PublicFunction.getJSONString(aJson,"remark_pinyin");
		String contact_name = PublicFunction.getJSONString(aJson, "contact_name");
		String contact_name_pinyin = PublicFunction.getJSONString(aJson, "contact_pinyin");
		
		String contactnum = PublicFunction.getJSONString(aJson, "contactnum");
		
		String ifverify = PublicFunction.getJSONString(aJson,"ifverify");
		String ifnear = PublicFunction.getJSONString(aJson,"ifnear");
		
		UserInfo t = new UserInfo();
		t.setUser_id(user_id);

		// ifverify is stored as an int, while ifnear becomes a boolean that is true only for
		// exactly "1".
		t.setIfverify(PublicFunction.String2int(ifverify));

		t.setName(name);
		t.setName_pinyin(name_pinyin);
		t.setHead(parsePic(head));
		t.setRemark_name(remark_name);
		t.setRemark_pinyin(remark_name_pinyin);
		t.setContact_name(contact_name);
		t.setContact_pinyin(contact_name_pinyin);
		t.setSex(PublicFunction.String2int(sex));
		// birthday is stored as an unscaled int here, whereas parseNearByUser scales it by 1000
		// into a long.
		t.setBirthday(PublicFunction.String2int(birthday));
		t.setFriend_verify(PublicFunction.String2int(friend_verify));
		t.setContactnum(PublicFunction.String2int(contactnum));
		t.setIfnear(ifnear!=null&&ifnear.equals("1")?true:false);
		t.setUser_num(user_num);
		t.setSignature(signature);
		return t;
    }
    
    public static ShowFavItem parseShowFavItem(JSONObject aJson)
    {
    	// id and addtime become ints, and the author is always parsed.
    	String id = PublicFunction.getJSONString(aJson, "id");
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		
		ShowFavItem t = new ShowFavItem();
		t.setAddtime(PublicFunction.String2int(addtime));
		t.setAuthor(parseUserBase(author));
		t.setId(PublicFunction.String2int(id));
    	return t;
    }
    
    public static UserBase parseUserBase(JSONObject aJson){
    	
    	// Shared user mapper, called by most other parsers. It always returns a new UserBase, and
    	// user_id and user_num stay strings.
    	String user_id = PublicFunction.getJSONString(aJson, "user_id");
		String name = PublicFunction.getJSONString(aJson, "name");
		
		String pinyin = PublicFunction.getJSONString(aJson, "pinyin");
		String user_num = PublicFunction.getJSONString(aJson, "user_num");
		String contact_name = PublicFunction.getJSONString(aJson, "contact_name");
		String contact_pinyin = PublicFunction.getJSONString(aJson, "contact_pinyin");
		
		String remark_name = PublicFunction.getJSONString(aJson,"remark_name");
		String remark_pinyin = PublicFunction.getJSONString(aJson,"remark_pinyin");
		JSONObject head = PublicFunction.getJSONObject(aJson, "head");
		
		UserBase t = new UserBase();
		t.setUser_id(user_id);
		t.setName(name);
		t.setContact_name(contact_name);
		t.setContact_pinyin(contact_pinyin);
		t.setRemark_name(remark_name);
		t.setRemark_pinyin(remark_pinyin);
		
		t.setPinyin(pinyin);
		// head is parsed with parsePic, so the user always gets a Pic object; user_num feeds
		// setUsernumber.
		t.setHead(parsePic(head));
		t.setUsernumber(user_num);
		return t;
    }
    
    public static FriendRequest parseFriendRequest(JSONObject aJson){
    	
    	// request_id, type and referer become ints. The message and referer_desc stay strings.
    	String request_id = PublicFunction.getJSONString(aJson, "request_id");
    	String type = PublicFunction.getJSONString(aJson, "type");
    	JSONObject user = PublicFunction.getJSONObject(aJson, "user");
    	String message = PublicFunction.getJSONString(aJson, "message");
    	String referer = PublicFunction.getJSONString(aJson, "referer");
    	String referer_desc = PublicFunction.getJSONString(aJson, "referer_desc");
    	
    	FriendRequest ret = new FriendRequest();
    	ret.setRequest_id(PublicFunction.String2int(request_id));
    	ret.setType(PublicFunction.String2int(type));
    	ret.setUser(parseUserBase(user));
    	ret.setMessage(message);
    	ret.setReferer(PublicFunction.String2int(referer));
    	ret.setReferer_desc(referer_desc);

    	return ret;
    }
    
    /**
     * Reads one object twice. First it is parsed as a whole StoreBase, since the store fields sit
     * at the top level, and then the friend-specific keys are read from the same object. addtime
     * is therefore read both by parseStoreBase and here.
     */
    public static FriendStoreBase parseFriendStoreBase(JSONObject aJson){
    	FriendStoreBase ret = new FriendStoreBase();
    	StoreBase tStoreBase = parseStoreBase(aJson);
    	ret.setStorebase(tStoreBase);
    	
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		String timeout = PublicFunction.getJSONString(aJson, "timeout");
		String usertotal = PublicFunction.getJSONString(aJson, "usertotal");
		JSONArray userlist = PublicFunction.getJSONArray(aJson, "user");
		String usernamelist = null;
		
		// Users are not kept as objects; only their display names from getshowName are joined with
		// commas. Two users named A and B give "A,B". Null or non-object entries are skipped, and
		// the list stays null when there are none.
		if (userlist != null && userlist.length()>0) {
			for (int i = 0; i < userlist.length(); i++) {
				if (!userlist.isNull(i)) {
					try {
						UserBase tfriends = parseUserBase(userlist.getJSONObject(i));
						// The first name starts the list without a leading comma; each later name
						// is appended after one.
						if (usernamelist==null) {
							usernamelist = tfriends.getshowName();
						}else {
							usernamelist = usernamelist+","+tfriends.getshowName();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
    	ret.setAddtime(PublicFunction.String2int(addtime));
    	ret.setTimeout(PublicFunction.String2int(timeout));
    	ret.setUsertotal(PublicFunction.String2int(usertotal));
		// The store id is copied from the already parsed StoreBase instead of being read again
		// from the JSON.
		ret.setStoreid(tStoreBase.getId());
		ret.setUsernamelist(usernamelist);
		return ret;
    }
    
    public static ShareAt parseShareAt(JSONObject aJson){
    	
    	// The share's picture comes from "share_pic". share_id, comment_id and addtime become
    	// ints.
    	JSONObject share_pic = PublicFunction.getJSONObject(aJson, "share_pic");
		String content = PublicFunction.getJSONString(aJson, "content");
		String share_id = PublicFunction.getJSONString(aJson, "share_id");
		String comment_id = PublicFunction.getJSONString(aJson, "comment_id");
		
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		
		ShareAt ret = new ShareAt();
		ret.setAddtime(PublicFunction.String2int(addtime));
		ret.setAuthor(parseUserBase(author));
		ret.setComment_id(PublicFunction.String2int(comment_id));
		ret.setContent(content);
		ret.setShare_id(PublicFunction.String2int(share_id));
		ret.setShare_pic(parsePic(share_pic));
    	return ret;
    }
    
    public static ShareBase parseShareBase(JSONObject aJson){
    	// Maps a share. address stays a plain string, unlike the nested address in parseLocation,
    	// and price stays a string.
    	String share_id = PublicFunction.getJSONString(aJson, "share_id");
		String store_id = PublicFunction.getJSONString(aJson, "store_id");
		String store_name = PublicFunction.getJSONString(aJson, "store_name");
		String food_name = PublicFunction.getJSONString(aJson, "food_name");
		String price = PublicFunction.getJSONString(aJson, "price");
		String address = PublicFunction.getJSONString(aJson, "address");
		
		JSONObject pic = PublicFunction.getJSONObject(aJson, "pic");
		
		String content = PublicFunction.getJSONString(aJson, "content");
		
		JSONObject author = PublicFunction.getJSONObject(aJson, "author");
		
		String addtime = PublicFunction.getJSONString(aJson, "addtime");
		String type = PublicFunction.getJSONString(aJson, "type");
		
		JSONObject storebase = PublicFunction.getJSONObject(aJson, "storebase");
		
		String ext =  PublicFunction.getJSONString(aJson, "ext");
		
		JSONObject video =  PublicFunction.getJSONObject(aJson, "video");
		
		ShareBase t = new ShareBase();
		t.setShare_id(PublicFunction.String2int(share_id));
		t.setStore_id(PublicFunction.String2int(store_id));
		t.setStore_name(store_name);
		t.setFood_name(food_name);
		t.setPrice(price);
		t.setAddress(address);
		t.setPic(parsePic(pic));
		t.setContent(content);
		t.setAuthor(parseUserBase(author));
		t.setAddtime(PublicFunction.String2int(addtime));
		t.setType(PublicFunction.String2int(type));
		// The store and the video are parsed unconditionally, so the share always holds a
		// StoreBase and a VideoBase object.
		t.setStorebase(parseStoreBase(storebase));
		t.setVideoBase(parseVideoBase(video));
		// ext is applied only when non-null, so a missing key keeps the model's default.
		if (ext != null) {
			t.setExt(ext);
		}
    	return t;
    }
    
    public static VideoBase parseVideoBase(JSONObject aJson){
		// vid becomes an int, and vurl stays a string.
		String vid = PublicFunction.getJSONString(aJson, "vid");
		String vurl = PublicFunction.getJSONString(aJson, "vurl");
		
		VideoBase t = new VideoBase();
		t.setVid(PublicFunction.String2int(vid));
		t.setVurl(vurl);
    	return t;
    }
    
    public static NetImageBase parseNetImageBase(JSONObject aJson)
    {
    	// Copies seven string fields with no numeric conversion, including width, height and
    	// offset.
    	NetImageBase t = new NetImageBase();
    	String small = PublicFunction.getJSONString(aJson, "small");
    	String middle = PublicFunction.getJSONString(aJson, "middle");
    	String large = PublicFunction.getJSONString(aJson, "large");
    	String width = PublicFunction.getJSONString(aJson, "width");
    	String height = PublicFunction.getJSONString(aJson, "height");
    	String offset= PublicFunction.getJSONString(aJson, "offset");
    	String type= PublicFunction.getJSONString(aJson, "type");
    	
    	t.setHeight(height);
    	t.setLarge(large);
    	t.setMiddle(middle);
    	t.setOffset(offset);
    	t.setSmall(small);
    	t.setType(type);
    	t.setWidth(width);
    	return t;
    }
}
