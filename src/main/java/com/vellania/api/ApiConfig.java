package com.vellania.api;

import android.content.Context;
import android.os.Build;

import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.config.ServerConfigUtils;
import com.vellania.model.ServerConfig;
import com.vellania.model.VideoBase;
import com.vellania.network.http.HttpTools;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口配置: 服务器地址(assets/midatra.config 的 "api_server")、公共参数、
 * 每个接口的请求参数(动作放在参数 c 中, 发往 getApiHost())以及图片、文件、地图、团购页面的地址.
 */
public class ApiConfig {
	private static final String TAG = "ApiConfig";

	/** 渠道号, MyApplication 从 midatra.config 读取 */
	public static String CHANNEL_ID = null;
	/** 0 正式, 1 测试, 3 上报未捕获异常 */
	public static final int TESTMODE = 0;

	/** 服务端接口版本 */
	private static final String SERVICE_VCODE = "4";

	private static String mServerUrl = null;
	private static String mUserID = null;
	private static String mToken = null;
	private static String mExpries = null;
	private static final Map<String, String> mCommonParameter = new HashMap<String, String>();

	/** 读取服务器地址并初始化公共参数 */
	public static void initCommonParameters(Context aContext) {
		String tContent = PublicFunction.getFromAssets(aContext, "midatra.config");
		try {
			mServerUrl = new JSONObject(tContent).getString("api_server");
		} catch (Exception e) {
			BFLOG.e(TAG, "midatra.config has no api_server: " + e);
		}
		mCommonParameter.put("g_device_os", "android");
		mCommonParameter.put("g_imei", PublicFunction.getPhoneDeviceId(aContext));
		mCommonParameter.put("g_device_model", Build.MODEL);
		mCommonParameter.put("g_device_os_version", Build.VERSION.RELEASE);
		mCommonParameter.put("g_version_code", String.valueOf(PublicFunction.getVersionCode(aContext)));
		mCommonParameter.put("g_session_key", UUID.randomUUID().toString());
		mCommonParameter.put("g_service_vcode", SERVICE_VCODE);
	}

	public static Map<String, String> getCommonParameter() {
		Map<String, String> tRet = new HashMap<String, String>(mCommonParameter);
		tRet.put("g_channel_id", CHANNEL_ID);
		tRet.put("g_userid", mUserID);
		tRet.put("g_access_token", mToken);
		return tRet;
	}

	public static void setUserID(String aUserID) {
		mUserID = aUserID;
	}

	public static void setToken(String aToken) {
		mToken = aToken;
	}

	public static String getToken() {
		return mToken;
	}

	public static void setExpries(String aExpries) {
		mExpries = aExpries;
	}

	public static String getApiHost() {
		return mServerUrl + "/index.php";
	}

	/** 服务器配置(ApiConfigure.setting 保存): 3 im, 4 api(推送), 5 file */
	private static ServerConfig getServerConfig(int aType) {
		try {
			JSONArray tList = new JSONArray(ServerConfigInfoStorage.getInstance().getConfigInfo(aType));
			JSONObject tJson = tList.getJSONObject(0);
			ServerConfig tRet = new ServerConfig();
			tRet.setIp(PublicFunction.getJSONString(tJson, "ip"));
			tRet.setPort(PublicFunction.String2int(PublicFunction.getJSONString(tJson, "port")));
			return tRet;
		} catch (Exception e) {
			BFLOG.e(TAG, "no server config " + aType + ": " + e);
			return null;
		}
	}

	public static ServerConfig getPushServerConfig(Context aContext) {
		return getServerConfig(ServerConfigUtils.CONFIG_TYPE_API_SERVER_CONFIG);
	}

	public static ServerConfig getIMServerConfig(Context aContext) {
		return getServerConfig(ServerConfigUtils.CONFIG_TYPE_IM_SERVER_CONFIG);
	}

	public static ServerConfig getFileServerConfig(Context aContext) {
		return getServerConfig(ServerConfigUtils.CONFIG_TYPE_FILE_SERVER_CONFIG);
	}

