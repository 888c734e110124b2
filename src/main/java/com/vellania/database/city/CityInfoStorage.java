/*
 * Stores city records (id, name, pinyin) in the city table and reads them back through one lazily
 * created shared instance that holds the DBManagerSQLiteDB handle. Saving is update-first: a row
 * is updated by city id and inserted only when no row matched. Because the city_id column is not
 * unique, this is what keeps one row per id, as long as writes go through this class.
 * setCity_Infos wraps many such saves in a single transaction. The lookups build raw SQL, copy
 * each matched row into a new City, and close their cursor before returning.
 */
package com.vellania.database.city;

import android.content.ContentValues;
import android.database.Cursor;

import com.midatra.main.R;
import com.vellania.database.dbmanager.DBManagerSQLiteDB;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.City;

public class CityInfoStorage {
	private static CityInfoStorage mInstance = null;
	private DBManagerSQLiteDB mSqliteDB = null;
	
	/**
	 * 获取实例
	 */
	public static CityInfoStorage getInstance(){
		// The instance is created on the first call and reused after that; the constructor is also
		// public, so other code can still create separate instances.
		if(mInstance == null){
			mInstance = new CityInfoStorage();
		}
		return mInstance;
	}
	
	/**
	 * 构造
	 */
	public CityInfoStorage(){
		// 初始化数据库
		mSqliteDB = DBManagerSQLiteDB.getInstance();
	}
	
	/**
	 * 保存城市信息
	 * @param aCity
	 * @return 是否为新插入的城市
	 */
	public boolean setCity_Info(City aCity){
		boolean isNew = false;
		// A null city touches nothing and returns false.
		if(aCity != null){
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(CityInfoTable.CITYID, aCity.getId());
			localContentValues.put(CityInfoTable.CITYNAME, aCity.getCity());
			localContentValues.put(CityInfoTable.CITYNAMEPINYIN, aCity.getPinyin());
			// 条件
			String where = CityInfoTable.CITYID+"=?";
			// 更新数据库
			int rowscount = mSqliteDB.update(CityInfoTable.getTableName(), localContentValues, where, new String[]{String.valueOf(aCity.getId())});
			// 修改结果为0(修改失败则插入数据库中)
			if (rowscount <=0) {
				// This branch runs when the update matched no row; the insert reuses the same
				// values, so the new row carries id, name and pinyin, and the method returns true.
				isNew = true;
				mSqliteDB.insert(CityInfoTable.getTableName(), null, localContentValues);
			} 
		}
		return isNew;
	}
	
	/**
	 * 保存城市列表
	 * @param aCitys
	 * @return 新插入的城市个数
	 */
	public int setCity_Infos(City[] aCitys){
		int newcount = 0;
		// A null or empty array returns 0 without opening a transaction.
		if(aCitys != null && aCitys.length > 0){
			// All saves share one transaction. Example: for three cities where one id is already
			// stored, two are inserted and the result is 2. If the same id appears twice in the
			// array, the second save updates the row the first one inserted, so it counts once.
			mSqliteDB.beginTransaction();
			for (City t : aCitys) {
				boolean isnew = setCity_Info(t);
				if(isnew){
					newcount++;
				}
			}
			mSqliteDB.commitTransaction();
			mSqliteDB.endTransaction();
		}
		return newcount;
	}
	
	/**
	 * 通过城市名获取城市信息
	 * 
	 * @param aCityName
	 */
	public City getCity(String aCityName) {
		City ret = null;
		// A null or empty name returns null without querying. Otherwise every occurrence of the
		// R.string.city text is removed from the name, and each single quote is doubled so it
		// stays inside the SQL literal, e.g. O'Hare becomes O''Hare.
		if (aCityName != null && aCityName.length() != 0) {
			// 单引号转义,避免拼接SQL出错
			String sql = "select * from " + CityInfoTable.getTableName() + " where " + CityInfoTable.CITYNAME + " = '" + aCityName.replace(MyApplication.context.getString(R.string.city), "").replace("'", "''") + "'";
			Cursor c = mSqliteDB.execSql(sql, null);

			// Only the first matching row is used.
			if (c.moveToFirst()) {
				int index_cityid = c.getColumnIndex(CityInfoTable.CITYID);
				int index_cityname = c.getColumnIndex(CityInfoTable.CITYNAME);
				int index_citypy = c.getColumnIndex(CityInfoTable.CITYNAMEPINYIN);
				
				// Columns are looked up by name, and a NULL column gives a null field on the City.
				String cityid = c.isNull(index_cityid)? null:c.getString(index_cityid);
				String cityname = c.isNull(index_cityname) ? null : c.getString(index_cityname);
				String cityPinyin = c.isNull(index_citypy) ? null : c.getString(index_citypy);

				ret = new City();
				ret.setId(cityid);
				ret.setCity(cityname);
				ret.setPinyin(cityPinyin);
			}
			c.close();
		}
		return ret;
	}
	
	/**
	 * 获取所有城市信息
	 */
	public City[] getCity() {
		// Returns null, not an empty array, when the table has no rows.
		City[] ret = null;
		String sql = "select * from " + CityInfoTable.getTableName() + " order by "
				+ CityInfoTable.CITYNAMEPINYIN + " desc";
		Cursor c = mSqliteDB.execSql(sql, null);

		if (c.moveToFirst()) {
			int count = c.getCount();
			// The array is sized from the cursor's row count and filled in cursor order, which is
			// city pinyin descending.
			ret = new City[count];
			int index = 0;
			int index_cityid = c
					.getColumnIndex(CityInfoTable.CITYID);
			int index_cityname = c
					.getColumnIndex(CityInfoTable.CITYNAME);
			int index_citypy = c
					.getColumnIndex(CityInfoTable.CITYNAMEPINYIN);
			do {
				ret[index] = new City();
				String cityid_ret = c.isNull(index_cityid)?null:c.getString(index_cityid);
				String cityName_ret = c.isNull(index_cityname) ? null : c
						.getString(index_cityname);
				String cityPinyin_ret = c.isNull(index_citypy) ? null : c
						.getString(index_citypy);

				ret[index].setId(""+cityid_ret);
				ret[index].setCity(cityName_ret);
				ret[index].setPinyin(cityPinyin_ret);

				index++;
			} while (c.moveToNext());
		}
		c.close();

		return ret;
	}
	
	/**
	 * 获取城市总数
	 */
	public int getCityCount(){
		// Counts every row, including rows with null fields, and returns 0 if the cursor has no
		// first row.
		int ret = 0;
		String sql = "select count(*) from "
				+ CityInfoTable.getTableName();
		Cursor c = mSqliteDB.execSql(sql, null);
		if (c.moveToFirst()) {
			// 返回第一列
			int count = c.getInt(0);
			ret = count;
		}
		c.close();
		return ret;
	}
}
