/*
 * 应用服务器的替身(stand-in for the app's server): 进程内的全部状态(账号、会话、验证码、好友与请求、
 * 店铺、分享、榜单、对话、通知), 只存在内存里; 上传的文件存在数据目录下(文件名即 id).
 * 所有对外方法都锁在本对象上, HTTP 一侧处理每个请求时也锁在本对象上.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class State {
	/** 好友新收藏的店铺在几天内算"新" */
	static final int NEW_DAYS = 3;
	/** 好友请求几天后过期 */
	static final int REQUEST_DAYS = 7;
	/** 登录令牌的有效天数 */
	static final int TOKEN_DAYS = 30;
	static final int DAY = 24 * 3600;

	static class User {
		String mId, mNum, mCc, mMobile, mPwd, mName = "", mSignature = "", mGps, mToken;
		int mSex, mBirthday, mHead, mBg, mVerify, mIfverify, mGpsTime, mTokenTime;
		boolean mNear = true;
		/** 我给别人的备注: 对方 id → 备注 */
		final Map<String, String> mRemarks = new HashMap<String, String>();
		/** 我的好友: 好友 id → 加为好友的时间 */
		final Map<String, Integer> mFriends = new LinkedHashMap<String, Integer>();
		/** 上传的通讯录: {姓名, 国家码|号码} */
		final List<String[]> mContacts = new ArrayList<String[]>();
		/** getFriendStoreList 上次给出的快照(店铺 id → 版本)与它的 countid */
		Map<Integer, String> mStoreSnap;
		int mSnapId;
	}

	static class VCode {
		String mCode, mSecret;
		int mTime;
	}

	static class Request {
		int mId, mType, mTime, mState; // mState: 0 待处理, 1 已通过, 2 已拒绝
		String mFrom, mTo, mMessage;
	}

	static class Name {
		int mId, mTime;
		String mName, mAuthor;
	}

	/** 店铺图片: id 就是图片 id */
	static class Logo {
		int mPic, mTime;
		String mAuthor;
	}

	static class Loc {
		int mId, mCityId, mTime;
		String mCity, mAddress, mGps, mPlace, mAuthor;
	}

	static class Phone {
		int mId, mType, mTime;
		String mCc, mPhone, mOphone, mDial, mAuthor;
		boolean mDel;
	}

	/** 留言板标签; Wi-Fi 标签用 mWifi/mPwd */
	static class Tag {
		int mId, mTime;
		String mContent, mBackground, mWifi, mPwd, mAuthor;
	}

	static class Star {
		int mId, mStar, mTime;
		String mUser, mContent;
	}

	static class Consume {
		int mId, mTotal, mTotalprice, mTime;
		String mUser;
	}

	/** 赞(店铺或分享) */
	static class Zan {
		int mId, mTime;
		String mUser;
	}

	/** 收藏: 这个用户看到的名称 id、图片 id、位置 id、默认电话 id */
	static class Fav {
		String mUser, mBelong;
		int mTime, mFrom, mName, mLogo, mLoc, mPhone;
	}

	static class Store {
		int mId, mTime, mVersion;
		/** 最近一次修改后的名称 id、图片 id、位置 id(没收藏的人看到的) */
		int mName, mLogo, mLoc;
		String mCreator;
		boolean mGroup;
		final List<Name> mNames = new ArrayList<Name>();
		final List<Logo> mLogos = new ArrayList<Logo>();
		final List<Loc> mLocs = new ArrayList<Loc>();
		final List<Phone> mPhones = new ArrayList<Phone>();
		final List<Tag> mTags = new ArrayList<Tag>();
		Tag mWifi;
		final Map<String, Star> mStars = new LinkedHashMap<String, Star>();
		final List<Consume> mConsumes = new ArrayList<Consume>();
		final Map<String, Zan> mZans = new LinkedHashMap<String, Zan>();
		final Map<String, Fav> mFavs = new LinkedHashMap<String, Fav>();
	}

	/** 店铺变更通知: 接受后收藏者的 mType 项(1 名称, 2 位置, 3 图片, 4 电话)改为 mValue */
	static class Notice {
		int mId, mStore, mType, mValue;
		String mUser;
	}

	static class Comment {
		int mId, mPid, mTime;
		String mAuthor, mReceiver, mContent;
	}

	/** 分享. mType: 0 图片, 4 视频, 1 新建店铺, 2 评分, 3 收藏店铺, 5 消费 */
	static class Share {
		int mId, mStore, mPic, mVideo, mType, mCity, mTime;
		String mAuthor, mStoreName = "", mFood = "", mPrice = "", mAddress = "", mContent = "";
		boolean mIfcity, mDel;
		JSONObject mExt;
		final List<Comment> mComments = new ArrayList<Comment>();
		final List<Zan> mZans = new ArrayList<Zan>();
	}

	/** 店铺榜单(mDinner: 约饭时发的) */
	static class Rank {
		int mId, mHits, mZan, mTime;
		String mAuthor, mTitle = "", mContent = "";
		boolean mDinner, mDel;
		final List<Integer> mStores = new ArrayList<Integer>();
	}

	static class Dialog {
		int mId, mLogo;
		String mCreator, mSubject = "";
		final List<String> mMembers = new ArrayList<String>();
		final Set<String> mMute = new LinkedHashSet<String>();
		final Set<String> mShowName = new LinkedHashSet<String>();
	}

	final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	/** 国家码|号码 → 用户 id */
	final Map<String, String> mByPhone = new HashMap<String, String>();
	/** 国家码|号码|类型 → 验证码 */
	final Map<String, VCode> mCodes = new HashMap<String, VCode>();
	final Map<Integer, Request> mRequests = new LinkedHashMap<Integer, Request>();
	final Map<Integer, Store> mStores = new LinkedHashMap<Integer, Store>();
	final Map<Integer, Notice> mNotices = new HashMap<Integer, Notice>();
	final Map<Integer, Share> mShares = new LinkedHashMap<Integer, Share>();
	final Map<Integer, Rank> mRanks = new LinkedHashMap<Integer, Rank>();
	final Map<Integer, Dialog> mDialogs = new LinkedHashMap<Integer, Dialog>();
	/** 城市种子: city_id, city_name, city_name_pinyin, hot */
	final List<JSONObject> mCities;
	/** 意见反馈与统计上报, 只记下 */
	final List<String> mFeedback = new ArrayList<String>();
	final List<String> mStatistics = new ArrayList<String>();

	private int mSeq = 0;
	private final File mDir;
	/** 图片 id 2 是默认店铺图(添加店铺时 app 把 2 当作"没有照片"), 上传的文件从 3 起 */
	private int mFileSeq = 2;

	State(File aDir, List<JSONObject> aCities) {
		mDir = aDir;
		mCities = aCities;
		String[] tNames = aDir.list();
		for (int i = 0; tNames != null && i < tNames.length; i++) {
			if (tNames[i].matches("\\d{1,9}")) {
				mFileSeq = Math.max(mFileSeq, Integer.parseInt(tNames[i]));
			}
		}
	}

	/** 所有记录共用的 id 序列 */
	int next() {
		return ++mSeq;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	File getDir() {
		return mDir;
	}

	/****************************给 socket 一侧用的***********************************/
	/** 保存上传的文件(图片、语音、视频、通讯录 …), 返回它的 id: 图片 id(pic_id)与文件 id 共用这一序列 */
	public synchronized int storeFile(byte[] aData, String aKind) throws IOException {
		int tId = ++mFileSeq;
		FileOutputStream tOut = new FileOutputStream(new File(mDir, String.valueOf(tId)));
		try {
			tOut.write(aData);
		} finally {
			tOut.close();
		}
		System.out.println("[file] " + tId + " " + aKind + " " + aData.length + " bytes");
		return tId;
	}

	/** 已保存的文件, 没有时为 null */
	public synchronized File getFile(int aId) {
		File tFile = new File(mDir, String.valueOf(aId));
		return aId > 0 && tFile.isFile() ? tFile : null;
	}

	/** 控制台上打印的验证码(短信): 没有短信网关时, 用户从这里读 */
	public synchronized String getSmsCode(String aCountryCode, String aMobile, int aType) {
		VCode tCode = mCodes.get(phoneKey(aCountryCode, aMobile) + "|" + aType);
		return tCode == null ? null : tCode.mCode;
	}

	/** 这个令牌是不是这个用户当前有效的会话 */
	public synchronized boolean isSession(String aUserId, String aToken) {
		User tUser = aUserId != null ? mUsers.get(aUserId) : null;
		return tUser != null && tUser.mToken != null && tUser.mToken.equals(aToken)
				&& now() - tUser.mTokenTime < TOKEN_DAYS * DAY;
	}

	/** 对话成员的用户 id(聊天消息按它转发) */
	public synchronized List<String> getDialogMembers(int aDialogId) {
		Dialog tDialog = mDialogs.get(aDialogId);
		return tDialog != null ? new ArrayList<String>(tDialog.mMembers) : Collections.<String>emptyList();
	}

	/****************************账号***********************************/
	static String phoneKey(String aCc, String aPhone) {
		return digits(aCc) + "|" + digits(aPhone);
	}

	User byPhone(String aCc, String aMobile) {
		String tId = mByPhone.get(phoneKey(aCc, aMobile));
		return tId != null ? mUsers.get(tId) : null;
	}

	User addUser(String aCc, String aMobile, String aPwd) {
		User tUser = new User();
		tUser.mId = String.valueOf(next());
		tUser.mNum = String.valueOf(100000 + Integer.parseInt(tUser.mId));
		tUser.mCc = digits(aCc);
		tUser.mMobile = digits(aMobile);
		tUser.mPwd = aPwd;
		mUsers.put(tUser.mId, tUser);
		mByPhone.put(phoneKey(aCc, aMobile), tUser.mId);
		return tUser;
	}

	/** 新会话; 返回被替换的旧令牌(可能为 null) */
	String login(User aUser) {
		String tOld = aUser.mToken;
		aUser.mToken = UUID.randomUUID().toString().replace("-", "");
		aUser.mTokenTime = now();
		return tOld;
	}

	/** 关注我的人(把我加为好友的用户) */
	List<String> fansOf(String aUserId) {
		List<String> tRet = new ArrayList<String>();
		for (User tUser : mUsers.values()) {
			if (tUser.mFriends.containsKey(aUserId)) {
				tRet.add(tUser.mId);
			}
		}
		return tRet;
	}

	List<User> friendsOf(User aUser) {
		List<User> tRet = new ArrayList<User>();
		for (String tId : aUser.mFriends.keySet()) {
			tRet.add(mUsers.get(tId));
		}
		return tRet;
	}

	/** 我通讯录里这个用户的名字(按号码对上), 没有时为 null */
	String contactName(User aViewer, User aUser) {
		if (aViewer != null) {
			for (String[] tContact : aViewer.mContacts) {
				if (tContact[1].equals(phoneKey(aUser.mCc, aUser.mMobile))) {
					return tContact[0];
				}
			}
		}
		return null;
	}

	/****************************店铺***********************************/
	/** 收藏了这家店的用户, 最早收藏的在前 */
	List<User> savers(Store aStore) {
		List<User> tRet = new ArrayList<User>();
		for (String tId : aStore.mFavs.keySet()) {
			tRet.add(mUsers.get(tId));
		}
		return tRet;
	}

	/** 这个用户收藏的店铺, 最近收藏的在前 */
	List<Store> savedBy(String aUserId) {
		List<Store> tRet = new ArrayList<Store>();
		for (Store tStore : mStores.values()) {
			if (tStore.mFavs.containsKey(aUserId)) {
				tRet.add(tStore);
			}
		}
		Collections.sort(tRet, (a, b) -> b.mFavs.get(aUserId).mTime - a.mFavs.get(aUserId).mTime);
		return tRet;
	}

	/** 看这家店用谁的收藏: 指定的所属用户、再是看的人自己, 都没收藏时为 null(看最近的信息) */
	static Fav view(Store aStore, String aViewer, String aBelong) {
		Fav tFav = aBelong != null ? aStore.mFavs.get(aBelong) : null;
		return tFav != null ? tFav : aViewer != null ? aStore.mFavs.get(aViewer) : null;
	}

	static Name name(Store aStore, Fav aFav) {
		int tId = aFav != null ? aFav.mName : aStore.mName;
		for (Name tName : aStore.mNames) {
			if (tName.mId == tId) {
				return tName;
			}
		}
		return aStore.mNames.get(aStore.mNames.size() - 1);
	}

	static Logo logo(Store aStore, Fav aFav) {
		int tId = aFav != null ? aFav.mLogo : aStore.mLogo;
		for (Logo tLogo : aStore.mLogos) {
			if (tLogo.mPic == tId) {
				return tLogo;
			}
		}
		return aStore.mLogos.isEmpty() ? null : aStore.mLogos.get(aStore.mLogos.size() - 1);
	}

	static Loc loc(Store aStore, Fav aFav) {
		int tId = aFav != null ? aFav.mLoc : aStore.mLoc;
		for (Loc tLoc : aStore.mLocs) {
			if (tLoc.mId == tId) {
				return tLoc;
			}
		}
		return aStore.mLocs.isEmpty() ? null : aStore.mLocs.get(aStore.mLocs.size() - 1);
	}

	/** 电话, 这个收藏的默认电话在前 */
	static List<Phone> phones(Store aStore, Fav aFav) {
		List<Phone> tRet = new ArrayList<Phone>();
		for (Phone tPhone : aStore.mPhones) {
			if (!tPhone.mDel) {
				tRet.add(aFav != null && tPhone.mId == aFav.mPhone ? 0 : tRet.size(), tPhone);
			}
		}
		return tRet;
	}

	static Phone phone(Store aStore, int aId) {
		for (Phone tPhone : aStore.mPhones) {
			if (tPhone.mId == aId && !tPhone.mDel) {
				return tPhone;
			}
		}
		return null;
	}

	/** 号码(国家码相同)对上的店铺 */
	List<Store> storesByPhone(String aCc, String aPhone) {
		List<Store> tRet = new ArrayList<Store>();
		String tKey = phoneKey(aCc, aPhone);
		for (Store tStore : mStores.values()) {
			for (Phone tPhone : tStore.mPhones) {
				if (!tPhone.mDel && phoneKey(tPhone.mCc, tPhone.mPhone).equals(tKey) && !tRet.contains(tStore)) {
					tRet.add(tStore);
				}
			}
		}
		return tRet;
	}

	/** 平均星级 */
	static int star(Store aStore) {
		int tSum = 0;
		for (Star tStar : aStore.mStars.values()) {
			tSum += tStar.mStar;
		}
		return aStore.mStars.isEmpty() ? 0 : Math.round((float) tSum / aStore.mStars.size());
	}

	Store addStore(String aCreator) {
		Store tStore = new Store();
		tStore.mId = next();
		tStore.mTime = now();
		tStore.mCreator = aCreator;
		mStores.put(tStore.mId, tStore);
		return tStore;
	}

	/** 名称: 同名的沿用, 否则新加一个(作者 aAuthor) */
	Name putName(Store aStore, String aName, String aAuthor) {
		for (Name tName : aStore.mNames) {
			if (tName.mName.equals(aName)) {
				return tName;
			}
		}
		Name tName = new Name();
		tName.mId = next();
		tName.mName = aName;
		tName.mAuthor = aAuthor;
		tName.mTime = now();
		aStore.mNames.add(tName);
		return tName;
	}

	Logo putLogo(Store aStore, int aPic, String aAuthor) {
		for (Logo tLogo : aStore.mLogos) {
			if (tLogo.mPic == aPic) {
				return tLogo;
			}
		}
		Logo tLogo = new Logo();
		tLogo.mPic = aPic;
		tLogo.mAuthor = aAuthor;
		tLogo.mTime = now();
		aStore.mLogos.add(tLogo);
		return tLogo;
	}

	Loc putLoc(Store aStore, int aCityId, String aCity, String aAddress, String aGps, String aPlace, String aAuthor) {
		for (Loc tLoc : aStore.mLocs) {
			if (tLoc.mGps.equals(aGps) && tLoc.mAddress.equals(aAddress) && tLoc.mPlace.equals(aPlace)) {
				return tLoc;
			}
		}
		Loc tLoc = new Loc();
		tLoc.mId = next();
		tLoc.mCityId = aCityId;
		tLoc.mCity = aCity;
		tLoc.mAddress = aAddress;
		tLoc.mGps = aGps;
		tLoc.mPlace = aPlace;
		tLoc.mAuthor = aAuthor;
		tLoc.mTime = now();
		aStore.mLocs.add(tLoc);
		return tLoc;
	}

	/** 电话: 同号的沿用; 带分机("转"、","、"#")时 dial 为可拨的整串 */
	Phone putPhone(Store aStore, String aCc, String aPhone, String aAuthor) {
		String[] tParts = aPhone.split("[转,#]", 2);
		for (Phone tPhone : aStore.mPhones) {
			if (!tPhone.mDel && tPhone.mOphone.equals(aPhone) && tPhone.mCc.equals(digits(aCc))) {
				return tPhone;
			}
		}
		Phone tPhone = new Phone();
		tPhone.mId = next();
		tPhone.mCc = digits(aCc);
		tPhone.mOphone = aPhone;
		tPhone.mPhone = digits(tParts[0]);
		tPhone.mDial = tParts.length > 1 ? tPhone.mPhone + "," + digits(tParts[1]) : "";
		tPhone.mType = phones(aStore, null).isEmpty() ? 1 : 0;
		tPhone.mAuthor = aAuthor;
		tPhone.mTime = now();
		aStore.mPhones.add(tPhone);
		return tPhone;
	}

	/****************************工具***********************************/
	static String digits(String aText) {
		return aText == null ? "" : aText.replaceAll("[^0-9]", "");
	}

	/** "1,2,3" 或 JSON 数组 [1,"2"] 里的 id */
	static List<String> idList(String aText) {
		List<String> tRet = new ArrayList<String>();
		for (String tPart : (aText == null ? "" : aText).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (tPart.length() > 0) {
				tRet.add(tPart);
			}
		}
		return tRet;
	}

	/** 两个 "经度,纬度" 之间的米数; 任一不明时为 -1 */
	static int distance(String aGps1, String aGps2) {
		double[] a = lngLat(aGps1), b = lngLat(aGps2);
		if (a == null || b == null) {
			return -1;
		}
		double tLat1 = Math.toRadians(a[1]), tLat2 = Math.toRadians(b[1]);
		double tH = Math.pow(Math.sin((tLat2 - tLat1) / 2), 2)
				+ Math.cos(tLat1) * Math.cos(tLat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(tH)));
	}

	static double[] lngLat(String aGps) {
		try {
			String[] tParts = aGps.split(",");
			return new double[] { Double.parseDouble(tParts[0].trim()), Double.parseDouble(tParts[1].trim()) };
		} catch (Exception e) {
			return null;
		}
	}
}