	/****************************地址***********************************/
	/** 图片: 本地图片(res://, sdcard://)原样返回, 其余为 pic_url(或本服务器 /pic) 下的 pic_id 与尺寸 */
	private static String getPicUrl(String aPicUrl, int aPicID, String aSize) {
		if (aPicUrl != null && (aPicUrl.startsWith("res://") || aPicUrl.startsWith("sdcard://"))) {
			return aPicUrl;
		}
		if (aPicID <= 0) {
			return null;
		}
		String tBase = aPicUrl != null && aPicUrl.startsWith("http") ? aPicUrl : mServerUrl + "/pic";
		return tBase + "/" + aPicID + "_" + aSize + ".jpg";
	}

	public static String getIconPicUrl(String aPicUrl, int aPicID) {
		return getPicUrl(aPicUrl, aPicID, "icon");
	}

	public static String getSmallPicUrl(String aPicUrl, int aPicID) {
		return getPicUrl(aPicUrl, aPicID, "small");
	}

	public static String getOrginalPicUrl(String aPicUrl, int aPicID) {
		return getPicUrl(aPicUrl, aPicID, "original");
	}

	/** 文件服务器上传的文件(聊天图片、语音、视频)从本服务器 /file 下载 */
	public static String getChatPicUrl(int aFileID, int aWidth, int aHeight) {
		return mServerUrl + "/file/" + aFileID + "?width=" + aWidth + "&height=" + aHeight;
	}

	public static String getChatPicOrginalUrl(int aFileID) {
		return mServerUrl + "/file/" + aFileID;
	}

	public static String getChatVoiceUrl(int aFileID) {
		return mServerUrl + "/file/" + aFileID;
	}

	public static String getVideoUrl(VideoBase aVideoBase) {
		if (aVideoBase == null) {
			return null;
		}
		if (aVideoBase.getVurl() != null && aVideoBase.getVurl().startsWith("http")) {
			return aVideoBase.getVurl();
		}
		return aVideoBase.getVid() > 0 ? mServerUrl + "/file/" + aVideoBase.getVid() : null;
	}

	/** 位置图片: pic 是图片地址时按尺寸取, 否则(经纬度)由本服务器生成静态地图 */
	public static String getMapUrl(String aPic, int aWidth, int aHeight) {
		if (aPic == null || aPic.length() == 0) {
			return null;
		}
		String tSize = "width=" + aWidth + "&height=" + aHeight;
		if (aPic.startsWith("http")) {
			return aPic + (aPic.contains("?") ? "&" : "?") + tSize;
		}
		return mServerUrl + "/staticmap?center=" + HttpTools.URLEncoder(aPic) + "&" + tSize;
	}

	public static String getMapUrl(String aPic) {
		return getMapUrl(aPic, 600, 300);
	}

	/** 团购页面 */
	public static String getTuanUrl(int aStoreID) {
		return mServerUrl + "/tuan?store_id=" + aStoreID;
	}

	/****************************请求参数***********************************/
	/** 公共参数 + 动作 c + 成对的参数名与值(null 不传, boolean 传 1/0) */
	private static RequestParams params(String aAction, Object... aNameValues) {
		RequestParams tParams = new RequestParams();
		for (Map.Entry<String, String> tEntry : getCommonParameter().entrySet()) {
			tParams.put(tEntry.getKey(), tEntry.getValue());
		}
		tParams.put("c", aAction);
		for (int i = 0; i + 1 < aNameValues.length; i += 2) {
			Object tValue = aNameValues[i + 1];
			if (tValue instanceof Boolean) {
				tValue = ((Boolean) tValue) ? "1" : "0";
			}
			if (tValue != null) {
				tParams.put((String) aNameValues[i], String.valueOf(tValue));
			}
		}
		return tParams;
	}

