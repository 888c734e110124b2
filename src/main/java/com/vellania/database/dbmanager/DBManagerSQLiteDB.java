/*
 * Wraps one writable SQLite connection behind a lazily created shared instance, and passes table
 * creation, queries, raw SQL, insert, update, delete and transaction calls through it. Each data
 * method returns a sentinel (a null cursor, or -1 as the count or id) when the connection is
 * absent or every attempt fails. On an exception, notableException looks for a "no such table"
 * message and, if it finds one, runs the helper's createData to build the tables. After that,
 * query, execSql, delete, insert and update each retry once. Transactions follow the platform
 * order: beginTransaction, then commitTransaction to mark success, then endTransaction to commit
 * or roll back.
 */
package com.vellania.database.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.BFLOG;

public class DBManagerSQLiteDB
{
	private String TAG = "DBManagerSQLiteDB";
	private static DBManagerSQLiteDB mInstance = null;
	private DBMangerSQLiteOpenHelper mSQLiteOpenHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	Context mContext = null;
	/**
	 * Opens the database file at once through the helper, which creates or upgrades the schema as
	 * needed, so construction does disk work and throws if the file cannot be opened.
	 */
	private DBManagerSQLiteDB(Context aContext)
	{
		mSQLiteOpenHelper = new DBMangerSQLiteOpenHelper(aContext);
		mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
		mContext = aContext;
	}

