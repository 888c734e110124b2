/*
 * Caches store records in a local SQLite table whose rows are matched by a store ID and an owning
 * user ID, and rebuilds StoreBase and StoreHomePageDetailInfo objects from those rows. Writers
 * fill ContentValues and upsert: they try an update on the store and user pair and insert when no
 * row matched, and several then tell StoreInfoObserver about adds, updates, removals or
 * single-field changes. Readers build SQL strings with quoted values, run them through the shared
 * FoodSQLiteDB, and pass each row to parseStoreBase, which also decodes the phone JSON written by
 * the upsert methods. Callers normally reach it through getInstance.
 */
package com.vellania.database.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.vellania.api.ApiUtils;
import com.vellania.database.DBUtils;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.SpecialsBase;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.model.StorePhones;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoStorage {

	/**
	 * Lazily created by the first getInstance call. The constructor is public, so other instances
	 * can exist beside it, and all of them use the same FoodSQLiteDB.
	 */
	private static StoreInfoStorage mInstance = null;
	private FoodSQLiteDB mSqliteDB = null;

	public StoreInfoStorage() {
		// Every query and write in this class goes through this database object.
		this.mSqliteDB = FoodSQLiteDB.getInstance();
	}

	public static StoreInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new StoreInfoStorage();
		}
		return mInstance;
	}

	/**
	 * Turns a value into a single-quoted SQL literal with inner quotes doubled, so "ab'c" becomes
	 * 'ab''c'. String.valueOf maps null to the text "null", so a null user ID matches only rows
	 * whose user column holds that literal text, not SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Quotes each comma-separated item for an IN list, trimming spaces first: "3, 5" becomes
	 * '3','5'. An empty string still yields one item and gives '', and null gives 'null'.
	 */
	private static String quoteList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String v : String.valueOf(values).split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(quote(v.trim()));
		}
		return sb.toString();
	}

	/**
	 * Counts the rows owned by aUserID. It returns 0 when the cursor has no first row.
	 */
	public int getStoreCount(String aUserID) {
		int ret = 0;
		String sql = "select count(*) from " + StoreInfoTable.getTableName() + " where belong_to_userid = " + quote(aUserID);
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Stores the phone as its JSON text in default_phone for the one store and user pair. The
	 * observer is told even when no row matched, with the phone wrapped in a one-element array.
	 */
	public void setStoreDefaultPhone(int aStoreID, String aBelong2UserID, StorePhones aStorePhone) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("default_phone", aStorePhone.getPhoneJSONObject().toString());

		String where = "store_id=" + aStoreID + " and belong_to_userid=" + quote(aBelong2UserID);
		mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);

		StoreInfoObserver.getInstance().OnStoreDefaultPhoneChanged(aStoreID, new StorePhones[] { aStorePhone }, aBelong2UserID);

	}

	/**
	 * Matches on store_id alone, so the star is written to that store's row for every user;
	 * aBelong2UserID only goes to the observer. selfstar is written only when aSelfStar is above
	 * 0, so 0 or a negative value leaves the stored self star as it was. The observer still
	 * receives the raw value.
	 */
	public void setStoreStar(int aStoreID, int aStar, int aSelfStar, String aBelong2UserID) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("star", aStar);
		if (aSelfStar > 0) {
			localContentValues.put("selfstar", aSelfStar);
		}
		String where = "store_id=" + aStoreID;
		mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);

		StoreInfoObserver.getInstance().OnStoreStarChanged(aStoreID, aStar, aSelfStar, aBelong2UserID);

	}

	/**
	 * Writes selfstar to every row with this store_id whatever the user, and sends no observer
	 * event.
	 */
	public void setStoreSelfStar(int aStoreID, int aStar, String aBelong2UserID) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("selfstar", aStar);
		String where = "store_id=" + aStoreID;
		mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);

	}

	/**
	 * Marks exactly the given stores as tuan. All rows are first reset to 0, then the listed IDs
	 * are set to 1. For example, [4, 9] builds "store_id in (4,9)". A null or empty array leaves
	 * every row cleared. The two updates run without a transaction here.
	 */
	public void setStoreTuanInfo(int[] aStoreID) {

		clearTuan();
		StringBuilder insql = new StringBuilder();

		if (aStoreID != null && aStoreID.length > 0) {
			for (int i = 0; i < aStoreID.length; i++) {
				insql.append(aStoreID[i]);
				if (i != aStoreID.length - 1) {
					insql.append(",");
				}
			}

			ContentValues localContentValues = new ContentValues();
			localContentValues.put("is_tuan", 1);

			String where = "store_id in (" + insql.toString() + ")";
			mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
		}
	}

	/**
	 * A null where clause makes this update touch every row in the table.
	 */
	private void clearTuan() {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("is_tuan", 0);
		mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, null, null);
	}

	/**
	 * Sets is_stay to 1 on every row with this store_id regardless of user, then always reports
	 * stay as true to the observer.
	 */
	public void setStoreStay(int aStoreID, String aBelong2UserID) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("is_stay", 1);
		String where = "store_id=" + aStoreID;
		mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);

		StoreInfoObserver.getInstance().OnStoreStayChanged(aStoreID, true, aBelong2UserID);
	}

	/**
	 * A null aConsumeInfo means no write at all, so an existing consume value is never cleared
	 * through this method.
	 */
	public void updateStoreDetailConsume(int aStoreID, String aConsumeInfo) {
		ContentValues localContentValues = new ContentValues();
		if (aConsumeInfo != null) {
			localContentValues.put("consume", aConsumeInfo);
			String where = "store_id=" + aStoreID;
			mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
		}
	}

	/**
	 * Returns null when no row matches the store and user pair; otherwise the first matching row
	 * is decoded with all detail columns.
	 */
	public StoreHomePageDetailInfo getStoreDetailInfo(int aStoreID, String aBelong2UserID) {
		StoreHomePageDetailInfo ret = null;
		String sql = "select * from " + StoreInfoTable.getTableName() + " where store_id=" + aStoreID + " and belong_to_userid = " + quote(aBelong2UserID);
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = parseStoreHomePageDetailInfo(c);
		}
		c.close();
		return ret;
	}

	/**
	 * Upserts the base columns plus the home-page detail columns. getLocation() and getLogo() must
	 * not be null. An empty or null pinyin is replaced by "#", which also changes the passed
	 * object. Each detail argument is written only when it is not its "no value" marker: null for
	 * the strings and -1 for aShareTotal and aFavUserTotal. Any other value, 0 included,
	 * overwrites the column, so callers can update parts of the detail without erasing the rest.
	 */
	public void setStoreDetailInfo(StoreBase aStoreBase, String aBelong2UserID, String selfStarContent, int aShareTotal, String aConsumeInfo, String aSpecials, int aFavUserTotal, String aUserAvatars, String aCreater, boolean aNotify) {
		if (aStoreBase != null) {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("location", aStoreBase.getLocation().getLocationString());
			localContentValues.put("name", aStoreBase.getName());
			if (aStoreBase.getName_pinyin() == null || aStoreBase.getName_pinyin().equals("")) {
				aStoreBase.setName_pinyin("#");
			}
			localContentValues.put("name_pinyin", aStoreBase.getName_pinyin());
			localContentValues.put("pic_id", aStoreBase.getLogo().getPic_id());
			localContentValues.put("pic_url", aStoreBase.getLogo().getPic_url());
			localContentValues.put("is_add", aStoreBase.getIs_add());
			localContentValues.put("is_tuan", aStoreBase.isTuan() ? 1 : 0);
			localContentValues.put("is_stay", aStoreBase.isStay() ? 1 : 0);
			localContentValues.put("star", aStoreBase.getStar());
			localContentValues.put("selfstar", aStoreBase.getSelfstar());
			localContentValues.put("star_count", aStoreBase.getStarTotal());
			localContentValues.put("store_num", aStoreBase.getStorenum());
			localContentValues.put("addtime", aStoreBase.getAddtime());

			// Phones are split into two columns: element 0 goes to default_phone and the rest go
			// as a JSON array into more_phone. A one-element array writes more_phone as "". A null
			// array leaves both columns untouched. A non-null array must have at least one
			// element, and every element after the first must be non-null.
			StorePhones[] phones = aStoreBase.getPhone();
			if (phones != null) {
				if (phones[0] != null) {
					localContentValues.put("default_phone", phones[0].getPhoneJSONObject().toString());
				}
				if (phones.length > 1) {
					JSONArray phonesstr = new JSONArray();
					for (int i = 1; i < phones.length; i++) {
						phonesstr.put(phones[i].getPhoneJSONObject());
					}
					if (phonesstr.length() > 0) {
						localContentValues.put("more_phone", phonesstr.toString());
					} else {
						localContentValues.put("more_phone", "");
					}
				} else {
					localContentValues.put("more_phone", "");
				}
			}

			if (selfStarContent != null) {
				localContentValues.put("selfstarcontent", selfStarContent);
			}

			if (aShareTotal != -1) {
				localContentValues.put("sharetotal", aShareTotal);
			}

			if (aConsumeInfo != null) {
				localContentValues.put("consume", aConsumeInfo);
			}
			if (aSpecials != null) {
				localContentValues.put("specials", aSpecials);
			}
			if (aFavUserTotal != -1) {
				localContentValues.put("usertotal", aFavUserTotal);
			}
			if (aUserAvatars != null) {
				localContentValues.put("userhead", aUserAvatars);
			}
			if (aCreater != null) {
				localContentValues.put("creator", aCreater);
			}

			// quote keeps the user ID a literal. The update decides between update and insert:
			// zero affected rows means the pair is new.
			String where = "store_id=" + aStoreBase.getId() + " and belong_to_userid=" + quote(aBelong2UserID);
			int rowscount = mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
			// The insert reuses the same values and only adds the key columns, so a new row gets
			// every column that an update would set. A null user ID leaves belong_to_userid out of
			// the insert.
			if (rowscount <= 0) {
				if (aBelong2UserID != null) {
					localContentValues.put("belong_to_userid", aBelong2UserID);
				}
				localContentValues.put("store_id", aStoreBase.getId());
				mSqliteDB.insert(StoreInfoTable.getTableName(), null, localContentValues);
				// aNotify chooses whether the observer hears anything. When it does, the event
				// depends on the outcome: OnStoreAdd after an insert, OnStoreUpdate after an
				// update.
				if (aNotify) {
					StoreInfoObserver.getInstance().OnStoreAdd(aStoreBase, aBelong2UserID);
				}
			} else {
				if (aNotify) {
					StoreInfoObserver.getInstance().OnStoreUpdate(aStoreBase, aBelong2UserID);
				}
			}
		}

	}

	/**
	 * Same upsert as setStoreDetailInfo, restricted to the base columns. Detail columns of an
	 * existing row are kept, and a newly inserted row has them unset. It has the same
	 * preconditions on location, logo and phones, and the same "#" replacement for an empty
	 * pinyin.
	 */
	public void setStoreInfo(StoreBase aStoreBase, String aBelong2UserID, boolean aNotify) {
		if (aStoreBase != null) {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("location", aStoreBase.getLocation().getLocationString());
			localContentValues.put("name", aStoreBase.getName());
			if (aStoreBase.getName_pinyin() == null || aStoreBase.getName_pinyin().equals("")) {
				aStoreBase.setName_pinyin("#");
			}
			localContentValues.put("name_pinyin", aStoreBase.getName_pinyin());
			localContentValues.put("pic_id", aStoreBase.getLogo().getPic_id());
			localContentValues.put("pic_url", aStoreBase.getLogo().getPic_url());
			localContentValues.put("is_add", aStoreBase.getIs_add());
			localContentValues.put("is_tuan", aStoreBase.isTuan() ? 1 : 0);
			localContentValues.put("is_stay", aStoreBase.isStay() ? 1 : 0);
			localContentValues.put("star", aStoreBase.getStar());
			localContentValues.put("selfstar", aStoreBase.getSelfstar());
			localContentValues.put("star_count", aStoreBase.getStarTotal());
			localContentValues.put("store_num", aStoreBase.getStorenum());
			localContentValues.put("addtime", aStoreBase.getAddtime());

			StorePhones[] phones = aStoreBase.getPhone();

			if (phones != null) {
				if (phones[0] != null) {
					localContentValues.put("default_phone", phones[0].getPhoneJSONObject().toString());
				}
				if (phones.length > 1) {
					JSONArray phonesstr = new JSONArray();
					for (int i = 1; i < phones.length; i++) {
						phonesstr.put(phones[i].getPhoneJSONObject());
					}
					if (phonesstr.length() > 0) {
						localContentValues.put("more_phone", phonesstr.toString());
					} else {
						localContentValues.put("more_phone", "");
					}
				} else {
					localContentValues.put("more_phone", "");
				}
			}

			// The first write attempt is an update keyed on store and user. Only when it changes
			// no row does the code fall through to an insert.
			String where = "store_id=" + aStoreBase.getId() + " and belong_to_userid=" + quote(aBelong2UserID);
			int rowscount = mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
			if (rowscount <= 0) {
				if (aBelong2UserID != null) {
					localContentValues.put("belong_to_userid", aBelong2UserID);
				}
				localContentValues.put("store_id", aStoreBase.getId());
				mSqliteDB.insert(StoreInfoTable.getTableName(), null, localContentValues);
				if (aNotify) {
					StoreInfoObserver.getInstance().OnStoreAdd(aStoreBase, aBelong2UserID);
				}
			} else {
				if (aNotify) {
					StoreInfoObserver.getInstance().OnStoreUpdate(aStoreBase, aBelong2UserID);
				}
			}
		}
	}

	/**
	 * Deletes the one store and user row. It notifies OnStoreRemove only when a row was actually
	 * deleted.
	 */
	public void delStore(int aStoreID, String aBelong2UserID) {
		String where = "store_id=" + aStoreID + " and belong_to_userid=" + quote(aBelong2UserID);
		int count = mSqliteDB.delete(StoreInfoTable.getTableName(), where, null);
		if (count > 0) {
			StoreInfoObserver.getInstance().OnStoreRemove(aStoreID, aBelong2UserID);
		}
	}

	/**
	 * Joins the IDs into a list, so [3, 7] gives "3,7". An empty array leaves ret null and deletes
	 * nothing, and a null array throws at the loop. Observers are not told about these removals.
	 */
	public void delStore(int[] aStoreIDs, String aBelong2UserID) {
		String ret = null;
		for (int t : aStoreIDs) {
			if (ret == null || ret.length() == 0) {
				ret = String.valueOf(t);
			} else {
				ret = ret + "," + t;
			}
		}
		if (ret != null) {
			String where = "store_id in (" + ret + ") and belong_to_userid=" + quote(aBelong2UserID);
			mSqliteDB.delete(StoreInfoTable.getTableName(), where, null);

		}
	}

	/**
	 * Removes every cached store of the user, with no observer event.
	 */
	public void delStore(String aBelong2UserID) {
		String where = "belong_to_userid=" + quote(aBelong2UserID);
		mSqliteDB.delete(StoreInfoTable.getTableName(), where, null);
	}

	/**
	 * Writes both name columns as given, including null, with no "#" replacement. The observer is
	 * called only if the row existed.
	 */
	public void editStoreName(int aStoreID, String aNewName, String aNewNamePinyin, String aBelong2UserID) {
		String where = "store_id=" + aStoreID + " and belong_to_userid = " + quote(aBelong2UserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("name", aNewName);
		localContentValues.put("name_pinyin", aNewNamePinyin);
		int rowcount = mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
		if (rowcount > 0) {
			StoreInfoObserver.getInstance().OnStoreNameChanged(aStoreID, aNewName, aNewNamePinyin, aBelong2UserID);
		}
	}

	/**
	 * The location must be non-null because its string form is taken. The observer fires only when
	 * an existing row was updated.
	 */
	public void editStoreLocation(int aStoreID, GpsLocation aLocation, String aBelong2UserID) {
		String where = "store_id=" + aStoreID + " and belong_to_userid = " + quote(aBelong2UserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("location", aLocation.getLocationString());
		int rowcount = mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
		if (rowcount > 0) {
			StoreInfoObserver.getInstance().OnStoreLocationChagend(aStoreID, aLocation, aBelong2UserID);
		}
	}

	/**
	 * Replaces both logo columns from aPic, which must be non-null. The change is reported only
	 * when a row was updated.
	 */
	public void editStoreLogo(int aStoreID, Pic aPic, String aBelong2UserID) {
		String where = "store_id=" + aStoreID + " and belong_to_userid = " + quote(aBelong2UserID);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("pic_id", aPic.getPic_id());
		localContentValues.put("pic_url", aPic.getPic_url());
		int rowcount = mSqliteDB.update(StoreInfoTable.getTableName(), localContentValues, where, null);
		if (rowcount > 0) {
			StoreInfoObserver.getInstance().OnStoreAvatarChagend(aStoreID, aPic, aBelong2UserID);
		}
	}

	/**
	 * Upserts all stores in one transaction. Each store is written with notify false, then one
	 * OnMoreStoreAdd call covers the whole batch. That call runs before commit, so an exception
	 * from the observer also skips commitTransaction, while endTransaction still runs in finally.
	 * A null or empty array does nothing.
	 */
	public void setStoreInfo(StoreBase[] aStoreBase, String aBelong2UserID) {
		if (aStoreBase != null && aStoreBase.length > 0) {
			mSqliteDB.beginTransaction();
			try {
				for (StoreBase t : aStoreBase) {
					setStoreInfo(t, aBelong2UserID, false);
				}
				StoreInfoObserver.getInstance().OnMoreStoreAdd(aStoreBase, aBelong2UserID);
				mSqliteDB.commitTransaction();
			} finally {
				mSqliteDB.endTransaction();
			}
		}
	}

	/**
	 * Same batch upsert in one transaction, with no observer event of any kind.
	 */
	public void setStoreInfoForApi(StoreBase[] aStoreBase, String aBelong2UserID) {
		if (aStoreBase != null && aStoreBase.length > 0) {
			mSqliteDB.beginTransaction();
			try {
				for (StoreBase t : aStoreBase) {
					setStoreInfo(t, aBelong2UserID, false);
				}
				mSqliteDB.commitTransaction();
			} finally {
				mSqliteDB.endTransaction();
			}
		}
	}

	/**
	 * Returns the row for this store and user, or null if there is none.
	 */
	public StoreBase getStoreBase(int aStoreID, String userid) {
		StoreBase ret = null;
		String sql = "select * from " + StoreInfoTable.getTableName() + " where store_id=" + aStoreID + " and belong_to_userid = " + quote(userid);
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = parseStoreBase(c);
		}
		c.close();

		return ret;
	}

	/**
	 * aStoreIDs is a comma-separated string; see quoteList for how each item is quoted. The map is
	 * keyed by the parsed store ID, so rows with the same ID overwrite earlier ones. The method
	 * returns null, not an empty map, when nothing matches.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, StoreBase> getStoreBases(String aStoreIDs, String userid) {
		HashMap<Integer, StoreBase> ret = null;
		String sql = "select * from " + StoreInfoTable.getTableName() + " where store_id in (" + quoteList(aStoreIDs) + ") and belong_to_userid = " + quote(userid);
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			ret = new HashMap<Integer, StoreBase>();
			do {
				StoreBase tRet = parseStoreBase(c);
				ret.put(tRet.getId(), tRet);
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}

	/**
	 * Only the count of matching rows is read; any count above 0 gives true. An empty cursor also
	 * yields false.
	 */
	public boolean isStoreExsit(int aStoreID, String userid) {
		boolean ret = false;
		String sql = "select count(*) from " + StoreInfoTable.getTableName() + " where store_id=" + aStoreID + " and belong_to_userid = " + quote(userid);
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			if (c.getInt(0) > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		c.close();
		return ret;
	}

	/**
	 * Decodes the cursor's current row: the base fields come from parseStoreBase, and the detail
	 * columns are added on top. Null numeric columns become 0 and null text columns stay null.
	 * When a JSON column fails to parse, the stack trace is printed and that field is left unset,
	 * while the rest of the object is still filled.
	 */
	private StoreHomePageDetailInfo parseStoreHomePageDetailInfo(Cursor c) {
		StoreHomePageDetailInfo ret = new StoreHomePageDetailInfo();
		StoreBase tStoreBase = parseStoreBase(c);
		int index_selfstar_content = c.getColumnIndex("selfstarcontent");
		int index_share_total = c.getColumnIndex("sharetotal");
		int index_consume = c.getColumnIndex("consume");
		int index_specials = c.getColumnIndex("specials");
		int index_favusertotal = c.getColumnIndex("usertotal");
		int index_favuser_avatars = c.getColumnIndex("userhead");
		int index_creator = c.getColumnIndex("creator");
		int share_total;
		if (c.isNull(index_share_total)) {
			share_total = 0;
		} else {
			share_total = c.getInt(index_share_total);
		}
		String selfstar_content;
		if (c.isNull(index_selfstar_content)) {
			selfstar_content = null;
		} else {
			selfstar_content = c.getString(index_selfstar_content);
		}
		String consume;
		if (c.isNull(index_consume)) {
			consume = null;
		} else {
			consume = c.getString(index_consume);
		}
		String specials;
		if (c.isNull(index_specials)) {
			specials = null;
		} else {
			specials = c.getString(index_specials);
		}
		int favusertotal;
		if (c.isNull(index_favusertotal)) {
			favusertotal = 0;
		} else {
			favusertotal = c.getInt(index_favusertotal);
		}
		String favuser_avatars;
		if (c.isNull(index_favuser_avatars)) {
			favuser_avatars = null;
		} else {
			favuser_avatars = c.getString(index_favuser_avatars);
		}
		String creator;
		if (c.isNull(index_creator)) {
			creator = null;
		} else {
			creator = c.getString(index_creator);
		}

		ret.setShareTotal(share_total);
		ret.setStarContent(selfstar_content);
		if (consume != null) {
			try {
				ret.setConsumeInfo(ApiUtils.parseConsumeInfo(new JSONObject(consume)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// specials holds a JSON array. The result array has the same length as the JSON array, and
		// JSON null entries stay as null slots so positions line up. An empty array never calls
		// setSpecialsBases.
		if (specials != null) {
			try {
				JSONArray tArray = new JSONArray(specials);
				if (tArray != null && tArray.length() > 0) {
					SpecialsBase[] tSpecialsBase = new SpecialsBase[tArray.length()];
					for (int i = 0; i < tArray.length(); i++) {
						if (!tArray.isNull(i)) {
							tSpecialsBase[i] = ApiUtils.parseSpecialsBase(tArray.getJSONObject(i));
						}
					}
					ret.setSpecialsBases(tSpecialsBase);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ret.setUserTotal(favusertotal);
		if (creator != null) {
			try {
				ret.setCreater(ApiUtils.parseUserBase(new JSONObject(creator)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Unlike specials, setUserAvatars is called even for an empty JSON array, passing null in
		// that case.
		if (favuser_avatars != null) {
			try {
				Pic[] tUserAvatars = null;
				JSONArray tArray = new JSONArray(favuser_avatars);
				if (tArray != null && tArray.length() > 0) {
					tUserAvatars = new Pic[tArray.length()];
					for (int i = 0; i < tArray.length(); i++) {
						if (!tArray.isNull(i)) {
							tUserAvatars[i] = ApiUtils.parsePic(tArray.getJSONObject(i));
						}
					}
				}
				ret.setUserAvatars(tUserAvatars);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ret.setStoreBase(tStoreBase);

		return ret;
	}

	/**
	 * Reads the current row into a StoreBase. Null integer columns become 0 and null text columns
	 * stay null. is_tuan and is_stay count as true only when they equal exactly 1. A location is
	 * set only for a non-empty string. A Pic object is always created, even when both logo columns
	 * are null. The ret created first is replaced by retSB before returning.
	 */
	private StoreBase parseStoreBase(Cursor c) {
		StoreBase ret = new StoreBase();
		int index_store_id = c.getColumnIndex("store_id");
		int index_location = c.getColumnIndex("location");
		int index_name = c.getColumnIndex("name");
		int index_namepinyin = c.getColumnIndex("name_pinyin");
		int index_logo_pic_id = c.getColumnIndex("pic_id");
		int index_logo_pic_url = c.getColumnIndex("pic_url");
		int index_default_phone = c.getColumnIndex("default_phone");
		int index_more_phone = c.getColumnIndex("more_phone");
		int index_user = c.getColumnIndex("belong_to_userid");

		int index_isadd = c.getColumnIndex("is_add");
		int index_isstay = c.getColumnIndex("is_stay");
		int index_istuan = c.getColumnIndex("is_tuan");
		int index_star = c.getColumnIndex("star");
		int index_selfstar = c.getColumnIndex("selfstar");
		int index_starcount = c.getColumnIndex("star_count");
		int index_storenum = c.getColumnIndex("store_num");

		int index_addtime = c.getColumnIndex("addtime");

		int store_id;

		if (c.isNull(index_store_id)) {
			store_id = 0;
		} else {
			store_id = c.getInt(index_store_id);
		}
		String location;
		if (c.isNull(index_location)) {
			location = null;
		} else {
			location = c.getString(index_location);
		}

		String name;
		if (c.isNull(index_name)) {
			name = null;
		} else {
			name = c.getString(index_name);
		}
		String namepinyin;
		if (c.isNull(index_namepinyin)) {
			namepinyin = null;
		} else {
			namepinyin = c.getString(index_namepinyin);
		}

		int logo_pic_id;
		if (c.isNull(index_logo_pic_id)) {
			logo_pic_id = 0;
		} else {
			logo_pic_id = c.getInt(index_logo_pic_id);
		}

		String logo_pic_url;
		if (c.isNull(index_logo_pic_url)) {
			logo_pic_url = null;
		} else {
			logo_pic_url = c.getString(index_logo_pic_url);
		}

		String default_phone;
		if (c.isNull(index_default_phone)) {
			default_phone = null;
		} else {
			default_phone = c.getString(index_default_phone);
		}

		String more_phone;
		if (c.isNull(index_more_phone)) {
			more_phone = null;
		} else {
			more_phone = c.getString(index_more_phone);
		}

		String user;
		if (c.isNull(index_user)) {
			user = null;
		} else {
			user = c.getString(index_user);
		}

		int isadd;
		if (c.isNull(index_isadd)) {
			isadd = 0;
		} else {
			isadd = c.getInt(index_isadd);
		}

		int isstay;
		if (c.isNull(index_isstay)) {
			isstay = 0;
		} else {
			isstay = c.getInt(index_isstay);
		}

		int istuan;
		if (c.isNull(index_istuan)) {
			istuan = 0;
		} else {
			istuan = c.getInt(index_istuan);
		}

		int star;
		if (c.isNull(index_star)) {
			star = 0;
		} else {
			star = c.getInt(index_star);
		}

		int storenum;
		if (c.isNull(index_storenum)) {
			storenum = 0;
		} else {
			storenum = c.getInt(index_storenum);
		}

		int selfstar;
		if (c.isNull(index_selfstar)) {
			selfstar = 0;
		} else {
			selfstar = c.getInt(index_selfstar);
		}

		int starcount;
		if (c.isNull(index_starcount)) {
			starcount = 0;
		} else {
			starcount = c.getInt(index_starcount);
		}
		int addtime;
		if (c.isNull(index_addtime)) {
			addtime = 0;
		} else {
			addtime = c.getInt(index_addtime);
		}

		StoreBase retSB = new StoreBase();
		retSB.setId(store_id);

		if (location != null && location.length() > 0) {
			GpsLocation tLocation = new GpsLocation();
			tLocation.setLocationString(location);
			retSB.setLocation(tLocation);
		}
		retSB.setSelfstar(selfstar);
		retSB.setName(name);
		retSB.setName_pinyin(namepinyin);
		retSB.setBelongUserid(user);
		retSB.setStorenum(storenum);
		Pic logo = new Pic();
		logo.setPic_id(logo_pic_id);
		logo.setPic_url(logo_pic_url);
		retSB.setLogo(logo);
		retSB.setIs_add(isadd);
		retSB.setTuan(istuan == 1 ? true : false);
		retSB.setStar(star);
		retSB.setStay(isstay == 1 ? true : false);
		retSB.setStarTotal(starcount);
		retSB.setAddtime(addtime);

		// Rebuilds the phone array in the order the writers used: index 0 is default_phone and
		// index i is more_phone entry i-1. Two entries in more_phone give an array of length 3,
		// and slot 0 stays null if default_phone is null. Without more_phone, only a default phone
		// gives a one-element array. Parse errors are swallowed, which can leave the array null or
		// partly filled.
		StorePhones[] tphone = null;
		try {
			if (more_phone != null && more_phone.length() > 0) {
				JSONArray mphone = new JSONArray(more_phone);
				tphone = new StorePhones[mphone.length() + 1];
				if (default_phone != null) {
					tphone[0] = ApiUtils.parseStorePhones(new JSONObject(default_phone));
				}
				for (int i = 1; i < tphone.length; i++) {
					if (!mphone.isNull(i - 1)) {
						tphone[i] = ApiUtils.parseStorePhones(mphone.getJSONObject(i - 1));
					}
				}
			} else if (default_phone != null) {
				tphone = new StorePhones[1];
				tphone[0] = ApiUtils.parseStorePhones(new JSONObject(default_phone));
			}
		} catch (Exception e) {
		}
		retSB.setPhone(tphone);

		ret = retSB;
		return ret;
	}

	/**
	 * Lists stores of the current user (PublicFunction.getUserId()) with is_add = 1, restricted to
	 * the given IDs and sorted by pinyin. [4, 9] builds "store_id in (4,9)". It returns null for a
	 * null or empty list, when nothing matches, or when any exception is swallowed during reading.
	 */
	public StoreBase[] getMyStores(ArrayList<Integer> aStoreIDs) {
		StoreBase[] ret = null;

		if (aStoreIDs != null && aStoreIDs.size() > 0) {
			String orderby = "name_pinyin asc";
			String wherein = "store_id in (";

			for (int i = 0; i < aStoreIDs.size(); i++) {
				if (i == aStoreIDs.size() - 1) {
					wherein = wherein + aStoreIDs.get(i) + ")";
				} else {
					wherein = wherein + aStoreIDs.get(i) + ",";
				}
			}

			String sql = "select * from " + StoreInfoTable.getTableName() + " where (is_add=1 and belong_to_userid=" + quote(PublicFunction.getUserId()) + " and " + wherein + ") order by " + orderby;
			Cursor c = mSqliteDB.execSql(sql, null);
			try {
				if (c.moveToFirst()) {
					int count = c.getCount();
					int offset = 0;
					ret = new StoreBase[count];
					do {
						ret[offset] = parseStoreBase(c);
						offset++;
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * STAR sorts by selfstar and TIME by addtime, both descending. Any other value, null included,
	 * sorts by pinyin alone, and pinyin also breaks ties. Only is_add = 1 rows of the current user
	 * are returned, and the result is null when there are none.
	 */
	public StoreBase[] getMyStores(FriendsStoreInfoUtils.FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy) {
		String orderby = "name_pinyin asc";

		if (aFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
			orderby = "selfstar desc, name_pinyin asc";
		} else if (aFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
			orderby = "addtime desc, name_pinyin asc";
		}

		StoreBase[] ret = null;
		String sql = "select * from " + StoreInfoTable.getTableName() + " where (is_add=1 and belong_to_userid=" + quote(PublicFunction.getUserId()) + ") order by " + orderby;
		Cursor c = mSqliteDB.execSql(sql, null);
		try {
			if (c.moveToFirst()) {
				int count = c.getCount();
				int offset = 0;
				ret = new StoreBase[count];
				do {
					ret[offset] = parseStoreBase(c);
					offset++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * The search text is matched anywhere in either the name or the pinyin column. Because
	 * escaping only handles quotes, a % or _ typed by the user still acts as a LIKE wildcard. A
	 * null aSearchInfo becomes the text "null" inside the pattern.
	 */
	public StoreBase[] getMyStores(String aSearchInfo) {
		StoreBase[] ret = null;
		// quoted and escaped so that search text cannot break the statement
		String likeArg = DatabaseUtils.sqlEscapeString("%" + aSearchInfo + "%");
		String sql = "select * from " + StoreInfoTable.getTableName() + " where (is_add=1 and belong_to_userid=" + quote(PublicFunction.getUserId()) + " and (name like " + likeArg + " or name_pinyin like " + likeArg + ")) order by name_pinyin asc";
		Cursor c = mSqliteDB.execSql(sql, null);
		try {
			if (c.moveToFirst()) {
				int count = c.getCount();
				int offset = 0;
				ret = new StoreBase[count];
				do {
					ret[offset] = parseStoreBase(c);
					offset++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns every row of the user, whether or not is_add is set, sorted by pinyin. It returns
	 * null when the user has no rows.
	 */
	public StoreBase[] getStoreBase(String aBelong2UserID) {
		StoreBase[] ret = null;
		String sql = "select * from " + StoreInfoTable.getTableName() + " where belong_to_userid=" + quote(aBelong2UserID) + " order by name_pinyin asc";
		Cursor c = mSqliteDB.execSql(sql, null);

		try {
			if (c.moveToFirst()) {
				int count = c.getCount();
				int offset = 0;
				ret = new StoreBase[count];
				do {
					ret[offset] = parseStoreBase(c);
					offset++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		}
		return ret;

	}

	/**
	 * Has no user filter, so it returns one StoreBase for each user's row of this store_id, or
	 * null if none.
	 */
	public StoreBase[] getStoreBase4_StoreId(int storeid) {
		StoreBase[] ret = null;
		String sql = "select * from " + StoreInfoTable.getTableName() + " where store_id=" + storeid;
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			int count = c.getCount();
			int offset = 0;
			ret = new StoreBase[count];
			do {
				ret[offset] = parseStoreBase(c);
				offset++;
			} while (c.moveToNext());
		}
		c.close();

		return ret;

	}

	/**
	 * Returns null for an empty string and throws for null. GROUP BY store_id folds the rows of
	 * different users into one row per store. The caller owns the returned cursor and must close
	 * it.
	 */
	private Cursor searchData(String str) {
		Cursor cursor = null;
		if (!str.equals("")) {
			String sql = "select * from " + StoreInfoTable.getTableName() + " where name LIKE '%" + DBUtils.sqlEscapeString(str) + "%' GROUP BY store_id";
			cursor = mSqliteDB.execSql(sql, null);
		}
		return cursor;
	}

	/**
	 * A non-empty belong limits the search to that user's rows. A null or empty belong falls back
	 * to the search across all users. The caller must close the returned cursor, which is null for
	 * an empty search string.
	 */
	public Cursor searchData(String str, String belong) {
		Cursor cursor = null;
		if (!str.equals("")) {
			if (belong != null && belong.length() > 0) {
				String sql = "select * from " + StoreInfoTable.getTableName() + " where belong_to_userid=" + quote(belong) + " and name LIKE '%" + DBUtils.sqlEscapeString(str) + "%' GROUP BY store_id";
				cursor = mSqliteDB.execSql(sql, null);
			} else {
				cursor = searchData(str);
			}
		}
		return cursor;
	}

}