	/* ApiConfigure */
	public static RequestParams checkVersion(String aVersionCode) {
		return params("ApiConfigure::checkVersion", "version_code", aVersionCode);
	}

	public static RequestParams startimg() {
		return params("ApiConfigure::startimg");
	}

	public static RequestParams city(String aType) {
		return params("ApiConfigure::city", "type", aType);
	}

	public static RequestParams getcity(String aCityName) {
		return params("ApiConfigure::getcity", "city_name", aCityName);
	}

	public static RequestParams feedback(String aContent) {
		return params("ApiConfigure::feedback", "content", aContent);
	}

	public static RequestParams setRemark(String aUserID, String aRemark) {
		return params("ApiConfigure::setRemark", "user_id", aUserID, "remark", aRemark);
	}

	public static RequestParams setting() {
		return params("ApiConfigure::setting");
	}

	/* ApiUser */
	public static RequestParams logininfo() {
		return params("ApiUser::logininfo");
	}

	public static RequestParams getData(String aGps) {
		return params("ApiUser::getData", "gps", aGps);
	}

	public static RequestParams getNearByUser(String aGps, int aSex) {
		return params("ApiUser::getNearByUser", "gps", aGps, "sex", aSex);
	}

	public static RequestParams register(String aCountryCode, String aMobile, String aPassword, String aName,
			String aSex, String aBirthday, String aAvatarID, String aVCodeKey) {
		return params("ApiUser::register", "country_code", aCountryCode, "mobile", aMobile, "password", aPassword,
				"name", aName, "sex", aSex, "birthday", aBirthday, "avatar_id", aAvatarID, "vcode_key", aVCodeKey);
	}

	public static RequestParams checkRegister(String aCountryCode, String aMobile) {
		return params("ApiUser::checkRegister", "country_code", aCountryCode, "mobile", aMobile);
	}

	/** 修改资料: null 或 -1 的项不修改 */
	public static RequestParams profile(String aName, int aSex, long aBirthday, String aAvatarID, int aNeedVerify) {
		return params("ApiUser::profile", "name", aName, "sex", aSex == -1 ? null : aSex,
				"birthday", aBirthday == -1 ? null : aBirthday, "avatar_id", aAvatarID,
				"friend_verify", aNeedVerify == -1 ? null : aNeedVerify);
	}

	public static RequestParams setBgImage(String aPicID) {
		return params("ApiUser::setBgImage", "pic_id", aPicID);
	}

	public static RequestParams setIfNear(boolean aEnable) {
		return params("ApiUser::setIfNear", "ifnear", aEnable);
	}

	public static RequestParams login(String aCountryCode, String aMobile, String aPassword) {
		return params("ApiUser::login", "country_code", aCountryCode, "mobile", aMobile, "password", aPassword);
	}

	public static RequestParams logout() {
		return params("ApiUser::logout");
	}

	public static RequestParams changePwd(String aOldPassword, String aNewPassword) {
		return params("ApiUser::changePwd", "old_password", aOldPassword, "new_password", aNewPassword);
	}

	public static RequestParams sendVerifyCode(String aCountryCode, String aMobile, int aType) {
		return params("ApiUser::sendVerifyCode", "country_code", aCountryCode, "mobile", aMobile, "type", aType);
	}

	public static RequestParams checkVerifyCode(String aCountryCode, String aMobile, String aCode, int aType) {
		return params("ApiUser::checkVerifyCode", "country_code", aCountryCode, "mobile", aMobile, "code", aCode,
				"type", aType);
	}

	public static RequestParams resetPwd(String aCountryCode, String aMobile, String aSecret, String aPassword) {
		return params("ApiUser::resetPwd", "country_code", aCountryCode, "mobile", aMobile, "secret", aSecret,
				"password", aPassword);
	}

	public static RequestParams Detail(String aUserID) {
		return params("ApiUser::detail", "user_id", aUserID);
	}

	public static RequestParams matchFriends(int aType) {
		return params("ApiUser::matchFriends", "type", aType);
	}

