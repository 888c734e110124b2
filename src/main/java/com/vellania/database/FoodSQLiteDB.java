package com.vellania.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.BFLOG;

/**
 * 当前用户的数据库: 每个用户一个文件, 登录或启动时由 setDBFile 打开;
 * 打开之前各操作不做任何事(查询返回 null)
 */
public class FoodSQLiteDB {
	private static final String TAG = "FoodSQLiteDB";
	private static FoodSQLiteDB mInstance = null;
	private Context mContext = null;
	private String mDBFileName = null;
	private FoodSQLiteOpenHelper mSQLiteOpenHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	private FoodSQLiteDB(Context aContext) {
		mContext = aContext;
	}

	public static synchronized FoodSQLiteDB getInstance() {
		if (mInstance == null) {
			mInstance = new FoodSQLiteDB(MyApplication.context);
		}
		return mInstance;
	}

	/** 打开 aDBFileName(换用户时先关闭原来的文件) */
	public synchronized void setDBFile(String aDBFileName) {
		if (aDBFileName == null || (aDBFileName.equals(mDBFileName) && mSQLiteDatabase != null)) {
			return;
		}
		if (mSQLiteOpenHelper != null) {
			mSQLiteOpenHelper.close();
		}
		BFLOG.e(TAG, "setDBFile:" + aDBFileName);
		mDBFileName = aDBFileName;
		mSQLiteOpenHelper = new FoodSQLiteOpenHelper(mContext, aDBFileName);
		mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
	}

	public boolean isDBInit() {
		return mSQLiteDatabase != null;
	}

	public Context getContext() {
		return mContext;
	}

	public Cursor query(String aTable, String aSelection, String[] aColumns, String aOrderBy) {
		return mSQLiteDatabase == null ? null : mSQLiteDatabase.query(aTable, aColumns, aSelection, null, null, null, aOrderBy);
	}

	public Cursor execSql(String aSql, String[] aSelectionArgs) {
		return mSQLiteDatabase == null ? null : mSQLiteDatabase.rawQuery(aSql, aSelectionArgs);
	}

	public long insert(String aTable, String aNullColumnHack, ContentValues aValues) {
		return mSQLiteDatabase == null ? -1 : mSQLiteDatabase.insert(aTable, aNullColumnHack, aValues);
	}

	public int update(String aTable, ContentValues aValues, String aWhereClause, String[] aWhereArgs) {
		return mSQLiteDatabase == null ? -1 : mSQLiteDatabase.update(aTable, aValues, aWhereClause, aWhereArgs);
	}

	public int delete(String aTable, String aWhereClause, String[] aWhereArgs) {
		return mSQLiteDatabase == null ? -1 : mSQLiteDatabase.delete(aTable, aWhereClause, aWhereArgs);
	}

	public void beginTransaction() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.beginTransaction();
		}
	}

	public void commitTransaction() {
		if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) {
			mSQLiteDatabase.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.endTransaction();
		}
	}

	public boolean inTransaction() {
		return mSQLiteDatabase != null && mSQLiteDatabase.inTransaction();
	}
}
