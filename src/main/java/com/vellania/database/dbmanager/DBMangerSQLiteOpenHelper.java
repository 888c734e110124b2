/*
 * Opens the vellania_food_db_manager.db file at schema version 15, and creates or migrates three
 * tables in it: database manager, city info and server config. onCreate and onUpgrade hand off to
 * static methods, so DBManagerSQLiteDB can also call createData to rebuild tables that are
 * missing.
 */
package com.vellania.database.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellania.database.city.CityInfoTable;
import com.vellania.database.config.ServerConfigTable;

public class DBMangerSQLiteOpenHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "vellania_food_db_manager.db";

	public DBMangerSQLiteOpenHelper(Context context)
	{
		// Raising this number makes the platform call onUpgrade with the stored version and the
		// new one, so each table's updateTable must handle the new step.
		super(context, DB_NAME, null, 15);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		updateData(db, oldVersion, newVersion);
	}

	/**
	 * 初始化新版本DB 数据
	 * @param db
	 */
	public static void createData(SQLiteDatabase db)
	{
		String create_table_account = DBManagerTable.createTable();
		if (create_table_account != null)
		{
			db.execSQL(create_table_account);
		}
		
		String create_table_city =  CityInfoTable.createTable();
		if (create_table_city != null)
		{
			db.execSQL(create_table_city);
		}
		
		String create_table_config = ServerConfigTable.createTable();
		if (create_table_config != null)
		{
			db.execSQL(create_table_config);
		}
	}

	/**
	 * Runs each table's upgrade statements in order, the manager table first; CityInfoTable gives
	 * a single statement, while the other two give arrays.
	 */
	private static void updateData(SQLiteDatabase db, int oldVersion,
			int newVersion)
	{
		String[] create_table_account = DBManagerTable.updateTable(oldVersion,
				newVersion);
		if (create_table_account != null)
		{
			for (int i = 0; i < create_table_account.length; i++)
			{
				db.execSQL(create_table_account[i]);
			}
		}
		
		
		String create_table_city = CityInfoTable.updateTable(oldVersion, newVersion);
		if (create_table_city != null)
		{
			db.execSQL(create_table_city);
		}
		
		String[] create_table_config = ServerConfigTable.updateTable(oldVersion, newVersion);
		if (create_table_config != null)
		{
			for (int i = 0; i < create_table_config.length; i++)
			{
				db.execSQL(create_table_config[i]);
			}
		}
	}

	/**
	 * Only runs createData again; the manager table's statement uses IF NOT EXISTS, so its
	 * existing rows are kept.
	 */
	public static void clearData(SQLiteDatabase db)
	{
		createData(db);
	}
}