	public static RequestParams setSignature(String aSignature) {
		return params("ApiUser::setSignature", "signature", aSignature);
	}

	/* ApiFriends */
	public static RequestParams getContactList() {
		return params("ApiFriends::getContactList");
	}

	public static RequestParams searchUser(String aKey) {
		return params("ApiFriends::searchUser", "key", aKey);
	}

	public static RequestParams getCommonList(String aUserID) {
		return params("ApiFriends::getCommonList", "user_id", aUserID);
	}

	public static RequestParams listAllFriends() {
		return params("ApiFriends::listAllFriends");
	}

	public static RequestParams searchFriends(String aMobile, String aStoreID) {
		return params("ApiFriends::searchFriends", "mobile", aMobile, "store_id", aStoreID);
	}

	public static RequestParams sendRequest(String aUserID, String aMessage, int aType) {
		return params("ApiFriends::sendRequest", "user_id", aUserID, "message", aMessage, "type", aType);
	}

	public static RequestParams manageRequest(String aRequestID, String aAction) {
		return params("ApiFriends::manageRequest", "request_id", aRequestID, "action", aAction);
	}

	public static RequestParams manageStore(String aStoreID, String aAction) {
		return params("ApiFriends::manageStore", "store_id", aStoreID, "action", aAction);
	}

	public static RequestParams del(String aUserID) {
		return params("ApiFriends::del", "user_id", aUserID);
	}

	/* ApiIm */
	public static RequestParams getDialogList(int aSize) {
		return params("ApiIm::getDialogList", "size", aSize);
	}

	public static RequestParams createDialog(JSONArray aUserIDs) {
		return params("ApiIm::createDialog", "user_ids", aUserIDs);
	}

	public static RequestParams delDialog(int aDialogID) {
		return params("ApiIm::delDialog", "dialog_id", aDialogID);
	}

	public static RequestParams getDialogInfo(int aDialogID) {
		return params("ApiIm::getDialogInfo", "dialog_id", aDialogID);
	}

	public static RequestParams kick(int aSessionID, String aUserID) {
		return params("ApiIm::kick", "session_id", aSessionID, "user_id", aUserID);
	}

	public static RequestParams add(int aSessionID, JSONArray aUserIDs) {
		return params("ApiIm::add", "session_id", aSessionID, "user_ids", aUserIDs);
	}

	public static RequestParams setDialogSubject(int aSessionID, String aSubject) {
		return params("ApiIm::setDialogSubject", "session_id", aSessionID, "subject", aSubject);
	}

	public static RequestParams setDialogRemind(int aSessionID, boolean aRemind) {
		return params("ApiIm::setDialogRemind", "session_id", aSessionID, "remind", aRemind);
	}

	public static RequestParams setShowName(int aSessionID, boolean aShowName) {
		return params("ApiIm::setShowName", "session_id", aSessionID, "show_name", aShowName);
	}

	public static RequestParams setDialogHead(int aSessionID, String aAvatarID) {
		return params("ApiIm::setDialogHead", "session_id", aSessionID, "avatar_id", aAvatarID);
	}

	/* ApiSearch */
	public static RequestParams search(String aKeyword, String aGps) {
		return params("ApiSearch::search", "keyword", aKeyword, "gps", aGps);
	}

	public static RequestParams searchByFriendStore(String aKeyword, int aOffset) {
		return params("ApiSearch::searchByFriendStore", "keyword", aKeyword, "offset", aOffset);
	}

	public static RequestParams searchByNear(String aKeyword, int aOffset, String aGps) {
		return params("ApiSearch::searchByNear", "keyword", aKeyword, "offset", aOffset, "gps", aGps);
	}

	public static RequestParams searchByStore(String aKeyword, int aOffset, int aStoreID) {
		return params("ApiSearch::searchByStore", "keyword", aKeyword, "offset", aOffset, "store_id", aStoreID);
	}

