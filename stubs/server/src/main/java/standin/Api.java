/*
 * 应用服务器的替身(stand-in for the app's server): index.php 的分发, 参数 c 为动作(见 stubs/README.md),
 * 每组动作一个方法. 回答 {"result":{"resultcode","resultmsg"},"server_time","data"}; 成功为 10000.
 * 用户要靠推送得知的事情经 Hub 推出(类型号与数据同 MessagePushUtils.parsePushMsg 所读).
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.State.Comment;
import standin.State.Consume;
import standin.State.Dialog;
import standin.State.Fav;
import standin.State.Loc;
import standin.State.Logo;
import standin.State.Name;
import standin.State.Notice;
import standin.State.Phone;
import standin.State.Rank;
import standin.State.Request;
import standin.State.Share;
import standin.State.Star;
import standin.State.Store;
import standin.State.Tag;
import standin.State.User;
import standin.State.VCode;
import standin.State.Zan;

import static standin.Json.a;
import static standin.Json.arr;
import static standin.Json.o;
import static standin.Json.pic;
import static standin.Json.put;

public final class Api {
	static final String OK = "10000";
	/** 参数不对或对象不存在 */
	static final String ERR_PARAM = "10001";
	/** 不是自己的(删别人的分享、踢人、删别人的电话) */
	static final String ERR_DENIED = "10002";
	static final String REGISTERED = "20001", WRONG_PASSWORD = "20002", WRONG_CODE = "20008",
			NOT_REGISTERED = "20007";
	static final String ADDED = "30001", NEED_VERIFY = "30002", VERIFY_SENT = "30003", ALREADY_FRIENDS = "30005",
			NO_REQUEST = "30006", REQUEST_EXPIRED = "30007";
	static final String STORE_GONE = "40002", STORE_SAVED = "40003", PHONE_GONE = "40009", NOT_ZANNED = "40011";
	/** 令牌不对或过期: 应用据此退出登录 */
	static final String NO_SESSION = "90001";
	/** 不用登录的动作 */
	static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("ApiConfigure::checkVersion",
			"ApiConfigure::startimg", "ApiConfigure::city", "ApiConfigure::getcity", "ApiConfigure::setting",
			"ApiConfigure::feedback", "ApiUser::login", "ApiUser::register", "ApiUser::checkRegister",
			"ApiUser::sendVerifyCode", "ApiUser::checkVerifyCode", "ApiUser::resetPwd"));
	static final int PAGE = 20, NEAR = 1000, RADAR = 5000, AROUND = 10000;
	private static final Pattern MENTION = Pattern.compile("\\[user_id:([^\\]]+)\\]");

	/** 以非 10000 的码回答(可带数据) */
	static final class Code extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String mCode;
		final JSONObject mData;

		Code(String aCode) {
			this(aCode, null);
		}

		Code(String aCode, JSONObject aData) {
			super(aCode, null, false, false);
			mCode = aCode;
			mData = aData;
		}
	}

	/** 一次请求: 参数、请求里的 Host(拼绝对地址用)、登录的用户 */
	static final class Req {
		final Map<String, String> mParams;
		final String mHost;
		User mMe;

		Req(Map<String, String> aParams, String aHost) {
			mParams = aParams;
			mHost = aHost;
		}

		String s(String aKey) {
			String tValue = mParams.get(aKey);
			return tValue != null ? tValue : "";
		}

		/** 没有或为空时 null */
		String opt(String aKey) {
			String tValue = s(aKey).trim();
			return tValue.length() > 0 ? tValue : null;
		}

		int i(String aKey) {
			try {
				return Integer.parseInt(s(aKey).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean b(String aKey) {
			return s(aKey).equals("1") || s(aKey).equalsIgnoreCase("true");
		}
	}

	private final State mState;
	private final Json mJson;
	private volatile Hub mHub = Hub.NONE;

	Api(State aState) {
		mState = aState;
		mJson = new Json(aState);
	}

	void setHub(Hub aHub) {
		mHub = aHub != null ? aHub : Hub.NONE;
	}

	/** 回答 index.php 的一次请求 */
	JSONObject handle(Map<String, String> aParams, String aHost) {
		String tAction = aParams.containsKey("c") ? aParams.get("c") : "";
		if (tAction.startsWith("ApiError::") || tAction.startsWith("ApiBehavior::")) {
			return statistics(tAction, aParams);
		}
		String tCode = OK;
		JSONObject tData = null;
		synchronized (mState) {
			try {
				Req r = new Req(aParams, aHost);
				if (mState.isSession(r.s("g_userid"), r.s("g_access_token"))) {
					r.mMe = mState.mUsers.get(r.s("g_userid"));
				} else if (!PUBLIC.contains(tAction)) {
					throw new Code(NO_SESSION);
				}
				int tSep = tAction.indexOf("::");
				String tGroup = tSep > 0 ? tAction.substring(0, tSep) : "", tName = tAction.substring(tSep + 2);
				switch (tGroup) {
				case "ApiConfigure":
					tData = configure(tName, r);
					break;
				case "ApiUser":
					tData = user(tName, r);
					break;
				case "ApiFriends":
					tData = friends(tName, r);
					break;
				case "ApiStore":
					tData = store(tName, r);
					break;
				case "ApiShare":
					tData = share(tName, r);
					break;
				case "ApiSearch":
					tData = search(tName, r);
					break;
				case "ApiIm":
					tData = im(tName, r);
					break;
				default:
					throw new Code(ERR_PARAM);
				}
			} catch (Code e) {
				tCode = e.mCode;
				tData = e.mData;
			} catch (RuntimeException e) {
				System.out.println("[error] " + tAction + ": " + e);
				tCode = ERR_PARAM;
			}
		}
		if (!tCode.equals(OK)) {
			System.out.println("[" + tAction + "] -> " + tCode);
		}
		return o("result", o("resultcode", tCode, "resultmsg", ""), "server_time", State.now(), "data", tData);
	}

	/****************************工具***********************************/
	private void push(String aUserId, int aType, JSONArray aData) {
		mHub.push(Collections.singletonList(aUserId), aType, aData);
	}

	private void push(Collection<String> aUserIds, int aType, JSONArray aData) {
		if (!aUserIds.isEmpty()) {
			mHub.push(aUserIds, aType, aData);
		}
	}

	private User user(String aId) {
		User tUser = aId != null ? mState.mUsers.get(aId) : null;
		if (tUser == null) {
			throw new Code(ERR_PARAM);
		}
		return tUser;
	}

	/** 参数里的用户 id 是已有用户时用它, 否则用 aDefault */
	private String author(Req r, String aKey, User aDefault) {
		return mState.mUsers.containsKey(r.s(aKey)) ? r.s(aKey) : aDefault.mId;
	}

	private Store store(int aId) {
		Store tStore = mState.mStores.get(aId);
		if (tStore == null) {
			throw new Code(STORE_GONE);
		}
		return tStore;
	}

	private Share shareOf(int aId) {
		Share tShare = mState.mShares.get(aId);
		if (tShare == null || tShare.mDel) {
			throw new Code(ERR_PARAM);
		}
		return tShare;
	}

	private static void need(boolean aCondition, String aCode) {
		if (!aCondition) {
			throw new Code(aCode);
		}
	}

	/** 按 id 从新到旧; aCursor>0 时取比它新(aNewer)或比它旧的 */
	static <T> List<T> page(Collection<T> aItems, ToIntFunction<T> aId, int aCursor, int aSize, boolean aNewer) {
		List<T> tRet = new ArrayList<T>(aItems);
		tRet.sort((x, y) -> aId.applyAsInt(y) - aId.applyAsInt(x));
		if (aCursor > 0) {
			tRet.removeIf(t -> aNewer ? aId.applyAsInt(t) <= aCursor : aId.applyAsInt(t) >= aCursor);
		}
		return slice(tRet, 0, aSize);
	}

	static <T> List<T> slice(List<T> aItems, int aFrom, int aSize) {
		int tFrom = Math.min(Math.max(aFrom, 0), aItems.size());
		return new ArrayList<T>(aItems.subList(tFrom, Math.min(aItems.size(), tFrom + (aSize > 0 ? aSize : PAGE))));
	}

	/** 地址(StoreAddressInfo 的 JSON 串)里的文字 */
	static String addressText(String aAddress) {
		try {
			JSONObject tJson = new JSONObject(aAddress);
			StringBuilder tRet = new StringBuilder();
			for (String tKey : new String[] { "city", "subcity", "district", "subdistrict", "road", "subroad", "detail",
					"remark" }) {
				tRet.append(tJson.optString(tKey, ""));
			}
			return tRet.toString();
		} catch (Exception e) {
			return aAddress == null ? "" : aAddress;
		}
	}

	private int cityId(Req r) {
		if (r.i("city_id") > 0) {
			return r.i("city_id");
		}
		JSONObject tCity = city(r.s("city_name"));
		return tCity != null ? tCity.optInt("city_id") : 0;
	}

	private JSONObject city(String aName) {
		String tName = aName.replaceAll("市$", "");
		for (JSONObject tCity : mState.mCities) {
			if (tCity.optString("city_name").equals(tName)) {
				return tCity;
			}
		}
		return null;
	}

	/****************************ApiConfigure***********************************/
	private JSONObject configure(String aName, Req r) {
		switch (aName) {
		case "checkVersion": {
			// 数据目录下可放 release.json: version_code, version_name, desc, download_url, package,
			// force(1 强制, 3 换了包名/停止服务, 其余为可选升级)
			JSONObject tRelease = StandInServer.readJson(new File(mState.getDir(), "release.json"));
			int tCode = tRelease != null ? tRelease.optInt("version_code") : 0;
			int tForce = tRelease != null ? tRelease.optInt("force") : 0;
			int tUpdate = tCode <= r.i("version_code") ? 0 : tForce == 1 || tForce == 3 ? tForce : 2;
			return o("is_update", tUpdate, "package", tRelease != null ? tRelease.optString("package") : "",
					"version_code", Math.max(tCode, r.i("version_code")),
					"version_name", tRelease != null ? tRelease.optString("version_name") : "",
					"desc", tRelease != null ? tRelease.optString("desc") : "",
					"download_url", tRelease != null ? tRelease.optString("download_url") : "");
		}
		case "startimg": {
			// 数据目录下 startimg/ 里的图片
			JSONArray tList = new JSONArray();
			String[] tFiles = new File(mState.getDir(), "startimg").list();
			for (int i = 0; tFiles != null && i < tFiles.length; i++) {
				tList.put("http://" + r.mHost + "/startimg/" + tFiles[i]);
			}
			return o("list", tList);
		}
		case "city": {
			JSONArray tList = new JSONArray();
			for (JSONObject tCity : mState.mCities) {
				if (!r.s("type").equals("1") || tCity.optInt("hot") == 1) {
					tList.put(o("city_id", tCity.optInt("city_id"), "city_name", tCity.optString("city_name"),
							"city_name_pinyin", tCity.optString("city_name_pinyin")));
				}
			}
			return o("list", tList);
		}
		case "getcity": {
			JSONObject tCity = city(r.s("city_name"));
			need(tCity != null, ERR_PARAM);
			return o("city", o("city_id", tCity.optInt("city_id"), "city_name", tCity.optString("city_name"),
					"city_name_pinyin", tCity.optString("city_name_pinyin")));
		}
		case "feedback":
			mState.mFeedback.add((r.mMe != null ? r.mMe.mId : "-") + ": " + r.s("content"));
			System.out.println("[feedback] " + mState.mFeedback.get(mState.mFeedback.size() - 1));
			return null;
		case "setRemark": {
			String tRemark = r.s("remark").trim();
			if (tRemark.length() > 0) {
				r.mMe.mRemarks.put(user(r.s("user_id")).mId, tRemark);
			} else {
				r.mMe.mRemarks.remove(r.s("user_id"));
			}
			return o("remark_pinyin", Json.pinyin(tRemark));
		}
		case "setting":
			return o("api", a(o("ip", "127.0.0.1", "port", mHub.getPushPort())),
					"file", a(o("ip", "127.0.0.1", "port", mHub.getFilePort())),
					"im", a(o("ip", "127.0.0.1", "port", mHub.getImPort())));
		default:
			throw new Code(ERR_PARAM);
		}
	}

	/****************************ApiUser***********************************/
	private JSONObject user(String aName, Req r) {
		User me = r.mMe;
		switch (aName) {
		case "login": {
			User tUser = mState.byPhone(r.s("country_code"), r.s("mobile"));
			need(tUser != null, NOT_REGISTERED);
			need(tUser.mPwd.equals(r.s("password")), WRONG_PASSWORD);
			loggedIn(tUser);
			return mJson.account(tUser);
		}
		case "logininfo":
			return mJson.account(me);
		case "register": {
			need(mState.byPhone(r.s("country_code"), r.s("mobile")) == null, REGISTERED);
			need(State.digits(r.s("mobile")).length() > 0 && r.s("password").length() > 0, ERR_PARAM);
			VCode tCode = mState.mCodes.get(State.phoneKey(r.s("country_code"), r.s("mobile")) + "|1");
			User tUser = mState.addUser(r.s("country_code"), r.s("mobile"), r.s("password"));
			tUser.mName = r.s("name");
			tUser.mSex = r.i("sex");
			tUser.mBirthday = r.i("birthday");
			tUser.mHead = r.i("avatar_id");
			tUser.mIfverify = tCode != null && tCode.mSecret != null && tCode.mSecret.equals(r.s("vcode_key")) ? 1 : 0;
			loggedIn(tUser);
			return mJson.account(tUser);
		}
		case "logout":
			me.mToken = null;
			return null;
		case "checkRegister":
			need(mState.byPhone(r.s("country_code"), r.s("mobile")) == null, REGISTERED);
			return null;
		case "getData": {
			// 附近(离 gps 最近)一位开着"附近"的用户
			List<User> tNear = nearUsers(me, r.s("gps"), 0);
			return o("user", tNear.isEmpty() ? null : mJson.userBase(tNear.get(0), me));
		}
		case "getNearByUser": {
			JSONArray tList = new JSONArray();
			for (User tUser : nearUsers(me, r.s("gps"), r.i("sex"))) {
				tList.put(o("user", mJson.userBase(tUser, me), "distance", State.distance(r.s("gps"), tUser.mGps),
						"sex", tUser.mSex, "addtime", tUser.mGpsTime, "content", tUser.mSignature,
						"birthday", tUser.mBirthday));
			}
			return o("list", tList);
		}
		case "profile": {
			JSONObject tRet = o();
			if (r.opt("name") != null) {
				me.mName = r.s("name");
				put(put(tRet, "name", me.mName), "name_pinyin", Json.pinyin(me.mName));
			}
			if (r.opt("sex") != null) {
				put(tRet, "sex", me.mSex = r.i("sex"));
			}
			if (r.opt("birthday") != null) {
				put(tRet, "birthday", me.mBirthday = r.i("birthday"));
			}
			if (r.opt("avatar_id") != null) {
				put(tRet, "head", pic(me.mHead = r.i("avatar_id")));
			}
			if (r.opt("friend_verify") != null) {
				put(tRet, "friend_verify", me.mVerify = r.i("friend_verify"));
			}
			profileChanged(me);
			return tRet;
		}
		case "setBgImage":
			return o("bgimg", pic(me.mBg = r.i("pic_id")));
		case "setIfNear":
			me.mNear = r.b("ifnear");
			return o("ifnear", me.mNear);
		case "changePwd":
			need(me.mPwd.equals(r.s("old_password")), WRONG_PASSWORD);
			need(r.s("new_password").length() > 0, ERR_PARAM);
			me.mPwd = r.s("new_password");
			return null;
		case "sendVerifyCode": {
			// 1 注册, 2 验证本机号码, 3 找回密码; 没有短信网关: 验证码打印在控制台
			boolean tRegistered = mState.byPhone(r.s("country_code"), r.s("mobile")) != null;
			need(r.i("type") != 1 || !tRegistered, REGISTERED);
			need(r.i("type") == 1 || tRegistered, NOT_REGISTERED);
			VCode tCode = new VCode();
			tCode.mCode = String.format("%06d", new Random().nextInt(1000000));
			tCode.mTime = State.now();
			mState.mCodes.put(State.phoneKey(r.s("country_code"), r.s("mobile")) + "|" + r.i("type"), tCode);
			System.out.println("[sms] +" + r.s("country_code") + " " + r.s("mobile") + " type " + r.i("type")
					+ ": verification code " + tCode.mCode);
			return null;
		}
		case "checkVerifyCode": {
			VCode tCode = mState.mCodes.get(State.phoneKey(r.s("country_code"), r.s("mobile")) + "|" + r.i("type"));
			need(tCode != null && tCode.mCode.equals(r.s("code").trim()) && State.now() - tCode.mTime < 1800,
					WRONG_CODE);
			tCode.mSecret = UUID.randomUUID().toString().replace("-", "");
			User tUser = mState.byPhone(r.s("country_code"), r.s("mobile"));
			if (r.i("type") == 2 && tUser != null) {
				tUser.mIfverify = 1;
			}
			return o("secret_key", tCode.mSecret);
		}
		case "resetPwd": {
			User tUser = mState.byPhone(r.s("country_code"), r.s("mobile"));
			need(tUser != null, NOT_REGISTERED);
			String tKey = State.phoneKey(r.s("country_code"), r.s("mobile")) + "|3";
			VCode tCode = mState.mCodes.get(tKey);
			need(tCode != null && tCode.mSecret != null && tCode.mSecret.equals(r.s("secret")), WRONG_CODE);
			need(r.s("password").length() > 0, ERR_PARAM);
			tUser.mPwd = r.s("password");
			mState.mCodes.remove(tKey);
			return null;
		}
		case "detail": {
			User tUser = user(r.s("user_id"));
			List<Store> tStores = mState.savedBy(tUser.mId);
			JSONArray tStoreList = new JSONArray(), tCommon = new JSONArray();
			for (Store tStore : slice(tStores, 0, 6)) {
				tStoreList.put(mJson.storeBase(tStore, me, tUser.mId));
			}
			for (User tFriend : common(me, tUser)) {
				tCommon.put(mJson.userBase(tFriend, me));
			}
			JSONObject tRet = o("base", mJson.userInfo(tUser, me), "iffriend", me.mFriends.containsKey(tUser.mId),
					"storetotal", tStores.size(), "storeinfo", tStoreList, "commontotal", tCommon.length(),
					"commonfriend", tCommon);
			return mJson.putShareStats(tRet, tUser);
		}
		case "matchFriends":
			return contactMatch(me);
		case "setSignature":
			me.mSignature = r.s("signature");
			profileChanged(me);
			return o("signature", me.mSignature);
		default:
			throw new Code(ERR_PARAM);
		}
	}

	/** 新会话; 原来登录着的连接被踢下线 */
	private void loggedIn(User aUser) {
		String tOld = mState.login(aUser);
		if (tOld != null) {
			mHub.kick(aUser.mId, tOld);
		}
	}

	/** 资料改了: 把我加为好友的人收到 10005 */
	private void profileChanged(User me) {
		for (String tFan : mState.fansOf(me.mId)) {
			push(tFan, 10005, a(mJson.friendBase(me, user(tFan))));
		}
	}

	/** 开着"附近"、位置已知的其他用户, 由近到远; aSex>0 时只要这个性别 */
	private List<User> nearUsers(User me, String aGps, int aSex) {
		if (State.lngLat(aGps) != null) {
			me.mGps = aGps;
			me.mGpsTime = State.now();
		}
		List<User> tRet = new ArrayList<User>();
		for (User tUser : mState.mUsers.values()) {
			if (tUser != me && tUser.mNear && State.distance(aGps, tUser.mGps) >= 0 && (aSex <= 0 || tUser.mSex == aSex)) {
				tRet.add(tUser);
			}
		}
		tRet.sort((x, y) -> State.distance(aGps, x.mGps) - State.distance(aGps, y.mGps));
		return slice(tRet, 0, 50);
	}

	private List<User> common(User aUser1, User aUser2) {
		List<User> tRet = new ArrayList<User>();
		for (User tFriend : mState.friendsOf(aUser1)) {
			if (aUser2.mFriends.containsKey(tFriend.mId)) {
				tRet.add(tFriend);
			}
		}
		return tRet;
	}

	/****************************通讯录***********************************/
	/**
	 * 文件 socket 收到通讯录(ApiContacts 的 [{"name","phone"}] 文件)后调用: 记下并推送匹配结果
	 * (10012: 号码对上的店铺与用户)和同步完成(10013).
	 */
	public void contactsUploaded(String aUserId, byte[] aFile) {
		synchronized (mState) {
			User me = user(aUserId);
			boolean tOk = true;
			try {
				JSONArray tList = new JSONArray(new String(aFile, "UTF-8"));
				me.mContacts.clear();
				for (int i = 0; i < tList.length(); i++) {
					JSONObject tItem = tList.getJSONObject(i);
					String tRaw = tItem.optString("phone").trim(), tDigits = State.digits(tRaw);
					boolean tIntl = tRaw.startsWith("+") || tRaw.startsWith("00");
					tDigits = tRaw.startsWith("00") ? tDigits.substring(2) : tDigits;
					if (tIntl && tDigits.startsWith(me.mCc)) {
						tDigits = tDigits.substring(me.mCc.length());
					}
					if (tDigits.length() > 0) {
						me.mContacts.add(new String[] { tItem.optString("name"), me.mCc + "|" + tDigits });
					}
				}
				push(aUserId, 10012, a(contactMatch(me)));
			} catch (Exception e) {
				System.out.println("[contacts] " + aUserId + ": " + e);
				tOk = false;
			}
			push(aUserId, 10013, a(o("flag", tOk)));
		}
	}

	/** 通讯录里号码对上的店铺(stores)与用户(friends) */
	private JSONObject contactMatch(User me) {
		JSONArray tStores = new JSONArray(), tFriends = new JSONArray();
		Set<Store> tSeen = new LinkedHashSet<Store>();
		Set<User> tMatched = new HashSet<User>();
		for (String[] tContact : me.mContacts) {
			String[] tKey = tContact[1].split("\\|", 2);
			tSeen.addAll(mState.storesByPhone(tKey[0], tKey[1]));
			User tUser = mState.byPhone(tKey[0], tKey[1]);
			if (tUser != null && tUser != me && tMatched.add(tUser)) {
				tFriends.put(mJson.friendBase(tUser, me));
			}
		}
		for (Store tStore : tSeen) {
			tStores.put(mJson.storeBase(tStore, me, (String) null));
		}
		return o("stores", tStores, "friends", tFriends);
	}

	/****************************ApiFriends***********************************/
	private JSONObject friends(String aName, Req r) {
		User me = r.mMe;
		switch (aName) {
		case "getContactList": {
			// type: 0 未注册(邀请), 1 已注册(可加), 2 已是好友
			JSONArray tList = new JSONArray();
			for (int i = 0; i < me.mContacts.size(); i++) {
				String[] tContact = me.mContacts.get(i), tKey = tContact[1].split("\\|", 2);
				User tUser = mState.byPhone(tKey[0], tKey[1]);
				tList.put(o("id", String.valueOf(i + 1), "type", tUser == null ? 0 : me.mFriends.containsKey(tUser.mId) ? 2 : 1,
						"user", mJson.userBase(tUser, me), "storetotal", tUser != null ? mState.savedBy(tUser.mId).size() : 0,
						"name", tContact[0], "pinyin", Json.pinyin(tContact[0]), "phone", tKey[1]));
			}
			return o("list", tList);
		}
		case "searchUser": {
			// keytype: 1 按号(user_num), 2 按手机号, 3 按名字
			String tKey = r.s("key").trim();
			JSONArray tList = new JSONArray();
			for (User tUser : mState.mUsers.values()) {
				int tKeytype = tUser.mNum.equals(tKey) ? 1 : tUser.mMobile.equals(State.digits(tKey)) && tKey.length() > 0 ? 2
						: tKey.length() > 0 && tUser.mName.contains(tKey) ? 3 : 0;
				if (tKeytype > 0) {
					tList.put(o("type", 1, "storetotal", mState.savedBy(tUser.mId).size(), "keytype", tKeytype,
							"iffriend", me.mFriends.containsKey(tUser.mId) ? 1 : 0,
							"phone", tKeytype == 1 ? tUser.mNum : tKeytype == 2 ? tUser.mMobile : "", "name", tUser.mName,
							"base", mJson.userBase(tUser, me)));
				}
			}
			return o("list", tList);
		}
		case "getCommonList": {
			return o("list", arr(common(me, user(r.s("user_id"))), t -> o("storetotal", mState.savedBy(t.mId).size(),
					"userbase", mJson.userBase(t, me))));
		}
		case "listAllFriends":
		case "searchFriends": {
			// searchFriends: 收藏了 store_id 的、号码含 mobile 的好友
			JSONArray tList = new JSONArray();
			for (User tFriend : mState.friendsOf(me)) {
				Store tStore = mState.mStores.get(r.i("store_id"));
				if (aName.equals("listAllFriends")
						|| (r.opt("store_id") == null || tStore != null && tStore.mFavs.containsKey(tFriend.mId))
						&& (r.opt("mobile") == null || tFriend.mMobile.contains(State.digits(r.s("mobile"))))) {
					tList.put(mJson.friendBase(tFriend, me));
				}
			}
			return o("list", tList);
		}
		case "sendRequest":
			return sendRequest(me, user(r.s("user_id")), r.s("message"), r.i("type"));
		case "manageRequest": {
			// action: 1 通过, 2 拒绝
			Request tRequest = mState.mRequests.get(r.i("request_id"));
			need(tRequest != null && tRequest.mTo.equals(me.mId), NO_REQUEST);
			User tFrom = user(tRequest.mFrom);
			need(!(me.mFriends.containsKey(tFrom.mId) && tFrom.mFriends.containsKey(me.mId)), ALREADY_FRIENDS);
			need(State.now() - tRequest.mTime < State.REQUEST_DAYS * State.DAY, REQUEST_EXPIRED);
			if (r.s("action").equals("1")) {
				tRequest.mState = 1;
				befriend(me, tFrom);
				befriend(tFrom, me);
				push(tFrom.mId, 10003, a(mJson.friendBase(me, tFrom)));
			} else {
				tRequest.mState = 2;
			}
			return mJson.friendBase(tFrom, me);
		}
		case "manageStore": {
			// action: 1 收藏到我的店, 其他为从我的店删去
			Store tStore = store(r.i("store_id"));
			if (r.s("action").equals("1")) {
				save(me, tStore, newFav(me, tStore, 0, null));
			} else if (tStore.mFavs.containsKey(me.mId)) {
				unsave(me, tStore);
			}
			return null;
		}
		case "del": {
			User tUser = user(r.s("user_id"));
			me.mFriends.remove(tUser.mId);
			tUser.mFriends.remove(me.mId);
			push(tUser.mId, 10002, a(mJson.userBase(me, tUser)));
			pushTotals(Arrays.asList(me.mId, tUser.mId));
			return null;
		}
		default:
			throw new Code(ERR_PARAM);
		}
	}

	/**
	 * 加好友. 对方要验证(且没加过我)时: type 1 回 30002, type 0(附验证信息)发请求(已有未处理的回 30003);
	 * 不用验证时直接加上, 回 30001 与对方资料. 对方收到 10001(type 1 "加了你", 可加回; 2 "请你通过").
	 */
	private JSONObject sendRequest(User me, User aTo, String aMessage, int aType) {
		need(aTo != me, ERR_PARAM);
		need(!me.mFriends.containsKey(aTo.mId), ALREADY_FRIENDS);
		boolean tVerify = aTo.mVerify == 1 && !aTo.mFriends.containsKey(me.mId);
		need(aType != 1 || !tVerify, NEED_VERIFY);
		if (tVerify) {
			for (Request tRequest : mState.mRequests.values()) {
				need(!(tRequest.mFrom.equals(me.mId) && tRequest.mTo.equals(aTo.mId) && tRequest.mState == 0
						&& State.now() - tRequest.mTime < State.REQUEST_DAYS * State.DAY), VERIFY_SENT);
			}
			request(me, aTo, aMessage, 2);
			return null;
		}
		befriend(me, aTo);
		if (!aTo.mFriends.containsKey(me.mId)) {
			request(me, aTo, aMessage, 1);
		}
		throw new Code(ADDED, mJson.friendBase(aTo, me));
	}

	private void request(User aFrom, User aTo, String aMessage, int aType) {
		Request tRequest = new Request();
		tRequest.mId = mState.next();
		tRequest.mFrom = aFrom.mId;
		tRequest.mTo = aTo.mId;
		tRequest.mMessage = aMessage;
		tRequest.mType = aType;
		tRequest.mTime = State.now();
		mState.mRequests.put(tRequest.mId, tRequest);
		String tContact = mState.contactName(aTo, aFrom);
		push(aTo.mId, 10001, a(o("request_id", tRequest.mId, "type", aType, "user", mJson.userBase(aFrom, aTo),
				"message", aMessage, "referer", tContact != null ? 1 : 0,
				"referer_desc", tContact != null ? "手机通讯录好友: " + tContact : "")));
	}

	/** aUser 把 aFriend 加为好友; aUser 收到"可能认识的人"(aFriend 的好友, 10014)与好友店铺数(10016) */
	private void befriend(User aUser, User aFriend) {
		aUser.mFriends.put(aFriend.mId, State.now());
		JSONArray tMayKnow = new JSONArray();
		for (User tUser : mState.friendsOf(aFriend)) {
			if (tUser != aUser && !aUser.mFriends.containsKey(tUser.mId)) {
				tMayKnow.put(o("base", mJson.userBase(tUser, aUser), "storetotal", mState.savedBy(tUser.mId).size(),
						"commonfriend", aFriend.mName));
			}
		}
		if (tMayKnow.length() > 0) {
			push(aUser.mId, 10014, tMayKnow);
		}
		pushTotals(Collections.singletonList(aUser.mId));
	}

	private void pushTotals(Collection<String> aUserIds) {
		for (String tId : aUserIds) {
			push(tId, 10016, a(mJson.putFriendTotals(o(), user(tId))));
		}
	}

	/****************************收藏与变更***********************************/
	/** 收藏的初值: 所属用户(从谁那里收藏)的名称、图片、位置、电话, 没有时用最近的 */
	private Fav newFav(User me, Store aStore, int aFrom, String aBelong) {
		need(!aStore.mFavs.containsKey(me.mId), STORE_SAVED);
		Fav tBelong = aBelong != null ? aStore.mFavs.get(aBelong) : null;
		Fav tFav = new Fav();
		tFav.mUser = me.mId;
		tFav.mBelong = aBelong;
		tFav.mTime = State.now();
		tFav.mFrom = aFrom;
		tFav.mName = State.name(aStore, tBelong).mId;
		Logo tLogo = State.logo(aStore, tBelong);
		Loc tLoc = State.loc(aStore, tBelong);
		List<Phone> tPhones = State.phones(aStore, tBelong);
		tFav.mLogo = tLogo != null ? tLogo.mPic : 0;
		tFav.mLoc = tLoc != null ? tLoc.mId : 0;
		tFav.mPhone = tPhones.isEmpty() ? 0 : tPhones.get(0).mId;
		return tFav;
	}

	/** 收藏; 把我加为好友的人收到 10006(好友新店铺)与 10016 */
	private void save(User me, Store aStore, Fav aFav) {
		aStore.mFavs.put(me.mId, aFav);
		aStore.mVersion++;
		List<String> tFans = mState.fansOf(me.mId);
		for (String tFan : tFans) {
			push(tFan, 10006, a(o("store", mJson.storeBase(aStore, user(tFan), me.mId), "userid", me.mId,
					"pushtime", State.now())));
		}
		pushTotals(tFans);
	}

	private void unsave(User me, Store aStore) {
		aStore.mFavs.remove(me.mId);
		aStore.mVersion++;
		List<String> tFans = mState.fansOf(me.mId);
		push(tFans, 10007, a(o("store", o("id", aStore.mId), "userid", me.mId, "pushtime", State.now())));
		pushTotals(tFans);
	}

	/** 收藏里第 aType 项(1 名称, 2 位置, 3 图片, 4 电话)的值 */
	private static int get(Fav aFav, int aType) {
		return aType == 1 ? aFav.mName : aType == 2 ? aFav.mLoc : aType == 3 ? aFav.mLogo : aFav.mPhone;
	}

	private static Fav with(Fav aFav, int aType, int aValue) {
		Fav tRet = new Fav();
		tRet.mUser = aFav.mUser;
		tRet.mBelong = aFav.mBelong;
		tRet.mTime = aFav.mTime;
		tRet.mFrom = aFav.mFrom;
		tRet.mName = aType == 1 ? aValue : aFav.mName;
		tRet.mLoc = aType == 2 ? aValue : aFav.mLoc;
		tRet.mLogo = aType == 3 ? aValue : aFav.mLogo;
		tRet.mPhone = aType == 4 ? aValue : aFav.mPhone;
		return tRet;
	}

	/**
	 * 店铺信息改了: 改的人(若收藏了)与没收藏的人看到新值; 其他收藏者收到变更通知(20001),
	 * 用 manageNotice 接受后才改成新值.
	 */
	private void changed(Store aStore, User me, int aType, int aValue) {
		if (aType == 1) {
			aStore.mName = aValue;
		} else if (aType == 2) {
			aStore.mLoc = aValue;
		} else if (aType == 3) {
			aStore.mLogo = aValue;
		}
		Fav tMine = aStore.mFavs.get(me.mId);
		if (tMine != null) {
			aStore.mFavs.put(me.mId, with(tMine, aType, aValue));
		}
		aStore.mVersion++;
		for (Fav tFav : aStore.mFavs.values()) {
			if (!tFav.mUser.equals(me.mId) && get(tFav, aType) != aValue) {
				Notice tNotice = new Notice();
				tNotice.mId = mState.next();
				tNotice.mStore = aStore.mId;
				tNotice.mType = aType;
				tNotice.mValue = aValue;
				tNotice.mUser = tFav.mUser;
				mState.mNotices.put(tNotice.mId, tNotice);
				User tSaver = user(tFav.mUser);
				push(tSaver.mId, 20001, a(o("notice_id", tNotice.mId, "store_id", aStore.mId, "time", State.now(),
						"type", aType, "oldinfo", mJson.storeBase(aStore, tSaver, tFav),
						"newinfo", mJson.storeBase(aStore, tSaver, with(tFav, aType, aValue)),
						"author", mJson.userBase(me, tSaver))));
			}
		}
	}

	/****************************ApiStore***********************************/
	private JSONObject store(String aName, Req r) {
		User me = r.mMe;
		switch (aName) {
		case "addConsume": {
			Store tStore = store(r.i("store_id"));
			need(r.i("total") > 0, ERR_PARAM);
			Consume tConsume = new Consume();
			tConsume.mId = mState.next();
			tConsume.mUser = me.mId;
			tConsume.mTotal = r.i("total");
			tConsume.mTotalprice = r.i("totalprice");
			tConsume.mTime = State.now();
			tStore.mConsumes.add(tConsume);
			Share tShare = newShare(me, 5, tStore, "");
			tShare.mExt = o("total", String.valueOf(tConsume.mTotal), "totalprice", String.valueOf(tConsume.mTotalprice),
					"price", price(tConsume));
			published(tShare, me);
			return o("consume", consumeInfo(tStore), "share", mJson.shareBase(tShare, me));
		}
		case "getFriendConsumeList": {
			Store tStore = store(r.i("store_id"));
			List<Consume> tAll = new ArrayList<Consume>();
			for (Consume tConsume : tStore.mConsumes) {
				if (tConsume.mUser.equals(me.mId) || me.mFriends.containsKey(tConsume.mUser)) {
					tAll.add(tConsume);
				}
			}
			JSONArray tList = new JSONArray();
			for (Consume tConsume : page(tAll, c -> c.mId, r.i("page_id"), r.i("size"), r.b("new"))) {
				tList.put(o("id", tConsume.mId, "total", tConsume.mTotal, "totalprice", String.valueOf(tConsume.mTotalprice),
						"price", price(tConsume), "addtime", tConsume.mTime, "user", mJson.userBase(tConsume.mUser, me)));
			}
			return o("list", tList, "total", tAll.size());
		}
		case "favorite_fromrank": {
			Rank tRank = mState.mRanks.get(r.i("list_id"));
			String tBelong = tRank != null ? tRank.mAuthor : null;
			JSONArray tList = new JSONArray(), tShares = new JSONArray();
			for (String tId : State.idList(r.s("store_ids"))) {
				Store tStore = mState.mStores.get(Integer.valueOf(tId));
				if (tStore != null && !tStore.mFavs.containsKey(me.mId)) {
					save(me, tStore, newFav(me, tStore, 13, tBelong));
					tList.put(mJson.storeBase(tStore, me, (String) null));
					tShares.put(mJson.shareBase(storeShare(me, tStore, 3, "", tBelong), me));
				}
			}
			return o("list", tList, "sharelist", tShares);
		}
		case "getCustomRank":
		case "getShareStore": {
			Rank tRank = mState.mRanks.get(r.i("list_id"));
			need(tRank != null && !tRank.mDel, ERR_PARAM);
			tRank.mHits++;
			JSONArray tStores = new JSONArray();
			for (Integer tId : tRank.mStores) {
				Store tStore = mState.mStores.get(tId);
				if (tStore != null) {
					tStores.put(mJson.storeBase(tStore, me, tRank.mAuthor));
				}
			}
			return o("rank", mJson.rank(tRank), "store", tStores, "user_id", tRank.mAuthor);
		}
		case "getUserStoreList": {
			User tUser = user(r.s("user_id"));
			return o("list", arr(mState.savedBy(tUser.mId),
					t -> mJson.friendStoreBase(t, me, Collections.singletonList(tUser))));
		}
		case "getFriendStoreList":
			return friendStoreList(me, r.i("count_id"));
		case "delshareStore": {
			Rank tRank = mState.mRanks.get(r.i("id"));
			need(tRank != null && !tRank.mDel, ERR_PARAM);
			need(tRank.mAuthor.equals(me.mId), ERR_DENIED);
			tRank.mDel = true;
			return mJson.putListStats(o(), me);
		}
		case "getHotShareStorelist":
		case "getShareStorelist": {
			List<Rank> tRanks = new ArrayList<Rank>();
			for (Rank tRank : mState.mRanks.values()) {
				if (!tRank.mDel && !tRank.mDinner && (aName.startsWith("getHot") || tRank.mAuthor.equals(me.mId))) {
					tRanks.add(tRank);
				}
			}
			if (aName.startsWith("getHot")) {
				tRanks.sort((x, y) -> y.mHits - x.mHits);
				tRanks = slice(tRanks, 0, PAGE);
			} else {
				tRanks = page(tRanks, k -> k.mId, r.i("page_id"), r.i("size"), r.b("new"));
			}
			return o("list", arr(tRanks, tRank -> mJson.rank(tRank)));
		}
		case "shareStore":
		case "dinnerStore": {
			Rank tRank = new Rank();
			tRank.mId = mState.next();
			tRank.mAuthor = me.mId;
			tRank.mTitle = r.s("title");
			tRank.mContent = r.s("content");
			tRank.mDinner = aName.equals("dinnerStore");
			tRank.mTime = State.now();
			for (String tId : State.idList(r.s("store_ids"))) {
				tRank.mStores.add(store(Integer.valueOf(tId)).mId);
			}
			mState.mRanks.put(tRank.mId, tRank);
			return o("rank", mJson.rank(tRank));
		}
		case "getRandomStore": {
			List<Store> tStores = byDistance(mState.mStores.values(), me, r.s("gps"), AROUND);
			Collections.shuffle(tStores);
			return o("list", arr(slice(tStores, 0, 10), t -> o("store", mJson.storeBase(t, me, (String) null),
					"user", users(friendSavers(me, t), me))));
		}
		case "getGroupStoreId": {
			JSONArray tIds = new JSONArray();
			for (Store tStore : mState.mStores.values()) {
				if (tStore.mGroup) {
					tIds.put(String.valueOf(tStore.mId));
				}
			}
			return o("storeid", tIds);
		}
		case "getFavoriteStoreFriendlist": {
			return o("list", arr(friendSavers(me, store(r.i("store_id"))), tUser -> mJson.friendBase(tUser, me)));
		}
		case "sendStoreShare": {
			// type 1: 新建店铺后分享, 0: 收藏店铺后分享; user_id: 从谁那里收藏的
			Store tStore = store(r.i("store_id"));
			Share tShare = storeShare(me, tStore, r.i("type") == 1 ? 1 : 3, r.s("content"),
					mState.mUsers.containsKey(r.s("user_id")) ? r.s("user_id") : null);
			if (r.opt("store_name") != null) {
				tShare.mStoreName = r.s("store_name");
			}
			tShare.mCity = r.i("city_id") > 0 ? r.i("city_id") : tShare.mCity;
			tShare.mPic = r.i("logo_id");
			return mJson.shareBase(tShare, me);
		}
		case "editPhone": {
			Store tStore = store(r.i("store_id"));
			need(r.opt("phone") != null, ERR_PARAM);
			Phone tPhone = mState.putPhone(tStore, r.s("country_code"), r.s("phone"), me.mId);
			Phone tOld = State.phone(tStore, r.i("phone_id"));
			// 变更通知按号码比: 在旧号码换掉之前发(新号码此时是另一条), 通知里才有旧号码
			changed(tStore, me, 4, tPhone.mId);
			if (tOld != null && tOld != tPhone) {
				// phone_id 那条换成新号码, id 不变: app 按 id 换掉那一行; 指向新那条的收藏与通知改指它
				tStore.mPhones.remove(tPhone);
				tOld.mCc = tPhone.mCc;
				tOld.mOphone = tPhone.mOphone;
				tOld.mPhone = tPhone.mPhone;
				tOld.mDial = tPhone.mDial;
				tOld.mAuthor = me.mId;
				tOld.mTime = tPhone.mTime;
				for (Fav tFav : tStore.mFavs.values()) {
					tFav.mPhone = tFav.mPhone == tPhone.mId ? tOld.mId : tFav.mPhone;
				}
				for (Notice tNotice : mState.mNotices.values()) {
					tNotice.mValue = tNotice.mType == 4 && tNotice.mValue == tPhone.mId ? tOld.mId : tNotice.mValue;
				}
				tPhone = tOld;
			}
			return o("phone", a(mJson.phone(tPhone)));
		}
		case "editDetail":
			return o("detail", mJson.storeDetail(store(r.i("store_id")), me, null));
		case "getStarlist": {
			Store tStore = store(r.i("store_id"));
			JSONArray tList = new JSONArray();
			for (Star tStar : page(tStore.mStars.values(), s -> s.mId, r.i("page_id"), r.i("size"), r.b("new"))) {
				tList.put(o("id", tStar.mId, "star", tStar.mStar, "content", tStar.mContent, "addtime", tStar.mTime,
						"author", mJson.userBase(tStar.mUser, me)));
			}
			return o("total", tStore.mStars.size(), "list", tList);
		}
		case "getStoreTagList": {
			Store tStore = store(r.i("store_id"));
			return o("tags", tags(tStore), "wifitags", mJson.wifi(tStore.mWifi));
		}
		case "getNearStoreList":
		case "listNearStore":
			return o("list", storeNears(byDistance(mState.mStores.values(), me, r.s("gps"), NEAR), me, r.s("gps")));
		case "setStar": {
			// 第一次评分发一条评分分享(type 2), 之后改评分也改那条分享
			Store tStore = store(r.i("store_id"));
			need(r.i("star") >= 0 && r.i("star") <= 10, ERR_PARAM);
			Star tStar = tStore.mStars.get(me.mId);
			Share tShare = null;
			for (Share tOld : mJson.storeShares(tStore.mId)) {
				tShare = tOld.mType == 2 && tOld.mAuthor.equals(me.mId) ? tOld : tShare;
			}
			if (tStar == null) {
				tStar = new Star();
				tStar.mId = mState.next();
				tStar.mUser = me.mId;
				tStore.mStars.put(me.mId, tStar);
			}
			tStar.mStar = r.i("star");
			tStar.mContent = r.s("content");
			tStar.mTime = State.now();
			boolean tFirst = tShare == null;
			tShare = tFirst ? newShare(me, 2, tStore, "") : tShare;
			tShare.mContent = tStar.mContent;
			tShare.mExt = o("star", String.valueOf(tStar.mStar));
			if (tFirst) {
				published(tShare, me);
			}
			tStore.mVersion++;
			List<String> tSavers = new ArrayList<String>(tStore.mFavs.keySet());
			tSavers.remove(me.mId);
			push(tSavers, 20009, a(o("storeid", String.valueOf(tStore.mId), "star", String.valueOf(State.star(tStore)))));
			return o("flag", "1", "star", State.star(tStore), "startotal", tStore.mStars.size(),
					"sharebase", mJson.shareBase(tShare, me));
		}
		case "getStorelist":
			return o("list", storeNears(mState.storesByPhone(r.s("country_code"), r.s("phone")), me, me.mGps));
		case "thank": {
			// 感谢店铺的创建者: 对方的消息中心(50001)收到
			Store tStore = store(r.i("store_id"));
			User tCreator = user(tStore.mCreator);
			if (tCreator != me) {
				push(tCreator.mId, 50001, a(notice(me, tCreator, tStore, "感谢你添加了" + storeTag(tStore, tCreator)
						+ (r.s("content").length() > 0 ? ": " + r.s("content") : ""))));
			}
			return null;
		}
		case "zanStore": {
			Store tStore = store(r.i("store_id"));
			Zan tZan = tStore.mZans.get(me.mId);
			if (r.b("zan") && tZan == null) {
				tZan = new Zan();
				tZan.mId = mState.next();
				tZan.mUser = me.mId;
				tZan.mTime = State.now();
				tStore.mZans.put(me.mId, tZan);
			} else if (!r.b("zan")) {
				need(tZan != null, ERR_PARAM);
				tStore.mZans.remove(me.mId);
			}
			return o("zan_id", tZan.mId, "store_id", tStore.mId, "addtime", tZan.mTime, "author", mJson.userBase(me, me));
		}
		case "getRecommendStore": {
			// 附近好友收藏了、我还没收藏的店, 收藏的好友多的在前
			List<Store> tStores = new ArrayList<Store>();
			for (Store tStore : byDistance(mState.mStores.values(), me, r.s("gps"), RADAR)) {
				if (!tStore.mFavs.containsKey(me.mId) && !friendSavers(me, tStore).isEmpty()) {
					tStores.add(tStore);
				}
			}
			tStores.sort((x, y) -> friendSavers(me, y).size() - friendSavers(me, x).size());
			JSONArray tList = new JSONArray();
			for (Store tStore : slice(tStores, 0, PAGE)) {
				JSONArray tHeads = arr(friendSavers(me, tStore), tUser -> pic(tUser.mHead));
				tList.put(o("store", mJson.storeBase(tStore, me, (String) null), "user", tHeads));
			}
			return o("list", tList);
		}
		case "recommendStore": {
			// 向这些用户推荐这些店: 对方的消息中心(50001)各收到一条
			for (String tId : State.idList(r.s("user_ids"))) {
				User tUser = user(tId);
				JSONArray tNotices = new JSONArray();
				for (String tStoreId : State.idList(r.s("store_ids"))) {
					Store tStore = store(Integer.valueOf(tStoreId));
					tNotices.put(notice(me, tUser, tStore, "向你推荐了" + storeTag(tStore, tUser)));
				}
				if (tNotices.length() > 0 && tUser != me) {
					push(tUser.mId, 50001, tNotices);
				}
			}
			return null;
		}
		case "checkStore":
		case "checkIfStore": {
			List<Store> tStores = mState.storesByPhone(r.s("country_code"), r.s("phone"));
			Store tStore = tStores.isEmpty() ? null : tStores.get(0);
			return o("ifexists", tStore != null, "store_id", tStore != null && aName.equals("checkStore") ? tStore.mId : null,
					"base", tStore != null ? mJson.storeBase(tStore, me, (String) null) : null);
		}
		case "friendStoreNearCount": {
			// new: 其中有好友新近收藏的
			int tNew = 0;
			List<Store> tStores = friendStores(me, byDistance(mState.mStores.values(), me, r.s("gps"), RADAR));
			for (Store tStore : tStores) {
				boolean tRecent = false;
				for (User tUser : friendSavers(me, tStore)) {
					tRecent |= State.now() - tStore.mFavs.get(tUser.mId).mTime < State.NEW_DAYS * State.DAY;
				}
				tNew += tRecent ? 1 : 0;
			}
			return o("total", tStores.size(), "new", tNew);
		}
		case "friendStoreNear": {
			List<Store> tStores = friendStores(me, byDistance(mState.mStores.values(), me, r.s("gps"), RADAR));
			return o("list", friendStoreNears(slice(tStores, r.i("offset"), 50), me, r.s("gps")));
		}
		case "getAllStoreListWithSearch":
		case "getFriendStoreOnSearch": {
			// page_index 从 1 起
			List<Store> tStores = new ArrayList<Store>();
			for (Store tStore : byDistance(mState.mStores.values(), me, r.s("gps"), 0)) {
				if (matches(tStore, r.s("keyword"))) {
					tStores.add(tStore);
				}
			}
			tStores = aName.startsWith("getFriend") ? friendStores(me, tStores) : tStores;
			int tSize = r.i("size") > 0 ? r.i("size") : PAGE;
			return o("list", friendStoreNears(slice(tStores, (Math.max(r.i("page_index"), 1) - 1) * tSize, tSize), me,
					r.s("gps")));
		}
		case "listAllStore": {
			return o("list", arr(mState.savedBy(me.mId), tStore -> mJson.storeBase(tStore, me, (String) null)));
		}
		case "getStoreListByName":
		case "searchStore": {
			String tKey = aName.equals("searchStore") ? r.s("keyword") : r.s("name");
			List<Store> tStores = new ArrayList<Store>();
			for (Store tStore : byDistance(mState.mStores.values(), me, r.s("gps"), 0)) {
				if (tKey.trim().length() > 0 && matches(tStore, tKey)) {
					tStores.add(tStore);
				}
			}
			if (aName.equals("getStoreListByName")) {
				return o("list", storeNears(tStores, me, r.s("gps")));
			}
			return o("list", arr(tStores, tStore -> mJson.storeBase(tStore, me, (String) null)));
		}
		case "addStore":
		case "addStoreNophone": {
			need(r.opt("name") != null && (aName.equals("addStoreNophone") || r.opt("phone") != null), ERR_PARAM);
			Store tStore = mState.addStore(me.mId);
			tStore.mName = mState.putName(tStore, r.s("name").trim(), author(r, "name_authorid", me)).mId;
			if (r.i("pic_id") > 0) {
				tStore.mLogo = mState.putLogo(tStore, r.i("pic_id"), author(r, "pic_authorid", me)).mPic;
			}
			tStore.mLoc = mState.putLoc(tStore, cityId(r), r.s("city_name"), r.s("address"), r.s("gps"),
					r.s("location_store_name"), author(r, "city_authorid", me)).mId;
			if (r.opt("phone") != null) {
				mState.putPhone(tStore, r.s("country_code"), r.s("phone"), me.mId);
			}
			save(me, tStore, newFav(me, tStore, 0, null));
			return o("detail", mJson.storeDetail(tStore, me, null), "tags", tags(tStore));
		}
		case "delStore": {
			Store tStore = store(r.i("store_id"));
			need(tStore.mFavs.containsKey(me.mId), ERR_PARAM);
			unsave(me, tStore);
			return null;
		}
		case "favorite_edit":
		case "favoriteStore": {
			// 收藏, 可同时选定(或新填)名称、图片、位置、电话; user_id 是从谁那里收藏的
			Store tStore = store(r.i("store_id"));
			String tBelong = mState.mUsers.containsKey(r.s("user_id")) ? r.s("user_id") : null;
			Fav tFav = newFav(me, tStore, r.i("from"), tBelong);
			if (r.opt("name") != null) {
				tFav.mName = mState.putName(tStore, r.s("name").trim(), author(r, "name_authorid", me)).mId;
			}
			if (r.i("pic_id") > 0) {
				tFav.mLogo = mState.putLogo(tStore, r.i("pic_id"), author(r, "pic_authorid", me)).mPic;
			}
			if (State.lngLat(r.s("gps")) != null) {
				tFav.mLoc = mState.putLoc(tStore, cityId(r), r.s("city_name"), r.s("address"), r.s("gps"),
						r.s("location_store_name"), author(r, "city_authorid", me)).mId;
			}
			if (r.opt("phone") != null) {
				tFav.mPhone = mState.putPhone(tStore, r.s("country_code"), r.s("phone"), me.mId).mId;
			}
			save(me, tStore, tFav);
			return o("base", mJson.storeBase(tStore, me, (String) null));
		}
		case "getNames": {
			return o("names", arr(store(r.i("store_id")).mNames, tName -> mJson.storeName(tName)));
		}
		case "getLogos": {
			return o("logos", arr(store(r.i("store_id")).mLogos, tLogo -> mJson.storeLogo(tLogo)));
		}
		case "getLocations": {
			return o("locations", arr(store(r.i("store_id")).mLocs, tLoc -> mJson.location(tLoc)));
		}
		case "getPhones":
			return o("phones", mJson.phones(store(r.i("store_id")), null));
		case "storeNewIndex": {
			Store tStore = store(r.i("store_id"));
			Star tStar = tStore.mStars.get(me.mId);
			Map<String, List<Share>> tFoods = specials(tStore);
			JSONArray tSpecials = new JSONArray(), tHeads = new JSONArray();
			for (List<Share> tShares : tFoods.values()) {
				tSpecials.put(special(tShares));
			}
			List<User> tFriends = friendSavers(me, tStore);
			for (User tUser : slice(tFriends, 0, 8)) {
				tHeads.put(pic(tUser.mHead));
			}
			return o("base", mJson.storeBase(tStore, me, r.opt("user_id")),
					"selfstar", o("star", tStar != null ? tStar.mStar : 0, "content", tStar != null ? tStar.mContent : ""),
					"sharetotal", mJson.storeShares(tStore.mId).size(), "consume", consumeInfo(tStore),
					"specials", tSpecials, "usertotal", tFriends.size(), "userhead", tHeads,
					"creator", mJson.userBase(tStore.mCreator, me));
		}
		case "storeIndex": {
			Store tStore = store(r.i("store_id"));
			Star tStar = tStore.mStars.get(me.mId);
			return o("base", mJson.storeBase(tStore, me, r.opt("user_id")), "creator", mJson.userBase(tStore.mCreator, me),
					"star", tStar != null ? tStar.mStar : 0, "starcontent", tStar != null ? tStar.mContent : "");
		}
		case "storeDetail": {
			Store tStore = store(r.i("store_id"));
			return o("detail", mJson.storeDetail(tStore, me, r.opt("user_id")), "tags", tags(tStore),
					"wifitags", mJson.wifi(tStore.mWifi));
		}
		case "editTag": {
			Store tStore = store(r.i("store_id"));
			Tag tTag = null;
			for (Tag tOld : tStore.mTags) {
				tTag = tOld.mId == r.i("tag_id") ? tOld : tTag;
			}
			if (tTag == null) {
				tTag = new Tag();
				tTag.mId = mState.next();
				tStore.mTags.add(tTag);
			}
			tTag.mContent = r.s("content");
			tTag.mBackground = r.s("background");
			tTag.mAuthor = me.mId;
			tTag.mTime = State.now();
			return mJson.tag(tTag);
		}
		case "editWifiTag": {
			Store tStore = store(r.i("store_id"));
			if (tStore.mWifi == null || tStore.mWifi.mId != r.i("tag_id")) {
				tStore.mWifi = new Tag();
				tStore.mWifi.mId = mState.next();
				tStore.mWifi.mBackground = "";
			}
			tStore.mWifi.mWifi = r.s("wifi");
			tStore.mWifi.mPwd = r.s("wifi_pwd");
			tStore.mWifi.mAuthor = me.mId;
			tStore.mWifi.mTime = State.now();
			return mJson.wifi(tStore.mWifi);
		}
		case "delTag":
			for (Store tStore : mState.mStores.values()) {
				if (tStore.mTags.removeIf(t -> t.mId == r.i("tag_id"))) {
					return null;
				}
				if (tStore.mWifi != null && tStore.mWifi.mId == r.i("tag_id")) {
					tStore.mWifi = null;
					return null;
				}
			}
			throw new Code(ERR_PARAM);
		case "addPhone": {
			Store tStore = store(r.i("store_id"));
			need(r.opt("phone") != null, ERR_PARAM);
			Phone tPhone = mState.putPhone(tStore, r.s("country_code"), r.s("phone"), me.mId);
			Fav tMine = tStore.mFavs.get(me.mId);
			if (tMine != null && State.phone(tStore, tMine.mPhone) == null) {
				tMine.mPhone = tPhone.mId;
			}
			tStore.mVersion++;
			return o("phone", a(mJson.phone(tPhone)));
		}
		case "delPhone":
			for (Store tStore : mState.mStores.values()) {
				Phone tPhone = State.phone(tStore, r.i("phone_id"));
				if (tPhone != null) {
					need(tPhone.mAuthor.equals(me.mId) || tStore.mCreator.equals(me.mId), ERR_DENIED);
					tPhone.mDel = true;
					tStore.mVersion++;
					return null;
				}
			}
			throw new Code(PHONE_GONE);
		case "manageNotice": {
			Notice tNotice = mState.mNotices.remove(r.i("notice_id"));
			need(tNotice != null && tNotice.mUser.equals(me.mId), ERR_PARAM);
			Store tStore = mState.mStores.get(tNotice.mStore);
			Fav tFav = tStore != null ? tStore.mFavs.get(me.mId) : null;
			if (r.b("accept") && tFav != null) {
				tStore.mFavs.put(me.mId, with(tFav, tNotice.mType, tNotice.mValue));
				tStore.mVersion++;
			}
			return null;
		}
		case "editStoreLocation": {
			Store tStore = store(r.i("store_id"));
			need(State.lngLat(r.s("gps")) != null, ERR_PARAM);
			Loc tLoc = mState.putLoc(tStore, cityId(r), r.s("city_name"), r.s("address"), r.s("gps"),
					r.s("location_store_name"), author(r, "city_authorid", me));
			changed(tStore, me, 2, tLoc.mId);
			return mJson.location(tLoc);
		}
		case "editStoreName": {
			Store tStore = store(r.i("store_id"));
			need(r.opt("name") != null, ERR_PARAM);
			Name tName = mState.putName(tStore, r.s("name").trim(), author(r, "name_authorid", me));
			changed(tStore, me, 1, tName.mId);
			return o("name", tName.mName, "name_pinyin", Json.pinyin(tName.mName), "name_authorid", tName.mAuthor);
		}
		case "editStorePic": {
			Store tStore = store(r.i("store_id"));
			need(r.i("pic_id") > 0, ERR_PARAM);
			Logo tLogo = mState.putLogo(tStore, r.i("pic_id"), author(r, "pic_authorid", me));
			changed(tStore, me, 3, tLogo.mPic);
			return o("logo", pic(tLogo.mPic), "logo_authorid", tLogo.mAuthor);
		}
		case "getNetImages": {
			// 网上找图的替身: 名称或分享里含关键字的店铺图片与分享图片
			String tKey = r.s("keyword").trim();
			Set<Integer> tPics = new LinkedHashSet<Integer>();
			for (Store tStore : mState.mStores.values()) {
				for (Name tName : tStore.mNames) {
					if (tKey.length() > 0 && tName.mName.contains(tKey)) {
						for (Logo tLogo : tStore.mLogos) {
							tPics.add(tLogo.mPic);
						}
					}
				}
			}
			for (Share tShare : mState.mShares.values()) {
				if (!tShare.mDel && tShare.mPic > 0 && tKey.length() > 0
						&& (tShare.mFood.contains(tKey) || tShare.mContent.contains(tKey))) {
					tPics.add(tShare.mPic);
				}
			}
			List<Integer> tAll = new ArrayList<Integer>(tPics);
			JSONArray tList = new JSONArray();
			String tBase = "http://" + r.mHost + "/pic/";
			for (int i = Math.max(r.i("index"), 0); i < Math.min(tAll.size(), Math.max(r.i("index"), 0) + PAGE); i++) {
				int[] tSize = StandInServer.imageSize(mState.getFile(tAll.get(i)));
				tList.put(o("small", tBase + tAll.get(i) + "_icon.jpg", "middle", tBase + tAll.get(i) + "_small.jpg",
						"large", tBase + tAll.get(i) + "_original.jpg", "width", String.valueOf(tSize[0]),
						"height", String.valueOf(tSize[1]), "offset", String.valueOf(i + 1), "type", "1"));
			}
			return o("list", tList);
		}
		default:
			throw new Code(ERR_PARAM);
		}
	}

	private JSONArray tags(Store aStore) {
		return arr(aStore.mTags, tTag -> mJson.tag(tTag));
	}

	private JSONArray users(List<User> aUsers, User aViewer) {
		return arr(aUsers, tUser -> mJson.userBase(tUser, aViewer));
	}

	private static String price(Consume aConsume) {
		return String.format("%.1f", (float) aConsume.mTotalprice / aConsume.mTotal);
	}

	/** 人均消费: 记录数、最高、最低 */
	private static JSONObject consumeInfo(Store aStore) {
		int tMax = 0, tMin = 0;
		for (Consume tConsume : aStore.mConsumes) {
			int tPrice = tConsume.mTotalprice / tConsume.mTotal;
			tMax = Math.max(tMax, tPrice);
			tMin = tMin == 0 ? tPrice : Math.min(tMin, tPrice);
		}
		return o("total", aStore.mConsumes.size(), "max", tMax, "min", tMin);
	}

	/** 店里的菜: 菜名 → 带这个菜名的分享(从旧到新) */
	private Map<String, List<Share>> specials(Store aStore) {
		Map<String, List<Share>> tRet = new LinkedHashMap<String, List<Share>>();
		for (Share tShare : mJson.storeShares(aStore.mId)) {
			if (tShare.mFood.length() > 0) {
				if (!tRet.containsKey(tShare.mFood)) {
					tRet.put(tShare.mFood, new ArrayList<Share>());
				}
				tRet.get(tShare.mFood).add(tShare);
			}
		}
		return tRet;
	}

	private static JSONObject special(List<Share> aShares) {
		Share tLast = aShares.get(aShares.size() - 1), tLastPic = null;
		for (Share tShare : aShares) {
			tLastPic = tShare.mPic > 0 ? tShare : tLastPic;
		}
		return o("pic", pic(tLastPic != null ? tLastPic.mPic : 0), "food_name", tLast.mFood, "price", tLast.mPrice,
				"total", aShares.size());
	}

	private List<User> friendSavers(User me, Store aStore) {
		List<User> tRet = new ArrayList<User>();
		for (User tUser : mState.savers(aStore)) {
			if (me.mFriends.containsKey(tUser.mId)) {
				tRet.add(tUser);
			}
		}
		return tRet;
	}

	private List<Store> friendStores(User me, List<Store> aStores) {
		List<Store> tRet = new ArrayList<Store>();
		for (Store tStore : aStores) {
			if (!friendSavers(me, tStore).isEmpty()) {
				tRet.add(tStore);
			}
		}
		return tRet;
	}

	/** 位置已知(按我看到的位置)、在 aRadius 米内(0 为不限)的店, 由近到远; aGps 不明时不排序 */
	private List<Store> byDistance(Collection<Store> aStores, User me, String aGps, int aRadius) {
		if (State.lngLat(aGps) != null) {
			me.mGps = aGps;
			me.mGpsTime = State.now();
		}
		List<Store> tRet = new ArrayList<Store>();
		for (Store tStore : aStores) {
			int tDistance = distance(tStore, me, aGps);
			if (aRadius == 0 || tDistance >= 0 && tDistance <= aRadius) {
				tRet.add(tStore);
			}
		}
		if (State.lngLat(aGps) != null) {
			tRet.sort((x, y) -> distance(x, me, aGps) - distance(y, me, aGps));
		}
		return tRet;
	}

	private static int distance(Store aStore, User me, String aGps) {
		Loc tLoc = State.loc(aStore, State.view(aStore, me.mId, null));
		int tRet = tLoc != null ? State.distance(aGps, tLoc.mGps) : -1;
		return tRet >= 0 ? tRet : Integer.MAX_VALUE / 2;
	}

	private static String distanceText(Store aStore, User me, String aGps) {
		int tDistance = distance(aStore, me, aGps);
		return tDistance < Integer.MAX_VALUE / 2 ? String.valueOf(tDistance) : "";
	}

	private JSONArray storeNears(List<Store> aStores, User me, String aGps) {
		JSONArray tRet = new JSONArray();
		for (Store tStore : slice(aStores, 0, 50)) {
			tRet.put(o("distance", distanceText(tStore, me, aGps), "usertotal", tStore.mFavs.size(),
					"store", mJson.storeBase(tStore, me, (String) null)));
		}
		return tRet;
	}

	private JSONArray friendStoreNears(List<Store> aStores, User me, String aGps) {
		JSONArray tRet = new JSONArray();
		for (Store tStore : aStores) {
			List<User> tFriends = friendSavers(me, tStore);
			tRet.put(o("distance", distanceText(tStore, me, aGps), "usertotal", tFriends.size(),
					"ischeck", Json.saved(tStore, me), "store", mJson.storeBase(tStore, me, (String) null),
					"user", users(tFriends, me)));
		}
		return tRet;
	}

	/** 名称、地址(我看到的或任一历史的)含关键字; 空关键字全中 */
	private static boolean matches(Store aStore, String aKey) {
		String tKey = aKey.trim().toLowerCase();
		if (tKey.length() == 0) {
			return true;
		}
		for (Name tName : aStore.mNames) {
			if (tName.mName.toLowerCase().contains(tKey) || Json.pinyin(tName.mName).startsWith(tKey)) {
				return true;
			}
		}
		for (Loc tLoc : aStore.mLocs) {
			if (addressText(tLoc.mAddress).contains(tKey) || tLoc.mPlace.contains(tKey)) {
				return true;
			}
		}
		return false;
	}

	/** 好友店铺的增量同步: count_id 对得上上次的快照时只给增、改、删, 否则全部作为新增 */
	private JSONObject friendStoreList(User me, int aCountId) {
		Map<Integer, String> tNow = new LinkedHashMap<Integer, String>();
		Map<Integer, List<User>> tUsers = new LinkedHashMap<Integer, List<User>>();
		for (Store tStore : mState.mStores.values()) {
			List<User> tFriends = friendSavers(me, tStore);
			tFriends.sort((x, y) -> tStore.mFavs.get(y.mId).mTime - tStore.mFavs.get(x.mId).mTime);
			if (!tFriends.isEmpty()) {
				StringBuilder tKey = new StringBuilder(String.valueOf(tStore.mVersion));
				for (User tUser : tFriends) {
					tKey.append(',').append(tUser.mId);
				}
				tNow.put(tStore.mId, tKey.toString());
				tUsers.put(tStore.mId, tFriends);
			}
		}
		boolean tFull = aCountId == 0 || aCountId != me.mSnapId || me.mStoreSnap == null;
		JSONArray tAdd = new JSONArray(), tUpdate = new JSONArray(), tDel = new JSONArray();
		for (Map.Entry<Integer, String> tEntry : tNow.entrySet()) {
			String tOld = tFull ? null : me.mStoreSnap.get(tEntry.getKey());
			if (tOld == null || !tOld.equals(tEntry.getValue())) {
				(tOld == null ? tAdd : tUpdate).put(mJson.friendStoreBase(mState.mStores.get(tEntry.getKey()), me,
						tUsers.get(tEntry.getKey())));
			}
		}
		for (Integer tId : tFull ? Collections.<Integer>emptySet() : me.mStoreSnap.keySet()) {
			if (!tNow.containsKey(tId)) {
				tDel.put(tId);
			}
		}
		me.mStoreSnap = tNow;
		me.mSnapId = mState.next();
		return o("addlist", tAdd, "updatelist", tUpdate, "dellist", tDel, "countid", me.mSnapId);
	}

	/** 消息中心的一条(50001) */
	private JSONObject notice(User aFrom, User aTo, Store aStore, String aText) {
		return o("userbase", mJson.userBase(aFrom, aTo), "storebase", mJson.storeBase(aStore, aTo, aFrom.mId),
				"time", State.now(), "content", "[user_id:" + aFrom.mId + "]" + aFrom.mName + "[/user_id]" + aText);
	}

	private static String storeTag(Store aStore, User aViewer) {
		return "[storeid:" + aStore.mId + "]" + State.name(aStore, State.view(aStore, aViewer.mId, null)).mName
				+ "[/storeid]";
	}

	/****************************ApiShare***********************************/
	private Share newShare(User me, int aType, Store aStore, String aContent) {
		Share tShare = new Share();
		tShare.mId = mState.next();
		tShare.mAuthor = me.mId;
		tShare.mType = aType;
		tShare.mTime = State.now();
		tShare.mContent = aContent;
		if (aStore != null) {
			Fav tFav = State.view(aStore, me.mId, null);
			Loc tLoc = State.loc(aStore, tFav);
			tShare.mStore = aStore.mId;
			tShare.mStoreName = State.name(aStore, tFav).mName;
			tShare.mCity = tLoc != null ? tLoc.mCityId : 0;
			tShare.mAddress = tLoc != null ? addressText(tLoc.mAddress) : "";
		}
		mState.mShares.put(tShare.mId, tShare);
		return tShare;
	}

	/** 店铺分享(1 新建, 3 收藏), ext.sysmsg 是系统写的说明 */
	private Share storeShare(User me, Store aStore, int aType, String aContent, String aBelong) {
		Share tShare = newShare(me, aType, aStore, aContent);
		Logo tLogo = State.logo(aStore, State.view(aStore, me.mId, null));
		tShare.mPic = tLogo != null ? tLogo.mPic : 0;
		User tBelong = aBelong != null && !aBelong.equals(me.mId) ? mState.mUsers.get(aBelong) : null;
		tShare.mExt = o("sysmsg", (aType == 1 ? "添加了新店铺" : tBelong != null ? "从[user_id:" + tBelong.mId + "]"
				+ tBelong.mName + "[/user_id]那里收藏了" : "收藏了") + storeTag(aStore, me));
		published(tShare, me);
		return tShare;
	}

	/** 新分享: 把我加为好友的人收到 30004, 被 @ 的人收到 30001 */
	private void published(Share aShare, User me) {
		for (String tFan : mState.fansOf(me.mId)) {
			push(tFan, 30004, a(mJson.shareDetail(aShare, user(tFan))));
		}
		mentions(aShare, null, me);
	}

	private void mentions(Share aShare, Comment aComment, User me) {
		String tText = aComment != null ? aComment.mContent : aShare.mContent;
		Set<String> tIds = new LinkedHashSet<String>();
		Matcher tMatcher = MENTION.matcher(tText);
		while (tMatcher.find()) {
			tIds.add(tMatcher.group(1));
		}
		for (String tId : tIds) {
			User tUser = mState.mUsers.get(tId);
			if (tUser != null && tUser != me) {
				push(tId, 30001, a(o("share_pic", pic(aShare.mPic), "content", tText, "share_id", aShare.mId,
						"comment_id", aComment != null ? aComment.mId : 0, "author", mJson.userBase(me, tUser),
						"addtime", State.now())));
			}
		}
	}

	private JSONObject share(String aName, Req r) {
		User me = r.mMe;
		switch (aName) {
		case "getSpecialShareList":
		case "listStoreShare":
		case "listCityShare":
		case "listUserShare":
		case "listAllFriendsShare": {
			List<Share> tAll = new ArrayList<Share>();
			for (Share tShare : mState.mShares.values()) {
				if (!tShare.mDel && visible(aName, tShare, me, r)) {
					tAll.add(tShare);
				}
			}
			return o("list", arr(page(tAll, s -> s.mId, r.i("share_id"), r.i("size"), r.b("new")),
					t -> mJson.shareDetail(t, me)));
		}
		case "getSpecialsList": {
			return o("list", arr(specials(store(r.i("store_id"))).values(), tShares -> special(tShares)));
		}
		case "sendShare": {
			// store_id>0 为店铺, 否则是 address 所说的地方; 有 video_id 为视频分享
			Store tStore = r.i("store_id") > 0 ? store(r.i("store_id")) : null;
			Share tShare = newShare(me, r.i("video_id") > 0 ? 4 : 0, tStore, r.s("content"));
			tShare.mStore = tStore != null ? tStore.mId : r.i("store_id");
			tShare.mFood = r.s("food_name");
			tShare.mPrice = r.s("price");
			tShare.mPic = r.i("pic_id");
			tShare.mVideo = r.i("video_id");
			tShare.mIfcity = r.b("ifcity");
			tShare.mAddress = r.opt("address") != null ? r.s("address") : tShare.mAddress;
			published(tShare, me);
			return mJson.shareBase(tShare, me);
		}
		case "zanShare": {
			// action: 1 赞, 0 取消; 分享作者收到 30002 / 30005
			Share tShare = shareOf(r.i("share_id"));
			Zan tZan = null;
			for (Zan tOld : tShare.mZans) {
				tZan = tOld.mUser.equals(me.mId) ? tOld : tZan;
			}
			if (r.i("action") == 1 && tZan == null) {
				tZan = new Zan();
				tZan.mId = mState.next();
				tZan.mUser = me.mId;
				tZan.mTime = State.now();
				tShare.mZans.add(tZan);
				if (!tShare.mAuthor.equals(me.mId)) {
					push(tShare.mAuthor, 30002, a(o("zan", mJson.zan(tShare, tZan, user(tShare.mAuthor)),
							"pic", pic(tShare.mPic))));
				}
			} else if (r.i("action") != 1) {
				need(tZan != null, NOT_ZANNED);
				tShare.mZans.remove(tZan);
				if (!tShare.mAuthor.equals(me.mId)) {
					push(tShare.mAuthor, 30005, a(mJson.zan(tShare, tZan, user(tShare.mAuthor))));
				}
			}
			return mJson.zan(tShare, tZan, me);
		}
		case "deleteShare": {
			Share tShare = shareOf(r.i("share_id"));
			need(tShare.mAuthor.equals(me.mId), ERR_DENIED);
			tShare.mDel = true;
			push(mState.fansOf(me.mId), 30006, a(o("share_id", String.valueOf(tShare.mId))));
			return mJson.putShareStats(o("share_id", tShare.mId), me);
		}
		case "commentShare": {
			// comment_id: 回复的那条评论; user_id: 回复的人. 分享作者与被回复的人收到 30003
			Share tShare = shareOf(r.i("share_id"));
			need(r.s("content").trim().length() > 0, ERR_PARAM);
			Comment tComment = new Comment();
			tComment.mId = mState.next();
			tComment.mPid = r.i("comment_id");
			tComment.mAuthor = me.mId;
			tComment.mReceiver = mState.mUsers.containsKey(r.s("user_id")) ? r.s("user_id") : null;
			tComment.mContent = r.s("content");
			tComment.mTime = State.now();
			tShare.mComments.add(tComment);
			for (String tId : new LinkedHashSet<String>(Arrays.asList(tShare.mAuthor,
					tComment.mReceiver != null ? tComment.mReceiver : me.mId))) {
				if (!tId.equals(me.mId)) {
					push(tId, 30003, a(mJson.comment(tShare, tComment, user(tId))));
				}
			}
			mentions(tShare, tComment, me);
			return mJson.comment(tShare, tComment, me);
		}
		case "getZanUserlist": {
			// page_id: 从这个赞往后翻; page_turn 1 取更早的, 否则取更新的
			Share tShare = shareOf(r.i("share_id"));
			return o("list", arr(page(tShare.mZans, z -> z.mId, r.i("page_id"), r.i("size"), r.i("page_turn") != 1),
					t -> mJson.zan(tShare, t, me)));
		}
		case "shareDetail":
			return mJson.shareDetail(shareOf(r.i("share_id")), me);
		default:
			throw new Code(ERR_PARAM);
		}
	}

	/** 各列表里看得到哪些分享 */
	private boolean visible(String aList, Share aShare, User me, Req r) {
		switch (aList) {
		case "getSpecialShareList":
			return aShare.mStore == r.i("store_id") && aShare.mFood.equals(r.s("food_name"));
		case "listStoreShare":
			return aShare.mStore == r.i("store_id")
					&& (!r.b("only_friends") || aShare.mAuthor.equals(me.mId) || me.mFriends.containsKey(aShare.mAuthor));
		case "listCityShare":
			return aShare.mIfcity && aShare.mCity == r.i("city_id");
		case "listUserShare":
			return aShare.mAuthor.equals(r.s("user_id"));
		default:
			return aShare.mAuthor.equals(me.mId) || me.mFriends.containsKey(aShare.mAuthor);
		}
	}

	/****************************ApiSearch***********************************/
	private JSONObject search(String aName, Req r) {
		User me = r.mMe;
		String tKey = r.s("keyword").trim();
		need(tKey.length() > 0, ERR_PARAM);
		if (aName.equals("searchByStore")) {
			Store tStore = store(r.i("store_id"));
			List<Share> tFound = new ArrayList<Share>();
			for (Share tShare : mJson.storeShares(tStore.mId)) {
				if (tShare.mContent.contains(tKey) || tShare.mFood.contains(tKey)) {
					tFound.add(tShare);
				}
			}
			JSONArray tList = new JSONArray();
			for (int i = r.i("offset"); i >= 0 && i < Math.min(tFound.size(), r.i("offset") + PAGE); i++) {
				Share tShare = tFound.get(i);
				tList.put(o("share", mJson.shareBase(tShare, me), "tips", o("content",
						tShare.mContent.contains(tKey) ? tShare.mContent : "", "foodname",
						tShare.mFood.contains(tKey) ? tShare.mFood : ""), "offset", i + 1));
			}
			return o("list", tList, "total", tFound.size());
		}
		// 我收藏的(userstore)、好友收藏的(friendstore)、其他的由近到远(nearbystore)
		String tGps = r.opt("gps") != null ? r.s("gps") : me.mGps;
		List<Store> tMine = new ArrayList<Store>(), tFriends = new ArrayList<Store>(), tOthers = new ArrayList<Store>();
		for (Store tStore : byDistance(mState.mStores.values(), me, tGps, 0)) {
			if (matches(tStore, tKey) || !shareHits(tStore, tKey, false).isEmpty() || !shareHits(tStore, tKey, true).isEmpty()) {
				(tStore.mFavs.containsKey(me.mId) ? tMine : !friendSavers(me, tStore).isEmpty() ? tFriends : tOthers).add(tStore);
			}
		}
		JSONObject tRet = o();
		if (aName.equals("search")) {
			put(tRet, "userstore", searchStores(tMine, 0, tMine.size(), tKey, me, tGps));
		}
		if (aName.equals("search") || aName.equals("searchByFriendStore")) {
			put(put(tRet, "friendstore", searchStores(tFriends, r.i("offset"), aName.equals("search") ? 3 : PAGE, tKey, me,
					tGps)), "friendstorecount", tFriends.size());
		}
		if (aName.equals("search") || aName.equals("searchByNear")) {
			put(put(tRet, "nearbystore", searchStores(tOthers, r.i("offset"), aName.equals("search") ? 3 : PAGE, tKey, me,
					tGps)), "nearbystorecount", tOthers.size());
		}
		need(tRet.length() > 0, ERR_PARAM);
		return tRet;
	}

	private List<Share> shareHits(Store aStore, String aKey, boolean aFood) {
		List<Share> tRet = new ArrayList<Share>();
		for (Share tShare : mJson.storeShares(aStore.mId)) {
			if ((aFood ? tShare.mFood : tShare.mContent).contains(aKey)) {
				tRet.add(tShare);
			}
		}
		return tRet;
	}

	private JSONArray searchStores(List<Store> aStores, int aOffset, int aSize, String aKey, User me, String aGps) {
		JSONArray tRet = new JSONArray();
		for (int i = Math.max(aOffset, 0); i < Math.min(aStores.size(), aOffset + aSize); i++) {
			Store tStore = aStores.get(i);
			Fav tFav = State.view(tStore, me.mId, null);
			String tName = State.name(tStore, tFav).mName;
			Loc tLoc = State.loc(tStore, tFav);
			String tAddress = tLoc != null ? addressText(tLoc.mAddress) : "";
			List<Share> tShares = shareHits(tStore, aKey, false), tFoods = shareHits(tStore, aKey, true);
			tRet.put(o("store", mJson.storeBase(tStore, me, tFav), "tips", o("storename", tName.contains(aKey) ? tName : "",
					"address", tAddress.contains(aKey) ? tAddress : ""), "share", o("total", tShares.size(), "content",
					tShares.isEmpty() ? "" : tShares.get(0).mContent), "food", o("total", tFoods.size(), "content",
					tFoods.isEmpty() ? "" : tFoods.get(0).mFood), "offset", i + 1,
					"distance", distanceText(tStore, me, aGps)));
		}
		return tRet;
	}

	/****************************ApiIm***********************************/
	private Dialog dialog(Req r, String aKey) {
		Dialog tDialog = mState.mDialogs.get(r.i(aKey));
		need(tDialog != null && tDialog.mMembers.contains(r.mMe.mId), ERR_PARAM);
		return tDialog;
	}

	/** 对话的其他成员 */
	private static List<String> others(Dialog aDialog, User me) {
		List<String> tRet = new ArrayList<String>(aDialog.mMembers);
		tRet.remove(me.mId);
		return tRet;
	}

	private JSONObject im(String aName, Req r) {
		User me = r.mMe;
		switch (aName) {
		case "getDialogList": {
			List<Dialog> tMine = new ArrayList<Dialog>();
			for (Dialog tDialog : mState.mDialogs.values()) {
				if (tDialog.mMembers.contains(me.mId)) {
					tMine.add(tDialog);
				}
			}
			return o("list", arr(page(tMine, d -> d.mId, 0, r.i("size"), false), tDialog -> mJson.dialogBase(tDialog, me)));
		}
		case "createDialog": {
			Dialog tDialog = new Dialog();
			tDialog.mId = mState.next();
			tDialog.mCreator = me.mId;
			tDialog.mMembers.add(me.mId);
			for (String tId : State.idList(r.s("user_ids"))) {
				if (!tDialog.mMembers.contains(user(tId).mId)) {
					tDialog.mMembers.add(tId);
				}
			}
			mState.mDialogs.put(tDialog.mId, tDialog);
			for (String tId : others(tDialog, me)) {
				push(tId, 40001, a(o("dialogdetail", mJson.dialogDetail(tDialog, user(tId)), "actname", me.mName)));
			}
			return mJson.dialogDetail(tDialog, me);
		}
		case "delDialog": {
			// 退出对话; 其余成员收到 40004
			Dialog tDialog = dialog(r, "dialog_id");
			tDialog.mMembers.remove(me.mId);
			tDialog.mMute.remove(me.mId);
			tDialog.mShowName.remove(me.mId);
			if (tDialog.mMembers.isEmpty()) {
				mState.mDialogs.remove(tDialog.mId);
			} else {
				tDialog.mCreator = tDialog.mCreator.equals(me.mId) ? tDialog.mMembers.get(0) : tDialog.mCreator;
				for (String tId : tDialog.mMembers) {
					push(tId, 40004, a(o("dialog", mJson.dialogBase(tDialog, user(tId)), "user_id", me.mId, "name", me.mName)));
				}
			}
			return null;
		}
		case "getDialogInfo":
			return o("dialoginfo", mJson.dialogDetail(dialog(r, "dialog_id"), me));
		case "kick": {
			// 只有创建者能踢人; 其余成员与被踢的人收到 40003
			Dialog tDialog = dialog(r, "session_id");
			need(tDialog.mCreator.equals(me.mId), ERR_DENIED);
			User tUser = user(r.s("user_id"));
			need(tUser != me && tDialog.mMembers.remove(tUser.mId), ERR_PARAM);
			List<String> tTo = others(tDialog, me);
			tTo.add(tUser.mId);
			for (String tId : tTo) {
				push(tId, 40003, a(o("dialog", mJson.dialogBase(tDialog, user(tId)), "user_id", tUser.mId,
						"name", tUser.mName, "actname", me.mName)));
			}
			return o("dialog", mJson.dialogBase(tDialog, me));
		}
		case "add": {
			// 新成员收到 40001, 原有成员收到 40002
			Dialog tDialog = dialog(r, "session_id");
			List<String> tOld = others(tDialog, me), tNew = new ArrayList<String>();
			for (String tId : State.idList(r.s("user_ids"))) {
				if (!tDialog.mMembers.contains(user(tId).mId)) {
					tDialog.mMembers.add(tId);
					tNew.add(tId);
				}
			}
			for (String tId : tNew) {
				push(tId, 40001, a(o("dialogdetail", mJson.dialogDetail(tDialog, user(tId)), "actname", me.mName)));
			}
			for (String tId : tNew.isEmpty() ? Collections.<String>emptyList() : tOld) {
				JSONArray tAdded = arr(tNew, tNewId -> mJson.userBase(tNewId, user(tId)));
				push(tId, 40002, a(o("dialog", mJson.dialogBase(tDialog, user(tId)), "members", tAdded, "actname", me.mName)));
			}
			// members: 只有新加入的(app 把它们加到成员列表里)
			return o("dialog", mJson.dialogBase(tDialog, me), "members", arr(tNew, t -> mJson.userBase(t, me)));
		}
		case "setDialogSubject": {
			Dialog tDialog = dialog(r, "session_id");
			tDialog.mSubject = r.s("subject").trim();
			for (String tId : others(tDialog, me)) {
				push(tId, 40005, a(o("dialog", mJson.dialogBase(tDialog, user(tId)), "actname", me.mName)));
			}
			return o("subject", tDialog.mSubject);
		}
		case "setDialogRemind": {
			Dialog tDialog = dialog(r, "session_id");
			if (r.b("remind")) {
				tDialog.mMute.remove(me.mId);
			} else {
				tDialog.mMute.add(me.mId);
			}
			return o("ifpush", r.b("remind"));
		}
		case "setShowName": {
			Dialog tDialog = dialog(r, "session_id");
			if (r.b("show_name")) {
				tDialog.mShowName.add(me.mId);
			} else {
				tDialog.mShowName.remove(me.mId);
			}
			return o("ifname", r.b("show_name"));
		}
		case "setDialogHead": {
			Dialog tDialog = dialog(r, "session_id");
			tDialog.mLogo = r.i("avatar_id");
			push(others(tDialog, me), 40006, a(o("dialogid", String.valueOf(tDialog.mId), "actname", me.mName)));
			return null;
		}
		default:
			throw new Code(ERR_PARAM);
		}
	}

	/****************************统计上报***********************************/
	/** StatisticsApiConfigs 发来的崩溃(ApiError::upload, 字段 msg)与行为(ApiBehavior::upload, 字段 behaviorData) */
	private JSONObject statistics(String aAction, Map<String, String> aParams) {
		String tRecord = aAction + " user=" + aParams.get("fd_userid") + " type=" + aParams.get("type") + " time="
				+ aParams.get("happenTime") + " " + (aAction.startsWith("ApiError") ? aParams.get("msg")
						: aParams.get("behaviorData"));
		synchronized (mState) {
			mState.mStatistics.add(tRecord);
		}
		System.out.println("[statistics] " + tRecord);
		return o("responsecode", OK);
	}
}
