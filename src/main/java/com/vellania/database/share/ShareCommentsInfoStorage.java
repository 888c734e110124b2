/*
 * Persists share comments in a local SQLite table and reads them back as ShareComment objects with
 * author and receiver filled in. Writes do one of three things: insert locally written comments
 * flagged unsent, mark them sent once their comment id is known, or upsert incoming comments by
 * their comment id, optionally in one batch transaction. Every read follows the same path. It
 * clears the shared userids list, runs a select, and turns each row into a ShareComment through
 * parseShareComment, which records every author and receiver id it sees. It then joins those ids
 * into one quoted list and swaps in any FriendBase returned for them. Because userids is one list
 * per instance, a read must finish before the next read starts on the same instance.
 */
package com.vellania.database.share;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.model.FriendBase;
import com.vellania.model.Pic;
import com.vellania.model.ShareComment;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Instances are normally taken from getInstance, which keeps one lazily created object; the
 * constructor stays public, and any instance made with it has its own userids list.
 */
public class ShareCommentsInfoStorage {

	/**
	 * Database wrapper taken from FoodSQLiteDB.getInstance() in the constructor; all updates,
	 * inserts, queries and transactions go through it.
	 */
	private FoodSQLiteDB mSqliteDB 	= null;
	private static ShareCommentsInfoStorage mInstance=null;
	/**
	 * Distinct user ids collected while rows are parsed; cleared at the start of each read and
	 * consumed by parseMatchUserIDs for the friend lookup.
	 */
	private ArrayList<String> userids = new ArrayList<String>();
	
	public ShareCommentsInfoStorage() {
		mSqliteDB 	= FoodSQLiteDB.getInstance();
	}
	
	/**
	 * The Context is ignored and the same shared instance as getInstance() is returned.
	 */
	@Deprecated
	public static ShareCommentsInfoStorage getInstance(Context aContext) {
		if (mInstance==null) {
			mInstance = new ShareCommentsInfoStorage();
		}
		
		return mInstance;
	}
	
	/**
	 * Creates the shared instance on first call with no locking, and returns that same object on
	 * later calls.
	 */
	public static ShareCommentsInfoStorage getInstance() {
		if (mInstance==null) {
			mInstance = new ShareCommentsInfoStorage();
		}
		return mInstance;
	}
	