	/* ApiShare */
	public static RequestParams getSpecialShareList(int aShareID, int aStoreID, String aFoodName, int aSize,
			boolean aNew) {
		return params("ApiShare::getSpecialShareList", "share_id", aShareID, "store_id", aStoreID,
				"food_name", aFoodName, "size", aSize, "new", aNew);
	}

	public static RequestParams getSpecialsList(int aStoreID) {
		return params("ApiShare::getSpecialsList", "store_id", aStoreID);
	}

	public static RequestParams listStoreShare(String aShareID, String aStoreID, int aSize, boolean aNew,
			boolean aOnlyFriends) {
		return params("ApiShare::listStoreShare", "share_id", aShareID, "store_id", aStoreID, "size", aSize,
				"new", aNew, "only_friends", aOnlyFriends);
	}

	public static RequestParams listCityShare(String aShareID, String aCityID, int aSize, boolean aNew) {
		return params("ApiShare::listCityShare", "share_id", aShareID, "city_id", aCityID, "size", aSize,
				"new", aNew);
	}

	public static RequestParams listUserShare(String aShareID, String aUserID, int aSize, boolean aNew,
			String aType) {
		return params("ApiShare::listUserShare", "share_id", aShareID, "user_id", aUserID, "size", aSize,
				"new", aNew, "type", aType);
	}

	public static RequestParams listAllFriendsShare(String aShareID, int aSize, boolean aNew) {
		return params("ApiShare::listAllFriendsShare", "share_id", aShareID, "size", aSize, "new", aNew);
	}

	/** 分享内容 content 以 multipart 放在请求体中 */
	public static RequestParams sendShare(String aStoreID, String aFoodName, String aPrice, String aPicID,
			boolean aIfcity, String aAddress, String aVideoID) {
		return params("ApiShare::sendShare", "store_id", aStoreID, "food_name", aFoodName, "price", aPrice,
				"pic_id", aPicID, "ifcity", aIfcity, "address", aAddress, "video_id", aVideoID);
	}

	public static RequestParams zanShare(int aShareID, int aAction) {
		return params("ApiShare::zanShare", "share_id", aShareID, "action", aAction);
	}

	public static RequestParams deleteShare(int aShareID) {
		return params("ApiShare::deleteShare", "share_id", aShareID);
	}

	public static RequestParams commentShare(int aShareID, int aCommentID, String aContent, String aUserID) {
		return params("ApiShare::commentShare", "share_id", aShareID, "comment_id", aCommentID,
				"content", aContent, "user_id", aUserID);
	}

	public static RequestParams getZanUserlist(String aShareID, int aSize, int aPageID, int aPageTurn) {
		return params("ApiShare::getZanUserlist", "share_id", aShareID, "size", aSize, "page_id", aPageID,
				"page_turn", aPageTurn);
	}

	public static RequestParams shareDetail(int aShareID) {
		return params("ApiShare::shareDetail", "share_id", aShareID);
	}

	/* ApiStore */
	public static RequestParams addConsume(int aStoreID, int aTotal, int aTotalprice) {
		return params("ApiStore::addConsume", "store_id", aStoreID, "total", aTotal, "totalprice", aTotalprice);
	}

	public static RequestParams getFriendConsumeList(int aStoreID, int aSize, int aPageID, boolean aNew) {
		return params("ApiStore::getFriendConsumeList", "store_id", aStoreID, "size", aSize, "page_id", aPageID,
				"new", aNew);
	}

	public static RequestParams favorite_fromrank(String aStoreIDs, String aListID) {
		return params("ApiStore::favorite_fromrank", "store_ids", aStoreIDs, "list_id", aListID);
	}

	public static RequestParams getCustomRank(String aListID) {
		return params("ApiStore::getCustomRank", "list_id", aListID);
	}

	public static RequestParams getShareStore(String aListID) {
		return params("ApiStore::getShareStore", "list_id", aListID);
	}

	public static RequestParams getUserStoreList(String aUserID) {
		return params("ApiStore::getUserStoreList", "user_id", aUserID);
	}

