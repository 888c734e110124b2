/*
 * 应用服务器的替身(stand-in for the app's server): 按 ApiUtils 与各 Api* 类的解析代码拼出的对象
 * (UserBase、UserInfo、StoreBase、StoreDetail、ShareBase、DialogBase …). 字段只放 String 与 Integer,
 * 因为 PublicFunction.getJSONString 只认这两种. "看的人"(aViewer)决定备注名、是否收藏、自己的评分等.
 */
package standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.State.Comment;
import standin.State.Dialog;
import standin.State.Fav;
import standin.State.Loc;
import standin.State.Logo;
import standin.State.Name;
import standin.State.Phone;
import standin.State.Rank;
import standin.State.Share;
import standin.State.Star;
import standin.State.Store;
import standin.State.Tag;
import standin.State.User;
import standin.State.Zan;

final class Json {
	private final State mState;

	Json(State aState) {
		mState = aState;
	}

	/** 成对的键和值; 值为 null 的键不放 */
	static JSONObject o(Object... aKeyValues) {
		JSONObject tRet = new JSONObject();
		for (int i = 0; i + 1 < aKeyValues.length; i += 2) {
			put(tRet, (String) aKeyValues[i], aKeyValues[i + 1]);
		}
		return tRet;
	}

	static JSONObject put(JSONObject aJson, String aKey, Object aValue) {
		try {
			aJson.put(aKey, aValue instanceof Boolean ? flag((Boolean) aValue) : aValue);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return aJson;
	}

	static JSONArray a(Object... aValues) {
		return arr(Arrays.asList(aValues), t -> t);
	}

	/** 每一项映射成的值组成的数组 */
	static <T> JSONArray arr(Collection<T> aItems, Function<T, Object> aMap) {
		JSONArray tRet = new JSONArray();
		for (T tItem : aItems) {
			tRet.put(aMap.apply(tItem));
		}
		return tRet;
	}

	static String flag(boolean aValue) {
		return aValue ? "1" : "0";
	}

	/****************************拼音***********************************/
	/** GB2312 一级汉字按拼音排序: 每个声母的第一个字(啊 芭 擦 …)的编码 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB = Charset.forName("GB2312");
	private static final int[] FIRSTS = new int[LETTERS.length()];
	static {
		String tFirsts = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
		for (int i = 0; i < FIRSTS.length; i++) {
			FIRSTS[i] = gb(tFirsts.charAt(i));
		}
	}

	private static int gb(char aChar) {
		byte[] tBytes = String.valueOf(aChar).getBytes(GB);
		return tBytes.length == 2 ? (tBytes[0] & 0xff) << 8 | (tBytes[1] & 0xff) : -1;
	}

	/** 排序与索引用的拼音: 汉字取声母(GB2312 一级字, 到"座" 0xD7F9 为止), 字母数字原样小写, 其余略去 */
	static String pinyin(String aText) {
		StringBuilder tRet = new StringBuilder();
		for (char tChar : (aText == null ? "" : aText).toCharArray()) {
			if (tChar < 128) {
				if (Character.isLetterOrDigit(tChar)) {
					tRet.append(Character.toLowerCase(tChar));
				}
				continue;
			}
			int tCode = gb(tChar);
			for (int i = FIRSTS.length - 1; i >= 0 && tCode >= FIRSTS[0] && tCode <= 0xD7F9; i--) {
				if (tCode >= FIRSTS[i]) {
					tRet.append(LETTERS.charAt(i));
					break;
				}
			}
		}
		return tRet.toString();
	}

	/****************************用户***********************************/
	static JSONObject pic(int aPicId) {
		return o("pic_id", aPicId, "pic_url", "");
	}

	JSONObject userBase(String aUserId, User aViewer) {
		return userBase(aUserId != null ? mState.mUsers.get(aUserId) : null, aViewer);
	}

	JSONObject userBase(User aUser, User aViewer) {
		if (aUser == null) {
			return null;
		}
		String tRemark = aViewer != null ? aViewer.mRemarks.get(aUser.mId) : null;
		String tContact = mState.contactName(aViewer, aUser);
		return o("user_id", aUser.mId, "name", aUser.mName, "pinyin", pinyin(aUser.mName), "user_num", aUser.mNum,
				"contact_name", tContact, "contact_pinyin", tContact != null ? pinyin(tContact) : null,
				"remark_name", tRemark, "remark_pinyin", tRemark != null ? pinyin(tRemark) : null,
				"head", pic(aUser.mHead));
	}

	JSONObject userInfo(User aUser, User aViewer) {
		JSONObject tRet = userBase(aUser, aViewer);
		put(tRet, "name_pinyin", pinyin(aUser.mName));
		return put(put(put(put(put(put(put(put(tRet, "signature", aUser.mSignature), "sex", aUser.mSex),
				"birthday", aUser.mBirthday), "friend_verify", aUser.mVerify), "contactnum", aUser.mContacts.size()),
				"ifverify", aUser.mIfverify), "ifnear", aUser.mNear), "user_num", aUser.mNum);
	}

	/** 好友: 资料, 以及"收藏了几家店、最近新增几家" */
	JSONObject friendBase(User aUser, User aViewer) {
		int tTotal = 0, tRecent = 0, tLast = 0;
		for (Store tStore : mState.savedBy(aUser.mId)) {
			int tTime = tStore.mFavs.get(aUser.mId).mTime;
			tTotal++;
			tLast = Math.max(tLast, tTime);
			tRecent += State.now() - tTime < State.NEW_DAYS * State.DAY ? 1 : 0;
		}
		return o("base", userBase(aUser, aViewer), "newsinfo", o("text", "收藏了" + tTotal + "家店",
				"recent", tRecent > 0 ? "最近新增" + tRecent + "家" : "",
				"timeout", tRecent > 0 ? tLast + State.NEW_DAYS * State.DAY : 0));
	}

	/** 登录、注册、logininfo 的回答 */
	JSONObject account(User aUser) {
		JSONObject tRet = o("user", userInfo(aUser, aUser), "access_token", aUser.mToken,
				"expries", aUser.mTokenTime + State.TOKEN_DAYS * State.DAY);
		putShareStats(tRet, aUser);
		putListStats(tRet, aUser);
		return putFriendTotals(tRet, aUser);
	}

	/** sharetotal、sharecontent(最新一条)、shareimg(最新一张图) */
	JSONObject putShareStats(JSONObject aJson, User aUser) {
		int tTotal = 0;
		Share tLast = null, tLastPic = null;
		for (Share tShare : mState.mShares.values()) {
			if (!tShare.mDel && tShare.mAuthor.equals(aUser.mId)) {
				tTotal++;
				tLast = tShare;
				tLastPic = tShare.mPic > 0 ? tShare : tLastPic;
			}
		}
		return put(put(put(aJson, "sharetotal", tTotal), "sharecontent", tLast != null ? tLast.mContent : ""),
				"shareimg", pic(tLastPic != null ? tLastPic.mPic : 0));
	}

	/** listtotal、listtitle、listimg: 我的店铺榜单 */
	JSONObject putListStats(JSONObject aJson, User aUser) {
		int tTotal = 0;
		Rank tLast = null;
		for (Rank tRank : mState.mRanks.values()) {
			if (!tRank.mDel && !tRank.mDinner && tRank.mAuthor.equals(aUser.mId)) {
				tTotal++;
				tLast = tRank;
			}
		}
		return put(put(put(aJson, "listtotal", tTotal), "listtitle", tLast != null ? tLast.mTitle : ""),
				"listimg", tLast != null ? rankLogo(tLast) : pic(0));
	}

	/** friendtotal、friendstoretotal(好友收藏的店)、newstoretotal(其中新近收藏的) */
	JSONObject putFriendTotals(JSONObject aJson, User aUser) {
		int tStores = 0, tNew = 0;
		for (Store tStore : mState.mStores.values()) {
			int tLast = 0;
			for (String tFriend : aUser.mFriends.keySet()) {
				Fav tFav = tStore.mFavs.get(tFriend);
				tLast = tFav != null ? Math.max(tLast, tFav.mTime) : tLast;
			}
			tStores += tLast > 0 ? 1 : 0;
			tNew += tLast > 0 && State.now() - tLast < State.NEW_DAYS * State.DAY ? 1 : 0;
		}
		return put(put(put(aJson, "friendtotal", aUser.mFriends.size()), "friendstoretotal", tStores),
				"newstoretotal", tNew);
	}

	/****************************店铺***********************************/
	JSONObject location(Loc aLoc) {
		return aLoc == null ? null : o("city_id", aLoc.mCityId, "city", aLoc.mCity, "address", aLoc.mAddress,
				"gps", aLoc.mGps, "pic", aLoc.mGps, "location_store_name", aLoc.mPlace,
				"author", userBase(aLoc.mAuthor, null));
	}

	JSONObject phone(Phone aPhone) {
		return o("id", aPhone.mId, "phone", aPhone.mPhone, "dial", aPhone.mDial, "country_code", aPhone.mCc,
				"ophone", aPhone.mOphone, "type", aPhone.mType, "author", userBase(aPhone.mAuthor, null));
	}

	JSONArray phones(Store aStore, Fav aFav) {
		return arr(State.phones(aStore, aFav), t -> phone(t));
	}

	JSONObject storeBase(Store aStore, User aViewer, String aBelong) {
		return storeBase(aStore, aViewer, State.view(aStore, aViewer != null ? aViewer.mId : null, aBelong));
	}

	/** aFav: 按谁的收藏看(名称、图片、位置、默认电话), null 时看最近的信息 */
	JSONObject storeBase(Store aStore, User aViewer, Fav aFav) {
		Star tSelf = aViewer != null ? aStore.mStars.get(aViewer.mId) : null;
		Logo tLogo = State.logo(aStore, aFav);
		String tName = State.name(aStore, aFav).mName;
		return o("id", aStore.mId, "location", location(State.loc(aStore, aFav)), "name", tName,
				"name_pinyin", pinyin(tName), "logo", pic(tLogo != null ? tLogo.mPic : 0),
				"phone", phones(aStore, aFav), "is_add", saved(aStore, aViewer) ? 1 : 0,
				"star", State.star(aStore), "selfstar", tSelf != null ? tSelf.mStar : 0,
				"store_num", 100000 + aStore.mId, "ifstay", "0", "ifgroup", aStore.mGroup,
				"startotal", aStore.mStars.size(), "addtime", aFav != null ? aFav.mTime : aStore.mTime);
	}

	static boolean saved(Store aStore, User aViewer) {
		return aViewer != null && aStore.mFavs.containsKey(aViewer.mId);
	}

	JSONObject storeDetail(Store aStore, User aViewer, String aBelong) {
		Fav tFav = State.view(aStore, aViewer != null ? aViewer.mId : null, aBelong);
		int tFriends = 0, tFriendShares = 0, tShares = 0;
		for (User tUser : mState.savers(aStore)) {
			tFriends += aViewer != null && aViewer.mFriends.containsKey(tUser.mId) ? 1 : 0;
		}
		for (Share tShare : storeShares(aStore.mId)) {
			tShares++;
			tFriendShares += aViewer != null && aViewer.mFriends.containsKey(tShare.mAuthor) ? 1 : 0;
		}
		Logo tLogo = State.logo(aStore, tFav);
		return o("id", aStore.mId, "friends", tFriends, "friend_shares", tFriendShares, "shares", tShares,
				"is_add", saved(aStore, aViewer) ? 1 : 0, "phone", phones(aStore, tFav),
				"location", location(State.loc(aStore, tFav)), "logo", tLogo != null ? storeLogo(tLogo) : null,
				"name", storeName(State.name(aStore, tFav)), "star", State.star(aStore), "ifstay", "0",
				"ifgroup", aStore.mGroup, "store_num", 100000 + aStore.mId);
	}

	List<Share> storeShares(int aStoreId) {
		List<Share> tRet = new ArrayList<Share>();
		for (Share tShare : mState.mShares.values()) {
			if (!tShare.mDel && tShare.mStore == aStoreId) {
				tRet.add(tShare);
			}
		}
		return tRet;
	}

	JSONObject storeName(Name aName) {
		return o("id", aName.mId, "name", aName.mName, "name_pinyin", pinyin(aName.mName), "addtime", aName.mTime,
				"author", userBase(aName.mAuthor, null));
	}

	JSONObject storeLogo(Logo aLogo) {
		return o("id", aLogo.mPic, "logo", pic(aLogo.mPic), "addtime", aLogo.mTime,
				"author", userBase(aLogo.mAuthor, null));
	}

	JSONObject tag(Tag aTag) {
		return o("id", aTag.mId, "content", aTag.mContent, "background", aTag.mBackground,
				"author", userBase(aTag.mAuthor, null));
	}

	/** 店铺的 Wi-Fi 标签; 还没人填时是一个空的(id 0), 应用在留言板上显示它, 点了去填 */
	JSONObject wifi(Tag aTag) {
		return aTag == null ? o("id", 0, "wifiname", "", "wifipwd", "", "background", "") : o("id", aTag.mId, "wifiname", aTag.mWifi, "wifipwd", aTag.mPwd,
				"background", aTag.mBackground, "addtime", aTag.mTime, "author", userBase(aTag.mAuthor, null));
	}

	/** 好友的店: StoreBase 的字段, 加上收藏时间、"新"的截止时间、收藏它的好友 */
	JSONObject friendStoreBase(Store aStore, User aViewer, List<User> aUsers) {
		int tLast = 0;
		JSONArray tUsers = new JSONArray();
		for (User tUser : aUsers) {
			tLast = Math.max(tLast, aStore.mFavs.get(tUser.mId).mTime);
			tUsers.put(userBase(tUser, aViewer));
		}
		JSONObject tRet = storeBase(aStore, aViewer, aUsers.get(0).mId);
		boolean tNew = State.now() - tLast < State.NEW_DAYS * State.DAY;
		return put(put(put(put(tRet, "addtime", tLast), "timeout", tNew ? tLast + State.NEW_DAYS * State.DAY : 0),
				"usertotal", aUsers.size()), "user", tUsers);
	}

	JSONObject rankLogo(Rank aRank) {
		for (Integer tId : aRank.mStores) {
			Store tStore = mState.mStores.get(tId);
			Logo tLogo = tStore != null ? State.logo(tStore, tStore.mFavs.get(aRank.mAuthor)) : null;
			if (tLogo != null) {
				return pic(tLogo.mPic);
			}
		}
		return pic(0);
	}

	JSONObject rank(Rank aRank) {
		return o("id", aRank.mId, "title", aRank.mTitle, "content", aRank.mContent, "logo", rankLogo(aRank),
				"hits", aRank.mHits, "zan", aRank.mZan, "addtime", aRank.mTime);
	}

	/****************************分享***********************************/
	JSONObject shareBase(Share aShare, User aViewer) {
		Store tStore = mState.mStores.get(aShare.mStore);
		JSONObject tExt = aShare.mExt;
		if (aShare.mType == 2 && tStore != null) {
			tExt = put(o("star", tExt.opt("star")), "ifstar", aViewer != null && tStore.mStars.containsKey(aViewer.mId));
		}
		return o("share_id", aShare.mId, "store_id", aShare.mStore, "store_name", aShare.mStoreName,
				"food_name", aShare.mFood, "price", aShare.mPrice, "address", aShare.mAddress, "pic", pic(aShare.mPic),
				"content", aShare.mContent, "author", userBase(aShare.mAuthor, aViewer), "addtime", aShare.mTime,
				"type", aShare.mType, "storebase", tStore != null ? storeBase(tStore, aViewer, aShare.mAuthor) : o("name", aShare.mStoreName),
				"ext", tExt != null ? tExt.toString() : null, "video", o("vid", aShare.mVideo, "vurl", ""));
	}

	JSONObject shareDetail(Share aShare, User aViewer) {
		JSONArray tComments = new JSONArray(), tZans = new JSONArray();
		boolean tIsZan = false;
		for (Comment tComment : aShare.mComments) {
			tComments.put(comment(aShare, tComment, aViewer));
		}
		for (Zan tZan : aShare.mZans) {
			tZans.put(zan(aShare, tZan, aViewer));
			tIsZan |= aViewer != null && tZan.mUser.equals(aViewer.mId);
		}
		return o("is_zan", tIsZan ? 1 : 0, "base", shareBase(aShare, aViewer), "comments", tComments, "zans", tZans,
				"zantotal", aShare.mZans.size());
	}

	JSONObject comment(Share aShare, Comment aComment, User aViewer) {
		return o("share_id", aShare.mId, "id", aComment.mId, "pid", aComment.mPid, "content", aComment.mContent,
				"addtime", aComment.mTime, "author", userBase(aComment.mAuthor, aViewer),
				"receiver", userBase(aComment.mReceiver, aViewer), "pic", pic(aShare.mPic));
	}

	JSONObject zan(Share aShare, Zan aZan, User aViewer) {
		return o("share_id", aShare.mId, "zan_id", aZan.mId, "addtime", aZan.mTime,
				"author", userBase(aZan.mUser, aViewer));
	}

	/****************************对话***********************************/
	JSONObject dialogBase(Dialog aDialog, User aViewer) {
		StringBuilder tNames = new StringBuilder();
		for (String tId : aDialog.mMembers) {
			User tUser = mState.mUsers.get(tId);
			String tRemark = aViewer != null ? aViewer.mRemarks.get(tId) : null;
			tNames.append(tNames.length() > 0 ? "、" : "").append(tRemark != null ? tRemark : tUser.mName);
		}
		return o("id", aDialog.mId, "creator", aDialog.mCreator, "subject", aDialog.mSubject,
				"remarksubject", aDialog.mSubject.length() > 0 ? aDialog.mSubject : tNames.toString(),
				"totalmembers", aDialog.mMembers.size(), "logo", pic(aDialog.mLogo));
	}

	JSONArray members(Dialog aDialog, User aViewer) {
		return arr(aDialog.mMembers, t -> userBase(t, aViewer));
	}

	JSONObject dialogDetail(Dialog aDialog, User aViewer) {
		return o("dialog", dialogBase(aDialog, aViewer), "members", members(aDialog, aViewer),
				"ifpush", !aDialog.mMute.contains(aViewer.mId), "ifname", aDialog.mShowName.contains(aViewer.mId));
	}
}