	/**
	 * Marks a locally stored comment as sent: the row is found by its local _id (aDBID), ISSENDED
	 * becomes 1, and COMMENTS_ID is filled with getId(). Later upserts by comment id therefore
	 * land on this row instead of inserting a second one. Author, receiver and body columns are
	 * rewritten from aShareComment as well.
	 */
	public void updateUnsendShareComments(long aDBID, ShareComment aShareComment) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ShareCommentsTable.ADD_TIME, aShareComment.getAddtime());
		localContentValues.put(ShareCommentsTable.AUTHOR_USER_AVATAR_ID, aShareComment.getAuthor().getHead().getPic_id());
		localContentValues.put(ShareCommentsTable.AUTHOR_USER_AVATAR_URL, aShareComment.getAuthor().getHead().getPic_url());
		localContentValues.put(ShareCommentsTable.AUTHOR_USER_ID, aShareComment.getAuthor().getUser_id());
		localContentValues.put(ShareCommentsTable.AUTHOR_USER_NAME, aShareComment.getAuthor().getName());
		localContentValues.put(ShareCommentsTable.CONTENT, aShareComment.getContent());
		localContentValues.put(ShareCommentsTable.SHARE_ID, aShareComment.getShare_id());
		// Receiver columns are written only when there is a receiver; otherwise the row keeps
		// whatever receiver values it already held.
		if (aShareComment.getReceiver()!=null) {
			localContentValues.put(ShareCommentsTable.RECEIVER_USER_AVATAR_ID, aShareComment.getReceiver().getHead().getPic_id());
			localContentValues.put(ShareCommentsTable.RECEIVER_USER_AVATAR_URL, aShareComment.getReceiver().getHead().getPic_url());
			localContentValues.put(ShareCommentsTable.RECEIVER_USER_ID, aShareComment.getReceiver().getUser_id());
			localContentValues.put(ShareCommentsTable.RECEIVER_USER_NAME, aShareComment.getReceiver().getName());
		}
		localContentValues.put(ShareCommentsTable.PARENT_ID, aShareComment.getPid());
		localContentValues.put(ShareCommentsTable.ISSENDED, 1);
		localContentValues.put(ShareCommentsTable.COMMENTS_ID, aShareComment.getId());
		String where = ShareCommentsTable._ID+"="+aDBID;
		mSqliteDB.update(ShareCommentsTable.getTableName(), localContentValues, where, null);
	}
	
	/**
	 * Stores a comment with ISSENDED 0 and no COMMENTS_ID; SQLite lets many rows hold NULL in the
	 * UNIQUE comments_id column, so several unsent comments can coexist. A null argument writes
	 * nothing.
	 */
	public void addUnsendShareCommentsInfo(ShareComment aShareComment) {
		if (aShareComment!=null) {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(ShareCommentsTable.ADD_TIME, aShareComment.getAddtime());
			localContentValues.put(ShareCommentsTable.AUTHOR_USER_AVATAR_ID, aShareComment.getAuthor().getHead().getPic_id());
			localContentValues.put(ShareCommentsTable.AUTHOR_USER_AVATAR_URL, aShareComment.getAuthor().getHead().getPic_url());
			localContentValues.put(ShareCommentsTable.AUTHOR_USER_ID, aShareComment.getAuthor().getUser_id());
			localContentValues.put(ShareCommentsTable.AUTHOR_USER_NAME, aShareComment.getAuthor().getName());
			localContentValues.put(ShareCommentsTable.CONTENT, aShareComment.getContent());
			localContentValues.put(ShareCommentsTable.SHARE_ID, aShareComment.getShare_id());
			if (aShareComment.getReceiver()!=null) {
				localContentValues.put(ShareCommentsTable.RECEIVER_USER_AVATAR_ID, aShareComment.getReceiver().getHead().getPic_id());
				localContentValues.put(ShareCommentsTable.RECEIVER_USER_AVATAR_URL, aShareComment.getReceiver().getHead().getPic_url());
				localContentValues.put(ShareCommentsTable.RECEIVER_USER_ID, aShareComment.getReceiver().getUser_id());
				localContentValues.put(ShareCommentsTable.RECEIVER_USER_NAME, aShareComment.getReceiver().getName());
			}
			localContentValues.put(ShareCommentsTable.ISSENDED, 0);
			localContentValues.put(ShareCommentsTable.PARENT_ID, aShareComment.getPid());
			mSqliteDB.insert(ShareCommentsTable.getTableName(), null, localContentValues);
		}
	}
	
	/**
	 * Upserts one comment keyed by its comment id: it first tries an UPDATE where comments_id
	 * equals getId(), and only if no row changed does it add COMMENTS_ID to the same values and
	 * INSERT. It returns true only in the insert case. For a comment with id 42 already stored it
	 * returns false, and for id 43 not yet stored it returns true. A null argument returns false.
	 */
	public boolean setShareCommentsInfo(ShareComment aShareComment) {
		boolean ret = false;
		if (aShareComment!=null) {
				ContentValues localContentValues = new ContentValues();
				localContentValues.put(ShareCommentsTable.ADD_TIME, aShareComment.getAddtime());
				localContentValues.put(ShareCommentsTable.AUTHOR_USER_AVATAR_ID, aShareComment.getAuthor().getHead().getPic_id());
				localContentValues.put(ShareCommentsTable.AUTHOR_USER_AVATAR_URL, aShareComment.getAuthor().getHead().getPic_url());
				localContentValues.put(ShareCommentsTable.AUTHOR_USER_ID, aShareComment.getAuthor().getUser_id());
				localContentValues.put(ShareCommentsTable.AUTHOR_USER_NAME, aShareComment.getAuthor().getName());
				localContentValues.put(ShareCommentsTable.CONTENT, aShareComment.getContent());
				localContentValues.put(ShareCommentsTable.PARENT_ID, aShareComment.getPid());
				localContentValues.put(ShareCommentsTable.SHARE_ID, aShareComment.getShare_id());
				// The sent flag is stored as 1 for true and 0 for false, matching the issended==1
				// test when rows are read back.
				localContentValues.put(ShareCommentsTable.ISSENDED, aShareComment.isSended()?1:0);
				if (aShareComment.getReceiver()!=null) {
					localContentValues.put(ShareCommentsTable.RECEIVER_USER_AVATAR_ID, aShareComment.getReceiver().getHead().getPic_id());
					localContentValues.put(ShareCommentsTable.RECEIVER_USER_AVATAR_URL, aShareComment.getReceiver().getHead().getPic_url());
					localContentValues.put(ShareCommentsTable.RECEIVER_USER_ID, aShareComment.getReceiver().getUser_id());
					localContentValues.put(ShareCommentsTable.RECEIVER_USER_NAME, aShareComment.getReceiver().getName());
				}
				String where = ShareCommentsTable.COMMENTS_ID+"="+aShareComment.getId();
				int rowscount = mSqliteDB.update(ShareCommentsTable.getTableName(), localContentValues, where, null);
				if (rowscount<=0) {
					// COMMENTS_ID is added only for the insert, since the update's where clause
					// already pins it.
					localContentValues.put(ShareCommentsTable.COMMENTS_ID, aShareComment.getId());
					mSqliteDB.insert(ShareCommentsTable.getTableName(), null, localContentValues);
					ret = true;
				}
		}
		return ret;
	}
	
	/**
	 * Upserts each comment of the array inside one transaction and returns how many became new
	 * rows; for three comments of which one already existed it returns 2. When flag is true,
	 * ShareInfoObservers get the whole array, including comments that only updated existing rows.
	 * A null or empty array does nothing and returns 0.
	 */
	public int setShareCommentsInfo(ShareComment[] aShareComments, boolean flag) {
		int newcount = 0;
		if (aShareComments!=null && aShareComments.length>0) {
			mSqliteDB.beginTransaction();
			for(ShareComment t : aShareComments) {
				boolean isadd = setShareCommentsInfo(t);
				if(isadd) {
					newcount += 1;
				}
			}
			
			// Observers are told before the transaction is committed.
			if (flag) {
				ShareInfoObservers.getInstance().OnShareCommentAdd(aShareComments);
			}
			// commitTransaction comes before endTransaction so that the writes of the loop are
			// kept.
			mSqliteDB.commitTransaction();
			mSqliteDB.endTransaction();
		}
		
		return newcount;
	}
	
	/**
	 * Builds one ShareComment from the cursor's current row; tSelfInfo is the signed-in user's
	 * info, used for the author or receiver when they are that user. SQL NULL becomes 0 for
	 * numeric fields and null for text fields. Each author id and non-null receiver id is also
	 * added to userids for the later friend lookup.
	 */
	private ShareComment parseShareComment(Cursor c, UserInfo tSelfInfo) {
		ShareComment ret = new ShareComment();
		// Column indexes are looked up by name on every call, so the cursor must contain every
		// column named below, which select * provides.
		int index_dbid 			= c.getColumnIndex(ShareCommentsTable._ID);
		int index_addtime 		= c.getColumnIndex(ShareCommentsTable.ADD_TIME);
		int index_author_avatar_id 	= c.getColumnIndex(ShareCommentsTable.AUTHOR_USER_AVATAR_ID);
		int index_author_avatar_url 	= c.getColumnIndex(ShareCommentsTable.AUTHOR_USER_AVATAR_URL);
		int index_author_user_id 		= c.getColumnIndex(ShareCommentsTable.AUTHOR_USER_ID);
		int index_author_name 			= c.getColumnIndex(ShareCommentsTable.AUTHOR_USER_NAME);
		int index_receiver_avatar_id 	= c.getColumnIndex(ShareCommentsTable.RECEIVER_USER_AVATAR_ID);
		int index_receiver_avatar_url 	= c.getColumnIndex(ShareCommentsTable.RECEIVER_USER_AVATAR_URL);
		int index_receiver_user_id 		= c.getColumnIndex(ShareCommentsTable.RECEIVER_USER_ID);
		int index_receiver_name 		= c.getColumnIndex(ShareCommentsTable.RECEIVER_USER_NAME);
		int index_comments_id 			= c.getColumnIndex(ShareCommentsTable.COMMENTS_ID);
		int index_content 				= c.getColumnIndex(ShareCommentsTable.CONTENT);
		int index_parent_id 			= c.getColumnIndex(ShareCommentsTable.PARENT_ID);
		int index_share_id 				= c.getColumnIndex(ShareCommentsTable.SHARE_ID);
		int index_issended 				= c.getColumnIndex(ShareCommentsTable.ISSENDED);
		
		long dbid = 0;
		if (c.isNull(index_dbid)) {
			dbid = 0;
		} else {
			dbid = c.getLong(index_dbid);
		}
		int addtime = 0;
		if (c.isNull(index_addtime)) {
			addtime = 0;
		} else {
			addtime = c.getInt(index_addtime);
		}
		int author_avatar_id = 0;
		if (c.isNull(index_author_avatar_id)) {
			author_avatar_id = 0;
		} else {
			author_avatar_id = c.getInt(index_author_avatar_id);
		}
		String author_avatarurl = null;
		if (c.isNull(index_author_avatar_url)) {
			author_avatarurl = null;
		} else {
			author_avatarurl = c.getString(index_author_avatar_url);
		}
		String author_userid = null;
		if (c.isNull(index_author_user_id)) {
			author_userid = null;
		} else {
			author_userid = c.getString(index_author_user_id);
		}
		String author_name = null;
		if (c.isNull(index_author_name)) {
			author_name = null;
		} else {
			author_name = c.getString(index_author_name);
		}
		int receiver_avatar_id = 0;
		if (c.isNull(index_receiver_avatar_id)) {
			receiver_avatar_id = 0;
		} else {
			receiver_avatar_id = c.getInt(index_receiver_avatar_id);
		}
		String receiver_avatarurl = null;
		if (c.isNull(index_receiver_avatar_url)) {
			receiver_avatarurl = null;
		} else {
			receiver_avatarurl = c.getString(index_receiver_avatar_url);
		}
		String receiver_userid = null;
		if (c.isNull(index_receiver_user_id)) {
			receiver_userid = null;
		} else {
			receiver_userid = c.getString(index_receiver_user_id);
		}
		String receiver_name = null;
		if (c.isNull(index_receiver_name)) {
			receiver_name = null;
		} else {
			receiver_name = c.getString(index_receiver_name);
		}
		String content = null;
		if (c.isNull(index_content)) {
			content = null;
		} else {
			content = c.getString(index_content);
		}
		int comments_id = 0;
		if (c.isNull(index_comments_id)) {
			comments_id = 0;
		} else {
			comments_id = c.getInt(index_comments_id);
		}
		int parent_id = 0;
		if (c.isNull(index_parent_id)) {
			parent_id = 0;
		} else {
			parent_id = c.getInt(index_parent_id);
		}
		int share_id = 0;
		if (c.isNull(index_share_id)) {
			share_id = 0;
		} else {
			share_id = c.getInt(index_share_id);
		}
		int issended = 0;
		if (c.isNull(index_issended)) {
			issended = 0;
		} else {
			issended = c.getInt(index_issended);
		}
		
		Pic avatarpic = new Pic();
		avatarpic.setPic_id(author_avatar_id);
		avatarpic.setPic_url(author_avatarurl);
		UserBase author = new UserBase();
		author.setHead(avatarpic);
		author.setName(author_name);
		author.setUser_id(author_userid);
		setMatchUserIDs(author_userid);
		// When the author is the signed-in user, the stored name and avatar are replaced by the
		// current account values, so edits to one's own profile show on older comments.
		if (author_userid.equals(tSelfInfo.getUser_id())) {
			avatarpic.setPic_id(tSelfInfo.getHead().getPic_id());
			avatarpic.setPic_url(tSelfInfo.getHead().getPic_url());
			author.setHead(avatarpic);
			author.setName(tSelfInfo.getName());
			author.setUser_id(tSelfInfo.getUser_id());
		}
		// The receiver stays null when the receiver id column is NULL or an empty string, so a row
		// with no receiver reads back with no receiver object.
		UserBase receiver = null;
		if (receiver_userid!=null) {
			setMatchUserIDs(receiver_userid);
			if (receiver_userid.equals(tSelfInfo.getUser_id())) {
				Pic receiver_avatarpic = new Pic();
				receiver_avatarpic.setPic_id(tSelfInfo.getHead().getPic_id());
				receiver_avatarpic.setPic_url(tSelfInfo.getHead().getPic_url());
				receiver = new UserBase();
				receiver.setHead(receiver_avatarpic);
				receiver.setName(tSelfInfo.getName());
				receiver.setUser_id(tSelfInfo.getUser_id());
			} else if (receiver_userid.length()>0){
				Pic receiver_avatarpic = new Pic();
				receiver_avatarpic.setPic_id(receiver_avatar_id);
				receiver_avatarpic.setPic_url(receiver_avatarurl);
				receiver = new UserBase();
				receiver.setHead(receiver_avatarpic);
				receiver.setName(receiver_name);
				receiver.setUser_id(receiver_userid);
			}
		}
		ret = new ShareComment();
		ret.setDbid(dbid);
		ret.setAddtime(addtime);
		ret.setAuthor(author);
		ret.setContent(content);
		ret.setId(comments_id);
		ret.setShare_id(share_id);
		ret.setPid(parent_id);
		ret.setReceiver(receiver);
		// Only the value 1 counts as sent; 0, NULL (read as 0) or any other number gives false.
		ret.setSended(issended==1?true:false);
		return ret;
	}
	
	/**
	 * Appends aUserid to userids unless it is null or already present, found by a linear scan, so
	 * each id appears at most once in the list.
	 */
	private void setMatchUserIDs(String aUserid) {
		if (aUserid!=null) {
			boolean exsit = false;
			for(String t : userids) {
				if (t.equals(aUserid)) {
					exsit = true;
					break;
				}
			}
			if (!exsit) {
				userids.add(aUserid);
			}
		}
	}
	
	/**
	 * Joins the collected ids as SQL string literals separated by commas for use in an IN list.
	 * For userids ["u1","u2"] it returns "'u1','u2'", and with no ids it returns null.
	 * DatabaseUtils.sqlEscapeString wraps each value in single quotes and doubles any quote inside
	 * it.
	 */
	private String parseMatchUserIDs() {
		String ret = null;
		for(String t : userids) {
			if (ret==null || ret.length()==0) {
				ret = DatabaseUtils.sqlEscapeString(t);
			} else {
				ret = ret+","+DatabaseUtils.sqlEscapeString(t);
			}
		}
		return ret;
	}
	
	/**
	 * Returns every comment whose ISSENDED column is 0, or null when there are none; rows with
	 * ISSENDED NULL do not satisfy "= 0" in SQL and are not returned.
	 */
	public ShareComment[] getUnsendShareCommentsInfo() {
		ShareComment[] ret =null;
		// userids is emptied before parsing so the friend lookup covers only this query's users.
		userids.clear();
		String sql = "select * from "+ ShareCommentsTable.getTableName() + " where "+ShareCommentsTable.ISSENDED+" = 0";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
				// The signed-in user's info is read once and passed to every parse.
				UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
				int count = c.getCount();
				ret = new ShareComment[count];
				int offset = 0;
				do {
					ret[offset] = parseShareComment(c, tSelfInfo);
					offset++;
				} while (c.moveToNext());
				
				String matchuserids = parseMatchUserIDs();
				// Ids are looked up in one call; an author or receiver whose id is a key in the
				// returned map is replaced by that friend's base, others keep what
				// parseShareComment built.
				HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
				if (tmp!=null) {
					for(ShareComment t : ret) {
						if (t.getAuthor()!=null) {
							FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
							if (ttt!=null) {
								t.setAuthor(ttt.getBase());
							}
						}
						if(t.getReceiver()!=null) {
							FriendBase ttt = tmp.get(t.getReceiver().getUser_id());
							if (ttt!=null) {
								t.setReceiver(ttt.getBase());
							}
						}
					}
					tmp.clear();
				}
		}
		// The cursor is closed whether or not any row was found.
		c.close();
		return ret;
	}
	
	/**
	 * Groups comments by share id: aShareIDs is a comma-separated list placed as is inside the IN
	 * clause. For example "5,8" gives keys 5 and 8 for those shares that have comments, each
	 * listing its comments in cursor order. Shares without comments get no key, and the result is
	 * null when no row matches. The lint suppression keeps a HashMap with Integer keys.
	 */
	@SuppressLint("UseSparseArrays") 
	public HashMap<Integer, ArrayList<ShareComment>> getShareCommentsInfos(String aShareIDs) {
		HashMap<Integer, ArrayList<ShareComment>> ret = null;
		userids.clear();
		String sql = "select * from "+ ShareCommentsTable.getTableName() + " where "+ShareCommentsTable.SHARE_ID+" in ("+aShareIDs+")";
		Cursor c = mSqliteDB.execSql(sql, null);
		ArrayList<ShareComment> tmpShareComment = null;
		if (c.moveToFirst()) {
				UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
				ret = new HashMap<Integer, ArrayList<ShareComment>> ();
				do {
					ShareComment tShareComment = parseShareComment(c, tSelfInfo);
					// A list is created the first time a share id is seen and reused for its later
					// comments.
					tmpShareComment = ret.get(tShareComment.getShare_id());
					if (tmpShareComment==null) {
						tmpShareComment = new ArrayList<ShareComment>();
						ret.put(tShareComment.getShare_id(), tmpShareComment);
					}
					tmpShareComment.add(tShareComment);
				} while (c.moveToNext());
				
				
				String matchuserids = parseMatchUserIDs();
				HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
				if (tmp!=null) {
					// The friend substitution walks every list in the map and changes the
					// ShareComment objects in place.
					Iterator<Map.Entry<Integer, ArrayList<ShareComment>>> iter = ret.entrySet().iterator();  
					while (iter.hasNext()) {  
					    Map.Entry<Integer, ArrayList<ShareComment>> entry = iter.next();  
					    ArrayList<ShareComment> tt = entry.getValue();  
						    for(ShareComment t : tt) {
								if (t.getAuthor()!=null) {
									FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
									if (ttt!=null) {
										t.setAuthor(ttt.getBase());
									}
								}
								if(t.getReceiver()!=null) {
									FriendBase ttt = tmp.get(t.getReceiver().getUser_id());
									if (ttt!=null) {
										t.setReceiver(ttt.getBase());
									}
								}
					    }	
					}  
					tmp.clear();
				}
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns the comments of a single share id, or null when it has none.
	 */
	public ShareComment[] getShareCommentsInfo(int aShareIDs) {
		ShareComment[] ret =null;
		userids.clear();
		String sql = "select * from "+ ShareCommentsTable.getTableName() + " where "+ShareCommentsTable.SHARE_ID+" = "+aShareIDs;
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
				UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
				int count = c.getCount();
				ret = new ShareComment[count];
				int offset = 0;
				do {
					ret[offset] = parseShareComment(c, tSelfInfo);
					offset++;
				} while (c.moveToNext());
				
				String matchuserids = parseMatchUserIDs();
				HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
				if (tmp!=null) {
					for(ShareComment t : ret) {
						if (t.getAuthor()!=null) {
							FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
							if (ttt!=null) {
								t.setAuthor(ttt.getBase());
							}
						}
						if(t.getReceiver()!=null) {
							FriendBase ttt = tmp.get(t.getReceiver().getUser_id());
							if (ttt!=null) {
								t.setReceiver(ttt.getBase());
							}
						}
					}
					tmp.clear();
				}
		}
		c.close();
		return ret;
	}
	
	
	/**
	 * Returns the comments of all listed share ids in one array, or null when none match. The ids
	 * are joined with commas, so {3, 7, 9} becomes "in (3,7,9)"; a null or empty array leaves the
	 * parentheses empty.
	 */
	public ShareComment[] getShareCommentsInfo(int[] aShareIDs) {
		userids.clear();
		ShareComment[] ret = null;
		StringBuilder insql = new StringBuilder();
		if (aShareIDs!=null && aShareIDs.length>0) {
			for(int i=0;i<aShareIDs.length;i++) {
				insql.append(aShareIDs[i]);
				if(i!=aShareIDs.length-1) {
					insql.append(",");
				}
			}
		}
		
		String sql = "select * from "+ ShareCommentsTable.getTableName() + " where "+ShareCommentsTable.SHARE_ID+" in ("+insql.toString()+")";
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
				UserInfo tSelfInfo = AccountInfoStorage.getInstance().getUserInfo();
				int count = c.getCount();
				ret = new ShareComment[count];
				int offset = 0;
				do {
					ret[offset] = parseShareComment(c, tSelfInfo);
					offset++;
				} while (c.moveToNext());
				
				String matchuserids = parseMatchUserIDs();
				HashMap<String, FriendBase> tmp = FriendInfoStorage.getInstance().getFriendBases(matchuserids);
				if (tmp!=null) {
					for(ShareComment t : ret) {
						if (t.getAuthor()!=null) {
							FriendBase ttt = tmp.get(t.getAuthor().getUser_id());
							if (ttt!=null) {
								t.setAuthor(ttt.getBase());
							}
						}
						if(t.getReceiver()!=null) {
							FriendBase ttt = tmp.get(t.getReceiver().getUser_id());
							if (ttt!=null) {
								t.setReceiver(ttt.getBase());
							}
						}
					}
					tmp.clear();
				}
		}
		c.close();
		return ret;
	}
	
}