	public static RequestParams getFriendStoreList(int aCountID) {
		return params("ApiStore::getFriendStoreList", "count_id", aCountID);
	}

	public static RequestParams delshareStore(int aID) {
		return params("ApiStore::delshareStore", "id", aID);
	}

	public static RequestParams getHotShareStorelist() {
		return params("ApiStore::getHotShareStorelist");
	}

	public static RequestParams getShareStorelist(int aSize, int aPageID, boolean aNew) {
		return params("ApiStore::getShareStorelist", "size", aSize, "page_id", aPageID, "new", aNew);
	}

	public static RequestParams shareStore(String aTitle, String aContent, String aStoreIDs) {
		return params("ApiStore::shareStore", "title", aTitle, "content", aContent, "store_ids", aStoreIDs);
	}

	public static RequestParams dinnerStore(String aContent, String aStoreIDs) {
		return params("ApiStore::dinnerStore", "content", aContent, "store_ids", aStoreIDs);
	}

	public static RequestParams getRandomStore(String aGps) {
		return params("ApiStore::getRandomStore", "gps", aGps);
	}

	public static RequestParams getGroupStoreId() {
		return params("ApiStore::getGroupStoreId");
	}

	public static RequestParams getFavoriteStoreFriendlist(int aStoreID) {
		return params("ApiStore::getFavoriteStoreFriendlist", "store_id", aStoreID);
	}

	public static RequestParams sendStoreShare(int aStoreID, String aStoreName, int aCityID, int aLogoID,
			String aContent, int aType, String aUserID, ApiStore.FAVORITE_FROM aFavFrom) {
		return params("ApiStore::sendStoreShare", "store_id", aStoreID, "store_name", aStoreName,
				"city_id", aCityID, "logo_id", aLogoID, "content", aContent, "type", aType, "user_id", aUserID,
				"from", ApiStore.getFavFrom(aFavFrom));
	}

	public static RequestParams editPhone(int aStoreID, int aPhoneID, String aCountryCode, String aPhone) {
		return params("ApiStore::editPhone", "store_id", aStoreID, "phone_id", aPhoneID,
				"country_code", aCountryCode, "phone", aPhone);
	}

	public static RequestParams editDetail(int aStoreID) {
		return params("ApiStore::editDetail", "store_id", aStoreID);
	}

	public static RequestParams getStarlist(int aStoreID, int aSize, int aPageID, boolean aNew) {
		return params("ApiStore::getStarlist", "store_id", aStoreID, "size", aSize, "page_id", aPageID,
				"new", aNew);
	}

	public static RequestParams getStoreTagList(int aStoreID) {
		return params("ApiStore::getStoreTagList", "store_id", aStoreID);
	}

	public static RequestParams getNearStoreList(String aGps) {
		return params("ApiStore::getNearStoreList", "gps", aGps);
	}

	public static RequestParams setStar(int aStoreID, String aContent, int aStar) {
		return params("ApiStore::setStar", "store_id", aStoreID, "content", aContent, "star", aStar);
	}

	public static RequestParams getStorelist(String aCountryCode, String aPhone) {
		return params("ApiStore::getStorelist", "country_code", aCountryCode, "phone", aPhone);
	}

	public static RequestParams thank(int aStoreID, String aContent) {
		return params("ApiStore::thank", "store_id", aStoreID, "content", aContent);
	}

	public static RequestParams zanStore(int aStoreID, boolean aZan) {
		return params("ApiStore::zanStore", "store_id", aStoreID, "zan", aZan);
	}

	public static RequestParams getRecommendStore(String aGps) {
		return params("ApiStore::getRecommendStore", "gps", aGps);
	}

	public static RequestParams recommendStore(JSONArray aStoreIDs, JSONArray aUserIDs) {
		return params("ApiStore::recommendStore", "store_ids", aStoreIDs, "user_ids", aUserIDs);
	}

