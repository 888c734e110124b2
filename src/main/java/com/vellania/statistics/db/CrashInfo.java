/*
 * Holds one row read from the crash table.
 */
package com.vellania.statistics.db;

public class CrashInfo {
	public long aDbid = -1;
	public String aCrashInfo = null;
	public int aCrashTime = 0;
	public String aCrashType = null;
}
