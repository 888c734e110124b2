/*
 * Keeps shared posts in one local SQLite table and tells listeners when rows are added, changed,
 * sent or removed. Writers such as setShareInfo, editShareBase and setProgress build ContentValues
 * and try an update before any insert. Readers turn each cursor row into a ShareBase with
 * parseShareBaseInfo, which also collects author ids in the userids list. getShareInfo then swaps
 * in friend records for those authors with a single FriendInfoStorage lookup. Because userids
 * belongs to the one instance, each reader clears it before parsing.
 */
package com.vellania.database.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellania.api.ApiUtils;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareDetail;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.model.VideoBase;
import com.vellania.share.ShareInfoObserver;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoStorage {

	/**
	 * Takes the FoodSQLiteDB singleton and its Context, so that database must already be set up
	 * when this runs.
	 */
	public ShareInfoStorage(){
		this.mSqliteDB = FoodSQLiteDB.getInstance();
		context = mSqliteDB.getContext();
	}
	
	/**
	 * Passed to ShareInfoObserver.OnShareDBChanged when a share is inserted or edited.
	 */
	private Context context;
	private FoodSQLiteDB mSqliteDB = null;
	/**
	 * Lazily created by getInstance; every caller then shares this one instance and its userids
	 * list.
	 */
	private static ShareInfoStorage mInstance = null;
	
	public static ShareInfoStorage getInstance(){
		if(mInstance == null) {
			mInstance = new ShareInfoStorage();
		}
		
		return mInstance;
	}
	
	/**
	 * The where clause matches on share_id alone, so every row with that id is changed, whatever
	 * its share_type.
	 */
	public void setExt(int aShareID,String aExt){
		ContentValues localContentValues = new ContentValues();
		
		localContentValues.put("ext",aExt);
		
		String where = "share_id=" + aShareID;
		
		mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);
		
		return;
	}
	
	/**
	 * aZan is written as given: 1 marks a liked share and 0 an unliked one, as the column comment
	 * states.
	 */
	public void setZan(int aShareID,int aZan){
		ContentValues localContentValues = new ContentValues();
		
		localContentValues.put("is_zan",aZan);//1表示赞过了，0表示未赞
		
		String where = "share_id=" + aShareID;
		
		mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);//返回影响行
		
		return;
	}
	
	/**
	 * Like setZan, this changes every row that has the share_id. parseShareBaseInfo reports the
	 * video as played only when the stored value is exactly 1.
	 */
	public void setPlayed(int aShareID){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("video_isplayed",1);//1表示播放过了
		String where = "share_id=" + aShareID;
		mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);
		return;
	}
	
	/**
	 * Looks the row up by its local _id (the row id from insert), not by the server share_id.
	 */
	public boolean isShareExist(long aDBID){
		boolean ret = false;
		String where = "_id=" + aDBID;
		Cursor c = mSqliteDB.query(ShareBaseTable.getTableName(), where, null, null);
		if(c.getCount() > 0) {
			ret = true;
		}
		
		c.close();
		return ret;
	}
	
	/**
	 * 更新发送进度
	 * @param aDBID
	 * @param progress
	 */
	
	public void setProgress(long aDBID,int progress) {
		// The row is found by local _id. The listener call then depends on the value: -1 reports a
		// failed send, 100 a finished one, and any other value (0, 55, 150…) a progress step.
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("send_progress", progress);
		
		String where = "_id=" + aDBID;
		
		mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);
		
		if(progress == -1) {
			ShareInfoObservers.getInstance().OnShareSendFail(aDBID);
		} else if(progress == 100) {
			ShareInfoObservers.getInstance().OnShareSendFinish(aDBID);
		} else {
			ShareInfoObservers.getInstance().OnShareSendProgress(aDBID,progress);
		}
		
		return;
	}
	
	/**
	 * Same as the four-argument form with aNotify set to true.
	 */
	public long setShareInfo(int aShareType,ShareBase aShareBase,String aBelong2UserID){
		return setShareInfo(aShareType,aShareBase,aBelong2UserID,true);
	}
	
	public long setShareInfo(int aShareType,ShareBase aShareBase,String aBelong2UserID,boolean aNotify){
		// Stays -1 on the update path, on null input and on a failed insert. Only a new insert
		// returns the row id.
		long ret = -1;
		if(aShareBase == null) return ret;
		ContentValues localContentValues = new ContentValues();
		aShareBase.setAuthor(aShareBase.getAuthor());
		localContentValues.put("addtime", aShareBase.getAddtime());
		// getAuthor(), getHead() and getPic() are dereferenced without a check, so the author, its
		// head and the share picture must be set.
		localContentValues.put("avatar_id", aShareBase.getAuthor().getHead().getPic_id());
		localContentValues.put("avatar_url", aShareBase.getAuthor().getHead().getPic_url());
		localContentValues.put("author_id", aShareBase.getAuthor().getUser_id());
		localContentValues.put("author_name", aShareBase.getAuthor().getName());
		localContentValues.put("content", aShareBase.getContent());
		localContentValues.put("name", aShareBase.getFoodName());
		localContentValues.put("price", aShareBase.getPrice());
		localContentValues.put("pic_id", aShareBase.getPic().getPic_id());
		localContentValues.put("pic_url", aShareBase.getPic().getPic_url());
		localContentValues.put("store_id", aShareBase.getStore_id());
		localContentValues.put("store_name", aShareBase.getStore_name());
		localContentValues.put("is_zan", aShareBase.getIsZan());
		localContentValues.put("send_flag", aShareBase.getSendflag());
		localContentValues.put("address", aShareBase.getAddress());
		localContentValues.put("zantotal", aShareBase.getZantotal());
		
		// The video, ext, storebase and belong2userid columns are written only when a value is
		// present. On the update path an existing row keeps its earlier values for these.
		if(aShareBase.getVideoBase() != null) {
			localContentValues.put("video_id", aShareBase.getVideoBase().getVid());
			localContentValues.put("video_url", aShareBase.getVideoBase().getVurl());
		}
		localContentValues.put("type", aShareBase.getType());
		
		if(aShareBase.getExt() != null) {
			localContentValues.put("ext", aShareBase.getExt().toString());
		}
		
		//store base
		if(aShareBase.getStorebase() != null) {
			localContentValues.put("storebase", aShareBase.getStorebase().getOrginalData());
		}
		
		if(aBelong2UserID != null) {
			localContentValues.put("belong2userid", aBelong2UserID);
		}
		
		// A row is identified by the pair share_id and share_type, so the same share can exist
		// once for each type. The share_id and share_type columns are added only on the insert
		// path, because the update path already matches them.
		String where = "share_id=" + aShareBase.getShare_id() + " and share_type=" + aShareType;
		
		int rowscount = mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);
		if(rowscount <= 0) {
			localContentValues.put("share_id", aShareBase.getShare_id());
			localContentValues.put("share_type", aShareType);
			ret = mSqliteDB.insert(ShareBaseTable.getTableName(), null, localContentValues);

			if(ret != -1 && aNotify){
				ShareDetail s = new ShareDetail();
				s.setBase(aShareBase);
				// The new row id is written back into the caller's object before listeners see it.
				aShareBase.setTable_id(ret);
				ShareInfoObserver.getInstance().OnShareDBChanged(context,s);
			}
		} else {//通知分享更新了
			// An updated row gets OnShareInfoUpdate with the plain ShareBase, while a new row gets
			// OnShareDBChanged with a ShareDetail wrapper.
			if(aNotify) {
				ShareInfoObserver.getInstance().OnShareInfoUpdate(aShareBase);
			}
		}
		
		return ret;
	}
	
	/**
	 * Updates the row found by local _id. If no row matches, it inserts one, and in both cases it
	 * then calls OnShareDBChanged.
	 */
	public void editShareBase(long table_id,ShareBase aShareBase){
		if(aShareBase == null){
			return;
		}
		
		ContentValues localContentValues = new ContentValues();
		
		localContentValues.put("addtime", aShareBase.getAddtime());
		localContentValues.put("avatar_id", aShareBase.getAuthor().getHead().getPic_id());
		localContentValues.put("avatar_url", aShareBase.getAuthor().getHead().getPic_url());
		localContentValues.put("author_id", aShareBase.getAuthor().getUser_id());
		localContentValues.put("author_name", aShareBase.getAuthor().getName());
		localContentValues.put("content", aShareBase.getContent());
		localContentValues.put("name", aShareBase.getFoodName());
		localContentValues.put("price", aShareBase.getPrice());
		localContentValues.put("pic_id", aShareBase.getPic().getPic_id());
		localContentValues.put("pic_url", aShareBase.getPic().getPic_url());
		localContentValues.put("store_id", aShareBase.getStore_id());
		localContentValues.put("store_name", aShareBase.getStore_name());
		localContentValues.put("is_zan", aShareBase.getIsZan());
		localContentValues.put("send_flag", aShareBase.getSendflag());
		localContentValues.put("share_id", aShareBase.getShare_id());
		// The update path stores share_type 2, while the insert path below puts 0 in its place.
		// These values do not come from the caller.
		localContentValues.put("share_type", 2);
		localContentValues.put("address", aShareBase.getAddress());
		localContentValues.put("zantotal", aShareBase.getZantotal());
		
		if(aShareBase.getVideoBase() != null) {
			localContentValues.put("video_id", aShareBase.getVideoBase().getVid());
			localContentValues.put("video_url", aShareBase.getVideoBase().getVurl());
		}
		
		localContentValues.put("type", aShareBase.getType());
		
		if(aShareBase.getExt() != null) {
			localContentValues.put("ext", aShareBase.getExt().toString());
		}
		
		//store base
		if(aShareBase.getStorebase() != null && aShareBase.getStorebase().getOrginalData() != null) {
			localContentValues.put("storebase", aShareBase.getStorebase().getOrginalData());
		}
	
		String where = "_id = " + table_id;
		
		int rowscount = mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);
		if(rowscount <= 0) {
			localContentValues.put("share_id", aShareBase.getShare_id());
			localContentValues.put("share_type", 0);
			mSqliteDB.insert(ShareBaseTable.getTableName(), null, localContentValues);
		}
		
		ShareDetail s = new ShareDetail();
		s.setBase(aShareBase);
		
		ShareInfoObserver.getInstance().OnShareDBChanged(context,s);
	}

	/**
	 * Saves a batch in one transaction with notifications off, so listeners get no call for any
	 * row. commitTransaction is reached only if every row went through, and endTransaction always
	 * runs.
	 */
	public void setShareInfo(int aShareType,ShareBase[] aShareBases,String aBelong2UserID) {
		
		if(aShareBases == null || aShareBases.length <= 0) {
			return;
		}
		
		mSqliteDB.beginTransaction();
		try {
			for(ShareBase t : aShareBases) {
				setShareInfo(aShareType,t,aBelong2UserID,false);
			}
			mSqliteDB.commitTransaction();
		} finally {
			mSqliteDB.endTransaction();
		}
		
		return;
	}
	
	private ShareBase parseShareBaseInfo(Cursor c,UserInfo tSelfInfo) {
		return parseShareBaseInfo(c,tSelfInfo,true);
	}
	
	/**
	 * Each column left NULL comes back as 0 or null. The video is always set as a VideoBase
	 * object: with no stored video it holds id 0 and a null url.
	 */
	private ShareBase parseShareBaseInfo(Cursor c,UserInfo tSelfInfo,boolean aNeedMatchUser) {
		int index_addtime = c.getColumnIndex("addtime");
		int index_author_avatar_id = c.getColumnIndex("avatar_id");
		int index_author_avatar_url = c.getColumnIndex("avatar_url");
		int index_author_user_id = c.getColumnIndex("author_id");
		int index_author_name = c.getColumnIndex("author_name");
		int index_content = c.getColumnIndex("content");
		int index_name = c.getColumnIndex("name");
		int index_price = c.getColumnIndex("price");
		int index_share_id = c.getColumnIndex("share_id");
		int index_pic_id = c.getColumnIndex("pic_id");
		int index_pic_url = c.getColumnIndex("pic_url");
		int index_store_id = c.getColumnIndex("store_id");
		int index_store_name = c.getColumnIndex("store_name");
		int index_is_zan = c.getColumnIndex("is_zan");
		int index_sendflag = c.getColumnIndex("send_flag");
		int index_address = c.getColumnIndex("address");
		int index_progress = c.getColumnIndex("send_progress");
		int index_id = c.getColumnIndex("_id");
		int index_zan_total = c.getColumnIndex("zantotal");
		
		int index_video_id = c.getColumnIndex("video_id");
		int index_video_url = c.getColumnIndex("video_url");
		
		int index_type = c.getColumnIndex("type");
		
		int index_ext = c.getColumnIndex("ext");
		
		int index_storebase = c.getColumnIndex("storebase");
		
		int index_videoplayed = c.getColumnIndex("video_isplayed");
		
		int addtime  = (c.isNull(index_addtime) ? 0 : c.getInt(index_addtime));
		
		int zantotal = (c.isNull(index_zan_total) ? 0 : c.getInt(index_zan_total));
		
		int progress = (c.isNull(index_progress) ? 0 : c.getInt(index_progress));
		
		long dbid = (c.isNull(index_id) ? 0 : c.getLong(index_id));
		
		int author_avatar_id = (c.isNull(index_author_avatar_id) ? 0 : c.getInt(index_author_avatar_id));
		String author_avatarurl = (c.isNull(index_author_avatar_url) ? null : c.getString(index_author_avatar_url));
		String author_userid = (c.isNull(index_author_user_id) ? null : c.getString(index_author_user_id));
		String author_name = (c.isNull(index_author_name) ? null : c.getString(index_author_name));
		String content = (c.isNull(index_content) ? null : c.getString(index_content));
		String name = (c.isNull(index_name) ? null : c.getString(index_name));
		String price = (c.isNull(index_price) ? null : c.getString(index_price));
		int share_id = (c.isNull(index_share_id) ? 0 : c.getInt(index_share_id));
		int pic_id = (c.isNull(index_pic_id) ? 0 : c.getInt(index_pic_id));
		String pic_url = (c.isNull(index_pic_url) ? null : c.getString(index_pic_url));

		int store_id = (c.isNull(index_store_id) ? 0 : c.getInt(index_store_id));
		String store_name = (c.isNull(index_store_name) ? null : c.getString(index_store_name));
		int is_zan = (c.isNull(index_is_zan) ? 0 : c.getInt(index_is_zan));
		
		int sendflag = (c.isNull(index_sendflag) ? 0 : c.getInt(index_sendflag));
		String address = (c.isNull(index_address) ? null : c.getString(index_address));
		
		int type = (c.isNull(index_type) ? 0 : c.getInt(index_type));
		
		String ext = (c.isNull(index_ext) ? null : c.getString(index_ext));
		
		String storebase = (c.isNull(index_storebase) ? null : c.getString(index_storebase));
		
		int video_id =	(c.isNull(index_video_id) ? 0 : c.getInt(index_video_id));
		String video_url = (c.isNull(index_video_url) ? null : c.getString(index_video_url));
		
		int video_played = (c.isNull(index_videoplayed) ? 0 : c.getInt(index_videoplayed));
		
		Pic avatarpic = new Pic();
		UserBase author = new UserBase();
		
		// Adds the author id to userids so the caller can later look up all authors at once.
		setMatchUserIDs(author_userid);
		
		// The signed-in user's own posts take name and avatar from the account record, not from
		// the copy stored in the row. tSelfInfo must be non-null whenever the row has an author
		// id.
		if(author_userid != null && author_userid.equals(tSelfInfo.getUser_id())) {
			avatarpic.setPic_id(tSelfInfo.getHead().getPic_id());
			avatarpic.setPic_url(tSelfInfo.getHead().getPic_url());
			author.setHead(avatarpic);
			
			author.setName(tSelfInfo.getName());
			author.setUser_id(tSelfInfo.getUser_id());
		} else {
			avatarpic.setPic_id(author_avatar_id);
			avatarpic.setPic_url(author_avatarurl);
			author.setHead(avatarpic);
			
			author.setName(author_name);
			author.setUser_id(author_userid);
		}
		
		VideoBase tVideo =  new VideoBase();
		tVideo.setVid(video_id);
		tVideo.setVurl(video_url);

		Pic sharepic = new Pic();
		sharepic.setPic_id(pic_id);
		sharepic.setPic_url(pic_url);
		
		ShareBase ret = new ShareBase();
		ret.setAddress(address);
		ret.setSendflag(sendflag);
		ret.setAddtime(addtime);
		ret.setAuthor(author);
		ret.setContent(content);
		ret.setFoodName(name);
		ret.setVideoBase(tVideo);

		ret.setPic(sharepic);
		ret.setPrice(price);
		ret.setShare_id(share_id);
		ret.setStore_id(store_id);
		ret.setStore_name(store_name);
		ret.setIsZan(is_zan);
		ret.setTable_id(dbid);
		ret.setSend_progress(progress);
		ret.setType(type);
		ret.setZantotal(zantotal);
		ret.setVideoPlayed((video_played == 1) );
		
		// Both parses share one try block. If the storebase JSON throws, setExt is skipped too,
		// and the share is returned with no store and no ext.
		try {
			if(storebase != null && storebase.length() > 0) {
				ret.setStorebase(ApiUtils.parseStoreBase(new JSONObject(storebase)));
			}
			
			if(ext != null && ext.length() > 0) {
				ret.setExt(ext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Clears userids, then reads only the first row of the newest-first query, so when one
	 * share_id is stored under several types the row with the highest _id wins. If
	 * FriendInfoStorage knows the author, that friend record takes the place of the stored author.
	 */
	public ShareBase getshareBase(int shareid){
		ShareBase ret = null;
		//参与匹配的user id 集合
		userids.clear();
		String sql = "select * from " + ShareBaseTable.getTableName() 
				+ " where share_id = " + shareid + " order by _id desc ";
		
		Cursor c = mSqliteDB.execSql(sql,null);
		if(c.moveToFirst()) {
			UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
			ret = parseShareBaseInfo(c,tSelfInfo);
			FriendBase s = FriendInfoStorage.getInstance().getFriendBase(ret.getAuthor().getUser_id());
			if(s != null) {
				ret.setAuthor(s.getBase());
			}
		}
		
		c.close();
		
		return ret;
	}
	
	/**
	 * 查询所有shareInfo，自己和所有朋友的
	 * @param aShareID 不包括该ShareID
	 * @param aCount 前多少条
	 * @return
	 */
	public ShareBase[] getShareInfo(int aShareType,String aBelong2UserID,int aShareID, int aCount) {
		ShareBase[] ret = null;
		
		//参与匹配的user id 集合
		userids.clear();
		
		String sql = null;
		
		String sharewhere = "";
		// aShareID 0 means start from the newest share. Any other value pages backwards: with
		// aShareID 120 and aCount 20, the query returns up to 20 rows with share_id below 120,
		// highest first.
		if(aShareID == 0) {
			sharewhere = "";
		} else {
			sharewhere = (" and share_id<" + aShareID);
		}
		
		String[] selectionArgs = null;
		// The owner id is bound as a selection argument, while share type, share id and count are
		// joined into the SQL as numbers. An empty or null owner id drops that filter.
		if(aBelong2UserID != null && aBelong2UserID.length() > 0) {
			sql = "select * from " + ShareBaseTable.getTableName() 
					+ " where (share_type=" + aShareType + sharewhere + " and belong2userid=?" + ") order by share_id desc limit " + aCount;
			selectionArgs = new String[] { aBelong2UserID };
		} else {
			sql = "select * from " + ShareBaseTable.getTableName() 
					+ " where (share_type=" + aShareType + sharewhere + ") order by share_id desc limit " + aCount;
		}
		
		//查询自己的信息
		UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
		
		Cursor c = mSqliteDB.execSql(sql,selectionArgs);
		
		long start = PublicFunction.getCurrentTime();
		
		// When nothing matches, ret stays null rather than an empty array.
		if(c.moveToFirst()){
			int count = c.getCount();
			int offset = 0;
			
			ret = new ShareBase[count];

			do{
				ShareBase t = parseShareBaseInfo(c, tSelfInfo);
				
				ret[offset] = t;
				
				offset ++;
			}while(c.moveToNext());

			// All authors collected while parsing are sent in one quoted list, so the friend
			// lookup runs once per page rather than once per row.
			String matchuserids = parseMatchUserIDs();
			HashMap<String,FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
			
			if(tmp != null) {
				for(ShareBase t : ret) {
					FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
					if(ttt != null) {
						t.setAuthor(ttt.getBase());
					}
				}
				
				tmp.clear();
			}
		}
		
		// Logs how long parsing and friend matching took, in milliseconds.
		BFLOG.e("getShareInfo",(PublicFunction.getCurrentTime() - start) + "ms");
		
		c.close();
		
		return ret;
	}
	
	/**
	 * 如果发现send_progress < 100
	 * 则需要将send_progress = -1
	 */
	public void updateSendingShareInfoError() {
		// A NULL send_progress does not match this SQL comparison and is left alone. Rows already
		// at -1 are matched and written again.
		String where = "send_progress < 100";

		ContentValues localContentValues = new ContentValues();
		localContentValues.put("send_progress", -1);
		
		mSqliteDB.update(ShareBaseTable.getTableName(), localContentValues, where, null);
		
		return;
	}
	
	/**
	 * Author ids from the rows parsed so far, with no repeats. getshareBase and getShareInfo clear
	 * it first, but getSendingShareInfo does not, so ids it adds stay until the next clear.
	 */
	private ArrayList<String> userids = new ArrayList<String>();
	
	/**
	 * Null ids are ignored. The linear scan keeps each id only once, so the cost grows with the
	 * number of distinct authors.
	 */
	private void setMatchUserIDs(String aUserid){
		BFLOG.e("setMatchUserIDs","userid:" + aUserid);
		if(aUserid != null) {
			try {
				boolean exsit = false;
				for(String t : userids) {
					if(t != null && t.equals(aUserid)) {
						exsit = true;
						break;
					}
				}
				
				if(!exsit) {
					userids.add(aUserid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds an SQL list of quoted ids with any single quote doubled: a list of a and b'c gives
	 * 'a','b''c'. An empty list gives null.
	 */
	private String parseMatchUserIDs() {
		String ret = null;
		
		for(String t : userids) {
			String quoted = (t == null) ? null : t.replace("'", "''");
			if(ret == null || ret.length() == 0) {
				ret = "'" + quoted + "'";
			} else {
				ret = ret + ",'" + quoted + "'";
			}
		}
		return ret;
	}
	
	/**
	 * 查找所有正在发送的列表,按share_id排序
	 * @return
	 */
	public List<ShareBase> getSendingShareInfo(String aBelong2UserID) {
		// Picks shares with send_flag -1 whose progress is below 100, oldest share_id first. A
		// failed send (progress -1) also matches.
		List<ShareBase> ret = null;
		
		String sql = "select * from " + ShareBaseTable.getTableName() 
				+ " where (send_flag=-1 and send_progress < 100) order by share_id";
		
		Cursor c = mSqliteDB.execSql(sql,null);
		// Returns null, not an empty list, when no row matches. The rows are parsed without
		// clearing userids.
		if(c.moveToFirst()){
			UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
			ret = new ArrayList<ShareBase>();
			do{
				ShareBase rets = parseShareBaseInfo(c,tSelfInfo,false);
				ret.add(rets);
			}while(c.moveToNext());
		}
		c.close();
		
		if(ret != null) {
			for(int i = 0; i < ret.size(); i++) {
				if(ret.get(i) == null) {
					ret.remove(i);
				}
			}
			return ret;
		} else {
			return ret;
		}
	}
    
	/**
	 * Deletes every row with this share_id across all share types. The listener is called whenever
	 * delete returns a count of zero or more, so a share that was never stored is still reported
	 * as removed.
	 */
	public void delShare(int aShareid){
		String where = "share_id=" + aShareid;
		int count = mSqliteDB.delete(ShareBaseTable.getTableName(), where, null);
		if(count >= 0){
			ShareInfoObservers.getInstance().OnShareRemove(aShareid);
		}
	}
	
	/**
	 * A null where clause empties the whole table, and no listener is called.
	 */
	public void cleareAllShare(){
		mSqliteDB.delete(ShareBaseTable.getTableName(), null, null);
	}
	
	/**
	 * Removes all shares of one type that belong to the given user. The user id is bound as an
	 * argument, and no listener is called.
	 */
	public void delShare(int aType,String aBelong2){
		String where = "belong2userid=?" + " and share_type=" + aType;
		mSqliteDB.delete(ShareBaseTable.getTableName(), where, new String[] { aBelong2 });
	}

	/**
	 * 消除圈子中的分享
	 * @param aUserID
	 */
	public void delShareCircleByAuthor(String aUserID){
		// Only rows with share_type 5 are removed. The author id is bound as an argument, and
		// listeners are told the author id, not the share ids.
		String where = "author_id=?" + " and share_type=5";
		mSqliteDB.delete(ShareBaseTable.getTableName(), where, new String[] { aUserID });
		
		ShareInfoObservers.getInstance().OnShareRemoveByAuthor(aUserID);
	}
	
}