	public static RequestParams checkStore(String aCountryCode, String aPhone) {
		return params("ApiStore::checkStore", "country_code", aCountryCode, "phone", aPhone);
	}

	public static RequestParams checkIfStore(String aCountryCode, String aPhone) {
		return params("ApiStore::checkIfStore", "country_code", aCountryCode, "phone", aPhone);
	}

	public static RequestParams friendStoreNearCount(String aGps) {
		return params("ApiStore::friendStoreNearCount", "gps", aGps);
	}

	public static RequestParams friendStoreNear(String aGps, int aOffset) {
		return params("ApiStore::friendStoreNear", "gps", aGps, "offset", aOffset);
	}

	public static RequestParams listNearStore(String aGps) {
		return params("ApiStore::listNearStore", "gps", aGps);
	}

	public static RequestParams listAllStore() {
		return params("ApiStore::listAllStore");
	}

	public static RequestParams getStoreListByName(String aName, String aGps) {
		return params("ApiStore::getStoreListByName", "name", aName, "gps", aGps);
	}

	public static RequestParams searchStore(String aKeyword, String aGps) {
		return params("ApiStore::searchStore", "keyword", aKeyword, "gps", aGps);
	}

	public static RequestParams addStore(String aCountryCode, String aPhone, String aName, String aNameAuthorID,
			int aPicID, String aPicAuthorID, int aCityID, String aCityName, String aCityAuthorID, String aAddress,
			String aGps, String aLocationStoreName) {
		return params("ApiStore::addStore", "country_code", aCountryCode, "phone", aPhone, "name", aName,
				"name_authorid", aNameAuthorID, "pic_id", aPicID, "pic_authorid", aPicAuthorID, "city_id", aCityID,
				"city_name", aCityName, "city_authorid", aCityAuthorID, "address", aAddress, "gps", aGps,
				"location_store_name", aLocationStoreName);
	}

	public static RequestParams addStoreNophone(String aCountryCode, String aPhone, String aName,
			String aNameAuthorID, int aPicID, String aPicAuthorID, String aCityID, String aCityName,
			String aCityAuthorID, String aAddress, String aGps, String aLocationStoreName) {
		return params("ApiStore::addStoreNophone", "country_code", aCountryCode, "phone", aPhone, "name", aName,
				"name_authorid", aNameAuthorID, "pic_id", aPicID, "pic_authorid", aPicAuthorID, "city_id", aCityID,
				"city_name", aCityName, "city_authorid", aCityAuthorID, "address", aAddress, "gps", aGps,
				"location_store_name", aLocationStoreName);
	}

	public static RequestParams delStore(int aStoreID) {
		return params("ApiStore::delStore", "store_id", aStoreID);
	}

	public static RequestParams favorite_edit(int aStoreID, String aUserID, String aCountryCode, String aPhone,
			String aName, String aNameAuthorID, int aPicID, String aPicAuthorID, int aCityID, String aCityName,
			String aCityAuthorID, String aAddress, String aGps, String aLocationStoreName,
			ApiStore.FAVORITE_FROM aFavFrom) {
		return params("ApiStore::favorite_edit", "store_id", aStoreID, "user_id", aUserID,
				"country_code", aCountryCode, "phone", aPhone, "name", aName, "name_authorid", aNameAuthorID,
				"pic_id", aPicID, "pic_authorid", aPicAuthorID, "city_id", aCityID, "city_name", aCityName,
				"city_authorid", aCityAuthorID, "address", aAddress, "gps", aGps,
				"location_store_name", aLocationStoreName, "from", ApiStore.getFavFrom(aFavFrom));
	}

	public static RequestParams favoriteStore(int aStoreID, String aUserID, String aCountryCode, String aPhone,
			ApiStore.FAVORITE_FROM aFavFrom) {
		return params("ApiStore::favoriteStore", "store_id", aStoreID, "user_id", aUserID,
				"country_code", aCountryCode, "phone", aPhone, "from", ApiStore.getFavFrom(aFavFrom));
	}

