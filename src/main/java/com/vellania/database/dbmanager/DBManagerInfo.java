/*
 * Holds one row of the database-manager table as a plain mutable bean: the user's id and phone
 * fields, the database file name tied to that user, an expries number and an in-use flag.
 * DBManagerStorage fills it from a cursor and reads it back when saving, and each field stays
 * null, 0 or false until set.
 */
package com.vellania.database.dbmanager;

public class DBManagerInfo
{
	private String mUserID = null;
	private String mCountryCode = null;
	private String mMobile = null;

	private String mDBFileName = null;
	private int mExpries = 0;
	/**
	 * Stored by DBManagerStorage as the integer 1 or 0, and only a stored 1 reads back as true.
	 */
	private boolean mIsuse = false;

	public String getUserID()
	{
		return mUserID;
	}

	public void setUserID(String aUserID)
	{
		this.mUserID = aUserID;
	}

	public String getCountryCode()
	{
		return mCountryCode;
	}

	public void setCountryCode(String aCountryCode)
	{
		this.mCountryCode = aCountryCode;
	}

	public String getMobile()
	{
		return mMobile;
	}

	public void setMobile(String aMobile)
	{
		this.mMobile = aMobile;
	}

	public String getDBFileName()
	{
		return mDBFileName;
	}

	public void setDBFileName(String aDBFileName)
	{
		this.mDBFileName = aDBFileName;
	}

	public int getExpries()
	{
		return mExpries;
	}

	public void setExpries(int aExpries)
	{
		this.mExpries = aExpries;
	}

	public boolean isIsuse()
	{
		return mIsuse;
	}

	public void setIsuse(boolean aIsuse)
	{
		this.mIsuse = aIsuse;
	}
	
	
}