	public SQLiteDatabase getSQLiteDatabase()
	{
		return mSQLiteDatabase;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * The first call builds the instance from MyApplication.context, so that context must already
	 * be set by then.
	 */
	public static DBManagerSQLiteDB getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new DBManagerSQLiteDB(MyApplication.context);
		}
		return mInstance;
	}

	/**
	 * Drops the whole table rather than deleting its rows, and the name is joined into the SQL
	 * text as given.
	 */
	public void ClearTable(String aTableName)
	{
		try
		{
			if (mSQLiteDatabase != null)
			{
				mSQLiteDatabase.execSQL("DROP TABLE IF EXISTS "+aTableName);				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();			
			notableException(e);
		}
		return;
	}
	
	/**
	 * Returns true only when aSql is non-empty and execSQL succeeds; a null connection gives false
	 * without logging, and a failure here does not trigger table re-creation.
	 */
	public boolean CreateTable(String aSql)
	{
		boolean ret = false;
		try
		{
			if ((aSql != null) && (aSql.length() > 0))
			{
				if (mSQLiteDatabase != null)
				{
					try
					{
						mSQLiteDatabase.execSQL(aSql);
						ret = true;
					}
					catch (Exception e)
					{
						ret = false;
						BFLOG.e(TAG, "createDB failed: " + e.getMessage());
					}
				}
			}
			else
			{
				BFLOG.e(TAG, "createDB failed: sql == null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notableException(e);
		}

		return ret ;
	}
	
	/**
	 * aSelection goes in with no bind arguments, so any values must already be inside the string;
	 * a null aColumns returns every column.
	 */
	public Cursor query(String aTable, String aSelection, String[] aColumns,
			String aOrderBy)
	{
		Cursor ret = null;
		try
		{
			if (mSQLiteDatabase != null)
			{
				ret = mSQLiteDatabase.query(aTable, aColumns, aSelection, null,
						null, null, aOrderBy);
			}
			else
			{
				BFLOG.e(TAG, "query failed: " + " [" + aTable
						+ "] mSQLiteDatabase == null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notableException(e);
			// Second attempt, after notableException may have created a missing table; if it fails
			// too, ret stays null.
			try
			{
				ret = mSQLiteDatabase.query(aTable, aColumns, aSelection, null,
						null, null, aOrderBy);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return ret;
	}
	
	// Recreates the tables when the failure was caused by a missing table
	private void notableException(Exception e)
	{
		// Matches on the exception text only, so any other error leaves the tables alone and the
		// caller's retry repeats the same statement.
		String exceptionstr = e.toString();
		if(exceptionstr != null && exceptionstr.contains("no such table"))
		{
			DBMangerSQLiteOpenHelper.createData(mSQLiteDatabase);
		}
	}

	/**
	 * selectionArgs fill the ? placeholders in aSql in order; the caller owns the returned cursor
	 * and must close it.
	 */
	public Cursor execSql(String aSql, String[] selectionArgs)
	{
		Cursor ret = null;
		try
		{
			if (mSQLiteDatabase != null)
			{
				ret = mSQLiteDatabase.rawQuery(aSql, selectionArgs);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notableException(e);
			try
			{
				ret = mSQLiteDatabase.rawQuery(aSql, selectionArgs);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}

		return ret;
	}
	
	
	public int delete(String aTable, String aWhereClause, String[] aWhereArgs)
	{
		// Stays -1 when there is no connection or both attempts fail; otherwise it holds the
		// number of rows removed.
		int ret = -1;
		try
		{
			if (mSQLiteDatabase != null)
			{
				ret = mSQLiteDatabase.delete(aTable, aWhereClause, aWhereArgs);
			}
			else
			{
				BFLOG.e(TAG, "delete failed: " + " [" + aTable
						+ "] mSQLiteDatabase == null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notableException(e);
			try
			{
				ret = mSQLiteDatabase.delete(aTable, aWhereClause, aWhereArgs);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return ret;
	}
	public long insert(String aTable, String aNullColumnHack, ContentValues aValues)
	{
		// -1 means no row was written; otherwise it holds the new row id.
		long ret = -1;
		try
		{
			if (mSQLiteDatabase != null)
			{
				ret = mSQLiteDatabase.insert(aTable, aNullColumnHack, aValues);
			}
			else
			{
				BFLOG.e(TAG, "insert failed: " + " [" + aTable
						+ "] mSQLiteDatabase == null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notableException(e);
			try
			{
				ret = mSQLiteDatabase.insert(aTable, aNullColumnHack, aValues);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return ret;
	}

	public void beginTransaction()
	{
		if (mSQLiteDatabase != null)
		{
			mSQLiteDatabase.beginTransaction();
		}
	}

	public void endTransaction()
	{
		if (mSQLiteDatabase != null)
		{
			mSQLiteDatabase.endTransaction();
		}
	}
	
	public boolean inTransaction()
	{
		boolean ret = false;
		if (mSQLiteDatabase != null)
		{
			ret = mSQLiteDatabase.inTransaction();
		}	
		return ret;
	}
	
	/**
	 * Only marks the open transaction as successful. The commit itself happens in endTransaction,
	 * which rolls back if this was not called first.
	 */
	public void commitTransaction()
	{
		if (mSQLiteDatabase != null)
		{
			if(mSQLiteDatabase.inTransaction())
			{
				mSQLiteDatabase.setTransactionSuccessful();
			}
		}
	}

	public int update(String aTable, ContentValues aValues, String aWhereClause,
			String[] aWhereArgs)
	{
		// -1 marks a failure, while 0 means no row matched; DBManagerStorage treats both as "no
		// row yet".
		int ret = -1;
		try
		{
			if (mSQLiteDatabase != null)
			{
				ret = mSQLiteDatabase.update(aTable, aValues, aWhereClause,
						aWhereArgs);
			}
			else
			{
				BFLOG.e(TAG, "update failed: " + " [" + aTable
						+ "] mSQLiteDatabase == null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notableException(e);
			try
			{
				ret = mSQLiteDatabase.update(aTable, aValues, aWhereClause,
						aWhereArgs);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return ret;
	}

	// 垃圾GC的时候自动调用方法
	@Override
	protected final void finalize()
	{
		// Closes the connection when the instance is collected, and clears the field so a second
		// run does nothing.
		if (mSQLiteDatabase != null)
		{
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}
	}
}