	public static RequestParams getNames(int aStoreID) {
		return params("ApiStore::getNames", "store_id", aStoreID);
	}

	public static RequestParams getLogos(int aStoreID) {
		return params("ApiStore::getLogos", "store_id", aStoreID);
	}

	public static RequestParams getLocations(int aStoreID) {
		return params("ApiStore::getLocations", "store_id", aStoreID);
	}

	public static RequestParams getPhones(int aStoreID) {
		return params("ApiStore::getPhones", "store_id", aStoreID);
	}

	public static RequestParams storeNewIndex(int aStoreID, String aUserID) {
		return params("ApiStore::storeNewIndex", "store_id", aStoreID, "user_id", aUserID);
	}

	public static RequestParams storeIndex(int aStoreID, String aUserID) {
		return params("ApiStore::storeIndex", "store_id", aStoreID, "user_id", aUserID);
	}

	public static RequestParams storeDetail(int aStoreID, String aUserID) {
		return params("ApiStore::storeDetail", "store_id", aStoreID, "user_id", aUserID);
	}

	public static RequestParams editTag(int aStoreID, String aTagID, String aContent, String aBackground) {
		return params("ApiStore::editTag", "store_id", aStoreID, "tag_id", aTagID, "content", aContent,
				"background", aBackground);
	}

	public static RequestParams editWifiTag(int aStoreID, int aTagID, String aWifi, String aWifiPwd) {
		return params("ApiStore::editWifiTag", "store_id", aStoreID, "tag_id", aTagID, "wifi", aWifi,
				"wifi_pwd", aWifiPwd);
	}

	public static RequestParams delTag(String aTagID) {
		return params("ApiStore::delTag", "tag_id", aTagID);
	}

	public static RequestParams addPhone(int aStoreID, String aPhone, String aCountryCode) {
		return params("ApiStore::addPhone", "store_id", aStoreID, "phone", aPhone, "country_code", aCountryCode);
	}

	public static RequestParams delPhone(int aPhoneID) {
		return params("ApiStore::delPhone", "phone_id", aPhoneID);
	}

	public static RequestParams manageNotice(int aNoticeID, boolean aAccept) {
		return params("ApiStore::manageNotice", "notice_id", aNoticeID, "accept", aAccept);
	}

	public static RequestParams editStoreLocation(int aStoreID, String aCityID, String aCityName,
			String aCityAuthorID, String aAddress, String aGps, String aLocationStoreName) {
		return params("ApiStore::editStoreLocation", "store_id", aStoreID, "city_id", aCityID,
				"city_name", aCityName, "city_authorid", aCityAuthorID, "address", aAddress, "gps", aGps,
				"location_store_name", aLocationStoreName);
	}

	public static RequestParams editStoreName(int aStoreID, String aName, String aNameAuthorID) {
		return params("ApiStore::editStoreName", "store_id", aStoreID, "name", aName,
				"name_authorid", aNameAuthorID);
	}

	public static RequestParams editStorePic(int aStoreID, int aPicID, String aPicAuthorID) {
		return params("ApiStore::editStorePic", "store_id", aStoreID, "pic_id", aPicID,
				"pic_authorid", aPicAuthorID);
	}

	public static RequestParams getAllStoreListWithSearch(String aGps, String aKeyword, String aPageIndex,
			String aSize) {
		return params("ApiStore::getAllStoreListWithSearch", "gps", aGps, "keyword", aKeyword,
				"page_index", aPageIndex, "size", aSize);
	}

	public static RequestParams getFriendStoreOnSearch(String aGps, String aKeyword, String aPageIndex,
			String aSize) {
		return params("ApiStore::getFriendStoreOnSearch", "gps", aGps, "keyword", aKeyword,
				"page_index", aPageIndex, "size", aSize);
	}

	public static RequestParams getNetImages(String aKeyword, String aIndex) {
		return params("ApiStore::getNetImages", "keyword", aKeyword, "index", aIndex);
	}
}
