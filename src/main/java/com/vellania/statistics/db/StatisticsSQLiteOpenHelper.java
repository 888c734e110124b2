/*
 * Defines the two statistics tables and their column names, and creates both tables when the
 * database is first made. On any version change, onUpgrade drops and recreates both tables, so
 * stored rows are lost.
 */
package com.vellania.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * These column names are the ones StatisticsInfoStorage uses for inserts, queries and deletes.
	 */
	public static final class BEHAVIOR_TABLE_STRUCTURE {
		public static final String _ID = "_id";
		public static final String BEHAVIOR = "Behavior";
	}
	
	public static final class CRASHINFO_TABLE_STRUCTURE{
		public static final String _ID = "_id";
		public static final String CRASHTIME = "crashtime";
		public static final String CRASHTYPE = "crashtype";
		public static final String CRASHINFO = "crashinfo";
	}

	/**
	 * Raising this number triggers onUpgrade on existing installs, which wipes both tables.
	 */
	public static final int DATABASE_VERSION = 1;	
	
	public static final String DATABASE_TABLE_BEHAVIOR = "table_behavior";
	public static final String DATABASE_TABLE_CRASHINFO = "table_crashinfo";
		
	//数据库名，数据库里面存在多个表
	static String DB_NAME = "com.vellania.statistics.db";
	
	public StatisticsSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);				
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		clearData(db);
	}
	
	
	private static void createData(SQLiteDatabase db) {
		// The Behavior column is written as a literal here, so it must stay equal to
		// BEHAVIOR_TABLE_STRUCTURE.BEHAVIOR.
		String DATABASE_CREATE_BEHAVIOR = "CREATE TABLE "+DATABASE_TABLE_BEHAVIOR+" ("+BEHAVIOR_TABLE_STRUCTURE._ID+" INTEGER PRIMARY KEY autoincrement,Behavior TEXT)"; 
		String DATABASE_CREATE_CRASHINFO = "CREATE TABLE "+DATABASE_TABLE_CRASHINFO+" ("+
				CRASHINFO_TABLE_STRUCTURE._ID+" INTEGER PRIMARY KEY autoincrement,"+
				CRASHINFO_TABLE_STRUCTURE.CRASHTIME+" INT,"+
				CRASHINFO_TABLE_STRUCTURE.CRASHTYPE+" TEXT,"+
				CRASHINFO_TABLE_STRUCTURE.CRASHINFO+" TEXT)";
		db.execSQL(DATABASE_CREATE_BEHAVIOR);
		db.execSQL(DATABASE_CREATE_CRASHINFO);
	}
	
	/**
	 * Drops both tables if present and then recreates them empty.
	 */
	public static void clearData(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_BEHAVIOR);
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_CRASHINFO);
		createData(db);
	}
}
